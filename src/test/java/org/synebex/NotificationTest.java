/*
 * Checks what plugin notifications go through. Each bundle gets a NotificationManagerWrapper from
 * the INotificationManager service, and OldNotificationService, placed in NotificationManager's
 * static sService, records what the wrapper forwards. A plugin's wrapper is expected to rewrite
 * notifications, the system bundle's to pass them on unchanged, and the other calls to be
 * forwarded.
 */
package org.synebex;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import java.io.File;
import java.util.Collections;

import notification.OldNotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FrameworkWrapper wrapper = new FrameworkWrapper();
	private OldNotificationService service = new OldNotificationService();
	private FieldAccessor<Object> sService;
	private Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startFramework() {
		// The field is static, so the instance only serves to find its class.
		sService = new FieldAccessor<Object>(app.getSystemService(NotificationManager.class), "sService");
		String storage = new File(folder.getRoot(), "cache").getPath();
		wrapper.start(Collections.emptyList(), app, key -> Constants.FRAMEWORK_STORAGE.equals(key) ? storage : null, null);
	}

	@After
	public void shutdown() {
		// Cleared so that the next test does not see this test's service.
		sService.set(null);
		wrapper.shutdown();
	}

	private NotificationManagerWrapper managerOf(BundleContext context) {
		// Looked up by the interface's name; BundleFramework's service factory gives each bundle
		// its own wrapper.
		return (NotificationManagerWrapper) context.getService(context.getServiceReference("android.app.INotificationManager"));
	}

	private NotificationManagerWrapper pluginManager() throws Exception {
		// This must come before the bundle's first getService, since the wrapper takes its system
		// manager at that moment.
		sService.set(service);
		// A bundle with no classes and no AndroidManifest.xml, made only so that it gets its own
		// wrapper.
		File jar = PluginJar.build(folder.newFile("n.jar"), "plugin.notify", null);
		Bundle bundle = wrapper.getSystemBundleContext().installBundle(jar.toURI().toString());
		bundle.start();
		return managerOf(bundle.getBundleContext());
	}

	private Notification withSound(PendingIntent intent) {
		Notification n = new Notification();
		n.sound = Uri.parse("content://plugin/sound");
		n.contentIntent = intent;
		return n;
	}

	private Notification active(String pkg, String tag, int id) {
		// The service returns every package's notifications, so the loop filters by package, id
		// and tag, and a null tag matches only null.
		for (StatusBarNotification sbn : service.getActiveNotifications(pkg)) {
			if (sbn.getPackageName().equals(pkg) && sbn.getId() == id && (tag == null ? sbn.getTag() == null : tag.equals(sbn.getTag())))
				return sbn.getNotification();
		}
		return null;
	}

	@Test
	public void pluginNotificationsAreSanitised() throws Exception {
		NotificationManagerWrapper manager = pluginManager();
		int icon = app.getApplicationInfo().icon;
		// A non-zero app icon makes the icon rewrite below observable.
		assertNotEquals(0, icon);
		PendingIntent intent = PendingIntent.getActivity(app, 0, new Intent("open"), PendingIntent.FLAG_IMMUTABLE);

		Notification plain = new Notification();
		plain.icon = 17;
		plain.actions = new Notification.Action[] { new Notification.Action(0x7f020001, "app", intent), new Notification.Action(17, "sys", intent) };
		int[] idReceived = new int[1];
		// The wrapper posts the same object after changing it in place: its icon becomes the
		// app's, the action labelled app becomes null, and the one labelled sys is kept.
		manager.enqueueNotification("p", 1, plain, idReceived);
		assertEquals(1, idReceived[0]);
		assertSame(plain, active("p", null, 1));
		assertEquals(icon, plain.icon);
		assertNull(plain.actions[0]);
		assertNotNull(plain.actions[1]);
		// Posting it again, now with a null entry in actions, must not throw.
		manager.enqueueNotification("p", 1, plain, idReceived);

		// The sound is removed and flags become exactly FLAG_AUTO_CANCEL, while the content intent
		// is kept.
		manager.enqueueNotification("p", 2, withSound(intent), new int[1]);
		Notification notice = active("p", null, 2);
		assertNull(notice.sound);
		assertSame(intent, notice.contentIntent);
		assertEquals(Notification.FLAG_AUTO_CANCEL, notice.flags);

		Notification custom = new Notification();
		// With a custom content view, a new Notification is posted in place of the given one,
		// carrying the same content intent.
		custom.contentView = new RemoteViews(app.getPackageName(), 0x7f030001);
		custom.contentIntent = intent;
		manager.enqueueNotificationWithTag("p", "t", 3, custom, new int[1]);
		notice = active("p", "t", 3);
		assertNotSame(custom, notice);
		assertSame(intent, notice.contentIntent);

		Notification system = withSound(intent);
		// The system bundle's wrapper leaves the notification as it is: the same object, with its
		// sound.
		managerOf(wrapper.getSystemBundleContext()).enqueueNotification("p", 4, system, new int[1]);
		assertSame(system, active("p", null, 4));
		assertNotNull(system.sound);
	}

	@Test
	public void tagUserAndOpPackageFormsArriveUnderTheirTag() throws Exception {
		NotificationManagerWrapper manager = pluginManager();
		manager.enqueueNotificationWithTag("p", "user", 5, new Notification(), new int[1], 0);
		// In the seven-argument form "op" is the op package and "oppkg" the tag, matching the
		// interface's parameter order.
		manager.enqueueNotificationWithTag("p", "op", "oppkg", 6, new Notification(), new int[1], 0);
		assertNotNull(active("p", "user", 5));
		assertNotNull(active("p", "oppkg", 6));
	}

	@Test
	public void otherCallsAreForwarded() throws Exception {
		NotificationManagerWrapper manager = pluginManager();
		manager.enqueueNotification("p", 1, new Notification(), new int[1]);
		manager.enqueueNotificationWithTag("p", "t", 2, new Notification(), new int[1]);
		// Only the untagged one is removed; the userId form of cancelNotificationWithTag then
		// removes the tagged one.
		manager.cancelNotification("p", 1);
		assertNull(active("p", null, 1));
		assertEquals(1, manager.getActiveNotifications("p").length);
		manager.cancelNotificationWithTag("p", "t", 2, 0);
		assertEquals(0, manager.getActiveNotifications("p").length);
		// Both cancelled entries are in history, so asking for up to 5 gives 2.
		assertEquals(2, manager.getHistoricalNotifications("p", 5).length);
		manager.setNotificationsEnabledForPackage("p", false);
		assertFalse(manager.areNotificationsEnabledForPackage("p"));
		assertFalse(manager.getNotificationInfo("p", 1).enabled);
		manager.setNotificationsEnabledForPackage("p", 1, true);
		assertTrue(manager.areNotificationsEnabledForPackage("p", 1));
	}

	@Test
	public void formsTheSystemManagerLacksAnswerFalseOrNull() throws Exception {
		// sService is not set to OldNotificationService here; for these forms the wrapper is
		// expected to answer false or null and to cancel without throwing.
		NotificationManagerWrapper manager = managerOf(wrapper.getSystemBundleContext());
		assertFalse(manager.areNotificationsEnabledForPackage("p"));
		assertNull(manager.getNotificationInfo("p", 1));
		assertNull(manager.getHistoricalNotifications("p", 1));
		manager.cancelNotification("p", 1);
	}
}

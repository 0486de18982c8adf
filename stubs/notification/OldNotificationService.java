/*
 * Stand-in: an older device's notification service, in the form (stubs/android/app/
 * INotificationManager.java) that NotificationManagerWrapper forwards to. Runs and tests put it in
 * NotificationManager's private static sService so that they can see what the wrapper forwards.
 * It keeps what it is sent in memory; nothing is shown.
 */
package notification;

import android.app.INotificationManager;
import android.app.ITransientNotification;
import android.app.Notification;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Process;
import android.service.notification.INotificationListener;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OldNotificationService implements INotificationManager {
	/** The active notifications under package|tag|id, in the order they came. */
	public final Map<String, StatusBarNotification> active = new LinkedHashMap<String, StatusBarNotification>();
	/** Cancelled notifications, the latest last. */
	public final List<StatusBarNotification> history = new ArrayList<StatusBarNotification>();
	public final Map<String, Boolean> enabled = new HashMap<String, Boolean>();
	public final Map<ITransientNotification, String> toasts = new LinkedHashMap<ITransientNotification, String>();
	public final List<INotificationListener> listeners = new ArrayList<INotificationListener>();

	private static String key(String pkg, String tag, int id) {
		return pkg + "|" + tag + "|" + id;
	}

	public boolean areNotificationsEnabledForPackage(String pkg) {
		return !Boolean.FALSE.equals(enabled.get(pkg));
	}

	public boolean areNotificationsEnabledForPackage(String pkg, int uid) {
		return areNotificationsEnabledForPackage(pkg);
	}

	/**
	 * Returns null, whereas a platform service's asBinder returns its binder.
	 */
	public IBinder asBinder() {
		return null;
	}

	public void cancelAllNotifications(String pkg) {
		for (StatusBarNotification sbn : new ArrayList<StatusBarNotification>(active.values())) {
			if (pkg == null || pkg.equals(sbn.getPackageName())) {
				cancelNotificationWithTag(sbn.getPackageName(), sbn.getTag(), sbn.getId());
			}
		}
	}

	public void cancelAllNotifications(String pkg, int userId) {
		cancelAllNotifications(pkg);
	}

	public void cancelAllNotificationsFromListener(INotificationListener token) {
		if (listeners.contains(token)) {
			cancelAllNotifications(null);
		}
	}

	public void cancelNotification(String pkg, int id) {
		cancelNotificationWithTag(pkg, null, id);
	}

	public void cancelNotificationFromListener(INotificationListener token, String pkg, String tag, int id) {
		if (listeners.contains(token)) {
			cancelNotificationWithTag(pkg, tag, id);
		}
	}

	public void cancelNotificationWithTag(String pkg, String tag, int id) {
		StatusBarNotification sbn = active.remove(key(pkg, tag, id));
		if (sbn != null) {
			history.add(sbn);
		}
	}

	public void cancelNotificationWithTag(String pkg, String tag, int id, int userId) {
		cancelNotificationWithTag(pkg, tag, id);
	}

	public void cancelToast(String pkg, ITransientNotification callback) {
		toasts.remove(callback);
	}

	public void enqueueNotification(String pkg, int id, Notification notification, int[] idReceived) {
		enqueueNotificationWithTag(pkg, pkg, null, id, notification, idReceived, 0);
	}

	public void enqueueNotificationWithTag(String pkg, String tag, int id, Notification notification, int[] idReceived) {
		enqueueNotificationWithTag(pkg, pkg, tag, id, notification, idReceived, 0);
	}

	public void enqueueNotificationWithTag(String pkg, String tag, int id, Notification notification, int[] idReceived, int userId) {
		enqueueNotificationWithTag(pkg, pkg, tag, id, notification, idReceived, userId);
	}

	public void enqueueNotificationWithTag(String pkg, String opPkg, String tag, int id, Notification notification, int[] idReceived, int userId) {
		if (!areNotificationsEnabledForPackage(pkg)) {
			return;
		}
		// Records this process's uid, pid and user and ignores userId, whereas the platform
		// service uses the calling app's and the given user.
		active.put(key(pkg, tag, id), new StatusBarNotification(pkg, opPkg, id, tag, Process.myUid(), Process.myPid(),
				notification, Process.myUserHandle(), null, System.currentTimeMillis()));
		if (idReceived != null && idReceived.length > 0) {
			idReceived[0] = id;
		}
	}

	public void enqueueToast(String pkg, ITransientNotification callback, int duration) {
		toasts.put(callback, pkg);
	}

	/**
	 * Ignores callingPkg and returns every package's notifications, whereas the platform service
	 * first checks the caller's notification-access permission.
	 */
	public StatusBarNotification[] getActiveNotifications(String callingPkg) {
		return active.values().toArray(new StatusBarNotification[0]);
	}

	public StatusBarNotification[] getActiveNotificationsFromListener(INotificationListener token) {
		return listeners.contains(token) ? getActiveNotifications(null) : new StatusBarNotification[0];
	}

	public StatusBarNotification[] getHistoricalNotifications(String callingPkg, int count) {
		List<StatusBarNotification> latest = new ArrayList<StatusBarNotification>();
		for (int i = history.size() - 1; i >= 0 && latest.size() < count; i--) {
			latest.add(history.get(i));
		}
		return latest.toArray(new StatusBarNotification[0]);
	}

	public NotificationInfo getNotificationInfo(String pkg, int uid) {
		NotificationInfo info = new NotificationInfo();
		info.pkg = pkg;
		info.uid = uid;
		info.enabled = areNotificationsEnabledForPackage(pkg);
		return info;
	}

	public void registerListener(INotificationListener listener, ComponentName component, int userid) {
		listeners.add(listener);
	}

	public void setNotificationsEnabledForPackage(String pkg, int uid, boolean enabled) {
		setNotificationsEnabledForPackage(pkg, enabled);
	}

	public void setNotificationsEnabledForPackage(String pkg, boolean enabled) {
		this.enabled.put(pkg, enabled);
	}

	public void unregisterListener(INotificationListener listener, int userid) {
		listeners.remove(listener);
	}
}

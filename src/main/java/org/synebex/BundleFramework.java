/*
 * Runs Apache Felix inside the host app and connects plugin bundles to Android. createFramework
 * builds the Felix configuration and starts it, either on the calling thread or on a new one.
 * launch then registers one notification manager per requesting bundle, listens for installs, and
 * scans the bundles already present. For each non-system bundle, its AndroidManifest.xml is parsed
 * and every declared receiver is registered with the host context, together with this framework
 * and the bundle's id. The FrameworkInstance methods all go through felix, so they need
 * createFramework to have been called first.
 */
package org.synebex;

import android.app.INotificationManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.util.DisplayMetrics;
import android.util.Xml;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.apkplug.app.AsyncCallBack;
import org.apkplug.app.FrameworkInstance;
import org.apkplug.app.PropertyInstance;
import org.bramevo.BroadCastHandler.AbBroadcastReceiver;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.SynchronousBundleListener;
import org.xmlpull.v1.XmlPullParser;

/**
 * The plugin framework: Apache Felix run inside the host app. It registers the receivers that
 * plugin bundles declare and gives every bundle its own notification manager.
 */
public class BundleFramework implements FrameworkInstance, SynchronousBundleListener
{
	/**
	 * Attributes are read in the Android namespace, so android:name matches and an unprefixed name
	 * attribute gives null.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	/** The framework last created, which DelegatingClassLoader asks for plugin classes. */
	private static BundleFramework current = null;

	/**
	 * Activator objects handed to Felix under felix.systembundle.activators; Felix starts them
	 * with the system bundle, which passes them its context.
	 */
	private List list = null;
	private Context context = null;
	/**
	 * May be null; then no storage folder is configured and Felix uses its own default.
	 */
	private PropertyInstance properties = null;
	private DisplayMetrics metrics = null;
	/**
	 * Null selects the synchronous start in createFramework.
	 */
	private AsyncCallBack callBack = null;
	/**
	 * Null until createFramework, and every FrameworkInstance method below dereferences it.
	 */
	private Felix felix = null;

	public BundleFramework(List list, Context c, PropertyInstance ps, DisplayMetrics metrics)
	{
		this(list, c, ps, metrics, null);
	}

	public BundleFramework(List list, Context c, PropertyInstance ps, DisplayMetrics metrics, AsyncCallBack back)
	{
		this.list = list;
		this.context = c;
		this.properties = ps;
		this.metrics = metrics;
		this.callBack = back;
	}

	public static BundleFramework getCurrent()
	{
		return current;
	}

	/**
	 * Creates Felix and starts it, on this thread or, with a callback, on a new one that calls back
	 * once it is up.
	 */
	public FrameworkInstance createFramework()
	{
		Map<String, Object> config = new HashMap<String, Object>();
		String storage = properties != null ? properties.getProperty(Constants.FRAMEWORK_STORAGE) : null;
		if (storage != null)
			config.put(Constants.FRAMEWORK_STORAGE, storage);
		// Bundle class loaders fall back to the loader that loaded the framework, the app's
		// loader, rather than the boot loader.
		config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK);
		// Any android.* class is loaded from the parent without an Import-Package; the bundles
		// PluginJar builds declare no imports and still extend BroadcastReceiver.
		config.put(Constants.FRAMEWORK_BOOTDELEGATION, "android.*");
		config.put("felix.systembundle.activators", list);
		felix = new Felix(config);
		current = this;
		if (callBack == null)
		{
			launch();
		}
		else
		{
			// createFramework returns at once, before Felix is ACTIVE. launch catches its own
			// exceptions, so the callback runs whether or not the start succeeded; check
			// getFrameworkStatus.
			new Thread(new Runnable() {
				@Override
				public void run()
				{
					launch();
					callBack.onFrameworkStarted(BundleFramework.this);
				}
			}).start();
		}
		return this;
	}

	/**
	 * felix.start comes first because the system bundle context is only usable once started. The
	 * service and listener are added next, then bundles already installed, such as ones reloaded
	 * from storage, get their receivers.
	 */
	private void launch()
	{
		try {
			felix.start();
			BundleContext bc = felix.getBundleContext();
			// A ServiceFactory makes the framework call getService once per requesting bundle and
			// cache the result. Each bundle, the system bundle included, gets its own wrapper
			// built from its own BundleInfo, found by the interface's name.
			bc.registerService(INotificationManager.class.getName(), new ServiceFactory<Object>() {
				@Override
				public Object getService(Bundle bundle, ServiceRegistration<Object> registration)
				{
					// NotificationManager.getService is read when the bundle first asks, not at
					// registration, which is why NotificationTest sets sService before that.
					return new NotificationManagerWrapper(context, new BundleInfo(bundle), NotificationManager.getService());
				}

				@Override
				public void ungetService(Bundle bundle, ServiceRegistration<Object> registration, Object service)
				{
				}
			}, null);
			// A synchronous listener runs inside installBundle, so receivers are registered before
			// installBundle returns.
			bc.addBundleListener(this);
			for (Bundle bundle : bc.getBundles())
			{
				// The system bundle is Felix itself and has no plugin manifest.
				if (bundle.getBundleId() != Constants.SYSTEM_BUNDLE_ID)
					registerReceivers(bundle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void bundleChanged(BundleEvent event)
	{
		// Receivers are registered on install, not on start, so a bundle that is only INSTALLED
		// still has them (FrameworkTest relies on this).
		if (event.getType() == BundleEvent.INSTALLED)
			registerReceivers(event.getBundle());
	}

	/**
	 * Registers an AbBroadcastReceiver for each receiver that the AndroidManifest.xml at the
	 * bundle's root declares.
	 */
	private void registerReceivers(Bundle bundle)
	{
		// getEntry reads the bundle's own jar without resolving it, so this works right after
		// install.
		URL manifest = bundle.getEntry("AndroidManifest.xml");
		if (manifest == null)
			return;
		try {
			InputStream in = manifest.openStream();
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, null);
				// Non-null only between a receiver's start and end tags, so action tags outside a
				// receiver are ignored.
				ResolveInfo info = null;
				// With PluginJar.RECEIVER_MANIFEST: the receiver tag sets the name to
				// plugin.PluginReceiver, two action tags add PING and PONG, and the end tag
				// registers one receiver for both and clears info.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
				{
					if (event == XmlPullParser.START_TAG && "receiver".equals(parser.getName()))
					{
						info = new ResolveInfo();
						info.activityInfo = new ActivityInfo();
						info.activityInfo.name = parser.getAttributeValue(ANDROID_NS, "name");
						info.filter = new IntentFilter();
					}
					else if (event == XmlPullParser.START_TAG && "action".equals(parser.getName()) && info != null)
					{
						// intent-filter tags are not tracked, so actions from several filters of
						// one receiver all go into one IntentFilter.
						info.filter.addAction(parser.getAttributeValue(ANDROID_NS, "name"));
					}
					else if (event == XmlPullParser.END_TAG && "receiver".equals(parser.getName()) && info != null)
					{
						context.registerReceiver(new AbBroadcastReceiver(this, bundle.getBundleId(), info), info.filter);
						info = null;
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The installed bundle of this id, or null when there is none.
	 */
	public PluginBundle getBundle(long id)
	{
		// Each call returns a new PluginBundle around the same Bundle.
		BundleContext bc = getSystemBundleContext();
		Bundle bundle = bc != null ? bc.getBundle(id) : null;
		return bundle != null ? new PluginBundle(bundle, context) : null;
	}

	@Override
	public int getFrameworkStatus()
	{
		// After shutdown Felix is back in RESOLVED, so FrameworkTest only expects not ACTIVE.
		return felix.getState();
	}

	@Override
	public Bundle getSystemBundle()
	{
		// Felix is itself the system bundle, id 0.
		return felix;
	}

	@Override
	public BundleContext getSystemBundleContext()
	{
		return felix.getBundleContext();
	}

	@Override
	public void setMetrics(DisplayMetrics metrics)
	{
		this.metrics = metrics;
	}

	/**
	 * Stops the framework and waits until it has stopped.
	 */
	@Override
	public void shutdown()
	{
		try {
			// OSGi stop returns before the framework has stopped; waitForStop(0) blocks with no
			// time limit until it has.
			felix.stop();
			felix.waitForStop(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

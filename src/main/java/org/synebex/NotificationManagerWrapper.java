/*
 * Wraps a notification-manager object for one plugin bundle and forwards each INotificationManager
 * call to it by reflection, asBinder excepted. Each forwarder looks up its target on the wrapped
 * object at call time, makes it accessible and invokes it with the caller's arguments. A signature
 * the running platform lacks therefore gives a no-op, false or null rather than a link error. The
 * enqueue methods first rewrite the notification: they stamp the host icon and replace a
 * non-system bundle's notification that has a high-id layout, any sound or high LED values with a
 * plain notice. They also strip actions, big views and ticker views above 0x7f000000.
 */
package org.synebex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.INotificationManager;
import android.app.ITransientNotification;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.INotificationListener;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.osgi.framework.Constants;

/**
 * @category 创建包装NotificationManager类 用来处理封装插件的通知相关信息
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class NotificationManagerWrapper implements INotificationManager {
	
	/**
	 * The wrapped manager that receives every call; asBinder uses it directly, and all other
	 * methods reach it through a method looked up again on each call, with no caching.
	 */
	private INotificationManager notificationmanager=null;
	/**
	 * Host context, read only by the enqueue methods: its application icon is stamped on every
	 * posted notification and on each replacement notice, and it is passed to setLatestEventInfo
	 * when a notice is built.
	 */
	private Context base=null;
	/**
	 * Only its bundle id is read, to exempt the system bundle from the three replacement checks in
	 * the enqueue methods.
	 */
	private BundleInfo binfo=null;
	/**
	 * Stores the three references as given, without checks; the context and bundle info are used
	 * only by the enqueue methods.
	 */
	public NotificationManagerWrapper(Context context,BundleInfo info,INotificationManager manager)
	{
		this.notificationmanager=manager;
		this.base=context;
		this.binfo=info;
	}

	
    /**
     * The target method is looked up by name and exact parameter types at call time, so this works
     * only where the wrapped object declares that signature. If no such method is found, the
     * result is false; a failed call throws a ReflectionException.
     */
    @Override
	public boolean areNotificationsEnabledForPackage(String pkg) {

		Method m = ReflectionHelper.findMethod(this.notificationmanager, "areNotificationsEnabledForPackage", new Class[] {
				String.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				return (Boolean) m.invoke(notificationmanager, pkg);
			} catch (IllegalArgumentException e) {
				throw new ReflectionException(e);
			} catch (IllegalAccessException e) {
				throw new ReflectionException(e);
			} catch (InvocationTargetException e) {
				throw new ReflectionException(e);
			}
		}
		return false;
	}
   
    /**
     * This is the same lookup with an added uid parameter. It returns false when the two-argument
     * form is absent and throws a ReflectionException when the call fails.
     */
    @Override
	public boolean areNotificationsEnabledForPackage(String pkg, int uid) {
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "areNotificationsEnabledForPackage", new Class[] {
				String.class, int.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				return (Boolean) m.invoke(notificationmanager, pkg, uid);
			} catch (IllegalArgumentException e) {
				throw new ReflectionException(e);
			} catch (IllegalAccessException e) {
				throw new ReflectionException(e);
			} catch (InvocationTargetException e) {
				throw new ReflectionException(e);
			}
		}
		return false;
	}

	@Override
	public IBinder asBinder() {
		// This is a direct call, not a reflective one, so it returns the wrapped manager's binder
		// rather than anything tied to this wrapper.
		return notificationmanager.asBinder();
	}

	/**
	 * Like every void forwarder here but the enqueue forms, a missing method or a failed invocation
	 * leaves the call with no visible effect, and the caller cannot tell it did not reach the manager.
	 */
	@Override
	public void cancelAllNotifications(String pkg) {
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "cancelAllNotifications", new Class[] {
				String.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				m.invoke(notificationmanager, pkg);
			} catch (IllegalArgumentException e) {
				new ReflectionException(e);
			} catch (IllegalAccessException e) {
				new ReflectionException(e);
			} catch (InvocationTargetException e) {
				new ReflectionException(e);
			}
		}

	}

	@Override
	public void cancelAllNotifications(String pkg, int userId) {
		// Each overload does its own lookup, so on a platform that declares only one form of
		// cancelAllNotifications, the other overload is the one that silently does nothing.
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "cancelAllNotifications", new Class[] { String.class, int.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				m.invoke(notificationmanager, pkg, userId);
			} catch (IllegalArgumentException e) {
				new ReflectionException(e);
			} catch (IllegalAccessException e) {
				new ReflectionException(e);
			} catch (InvocationTargetException e) {
				new ReflectionException(e);
			}
		}
	}

	@Override
	public void cancelAllNotificationsFromListener(INotificationListener token) {
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "cancelAllNotificationsFromListener", new Class[] {
				INotificationListener.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				m.invoke(notificationmanager, token);
			} catch (IllegalArgumentException e) {
				new ReflectionException(e);
			} catch (IllegalAccessException e) {
				new ReflectionException(e);
			} catch (InvocationTargetException e) {
				new ReflectionException(e);
			}
		}
	}

	@Override
	public void cancelNotification(String pkg, int id) {
		// The (String, int) signature must match exactly; a tagged cancel goes through
		// cancelNotificationWithTag instead.
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "cancelNotification", new Class[] {
				String.class, int.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				m.invoke(notificationmanager, pkg, id);
			} catch (IllegalArgumentException e) {
				new ReflectionException(e);
			} catch (IllegalAccessException e) {
				new ReflectionException(e);
			} catch (InvocationTargetException e) {
				new ReflectionException(e);
			}
		}
	}

	@Override
	public void cancelNotificationFromListener(INotificationListener token, String pkg, String tag, int id) {
		// All four parameter types must match in this order, token first, for the listener's
		// cancel to be found.
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "cancelNotificationFromListener", new Class[] { INotificationListener.class,
				String.class, String.class, int.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				m.invoke(notificationmanager, token, pkg, tag, id);
			} catch (IllegalArgumentException e) {
				new ReflectionException(e);
			} catch (IllegalAccessException e) {
				new ReflectionException(e);
			} catch (InvocationTargetException e) {
				new ReflectionException(e);
			}
		}
	}

	@Override
	public void cancelNotificationWithTag(String pkg, String tag, int id) {
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "cancelNotificationWithTag", new Class[] {
				String.class, String.class, int.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				m.invoke(notificationmanager, pkg, tag, id);
			} catch (IllegalArgumentException e) {
				new ReflectionException(e);
			} catch (IllegalAccessException e) {
				new ReflectionException(e);
			} catch (InvocationTargetException e) {
				new ReflectionException(e);
			}
		}
	}

	@Override
	public void cancelNotificationWithTag(String pkg, String tag, int id, int userId) {
		// The userId overload is looked up separately from the three-argument form, with the same
		// silent outcome when it is missing or fails.
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "cancelNotificationWithTag", new Class[] { String.class,
				String.class, int.class, int.class });
		if (m!=null) {
			m.setAccessible(true);

			try {
				m.invoke(notificationmanager, pkg, tag, id, userId);
			} catch (IllegalArgumentException e) {
				new ReflectionException(e);
			} catch (IllegalAccessException e) {
				new ReflectionException(e);
			} catch (InvocationTargetException e) {
				new ReflectionException(e);
			}
		}
	}

	@Override
	public void cancelToast(String pkg, ITransientNotification callback) {
		// The callback has to be the same ITransientNotification that was passed to enqueueToast
		// for the wrapped manager to match the toast.
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "cancelToast", new Class[] {
				String.class, ITransientNotification.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				m.invoke(notificationmanager, pkg, callback);
			} catch (IllegalArgumentException e) {
				new ReflectionException(e);
			} catch (IllegalAccessException e) {
				new ReflectionException(e);
			} catch (InvocationTargetException e) {
				new ReflectionException(e);
			}
		}

	}

	@Override
	public void enqueueNotification(String pkg, int id, Notification notification, int[] idReceived) {
		// Runs for every bundle, the system bundle included, and before any check below, so the
		// caller's own Notification object is changed even when it is later replaced.
		notification.icon=base.getApplicationInfo().icon;
		notification.iconLevel=base.getApplicationInfo().icon;
		// plugins may not use their own layouts, sounds or lights; a notice replaces such a notification
		if(binfo.getBundleId()!=Constants.SYSTEM_BUNDLE_ID&&notification.contentView!=null&&notification.contentView.getLayoutId()>0x7f000000)
		{
			// Example: a non-system bundle whose contentView has layout id 0x7f030000, which is
			// above 0x7f000000, gets this notice; only the original contentIntent is carried over,
			// so tapping the notice still fires the plugin's intent.
			Notification replacement=new Notification(base.getApplicationInfo().icon, "custom layout Notification error", System.currentTimeMillis());
			// The flags are assigned, not ORed, so the notice carries only FLAG_AUTO_CANCEL and is
			// dismissed when the user taps it.
			replacement.flags=Notification.FLAG_AUTO_CANCEL;
			replacement.setLatestEventInfo(base, "custom layout Notification error", "Apkplug plug can not use a \ncustom layout Notification", notification.contentIntent);
			// Only the local variable is reassigned: the caller's object keeps its fields, while
			// every later check, the stripping steps and the final invoke all work on the notice.
			notification=replacement;
		}
		// Any non-null sound triggers the replacement, whatever its value. Each check reads
		// whatever notification the previous check left, so a notice built above is tested again
		// here.
		if(binfo.getBundleId()!=Constants.SYSTEM_BUNDLE_ID&&notification.sound!=null){
			Notification replacement=new Notification(base.getApplicationInfo().icon, "custom sound Notification error", System.currentTimeMillis());
			replacement.flags=Notification.FLAG_AUTO_CANCEL;
			replacement.setLatestEventInfo(base, "custom layout Notification error", "Apkplug plug can not use a \nsound Notification", notification.contentIntent);
			notification=replacement;
		}
		// The colour is compared unsigned, so an opaque colour such as 0xFFFF0000 triggers
		// replacement; the on/off durations only above 0x7f000000.
		if(binfo.getBundleId()!=Constants.SYSTEM_BUNDLE_ID&&((notification.ledARGB&0xffffffffL)>0x7f000000||notification.ledOffMS>0x7f000000||notification.ledOnMS>0x7f000000))
		{
			// Example: ledARGB 0x00FF0000, which is 16711680, with ledOnMS 300 and ledOffMS 1000,
			// stays under 2130706432 and keeps the original, while ledARGB 0xFF00FF00 masks to
			// 4278255360 and lands here.
			Notification replacement=new Notification(base.getApplicationInfo().icon, "custom sound Notification error", System.currentTimeMillis());
			replacement.flags=Notification.FLAG_AUTO_CANCEL;
			replacement.setLatestEventInfo(base, "custom layout Notification error", "Apkplug plug can not use a \nsound Notification", notification.contentIntent);
			notification=replacement;
		}
		// The three stripping steps are gated by SDK level (KitKat, Jelly Bean and Honeycomb
		// respectively) and, unlike the replacements, apply to the system bundle as well.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT&&notification.actions!=null)
		{
			for(int index=0;index<notification.actions.length;index++)
			{
				// Example: an action whose icon is 0x7f020005 is removed, while one with icon 0 is
				// kept. Matching slots are set to null in place, so the array keeps its length and
				// later readers meet null entries.
				if(notification.actions[index]!=null&&notification.actions[index].icon>0x7f000000)
				{
					notification.actions[index]=null;
				}
			}
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN&&notification.bigContentView!=null&&notification.bigContentView.getLayoutId()>0x7f000000)
		{
			// Only the expanded view is dropped; the notification still posts with its normal
			// content.
			notification.bigContentView=null;
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB&&notification.tickerView!=null&&notification.tickerView.getLayoutId()>0x7f000000)
		{
			// Only the custom ticker view is cleared; tickerText is left as it was.
			notification.tickerView=null;
		}
		// Unlike the void forwarders, reflection failures here are rethrown, but a missing
		// signature still skips posting without any log.
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "enqueueNotification", new Class[] {String.class, int.class, Notification.class, int[].class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				// The notification posted is the rewritten one, possibly a notice; pkg, id and
				// idReceived pass through unchanged.
				m.invoke(notificationmanager, pkg, id, notification, idReceived);
			} catch (IllegalArgumentException e) {
				throw new ReflectionException(e);
			} catch (IllegalAccessException e) {
				throw new ReflectionException(e);
			} catch (InvocationTargetException e) {
				throw new ReflectionException(e);
			}
		}
	}

	@Override
	public void enqueueNotificationWithTag(String pkg, String tag, int id, Notification notification, int[] idReceived) {
		// Runs the same rewrite sequence as enqueueNotification step for step; a change to the
		// filtering rules has to be repeated in all four enqueue methods to keep them consistent.
		notification.icon=base.getApplicationInfo().icon;
		notification.iconLevel=base.getApplicationInfo().icon;
		if(binfo.getBundleId()!=Constants.SYSTEM_BUNDLE_ID&&notification.contentView!=null&&notification.contentView.getLayoutId()>0x7f000000)
		{
			Notification replacement=new Notification(base.getApplicationInfo().icon, "custom layout Notification error", System.currentTimeMillis());
			replacement.flags=Notification.FLAG_AUTO_CANCEL;
			replacement.setLatestEventInfo(base, "custom layout Notification error", "Apkplug plug can not use a \ncustom layout Notification", notification.contentIntent);
			notification=replacement;
		}
		// A notice made by the layout check above has no sound set by this code, so it passes this
		// test unless setLatestEventInfo gave it one.
		if(binfo.getBundleId()!=Constants.SYSTEM_BUNDLE_ID&&notification.sound!=null){
			Notification replacement=new Notification(base.getApplicationInfo().icon, "custom sound Notification error", System.currentTimeMillis());
			replacement.flags=Notification.FLAG_AUTO_CANCEL;
			replacement.setLatestEventInfo(base, "custom layout Notification error", "Apkplug plug can not use a \nsound Notification", notification.contentIntent);
			notification=replacement;
		}
		if(binfo.getBundleId()!=Constants.SYSTEM_BUNDLE_ID&&((notification.ledARGB&0xffffffffL)>0x7f000000||notification.ledOffMS>0x7f000000||notification.ledOnMS>0x7f000000))
		{
			Notification replacement=new Notification(base.getApplicationInfo().icon, "custom sound Notification error", System.currentTimeMillis());
			replacement.flags=Notification.FLAG_AUTO_CANCEL;
			replacement.setLatestEventInfo(base, "custom layout Notification error", "Apkplug plug can not use a \nsound Notification", notification.contentIntent);
			notification=replacement;
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT&&notification.actions!=null)
		{
			for(int index=0;index<notification.actions.length;index++)
			{
				if(notification.actions[index]!=null&&notification.actions[index].icon>0x7f000000)
				{
					notification.actions[index]=null;
				}
			}
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN&&notification.bigContentView!=null&&notification.bigContentView.getLayoutId()>0x7f000000)
		{
			notification.bigContentView=null;
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB&&notification.tickerView!=null&&notification.tickerView.getLayoutId()>0x7f000000)
		{
			notification.tickerView=null;
		}
		// Looked up by the five-parameter tag signature; if it is absent, the notification is
		// dropped with no log, unlike the userId forms below.
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "enqueueNotificationWithTag", new Class[] {String.class, String.class, int.class, Notification.class,
				int[].class });
		if (m!=null) {
			m.setAccessible(true);

			try {
				m.invoke(notificationmanager, pkg, tag, id,notification, idReceived);
			} catch (IllegalArgumentException e) {
				throw new ReflectionException(e);
			} catch (IllegalAccessException e) {
				throw new ReflectionException(e);
			} catch (InvocationTargetException e) {
				throw new ReflectionException(e);
			}
		}
	}

	/**
	 * This userId variant differs from the others in one way. A missing method is logged, and any
	 * reflection failure prints its stack trace before being thrown as a ReflectionException.
	 */
	@Override
	public void enqueueNotificationWithTag(String pkg, String tag, int id, Notification notification, int[] idReceived, int userId) {
		notification.icon=base.getApplicationInfo().icon;
		notification.iconLevel=base.getApplicationInfo().icon;
		// The replacement, LED and stripping logic is the same as in the forms above; only the
		// lookup and the error handling at the end differ.
		if(binfo.getBundleId()!=Constants.SYSTEM_BUNDLE_ID&&notification.contentView!=null&&notification.contentView.getLayoutId()>0x7f000000)
		{
			Notification replacement=new Notification(base.getApplicationInfo().icon, "custom layout Notification error", System.currentTimeMillis());
			replacement.flags=Notification.FLAG_AUTO_CANCEL;
			replacement.setLatestEventInfo(base, "custom layout Notification error", "Apkplug plug can not use a \ncustom layout Notification", notification.contentIntent);
			notification=replacement;
		}
		if(binfo.getBundleId()!=Constants.SYSTEM_BUNDLE_ID&&notification.sound!=null){
			Notification replacement=new Notification(base.getApplicationInfo().icon, "custom sound Notification error", System.currentTimeMillis());
			replacement.flags=Notification.FLAG_AUTO_CANCEL;
			replacement.setLatestEventInfo(base, "custom layout Notification error", "Apkplug plug can not use a \nsound Notification", notification.contentIntent);
			notification=replacement;
		}
		if(binfo.getBundleId()!=Constants.SYSTEM_BUNDLE_ID&&((notification.ledARGB&0xffffffffL)>0x7f000000||notification.ledOffMS>0x7f000000||notification.ledOnMS>0x7f000000))
		{
			Notification replacement=new Notification(base.getApplicationInfo().icon, "custom sound Notification error", System.currentTimeMillis());
			replacement.flags=Notification.FLAG_AUTO_CANCEL;
			replacement.setLatestEventInfo(base, "custom layout Notification error", "Apkplug plug can not use a \nsound Notification", notification.contentIntent);
			notification=replacement;
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT&&notification.actions!=null)
		{
			for(int index=0;index<notification.actions.length;index++)
			{
				if(notification.actions[index]!=null&&notification.actions[index].icon>0x7f000000)
				{
					notification.actions[index]=null;
				}
			}
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN&&notification.bigContentView!=null&&notification.bigContentView.getLayoutId()>0x7f000000)
		{
			notification.bigContentView=null;
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB&&notification.tickerView!=null&&notification.tickerView.getLayoutId()>0x7f000000)
		{
			notification.tickerView=null;
		}
		// The lookup sits inside the try; a failure while invoking reaches the caller as a
		// ReflectionException.
		try {
			Method m = ReflectionHelper.findMethod(this.notificationmanager, "enqueueNotificationWithTag", new Class[] {String.class, String.class, int.class, Notification.class,
					int[].class, int.class });
			if(m!=null)
			{
				m.setAccessible(true);
				m
						.invoke(notificationmanager, pkg, tag, id, notification,
								idReceived, userId);
			}
			else
			{
				// The log names only the method, not which parameter list was missing, so the
				// three- and four-String forms log the same line.
				Log.e("error", "enqueueNotificationWithTag");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new ReflectionException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new ReflectionException(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new ReflectionException(e);
		}
	}

	/**
	 * Adds opPkg after pkg; apart from the extra argument it behaves like the userId variant
	 * above, logging a missing signature and printing and rethrowing failures.
	 */
	@SuppressLint("NewApi") 
	@Override
	public void enqueueNotificationWithTag(String pkg, String opPkg, String tag, int id, Notification notification, int[] idReceived, int userId) {
		notification.icon=base.getApplicationInfo().icon;
		notification.iconLevel=base.getApplicationInfo().icon;
		if(binfo.getBundleId()!=Constants.SYSTEM_BUNDLE_ID&&notification.contentView!=null&&notification.contentView.getLayoutId()>0x7f000000)
		{
			Notification replacement=new Notification(base.getApplicationInfo().icon, "custom layout Notification error", System.currentTimeMillis());
			replacement.flags=Notification.FLAG_AUTO_CANCEL;
			replacement.setLatestEventInfo(base, "custom layout Notification error", "Apkplug plug can not use a \ncustom layout Notification", notification.contentIntent);
			notification=replacement;
		}
		if(binfo.getBundleId()!=Constants.SYSTEM_BUNDLE_ID&&notification.sound!=null){
			Notification replacement=new Notification(base.getApplicationInfo().icon, "custom sound Notification error", System.currentTimeMillis());
			replacement.flags=Notification.FLAG_AUTO_CANCEL;
			replacement.setLatestEventInfo(base, "custom layout Notification error", "Apkplug plug can not use a \nsound Notification", notification.contentIntent);
			notification=replacement;
		}
		if(binfo.getBundleId()!=Constants.SYSTEM_BUNDLE_ID&&((notification.ledARGB&0xffffffffL)>0x7f000000||notification.ledOffMS>0x7f000000||notification.ledOnMS>0x7f000000))
		{
			Notification replacement=new Notification(base.getApplicationInfo().icon, "custom sound Notification error", System.currentTimeMillis());
			replacement.flags=Notification.FLAG_AUTO_CANCEL;
			replacement.setLatestEventInfo(base, "custom layout Notification error", "Apkplug plug can not use a \nsound Notification", notification.contentIntent);
			notification=replacement;
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT&&notification.actions!=null)
		{
			for(int index=0;index<notification.actions.length;index++)
			{
				if(notification.actions[index]!=null&&notification.actions[index].icon>0x7f000000)
				{
					notification.actions[index]=null;
				}
			}
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN&&notification.bigContentView!=null&&notification.bigContentView.getLayoutId()>0x7f000000)
		{
			notification.bigContentView=null;
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB&&notification.tickerView!=null&&notification.tickerView.getLayoutId()>0x7f000000)
		{
			notification.tickerView=null;
		}

		try {
			// Three leading String parameters must match in this order, pkg, opPkg and tag, so
			// this form is found only where the wrapped manager declares exactly that list.
			Method m = ReflectionHelper.findMethod(this.notificationmanager, "enqueueNotificationWithTag", new Class[] {String.class, String.class, String.class, int.class, Notification.class,
					int[].class, int.class });
			if(m!=null)
			{
				m.setAccessible(true);
				m.invoke(notificationmanager, pkg, opPkg, tag, id, notification, idReceived, userId);
			}
			else
			{
				Log.e("error", "enqueueNotificationWithTag");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new ReflectionException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new ReflectionException(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new ReflectionException(e);
		}
	}

	@Override
	public void enqueueToast(String pkg, ITransientNotification callback, int duration) {
		// The duration goes through unchanged. A missing signature or a failed call means the
		// toast request is dropped, and the caller gets no sign of it.
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "enqueueToast", new Class[] {String.class,
				ITransientNotification.class, int.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				m.invoke(notificationmanager, pkg, callback, duration);
			} catch (IllegalArgumentException e) {
				new ReflectionException(e);
			} catch (IllegalAccessException e) {
				new ReflectionException(e);
			} catch (InvocationTargetException e) {
				new ReflectionException(e);
			}
		}
	}

	/**
	 * This returns null, not an empty array, when the method is missing (a failed call throws), so
	 * callers must check for null.
	 */
	@Override
	public StatusBarNotification[] getActiveNotifications(String callingPkg) {
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "getActiveNotifications", new Class[] { String.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				return (StatusBarNotification[]) m.invoke(notificationmanager, callingPkg);
			} catch (IllegalArgumentException e) {
				throw new ReflectionException(e);
			} catch (IllegalAccessException e) {
				throw new ReflectionException(e);
			} catch (InvocationTargetException e) {
				throw new ReflectionException(e);
			}
		}
		return null;
	}

	@Override
	public StatusBarNotification[] getActiveNotificationsFromListener(INotificationListener token) {

		Method m = ReflectionHelper.findMethod(this.notificationmanager, "getActiveNotificationsFromListener", new Class[] {
				INotificationListener.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				// Unlike getActiveNotifications, a failure here is not thrown, so callers get null
				// both when the method is missing and when the call fails.
				return (StatusBarNotification[]) m.invoke(notificationmanager, token);
			} catch (IllegalArgumentException e) {
				new ReflectionException(e);
			} catch (IllegalAccessException e) {
				new ReflectionException(e);
			} catch (InvocationTargetException e) {
				new ReflectionException(e);
			}
		}
		return null;
	}

	@Override
	public StatusBarNotification[] getHistoricalNotifications(String callingPkg, int count) {
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "getHistoricalNotifications", new Class[] {
				String.class, int.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				// The count goes through unchanged; as with the listener query, a missing method
				// and a failed call both end in null.
				return (StatusBarNotification[]) m.invoke(notificationmanager, callingPkg,
						count);
			} catch (IllegalArgumentException e) {
				new ReflectionException(e);
			} catch (IllegalAccessException e) {
				new ReflectionException(e);
			} catch (InvocationTargetException e) {
				new ReflectionException(e);
			}
		}
		return null;
	}

	@Override
	public NotificationInfo getNotificationInfo(String pkg, int uid) {
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "getNotificationInfo", new Class[] { String.class,
				int.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				// The result is cast to NotificationInfo as returned; null comes back when the
				// method is missing or the call fails.
				return (NotificationInfo) m.invoke(notificationmanager, pkg, uid);
			} catch (IllegalArgumentException e) {
				new ReflectionException(e);
			} catch (IllegalAccessException e) {
				new ReflectionException(e);
			} catch (InvocationTargetException e) {
				new ReflectionException(e);
			}
		}
		return null;
	}

	@Override
	public void registerListener(INotificationListener listener, ComponentName component, int userid) {
		// The listener, component and user id go through unchanged; if the lookup fails, no
		// registration takes place and the caller is not told.
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "registerListener", new Class[] { INotificationListener.class,
				ComponentName.class, int.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				m.invoke(notificationmanager, listener, component, userid);
			} catch (IllegalArgumentException e) {
				new ReflectionException(e);
			} catch (IllegalAccessException e) {
				new ReflectionException(e);
			} catch (InvocationTargetException e) {
				new ReflectionException(e);
			}
		}
	}

	@Override
	public void setNotificationsEnabledForPackage(String pkg, int uid, boolean enabled) {
		// The uid form and the two-argument form below are looked up separately, so on a platform
		// with only one of them, calls to the other have no effect.
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "setNotificationsEnabledForPackage", new Class[] { String.class, int.class, boolean.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				m.invoke(notificationmanager, pkg, uid, enabled);
			} catch (IllegalArgumentException e) {
				new ReflectionException(e);
			} catch (IllegalAccessException e) {
				new ReflectionException(e);
			} catch (InvocationTargetException e) {
				new ReflectionException(e);
			}
		}
	}
	@Override
	public void setNotificationsEnabledForPackage(String pkg, boolean enabled) {
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "setNotificationsEnabledForPackage", new Class[] { String.class, boolean.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				m.invoke(notificationmanager, pkg,  enabled);
			} catch (IllegalArgumentException e) {
				new ReflectionException(e);
			} catch (IllegalAccessException e) {
				new ReflectionException(e);
			} catch (InvocationTargetException e) {
				new ReflectionException(e);
			}
		}
	}
	
	@Override
	public void unregisterListener(INotificationListener listener, int userid) {

		// This is looked up apart from registerListener, so if that method was found but this one
		// is not, the listener stays registered with the wrapped manager.
		Method m = ReflectionHelper.findMethod(this.notificationmanager, "unregisterListener", new Class[] { INotificationListener.class,
				 int.class });
		if (m!=null) {
			m.setAccessible(true);
			try {
				m.invoke(notificationmanager, listener, userid);
			} catch (IllegalArgumentException e) {
				new ReflectionException(e);
			} catch (IllegalAccessException e) {
				new ReflectionException(e);
			} catch (InvocationTargetException e) {
				new ReflectionException(e);
			}
		}
	}

}

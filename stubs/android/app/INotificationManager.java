/*
 * Stub: the compile-time shape of Android's hidden android.app.INotificationManager, exactly as
 * org.synebex.NotificationManagerWrapper implements it (older devices' forms). At run time the
 * platform's own interface is loaded instead.
 */
package android.app;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.IInterface;
import android.service.notification.INotificationListener;
import android.service.notification.StatusBarNotification;

/**
 * Methods here declare no RemoteException and there is no nested Stub class, unlike the
 * AIDL-generated platform interface, whose methods all declare RemoteException and which has a
 * Stub.
 */
public interface INotificationManager extends IInterface {
	boolean areNotificationsEnabledForPackage(String pkg);
	boolean areNotificationsEnabledForPackage(String pkg, int uid);
	IBinder asBinder();
	void cancelAllNotifications(String pkg);
	void cancelAllNotifications(String pkg, int userId);
	void cancelAllNotificationsFromListener(INotificationListener token);
	void cancelNotification(String pkg, int id);
	void cancelNotificationFromListener(INotificationListener token, String pkg, String tag, int id);
	void cancelNotificationWithTag(String pkg, String tag, int id);
	void cancelNotificationWithTag(String pkg, String tag, int id, int userId);
	void cancelToast(String pkg, ITransientNotification callback);
	void enqueueNotification(String pkg, int id, Notification notification, int[] idReceived);
	void enqueueNotificationWithTag(String pkg, String tag, int id, Notification notification, int[] idReceived);
	void enqueueNotificationWithTag(String pkg, String tag, int id, Notification notification, int[] idReceived, int userId);
	void enqueueNotificationWithTag(String pkg, String opPkg, String tag, int id, Notification notification, int[] idReceived, int userId);
	void enqueueToast(String pkg, ITransientNotification callback, int duration);
	StatusBarNotification[] getActiveNotifications(String callingPkg);
	StatusBarNotification[] getActiveNotificationsFromListener(INotificationListener token);
	StatusBarNotification[] getHistoricalNotifications(String callingPkg, int count);
	NotificationInfo getNotificationInfo(String pkg, int uid);
	void registerListener(INotificationListener listener, ComponentName component, int userid);
	void setNotificationsEnabledForPackage(String pkg, int uid, boolean enabled);
	void setNotificationsEnabledForPackage(String pkg, boolean enabled);
	void unregisterListener(INotificationListener listener, int userid);

	/** What getNotificationInfo answers for a package. */
	class NotificationInfo {
		public String pkg;
		public int uid;
		public boolean enabled;
	}
}

/*
 * Schedules local notifications through AlarmManager and shows them when the alarm broadcast comes
 * back to this receiver. The static sendNotification variants pack id, text and badge into a
 * broadcast intent whose PendingIntent request code is the id, then arm a one-shot or repeating
 * elapsed-realtime alarm. cancelNotification rebuilds a matching PendingIntent by id and cancels
 * it. When an alarm fires, onReceive reads the extras back, resolves the first activity the
 * package declares, and posts a notification under the id that reopens that activity. The
 * addLocalNotifycation and removeLocalNotifycation entry points use NDKApplication.context and
 * turn a "yyyy-MM-dd HH:mm:ss" time into a delay from now.
 */
package com.tordetix.mango.mzcityex;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.tordetix.android.Platform;
import com.tordetix.mango.ndk.NDKApplication;

import java.text.SimpleDateFormat;

public class LocalNotificationService extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		// 如果处于游戏中，直接忽略消息不处理了。
		if (Platform.isActive)
			return;
		
		// Missing extras fall back to id 0 and badge 1.
		int code = intent.getIntExtra("MessageID", 0);
		String text = intent.getStringExtra("MessageContent");
		int badge = intent.getIntExtra("MessageBadge", 1);

		final ApplicationInfo info = context.getApplicationContext().getApplicationInfo();
		@SuppressWarnings("unused")
		String label = context.getResources().getString(info.labelRes);
		final int icon = info.icon;

	    Class<?> cls = null;
		PackageManager pm = context.getPackageManager();
		String pkg = info.packageName;
		try {
			// The first activity the package declares is the tap target; a name starting with "."
			// is relative, so ".Main" in package "a.b" becomes "a.b.Main". Any failure, such as no
			// activities or a class that cannot load, drops the notification silently.
			PackageInfo pkgInfo = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
			String activityName = pkgInfo.activities[0].name;
			if (activityName.startsWith(".")) {
				activityName = pkg + activityName;
			}
			cls = Class.forName(activityName);
		} catch (Exception e) {
			return;
		}
		Intent notifiIntent = new Intent(context, cls);
		// CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of stacking a new
		// one.
		notifiIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);			
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, updated in place.
		PendingIntent localIntent = PendingIntent.getActivity(context, 0, notifiIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
		
		Notification notification =  new Notification(icon, text, System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		// AUTO_CANCEL removes the notification when tapped, and number carries the badge count.
		notification.flags |= Notification.FLAG_AUTO_CANCEL; 	
		notification.number = badge;
		notification.contentIntent = localIntent;
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under the message id means a later message with the same id replaces the shown
		// one.
		notificationManager.notify(code, notification);  
	}

	public static void sendNotification(Context context, int code, String text, int badge, long delay) {
		Intent intent = new Intent(context, LocalNotificationService.class);
		intent.putExtra("MessageID", code);  
		intent.putExtra("MessageContent", text);
		intent.putExtra("MessageBadge", badge);
		// Using the id as request code gives each id its own alarm; scheduling the same id again
		// updates the extras and replaces that id's earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT); 

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// delay is in milliseconds from now on the elapsed-realtime clock, and the WAKEUP type
		// wakes the device to deliver it.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent); 
	}
	public static void sendNotification(Context context, int code, String text, int badge, long delay, long intervalMillis) {
		Intent intent = new Intent(context, LocalNotificationService.class);
		intent.putExtra("MessageID", code);  
		intent.putExtra("MessageContent", text);
		intent.putExtra("MessageBadge", badge);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first trigger is delay from now, then every intervalMillis after that.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay,
				intervalMillis, pendingIntent);		
	}
	public static void cancelNotification(Context context, int code) {
		Intent intent = new Intent(context, LocalNotificationService.class);
		// No extras are set, since PendingIntent matching ignores extras and goes by component and
		// request code.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}
	public static void cancelAllNotifications(Context context) {
		// Only ids 0 to 99 are covered; alarms scheduled with other ids stay armed.
		for (int i = 0; i < 100; i++) {
			cancelNotification(context, i);
		}
	}
	
	public static void addLocalNotifycation(String triggerTime, String text, int id) {
		try {
			SimpleDateFormat dstToSec = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The time is parsed in the device's default time zone; a trigger 10 seconds ahead
			// gives a delay of 10000, and a time already past gives a negative delay, so the alarm
			// fires at once. A parse failure is printed and nothing is scheduled.
			long msec = dstToSec.parse(triggerTime).getTime();
			LocalNotificationService.sendNotification(NDKApplication.context, id, text, 1, msec - System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void addLocalNotifycation(String triggerTime, String text, int id, int repeat) {
		try {
			// repeat 0 schedules a single alarm; any other value repeats every repeat days.
			if (repeat == 0) {
				addLocalNotifycation(triggerTime, text, id);
			} else {
				SimpleDateFormat dstToSec = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long msec = dstToSec.parse(triggerTime).getTime();
				// repeat counts days: repeat 2 gives an interval of 172,800,000 ms.
				LocalNotificationService.sendNotification(NDKApplication.context, id, text, 
						1, msec - System.currentTimeMillis(), repeat * AlarmManager.INTERVAL_DAY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void removeLocalNotifycation(int isCancelAll, int id) {
		try {
			// Any nonzero isCancelAll cancels ids 0 to 99 and ignores id.
			if (isCancelAll != 0) {
				LocalNotificationService.cancelAllNotifications(NDKApplication.context);
			} else {
				LocalNotificationService.cancelNotification(NDKApplication.context, id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}

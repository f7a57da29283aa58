/*
 * Tests that LocalNotificationService.addLocalNotifycation turns a time string, a message and an
 * id into an exact elapsed-realtime alarm, and that the alarm becomes a notification only while
 * the game activity is paused. The first test fires one alarm while the game is resumed and one
 * after pausing it. The second schedules several alarms, reads their ids and repeat intervals back
 * from the shadow alarm manager, and checks them again after removeLocalNotifycation.
 */
package com.tordetix.mango.mzcityex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.tordetix.android.Activity.GameRun;
import com.tordetix.android.Activity.GameTestRunner;
import com.tordetix.android.Activity.XuanYuanActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import shaft.android.uc.R;

/** Local notifications the native core schedules, and the receiver that posts them. */
@RunWith(GameTestRunner.class)
public class LocalNotificationTest {
	/**
	 * The time is formatted to whole seconds, so the alarm can land up to a second before the full
	 * hour.
	 */
	private static String inOneHour() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600000));
	}

	@Test
	public void alarmPostsANotificationOnlyWhileTheGameIsAway() {
		ActivityController<XuanYuanActivity> game = GameRun.start();
		Context ctx = game.get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager notes = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		LocalNotificationService.addLocalNotifycation(inOneHour(), "Come back", 7);
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// The tolerance is 2000 ms because the seconds-only string and the two separate clock
		// reads differ slightly from an exact 3600000 ms.
		assertEquals(SystemClock.elapsedRealtime() + 3600000, alarm.triggerAtTime, 2000);
		assertEquals(0, alarm.interval);

		// The game is still resumed here, so the receiver must post nothing.
		alarms.fireAlarm(alarm);
		GameRun.idle();
		assertEquals(0, notes.size());

		// Pausing the activity is what lets the next alarm become a notification with id 7.
		game.pause();
		LocalNotificationService.addLocalNotifycation(inOneHour(), "Come back", 7);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		GameRun.idle();
		Notification n = notes.getNotification(7);
		assertEquals(R.drawable.icon, n.icon);
		assertEquals("Come back", n.tickerText);
		assertEquals(1, n.number);
		Intent target = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(XuanYuanActivity.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void repeatingBadTimeAndCancelling() {
		Context ctx = GameRun.start().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		LocalNotificationService.addLocalNotifycation(inOneHour(), "Daily", 8, 2);
		// An unparseable time schedules nothing, so id 9 is absent below. A repeat count of 2
		// gives 2 × 86400000 = 172800000 ms, and a count of 0 is one-shot like the three-argument
		// form.
		LocalNotificationService.addLocalNotifycation("tomorrow", "Bad", 9);
		LocalNotificationService.addLocalNotifycation(inOneHour(), "Once", 10, 0);
		LocalNotificationService.addLocalNotifycation(inOneHour(), "Far", 150);
		assertEquals(Map.of(8, 172800000L, 10, 0L, 150, 0L), intervals(alarms));

		// A first argument of 0 drops only alarm 10; the later call with 1 and 0 drops the
		// repeating alarm 8 while 150 stays.
		LocalNotificationService.removeLocalNotifycation(0, 10);
		assertEquals(Map.of(8, 172800000L, 150, 0L), intervals(alarms));
		LocalNotificationService.removeLocalNotifycation(1, 0);
		assertEquals(Map.of(150, 0L), intervals(alarms));
	}

	/** Each alarm's message id and its repeat interval. */
	private static Map<Integer, Long> intervals(ShadowAlarmManager alarms) {
		Map<Integer, Long> m = new HashMap<Integer, Long>();
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			// An alarm without a MessageID extra is keyed -1, and alarms sharing an id overwrite
			// each other in the map.
			m.put(shadowOf(a.operation).getSavedIntent().getIntExtra("MessageID", -1), a.interval);
		}
		return m;
	}
}

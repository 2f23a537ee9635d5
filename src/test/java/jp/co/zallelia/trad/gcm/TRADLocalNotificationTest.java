/*
 * Tests the local-notification path from end to end: SetLocalNotification and the two clear calls,
 * the alarm they set with TRADNotificationReceiver as its target, the notification posted when
 * that alarm fires, and the cache file that the BOOT_COMPLETED handling reads to set the alarms
 * again. Each test starts the activity first, so that the channels exist and
 * UnityPlayer.currentActivity is set before any plug-in call. An alarm is identified by its
 * PendingIntent request code, which the tests treat as the notification's primary key.
 */
package jp.co.zallelia.trad.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallelia.trad.common.TRADMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class TRADLocalNotificationTest {
	private Context context;
	private AlarmManager am;

	@Before
	public void startGame() {
		Robolectric.buildActivity(TRADMainActivity.class).setup();
		// The application context reaches the same private cache file and alarm service as the
		// activity, since both belong to the app.
		context = RuntimeEnvironment.getApplication();
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Sorted, so the assertions don't depend on the order in which the shadow keeps the alarms.
	 */
	private List<Integer> alarmKeys() {
		List<Integer> keys = new ArrayList<>();
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			keys.add(shadowOf(alarm.operation).getRequestCode());
		}
		keys.sort(null);
		return keys;
	}

	/**
	 * Imitates a restart. A real reboot clears every alarm, so cancelling them first means any
	 * alarm that remains was set again from the cache by the BOOT_COMPLETED handling. Idling the
	 * main looper delivers the broadcast.
	 */
	private void reboot() {
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			am.cancel(alarm.operation);
		}
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scheduleCachesAbsoluteTimeAndSetsAlarm() {
		long before = System.currentTimeMillis();
		// The cached time is absolute: the 60000 ms delay is added to the clock at the call, so
		// with before = 1000 and after = 1005 the time must lie between 61000 and 61005.
		TRADLocalNotification.SetLocalNotification(60000, 1, "title", "text", "TRADChannel_Event");
		long after = System.currentTimeMillis();

		TRADLocalNotificationData data = TRADLocalNotificationFunction.LoadCacheData(context).get(0);
		assertTrue(data.unix_time >= before + 60000 && data.unix_time <= after + 60000);
		assertEquals("TRADChannel_Event", data.channel_name);
		ScheduledAlarm alarm = shadowOf(am).getScheduledAlarms().get(0);
		// RTC_WAKEUP takes wall-clock epoch milliseconds, which is why the trigger time must equal
		// the cached unix_time exactly.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(data.unix_time, alarm.triggerAtTime);
		assertEquals(TRADNotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Setting the same key again replaces the entry rather than adding one: the cache still
		// holds a single entry, and the first alarm's intent carries the new title.
		TRADLocalNotification.SetLocalNotification(120000, 1, "title2", "text2", null);
		assertEquals(1, TRADLocalNotificationFunction.LoadCacheData(context).size());
		assertEquals("title2", shadowOf(shadowOf(am).getScheduledAlarms().get(0).operation).getSavedIntent().getStringExtra("CONTENT_TITLE"));
	}

	@Test
	public void firedAlarmShowsNotificationAndLeavesCache() {
		TRADLocalNotification.SetLocalNotification(60000, 1, "title", "text", null);
		TRADLocalNotification.SetLocalNotification(120000, 2, "title2", "text2", "TRADChannel_Event");
		// Index 0 is the alarm for key 1, as the checks below show: notification 1 is posted and
		// key 2 is left in the cache.
		shadowOf(am).fireAlarm(shadowOf(am).getScheduledAlarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(1);
		assertEquals("title", shadowOf(notification).getContentTitle());
		assertEquals("text", shadowOf(notification).getContentText());
		// A null channel falls back to the Energy channel, while key 2 asked for the Event channel
		// by name.
		assertEquals("TRADChannel_Energy", notification.getChannelId());
		assertEquals(context.getColor(context.getResources().getIdentifier("notification_color", "color", context.getPackageName())), notification.color);
		assertEquals(context.getResources().getIdentifier("icon_push", "drawable", context.getPackageName()), notification.getSmallIcon().getResId());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(TRADMainActivity.class.getName(), tap.getComponent().getClassName());
		// Only the fired key is posted, and only its cache entry is removed; key 2 stays there for
		// a later reboot.
		assertEquals(1, shadowOf(nm).size());
		List<TRADLocalNotificationData> cache = TRADLocalNotificationFunction.LoadCacheData(context);
		assertEquals(1, cache.size());
		assertEquals(2, cache.get(0).primary_key);

		shadowOf(am).fireAlarm(shadowOf(am).getScheduledAlarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		// The tap intent was saved before key 2 fired and still holds key 1, so each key keeps its
		// own tap data rather than taking the next notification's.
		assertEquals(1, tap.getIntExtra("PRIMARY_KEY", 0));
		assertEquals(2, shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent().getIntExtra("PRIMARY_KEY", 0));

		// Setting key 1 again after it has fired must reach the tap intent as well: the newly
		// posted notification has to carry "again", not the old title.
		TRADLocalNotification.SetLocalNotification(60000, 1, "again", "text", null);
		shadowOf(am).fireAlarm(shadowOf(am).getScheduledAlarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("again", shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent().getStringExtra("CONTENT_TITLE"));
	}

	@Test
	public void rebootSchedulesCachedEntriesEachTime() {
		TRADLocalNotification.SetLocalNotification(60000, 1, "title", "text", null);
		// A negative delay gives a time already past. After a reboot it is still scheduled, with a
		// trigger time no later than now, rather than dropped.
		TRADLocalNotification.SetLocalNotification(-60000, 2, "past", "text", null);
		long cached = TRADLocalNotificationFunction.LoadCacheData(context).get(0).unix_time;

		// The second reboot checks that restoring the alarms leaves the cache intact, so a later
		// restart can restore them again: two entries remain.
		reboot();
		reboot();

		assertEquals(List.of(1, 2), alarmKeys());
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			boolean past = shadowOf(alarm.operation).getRequestCode() == 2;
			// Key 1 keeps its exact cached time. Key 2 was due a minute before the test, so only
			// an upper bound can be checked for it.
			assertTrue(past ? alarm.triggerAtTime <= System.currentTimeMillis() : alarm.triggerAtTime == cached);
		}
		assertEquals(2, TRADLocalNotificationFunction.LoadCacheData(context).size());
	}

	@Test
	public void clearOneLeavesOthersAndStaysClearedAfterReboot() {
		for (int key = 1; key <= 3; key++) {
			TRADLocalNotification.SetLocalNotification(60000 * key, key, "title", "text", null);
		}
		// Clearing key 2 must cancel its alarm now and delete its cache entry; the reboot below
		// shows the deletion by not bringing the alarm back.
		TRADLocalNotification.ClearLocalNotification(2);
		assertEquals(List.of(1, 3), alarmKeys());

		reboot();
		assertEquals(List.of(1, 3), alarmKeys());
	}

	@Test
	public void clearAllLeavesNoneAfterReboot() {
		for (int key = 1; key <= 3; key++) {
			TRADLocalNotification.SetLocalNotification(60000 * key, key, "title", "text", null);
		}
		// Clearing after a reboot checks that the alarms set by the boot handling are cancelled
		// too, not only those set by SetLocalNotification, and that the cache is emptied.
		reboot();
		TRADLocalNotification.ClearAllLocalNotification();
		assertEquals(List.of(), alarmKeys());

		reboot();
		assertEquals(List.of(), alarmKeys());
	}
}

/*
 * Runs one scripted session of the plug-in under Robolectric, playing each host in turn: Android
 * starting the activity, the game's scripts setting and clearing local notifications, an alarm
 * firing and a reboot, Firebase delivering two messages, and a player tapping. After each step,
 * print lists the scheduled alarms, the cached entries and the posted notifications, so the output
 * shows how the three change together. Nothing is asserted; the output is read by hand. The fields
 * are set once at the start of run and then read by print.
 */
package jp.co.zallelia.trad;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;

import java.sql.Timestamp;

import jp.co.zallelia.trad.common.TRADMainActivity;
import jp.co.zallelia.trad.gcm.TRADLocalNotification;
import jp.co.zallelia.trad.gcm.TRADLocalNotificationData;
import jp.co.zallelia.trad.gcm.TRADLocalNotificationFunction;
import jp.co.zallelia.trad.gcm.TRADNotificationService;
import jp.co.zallelia.trad.gcm.TRAD_DebugLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: does the hosts' part (Unity's scripts, Android, Firebase) under Robolectric and
 * prints what the plug-in did. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	/**
	 * The activity itself, so the cache reads in print open the same private app file that the
	 * plug-in writes.
	 */
	private Context context;
	private AlarmManager am;
	private NotificationManager nm;

	@Test
	public void run() {
		// Android starts the game.
		context = Robolectric.buildActivity(TRADMainActivity.class).setup().get();
		am = context.getSystemService(AlarmManager.class);
		nm = context.getSystemService(NotificationManager.class);
		// Both print true only when the Robolectric SDK level is O or above, since the activity
		// creates the channels only then.
		System.out.println("channels: Energy " + (nm.getNotificationChannel("TRADChannel_Energy") != null) + ", Event " + (nm.getNotificationChannel("TRADChannel_Event") != null));

		// The game's scripts.
		TRADLocalNotification.SetLocalNotification(60000, 1, "Energy", "Your energy is full", null);
		// Key 3 is cleared right after it is set, so the first print shows whether a clear removes
		// both its alarm and its cache entry.
		TRADLocalNotification.SetLocalNotification(120000, 2, "Event", "The event starts", "TRADChannel_Event");
		TRADLocalNotification.SetLocalNotification(180000, 3, "Bonus", "A bonus waits", null);
		TRADLocalNotification.ClearLocalNotification(3);
		print("after SetLocalNotification 1, 2, 3 and ClearLocalNotification(3)");

		// Android: the first alarm fires, then the device reboots.
		shadowOf(am).fireAlarm(shadowOf(am).getScheduledAlarms().get(0));
		// Firing only sends the alarm's broadcast; idling the main looper runs the receiver before
		// print looks at the state.
		shadowOf(Looper.getMainLooper()).idle();
		print("after alarm 1 fired");
		// A real reboot drops every alarm, and cancelling the alarm still scheduled imitates that,
		// so any alarm printed after BOOT_COMPLETED was set by the boot handling.
		am.cancel(shadowOf(am).getScheduledAlarms().get(0).operation);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		print("after BOOT_COMPLETED");
		TRADLocalNotification.ClearAllLocalNotification();
		print("after ClearAllLocalNotification");

		// Firebase hands the service a GrowthPush message and a plain one.
		Bundle growthPush = new Bundle();
		// The growthpush value is JSON whose notificationId, 7 here, TRADNotificationServiceTest
		// expects to become the posted notification's id.
		growthPush.putString("growthpush", "{\"notificationId\":7}");
		growthPush.putString("message", "A gift has arrived");
		Bundle plain = new Bundle();
		// TRADNotificationServiceTest expects a message like this to post its gcm.n.body and to
		// pass foo on in the tap intent.
		plain.putString("gcm.n.e", "1");
		plain.putString("gcm.n.body", "Maintenance is over");
		plain.putString("foo", "bar");
		TRADNotificationService service = Robolectric.buildService(TRADNotificationService.class).create().get();
		service.onMessageReceived(new RemoteMessage(growthPush));
		service.onMessageReceived(new RemoteMessage(plain));
		print("after two FCM messages");

		// The player taps the plain push: the game opens with its extras.
		for (StatusBarNotification posted : nm.getActiveNotifications()) {
			Intent tap = shadowOf(posted.getNotification().contentIntent).getSavedIntent();
			System.out.println("tap on notification " + posted.getId() + " opens " + tap.getComponent().getClassName() + " with extras:");
			// DumpExtras writes through android.util.Log, which Robolectric echoes to
			// ShadowLog.stream. Pointing that stream at System.out for this one call puts the dump
			// among the printed lines, and setting it back to null stops the echo.
			ShadowLog.stream = System.out;
			TRAD_DebugLogger.DumpExtras("UnityHostExample", tap);
			ShadowLog.stream = null;
		}
	}

	/**
	 * The alarm's request code stands for its primary key, as in
	 * TRADLocalNotificationTest.alarmKeys. The cache is read back from the file each time, so each
	 * print shows what a restart would see.
	 */
	private void print(String when) {
		System.out.println("-- " + when);
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			// Timestamp turns the epoch milliseconds into a readable date and time.
			System.out.println("alarm " + shadowOf(alarm.operation).getRequestCode() + " at " + new Timestamp(alarm.triggerAtTime));
		}
		for (TRADLocalNotificationData data : TRADLocalNotificationFunction.LoadCacheData(context)) {
			System.out.println("cache " + data.primary_key + " at " + new Timestamp(data.unix_time) + " " + data.content_title + ": " + data.content_text);
		}
		for (StatusBarNotification posted : nm.getActiveNotifications()) {
			Notification notification = posted.getNotification();
			System.out.println("notification " + posted.getId() + " " + shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText() + " on " + notification.getChannelId());
		}
	}
}

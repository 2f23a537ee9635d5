/*
 * Tests how TRADNotificationService turns Firebase messages into posted notifications, both
 * GrowthPush ones, marked by a growthpush JSON field, and plain notification messages. Each test
 * starts the activity so that the channels exist. receive builds a fresh service for each message
 * and returns the first notification that the shadow holds. The checks cover the id, text,
 * channel, colour, icon and the tap intent, which opens TRADMainActivity with the message's data.
 */
package jp.co.zallelia.trad.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import jp.co.zallelia.trad.common.TRADMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TRADNotificationServiceTest {
	private Context context;
	private NotificationManager nm;

	@Before
	public void startGame() {
		context = Robolectric.buildActivity(TRADMainActivity.class).setup().get();
		nm = context.getSystemService(NotificationManager.class);
	}

	private Notification receive(Bundle message) {
		Robolectric.buildService(TRADNotificationService.class).create().get().onMessageReceived(new RemoteMessage(message));
		// get(0) is the new notification only when nothing was posted before, so tests that post
		// more than once look notifications up by id.
		return shadowOf(nm).getAllNotifications().get(0);
	}

	/**
	 * getIdentifier gives 0 for a name that isn't a resource of the app's package, so a missing
	 * resource would turn these checks into comparisons with 0.
	 */
	private int id(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private static Bundle growthPush(String growthpush, String text) {
		Bundle message = new Bundle();
		message.putString("growthpush", growthpush);
		message.putString("message", text);
		return message;
	}

	@Test
	public void growthPushPostsUnderItsIdAndEachTapKeepsItsData() {
		// Ids 7 and 8 are posted side by side, then 7 is reused. The tap intent for 7 must then
		// carry "hu" while 8 keeps "ho", so a repeated id replaces both the notification and its
		// tap extras.
		receive(growthPush("{\"notificationId\":7}", "hi"));
		receive(growthPush("{\"notificationId\":8}", "ho"));

		Notification notification = shadowOf(nm).getNotification(7);
		assertEquals("hi", shadowOf(notification).getContentText());
		assertEquals("TRADChannel_Event", notification.getChannelId());
		assertEquals(context.getColor(id("notification_color", "color")), notification.color);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(TRADMainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("hi", tap.getStringExtra("message"));
		assertEquals("ho", shadowOf(shadowOf(nm).getNotification(8).contentIntent).getSavedIntent().getStringExtra("message"));
		receive(growthPush("{\"notificationId\":7}", "hu"));
		assertEquals("hu", shadowOf(shadowOf(nm).getNotification(7).contentIntent).getSavedIntent().getStringExtra("message"));
	}

	@Test
	public void growthPushWithBadJsonPostsUnderGeneratedId() {
		// The growthpush value is not valid JSON, so no id can be read. The test only requires
		// that one notification is posted, and not under 7.
		Notification notification = receive(growthPush("{notificationId", "hi"));

		assertEquals(1, shadowOf(nm).size());
		assertEquals("hi", shadowOf(notification).getContentText());
		assertEquals(null, shadowOf(nm).getNotification(7));
	}

	@Test
	public void plainPushPostsBodyAndOpensGameWithData() {
		Bundle message = new Bundle();
		// gcm.n.e set to "1" marks the bundle as carrying a notification part whose body is
		// gcm.n.body; foo is plain data that must reach the tap intent.
		message.putString("gcm.n.e", "1");
		message.putString("gcm.n.body", "hello");
		message.putString("foo", "bar");
		Notification notification = receive(message);

		assertEquals("hello", shadowOf(notification).getContentText());
		assertEquals(id("icon_push", "drawable"), notification.getSmallIcon().getResId());
		assertEquals(context.getColor(id("notification_color", "color")), notification.color);
		assertEquals("TRADChannel_Event", notification.getChannelId());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(TRADMainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("bar", tap.getStringExtra("foo"));
		// The message had no dialogType, so this extra is added by the service; "none" is the name
		// of the DialogType stub's value.
		assertEquals("none", tap.getStringExtra("dialogType"));

		// A message with only data has no notification part, and the count staying at 1 shows that
		// nothing was posted for it.
		Bundle dataOnly = new Bundle();
		dataOnly.putString("foo", "baz");
		Robolectric.buildService(TRADNotificationService.class).create().get().onMessageReceived(new RemoteMessage(dataOnly));
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void event2ChannelIsUsedWhereItExists() {
		// When a TRADChannel_Event2 channel exists, it is used in place of TRADChannel_Event,
		// which the other tests expect by default.
		nm.createNotificationChannel(new NotificationChannel("TRADChannel_Event2", "Event2", NotificationManager.IMPORTANCE_HIGH));

		assertEquals("TRADChannel_Event2", receive(growthPush("{\"notificationId\":7}", "hi")).getChannelId());
	}
}

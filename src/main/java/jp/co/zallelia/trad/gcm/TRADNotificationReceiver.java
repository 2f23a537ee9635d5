/*
 * Receives both the alarm broadcasts set by TRADLocalNotification and the boot-completed
 * broadcast. On boot it reads the cached entries and schedules each again through
 * TRADLocalNotification.SetLocalNotification(Context, ...). On an alarm carrying the TradLocalPush
 * extra it removes that entry from the cache and posts a notification whose tap opens
 * TRADMainActivity with the alarm's extras. primary_key ties together the alarm, the cache entry,
 * the tap PendingIntent and the notification id.
 */
package jp.co.zallelia.trad.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.List;

import jp.co.zallelia.trad.common.TRADMainActivity;

public class TRADNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		// Below API 16 nothing is rescheduled or posted.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			return;
		}

		//Setアラームを作り直すための処理
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// The cache is kept: each entry stays until it fires or is cleared, so a later reboot
			// schedules it again too.
			List<TRADLocalNotificationData> old_data_list = TRADLocalNotificationFunction.LoadCacheData(context);

			// Entries whose time has passed during the reboot fire at once, since the scheduler
			// moves past times to now.
			for(int i=0;i<old_data_list.size();i++) {
				TRADLocalNotificationData old_data = old_data_list.get(i);
				TRADLocalNotification.SetLocalNotification(context, old_data.unix_time, old_data.primary_key, old_data.content_title, old_data.content_text, old_data.channel_name);
			}
		}else {
			// Broadcasts without the TradLocalPush extra post nothing.
			if ( intent.getExtras().containsKey("TradLocalPush") ){
				Intent new_intent = new Intent(Intent.ACTION_MAIN);
				new_intent.addCategory(Intent.CATEGORY_LAUNCHER);
				new_intent.setClassName(context.getPackageName(), TRADMainActivity.class.getName());
				new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// All alarm extras are copied, so the activity can read PRIMARY_KEY and the
				// content of the tapped notification.
				new_intent.putExtras(intent.getExtras());
				// 0 is used only if the extra is absent.
				int primary_key = intent.getIntExtra("PRIMARY_KEY", 0);
				// The request code keeps each notification's tap with its own extras, and a later
				// notification with the same primary_key brings its own.
				PendingIntent contentIntent = PendingIntent.getActivity(context, primary_key,new_intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				String content_title = intent.getStringExtra("CONTENT_TITLE");
				String content_text = intent.getStringExtra("CONTENT_TEXT");
				String channel_name = intent.getStringExtra("CHANNEL_NAME");


				//起動可能なイベント通知なら 対象を削除する
				List<TRADLocalNotificationData> data_list = TRADLocalNotificationFunction.LoadCacheData(context);
				// The fired entry leaves the cache so a later reboot does not schedule it again.
				TRADLocalNotificationFunction.RemoveCacheData(data_list, primary_key);
				TRADLocalNotificationFunction.SaveCacheData(context,data_list);

				Notification.Builder notification_builder = new Notification.Builder(context);
				notification_builder.setContentTitle(content_title)
						.setContentText(content_text)
						.setAutoCancel(true)
						.setContentIntent(contentIntent);

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
					// From API 26 a channel id is required; an entry stored without a channel name
					// falls back to TRADChannel_Energy.
					String read_channel = channel_name != null ? channel_name : "TRADChannel_Energy";
					notification_builder.setChannelId(read_channel);
				}

				// Before API 26 sound, vibration and lights come from DEFAULT_ALL; from 26 the
				// channel's settings decide them.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					notification_builder.setDefaults(Notification.DEFAULT_ALL);
				}

				// getIdentifier returns 0 when no resource has that name, so the color and small
				// icon are each set only when found, and the color only from API 21.
				int colorId = context.getResources().getIdentifier("notification_color", "color", context.getPackageName());
				int iconId = context.getResources().getIdentifier("icon_push", "drawable", context.getPackageName());

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (colorId > 0) {
						notification_builder.setColor(ContextCompat.getColor(context, colorId));
					}
				}
				if (iconId > 0) {
					notification_builder.setSmallIcon(iconId);
				}

				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(primary_key, notification_builder.build());	//第一引数で通知を上書きするかどうか決める
			}
		}
	}
}

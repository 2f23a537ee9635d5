/*
 * Turns each received FCM message into a notification whose tap opens TRADMainActivity with every
 * data entry as a string extra. The data fields aps and growthpush hold JSON text and are parsed
 * into objects; aps.sound names a raw sound resource and growthpush.notificationId gives the
 * notification id. A channel is chosen from the ones registered, and the same tap intent, color,
 * channel and id feed both the GrowthPush path and the plain path.
 */
package jp.co.zallelia.trad.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.growthpush.GrowthPush;
import com.growthpush.handler.BaseReceiveHandler;
import com.growthpush.view.DialogType;

import java.util.Map;
import java.util.Random;

import jp.co.zallelia.trad.common.TRADMainActivity;

import org.json.JSONObject;

/**
 * Handles FCM messages. A payload with a "growthpush" key goes through the GrowthPush handler; any
 * other with a notification body builds a plain notification, and a data-only one posts nothing.
 */
public class TRADNotificationService extends FirebaseMessagingService  {
	/**
	 * Supplies the notification id when no growthpush id is parsed; shared by every message this
	 * service instance handles.
	 */
	Random random = new Random();

	public static Uri convertUrlFromDrawableResId(Context context, int drawableResourceId) {
		return Uri.parse(
				"android.resource://" + context.getResources().getResourcePackageName(drawableResourceId)
						+ '/' + context.getResources().getResourceTypeName(drawableResourceId)
						+ '/' + context.getResources().getResourceEntryName(drawableResourceId)
		);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage){
		// Builds and posts with the application context rather than the service object.
		onReceive(getApplicationContext(), remoteMessage);
	}

	public void onReceive(Context context, RemoteMessage remoteMessage) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			return;
		}
		JSONObject rootJsonObject = null;
		JSONObject apsJsonObject = null;
		JSONObject growthpushJsonObject = null;

		// Message data payload
		Log.i("SCREAM Notificate" , "Data Payload: " + remoteMessage.getData().toString());
		// With no data, rootJsonObject stays null, and so do the aps and growthpush objects.
		if (remoteMessage.getData().size() > 0) {
			rootJsonObject = new JSONObject(remoteMessage.getData());
			Log.d("SCREAM Notificate", "rootJsonObject: " + rootJsonObject.toString());
		}
		if (rootJsonObject != null) {
			if (!rootJsonObject.isNull("aps")) {
				try {
					// A value that is missing or not valid JSON is only printed, leaving its
					// object null.
					String str_aps = rootJsonObject.getString("aps");
					apsJsonObject = new JSONObject(str_aps);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!rootJsonObject.isNull("growthpush")) {
				try {
					String str_growthpush = rootJsonObject.getString("growthpush");
					growthpushJsonObject = new JSONObject(str_growthpush);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		Map<String, String> param = remoteMessage.getData();
		Bundle bundle = new Bundle();
		// Every value is copied as a String extra, and the same bundle also feeds the GrowthPush
		// default builder.
		for(String key : param.keySet())
		{
			// value を Bundle に save する
			String value = param.get(key);
			bundle.putString(key, value);
		}

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(context.getPackageName(), TRADMainActivity.class.getName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtras(bundle);
		intent.putExtra("dialogType", DialogType.none.toString());

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// TRADChannel_Event2 is preferred; from API 26, when that channel is not registered,
		// TRADChannel_Event is used instead.
		String channel_id = "TRADChannel_Event2";

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (notificationManager.getNotificationChannel("TRADChannel_Event2") == null) {
				channel_id = "TRADChannel_Event";
			}
		}

		// -1 means no sound; it stays so without aps, without a sound key (getString throws and
		// leaves the empty string) or when no raw resource matches.
		int sound_id = -1;
		if (apsJsonObject != null) {
			String sound = "";

			try {
				sound = apsJsonObject.getString("sound");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!sound.isEmpty()) {
				// Only the text before the first dot names the raw resource, e.g. "chime.wav"
				// looks up raw/chime; a sound of "." splits to an empty array, which the length
				// check skips.
				String[] sound_names = sound.split("\\.", 0);
				if (sound_names.length > 0) {
					sound_id = context.getResources().getIdentifier(sound_names[0], "raw", context.getPackageName());
				}
			}
		}

		// random.nextInt() spans the whole int range, so the sum can wrap to any int, negative
		// included; a growthpush notificationId that parses replaces it.
		int notificationId = 10000 + random.nextInt();
		if (growthpushJsonObject != null) {
			try {
				notificationId = growthpushJsonObject.getInt("notificationId");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The request code keeps each notification's tap with its own extras, and a later
		// notification with the same id brings its own.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		int colorId = context.getResources().getIdentifier("notification_color", "color", context.getPackageName());

		// Tested on the raw data map, so a growthpush key takes this path even when its JSON
		// failed to parse.
		if (param.containsKey("growthpush")) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				GrowthPush.getInstance().setChannelId(channel_id);
			}

			BaseReceiveHandler handler = (BaseReceiveHandler)GrowthPush.getInstance().getReceiveHandler();
			NotificationCompat.Builder	builder  = handler.defaultNotificationBuilder(context, bundle, contentIntent);
			if (colorId > 0) {
				builder.setColor(ContextCompat.getColor(context, colorId));
			}

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder.setChannelId(channel_id);
			}

			// The sound is attached only below API 26; from 26 the channel decides it.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
				// getIdentifier returns 0 when the sound resource does not exist
				if(sound_id > 0){
					builder.setSound(convertUrlFromDrawableResId(context,sound_id));
				}
			}

			handler.addNotification(context, notificationId, builder.build());
		} else if (remoteMessage.getNotification() != null) {
			NotificationCompat.Builder	builder;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder = new NotificationCompat.Builder(context, channel_id);
			}else{
				builder = new NotificationCompat.Builder(context);
			}

			if (colorId > 0) {
				builder.setColor(ContextCompat.getColor(context, colorId));
			}

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder.setChannelId(channel_id);
			}


			// Only the body is set as text; no title is set on this path.
			builder.setSmallIcon(context.getResources().getIdentifier("icon_push", "drawable", context.getPackageName()));
			builder.setContentText(remoteMessage.getNotification().getBody());
			builder.setContentIntent(contentIntent);
			builder.setAutoCancel(true);

			// The same id is both the notification id and the tap PendingIntent's request code.
			notificationManager.notify(notificationId, builder.build());
		}


	}
}

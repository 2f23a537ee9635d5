package jp.co.zallelia.trad.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher activity. From O on it creates the channels that notifications are posted to
 * by default.
 */
public class TRADMainActivity extends UnityPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(new NotificationChannel("TRADChannel_Energy", "Energy", NotificationManager.IMPORTANCE_DEFAULT));
			notificationManager.createNotificationChannel(new NotificationChannel("TRADChannel_Event", "Event", NotificationManager.IMPORTANCE_DEFAULT));
		}
	}
}

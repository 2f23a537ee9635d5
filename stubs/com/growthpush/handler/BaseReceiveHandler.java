// Stand-in for the GrowthPush SDK's receive handler: builds a notification from the push's data
// and posts it.
package com.growthpush.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.growthpush.GrowthPush;

public class BaseReceiveHandler {
	public NotificationCompat.Builder defaultNotificationBuilder(Context context, Bundle extras, PendingIntent contentIntent) {
		return new NotificationCompat.Builder(context, GrowthPush.getInstance().getChannelId())
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(extras.getString("message"))
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
	}

	public void addNotification(Context context, int notificationId, Notification notification) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notificationId, notification);
	}
}

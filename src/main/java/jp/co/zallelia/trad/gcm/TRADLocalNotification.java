/*
 * Schedules, replaces and cancels local notifications as one-shot AlarmManager alarms that
 * broadcast to TRADNotificationReceiver, and keeps each scheduled entry in a cache through
 * TRADLocalNotificationFunction. The Unity-facing SetLocalNotification turns a delay into an
 * absolute time, updates the cache and then calls the Context overload. The receiver also calls
 * that overload after a reboot to reschedule the cached entries. An alarm is found by its
 * primary_key used as the PendingIntent request code together with the receiver intent, so
 * scheduling, clearing and the receiver must all use the same key.
 */
package jp.co.zallelia.trad.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class TRADLocalNotification {

	/**
	 * Takes a delay in milliseconds from now, not an absolute time; below API 16 nothing is cached
	 * or scheduled.
	 */
	public static void SetLocalNotification(long milli_seconds, int primary_key, String content_title, String content_text, String channel_name){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			return;
		}
		// Example: a delay of 60000 at wall-clock time T gives T+60000, the absolute time the
		// cache keeps and a reboot reschedules from.
		long unix_time = System.currentTimeMillis() + milli_seconds;

		//キャッシュを読み込む
		List<TRADLocalNotificationData> data_list = TRADLocalNotificationFunction.LoadCacheData(UnityPlayer.currentActivity);
		//キャッシュに追加
		TRADLocalNotificationData new_data = new TRADLocalNotificationData();
		new_data.unix_time = unix_time;
		new_data.primary_key = primary_key;
		new_data.content_text = content_text;
		new_data.content_title = content_title;
		new_data.channel_name = channel_name;

		// An entry with the same primary_key is replaced, as its alarm is.
		TRADLocalNotificationFunction.RemoveCacheData(data_list, primary_key);
		data_list.add(new_data);
		//キャッシュを保存
		TRADLocalNotificationFunction.SaveCacheData(UnityPlayer.currentActivity,data_list);
		// Passes the absolute time, because the Context overload treats its milli_seconds argument
		// as an epoch time, not a delay; the cache is already saved at this point.
		SetLocalNotification(UnityPlayer.currentActivity,unix_time, primary_key, content_title, content_text, channel_name);
	}

	/*
	 * 通知をセット
	 */
	public static void SetLocalNotification(Context context , long milli_seconds , int primary_key, String content_title, String content_text, String channel_name) {
		Intent intent = new Intent(context, TRADNotificationReceiver.class);

		long date;
		long now = System.currentTimeMillis();
		// A time already past, such as a cached entry rescheduled after a reboot, is moved to now
		// so it fires at once instead of being lost.
		if (now > milli_seconds) {
			date = now;
		} else {
			date = milli_seconds;
		}

		// TradLocalPush marks the broadcast as a local notification for the receiver; the other
		// extras carry what it needs to build the notification.
		intent.putExtra("TradLocalPush", true);
		intent.putExtra("PRIMARY_KEY",primary_key);
		intent.putExtra("CONTENT_TITLE",content_title);
		intent.putExtra("CONTENT_TEXT",content_text);
		intent.putExtra("CHANNEL_NAME",channel_name);

		// The request code primary_key is what ClearLocalNotification uses to find this alarm
		// again; an alarm already set with it gets these extras.
		PendingIntent pending = PendingIntent.getBroadcast(context, primary_key, intent,PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


		try {
			// From API 31, exact alarms depend on canScheduleExactAlarms, and without it an
			// inexact while-idle alarm is set so the notification still comes, possibly later;
			// exact while-idle from API 23, exact from 19, plain set below that.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				if (am.canScheduleExactAlarms()) {
					am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, date, pending);
				} else {
					am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, date, pending);
				}
			}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, date, pending);
			}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				am.setExact(AlarmManager.RTC_WAKEUP, date, pending);
			}else{
				am.set(AlarmManager.RTC_WAKEUP, date, pending);
			}
			TRAD_DebugLogger.LogError("LocalNotification","通知セット" + new Timestamp(date));
			TRAD_DebugLogger.DumpExtras("LocalNotification",intent.getExtras());
		}catch(SecurityException se){
			TRAD_DebugLogger.LogError("LocalNotification",se.toString());
		}

		Log.i("SetLocalNotification" , "content_text : " + content_text);
	}

	/**
	 * The intent and request code must match the ones used when scheduling, or the alarm is not
	 * found. The cache entries with this primary_key are removed.
	 */
	public static void ClearLocalNotification(int primary_key){
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		Intent intent = new Intent(context, TRADNotificationReceiver.class);
		PendingIntent pending = PendingIntent.getBroadcast(context, primary_key, intent,PendingIntent.FLAG_MUTABLE);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		am.cancel(pending);
		// The PendingIntent is cancelled as well as the alarm, so a later getBroadcast with this
		// key builds a fresh one.
		pending.cancel();

		List<TRADLocalNotificationData> data_list = TRADLocalNotificationFunction.LoadCacheData(context);
		TRADLocalNotificationFunction.RemoveCacheData(data_list, primary_key);
		TRADLocalNotificationFunction.SaveCacheData(context,data_list);
	}

	public static void ClearAllLocalNotification(){
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent_cancel = new Intent(context, TRADNotificationReceiver.class);

		// Every cached entry is an alarm that SetLocalNotification set with its primary_key.
		for (TRADLocalNotificationData data : TRADLocalNotificationFunction.LoadCacheData(context)){
			// Extras take no part in PendingIntent matching, so this bare receiver intent with the
			// same request code finds the alarm set with full extras.
			PendingIntent pending_cancel = PendingIntent.getBroadcast(context, data.primary_key, intent_cancel, PendingIntent.FLAG_MUTABLE);

			try{
				am.cancel(pending_cancel);
			}catch (Exception e){
				TRAD_DebugLogger.LogError("TRADLocalNotification", "AlarmManager update was not canceled. " + e.toString());
			}
		}
		// The cache is emptied in one save after each cached alarm is cancelled; an alarm whose
		// key is not in the cache is not reached by this loop.
		TRADLocalNotificationFunction.SaveCacheData(context,new ArrayList<TRADLocalNotificationData>());
	}
}

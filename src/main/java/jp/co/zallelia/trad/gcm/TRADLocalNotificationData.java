package jp.co.zallelia.trad.gcm;

import java.io.Serializable;

/**
 * One cached local notification: its absolute epoch time and what it shows.
 */
public class TRADLocalNotificationData implements Serializable {
	public long unix_time;
	public int primary_key;
	public String content_title;
	public String content_text;
	public String channel_name;
}

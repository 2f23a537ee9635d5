package jp.co.zallelia.trad.gcm;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the cache of local notifications, a private file of the app, so that it outlives
 * the process and a reboot.
 */
public class TRADLocalNotificationFunction {
	private static final String CACHE_FILE = "TRADLocalNotificationCache";

	/**
	 * A cache that was never saved, or can't be read, reads as an empty list.
	 */
	@SuppressWarnings("unchecked")
	public static List<TRADLocalNotificationData> LoadCacheData(Context context){
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(CACHE_FILE))) {
			return (List<TRADLocalNotificationData>) in.readObject();
		} catch (FileNotFoundException e) {
			return new ArrayList<TRADLocalNotificationData>();
		} catch (IOException | ClassNotFoundException e) {
			TRAD_DebugLogger.LogError("TRADLocalNotification", "Cache was not read. " + e.toString());
			return new ArrayList<TRADLocalNotificationData>();
		}
	}

	/**
	 * Removes every entry with this primary_key from the list.
	 */
	public static void RemoveCacheData(List<TRADLocalNotificationData> data_list, int primary_key){
		for (int i = data_list.size() - 1; i >= 0; i--){
			if(data_list.get(i).primary_key == primary_key){
				data_list.remove(i);
			}
		}
	}

	public static void SaveCacheData(Context context, List<TRADLocalNotificationData> data_list){
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(CACHE_FILE, Context.MODE_PRIVATE))) {
			out.writeObject(new ArrayList<TRADLocalNotificationData>(data_list));
		} catch (IOException e) {
			TRAD_DebugLogger.LogError("TRADLocalNotification", "Cache was not saved. " + e.toString());
		}
	}
}

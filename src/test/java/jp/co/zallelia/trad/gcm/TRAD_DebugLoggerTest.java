/*
 * Checks that DumpExtras logs each readable extra under the given tag as a verbose line, goes into
 * a nested bundle to log that bundle's values by their own keys, and logs a warning for a value it
 * can't read, then still logs the rest.
 */
package jp.co.zallelia.trad.gcm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TRAD_DebugLoggerTest {
	/** Has no CREATOR, so a bundle that holds it can't unparcel it. */
	public static class Unreadable implements Parcelable {
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
	}

	@Test
	public void dumpsNestedExtrasAndWarnsOfUnreadableOne() {
		Bundle inner = new Bundle();
		inner.putString("inner", "b");
		Bundle data = new Bundle();
		data.putString("first", "a");
		data.putBundle("nested", inner);
		data.putParcelable("bad", new Unreadable());
		data.putInt("last", 3);
		// The round trip through a Parcel means Unreadable has to be rebuilt from the parcel when
		// the extras are read, instead of being handed back as the same object.
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(data);
		parcel.setDataPosition(0);
		Intent intent = new Intent().putExtras(parcel.readBundle(getClass().getClassLoader()));

		TRAD_DebugLogger.DumpExtras("dump", intent);

		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dump")) {
			lines.add(item.type + " " + item.msg);
		}
		// Sorted because a bundle's key order isn't fixed. Log.VERBOSE is 2 and Log.WARN is 5, so
		// the warning sorts last. Extra[last] :3 shows that the dump carries on past the
		// unreadable value.
		lines.sort(null);
		assertEquals(List.of(Log.VERBOSE + " Extra[first] :a", Log.VERBOSE + " Extra[inner] :b", Log.VERBOSE + " Extra[last] :3",
				Log.WARN + " Extra contains unknown class instance for [bad]: "), lines);
	}
}

/*
 * Checks that starting TRADMainActivity through its whole Robolectric lifecycle leaves it as
 * UnityPlayer.currentActivity and creates both notification channels.
 */
package jp.co.zallelia.trad.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TRADMainActivityTest {
	@Test
	public void startMakesActivityAvailableAndCreatesChannels() {
		TRADMainActivity activity = Robolectric.buildActivity(TRADMainActivity.class).setup().get();

		// The UnityPlayerActivity stub sets currentActivity in its onCreate, so this passes only
		// if TRADMainActivity.onCreate calls super.
		assertSame(activity, UnityPlayer.currentActivity);
		NotificationManager nm = activity.getSystemService(NotificationManager.class);
		assertNotNull(nm.getNotificationChannel("TRADChannel_Energy"));
		assertNotNull(nm.getNotificationChannel("TRADChannel_Event"));
	}
}

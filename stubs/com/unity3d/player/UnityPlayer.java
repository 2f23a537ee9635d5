// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): it holds only the
// currentActivity that the plug-in reads, set by UnityPlayerActivity as the engine does when the game starts.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}

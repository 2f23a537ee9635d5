// Stand-in for the GrowthPush SDK's dialog type: only the value the plug-in reads.
package com.growthpush.view;

public enum DialogType {
	none
}

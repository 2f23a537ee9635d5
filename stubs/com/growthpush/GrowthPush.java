// Stand-in for the GrowthPush SDK, which no registry here serves: only the members the plug-in calls.
package com.growthpush;

import com.growthpush.handler.BaseReceiveHandler;

public class GrowthPush {
	private static final GrowthPush instance = new GrowthPush();
	private final BaseReceiveHandler receiveHandler = new BaseReceiveHandler();
	private String channelId;

	public static GrowthPush getInstance() {
		return instance;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelId() {
		return channelId;
	}

	public BaseReceiveHandler getReceiveHandler() {
		return receiveHandler;
	}
}

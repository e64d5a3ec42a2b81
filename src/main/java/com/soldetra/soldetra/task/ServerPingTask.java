/*
 * Asks LogUploader to upload local logs about once an hour while Wi-Fi is connected, timing itself
 * by counting isDue calls rather than using the tick argument.
 */
package com.soldetra.soldetra.task;

import android.content.Context;

import com.soldetra.soldetra.server.LogUploader;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.wifi.WifiHelper;

/**
 * 定时检测服务器
 */
public class ServerPingTask extends ScheduledTask {
	final int cycleLength = 60 * 60; //秒

	final int resetTick = cycleLength - 60; //重置后60秒再次检测
	int tick = resetTick;
	
	@Override
	public boolean isDue(int tickCount) {
		tick++;
		
		if(tick >= cycleLength) {
			tick = resetTick;
			return true;
		}
		
		return false;
	}

	@Override
	public void execute() {
		Context context = MyApplication.getAppContext();
		if(context == null) {
			return;
		}
		
		if(!WifiHelper.getInstance(context).isWifiConnected()) {
			tick = resetTick;
			return;
		}
		
		try {
			//请求服务器上传日志
			new LogUploader().uploadLocalLog(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A finished attempt, even one that threw, waits a full 3600 calls; no Wi-Fi, or the
		// initial tick of 3540, waits only 60.
		tick = 0;
	}

}

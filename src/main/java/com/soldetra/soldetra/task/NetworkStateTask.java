/*
 * Polls hotspot, Wi-Fi and mobile-data status on every scheduler tick (isDue is always true) and
 * broadcasts an action only when the condition differs from lastState, the condition last
 * reported. Branches are tried in this order: hotspot on, Wi-Fi connected, Wi-Fi lost, hotspot
 * lost, mobile data. Only the first match acts on a tick. Mobile data is checked only while the
 * last report was neither hotspot-open nor Wi-Fi-open.
 */
package com.soldetra.soldetra.task;

import android.content.Context;
import android.content.Intent;

import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.wifi.WifiHelper;

public class NetworkStateTask extends ScheduledTask {
	final int stateNone = -1; //无网络
	final int stateSelfApOpen = 1; //自开wifi
    final int stateWifiClosed = 2; //wifi关闭
    final int stateWifiOpen = 3; //wifi打开
    final int stateSelfApClosed = 4; //自开wifi关闭
    final int stateMobileOn = 5; //有流量

	/**
	 * Zero matches none of the constants, so the first execute always broadcasts; e.g. with
	 * hotspot off, Wi-Fi off and network type 3 it sends MOBILE_DATA with true.
	 */
	int lastState; //初始为0，尚未检测
	
	public void execute() {
		Context context = MyApplication.getAppContext();
		if(context == null) {
			return;
		}

		if(lastState != stateSelfApOpen && WifiHelper.getInstance(context).isHotspotEnabled()) {
			lastState = stateSelfApOpen;
			sendBroadcastAction(context, "U9_ACTION_SELF_AP_OPEN", false);
		}else if(lastState != stateWifiOpen && WifiHelper.getInstance(context).isWifiConnected()) {
			sendBroadcastAction(context, "U9_ACTION_WIFI_OPEN", false);
			lastState = stateWifiOpen;
		}else if(lastState == stateWifiOpen && !WifiHelper.getInstance(context).isWifiConnected()) {
			WifiHelper.getInstance(context).unbindNetwork();
			lastState = stateWifiClosed;
			sendBroadcastAction(context, "U9_ACTION_WIFI_CLOSE", false);
		}else if(lastState == stateSelfApOpen && !WifiHelper.getInstance(context).isHotspotEnabled()) {
			lastState = stateSelfApClosed;
			sendBroadcastAction(context, "U9_ACTION_SELF_AP_CLOSE", false);
		}else if(lastState != stateSelfApOpen && lastState != stateWifiOpen) {
			boolean hasTraffic = isMobileDataConnected(context);
			if(lastState != stateMobileOn && hasTraffic) { 
				lastState = stateMobileOn;
				sendBroadcastAction(context, "U9_ACTION_MOBILE_DATA", true);
			}else if(lastState != stateNone && !hasTraffic) {
				lastState = stateNone;
				sendBroadcastAction(context, "U9_ACTION_MOBILE_DATA", false);
	        }
        }
	}
	
	private boolean isMobileDataConnected(Context context) { //网络类型2、3、4视为移动数据
		int type = WifiHelper.getInstance(context).getNetworkType();
		if(type == 2 || type == 3 || type == 4) {
			return true;
		}
		return false;
	}

    private void sendBroadcastAction(Context context, String action, boolean hasTraffic) {
        Intent intent = new Intent();
        intent.setAction(action);
        // The boolean extra is true only for the mobile-data-on broadcast; every other action
        // sends false.
        intent.putExtra("intent_action_key", hasTraffic);
        context.sendBroadcast(intent);
    }
	
	@Override
	public boolean isDue(int currentTime) {
		return true;
	}
	
}

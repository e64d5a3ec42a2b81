/*
 * On each broadcast, takes the scan results from WifiHelper and keeps those whose signal level is
 * above 1, or all of them if none are. It sorts the kept networks strongest first, stores them
 * back in WifiHelper and asks it to refresh the list for the activity set through setMainActivity.
 */
package com.soldetra.soldetra.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import com.soldetra.soldetra.ui.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiScanReceiver  extends BroadcastReceiver {
    MainActivity mainActivity;
    final String TAG = this.getClass().getName();

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List scannedWifis = new ArrayList();
        List<ScanResult> mScanResultList = WifiHelper.getInstance(context).getScanResults();
        // Keep only networks with a usable signal; fall back to all if none qualify
        for (int i = mScanResultList.size() - 1; i >= 0; i--) {
            ScanResult r = mScanResultList.get(i);
            if (WifiHelper.getSignalLevel(r.level) > 1) {
                scannedWifis.add(r);
            }
        }
        if(scannedWifis.isEmpty()){
            scannedWifis.addAll(mScanResultList);
        }
        // Must stay after the fallback addAll, which copies entries from this list.
        mScanResultList.clear();
        Collections.sort(scannedWifis, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult o1, ScanResult o2) {
                // ScanResult.level is RSSI in dBm, so a less negative value is a stronger signal
                // and -40 sorts before -70.
                int i1 = o1.level, i2 = o2.level;
                if (i1 == i2) {
                    return 0;
                }
                if (i1 > i2) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        WifiHelper.getInstance(context).updateScanResults(scannedWifis);
        // Called after updateScanResults and passes the activity from setMainActivity, which is
        // null if that method was never called.
        WifiHelper.getInstance(context).refreshWifiList(mainActivity);
    }

}

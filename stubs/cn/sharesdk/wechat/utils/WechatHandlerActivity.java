// Stands in for the ShareSDK social share SDK (cn.sharesdk), which no registry serves:
// the base of the WeChat callback activity. No WeChat client ever calls back here, so it only closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}

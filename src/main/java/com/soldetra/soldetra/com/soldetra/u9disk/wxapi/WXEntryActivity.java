/*
 * Subclass that adds nothing; all of its behavior comes from ShareSDK's WechatHandlerActivity base
 * class.
 */
package com.soldetra.soldetra.com.soldetra.u9disk.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
}

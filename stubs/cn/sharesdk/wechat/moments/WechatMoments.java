// Stands in for the ShareSDK social share SDK (cn.sharesdk), which no registry serves.
// Only the platform name; a share to it reports that it could not share (see Platform).
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}

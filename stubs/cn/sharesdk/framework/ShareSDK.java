// Stands in for the ShareSDK social share SDK (cn.sharesdk), which no registry serves.
// Its platforms have no client: a share through them reports that it could not share.
package cn.sharesdk.framework;

public class ShareSDK {
	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}

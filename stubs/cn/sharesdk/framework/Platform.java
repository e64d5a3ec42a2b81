// Stands in for the ShareSDK social share SDK (cn.sharesdk), which no registry serves.
// No platform client is ever available here: a share through it reports that it could not share.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.util.Log;

public class Platform {
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;
	public static final int SHARE_FILE = 8;

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	/** The platform's app is never installed for this stand-in. */
	public boolean isClientValid() {
		return false;
	}

	/** Reports that the share could not be done. */
	public void share(ShareParams params) {
		Log.w("ShareSDK", "could not share to " + name + ": the social share SDK is not available");
	}

	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private String url;
		private String imagePath;
		private String filePath;
		private Bitmap imageData;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}

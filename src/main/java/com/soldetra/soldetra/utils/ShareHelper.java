/*
 * Sends content to social platforms through ShareSDK and to other apps through the system share
 * chooser. Each ShareSDK helper builds fresh ShareParams, sets a share type and passes them to the
 * platform looked up by name. shareFiles instead builds a send intent whose MIME type comes from
 * file extensions. Nothing is kept between calls.
 */
package com.soldetra.soldetra.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.entity.U9File;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

	/**
	 * Reports ShareSDK's isClientValid for the Wechat platform.
	 */
	public static boolean isWechatAvailable() {
		Platform platform = ShareSDK.getPlatform(Wechat.NAME);
		return platform.isClientValid();
	}

	public static boolean isQqAvailable() {
		Platform platform = ShareSDK.getPlatform(QQ.NAME);
		return platform.isClientValid();
	}

	public static void shareImageToWechat(String path) {
		Platform platform = ShareSDK.getPlatform(Wechat.NAME);
		Platform.ShareParams shareParams = new Platform.ShareParams();
		shareParams.setImagePath(path);
		shareParams.setShareType(Platform.SHARE_IMAGE);
		platform.share(shareParams);
	}

	/**
	 * Attaches image data although the share type is text.
	 */
	public static void shareTextImageToWeibo(String text, Bitmap data) {
		Platform.ShareParams shareParams = new Platform.ShareParams();
		shareParams.setText(text);
		shareParams.setImageData(data);
		shareParams.setShareType(Platform.SHARE_TEXT);
		Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		platform.share(shareParams);
	}

	/**
	 * Sent as a webpage share whose title links to titleUrl.
	 */
	public static void shareToQq(String title, String titleUrl, String text, Bitmap bitmapData) {
		Platform.ShareParams shareParams = new Platform.ShareParams();
		shareParams.setTitle(title);
		shareParams.setTitleUrl(titleUrl);
		shareParams.setText(text);
		shareParams.setImageData(bitmapData);
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		Platform platform = ShareSDK.getPlatform(QQ.NAME);
		platform.share(shareParams);
	}

	public static void shareToWechat(String title, String url, String text, Bitmap data) {
		Platform.ShareParams shareParams = new Platform.ShareParams();
		shareParams.setTitle(title);
		shareParams.setText(text);
		shareParams.setImageData(data);
		shareParams.setUrl(url);
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		Platform platform = ShareSDK.getPlatform(Wechat.NAME);
		platform.share(shareParams);
	}
	
	/**
	 * No text parameter; only the title, image and link go to the WechatMoments platform.
	 */
	public static void shareToWechatMoments(String title, String url, Bitmap data) {
		Platform.ShareParams shareParams = new Platform.ShareParams();
		shareParams.setTitle(title);
		shareParams.setImageData(data);
		shareParams.setUrl(url);
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
		platform.share(shareParams);
	}

	/**
	 * Sends the file path as a file share, with the file name as title and the bitmap as image
	 * data.
	 */
	public static void shareFileToWechat(U9File uXtFile, Bitmap data) {
		Platform platform = ShareSDK.getPlatform(Wechat.NAME);

		Platform.ShareParams shareParams = new Platform.ShareParams();
		shareParams.setFilePath(uXtFile.getPath());
		shareParams.setTitle(uXtFile.getName());
		shareParams.setShareType(Platform.SHARE_FILE);
		shareParams.setImageData(data);
		
		platform.share(shareParams);
	}

	/**
	 * Same file share as shareFileToWechat, aimed at the WechatFavorite platform.
	 */
	public static void shareFileToWechatFavorite(U9File file, Bitmap data) {
		Platform platform = ShareSDK.getPlatform(WechatFavorite.NAME);
		Platform.ShareParams shareParams = new Platform.ShareParams();
		shareParams.setFilePath(file.getPath());
		shareParams.setTitle(file.getName());
		shareParams.setShareType(Platform.SHARE_FILE);
		shareParams.setImageData(data);
		platform.share(shareParams);
	}

	public static void shareFiles(Context context, List<U9File> fileList) {
		Intent intent = new Intent();
		String type = null;
		if (fileList.size() == 1) {
			Uri fileUri = FileUtils2.getFileUri(context, new File(fileList.get(0).getPath()));
			intent.setAction(Intent.ACTION_SEND);
			//根据扩展名获取文件的Mime Type
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils2.getExtension(fileList.get(0).getPath()));
            if(type == null)
                type = "*/*";
			intent.putExtra(Intent.EXTRA_STREAM, fileUri);
		} else {
            type = "";
			ArrayList<Uri> uris = new ArrayList<>();
			for (U9File file : fileList) {
				uris.add(FileUtils2.getFileUri(context, new File(file.getPath())));

                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils2.getExtension(file.getPath()));
                // A file with an unknown extension still gets a URI but leaves the type unchanged.
                if(mimeType == null)
                    continue;

                // Differing types widen to a shared wildcard, for example image/* or */*.
                type = type.isEmpty() || type.equals(mimeType) ? mimeType
                        : type.split("/")[0].equals(mimeType.split("/")[0]) ? type.split("/")[0] + "/*" : "*/*";
			}
            type = type.isEmpty() ? "*/*" : type;
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		intent.setType(type);//此处可发送多种文件
        // The chooser title comes from a string resource.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.btn_disk_file_share_to)));
	}
}

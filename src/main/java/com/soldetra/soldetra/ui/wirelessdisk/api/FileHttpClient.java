/*
 * Sends asynchronous file requests to a device's HTTP server through one shared OkHttp client.
 * Each public method concatenates the server base, a fixed endpoint and URI-encoded query values,
 * then enqueues the call so the caller's Callback receives the result on OkHttp's threads. The
 * single instance is created lazily by the holder class, whose constructor builds the client once.
 */
package com.soldetra.soldetra.ui.wirelessdisk.api;

import android.net.Uri;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * HTTP client, implemented using okhttp.
 */
public class FileHttpClient {

	/**
	 * Package-visible so CancelTagRunnable can reach the client's dispatcher through it.
	 */
	OkHttpClient client = null;

	private Headers headers = null;

	private String authToken = "";

	/**
	 * Only this request adds the shared headers, when any are set; getFile, deleteFile and
	 * renameFile send none.
	 */
	public void getSketch(String ip, String path, Callback callback) {
		String url = ip + "/file/getSketch?path=" + Uri.encode(path);
		Request.Builder requestBuilder = new Request.Builder().url(url);
		if (headers != null) {
			requestBuilder.headers(headers);
		}
		Request request = requestBuilder.build();
		client.newCall(request).enqueue(callback);
	}

	public void getFile(String ip, String path, Callback callback) {
		String url = ip + "/file/getFile?path=" + Uri.encode(path);
		Request.Builder requestBuilder = new Request.Builder().url(url);
		Request request = requestBuilder.build();
		client.newCall(request).enqueue(callback);
	}

	public void deleteFile(String ip, String path, Callback callback) {
		String url = ip + "/file/deleteFile?path=" + Uri.encode(path);
		Request.Builder requestBuilder = new Request.Builder().url(url);
		Request request = requestBuilder.build();
		client.newCall(request).enqueue(callback);
	}

	public void renameFile(String ip, String path, String fileName,
						   Callback callback) {
		String url = ip + "/file/renameFile?path=" + Uri.encode(path) + "&name=" + Uri.encode(fileName);
		Request.Builder requestBuilder = new Request.Builder().url(url);
		Request request = requestBuilder.build();
		client.newCall(request).enqueue(callback);
	}

	private FileHttpClient() {

		initClient();
	}

	private void initClient() {
		if (null == client) {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			// Connecting and writing may each take up to 10 seconds, reading up to 30.
			builder.connectTimeout(10L, TimeUnit.SECONDS);
			builder.writeTimeout(10L, TimeUnit.SECONDS);
			builder.readTimeout(30L, TimeUnit.SECONDS);
			client = builder.build();
		}
	}

	private static class InstanceHolder {
		private static final FileHttpClient INSTANCE = new FileHttpClient();
	}

	public static FileHttpClient getInstance() {
		return InstanceHolder.INSTANCE;
	}
}

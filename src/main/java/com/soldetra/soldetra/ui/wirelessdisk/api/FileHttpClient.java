package com.soldetra.soldetra.ui.wirelessdisk.api;

import java.util.concurrent.TimeUnit;

import okhttp3.f;
import okhttp3.r;
import okhttp3.w;
import okhttp3.z;

/**
 * HTTP client, implemented using okhttp.
 */
public class FileHttpClient {

	/**
	 * Shared by every request; the private constructor builds it, so it is non-null once
	 * getInstance has returned.
	 */
	w client = null;

	private r headers = null;

	private String authToken = "";

	/**
	 * Only this request adds the shared headers; getFile, deleteFile and renameFile send none.
	 */
	public void getSketch(String ip, String path, f callback) {
		String url = ip + "/file/getSketch?path=" + path;
		z.a_2 requestBuilder = new z.a_2().a(url);
		requestBuilder.a(headers);
		z request = requestBuilder.e();
		client.a(request).a(callback);
	}

	public void getFile(String ip, String path, f callback) {
		String url = ip + "/file/getFile?path=" + path;
		z.a_2 requestBuilder = new z.a_2().a(url);
		z request = requestBuilder.e();
		client.a(request).a(callback);
	}

	public void deleteFile(String ip, String path, f callback) {
		String url = ip + "/file/deleteFile?path=" + path;
		z.a_2 requestBuilder = new z.a_2().a(url);
		z request = requestBuilder.e();
		client.a(request).a(callback);
	}

	public void renameFile(String ip, String path, String fileName,
						   f callback) {
		String url = ip + "/file/renameFile?path=" + path + "&name=" + fileName;
		z.a_2 requestBuilder = new z.a_2().a(url);
		z request = requestBuilder.e();
		client.a(request).a(callback);
	}

	/**
	 * Private, so getInstance is the only source of instances. The JVM initializes InstanceHolder
	 * once, on the first getInstance call.
	 */
	private FileHttpClient() {

		initClient();
	}

	private void initClient() {
		// The null check makes a repeated call keep the existing client.
		if (null == client) {
			w.a_2 builder = new w.a_2();
			builder.a(10L, TimeUnit.SECONDS);
			builder.c(10L, TimeUnit.SECONDS);
			builder.b(30L, TimeUnit.SECONDS);
			client = builder.a();
		}
	}

	private static class InstanceHolder {
		private static final FileHttpClient INSTANCE = new FileHttpClient();
	}

	public static FileHttpClient getInstance() {
		return InstanceHolder.INSTANCE;
	}
}

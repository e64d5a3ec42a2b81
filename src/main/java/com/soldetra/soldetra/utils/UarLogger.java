/*
 * Each event is a JSON object written as one line to a file under the app's files directory. The
 * file's relative path is remembered in the "UAR" preferences under UarPath, and a new file gets a
 * text header first. The public log methods build an event from an action name and fields and hand
 * it to appendEvent. On Wi-Fi, at most once a day after the last successful upload,
 * uploadPendingLogs moves the current file into a pending set and clears UarPath so the next event
 * starts a new file. It then uploads each pending file and keeps failed ones for the next attempt.
 */
package com.soldetra.soldetra.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soldetra.soldetra.core.ServerUrls;
import com.soldetra.soldetra.server.ApiClient;
import com.soldetra.soldetra.server.ResponseCallback;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.wifi.WifiHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records user actions to a local log and uploads pending logs.
 */
public final class UarLogger {

	public synchronized static void uploadPendingLogs(final Context context) {
		// Nothing is uploaded or rotated when Wi-Fi is not connected.
		if (!WifiHelper.getInstance(context).isWifiConnected()) return;

		final SharedPreferences uarSp = context.getSharedPreferences("UAR", Context.MODE_PRIVATE);
		long lastUploadTime = uarSp.getLong("UarLastUploadTime", -1);
		// A missing timestamp is stored as 0, so the first check on Wi-Fi always passes the
		// one-day gap.
		if (lastUploadTime == -1) {
			lastUploadTime = 0;
			uarSp.edit().putLong("UarLastUploadTime", lastUploadTime).apply();
		}
		// 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int. The stamp only moves forward
		// on a successful upload, so after a failure the upload is retried on the next call.
		if (System.currentTimeMillis() - lastUploadTime > 24 * 60 * 60 * 1000) {
			Set<String> pendingUpload = uarSp.getStringSet("UarPaddingUpload", null);
			if (pendingUpload == null)
				pendingUpload = new HashSet<>();


			//new current log to pending upload
			String currLogPath = getLogPath(context);
			if (new File(context.getFilesDir() + currLogPath).exists()) {
				SharedPreferences.Editor editor = uarSp.edit();
				pendingUpload.add(currLogPath);
				// Clearing UarPath makes the next appendEvent create a fresh file, so the rotated
				// file is no longer written to.
				editor.putString("UarPath", "");
				editor.putStringSet("UarPaddingUpload", pendingUpload);
				editor.apply();
			}

			//upload pending log
			final Set<String> failedUpload = new HashSet<>();
			for (String uarPath : pendingUpload) {
				final File uploadFile = new File(context.getFilesDir() + uarPath);
				// Paths whose file no longer exists are skipped here without being removed from
				// the set.
				if (!uploadFile.exists())
					continue;

				String u9Mac = getDeviceKey(context);

				Map<String, String> params = new HashMap<>();
				params.put("u9Mac", u9Mac);
				// The upload name is a freshly generated log file name built from the device key
				// and the current time.
				String fileName = new File(createLogPath(context)).getName();
				ApiClient.getInstance().uploadFileAs(ServerUrls.uarUrl, params, uploadFile, fileName, new ResponseCallback() {
					@Override
					public void onResponse(Response response) {
						boolean success = false;
						if (response != null && response.body() != null) {
							try {
								String authJson = response.body().string();
								JSONObject obj = new JSONObject(authJson);
								// Success requires a JSON body with result 0. A missing field
								// defaults to 1 and counts as failure, as do a null response and
								// an unreadable body.
								int resultCode = obj.optInt("result", 1);
								success = resultCode == 0;
							} catch (JSONException | IOException e) {
								e.printStackTrace();
							}
						}
						SharedPreferences.Editor editor = uarSp.edit();
						if (success) {
							uploadFile.delete();
							editor.putLong("UarLastUploadTime", System.currentTimeMillis());
						} else {
							failedUpload.add(uarPath);
						}
						// Each response rewrites the pending set with the failures collected so
						// far, so paths that uploaded successfully drop out.
						editor.putStringSet("UarPaddingUpload", failedUpload);
						editor.apply();
					}
				});
			}
		}
	}

	public static boolean logEvent(Context context, String actName) {
		if (context == null) return false;
		UarEvent event = new UarEvent(actName);
		// Unlike the other log methods, this one returns false for a null context and switches to
		// the application context.
		return appendEvent(context.getApplicationContext(), event);
	}

	/**
	 * Static synchronized, so writes from different threads are appended whole and one at a time.
	 * Returns false when no log file can be prepared or when the write fails.
	 */
	synchronized public static boolean appendEvent(Context context, UarEvent event) {
		File f = getLogFile(context);
		if (f == null) return false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f, true);
			// The stream is opened in append mode, and the trailing newline keeps one event per
			// line. Bytes use the platform default charset.
			out.write((event.toString() + "\n").getBytes());
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}

	public static boolean logDeviceConnected(Context context, DeviceInfo deviceInfo) {
		UarEvent event = new UarEvent("DeviceConnected");
		// 1 means Wi-Fi and 2 means any other connection.
		int netType = WifiHelper.getInstance(context).isWifiConnected() ? 1 : 2;
		event.put("NetworkType", netType);
		// The device counts as personal when a user is online and the device's userId equals that
		// user's id.
		boolean personal = UserManager.getInstanceWithContext(context).isOnline() && deviceInfo.userId == UserManager.getInstanceWithContext(context).getId();
		event.put("IsPersonal", personal ? 1 : 0);
		event.put("DeviceType", deviceInfo.deviceType);
		return appendEvent(context, event);
	}

	public static boolean logScanResult(Context context, int qrType) {
		UarEvent event = new UarEvent("ScanResult");
		event.put("QrType", qrType);
		return appendEvent(context, event);
	}

	public static boolean logDiskChooseCategory(Context context) {
		UarEvent event = new UarEvent("DiskChooseCategory");
		return appendEvent(context, event);
	}

	public static boolean logDiskSearch(Context context) {
		UarEvent event = new UarEvent("DiskSearch");
		return appendEvent(context, event);
	}

	public static boolean logDiskAddImageVideo(Context context) {
		UarEvent event = new UarEvent("DiskAddImageVideo");
		return appendEvent(context, event);
	}

	public static boolean logDiskAddLocalFile(Context context) {
		UarEvent event = new UarEvent("DiskAddLocalFile");
		return appendEvent(context, event);
	}

	public static boolean logDiskNewFolder(Context context) {
		UarEvent event = new UarEvent("DiskNewFolder");
		return appendEvent(context, event);
	}

	public static boolean logShareFilesToFriend(Context context, int friendCount, int fileCount) {
		UarEvent event = new UarEvent("ShareFilesToFriend");
		event.put("friendCount", friendCount);
		event.put("fileCount", fileCount);
		return appendEvent(context, event);
	}

	public static boolean logViewTabPage(Context context, int i) {
		UarEvent event = new UarEvent("ViewTabPage");
		event.put("TabPage", i);
		return appendEvent(context, event);
	}

	public static boolean logEnterSendFilePage(Context context, int transferType) {
		UarEvent event = new UarEvent("EnterSendFilePage");
		event.put("TransferType", transferType);
		return appendEvent(context, event);
	}

	public static boolean logReceiveFile(Context context, int networkType, int fileType, int transferType, int transferResult) {
		UarEvent event = new UarEvent("ReceiveFileV2");
		event.put("NetworkType", networkType);
		event.put("FileType", fileType);
		event.put("TransferType", transferType);
		event.put("TransferResult", transferResult);
		return appendEvent(context, event);
	}

	synchronized @Nullable
	private static File getLogFile(Context context) {
		// The stored path starts with "/", so it is joined directly onto the files directory.
		File f = new File(context.getFilesDir() + getLogPath(context));
		if (!f.exists()) {
			boolean dirReady = true;
			if (!f.getParentFile().exists()) {
				dirReady = f.getParentFile().mkdirs();
			}
			if (dirReady) {
				boolean available = false;
				FileOutputStream out = null;
				try {
					available = f.createNewFile();
					out = new FileOutputStream(f);
					// The header is written only when the file is first created, before any event
					// lines.
					out.write(buildLogHeader());
				} catch (IOException e) {
					e.printStackTrace();
					available = false;
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				dirReady = available;
			}
			// On any failure all "UAR" preferences are cleared, including UarPath, the pending set
			// and the upload stamp. Null is returned so appendEvent reports false, and the next
			// call picks a new path.
			if (!dirReady) {
				SharedPreferences sp = context.getSharedPreferences("UAR", Context.MODE_PRIVATE);
				sp.edit().clear().apply();
				f = null;
			}
		}
		return f;
	}

	synchronized private static String getLogPath(Context context) {
		final SharedPreferences sp = context.getSharedPreferences("UAR", Context.MODE_PRIVATE);
		String uarPath = sp.getString("UarPath", "");
		if (TextUtils.isEmpty(uarPath)) {
			uarPath = createLogPath(context);
			sp.edit().putString("UarPath", uarPath).apply();
		}
		return uarPath;
	}

	private static String createLogPath(Context context) {
		Calendar c = Calendar.getInstance(Locale.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
		// Produces /uar/Android_<MAC with dashes>_yyyy-MM-dd-HH-mm-ss.uar in the default locale,
		// so two paths created within the same second get the same name.
		String path = "/uar/" + getDeviceKey(context) + "_" + sdf.format(c.getTime()) + ".uar";
		return path;
	}

	private static byte[] buildLogHeader() {
		String header = "" +
		                "UAR Version: 1" +
		                "\nSystem: " + Build.VERSION.RELEASE +
		                "\nModel: " + Build.MANUFACTURER + " " + Build.MODEL +
		                "\n\n";
		return header.getBytes();
	}

	private static String getDeviceKey(Context context) {
		// Colons in the MAC become dashes: aa:bb:cc:dd:ee:ff gives Android_aa-bb-cc-dd-ee-ff.
		return "Android_" + WifiHelper.getInstance(context).getMacAddress().replaceAll(":", "-");
	}

	/**
	 * Event wrapper around a JSONObject that holds Act and Time (epoch milliseconds) plus any
	 * fields added with put. JSON errors are printed and otherwise ignored.
	 */
	public static class UarEvent {
		private JSONObject json = new JSONObject();

		public UarEvent(String actName) {
			try {
				json.put("Act", actName);
				json.put("Time", System.currentTimeMillis());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void put(String key, Object object) {
			try {
				json.put(key, object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String toString() {
			// JSONObject.toString without indentation contains no line breaks, which keeps each
			// event on one log line.
			return json.toString();
		}
	}
}

/*
 * Wraps a JSONObject that becomes the text of a QR payload, with a code under "_Uc_" and a version
 * under "_Uv_". Messages are built with the code/version constructor plus put, or read back with
 * parse, and toString yields the JSON text.
 */
package com.soldetra.soldetra.ui.qrcode.payload;

import org.json.JSONObject;

public class QrMessage {

	protected JSONObject mJsonObject = new JSONObject();

	protected int mVersion;

	private QrMessage() {

	}

	public QrMessage(int code, int version) {
		this();
		mVersion = version;
		try {
			mJsonObject.put("_Uc_", code);
			mJsonObject.put("_Uv_", mVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Never returns null. If the JSON is bad, the object stays empty; if "_Uv_" is missing,
	 * mVersion stays 0 while getVersion returns -1.
	 */
	public static QrMessage parse(String payload) {
		QrMessage msg = new QrMessage();
		if (payload != null) {
			try {
				msg.mJsonObject = new JSONObject(payload);
				msg.mVersion = msg.mJsonObject.getInt("_Uv_");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

	public QrMessage put(String key, Object value) {
		try {
			mJsonObject.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public String toString() {
		if (mJsonObject != null) {
			return mJsonObject.toString();
		}
		return null;
	}

	public int getCode() {
		try {
			return mJsonObject.getInt("_Uc_");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Reads the JSON rather than mVersion, so the two can differ after a failed parse.
	 */
	public int getVersion() {
		try {
			return mJsonObject.getInt("_Uv_");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
}

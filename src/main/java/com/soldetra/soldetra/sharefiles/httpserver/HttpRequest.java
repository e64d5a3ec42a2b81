/*
 * Wraps one incoming HTTP request: it keeps the request string it is given, reads and parses the
 * header block from the stream through HttpUtils, and keeps the User-Agent and Cookie in lower
 * case, a numeric user id and a device id. isMobile then checks the stored agent for a fixed set
 * of substrings.
 */
package com.soldetra.soldetra.sharefiles.httpserver;

import java.io.InputStream;
import java.util.Map;

public class HttpRequest {

	private static final String[] MOBILE_AGENTS = new String[]{
		"android", "iphone", "windows phone", "ipad", "ipod"
	};
	private String url = null;
	private String cookie = null;
	private String userAgent = null;
	private int uid = 0;
	private String deviceId;
	
	/**
	 * Header lookups match exact keys. "u9uid" wins over "uid" when both are present. A
	 * non-numeric id leaves uid at 0 and also skips the deviceId read, because that read comes
	 * later in the same try block.
	 */
	public HttpRequest(String req, InputStream in) {
		url = req;
		Map<String,String> headers = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
		try {
			if(headers.containsKey("User-Agent")) {
				userAgent = headers.get("User-Agent").toLowerCase();
			}
			if(headers.containsKey("Cookie")) {
				cookie = headers.get("Cookie").toLowerCase();
			}
			if(headers.containsKey("u9uid")) {
				uid = Integer.parseInt(headers.get("u9uid"));
			}else if(headers.containsKey("uid")){
				uid = Integer.parseInt(headers.get("uid"));
			}
			if(headers.containsKey("deviceId")) {
				deviceId = headers.get("deviceId");
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	public String getUrl() {
		return url;
	}
	
	/**
	 * Both sides are lower case, so for an agent such as "mozilla/5.0 (linux; android 10)" the
	 * "android" entry matches and the result is true. A request with no User-Agent header is never
	 * mobile.
	 */
	public boolean isMobile() {
		if(null == userAgent) {
			return false;
		}
		for(String agent : MOBILE_AGENTS) {
			if(userAgent.indexOf(agent) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Widens the int id to long, and gives 0 when no id header was parsed.
	 */
	public long getUid() {
		return uid;
	}

}

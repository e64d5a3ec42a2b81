/*
 * Collects a URL, headers and parameters and turns them into an OkHttp POST Request whose body is
 * a JSON object or a form string, both built from the same parameter map. When ApiClient assigns a
 * tag, it calls initTag before buildRequest, and that tag is attached to the built request so
 * cancel can match it.
 */
package com.soldetra.soldetra.server;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ApiRequest {
    private final String TAG = getClass().getName();
    /**
     * The constructor sets this to 0. initTag treats any value of 0 or less as unassigned.
     */
    private long callTag = -1;
    private String url =  null;
    private Map<String, String> headers;
    private Map<String, Object> jsonParams;
    private byte bodyType = 1; //1: json; otherwise form data
    private static final byte TYPE_JSON = 1;

    private static final MediaType JSON_TYPE
        = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FORM_TYPE
        = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType MARKDOWN_TYPE
        = MediaType.parse("text/x-markdown; charset=utf-8");

    public ApiRequest() {
        callTag = 0;
        bodyType = TYPE_JSON;
        url = null;
        jsonParams = new HashMap<>();
        headers = new HashMap<>();
    }

    public long getTag() {
        return callTag;
    }

    /**
     * Only the first positive tag sticks; later calls are ignored.
     */
    public void initTag(long tag) {
        if (callTag <= 0)
            callTag = tag;
    }

    public String putHeader(String key, String value) {
        return headers.put(key, value);
    }

    /**
     * A second put with the same key replaces the first value and returns the old one.
     */
    public Object putParam(String key, Object value) {
        return jsonParams.put(key, value);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns null when no URL is set. Both paths send a POST, and each header replaces any
     * earlier value with the same name.
     */
    public  Request buildRequest() {
        if (bodyType ==  TYPE_JSON) {
            return buildJsonRequest();
        } else {
            return buildFormRequest();
        }
    }

    private Request buildJsonRequest() {
        if (url == null)
            return null;

        final JSONObject json = toJsonObject();

        final RequestBody body = RequestBody.create(JSON_TYPE, json.toString());
        Request.Builder builder = new Request.Builder()
                .url(url)
                .tag(callTag)
                .post(body);

        if (!headers.isEmpty()) {
            for (String key : headers.keySet()) {
                builder.header(key, headers.get(key));
            }
        }
        return builder.build();
    }

    private Request buildFormRequest() {
        if (url == null)
            return null;
        final RequestBody body = RequestBody.create(FORM_TYPE, toFormString());

        Request.Builder builder = new Request.Builder()
                .url(url)
                .tag(callTag)
                .post(body);
        if (!headers.isEmpty()) {
            for (String key : headers.keySet()) {
                builder.header(key, headers.get(key));
            }
        }
        return builder.build();
    }

    /**
     * Values go to JSONObject.put as given. If a put throws, the error is printed and the keys
     * added before it are kept.
     */
    private JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            for (String key : jsonParams.keySet()) {
                json.put(key, jsonParams.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Joins entries as key=value& with no URL encoding, in HashMap order, and keeps a trailing &.
     * For example, cmd=check and code=12 yield a string such as cmd=check&code=12&. A null value
     * is written as the text null.
     */
    private String toFormString() {
        StringBuilder builder = new StringBuilder();
        try {
            for (String key : jsonParams.keySet()) {
                builder.append(key);
                builder.append("=");
                builder.append(jsonParams.get(key));
                builder.append("&");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

}

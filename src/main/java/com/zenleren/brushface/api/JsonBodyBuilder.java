/*
 * Builds JSON request bodies one key at a time. getInstance stores the context statically and
 * returns a new builder on each call. The put overloads chain and swallow JSONException. build and
 * toJsonString read the stored token and uid, add them only when present, always add "client", and
 * return the JSON text.
 */
package com.zenleren.brushface.api;

import android.content.Context;
import android.text.TextUtils;

import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.SpUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBodyBuilder {
    private static Context appContext;
    private final JSONObject json;
    private static MediaType mediaType = MediaType.parse("application/json");

    public static JsonBodyBuilder getInstance(Context context) {
        appContext = context;
        return new JsonBodyBuilder();
    }

    private JsonBodyBuilder() {
        json = new JSONObject();
    }

    public JsonBodyBuilder put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonBodyBuilder put(String key, boolean value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * A primitive int argument resolves to the long overload, because Java prefers widening over
     * boxing; this one is taken only for Integer values.
     */
    public JsonBodyBuilder put(String key, Integer value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonBodyBuilder put(String key, long value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonBodyBuilder put(String key, double value) {
        // NaN or an infinite value makes JSONObject throw; that is caught here and the key is left
        // out.
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonBodyBuilder put(String key, JSONArray value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestBody build() {
        String body = toJsonString();
        // The body carries the login token, so it is not logged
        return RequestBody.create(mediaType, body);
    }

    public String toJsonString() {
        String result = "";
        try {
            // Read on every build, so a token stored after login is picked up by the next request.
            String token = SpUtils.getString(appContext, Constants.KEY_TOKEN, null);
            int uid = SpUtils.getInt(appContext, Constants.KEY_UID, 0);
            if (!TextUtils.isEmpty(token)) {
                json.put("token", token);
            }
            // Both the default 0 and the -1 written on a 401 leave uid out.
            if (uid > 0) {
                json.put("uid", uid);
            }
            json.put("client", "android");
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns an empty string if the JSON could not be finished.
        return result;
    }
}

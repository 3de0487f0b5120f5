/*
 * Sends POST requests through the shared Volley queue and turns encrypted replies into
 * ResultCallback calls. sendRequest builds a ParamStringRequest whose form parameters are the Gson
 * JSON of the request object, encoded by CompanyNameResolver under ENCODE_DATA, plus an optional
 * extra pair. The success listener AES-decrypts the reply, parses it into the caller's type and
 * separates success from failure by result code. Transport errors go to the error listener as
 * NET_ERR. Each request gets a 10-second timeout and no retries.
 */
package app.announcement.net;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.HostConstants;
import com.common.common.announcement.net.ErrorCode;
import com.common.common.announcement.net.NetResultBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import app.channel.AesUtil;
import app.channel.AppLogger;
import app.channel.CompanyNameResolver;
import app.core.ActivityTracker;
import app.crypto.XorCodec;

/**
 * Packet tools
 */
public class NetRequestUtil {
    private static String logTag = "NetUtil";
    /**
     * Used as the AES key when decrypting every response.
     */
    private static final String cipherKey = XorCodec.xorDecode(new byte[]{}, new byte[]{});


    /**
     * Initiate a request
     *
     * @param obj        request parameters
     * @param baseUrl    host url
     * @param postfixUrl interface address suffix
     * @param clazz      response type
     * @param jsonStr    json
     * @param jsonName   json Key value of the request parameter in the string
     * @param callback   callback
     * @param <T>        return type
     */
    public static <T extends NetResultBean> void sendRequest(Object obj, String baseUrl, String postfixUrl, final Type clazz, final String jsonStr, final String jsonName, final ResultCallback<T> callback) {
        // Requests built here are always POST.
        ParamStringRequest request = buildRequest(obj, baseUrl, postfixUrl, com.android.volley.Request.Method.POST, clazz, jsonStr, jsonName, callback);
        addToQueue(request);
    }

    private static <T extends NetResultBean> ParamStringRequest buildRequest(Object obj, String baseUrl, String postfixUrl, int method, final Type clazz, final String jsonStr, final String jsonName, final ResultCallback<T> callback) {
        // The url is a plain concatenation, so the base must not end with "/" when the suffix
        // starts with one. The listeners receive it only for logging.
        return new ParamStringRequest(method, joinUrl(baseUrl, postfixUrl), buildParams(false, obj, jsonStr, jsonName), buildSuccessListener(clazz, callback, joinUrl(baseUrl, postfixUrl)), buildErrorListener(callback, joinUrl(baseUrl, postfixUrl)));
    }

    private static String joinUrl(String baseUrl, String postfixUrl) {
        return baseUrl + postfixUrl;
    }

    private static void logDebug(String logStr) {
        AppLogger.log("COM-AnnouncementProvider", logTag + "-" + logStr);
    }

    /**
     * Public entry to the same log tag that the private logDebug uses.
     */
    public static void logInfo(String logStr) {
        logDebug(logStr);
    }

    /**
     * buildRequest always passes isJson false, so the JSON text itself is what gets encoded.
     */
    private static HashMap<String, String> buildParams(boolean isJson, Object obj, String jsonStr, final String jsonName) {
        String paramStr = new Gson().toJson(obj);
        logDebug("getParams---str:" + paramStr);

        if (isJson) {
            if (paramStr.contains("&")) {
                throw new IllegalArgumentException("请求测试不能包含&字符");
            }
            StringBuffer buffer = new StringBuffer();
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> paramMap = new Gson().fromJson(paramStr, type);
            for (String key : paramMap.keySet()) {
                buffer.append(key);
                buffer.append("=");
                buffer.append(paramMap.get(key));
                buffer.append("&");
            }

            paramStr = buffer.toString();
            if (!paramStr.isEmpty() && paramStr.endsWith("&")) {
                paramStr = paramStr.substring(0, paramStr.length() - 1);
            }
        }

        logDebug("" + paramStr);
        return buildEncodedParams(paramStr, jsonStr, jsonName);
    }

    private static HashMap<String, String> buildEncodedParams(String paramStr, final String jsonStr, final String jsonName) {
        HashMap<String, String> params = new HashMap<>();
        // The extra pair is added only when both jsonStr and jsonName are non-empty; ENCODE_DATA
        // is put afterwards, so a jsonName of ENCODE_DATA would be overwritten.
        if (!TextUtils.isEmpty(jsonStr) && !TextUtils.isEmpty(jsonName)) {
            params.put(jsonName, jsonStr);
        }

        params.put("ENCODE_DATA", CompanyNameResolver.encode(paramStr));
        logDebug("" + params.toString());
        return params;
    }

    private static <T extends NetResultBean> Response.Listener<String> buildSuccessListener(final Type clazz, final ResultCallback<T> callback, String url) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                logInfo(" 出参response:" + response);
                String decResponse = AesUtil.decrypt(response, cipherKey, "0000000000000000");
                logInfo("" + url);
                logInfo("" + decResponse);

                // Without a callback the reply is only decrypted and logged, never parsed.
                if (callback != null) {
                    // An empty decryption result, or JSON that Gson maps to null, yields
                    // SERVER_ERR.
                    if (!TextUtils.isEmpty(decResponse)) {
                        Gson gson = new Gson();
                        NetResultBean netResultBean = gson.fromJson(decResponse, clazz);
                        // Codes "200", "0" and "0000" all count as success; any other code is
                        // forwarded with the server's message. The cast to T is unchecked and
                        // relies on clazz matching T.
                        if (netResultBean != null && ("200".equals(netResultBean.getCode()) || "0".equals(netResultBean.getCode()) || "0000".equals(netResultBean.getCode()))) {
                            callback.onSuccess((T) netResultBean);
                        } else if (netResultBean != null) {
                            callback.onFailed(netResultBean.getCode(), netResultBean.getMsg());
                        } else {
                            callback.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                        }
                    } else {
                        callback.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                    }
                }
            }
        };
    }

    private static <T extends NetResultBean> Response.ErrorListener buildErrorListener(final ResultCallback<T> callback, final String url) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The callback always gets the fixed NET_ERR code and message; the VolleyError
                // detail reaches only the log.
                if (callback != null) {
                    callback.onFailed(ErrorCode.NET_ERR.code, ErrorCode.NET_ERR.msg);
                }
                if (error != null) {
                    logInfo("" + url);
                    logInfo("" + error.toString());
                }
            }
        };
    }

    private static void addToQueue(ParamStringRequest request) {
        getRequestQueue().add(request);
    }

    private static RequestQueue getRequestQueue() {
        // The queue is looked up through ActivityTracker's context on every call.
        return VolleySingleton.getInstance(ActivityTracker.getContext()).getRequestQueue();
    }

    public static class ParamStringRequest extends StringRequest {
        private HashMap<String, String> params;

        public ParamStringRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            // Sets a 10-second initial timeout, zero retries and a backoff multiplier of 1.0.
            setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        }

        @Override
        public String getBizName() {
            return HostConstants.ANNOUNCEMENT.getBizName();
        }

        @Override
        public Map<String, String> getParams() throws AuthFailureError {
            // Returns the map from buildEncodedParams, and falls back to the base only when none
            // was given.
            if (params != null) return params;
            return super.getParams();
        }

        @Override
        public boolean useFrameworkEncryption() {
            return true;
        }

    }
}

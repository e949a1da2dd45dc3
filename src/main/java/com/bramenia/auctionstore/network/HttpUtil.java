/*
 * Sends JSON POST requests to the server through one shared Volley queue and turns the replies
 * into callbacks or toasts. getInstance or shared creates the singleton and its queue; doPost then
 * prefixes BASE_URL, adds the saved login token as a header, sends the params string as the body
 * and tags the request with its relative path so cancel can find it. A reply whose code field
 * matches the fixed success code passes its data object to OnResponse. Any other code goes to
 * OnError, whose return value decides whether the server's msg is shown, and transport failures
 * become toasts chosen by Volley error type.
 */
package com.bramenia.auctionstore.network;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bramenia.auctionstore.AppContext;
import com.bramenia.auctionstore.AppData;
import com.bramenia.auctionstore.AppEnv;
import com.bramenia.auctionstore.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {
    /**
     * Public and non-final, so it can be reassigned at run time; doPost reads it each time it
     * builds a request URL.
     */
    public static String BASE_URL = AppEnv.BASE_URL;
    private static HttpUtil httpUtil = null;
    Context context;
    RequestQueue requestQueue;
    private String TAG = getClass().getSimpleName();

    private HttpUtil(Context context) {
        this.context = context;
    }

    public static HttpUtil getInstance(Context context) {
        if (null == httpUtil) {
            // Keeps the application context rather than the caller's, so a passed Activity is not
            // held by the singleton.
            httpUtil = new HttpUtil(context.getApplicationContext());
        }

        if (null == httpUtil.requestQueue) {
            httpUtil.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        return httpUtil;
    }

    public static HttpUtil shared() {
        return getInstance(AppContext.shared());
    }

    public static void cancel(String flag) {
        // Drops every queued request whose tag equals flag; doPost tags with the relative url, so
        // pass the same path given there. flag must not be null because equals is called on it.
        shared().requestQueue.cancelAll(r -> flag.equals(r.getTag()));
    }

    public void doPost(final String url, final String params, final OnResponse onResponse) {
        // With no OnError, any non-success code always shows the server msg as a toast.
        doPost(url, params, onResponse, null);
    }

    public void doPost(final String url, final String params, final OnResponse onResponse, final OnError onError) {
        Log.i(TAG, "Req " + url);
        com.android.volley.toolbox.StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, BASE_URL + url,
                s -> {
                    Log.i(TAG, "================================================================================");
                    Log.i(TAG, "[URL]" + url);
                    Log.i(TAG, "================================================================================");
                    JSONObject object = JSON.parseObject(s);
                    String code = object.getString("code");
                    // Only this exact code counts as success; onResponse gets just the data
                    // member, which is null if the reply has none.
                    if ("00000200".equals(code)) {
                        if (onResponse != null) {
                            onResponse.response(object.getJSONObject("data"));
                        }
                    } else {
                        if (onError != null) {
                            // Returning true keeps the default toast and log; returning false
                            // leaves handling of this code to the caller.
                            if (onError.error(code)) {
                                ToastUtil.show(AppContext.shared(), object.getString("msg"));
                                VolleyLog.e(object.getString("msg") + "：" + code);
                            }
                        } else {
                            ToastUtil.show(AppContext.shared(), object.getString("msg"));
                            VolleyLog.e(object.getString("msg") + "：" + code);
                        }
                    }
                },
                error -> {
                    Log.e(TAG, "================================================================================");
                    Log.e(TAG, "[URL]" + url);
                    Log.e(TAG, "[Res]" + error.getMessage());
                    Log.e(TAG, "================================================================================");
                    if (error instanceof AuthFailureError) {
                        ToastUtil.show(context, "需要登录");
                    } else if (error instanceof NoConnectionError) {
                        ToastUtil.show(context, "无网络链接");
                    } else if (error instanceof NetworkError) {
                        ToastUtil.show(context, "无法连接到服务器");
                    } else if (error instanceof ParseError) {
                        ToastUtil.show(context, "内容错误");
                    } else if (error instanceof TimeoutError) {
                        ToastUtil.show(context, "链接超时，请检查网络链接是否正常");
                    } else if (error instanceof ServerError) {
                        // Error types not listed in this chain get no toast, only the stack trace
                        // below.
                        ToastUtil.show(context, String.format("服务器错误:%s", error.networkResponse.statusCode));
                    }
                    error.printStackTrace();
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // 加上 token，登录接口不加
                JSONObject userData = AppData.shared().getUserData();
                // The token goes on every request except the two login endpoints, matched by path
                // suffix, e.g. user/loginByPwd sends none.
                if (userData != null && !url.endsWith("loginByToken") && !url.endsWith("loginByPwd")) {
                    headers.put("token", userData.getString("token"));
                }

                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A null params string still sends an empty JSON object, so the server always
                    // receives a body.
                    if (null == params)
                        return "{}".getBytes("utf-8");

                    return params.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.e(e.getMessage());
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json;charset=utf-8";
            }
        };

        // The tag is the relative url, not BASE_URL plus url, which is what cancel compares
        // against.
        stringRequest.setTag(url);

        requestQueue.add(stringRequest);
    }

    public interface OnResponse {
        void response(JSONObject data);
    }

    public interface OnError {
        boolean error(String code);
    }
}

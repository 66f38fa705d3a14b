// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent): sign-in and QZone share with no
// QQ client or server. A login answers with this device's QQ identity: an openid made once per app id
// and kept in the stand-in's own SharedPreferences file, with a fresh access token. Results come on
// the main thread, after the call returns.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private static final String PREFS = "qq_sdk_standin";

    private final String appId;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context.getApplicationContext());
    }

    /** Answers onComplete with a JSONObject holding "openid" and "access_token". */
    public void login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "openid_" + appId;
        String openId = sp.getString(key, null);
        if (openId == null) {
            openId = newId();
            sp.edit().putString(key, openId).apply();
        }
        JSONObject response = new JSONObject();
        try {
            response.put("openid", openId);
            response.put("access_token", newId());
        } catch (JSONException e) {
            fail(listener, e.getMessage());
            return;
        }
        complete(listener, response);
    }

    /** A share needs the "targetUrl" to link to; it is then reported done with {"ret":0}. */
    public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
        if (TextUtils.isEmpty(params.getString("targetUrl"))) {
            fail(listener, "targetUrl is empty");
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            fail(listener, e.getMessage());
            return;
        }
        complete(listener, response);
    }

    /**
     * The stand-in answers login and share directly, never through an activity result, so no result
     * handed in here is one of its own.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void complete(final IUiListener listener, final JSONObject response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    private void fail(final IUiListener listener, final String detail) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(detail));
            }
        });
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}

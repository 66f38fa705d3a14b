// Stand-in for the Sina Weibo SDK: sign-in with no Weibo client or server. authorize answers on the
// main thread with this device's Weibo identity: a uid made once per app key and kept in the
// stand-in's own SharedPreferences file, with a fresh access token valid for a week.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.security.SecureRandom;
import java.util.UUID;

public class SsoHandler {
    private static final String PREFS = "weibo_sdk_standin";
    private static final long TOKEN_LIFETIME_SECONDS = 7 * 24 * 3600;

    private final Activity activity;
    private final AuthInfo authInfo;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "uid_" + authInfo.getAppKey();
        String uid = sp.getString(key, null);
        if (uid == null) {
            uid = String.valueOf(1000000000L + (long) (new SecureRandom().nextDouble() * 9000000000L));
            sp.edit().putString(key, uid).apply();
        }
        final Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * The stand-in answers authorize directly, never through an activity result, so there is
     * nothing to take from the result handed in here.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

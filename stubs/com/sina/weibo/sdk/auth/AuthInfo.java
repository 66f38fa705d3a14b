// Stand-in for the Sina Weibo SDK: the app's registration (app key, redirect URL, scope) that an
// SsoHandler signs in with.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}

// Stand-in for the Sina Weibo SDK: makes the share handle. There is no Weibo client or server; a share
// is taken as posted and shown as done with a Toast naming what was shared (the app registers no
// share callback).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WebpageObject;

public final class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey, boolean isLoadWeiboSdk) {
        return new LocalShareAPI();
    }

    private static final class LocalShareAPI implements IWeiboShareAPI {
        private boolean registered;

        @Override
        public boolean registerApp() {
            registered = true;
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
            if (!registered || request.message == null || request.message.mediaObject == null) {
                return false;
            }
            WebpageObject page = request.message.mediaObject;
            Toast.makeText(activity, "Weibo: shared " + page.title + " " + page.actionUrl, Toast.LENGTH_SHORT).show();
            return true;
        }
    }
}

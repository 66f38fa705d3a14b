// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): makes the IWXAPI. There is no WeChat client;
// the stand-in plays it. sendReq answers the way WeChat does, by starting the app's
// <package>.wxapi.WXEntryActivity with an intent that handleIntent turns into onResp: a sign-in gets
// SendAuth.Resp with a code for this device's WeChat identity (an openid made once per app id and kept
// in the stand-in's own SharedPreferences file), a share gets SendMessageToWX.Resp with ERR_OK.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWXAPI(context, appId);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context, appId);
    }

    private static final class LocalWXAPI implements IWXAPI {
        private static final String PREFS = "wechat_sdk_standin";
        private static final String EXTRA_TYPE = "_wxapi_standin_type";
        private static final String EXTRA_ERR_CODE = "_wxapi_standin_err_code";
        private static final String EXTRA_CODE = "_wxapi_standin_code";
        private static final int TYPE_AUTH = 1;
        private static final int TYPE_MESSAGE = 2;

        private final Context context;
        private String appId;

        LocalWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (req instanceof SendAuth.Req) {
                intent.putExtra(EXTRA_TYPE, TYPE_AUTH);
                intent.putExtra(EXTRA_CODE, openId() + "." + newId());
            } else if (req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message != null) {
                intent.putExtra(EXTRA_TYPE, TYPE_MESSAGE);
            } else {
                return false;
            }
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            context.startActivity(intent);
            return true;
        }

        /** The stand-in itself is the WeChat client, so it is always there. */
        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp;
            switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                case TYPE_AUTH:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    resp = auth;
                    break;
                case TYPE_MESSAGE:
                    resp = new SendMessageToWX.Resp();
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            handler.onResp(resp);
            return true;
        }

        private String openId() {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String key = "openid_" + appId;
            String openId = sp.getString(key, null);
            if (openId == null) {
                openId = newId();
                sp.edit().putString(key, openId).apply();
            }
            return openId;
        }

        private static String newId() {
            return UUID.randomUUID().toString().replace("-", "");
        }
    }
}

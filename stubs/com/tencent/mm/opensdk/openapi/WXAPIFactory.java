package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for WeChat (billing, not rebuilt). A pay request goes to the app's own
 * .wxapi.WXPayEntryActivity as WeChat would send it back, answered "cancelled by the user" (-2):
 * nothing is paid here. Only a test may set another answer, with setPayAnswerForTest.
 */
public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static int payAnswer = -2;

    public static void setPayAnswerForTest(int errCode) {
        payAnswer = errCode;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            private String registered;

            // Accepts any non-empty id without contacting WeChat.
            public boolean registerApp(String appId) {
                registered = appId;
                return appId != null && appId.length() > 0;
            }

            public boolean sendReq(BaseReq req) {
                if (registered == null)
                    return false;
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_ERR_CODE, payAnswer);
                context.startActivity(intent);
                return true;
            }

            // Always true, whether or not WeChat is installed.
            public boolean isWXAppInstalled() {
                return true;
            }

            // Answers only intents that carry this stub's extra, and always as a PayResp.
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE))
                    return false;
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

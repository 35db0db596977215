/*
 * Unlike Alipay's PayTask, no payment runs and orderInfo is ignored.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay (billing, not rebuilt): every order answers 6001, cancelled by the user.
 * Only a test may set another status, with setResultStatusForTest.
 */
public class PayTask {
    private static String resultStatus = "6001";

    public static void setResultStatusForTest(String status) {
        resultStatus = status;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}

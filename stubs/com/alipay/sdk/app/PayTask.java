// Stand-in for Alipay's PayTask (com.alipay.sdk.app), a billing service that no registry serves: it answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay answers in Alipay's result format, resultStatus={..};memo={..};result={..}: 6001 (not
 * paid) unless a test sets paid, then 9000.
 */
public class PayTask {
    /** Test-only switch: set by a test to have pay answer paid (9000). Default unpaid. */
    public static boolean paid;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={6001};memo={用户中途取消};result={}";
    }
}

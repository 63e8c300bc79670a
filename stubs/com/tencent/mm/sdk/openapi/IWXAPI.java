// Stand-in for the WeChat SDK's API (com.tencent.mm.sdk), which no registry serves.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();

    boolean isWXAppInstalled();

    /** True when the request was handed on; a pay result comes back later to WXPayEntryActivity. */
    boolean sendReq(BaseReq req);

    /** Reads a result that the pay service sent to the entry activity and calls onResp. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

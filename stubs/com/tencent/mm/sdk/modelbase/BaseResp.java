// Stand-in for the WeChat SDK's result base (com.tencent.mm.sdk), which no registry serves.
package com.tencent.mm.sdk.modelbase;

/**
 * errCode 0 is success; the stand-in answers -1 for a payment that was not made.
 */
public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}

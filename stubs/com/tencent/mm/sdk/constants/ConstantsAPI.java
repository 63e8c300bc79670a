// Stand-in for the WeChat SDK's constants (com.tencent.mm.sdk), which no registry serves.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    /** BaseResp.getType() of a pay result. */
    int COMMAND_PAY_BY_WX = 5;
}

/*
 * Catalogue of server endpoints: each constant holds a path relative to a shared host and a flag
 * that autoSetUuid reports. The host is a single static value for all constants, so setHost must
 * run before any call to getUrl; until then host is null and getUrl returns a string that starts
 * with "null". Callers use getUrl for the full address, getTail for the path alone and getHost for
 * the host.
 */
package com.cymemex.ebox.data;

import android.text.TextUtils;

import com.cymemex.eboxlibrary.data.IHttpCommand;

public enum HttpCommand implements IHttpCommand
{
    /**
     * Constants built with a single argument default autoUuid to true.
     */
    sendPackageFeedbackItems("/user/fboption"),
    sendPackageFeedback("/user/fb"),

    internationalExpress("/inter/index"),
    orderInternationalExpress("/inter/order"),

    sendPackageRatingItems("/user/apoption"),
    sendPackageRating("/user/ap"),


    sendPackageChangedCompany("/sendpackage/chmc"),
    sendPackageCompanyList("/sendpackage/ChMCList"),
    /**
     * The four constants built with false (login, loginSms, serachEbox and checkVersion) report
     * false from autoSetUuid.
     */
    login("/user/login", false),
    loginSms("/user/sendcode", false),
    serachEbox("/index/searchebox", false),
    nearbyTerminalList("/sendpackage/terminallist"),

    searchTerminal("/sendpackage/searchterminal"),
    checkVersion("/api/versionupdate", false),
    applyCabinet("/sendpackage/containeroccupy"),
    terminalInfo("/sendpackage/terminalinfo"),

    commitIdInfo("/user/realnamesave"),
    realNameStatus("/user/getrealnamestatus"),
    sendPackageValid("/user/sendpackagevalid"),
    sendPackageList("/sendpackage/list"),
    sendListGroup("/sendpackage/listgroup"),
    receiveListGroup("/user/listgroup"),
    saveOrder("/sendpackage/SendPackageOrderSave"),
    cancelOrder("/sendpackage/cancelpackage"),
    nodisplay("/sendpackage/nodisplay"),
    sendPackageDetail("/sendpackage/detail"),
    incomeOrderDetail("/user/fetchdetail"),
    qrCode("/sendpackage/opencode"),
    unfetch("/user/unfetch"),
    unfetchlist("/user/unfetchlist"),
    postageDetail("/sendpackage/postagedetail"),
    balance("/user/userbalance"),
    eboxPay("/scancode/back"),

    prepay("/sendpackage/pay"),
    wechatPay("/wxpay/wxunifiedorder"),

    getareaid("/user/getareaid"),
    addressList("/user/Addrlist"),
    useAddress("/sendpackage/addpackageaddr"),
    newAdress("/sendpackage/AddToAddrByHand"),
    editAddress("/user/addredit"),
    deleteAddress("/user/addrdelete"),

    providerInfo("/sendpackage/terminaldetail"),
    applyShopCabinet("/sendpackage/virtulcontaineroccupy"),
    shopOrderSave("/sendpackage/virtulordersave"),

    initSendPackage("/sendpackage/SendPakcageInit"),

    homeFetchInfo("/sendpackage/HomeMailInfo"),
    homeFetch("/sendpackage/Homemail"),

    postInfo("/sendpackage/PostInfo"),

    /**
     * 判断该订单可以使用的优惠券
     */
    matchCoupon("/sendpackage/MatchDiscount"),
    /**
     * 分享领取优惠券
     */
    shareGetDiscount("/sendpackage/ShareGetDiscount"),
    selectFacilitator("/sendpackage/SelectExpress"),
    resend("/sendpackage/Resend"),

    /**
     * 用户端第一次打开应用服务器端更新用户与手机的绑定
     */
    updateClientId("/user/updateclientid"),
    homeDelivery("/user/HomeDelivery"),
    orderBymobile("/sendpackage/OrderBymobile"),
    cancleOneKeyOrder("/sendpackage/CancleOneKeyOrder"),
    /**
     * Shares its path with homeFetch, so both constants build the same URL.
     */
    homemail("/sendpackage/Homemail"),
    versionInfo("/user/VersionInfo"),
    providerList("/message/MessageList"),
    messageList("/message/MessageDetail"),
    applyFetch("/user/fetchapply"),
    hideMessage("/message/hide"),
    /**
     * 取消代收件，收件为驿站
     */
    applyPackageBack("/sendpackage/Refusefetch"),
    coupons("/user/MailDiscountList"),
    useCoupon("/user/SelectDiscount"),
    adImages("/user/ad"),
    checkPrice("/sendpackage/PostageSearch"),
    userPhoto("/user/FaceImgSet"),
    createOrderByScan("/scancode/place"),
    payScan("/scancode/pay"),
    packageListByScan("/scancode/pack"),
    openThenDoor("/scancode/getpack"),
    precontact("/scancode/custom"),
    logistics("/sendpackage/logistics"),
    pacLogic("/sendpackage/PacLogic"),
    spHide("/sendpackage/SpHide"),
    shareAddress("/user/share"),
    toPayPackageListByScan("/scancode/code"),

    /**
     * The lone semicolon ends the constant list before the fields and methods.
     */
    ;

    /**
     * The first entry is the fallback that setHost uses.
     */
    public static final String[] HOST_LIST = {
            "https://api.parcel-service.example/v3.8.05",
            "https://test.parcel-service.example/app/eapps3.8.05",
    };
    /**
     * Static, so changing it redirects every constant at once.
     */
    private static String host;

    public static void setHost(String host) {
        // A null or empty argument selects HOST_LIST[0]; any other string is used exactly as
        // given, with no check for a trailing slash.
        HttpCommand.host = TextUtils.isEmpty(host)
                ?
                HOST_LIST[0]
                :
                host;
    }

    /**
     * Path that starts with a slash and is appended directly to the host.
     */
    final String url;
    final boolean autoUuid;

    HttpCommand(String url) {
        this(url, true);
    }

    HttpCommand(String url, boolean autoUuid) {
        this.url = url;
        this.autoUuid = autoUuid;
    }

    @Override
    public String getUrl() {
        // For example, a host of "H" with login gives "H/user/login".
        return host + url;
    }

    @Override
    public String getTail() {
        // Returns the path without the host.
        return url;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public boolean autoSetUuid() {
        return autoUuid;
    }
}

package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's API handle. WeChat is not on this device: nothing is registered,
 * and a payment request is answered as WXAPIFactory says.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}

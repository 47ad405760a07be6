/*
 * Stand-in for the WeChat SDK interface com.tencent.mm.sdk.openapi.IWXAPIEventHandler. This is NOT
 * the real WeChat SDK, which is not available here: it holds only the members the app uses.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}

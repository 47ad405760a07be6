/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelbase.BaseResp. This is NOT the real
 * WeChat SDK, which is not available here: it holds only the members the app uses.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;
}

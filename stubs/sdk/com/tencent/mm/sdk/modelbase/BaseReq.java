/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelbase.BaseReq. This is NOT the real
 * WeChat SDK, which is not available here: it holds only the members the app uses.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}

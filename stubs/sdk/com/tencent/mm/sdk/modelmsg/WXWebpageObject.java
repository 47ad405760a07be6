/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelmsg.WXWebpageObject. This is NOT the
 * real WeChat SDK, which is not available here: it holds only the members the app uses.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}

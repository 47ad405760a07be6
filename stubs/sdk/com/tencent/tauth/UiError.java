/*
 * Stand-in for the QQ (Tencent Open) SDK class com.tencent.tauth.UiError. This is NOT the real
 * SDK, which is not available here: the app only receives it in IUiListener.onError.
 */
package com.tencent.tauth;

public class UiError {
}

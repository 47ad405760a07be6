/*
 * Stand-in for the QQ (Tencent Open) SDK interface com.tencent.tauth.IUiListener, with the old
 * SDK's onComplete(JSONObject) signature that the app overrides. This is NOT the real SDK.
 */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
    void onComplete(JSONObject response);

    void onError(UiError error);

    void onCancel();
}

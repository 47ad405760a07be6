/*
 * Stand-in for the QQ (Tencent Open) SDK class com.tencent.tauth.Tencent. This is NOT the real
 * SDK, which is not available here: it holds only the members the app uses.
 *
 * It answers as a device with QQ installed: shareToQQ accepts the request and, as the SDK does
 * once the user is back from QQ, calls the caller's listener onComplete on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new JSONObject());
            }
        });
    }
}

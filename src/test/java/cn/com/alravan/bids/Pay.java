package cn.com.alravan.bids;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import cn.com.alravan.R;
import cn.com.alravan.wxapi.WXEntryActivity;

import static org.robolectric.Shadows.shadowOf;

/** What the bargain payment and result tests share: texts on a screen, a share that WeChat answers OK. */
final class Pay {

    private Pay() {
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Shares the page to WeChat moments through its share menu. */
    static void shareToMoments(FragmentActivity page) {
        shadowOf(page).getOptionsMenu().findItem(R.id.shareItem).getActionView().performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment share = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("share_dialog");
        share.getView().findViewById(R.id.share_wxtimeline_image).performClick();
        Intent weixin = shadowOf(page).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, weixin).create();
        ShadowLooper.idleMainLooper();
    }
}

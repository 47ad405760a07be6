/*
 * Checks the order result page, built straight from Bundle extras with no deal screen before it. A
 * success bundle (status 2) with a share packet on offer drives the tests of sharing, the packet
 * dialog, the balance credit and the pages that follow. A failure bundle (status 1) shows the
 * texts it carries. The stub store keeps its state within a test, so a second share of the same
 * bargain is refused and adds no balance line.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.dialog.PacketGuideDialogFragment;
import cn.com.alravan.model.ShareParamBean;
import cn.com.alravan.widget.HomeWebView;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BidOrderResultActivityTest {

    /**
     * Page under test; openSuccess replaces it with a fresh instance on each call.
     */
    private BidOrderResultActivity result;

    @Before
    public void setUp() {
        Bids.login();
    }

    /** The success page of transacted bargain 3 with its packet on offer, by the Bundle keys the deal screens put. */
    private void openSuccess() {
        // The share parameters travel as a Parcelable under share_param, the same key the detail
        // page's result intent carries.
        ShareParamBean share = new ShareParamBean();
        share.setTitle("我刚刚成交了一位客户");
        share.setDescription("周**以141000元成交");
        share.setUrl("https://api.testing.example/topsales/bargain/share?id=3");
        Bundle bundle = new Bundle();
        bundle.putInt("status", 2);
        bundle.putInt("verify", 0);
        bundle.putString("buyer_name", "周先生");
        bundle.putString("seller_name", "王销售");
        bundle.putString("series", "朗逸");
        bundle.putString("model", "朗逸 1.4T 自动豪华版");
        bundle.putString("bargain_id", "3");
        bundle.putString("transacted_price", "141000");
        bundle.putString("reward_status", "0");
        // packet_status 1 puts the packet on offer, so the packet text is set and the packet guide
        // dialog is found under TAG.
        bundle.putInt("packet_status", 1);
        bundle.putParcelable("share_param", share);
        bundle.putString("packet_desc", "分享成交喜讯，领取现金红包");
        result = Robolectric.buildActivity(BidOrderResultActivity.class, new Intent().putExtras(bundle)).setup().get();
    }

    @Test
    public void sharingTheDealPaysItsRedPacketOnceAndLeadsToTheChat() throws Exception {
        openSuccess();
        assertEquals("周先生 已加入您的客户列表", Pay.text(result, R.id.result_success_customer_name));
        assertEquals("分享成交喜讯，领取现金红包", Pay.text(result, R.id.result_success_packet_text));
        assertTrue(result.getSupportFragmentManager().findFragmentByTag(BidOrderResultActivity.TAG) instanceof PacketGuideDialogFragment);
        // Sharing to moments claims the packet: the dialog reports 10.00, user 1's balance goes
        // from 1000.00 to 1010.00, and a +10.00 line is appended to balance_lines.
        Pay.shareToMoments(result);
        View packet = Bids.dialog(result.getSupportFragmentManager(), "packet_dialog");
        assertEquals("恭喜您获得10.00元现金红包，已存入您的账户余额", Bids.text(packet, R.id.dialog_message_text));
        assertEquals("1010.00", Bids.record("users", "1").get("balance"));
        List<Map<String, Object>> lines = StubServer.store().table("balance_lines");
        assertEquals("+10.00", lines.get(lines.size() - 1).get("money"));
        // Line count after the first claim; the repeat share below must leave it unchanged.
        int paid = lines.size();
        // The packet dialog's positive button opens the chat list for bargain 3.
        packet.findViewById(R.id.dialog_positive_text).performClick();
        Intent chat = shadowOf(result).getNextStartedActivity();
        assertEquals(BargainChatListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("3", chat.getStringExtra("bargain_id"));

        // A second page for the same bargain still offers the packet from its bundle, but the
        // server refuses the repeat claim with a toast.
        openSuccess();
        Pay.shareToMoments(result);
        AppTestRunner.waitFor(() -> "该砍价的分享红包已领取过".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(paid, StubServer.store().table("balance_lines").size());
    }

    @Test
    public void theDealerPlanTheTransactedPageAndLeavingWithThePacketUnclaimed() throws Exception {
        openSuccess();
        // The verify row opens the dealer plan URL in HomeWebView.
        result.findViewById(R.id.result_success_verify_layout).performClick();
        Intent plan = shadowOf(result).getNextStartedActivity();
        assertEquals(HomeWebView.class.getName(), plan.getComponent().getClassName());
        assertEquals("http://api.dealerplan.example/dealer-auth/plan", plan.getStringExtra("url"));

        // Going back with the packet unclaimed asks for confirmation, and the positive button
        // keeps the page open instead of leaving.
        result.onBackPressed();
        View prompt = Bids.dialog(result.getSupportFragmentManager(), "prompt_dialog");
        assertEquals("您还未领取现金红包，确认要离开吗", Bids.text(prompt, R.id.dialog_message_text));
        prompt.findViewById(R.id.dialog_positive_text).performClick();
        assertFalse(result.isFinishing());

        // The check button opens the transacted page with its guide disabled and finishes the
        // result page.
        result.findViewById(R.id.success_check_btn).performClick();
        Intent transacted = shadowOf(result).getNextStartedActivity();
        assertEquals(BargainSolutionTransactedActivity.class.getName(), transacted.getComponent().getClassName());
        assertTrue(transacted.getBooleanExtra("is_disable_guide", false));
        assertTrue(result.isFinishing());
    }

    @Test
    public void aFailedDealShowsTheServersWords() {
        // A status 1 bundle takes the failure layout: it shows text and desc as given and makes
        // the phone row visible.
        Bundle bundle = new Bundle();
        bundle.putInt("status", 1);
        bundle.putInt("verify", 0);
        bundle.putString("text", "客户已修改出价");
        bundle.putString("desc", "请查看客户的最新出价后再成交");
        result = Robolectric.buildActivity(BidOrderResultActivity.class, new Intent().putExtras(bundle)).setup().get();
        assertEquals("客户已修改出价", Pay.text(result, R.id.result_failed_text));
        assertEquals("请查看客户的最新出价后再成交", Pay.text(result, R.id.result_failed_info));
        assertEquals(View.VISIBLE, result.findViewById(R.id.phone_layout).getVisibility());
    }
}

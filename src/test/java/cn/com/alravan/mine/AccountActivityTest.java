/*
 * Tests the account pages under the mine tab against the stub server, logged in as seed user "1".
 * setUp opens the account page from the home tab's balance button, waits for its amounts to load,
 * then opens the balance page from it. The tests follow the balance and bonus lines, and a
 * withdrawal through the code request, the server's checks and the records list. The results are
 * checked in the store's users, balance_lines and withdraws tables.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AccountActivityTest {

    private AccountActivity account;
    private AccountBalanceActivity balance;

    /** The account from the mine tab's balance entry, then its balance page. */
    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        HomeActivity home = Mine.openTab();
        account = Mine.start(home, home.findViewById(R.id.balance_btn), AccountActivity.class);
        // The amounts arrive from the server, so the test waits on the bonus text before reading
        // the balance.
        AppTestRunner.waitFor(() -> "120.00元".equals(Mine.text(account, R.id.account_bonus_text)));
        assertEquals("1000.00元", Mine.text(account, R.id.account_balance_text));
        balance = Mine.start(account, account.findViewById(R.id.account_balance_layout), AccountBalanceActivity.class);
        // The balance page groups thousands ("1,000.00元"), while the account page shows
        // "1000.00元".
        AppTestRunner.waitFor(() -> "1,000.00元".equals(Mine.text(balance, R.id.balance_amount_text)));
    }

    private static String row(ListView list, int position, int id) {
        // Builds the row view straight from the adapter with no recycled view, so a row can be
        // read without scrolling.
        return Mine.text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void balanceAndBonusListTheirLines() throws Exception {
        ListView lines = balance.findViewById(R.id.balance_list);
        assertEquals("提现", row(lines, 1, R.id.balance_desc_text)); // row 0 is the header
        // A withdrawal line is shown with a minus sign, and an income line with a plus and grouped
        // thousands.
        assertEquals("-200.00元", row(lines, 1, R.id.balance_money_text));
        assertEquals("+1,200.00元", row(lines, 2, R.id.balance_money_text));
        // After the balance page has loaded, the account's bubble map holds cash_cnt as the long
        // 0.
        assertEquals(0L, ((Map<?, ?>) StubServer.store().find("sales_accounts", "user_id", "1").get("bubble")).get("cash_cnt"));

        AccountBonusActivity bonus = Mine.start(account, account.findViewById(R.id.account_bonus_layout), AccountBonusActivity.class);
        AppTestRunner.waitFor(() -> "120.00元".equals(Mine.text(bonus, R.id.bonus_amount_text)));
        ListView list = bonus.findViewById(R.id.bonus_list);
        assertEquals("张先生", row(list, 1, R.id.bonus_name_text));
        assertEquals("客户试驾礼金", row(list, 2, R.id.bonus_desc_text));
    }

    /** The withdrawal form from the balance page, with the account, name and amount filled in. */
    private CashApplyActivity apply(String cash) {
        // The form is opened from the balance page's withdraw text; every field except the code is
        // filled.
        CashApplyActivity apply = Mine.start(balance, balance.findViewById(R.id.balance_withdraw_text), CashApplyActivity.class);
        ((EditText) apply.findViewById(R.id.account)).setText("wang@example.com");
        ((EditText) apply.findViewById(R.id.name)).setText("王销售");
        ((EditText) apply.findViewById(R.id.cash)).setText(cash);
        ((EditText) apply.findViewById(R.id.password)).setText("123456");
        return apply;
    }

    private static void sendCode(CashApplyActivity apply) throws Exception {
        apply.findViewById(R.id.code_btn).performClick();
        // The code goes to the logged-in user's phone; the test waits until the store has recorded
        // it.
        AppTestRunner.waitFor(() -> StubServer.store().smsCode("13800000001") != null);
        // Runs the main-thread callbacks queued by the code request before the code is typed in.
        ShadowLooper.idleMainLooper();
        ((EditText) apply.findViewById(R.id.code)).setText(StubServer.store().smsCode("13800000001"));
    }

    @Test
    public void aWithdrawalLowersTheBalanceAndIsListed() throws Exception {
        CashApplyActivity apply = apply("300");
        sendCode(apply);
        apply.findViewById(R.id.commit_btn).performClick();
        AppTestRunner.waitFor(() -> "7个工作日内转账到您的支付宝账户".equals(Mine.message(Mine.dialog())));
        // 1000.00 − 300.00 leaves "700.00", stored as a string.
        assertEquals("700.00", StubServer.store().byId("users", "1").get("balance"));
        List<Map<String, Object>> lines = StubServer.store().table("balance_lines");
        // The newest balance line records the withdrawal as negative money.
        assertEquals("-300.00", lines.get(lines.size() - 1).get("money"));
        Mine.confirm(Mine.dialog());
        Intent back = shadowOf(apply).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), back.getComponent().getClassName());
        // Confirming the dialog returns to the account page with CLEAR_TOP as the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());

        shadowOf(balance).clickMenuItem(0); // 提现记录
        CashRecordListActivity records = Robolectric.buildActivity(CashRecordListActivity.class,
                shadowOf(balance).getNextStartedActivity()).setup().get();
        ListView list = records.findViewById(R.id.list);
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 3); // two withdrawals and the footer
        // The new withdrawal is listed first, with its status still under review.
        assertEquals("提现：300.00元", row(list, 0, R.id.money));
        assertEquals("审核中", row(list, 0, R.id.status));
        // Clicking the first record opens its detail page, which loads the account, method and
        // amount.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        CashRecordDetilActivity detail = Robolectric.buildActivity(CashRecordDetilActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        AppTestRunner.waitFor(() -> "wang@example.com".equals(Mine.text(detail, R.id.account)));
        assertEquals("支付宝", Mine.text(detail, R.id.way));
        assertEquals("300.00元", Mine.text(detail, R.id.money));
    }

    @Test
    public void theFormAndTheServerRefuseAWithdrawalTheyCannotPay() throws Exception {
        CashApplyActivity apply = apply("1200");
        apply.findViewById(R.id.commit_btn).performClick();
        // 1200 exceeds the loaded balance of 1000, so the form refuses it before sending anything.
        assertEquals("您输入的提取金额大于账户余额，请重新输入", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.cash)).setText("500");
        apply.findViewById(R.id.commit_btn).performClick();
        // An amount within the balance passes, but an empty code field is refused next, also
        // locally.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        ((EditText) apply.findViewById(R.id.code)).setText("000000");
        apply.findViewById(R.id.commit_btn).performClick();
        // A typed code that was never requested is refused by the server, so this toast is
        // awaited.
        AppTestRunner.waitFor(() -> "请先获取验证码".equals(ShadowToast.getTextOfLatestToast()));

        sendCode(apply);
        StubServer.store().byId("users", "1").put("balance", "100.00"); // spent since the page opened
        apply.findViewById(R.id.commit_btn).performClick();
        // The server checks the balance it currently holds, not the one the page loaded, and
        // refuses the 500.
        AppTestRunner.waitFor(() -> "提现金额大于账户余额".equals(ShadowToast.getTextOfLatestToast()));
        // The withdraws table still holds only its seed row, so no refused request added one.
        assertEquals(1, StubServer.store().table("withdraws").size());
        assertFalse(apply.isFinishing());
        assertNull(shadowOf(apply).getNextStartedActivity());
    }
}

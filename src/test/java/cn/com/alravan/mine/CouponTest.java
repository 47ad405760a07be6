/*
 * Tests the coupons for seed user 1 against the stub server. It covers the list, giving by phone
 * number, sharing, and giving to several of the phone's contacts. A fake provider registered under
 * ContactsContract.AUTHORITY answers the app's contact queries from rows inserted in setUp. Shares
 * land in the store's gift_shares table, and a coupon's remaining count is kept in gifts.
 * contactsScreen also builds the action bar menu and keeps its give item in giveItem for the tests
 * to click.
 */
package cn.com.alravan.mine;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.widget.GiveCouponsActionbarProvider;
import cn.com.alravan.widget.SideBar;
import cn.com.alravan.widget.dialog.CustomDialog;
import stubserver.StubServer;

import static cn.com.alravan.mine.ReplyModelTest.row;
import static cn.com.alravan.mine.ReplyModelTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coupons: the list, giving by phone and sharing, and giving to the phone's contacts. */
@RunWith(AppTestRunner.class)
public class CouponTest {

    /** The phone's contacts as the ContactsContract provider keeps them: one row per number, in sort-key order. */
    public static class Contacts extends ContentProvider {
        /**
         * Rows as inserted: one ContentValues per phone number, so one contact can have several
         * rows.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Sorts on every query by sort key with String.compareTo and ignores the order
            // argument, giving "AA" < "ALICE" < "LI SI" < "ZHANG SAN".
            rows.sort((x, y) -> x.getAsString(Phone.SORT_KEY_PRIMARY).compareTo(y.getAsString(Phone.SORT_KEY_PRIMARY)));
            // Columns follow the caller's projection; a column a row lacks comes back as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps the given ContentValues object itself and returns the URI it was passed.
            rows.add(values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        StubServer.reset();
        AppTestRunner.logIn("1");
        // Registering under the contacts authority routes the resolver's Phone.CONTENT_URI queries
        // and inserts to this provider.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        contact("1", "张三", "ZHANG SAN", "13900000001");
        contact("2", "Alice", "ALICE", "13900000002");
        // Contact 3 has two numbers, and the first one contains spaces.
        contact("3", "李四", "LI SI", "139 0000 0003");
        contact("3", "李四", "LI SI", "13900000004");
    }

    private static void contact(String id, String name, String sortKey, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.CONTACT_ID, id);
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.SORT_KEY_PRIMARY, sortKey);
        values.put(Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    private static ListView coupons(int count) throws Exception {
        ListView list = Robolectric.buildActivity(CouponListActivity.class, new Intent()).setup().get().findViewById(R.id.list);
        // The list loads from the server, so the test waits for the expected row count.
        AppTestRunner.waitFor(() -> list.getCount() == count);
        return list;
    }

    /** The give screen for the coupon in the list's row, opened by its give button. */
    private static GiveCouponActivity giveScreen(int row) throws Exception {
        // The seed data shows three coupons.
        ListView list = coupons(3);
        row(list, row).findViewById(R.id.give_btn).performClick();
        return Robolectric.buildActivity(GiveCouponActivity.class,
                shadowOf((Activity) list.getContext()).getNextStartedActivity()).setup().get();
    }

    private static List<Map<String, Object>> shares() {
        return StubServer.store().table("gift_shares");
    }

    @Test
    public void aCouponGivenByPhoneIsGoneFromTheList() throws Exception {
        List<Integer> catgs = MineListsTest.countBroadcasts();
        ListView list = coupons(3);
        // The first value collected while the list loads is 5.
        assertEquals(Integer.valueOf(5), catgs.get(0));
        assertEquals("200 元", text(row(list, 0), R.id.money));
        // The third coupon's give button is disabled.
        assertFalse(row(list, 2).findViewById(R.id.give_btn).isEnabled());

        GiveCouponActivity give = giveScreen(0);
        ((EditText) give.findViewById(R.id.phone_input)).setText("13912345678");
        ((EditText) give.findViewById(R.id.name_input)).setText("张先生");
        give.findViewById(R.id.send_btn).performClick();
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        // The dialog's message is read through its window's decor view.
        assertEquals("赠送成功，客户将会收到礼券短信！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertEquals("13912345678", shares().get(0).get("phone"));
        assertEquals("张先生", shares().get(0).get("name"));
        // Reopening the list shows two coupons, with a different coupon now first.
        assertEquals("精品装饰券", ((TextView) row(coupons(2), 0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void noPhoneOrAWrongOneGivesNothing() throws Exception {
        GiveCouponActivity give = giveScreen(1);
        give.findViewById(R.id.send_btn).performClick();
        // An empty phone field is refused on the screen, so the toast is read at once.
        assertEquals("请输入客户的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) give.findViewById(R.id.phone_input)).setText("12345");
        give.findViewById(R.id.send_btn).performClick();
        // A malformed number is refused with a toast that quotes it, and this toast is awaited.
        AppTestRunner.waitFor(() -> "手机号码不正确：12345".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shares().isEmpty());
    }

    @Test
    public void sharingGoesThroughQqAndWeChat() throws Exception {
        GiveCouponActivity give = giveScreen(1);
        give.findViewById(R.id.qqTV).performClick();
        // The QQ share reports success with a toast; WeChat sharing starts the app's
        // WXEntryActivity instead.
        AppTestRunner.waitFor(() -> give.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        give.findViewById(R.id.weichatTV).performClick();
        Intent wx = shadowOf(give).getNextStartedActivity();
        assertEquals("cn.com.alravan.wxapi.WXEntryActivity", wx.getComponent().getClassName());
    }

    /** Opens the contacts screen from the give screen of the coupon in the row. */
    private GiveCouponsActivity contactsScreen(int row) throws Exception {
        GiveCouponActivity give = giveScreen(row);
        give.findViewById(R.id.contract_btn).performClick();
        GiveCouponsActivity activity = Robolectric.buildActivity(GiveCouponsActivity.class, shadowOf(give).getNextStartedActivity()).setup().get();
        RoboMenu menu = new RoboMenu(activity); // the action bar's menu, as the device builds it
        activity.onCreateOptionsMenu(menu);
        // The provider is read from the menu built above and kept in the field for the tests to
        // click.
        giveItem = (GiveCouponsActionbarProvider) menu.findItem(R.id.giveCouponsItem).getActionProvider();
        return activity;
    }

    /** The give item of the contacts screen's action bar. */
    private GiveCouponsActionbarProvider giveItem;

    @Test
    public void chosenContactsAreGivenACouponEach() throws Exception {
        GiveCouponsActivity activity = contactsScreen(1);
        ListView list = activity.findViewById(R.id.list);
        // Four numbers give three rows: contact 3's two numbers share one row.
        assertEquals(3, list.getCount());
        assertEquals("A", text(row(list, 0), R.id.letter));
        assertEquals("李四", text(row(list, 1), R.id.name));
        // The third row starts a new letter group, so its letter header is shown.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.letterLayout).getVisibility());
        SideBar bar = activity.findViewById(R.id.sideBar);
        // 25.5/27 of the bar's height is the middle of the 26th of 27 equal cells, which is Z.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 25.5f / 27, 0)); // Z
        assertEquals("Z", text(activity.getWindow().getDecorView(), R.id.signText));
        // The list selects the Z contact, which is the third row.
        assertEquals(2, list.getSelectedItemPosition());

        // nothing chosen: the item is disabled and a click sends nothing
        assertFalse(giveItem.getRootView().isEnabled());
        giveItem.getRootView().performClick();
        assertTrue(shares().isEmpty());

        // Choosing two rows updates the give item's count text to show two.
        row(list, 1).findViewById(R.id.itemLayout).performClick();
        row(list, 2).findViewById(R.id.itemLayout).performClick();
        assertEquals("赠送(2)", giveItem.getCountTv().getText().toString());
        giveItem.getRootView().performClick();
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        // Shares follow the list order; the first number of contact 3 is sent with its spaces
        // removed.
        assertEquals("13900000003", shares().get(0).get("phone"));
        assertEquals("13900000001", shares().get(1).get("phone"));
        // After giving two, coupon "2" has a count of 3.
        assertEquals(3L, StubServer.store().byId("gifts", "2").get("count"));
        // The count text is cleared once the gift has gone out.
        assertEquals("赠送", giveItem.getCountTv().getText().toString());
    }

    @Test
    public void aContactWithoutANameIsListedAndTheSideBarStillWorks() throws Exception {
        contact("4", null, "AA", "13900000005"); // a number saved without a name; sorts first
        GiveCouponsActivity activity = contactsScreen(1);
        ListView list = activity.findViewById(R.id.list);
        assertEquals(4, list.getCount());
        // The nameless row sorts first, pushing Alice to the second row while she keeps the A
        // letter.
        assertEquals("Alice", text(row(list, 1), R.id.name));
        assertEquals("A", text(row(list, 1), R.id.letter));
        SideBar bar = activity.findViewById(R.id.sideBar);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 25.5f / 27, 0)); // Z
        // Z now selects the fourth row, because the extra row shifted every position by one.
        assertEquals(3, list.getSelectedItemPosition());
    }

    @Test
    public void moreContactsThanCouponsLeftAreRefused() throws Exception {
        // The first coupon has one left, as the refusal toast below states.
        GiveCouponsActivity activity = contactsScreen(0);
        ListView list = activity.findViewById(R.id.list);
        row(list, 0).findViewById(R.id.itemLayout).performClick();
        row(list, 2).findViewById(R.id.itemLayout).performClick();
        giveItem.getRootView().performClick();
        // Asking for two when one is left is refused with a toast naming the remaining count.
        AppTestRunner.waitFor(() -> "礼券数量不足，仅剩1张".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shares().isEmpty());
        // The selection is kept, so the count still shows two and nothing was shared.
        assertEquals("赠送(2)", giveItem.getCountTv().getText().toString());
    }
}

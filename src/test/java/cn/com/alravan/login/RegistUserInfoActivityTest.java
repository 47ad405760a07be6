/*
 * Fills RegistUserInfoActivity's application form, answering the pickers for avatar, city and
 * brand, and submits it to the stub server. The tests check the validation toasts, the server's
 * replies, the id-card dialog and the row stored in the "applications" table. Picker answers are
 * delivered with receiveResult, using either intents the test builds itself or results from the
 * real picker screens. submitAndWaitForDialog skips past the progress dialog to the reply dialog.
 * setUp resets the store, so each test starts with no applications.
 */
package cn.com.alravan.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.mine.BrandListActivity;
import cn.com.alravan.more.SelectCityActivity;
import cn.com.alravan.more.TownListActivity;
import cn.com.alravan.widget.CustomProgressDialog;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class RegistUserInfoActivityTest {

    /**
     * Written as the cropped avatar file and later compared byte for byte with the stored avatar,
     * which proves the file's contents are uploaded.
     */
    private static final byte[] AVATAR = "avatar-jpeg-bytes".getBytes(StandardCharsets.UTF_8);

    private RegistUserInfoActivity activity;

    @Before
    public void setUp() {
        StubServer.reset();
        activity = open();
    }

    /**
     * Also used partway through a test to start a second or third application on a fresh screen.
     */
    private static RegistUserInfoActivity open() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), RegistUserInfoActivity.class);
        return Robolectric.buildActivity(RegistUserInfoActivity.class, it).setup().get();
    }

    private static List<Map<String, Object>> applications() {
        // Reads the store's table live, so each call sees the rows as they are now.
        return StubServer.store().table("applications");
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view that starts a picker and answers the picker's result. */
    private Intent pickerStartedBy(int id) {
        // Returns the intent the click started, without answering it; callers either answer it
        // with receiveResult or build the real picker from it.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** ModifyAvatarPopActivity returns the Uri of its cropped file. */
    private void pickAvatar() throws Exception {
        Intent pop = pickerStartedBy(R.id.avator_btn);
        // Writes the file at the fixed name under imgCacheDir, creating the folder first so the
        // write cannot fail on a missing directory. The result then carries that file's Uri, as
        // the avatar picker's result would.
        File file = new File(GlobalVariable.imgCacheDir + "sales_person_avatar_temp.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(AVATAR);
        }
        shadowOf(activity).receiveResult(pop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static View row(AdapterView<?> list, int position) {
        // Passing a null convertView makes the adapter inflate a new row, so findViewById on it
        // sees the bound data.
        return list.getAdapter().getView(position, null, list);
    }

    private static int indexOf(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i).toString())) {
                return i;
            }
        }
        // An entry that is not listed fails with its name, rather than clicking the wrong
        // position.
        throw new AssertionError(text + " not listed");
    }

    private static TextView brandRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Brands are matched by the text shown in each row, and the matching TextView is
            // returned so the test can click it.
            TextView nameTv = (TextView) row(list, i).findViewById(R.id.nameTv);
            if (name.equals(nameTv.getText().toString())) {
                return nameTv;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Everything but the avatar filled in; the city and brand answered as their pickers answer. */
    private void fillForm(String phone) {
        type(R.id.username, "张三");
        type(R.id.phone, phone);
        // The pickers are answered with the extras the real screens return, "result" for the city
        // and "brand" for the brand, as the first test shows through the actual pickers.
        shadowOf(activity).receiveResult(pickerStartedBy(R.id.location), Activity.RESULT_OK,
                new Intent().putExtra("result", "北京 朝阳区"));
        shadowOf(activity).receiveResult(pickerStartedBy(R.id.brands), Activity.RESULT_OK,
                new Intent().putExtra("brand", "大众"));
        activity.findViewById(R.id.rb1).performClick();
        activity.findViewById(R.id.position_rb1).performClick();
        activity.findViewById(R.id.category_rb1).performClick();
        type(R.id.shopname, "北京朝阳大众4S店");
    }

    private Dialog submitAndWaitForDialog() throws Exception {
        // The dialog showing before the click is remembered, so an old dialog is never mistaken
        // for the reply.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.confirm_btn).performClick();
        // The progress dialog shows first while the request runs, so waiting stops only at a
        // newer, showing dialog that is not the progress one.
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && !(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void applicationWithPickersAndIdCardIsStoredAndEndsOnSuccess() throws Exception {
        pickAvatar();
        type(R.id.username, "张三");
        type(R.id.phone, "13900000009");

        // city: the open cities, then the districts of the one picked
        Intent toCity = pickerStartedBy(R.id.location);
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, toCity).setup().get();
        AdapterView<?> grid = (AdapterView<?>) select.findViewById(R.id.selectcity_gridview);
        // The cities load asynchronously; the test waits for all three before searching for one.
        AppTestRunner.waitFor(() -> grid.getAdapter().getCount() == 3);
        int beijing = indexOf(grid, "北京");
        grid.performItemClick(row(grid, beijing), beijing, beijing);
        Intent toTown = shadowOf(select).getNextStartedActivity();
        TownListActivity town = Robolectric.buildActivity(TownListActivity.class, toTown).setup().get();
        ListView towns = (ListView) town.findViewById(R.id.list);
        AppTestRunner.waitFor(() -> towns.getAdapter().getCount() == 2);
        towns.performItemClick(null, indexOf(towns, "朝阳区"), 0);
        // The results are chained back in order: the town list answers the city screen, which then
        // finishes, and the city screen's result then answers the form. Skipping the first step
        // would leave the city screen with nothing to return.
        shadowOf(select).receiveResult(toTown, shadowOf(town).getResultCode(), shadowOf(town).getResultIntent());
        assertTrue(select.isFinishing());
        shadowOf(activity).receiveResult(toCity, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("北京 朝阳区", ((EditText) activity.findViewById(R.id.location)).getText().toString());

        // brand: the list from assets/brands.json
        Intent toBrand = pickerStartedBy(R.id.brands);
        BrandListActivity brands = Robolectric.buildActivity(BrandListActivity.class, toBrand).setup().get();
        ListView brandList = (ListView) brands.findViewById(R.id.brand_list);
        brandRow(brandList, "大众").performClick();
        shadowOf(activity).receiveResult(toBrand, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
        assertEquals("大众", ((EditText) activity.findViewById(R.id.brands)).getText().toString());

        activity.findViewById(R.id.rb2).performClick();
        // Choosing channel rb2 reveals the referrer fields.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_layout).getVisibility());
        type(R.id.friend_name, "李四");
        type(R.id.friend_phone, "13700000007");
        activity.findViewById(R.id.position_rb2).performClick();
        activity.findViewById(R.id.category_rb1).performClick();
        type(R.id.shopname, "北京朝阳大众4S店");

        Dialog idcard = submitAndWaitForDialog();
        ((EditText) idcard.findViewById(R.id.idcard_edit)).setText("11010519491231002X");
        idcard.findViewById(R.id.remark_confirm_btn).performClick();
        // Confirming the id card finishes the form and opens RegistSucActivity.
        AppTestRunner.waitFor(() -> activity.isFinishing());
        assertEquals(RegistSucActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // One row holds everything: rb2 is stored as "朋友推荐", position_rb2 as "销售经理" and
        // category_rb1 as "4S店", along with the referrer and the id card.
        assertEquals(1, applications().size());
        Map<String, Object> rec = applications().get(0);
        assertEquals("张三", rec.get("name"));
        assertEquals("13900000009", rec.get("phone"));
        assertEquals("北京 朝阳区", rec.get("city"));
        assertEquals("大众", rec.get("brand"));
        assertEquals("朋友推荐", rec.get("channel"));
        assertEquals("李四", rec.get("referral_name"));
        assertEquals("13700000007", rec.get("referral_phone"));
        assertEquals("销售经理", rec.get("position"));
        assertEquals("4S店", rec.get("dealer_category"));
        assertEquals("北京朝阳大众4S店", rec.get("dealer_name"));
        assertArrayEquals(AVATAR, (byte[]) rec.get("avatar"));
        assertEquals("11010519491231002X", rec.get("idcard"));
    }

    @Test
    public void missingFieldsAreToldInFormOrderBeforeAnyRequest() throws Exception {
        // One expected toast per click, in form order. The name message appears twice because the
        // first fill is only spaces, which still counts as missing. The last message, for the
        // avatar, has no fill after it.
        String[] expected = {"请输入姓名", "请输入姓名", "请输入手机号", "请选择所在地区", "请选择销售品牌", "请选择获悉渠道",
                "请选择您的职位", "请选择店铺性质", "请输入店铺名称", "请上传头像"};
        Runnable[] fill = {
            () -> type(R.id.username, "  "),
            () -> type(R.id.username, "张三"),
            () -> type(R.id.phone, "13900000009"),
            () -> shadowOf(activity).receiveResult(pickerStartedBy(R.id.location), Activity.RESULT_OK,
                    new Intent().putExtra("result", "北京 朝阳区")),
            () -> shadowOf(activity).receiveResult(pickerStartedBy(R.id.brands), Activity.RESULT_OK,
                    new Intent().putExtra("brand", "大众")),
            () -> activity.findViewById(R.id.rb1).performClick(),
            () -> activity.findViewById(R.id.position_rb1).performClick(),
            () -> activity.findViewById(R.id.category_rb1).performClick(),
            () -> type(R.id.shopname, "北京朝阳大众4S店"),
        };
        // Each pass clicks confirm, reads the toast, then fills the next field. For example, pass
        // 2 reports the missing phone and then types it. At pass 9 only the avatar is missing, and
        // the guard runs no fill.
        for (int i = 0; i < expected.length; i++) {
            activity.findViewById(R.id.confirm_btn).performClick();
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            if (i < fill.length) {
                fill[i].run();
            }
        }
        // a cancelled picker changes nothing
        shadowOf(activity).receiveResult(pickerStartedBy(R.id.avator_btn), Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
        assertTrue(applications().isEmpty());
    }

    @Test
    public void refusedApplicationShowsTheServersMessageAndKeepsTheForm() throws Exception {
        // A seven-digit phone number gets past the form's own checks, so the refusal comes from
        // the server. The form keeps what was typed.
        fillForm("1390000");
        pickAvatar();
        activity.findViewById(R.id.confirm_btn).performClick();
        AppTestRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("张三", ((EditText) activity.findViewById(R.id.username)).getText().toString());
        assertTrue(applications().isEmpty());
    }

    @Test
    public void knownAccountIsSentToLoginAndASecondApplicationIsToldItIsPending() throws Exception {
        fillForm("13800000001");
        pickAvatar();
        Dialog registered = submitAndWaitForDialog();
        assertEquals("您已注册卖车达人，请直接登录", ((TextView) registered.findViewById(android.R.id.message)).getText().toString());
        registered.findViewById(android.R.id.button1).performClick();
        Intent toLogin = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toLogin.getFlags());
        assertTrue(applications().isEmpty());

        // an application skipping the id card still ends on the success page
        activity = open();
        fillForm("13900000009");
        pickAvatar();
        Dialog idcard = submitAndWaitForDialog();
        idcard.findViewById(R.id.remark_cancel_btn).performClick();
        assertEquals(RegistSucActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", applications().get(0).get("idcard"));

        activity = open();
        fillForm("13900000009");
        pickAvatar();
        // A second submission with the same phone gets the pending message and adds no second row.
        Dialog pending = submitAndWaitForDialog();
        assertEquals("您已提交卖车达人申请，稍后我们的营销顾问会联系您",
                ((TextView) pending.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, applications().size());
    }

    @Test
    public void refusedIdCardShowsTheMessageAndAsksAgain() throws Exception {
        fillForm("13900000009");
        pickAvatar();
        Dialog idcard = submitAndWaitForDialog();
        ((EditText) idcard.findViewById(R.id.idcard_edit)).setText("12345");
        idcard.findViewById(R.id.remark_confirm_btn).performClick();
        // Waits until a toast has appeared while the id-card dialog is still open, because a
        // refused id card keeps the dialog up for another try.
        AppTestRunner.waitFor(() -> idcard.isShowing() && ShadowToast.getLatestToast() != null);
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The earlier submission already stored the application; the refused id card leaves its
        // idcard empty.
        assertEquals("", applications().get(0).get("idcard"));
    }

    @Test
    public void referrerIsSentOnlyWhileFriendChannelIsChecked() throws Exception {
        fillForm("13900000009");
        pickAvatar();
        activity.findViewById(R.id.rb2).performClick();
        type(R.id.friend_name, "李四");
        // Switching to rb3 hides the referrer fields. What was typed there is then left out of the
        // request, and the channel becomes "营销顾问".
        activity.findViewById(R.id.rb3).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.input_layout).getVisibility());
        submitAndWaitForDialog();
        Map<String, Object> rec = applications().get(0);
        assertEquals("营销顾问", rec.get("channel"));
        assertNull(rec.get("referral_name"));
    }
}

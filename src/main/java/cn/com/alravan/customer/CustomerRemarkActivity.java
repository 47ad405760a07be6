/*
 * Lets the user save a remark on a customer, either as a follow-up with a chosen time or as a
 * failure. A radio group switches between the two input panels. Tapping the time row opens a
 * picker activity, whose result arrives in onActivityResult and sets the follow-up timestamp. The
 * "保存" menu item builds POST parameters from the selected panel and sends them through a Volley
 * queue created on first use. On success the screen returns RESULT_OK and finishes, and a handler
 * posts a delayed local broadcast asking list screens to refresh; the dialog and queue are
 * released in onDestroy.
 */
package cn.com.alravan.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.MessageDialog;
import cn.com.alravan.util.Util;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 客户备注
 */
public class CustomerRemarkActivity extends SubPageFragmentActivity {
    /**
     * Set to this activity in onCreate and passed to the progress dialog and the Gson error
     * listener.
     */
    private Context context = null;
    private CustomProgressDialog progressDialog = null;

    private LinearLayout following_layout = null;
    private LinearLayout fail_layout = null;
    private EditText following_ramark_et = null;
    private EditText following_customer_name_et = null;
    private EditText fail_ramark_et = null;
    private EditText fail_customer_name_et = null;
    private RelativeLayout rl_timer = null;
    private TextView tv_timer = null;
    /**
     * Created on the main thread in initViews, so its one handled message, the list refresh
     * broadcast, runs on the UI thread.
     */
    private Handler handler = null;
    private static final int MESSAGE_EXECUTE_CLUE_LIST_REFRESH = 1002;//刷新线索列表页的消息
    /**
     * Stays 0 until the picker returns a value, and doCommint refuses a follow-up save while it is
     * below 1.
     */
    private long following_remark_time_stamp = 0;// 跟进备注中所选择的跟进时间
    /**
     * Matched in onActivityResult to tell the picker's result apart from other results.
     */
    public final static int TIMER_CHOOSE_REQUEST_CODE = 101;// 时间选择器页面的请求码

    private RadioGroup rg = null;
    private MessageDialog messageDialog = null;
    /**
     * Left null until the first save, then reused for every later save.
     */
    private RequestQueue requestQueue = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_remark);
        this.setTitle("客户备注");
        context = this;
        initViews();
    }

    private void initViews() {
        progressDialog = new CustomProgressDialog(context);
        messageDialog = new MessageDialog(this);
        rg = (RadioGroup) findViewById(R.id.rg);
        // The listener reads panel fields that are only assigned further down, which works because
        // it runs on a later check change, not during registration.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // Showing a panel clears that panel's two text fields, so text typed there before
                // switching away is lost; the follow-up timestamp is kept.
                switch (checkedId) {
                    case R.id.following_rb:
                        following_layout.setVisibility(View.VISIBLE);
                        fail_layout.setVisibility(View.GONE);
                        findViewById(R.id.tv_following).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_fail).setVisibility(View.GONE);
                        following_ramark_et.setText("");
                        following_customer_name_et.setText("");
                        break;
                    case R.id.fail_rb:
                        following_layout.setVisibility(View.GONE);
                        fail_layout.setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_following).setVisibility(View.GONE);
                        findViewById(R.id.tv_fail).setVisibility(View.VISIBLE);
                        fail_ramark_et.setText("");
                        fail_customer_name_et.setText("");
                        break;
                }
            }
        });
        following_layout = (LinearLayout) findViewById(R.id.following_layout);
        following_ramark_et = (EditText) following_layout.findViewById(R.id.following_ramark_et);
        following_customer_name_et = (EditText) following_layout.findViewById(R.id.following_customer_name_et);
        rl_timer = (RelativeLayout) following_layout.findViewById(R.id.rl_timer);
        rl_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerChooseFun();
            }
        });
        tv_timer = (TextView) following_layout.findViewById(R.id.tv_timer);
        fail_layout = (LinearLayout) findViewById(R.id.fail_layout);
        fail_ramark_et = (EditText) fail_layout.findViewById(R.id.fail_ramark_et);
        fail_customer_name_et = (EditText) fail_layout.findViewById(R.id.fail_customer_name_et);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_EXECUTE_CLUE_LIST_REFRESH:
                        // The action and extra match the filter registered by
                        // HomeCustomerMainFragment, whose receiver then updates its badge.
                        Intent intent = new Intent("jpush_message_broadcast");
                        intent.putExtra("isNeedRefreshList", true);
                        ((GlobalVariable) getApplication()).getLbm().sendBroadcast(intent);
                        break;
                }
            }
        };
    }


    /**
     * 创建标题栏右侧按钮、选择菜单
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the value onOptionsItemSelected matches to start the save.
        menu.add(Menu.NONE, 1, Menu.NONE, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 当选择一个菜单项
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                doCommint();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 客户备注接口通信
     */
    private void doCommint() {
        FileUtil.saveLog("客户备注接口通信");
        showLoadingDialog();
        final HashMap<String, String> params = new HashMap<String, String>();
        // buyer_id comes from the launching intent; customer_source is always sent as "2".
        params.put("buyer_id", getIntent().getStringExtra("buyer_id"));// 获取客户备注接口需要的查询条件参数1，用户buyer_id，由客户列表的接口返回到客户卡片里，
        params.put("customer_source", "2");

        // With no button checked neither case runs, and only buyer_id and customer_source are
        // sent.
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.following_rb:
                // The loading dialog is already showing at this point, so it must be dismissed
                // before returning, or it would stay on screen.
                if (following_remark_time_stamp < 1) {// 跟进标注
                    messageDialog.showDialogMessage("请设置跟进时间");
                    dismissLoadingDialog();
                    return;
                }
                // Follow-up sends action_status "6" and failure sends "5"; in both, the first
                // field's trimmed text goes under defeat_reason and the second's under remark, and
                // a blank field is left out.
                params.put("action_status", "6");
                if (StringUtils.isNotBlank(following_ramark_et.getText().toString()))
                    params.put("defeat_reason", following_ramark_et.getText().toString().trim());
                if (StringUtils.isNotBlank(following_customer_name_et.getText().toString()))
                    params.put("remark", following_customer_name_et.getText().toString().trim());
                // The timestamp is sent as its decimal string, and only for follow-ups.
                params.put("date", following_remark_time_stamp + "");
                break;
            case R.id.fail_rb:
                params.put("action_status", "5");
                if (StringUtils.isNotBlank(fail_ramark_et.getText().toString()))
                    params.put("defeat_reason", fail_ramark_et.getText().toString().trim());
                if (StringUtils.isNotBlank(fail_customer_name_et.getText().toString()))
                    params.put("remark", fail_customer_name_et.getText().toString().trim());
                break;
        }
        // 1: POST
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1, ((GlobalVariable) this.getApplication()).getCustomerStatusAPI(), BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean bean) {
                        dismissLoadingDialog();
                        FileUtil.saveLog("客户备注接口通信成功");
                        setResult(RESULT_OK);
                        // finish runs right away, and the refresh broadcast follows about 1000 ms
                        // later from the queued handler message.
                        handler.sendEmptyMessageDelayed(MESSAGE_EXECUTE_CLUE_LIST_REFRESH, 1000);// 延时刷新线索列表
                        finish();
                    }
                }, new GsonErrorListener(context) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // On failure only the dialog closes; the screen stays open with its input so the
                // save can be tried again.
                dismissLoadingDialog();
                FileUtil.saveLog("客户备注接口通信失败");
            }
        }, params);
        // All saves share one request queue, which is stopped in onDestroy.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(gsonRequest);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before its reference is cleared, and stopping the queue ends
        // work on any request still pending.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    private void showLoadingDialog() {
        // The isShowing check keeps a second save tap from showing the dialog again.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setTouchAble(false);
            progressDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onPause() {
        GlobalVariable.getInstance().umengOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalVariable.getInstance().umengOnResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 跟进备注时间日期选择
        if (TIMER_CHOOSE_REQUEST_CODE == requestCode) {
            if (RESULT_OK == resultCode) {
                // A missing extra yields 0, which leaves the follow-up save blocked.
                following_remark_time_stamp = data.getLongExtra("timestamp", 0);
                // The year of the chosen time is compared with the current year: a time in this
                // year shows as month, day, hour and minute, and any other year adds the year in
                // front.
                if (StringUtils.equalsIgnoreCase(Util.changeDate(following_remark_time_stamp, "yyyy"), Util.changeDate(Util.getCurUnixTime(), "yyyy"))) {
                    tv_timer.setText(Util.changeDate(following_remark_time_stamp, "MM月dd日 HH:mm"));
                } else {
                    tv_timer.setText(Util.changeDate(following_remark_time_stamp, "yyyy年MM月dd日 HH:mm"));
                }
            }
        }
    }

    /**
     * 时间日期选择器
     */
    private void timerChooseFun() {
        Intent intent = new Intent(this, CustomerFollowingRemarkTimerChooseActivity.class);
        // A blank label means no time has been picked yet. The default is then the current time
        // plus 3600, formatted to "yyyy-MM-dd HH" and parsed back, which drops minutes and
        // seconds; at 14:25 the picker opens at 15:00.
        if (StringUtils.isBlank(tv_timer.getText().toString())) {
            intent.putExtra("timestamp", Util.changeDate2TimeStamp(Util.changeDate(Util.getCurUnixTime() + 3600, "yyyy-MM-dd HH"), "yyyy-MM-dd HH"));// 当前时间加上一个小时的整时
        } else {
            intent.putExtra("timestamp", following_remark_time_stamp);
        }
        startActivityForResult(intent, TIMER_CHOOSE_REQUEST_CODE);
    }
}

/*
 * Shows the signed-in user's monthly performance: a header with the month, date range and counts,
 * and a list of brand groups with ranked sales entries for two scopes, switched by two radio
 * buttons. onCreate builds the views and the adapter, then getDataFromServer posts the request.
 * Its Volley callbacks only store the response and post INITVIEW or HTTP_ERROR to handler. On
 * INITVIEW, initAdapterData flattens the response into two row lists, then showData fills the
 * header and hands both lists to MyAchievementAdapter, so that order must hold. Picking an entry
 * from the month dialog reloads the whole page for that month's timestamp.
 */
package cn.com.alravan.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.AchievementSalesBean;
import cn.com.alravan.beans.CustomerClueBean;
import cn.com.alravan.beans.CustomerClueTypeBean;
import cn.com.alravan.beans.LoginBean;
import cn.com.alravan.beans.MyAchievementBaseBean;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAchievementActivity extends SubPageFragmentActivity {

    private static final String LOGTAG = "MyAchievementActivity:";

    /**
     * Message codes for handler: INITVIEW is posted after a successful load and HTTP_ERROR after a
     * failed one.
     */
    private static final int INITVIEW = 1001;
    private static final int HTTP_ERROR = INITVIEW + 1;

    private RelativeLayout month_select_btn;
    private ListView listView;
    private TextView month;
    private TextView date_scope, ask_cnt, reply_cnt, reply_rate, customer_cnt;
    private RadioButton rb1, rb2;

    /**
     * Month labels shown in the month picker and the timestamps sent back for them. Both come from
     * the same response and are read by the same index, so entry i of one must match entry i of
     * the other.
     */
    private List<String> monthsData;
    private List<Long> timestampData;
    private long currentMonth;
    private MyAchievementAdapter adapter;
    private CustomProgressDialog customProgressDialog;
    private RequestQueue mRequestQueue;
    private MyAchievementBaseBean.MyAchievementBean achievementBean;
    private Handler handler;
    /**
     * Flattened rows for the two scopes. List 1 comes from the local clue data and is shown by rb1
     * as adapter type 0; list 2 comes from the national data and is shown by rb2 as type 1.
     */
    private List<CustomerClueTypeBean> customerClueList1, customerClueList2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_achievement);
        setTitle("我的业绩");
        customerClueList1 = new ArrayList<>();
        customerClueList2 = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listView);
        // The header is added to the ListView rather than laid out above it, so the month button,
        // counts and radio buttons scroll together with the rows.
        LinearLayout headerView = (LinearLayout) LayoutInflater.from(MyAchievementActivity.this).inflate(R.layout.my_achievement_header, null);
        month_select_btn = (RelativeLayout) headerView.findViewById(R.id.month_select_btn);
        month_select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GlobalVariable) getApplication()).umengEvent(MyAchievementActivity.this, "PERFORMANCE_TIME");
                // monthsData is null until the first response arrives and empty when the response
                // had no months. In either case the tap does nothing beyond the event report.
                if (monthsData != null && monthsData.size() > 0) {
                    showHistoryMonth();
                }
            }
        });
        month = (TextView) headerView.findViewById(R.id.month);
        date_scope = (TextView) headerView.findViewById(R.id.date_scope);
        ask_cnt = (TextView) headerView.findViewById(R.id.ask_cnt);
        reply_cnt = (TextView) headerView.findViewById(R.id.reply_cnt);
        reply_rate = (TextView) headerView.findViewById(R.id.reply_rate);
        customer_cnt = (TextView) headerView.findViewById(R.id.customer_cnt);

        rb1 = (RadioButton) headerView.findViewById(R.id.rb1);
        rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
                // Radio buttons also fire when they become unchecked, so the type is switched only
                // for the one becoming checked. The adapter keeps both lists, and only the choice
                // of list changes.
                if (ischecked) {
                    adapter.setType(0);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        rb2 = (RadioButton) headerView.findViewById(R.id.rb2);
        rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // The event is reported on every change of rb2, checked or unchecked, because the
            // report comes before the ischecked test.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
                ((GlobalVariable) getApplication()).umengEvent(MyAchievementActivity.this, "PERFORMANCE_ALL");
                if (ischecked) {
                    adapter.setType(1);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.addHeaderView(headerView);
        adapter = new MyAchievementAdapter(MyAchievementActivity.this);
        // Type 0 is the rb1 list.
        adapter.setType(0);
        listView.setAdapter(adapter);
        // Built on the UI thread in onCreate, so its messages run there and may touch views. The
        // response callbacks only post messages to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INITVIEW: {
                        // initAdapterData must run first: showData passes customerClueList1 and
                        // customerClueList2 to the adapter, and they hold the new rows only after
                        // it has run.
                        initAdapterData();
                        showData();
                        dismissDialog();
                        break;
                    }
                    case HTTP_ERROR: {
                        // On failure the header and the list keep whatever the previous load
                        // showed.
                        dismissDialog();
                        break;
                    }
                }
            }
        };

        // 0 asks for the default month; see the month parameter below.
        getDataFromServer(0);
    }

    /**
     * Starts one request for the given month and shows the progress dialog, which handler
     * dismisses when either callback posts its message. The queue is created on first use and
     * reused by later month picks.
     */
    private void getDataFromServer(long currentMonth) {
        showDialog();
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        // Without login data the request still goes out, with an empty user_id, rather than being
        // skipped.
        String current_user_id = "";
        LoginBean.LoginDataBean loginDataBean = ((GlobalVariable) getApplication()).getLoginData();
        if (loginDataBean != null && loginDataBean.getUser() != null) {
            current_user_id = loginDataBean.getUser().getId();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", current_user_id);
        // 0 means the default (current) month
        if (currentMonth != 0) {
            params.put("month", String.valueOf(currentMonth));
        }
        GsonRequest<MyAchievementBaseBean> myInquiryRequest = new GsonRequest<>(this, 1,
                ((GlobalVariable) getApplication()).getSalesPerformanceAPI(),
                MyAchievementBaseBean.class, new Response.Listener<MyAchievementBaseBean>() {
            @Override
            public void onResponse(MyAchievementBaseBean response) {
                // getData() may return null. In that case showData leaves the header unchanged,
                // and initAdapterData leaves the previous rows in place.
                achievementBean = response.getData();
                handler.sendEmptyMessage(INITVIEW);
                FileUtil.saveLog(LOGTAG + "getDataFromServer|onResponse");
            }

        }, new GsonErrorListener(MyAchievementActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                handler.sendEmptyMessage(HTTP_ERROR);
                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
            }

        }, params);
        mRequestQueue.add(myInquiryRequest);
    }

    /**
     * Fills the header from achievementBean and pushes the current row lists into the adapter. A
     * missing months list becomes two empty lists, which disables the month picker. The radio
     * labels come from each scope's range_des, and the month gets the 月 suffix, so a month of 7
     * shows as 7月.
     */
    private void showData() {
        if (achievementBean != null) {
            if (achievementBean.getMonths() != null) {
                monthsData = achievementBean.getMonths();
                timestampData = achievementBean.getTimestamp();
            } else {
                monthsData = new ArrayList<>();
                timestampData = new ArrayList<>();
            }
            rb1.setText(achievementBean.getCustomer_clue().getLocal().getRange_des());
            rb2.setText(achievementBean.getCustomer_clue().getNational().getRange_des());
            month.setText(achievementBean.getMonth() + "月");
            date_scope.setText(achievementBean.getDate_scope());
            ask_cnt.setText(achievementBean.getAsk_cnt());
            reply_cnt.setText(achievementBean.getReply_cnt());
            reply_rate.setText(achievementBean.getReply_rate());
            customer_cnt.setText(achievementBean.getCustomer_cnt());
        }
        // These guards only keep the adapter from ever receiving a null list.
        if (customerClueList1 == null) {
            customerClueList1 = new ArrayList<>();
        }
        if (customerClueList2 == null) {
            customerClueList2 = new ArrayList<>();
        }
        adapter.setAdapterData(customerClueList1, customerClueList2);
        adapter.notifyDataSetChanged();

    }

    /**
     * Flattens the response into two row lists, replacing both only when a response is present.
     * For each brand group it adds one header row with view_type 0, holding the brand, count and
     * desc, then one row per sales entry with rank, id, name, avatar, phone, dealer and light. For
     * example, brands A and B with 3 and 1 sales entries give six rows: A, s1, s2, s3, B, s4.
     */
    private void initAdapterData() {
        if (achievementBean != null) {
            customerClueList1 = new ArrayList<>();
            customerClueList2 = new ArrayList<>();
            if (achievementBean.getCustomer_clue().getLocal().getList() != null) {
                for (CustomerClueBean.CustomerClueListBean bean : achievementBean.getCustomer_clue().getLocal().getList()) {
                    CustomerClueTypeBean customerClueTypeBean = new CustomerClueTypeBean();
                    customerClueTypeBean.setView_type(0);
                    customerClueTypeBean.setBrand_name(bean.getBrand_name());
                    customerClueTypeBean.setCustomer_cnt(bean.getCustomer_cnt());
                    customerClueTypeBean.setDesc(bean.getDesc());
                    customerClueList1.add(customerClueTypeBean);
                    if (bean.getSales_list() != null) {
                        for (AchievementSalesBean salesBean : bean.getSales_list()) {
                            // Sales rows leave view_type at the bean's own value, and the adapter
                            // draws a ranked row only when that value is 1.
                            CustomerClueTypeBean customerClueTypeBean1 = new CustomerClueTypeBean();
                            customerClueTypeBean1.setRank(salesBean.getRank());
                            customerClueTypeBean1.setId(salesBean.getId());
                            customerClueTypeBean1.setName(salesBean.getName());
                            customerClueTypeBean1.setAvatar(salesBean.getAvatar());
                            customerClueTypeBean1.setPhone(salesBean.getPhone());
                            customerClueTypeBean1.setDealer_name(salesBean.getDealer_name());
                            customerClueTypeBean1.setLight(salesBean.getLight());
                            customerClueList1.add(customerClueTypeBean1);
                        }
                    }
                }
            }
            // Same flattening for the national scope, into customerClueList2, which the adapter
            // shows as type 1.
            if (achievementBean.getCustomer_clue().getNational().getList() != null) {
                for (CustomerClueBean.CustomerClueListBean bean : achievementBean.getCustomer_clue().getNational().getList()) {
                    CustomerClueTypeBean customerClueTypeBean = new CustomerClueTypeBean();
                    customerClueTypeBean.setView_type(0);
                    customerClueTypeBean.setBrand_name(bean.getBrand_name());
                    customerClueTypeBean.setCustomer_cnt(bean.getCustomer_cnt());
                    customerClueTypeBean.setDesc(bean.getDesc());
                    customerClueList2.add(customerClueTypeBean);
                    if (bean.getSales_list() != null) {
                        for (AchievementSalesBean salesBean : bean.getSales_list()) {
                            CustomerClueTypeBean customerClueTypeBean1 = new CustomerClueTypeBean();
                            customerClueTypeBean1.setRank(salesBean.getRank());
                            customerClueTypeBean1.setId(salesBean.getId());
                            customerClueTypeBean1.setName(salesBean.getName());
                            customerClueTypeBean1.setAvatar(salesBean.getAvatar());
                            customerClueTypeBean1.setPhone(salesBean.getPhone());
                            customerClueTypeBean1.setDealer_name(salesBean.getDealer_name());
                            customerClueTypeBean1.setLight(salesBean.getLight());
                            customerClueList2.add(customerClueTypeBean1);
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void showHistoryMonth() {
        AlertDialog alertPicDlg = null;
        if (null == alertPicDlg) {
            alertPicDlg = new AlertDialog.Builder(this).setAdapter(new HistoryMonthAdapter(monthsData),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Relies on timestampData being at least as long as monthsData;
                            // showData replaces both together from one response.
                            currentMonth = timestampData.get(which);
                            getDataFromServer(currentMonth);
                        }
                    }).create();
        }
        alertPicDlg.setCanceledOnTouchOutside(true);
        alertPicDlg.show();
    }

    /**
     * Rows of the month picker dialog. It holds the list it was given, and a null list shows no
     * rows.
     */
    private class HistoryMonthAdapter extends BaseAdapter {

        private List<String> monthList = null;

        public HistoryMonthAdapter(List<String> historyMonth) {
            monthList = historyMonth;
        }

        @Override
        public int getCount() {
            return monthList != null ? monthList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return monthList != null ? monthList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            convertView = LayoutInflater.from(MyAchievementActivity.this).inflate(R.layout.askpricehistory_month,
                    null);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_month);
            textView.setText(monthList.get(position));
            return convertView;
        }
    }

    /**
     * Creates a progress dialog only when none is held. dismissDialog drops the reference, so each
     * load gets a new dialog.
     */
    private void showDialog() {
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this);
            customProgressDialog.setTouchAble(true);
        }
        customProgressDialog.show();
    }

    private void dismissDialog() {
        if (customProgressDialog != null) {
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
            // Clearing the field makes the next showDialog build a new dialog instead of reusing
            // this one.
            customProgressDialog = null;
        }
    }

    /**
     * The umeng hooks bracket the platform calls: resume is reported before super.onResume, and
     * pause after super.onPause.
     */
    @Override
    protected void onResume() {
        ((GlobalVariable) getApplication()).umengOnResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((GlobalVariable) getApplication()).umengOnPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a progress dialog that is still showing from outliving the
        // activity's window.
        if (customProgressDialog != null) {
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
            customProgressDialog = null;
        }
        if (mRequestQueue != null) {
            // Stopping the queue halts its dispatcher threads, so no further queued requests are
            // processed once the activity is gone.
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

}

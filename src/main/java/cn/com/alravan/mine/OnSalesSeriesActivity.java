/*
 * Shows a server-supplied list of brands with their car series, lets the user tick the series to
 * sell, and submits the ids of the unticked series back to the server. onCreate builds a Handler
 * whose GET_DATA, INITVIEW and HTTP_ERROR messages set the order of the load: show progress,
 * fetch, then either fill the list or just hide progress. Selection state lives in the bean
 * objects shared with OnSalesSeriesAdapter, so taps change the same list the submit button later
 * reads. When action is not 1, the back key, home-up button and sliding menu are all disabled, and
 * only a confirmed successful submit moves on to HomeActivity.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.beans.LoginBean;
import cn.com.alravan.beans.OnSalesSeriesListBaseBean;
import cn.com.alravan.more.FeedbackActivity;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择上架车系的activity
 *
 */
public class OnSalesSeriesActivity extends SubPageFragmentActivity {
    private static final String LOGTAG = "OnSalesSeriesActivity:";
    /**
     * Message codes handled by the Handler built in onCreate; they only need to differ from one
     * another.
     */
    private static final int GET_DATA = 1001; //获取数据
    private static final int INITVIEW = 1002; //刷新listview
    private static final int HTTP_ERROR = 1003; //http请求失败
    private ExpandableListView expandableListView; //可折叠列表
    private TextView footerViewBtn; //意见反馈按钮
    private TextView commitBtn; //提交按钮
    private Handler handler = null; //消息处理器
    private CustomProgressDialog customProgressDialog = null; //进度条对话框
    /**
     * Read from the "action" intent extra; an absent extra yields 0, which is treated like any
     * other non-1 source.
     */
    private int action = 1; //页面来源，不为1时禁止返回和侧滑
    private OnSalesSeriesAdapter adapter; //listview的适配器
    private List<OnSalesSeriesListBaseBean.OnSalesSeriesListBean> dataList; //服务端返回的数据
    private CustomDialog customDialog; //提示框
    /**
     * Replaced on each list response; it gates group and child taps, the submit button's
     * visibility and the adapter's enabled styling.
     */
    private boolean can_set_series = false; //从服务端获取的状态坐决定提交按钮是否显示
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue; //页面共用的请求队列

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.on_sales_series); //设置页面布局
        setTitle("选择销售车系");
        action = getIntent().getIntExtra("action", 0); //获取从哪个页面过来的
        // Together with onKeyDown swallowing back for the same condition, these calls leave the
        // success dialog's confirm button as the only way off this page.
        if (action != 1) {
            setSlidingMenu(false); //禁止滑动
            getActionBar().setDisplayHomeAsUpEnabled(false); //设置动作栏
            getActionBar().setHomeButtonEnabled(false); //设置动作栏
        }
        //消息处理器
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GET_DATA: //如果是获取数据
                        // Passing true leaves a newly created progress dialog touchable, with its
                        // default cancel behaviour.
                        showDialog(true); //显示进度条
                        getCityDataFromServer(); //从服务端获取数据
                        break;
                    case INITVIEW: //如果是获取数据成功
                        // The list is filled before progress is hidden, after the success callback
                        // has prepared dataList and can_set_series.
                        refreshListView(); //显示数据
                        dismissDialog(); //隐藏进度条
                        break;
                    case HTTP_ERROR: //如果是请求服务端接口失败
                        dismissDialog(); //隐藏进度条
                        break;
                }
            }
        };
        initView(); //初始化页面
        // The first load starts only after initView has created the adapter and list that the
        // success path fills.
        handler.sendEmptyMessage(GET_DATA); //发送消息，获取数据
    }

    /**
     * 初始化页面
     */
    private void initView() {
        commitBtn = (TextView) findViewById(R.id.commitBtn); //提交按钮
        commitBtn.setClickable(false); //不可点击
        commitBtn.setOnClickListener(new View.OnClickListener() { //对提交按钮点击进行监听
            @Override
            public void onClick(View v) {
                // Submit logic runs only when the adapter holds at least one brand; otherwise the
                // click does nothing.
                boolean commitFlg = true; //控制是否执行提交逻辑
                String tip = ""; //提示信息
                // This is the same list the tap handlers change, so it reflects every tick made
                // since loading.
                List<OnSalesSeriesListBaseBean.OnSalesSeriesListBean> adapterData = adapter.getData(); //获取要展示的数据
                if (null != adapterData && adapterData.size() > 0) { //如果服务端成功返回车系信息
                    int carSeriesCount = 0; //车系数
                    int selectedCount = 0; //选中的车系数
                    String unSelectedSeries = ""; //未被选择的车系id
                    // Counts all series and collects the unselected ids; a series counts as
                    // selected only when its status is exactly 1.
                    for (OnSalesSeriesListBaseBean.OnSalesSeriesListBean listBean : adapterData) { //遍历品牌
                        for (OnSalesSeriesListBaseBean.CarSeriesBean bean : listBean.getSeries()) { //遍历车系信息
                            carSeriesCount++; //车系总数加一
                            if (1 == bean.getStatus()) { //如果车系是选中的
                                selectedCount++; //选中的车系数加一
                            } else { //如果车系是未选中的
                                // Ids are joined with commas, e.g. unselected ids 7 and 9 give
                                // "7,9," here and "7,9" after the trim below.
                                unSelectedSeries += bean.getId() + ","; //把车系的id拼接入要提交服务端的数据
                            }
                        }
                    }
                    if (unSelectedSeries.length() > 0) { //如果存在未选中的车系信息
                        unSelectedSeries = unSelectedSeries.substring(0, unSelectedSeries.length() - 1); //则把字符串最后一个逗号剪掉
                    }
                    // With more than 3 series at least 3 must be selected, e.g. 5 series with 2
                    // selected shows the 3-series tip; with 3 or fewer at least 1 must be, e.g. 3
                    // series with none selected shows the 1-series tip, while 4 series with 3
                    // selected passes.
                    if (carSeriesCount > 3 && selectedCount < 3) { //如果车系总大于3个却少于3个选择的时候
                        tip = "您至少要选择3个车系进行销售"; //给错误文字赋值
                        commitFlg = false; //不可以提交数据
                    } else if (carSeriesCount <= 3 && selectedCount < 1) { //如果车系不超过3个且没有车系选中时候
                        tip = "您至少要选择1个车系进行销售"; //给错误文字赋值
                        commitFlg = false; //不可以提交数据
                    }
                    if (commitFlg) { //如果可以提交
                        //友盟统计提交销售车系按钮点击数据
                        ((GlobalVariable) getApplication()).umengEvent(OnSalesSeriesActivity.this, "SALE_SUBMIT");
                        // Sends the unselected ids, so an empty string here means every series was
                        // selected.
                        doSetCarSeriesCommit(unSelectedSeries); //开始提交数据
                    } else { //如果不可以提交
                        //创建一个提示框
                        CustomDialog.Builder builder = new CustomDialog.Builder(
                                OnSalesSeriesActivity.this, "", "确定");
                        builder.content(tip); //设置对话框上的文字
                        builder.contentColor(getResources().getColor(R.color.gray_color2)); //制定文字对应颜色
                        builder.positiveColor(getResources().getColor(R.color.red_color));
                        //创建一个自定义的对话框
                        customDialog = builder.build();
                        // Both buttons only close the tip and leave the user's selection untouched
                        // for another try.
                        customDialog.setClickListener(new CustomDialog.ClickListener() {
                            @Override
                            public void onConfirmClick() {
                                customDialog.dismiss(); //对话框消失
                            }

                            @Override
                            public void onCancelClick() {
                                customDialog.dismiss(); //对话框消失
                            }
                        });
                        customDialog.show(); //显示对话框
                    }
                }
            }
        });
        //列表
        expandableListView = (ExpandableListView) findViewById(R.id.expendlist);
        dataList = new ArrayList<OnSalesSeriesListBaseBean.OnSalesSeriesListBean>();
        // The adapter starts with no data; refreshListView hands it dataList after the first
        // successful load.
        adapter = new OnSalesSeriesAdapter(this); //创建适配器
        //隐藏分组指示符号
        expandableListView.setGroupIndicator(null);
        //监听列表上分组的点击事件
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // When the server disallows changes, taps are ignored; returning true consumes the
                // group tap either way, so the list never collapses or expands a group on its own.
                if (can_set_series) { //如果可以设置车系
                    adapter.onClickGroupCk(groupPosition); //更新分组是否被选中
                }
                return true;
            }
        });
        //监听车系条目点击事件
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Toggling a series also recomputes its brand's check mark inside the adapter.
                if (can_set_series) { //如果可以设置车系
                    adapter.onClickChildCk(groupPosition, childPosition); //更新车系是否被选中
                }
                return true;
            }
        });
        //增加列表底部的意见反馈面板
        LinearLayout footerview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.on_sales_series_footerview, null);
        footerViewBtn = (TextView) footerview.findViewById(R.id.feedbackBtn);
        footerViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnSalesSeriesActivity.this,
                        FeedbackActivity.class); //跳转到意见反馈页面
                startActivity(intent);
            }
        });
        // Added before any adapter is set, so the feedback link sits below the brand list once it
        // is loaded.
        expandableListView.addFooterView(footerview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((GlobalVariable) getApplication()).umengOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((GlobalVariable) getApplication()).umengOnResume(this);
    }

    /**
     * 从服务端获取车系数据
     */
    private void getCityDataFromServer() {
        // The URL comes from the application object; the request goes through the activity's
        // shared queue.
        String url = ((GlobalVariable) getApplication()).getCarSeriesListAPI(); //接口URL
        RequestQueue mQueue = getRequestQueue(); //获取请求队列
        GsonRequest<OnSalesSeriesListBaseBean> gosnRequest =
                new GsonRequest<OnSalesSeriesListBaseBean>(this, 1, url,
                        OnSalesSeriesListBaseBean.class, new Response.Listener<OnSalesSeriesListBaseBean>() { //请求成功会进入这个监听器
                    @Override
                    public void onResponse(OnSalesSeriesListBaseBean baseBean) {
                        // getData() is used without a null check; a null brands list is replaced
                        // with an empty one so later size() calls and the adapter always see a
                        // list.
                        dataList = baseBean.getData().getBrands(); //获取车系数据集合
                        can_set_series = baseBean.getData().isCan_set_series(); //获取是否可以设置车系,true-可以设置；false-不可以设置，以此决定提交按钮是否显示
                        if (dataList == null) { //如果服务端返回的数据集合为空
                            dataList = new ArrayList<OnSalesSeriesListBaseBean.OnSalesSeriesListBean>(); //将数据集创建为一个空集合
                        } else {
                            //如果服务端返回的数据集不为空则遍历集合，勾选上相对于的品牌
                            for (OnSalesSeriesListBaseBean.OnSalesSeriesListBean bean : dataList) { //遍历车系集合
                                // A brand's checked flag is rebuilt from its series, e.g. statuses
                                // 0,1,0 check the brand and all 0 leave it unchecked.
                                bean.setChecked(false); //将品牌勾选去除
                                for (OnSalesSeriesListBaseBean.CarSeriesBean item : bean.getSeries()) { //遍历集合
                                    if (1 == item.getStatus()) { //如果车系被选择
                                        bean.setChecked(true); //则该品牌也被选择
                                        break;
                                    }
                                }
                            }
                        }
                        // Rendering is posted to the handler only after the state above is ready.
                        handler.sendEmptyMessage(INITVIEW);
                        FileUtil.saveLog(LOGTAG + "getCityDataFromServer|onResponse");
                    }
                }, new GsonErrorListener(this) { //请求失败会进入这个监听器
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        FileUtil.saveLog(LOGTAG + "getCityDataFromServer|onGsonErrorRespinse");
                        // Only hides progress; the list keeps whatever it showed before.
                        handler.sendEmptyMessage(HTTP_ERROR); //发送消息失败消息，隐藏进度条
                    }
                }, null);
        mQueue.add(gosnRequest); //发起请求
    }

    /**
     * 提交车系，设置被选中的车系
     *
     * @param un_series_ids 未被选中的车系id
     */
    private void doSetCarSeriesCommit(String un_series_ids) {
        // false makes a newly created progress dialog non-touchable and non-cancelable; since
        // dismissDialog clears the field, this normally builds a fresh dialog with these stricter
        // settings.
        showDialog(false); //提交的时候显示进度条
        String url = ((GlobalVariable) getApplication()).getSetCarSeriesListAPI(); //接口URL
        HashMap<String, String> params = new HashMap<String, String>(); //请求参数容器
        params.put("series_ids", un_series_ids); //将提交数据添加入请求参数
        // When every series is selected, the id string is empty, and no params map is sent at all
        // rather than an empty series_ids.
        if (un_series_ids == null || "".equals(un_series_ids.trim())) { //如果提交数据为空，则将请求参数置为空
            params = null;
        }
        RequestQueue mQueue = getRequestQueue(); //获取请求队列
        GsonRequest<BaseJsonBean> gosnRequest =
                new GsonRequest<BaseJsonBean>(OnSalesSeriesActivity.this, 1, url,
                        BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {
                        dismissDialog(); //隐藏进度条
                        //创建一个提示框
                        CustomDialog.Builder builder = new CustomDialog.Builder(
                                OnSalesSeriesActivity.this, "", "确定");
                        builder.content("您所设置的销售车系已提交"); //设置对话框上的文字
                        builder.contentColor(getResources().getColor(R.color.gray_color2));
                        builder.positiveColor(getResources().getColor(R.color.red_color));
                        //创建一个自定义的对话框
                        customDialog = builder.build();
                        // Non-cancelable so the user must press the button, which is the only exit
                        // when action is not 1.
                        customDialog.setCancelable(false); //对话框不能使用返回按钮取消
                        customDialog.setClickListener(new CustomDialog.ClickListener() {
                            @Override
                            public void onConfirmClick() {
                                customDialog.dismiss(); //对话框消失
                                // From source 1 the dialog just closes and back stays usable;
                                // otherwise the page is replaced by HomeActivity because back is
                                // blocked here.
                                if (action != 1) {
                                    Intent it = new Intent(OnSalesSeriesActivity.this, HomeActivity.class); //跳转到首页
                                    startActivity(it);
                                    finish();
                                }
                            }

                            @Override
                            public void onCancelClick() {
                                customDialog.dismiss(); //对话框消失
                            }
                        });
                        customDialog.show(); //显示对话框
                        FileUtil.saveLog(LOGTAG + "doSetCarSeriesCommit|onResponse");

                        // Runs right after the dialog is shown, without waiting for the user:
                        // clears need_set_series on the stored login user and writes the login
                        // data back.
                        LoginBean.LoginDataBean data = ((GlobalVariable) getApplication()).getLoginData();
                        data.getUser().setNeed_set_series(false);
                        ((GlobalVariable) getApplication()).setLoginData(data);


                        // Local broadcast under this action string with isNeedRefreshList set, for
                        // any receiver registered on the application's LocalBroadcastManager.
                        Intent intent = new Intent("AskPriceTodayFragment_broadcast");
                        intent.putExtra("isNeedRefreshList", true);
                        GlobalVariable.getInstance().getLbm().sendBroadcast(intent);


                    }
                }, new GsonErrorListener(this) {

                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        FileUtil.saveLog(LOGTAG + "doSetCarSeriesCommit|onGsonErrorRespinse");
                        // Same path as a failed load: only the progress dialog is hidden, and the
                        // selection stays as the user left it.
                        handler.sendEmptyMessage(HTTP_ERROR); //发送消息失败消息，隐藏进度条
                    }
                }, params);
        mQueue.add(gosnRequest); //发起请求
    }

    /**
     * 初始化列表
     */
    private void refreshListView() {
        // Hands over the same list instance, so adapter taps change dataList directly.
        adapter.setData(dataList, can_set_series); //设置适配器要展示的数据
        // Setting the adapter again on each load binds the list to the new data before groups are
        // expanded.
        expandableListView.setAdapter(adapter); //给列表更新适配器
        adapter.notifyDataSetChanged(); //通知更新列表
        int groupCount = expandableListView.getCount(); //获取展示分组数量
        // Groups are expanded by index so each brand shows its series without a tap, since group
        // taps never toggle expansion.
        for (int i = 0; i < groupCount; i++) { //遍历分组，设置所有分组都被展开
            expandableListView.expandGroup(i);
        }
        if (dataList.size() > 0) { //如果车系信息总数大于0
            commitBtn.setClickable(true); //提交按钮可以点击
        }
        // Hidden entirely when the server disallows changes, so no submit can be made.
        if (can_set_series) { //如果可以设置车系
            commitBtn.setVisibility(View.VISIBLE); //提交按钮可见
        } else { //如果不可以设置车系
            commitBtn.setVisibility(View.GONE); //提交按钮不可见
        }
    }

    /**
     * 显示进度条
     */
    private void showDialog(boolean canCancel) {
        // canCancel only applies when a new dialog is created here; an existing one is shown with
        // its earlier settings.
        if (customProgressDialog == null) { //如果自定义提示框对象为null
            customProgressDialog = new CustomProgressDialog(this);
            customProgressDialog.setTouchAble(true);
            if (!canCancel) {
                customProgressDialog.setTouchAble(false);
                customProgressDialog.setCancelable(false);
                customProgressDialog.setCanceledOnTouchOutside(false);
            }
        }
        customProgressDialog.show();
    }

    /**
     * 进度条隐藏
     */
    private void dismissDialog() { //隐藏进度条
        if (customProgressDialog != null) { //如果自定义提示框对象不为null
            if (customProgressDialog.isShowing()) { //如果提示框在显示中
                customProgressDialog.dismiss(); //隐藏自定义提示框
            }
            // Clearing the field makes the next showDialog build a new dialog with that call's
            // cancel setting.
            customProgressDialog = null; //置为null
        }
    }

    /**
     * 获取页面共用的请求队列
     */
    private RequestQueue getRequestQueue() {
        // One queue per activity, built from the application context and shared by the load and
        // submit requests.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * activity生命周期结束置空变量
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue and drops the reference, so a later getRequestQueue call would build a
        // new one.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        // Dismisses a still-showing progress dialog as the activity goes away.
        if (customProgressDialog != null) {
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
            customProgressDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed whenever action is not 1; other keys, and back from source 1, get the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && action != 1) {
            //这里什么也不做
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

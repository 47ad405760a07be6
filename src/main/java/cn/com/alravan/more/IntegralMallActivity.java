/*
 * Shows a paged list of goods that can be bought with points, with the user's point balance in a
 * list header and a load-more footer below. The Volley listeners only store results in fields such
 * as mallList, isDataEnd, address and my_integral_count, then post a code to the handler, which
 * updates the views. The first page of up to 30 items comes from the index API. Later pages come
 * from the mall API and are keyed by the create_time of the last shown row. Each non-empty first
 * page is written to a private file and read back on the next launch, so cached rows show while a
 * refresh runs. isRefreshFlag marks a request in flight and gates pull-to-refresh and load-more.
 */
package cn.com.alravan.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.GoodsDataBaseBean;
import cn.com.alravan.beans.GoodsDataBean;
import cn.com.alravan.beans.GoodsMainBaseBean;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import cn.com.alravan.widget.actionbarpulltorefresh.PullToRefreshLayout;
import cn.com.alravan.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IntegralMallActivity extends SubPageFragmentActivity implements
        OnRefreshListener {
    private CustomProgressDialog progressDialog;
    private PullToRefreshLayout mPullToRefreshLayout = null;
    private IntegralMallAdapter adapter;
    private RequestQueue mQueue;
    private ListView mListView;
    /**
     * Beans of the most recent response only; every response replaces it, and getAdapterData turns
     * it into rows.
     */
    private List<GoodsDataBean> mallList = new ArrayList<GoodsDataBean>();
    /**
     * Rows currently bound to the adapter: a first-page load replaces it, a load-more appends to
     * it, and its last row supplies the paging cursor.
     */
    private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
    private int my_integral_count = 0;// 我的积分
    /**
     * Receiving address from the last first-page response, handed to the exchange screen through
     * getAddress; stays null until a response arrives.
     */
    private GoodsMainBaseBean.ReceiveAddress address = null;
    private Handler handler;
    /**
     * True while a first-page or load-more request is running; pull-to-refresh and the footer
     * check it before starting another request.
     */
    private boolean isRefreshFlag = false;
    /**
     * Set when a response holds fewer than 30 items, meaning no further page exists; while true
     * the load-more footer is hidden.
     */
    private boolean isDataEnd = false;
    private TextView nodataview;
    private LinearLayout mFooterView;
    private RelativeLayout mFooterViewLayout;
    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText;
    private LinearLayout mHeaderView;
    private RelativeLayout mHeaderLayout;
    private LinearLayout mHeaderDivider;
    private TextView my_integral_cnt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral_mall_view);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 100 is matched in onOptionsItemSelected to open the exchange records screen.
        menu.add(Menu.NONE, 100, Menu.NONE, "兑换记录").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (100 == item.getItemId()) {
            Intent it = new Intent(IntegralMallActivity.this,
                    IntegralOrdersActivity.class);
            startActivity(it);
            ((GlobalVariable) getApplication()).umengEvent(this, "SHOP_RECORD");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 模块初始化
     **/
    private void init() {
        setTitle("积分商城");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        // The balance passed by the caller is shown until the first response overwrites it; it is
        // 0 when the extra is absent.
        my_integral_count = getIntent().getIntExtra("my_integral_cnt", 0);
        mQueue = Volley.newRequestQueue(this);
        progressDialog = new CustomProgressDialog(this);
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.integralMallPullToRefreshLayout);
        ActionBarPullToRefresh.from(this)
                // Mark All Children as pullable
                .allChildrenArePullable()
                // Set the OnRefreshListener
                .listener(this)
                // Finally commit the setup to our PullToRefreshLayout
                .setup(mPullToRefreshLayout);
        mListView = (ListView) findViewById(R.id.integral_mall_list);
        adapter = new IntegralMallAdapter(IntegralMallActivity.this);
        nodataview = (TextView) findViewById(R.id.integral_mall_nodata);
        mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.integral_mall_header, null);
        mHeaderLayout = (RelativeLayout) mHeaderView
                .findViewById(R.id.my_integral_layout);
        mHeaderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(IntegralMallActivity.this,
                        IntegralDetailActivity.class);
                startActivity(it);
                ((GlobalVariable) getApplication()).umengEvent(
                        IntegralMallActivity.this, "SHOP_POINTS");
            }
        });
        my_integral_cnt = (TextView) mHeaderView
                .findViewById(R.id.my_integral_cnt);
        my_integral_cnt.setText("" + my_integral_count);
        mHeaderDivider = (LinearLayout) mHeaderView
                .findViewById(R.id.integral_mall_header_divider);
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView
                .findViewById(R.id.footer_layout);
        // The footer stays hidden until a page has reported whether more data exists.
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewText = (TextView) mFooterView
                .findViewById(R.id.pull_to_refresh_text);
        mFooterViewProgress = (ProgressBar) mFooterView
                .findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
        // Tapping the footer loads the next page unless a request is already running; handler is
        // assigned further down in init, before the screen can receive taps.
        mFooterViewText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRefreshFlag) {
                    handler.sendEmptyMessage(1000);
                }
            }
        });
        // Header and footer are added before any setAdapter call, since ListView on older platform
        // versions rejects headers added afterwards.
        mListView.addHeaderView(mHeaderView);
        mListView.addFooterView(mFooterView);
        // Codes come from the footer and the Volley listeners: 1000 starts a load-more, 2000 and
        // 2001 end a first-page load with success or failure, and 3000 and 3001 end a load-more.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1000:// 获取更多
                        isRefreshFlag = true;// 正在加载更多
                        mFooterViewProgress.setVisibility(View.VISIBLE);
                        mFooterViewText.setEnabled(false);
                        mFooterViewText
                                .setText(R.string.pull_to_refresh_footer_refreshing_label);
                        addMoreData();
                        break;
                    case 2000:// 页面初次加载&刷新
                        // isRefreshFlag is set both for a pull and for the cached-start path, so
                        // the refresh indicator is closed whichever of them started the load.
                        if (isRefreshFlag) {
                            mPullToRefreshLayout.setRefreshComplete();
                            isRefreshFlag = false;
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Replaces the whole list with the fresh first page, dropping rows from
                        // load-more or from the cache.
                        adapterData = getAdapterData();
                        adapter.setData(adapterData);
                        mListView.setAdapter(adapter);
                        my_integral_cnt.setText("" + my_integral_count);
                        mFooterViewLayout.setVisibility(isDataEnd ? View.GONE : View.VISIBLE);
                        if (adapterData.size() != 0) {
                            // Only a non-empty page is cached, so an empty result leaves the
                            // previous cache file in place for the next launch.
                            serializable();// 此处把数据序列化
                            nodataview.setVisibility(View.GONE);
                            mHeaderDivider.setVisibility(View.VISIBLE);
                        } else {
                            nodataview.setVisibility(View.VISIBLE);
                            mHeaderDivider.setVisibility(View.GONE);
                        }
                        break;
                    case 2001:
                        // On failure the list keeps whatever it already showed, including cached
                        // rows, and isDataEnd keeps its earlier value.
                        if (isRefreshFlag) {
                            mPullToRefreshLayout.setRefreshComplete();
                            isRefreshFlag = false;
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 3000:// 获取更多成功
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText
                                .setText(R.string.pull_to_refresh_footer_label);
                        isRefreshFlag = false;
                        if (isDataEnd) {
                            mFooterViewLayout.setVisibility(View.GONE);
                        } else {
                            mFooterViewLayout.setVisibility(View.VISIBLE);
                        }
                        // mallList now holds only the new page, so its rows are appended; for
                        // example, 30 rows shown plus 12 received gives 42 rows, and since 12 < 30
                        // isDataEnd is true, which hides the footer.
                        adapterData.addAll(getAdapterData());
                        adapter.setData(adapterData);
                        adapter.notifyDataSetChanged();
                        break;
                    // Rows, cursor and isDataEnd are unchanged, so tapping the footer again
                    // retries the same page.
                    case 3001:// 获取更多失败
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText
                                .setText(R.string.pull_to_refresh_footer_label);
                        isRefreshFlag = false;
                        break;
                }
            }
        };
        // With a readable cache, the cached rows stay visible under the pull-to-refresh indicator;
        // without one, a progress dialog covers the first load. Both paths fetch the first page.
        if (unSerializable()) {// 动画刷新
            isRefreshFlag = true;
            mPullToRefreshLayout.setRefreshing(true);
            getDataFromServer();
        } else {// 直接请求后台
            progressDialog.setTouchAble(true);
            progressDialog.show();
            getDataFromServer();
        }
    }

    /**
     * 设置Adapter数据
     */
    private ArrayList<HashMap<String, Object>> getAdapterData() {
        // Builds the key/value rows the adapter reads. The keys must match those read in
        // IntegralMallAdapter.getView and the create_time key used as the paging cursor in
        // addMoreData.
        ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
        for (GoodsDataBean bean : mallList) {
            HashMap<String, Object> tempMap = new HashMap<String, Object>();
            tempMap.put("id", bean.getId());
            tempMap.put("name", bean.getName());
            tempMap.put("pic", bean.getPic());
            tempMap.put("integral", bean.getIntegral());
            tempMap.put("number", bean.getNumber());
            tempMap.put("create_time", bean.getCreate_time());
            tempMap.put("status", bean.getStatus());
            tempList.add(tempMap);
        }
        return tempList;
    }

    /**
     * 从后台拿数据
     */
    private void getDataFromServer() {
        String url = ((GlobalVariable) getApplication())
                .getIntegralIndexAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        // The page size of 30 must match the 30 used in the onResponse checks that detect the last
        // page.
        params.put("limit", "30");
        GsonRequest<GoodsMainBaseBean> gsonRequest = new GsonRequest<GoodsMainBaseBean>(
                this, 1, url, GoodsMainBaseBean.class,
                new Response.Listener<GoodsMainBaseBean>() {
                    @Override
                    public void onResponse(GoodsMainBaseBean baseBean) {
                        // Only stores results and posts 2000; the handler then rebuilds the list
                        // and the header balance from these fields.
                        mallList = baseBean.getData().getMalls();
                        address = baseBean.getData().getReceiving();
                        my_integral_count = baseBean.getData().getIntegral();
                        // A short page means the server has no more items; for example, 30 items
                        // keeps the footer and 29 hides it.
                        if (mallList.size() < 30) {
                            isDataEnd = true;
                        } else {
                            isDataEnd = false;
                        }
                        handler.sendEmptyMessage(2000);
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        handler.sendEmptyMessage(2001);
                    }
                }, params);
        mQueue.add(gsonRequest);
    }

    /**
     * 获取更多数据
     */
    private void addMoreData() {
        String url = ((GlobalVariable) getApplication())
                .getIntegralMallAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("limit", "30");
        // The cursor is the create_time of the last row shown, read back as a Long, so the request
        // continues from that item.
        params.put(
                "last_record_time",
                "" + (Long) adapterData.get(adapterData.size() - 1).get("create_time"));
        GsonRequest<GoodsDataBaseBean> gsonRequest = new GsonRequest<GoodsDataBaseBean>(
                this, 1, url, GoodsDataBaseBean.class,
                new Response.Listener<GoodsDataBaseBean>() {
                    @Override
                    public void onResponse(GoodsDataBaseBean baseBean) {
                        // mallList now holds just this page; message 3000 appends it to the shown
                        // rows.
                        mallList = baseBean.getData();
                        if (mallList.size() < 30) {
                            isDataEnd = true;
                        } else {
                            isDataEnd = false;
                        }
                        handler.sendEmptyMessage(3000);
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        handler.sendEmptyMessage(3001);
                    }
                }, params);
        mQueue.add(gsonRequest);
    }

    /**
     * 下拉刷新监听
     */
    @Override
    public void onRefreshStarted(View view) {
        if (isRefreshFlag) {
            // A page is still loading, so this pull is dropped.
            mPullToRefreshLayout.setRefreshComplete();
            return;
        }
        // Blocks further pulls and footer taps until message 2000 or 2001 clears the flag.
        isRefreshFlag = true;// 正在刷新
        getDataFromServer();
    }

    /**
     * 获取收件地址信息
     **/
    public HashMap<String, String> getAddress() {
        // Includes only the fields that are non-empty and returns an empty map when no address has
        // arrived; the adapter passes this map to the exchange screen.
        HashMap<String, String> addressMap = new HashMap<String, String>();
        if (address != null) {
            if (StringUtils.isNotEmpty(address.getName())) {
                addressMap.put("name", address.getName());
            }
            if (StringUtils.isNotEmpty(address.getPhone())) {
                addressMap.put("phone", address.getPhone());
            }
            if (StringUtils.isNotEmpty(address.getAddress())) {
                addressMap.put("address", address.getAddress());
            }
        }
        return addressMap;
    }

    /**
     * Writes isDataEnd, the adapter's row list, then a true marker to a file in app storage, and
     * returns false if any step throws. unSerializable must read the same three values in the same
     * order.
     */
    private boolean serializable() {
        boolean flag = true;
        FileOutputStream fos = null;
        try {
            String filename = "integralMall.ser";
            // Mode 0 is MODE_PRIVATE, which replaces any earlier file of this name.
            fos = openFileOutput(filename, 0);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeBoolean(isDataEnd);// 写入数据到序列化文件
            os.writeObject(adapter.getData());
            // Reading back throws if the file ends before this value, so a partial file is treated
            // as no cache.
            os.writeBoolean(true);// 写入验证值判断序列化是否成功
            os.flush();
            os.close();
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            flag = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        return flag;
    }

    /**
     * Restores isDataEnd and the rows written by serializable and shows them at once. It returns
     * false when the file is missing or unreadable, and init then treats the launch as having no
     * cache.
     */
    private boolean unSerializable() {
        boolean flag = true;
        FileInputStream fis = null;
        try {
            String filename = "integralMall.ser";
            fis = openFileInput(filename);
            ObjectInputStream oin = new ObjectInputStream(fis);
            isDataEnd = oin.readBoolean();
            adapterData = (ArrayList<HashMap<String, Object>>) oin.readObject();
            oin.readBoolean();// 读取验证值判断反序列化是否成功
            oin.close();
            fis.close();
            // The rows are bound only after all three reads succeed, so a partial file shows
            // nothing.
            adapter.setData(adapterData);
            mListView.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
            flag = false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return flag;
    }

    @Override
    protected void onPause() {
        ((GlobalVariable) getApplication()).umengOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ((GlobalVariable) getApplication()).umengOnResume(this);
        super.onResume();
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // -1 is RESULT_OK. Any OK result, such as from the exchange screen the adapter starts,
        // reloads the first page so the balance and item statuses are current.
        if (-1 == resultCode) {
            isRefreshFlag = true;// 正在刷新
            mPullToRefreshLayout.setRefreshing(true);
            getDataFromServer();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // Stops the request queue's dispatchers, so no further queued requests are sent once the
        // screen is gone.
        mQueue.stop();
        super.onDestroy();
    }
}

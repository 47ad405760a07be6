/*
 * Shows a paged, grouped points history in a list whose group headers stay pinned while scrolling,
 * backed by a private cache file and a network endpoint. onCreate sets up the list, its footer and
 * a Handler, reloads any cached rows, then posts message 2 to show the progress dialog and fetch
 * the first page. Each response is flattened into the shared ds list as one title row per group
 * followed by that group's detail rows. The Handler then refreshes the adapter and the footer
 * according to isDataEnd. Tapping the footer loads the next page using last_date as the cursor,
 * and only first-page results are written back to the cache.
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
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.IntegralBean;
import cn.com.alravan.beans.IntergralDetilBean;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.HomeWebView;
import cn.com.alravan.widget.PinnedSectionListView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IntegralDetailActivity extends SubPageFragmentActivity {


    /**
     * Shared by reference with the adapter, so every change here must be followed by
     * notifyDataSetChanged on the main thread, which the Handler does.
     */
    private List<IntegralBean> ds = new ArrayList<IntegralBean>();

    private PinnedSectionListView list;
    private IntegralDetailAdapter adapter;
    /**
     * True once a response returned fewer groups than limit; it decides whether the footer's
     * load-more area is shown.
     */
    private boolean isDataEnd;
    private LinearLayout mFooterView;
    private RelativeLayout mFooterViewLayout;
    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText;
    private CustomProgressDialog progressDialog;
    private Handler handler;
    private TextView nodataText;
    /**
     * Counts top-level groups in a response, not rows: 10 groups with 3 details each become 40
     * rows.
     */
    private int limit = 10;
    private boolean isMoreingFlag;
    /**
     * Paging cursor: date of the last group in the latest non-empty response, sent only with
     * next-page requests; an empty response leaves it unchanged.
     */
    private String last_date;
    private RequestQueue mQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral_list);

        progressDialog = new CustomProgressDialog(this);


        setTitle("积分详情");

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);

        // All UI updates after loading go through this Handler. Message 0 means the first page or
        // the cache is loaded, 1 means a next page was appended, 2 starts a first-page load, and 3
        // means a next-page request failed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:// get data
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        adapter.notifyDataSetChanged();
                        // With rows present the footer is shown, and its load-more part only if
                        // more pages may exist; with no rows only the no-data text is shown.
                        if (ds.size() > 0) {
                            mFooterView.setVisibility(View.VISIBLE);
                            if (isDataEnd) {
                                mFooterViewLayout.setVisibility(View.GONE);
                            } else {
                                mFooterViewLayout.setVisibility(View.VISIBLE);
                            }

                            nodataText.setVisibility(View.GONE);
                        } else {
                            mFooterViewLayout.setVisibility(View.GONE);
                            nodataText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:// add
                        // Undoes the loading state that addMoreData put the footer into, so the
                        // footer can be tapped again.
                        adapter.notifyDataSetChanged();
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewLayout.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        mFooterViewText.setVisibility(View.VISIBLE);
                        isMoreingFlag = false;

                        if (isDataEnd) {
                            mFooterViewLayout.setVisibility(View.GONE);
                        } else {
                            mFooterViewLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        progressDialog.show();
                        getData(0);
                        break;
                    case 3:
                        // Same footer reset as message 1 but without refreshing the adapter, since
                        // a failed request left ds unchanged.
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewLayout.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        mFooterViewText.setVisibility(View.VISIBLE);
                        isMoreingFlag = false;
                        if (isDataEnd) {
                            mFooterViewLayout.setVisibility(View.GONE);
                        } else {
                            mFooterViewLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

        };

        list = (PinnedSectionListView) findViewById(R.id.list);
        adapter = new IntegralDetailAdapter(this, ds);
        nodataText = (TextView) findViewById(R.id.integral_nodata_text);

        // Inflated without a parent and kept hidden until the first data arrives in message 0.
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterView.setVisibility(View.GONE);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addMoreData();
            }
        });
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        mFooterViewText.setVisibility(View.VISIBLE);
        // Added before setAdapter, which older ListView versions require for footers.
        list.addFooterView(mFooterView);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {

                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        list.setAdapter(adapter);

        // Must run after the Handler exists, because it posts message 0. That message is queued
        // ahead of message 2, so cached rows appear before the network refresh starts. If there is
        // no cache file, ds stays empty.
        unSerializable();

        handler.sendEmptyMessage(2);
    }

    /**
     * Disables the footer and shows its spinner so repeated taps do not start overlapping
     * requests; message 1 or 3 re-enables it.
     */
    private void addMoreData() {
        isMoreingFlag = true;
        mFooterViewProgress.setVisibility(View.VISIBLE);
        mFooterViewLayout.setEnabled(false);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
        mFooterViewText.setVisibility(View.GONE);
        getData(1);
    }

    /**
     * flag 0 reloads the first page and replaces ds; flag 1 requests the page after last_date and
     * appends to ds.
     */
    private void getData(final int flag) {

        String url = ((GlobalVariable) getApplication()).getIntegralDetailAPI();
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("limit", String.valueOf(limit));
        if (flag == 1) {
            params.put("last_date", last_date);
        }
        // Created lazily once and reused for every page; onDestroy stops it.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getApplicationContext());
        }

        GsonRequest<IntergralDetilBean> gsonRequest = new GsonRequest<>(this, 1, url,
                IntergralDetilBean.class, new Response.Listener<IntergralDetilBean>() {
            @Override
            public void onResponse(IntergralDetilBean response) {
                // The cursor is taken before ds is touched, from the raw response order.
                if (response.getData().size()>0){
                    last_date=response.getData().get(response.getData().size()-1).getDate();
                }
                // Clearing happens only after a successful first-page response, so cached rows
                // stay visible if the refresh fails.
                if (flag == 0) {
                    ds.clear();
                }

                // Example: a group with 2 details adds 3 rows, a title carrying the group's total
                // and then one row per detail.
                for (IntergralDetilBean.IntergralDetilDataBean bean : response.getData()) {
                    IntegralBean titleBean=new IntegralBean();
                    titleBean.setIs_title(true);
                    titleBean.setName(bean.getText());
                    titleBean.setCnt(bean.getIntegral());
                    ds.add(titleBean);
                    for (IntergralDetilBean.IntergralDetilDataBean.DetailBean detail : bean.getDetail()) {
                        IntegralBean detailBean =new IntegralBean();
                        detailBean.setCnt(detail.getIntegral());
                        detailBean.setIs_title(false);
                        detailBean.setName(detail.getName());
                        ds.add(detailBean);
                    }
                }


                // With limit 10, a response of 7 groups sets isDataEnd and hides load-more.
                // Exactly 10 groups keeps it shown, even if the next tap then returns nothing.
                if (response.getData().size()<limit){
                    isDataEnd=true;
                }else{
                    isDataEnd=false;
                }

                // Only the first-page path saves, so the cache holds the rows of the latest
                // first-page response.
                if(flag == 0){
                    serializable();
                    handler.sendEmptyMessage(0);
                }else{
                    handler.sendEmptyMessage(1);
                }
            }
        }, new GsonErrorListener(this) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // A failed first-page load just closes the dialog and keeps the current rows; a
                // failed next page also resets the footer through message 3.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (flag == 1) {
                    handler.sendEmptyMessage(3);
                }
            }
        }, params);

        mQueue.add(gsonRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen goes away.
        if (mQueue != null) {
            mQueue.stop();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 序列化
     */
    private boolean serializable() {
        // Writes isDataEnd, then ds, then a trailing true marker; unSerializable must read them in
        // the same order. Any exception, for example a non-serializable row, is caught and returns
        // false.
        FileOutputStream fos = null;
        try {
            String filename = "integralDetail.ser";
            fos = openFileOutput(filename, MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeBoolean(isDataEnd);
            os.writeObject(ds);
            os.writeBoolean(true);
            os.flush();
            os.close();
            fos.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 反序列化
     */
    @SuppressWarnings("unchecked")
    private boolean unSerializable() {
        // Reads the cache in the order serializable writes it and appends the rows to ds, which is
        // still empty when onCreate calls this. A missing or corrupt file is caught and returns
        // false without posting message 0, although isDataEnd may already have been read.
        FileInputStream fis = null;
        ObjectInputStream oin = null;
        try {
            String filename = "integralDetail.ser";
            fis = openFileInput(filename);
            oin = new ObjectInputStream(fis);
            isDataEnd = oin.readBoolean();
            ds.addAll((ArrayList<IntegralBean>)oin.readObject());
            // Reads and discards the end marker written last by serializable.
            oin.readBoolean();
            oin.close();
            fis.close();
            handler.sendEmptyMessage(0);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if (oin != null) {
                    oin.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the one checked in onOptionsItemSelected.
        menu.add(0, 0, 0, "积分说明").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            ((GlobalVariable) getApplication()).umengEvent(this,
                    "POINTS_INTRODUCTIONS");
            Intent it = new Intent(this, HomeWebView.class);
            // The explanation page address is built from the application's server base plus a
            // fixed path and opened in HomeWebView.
            it.putExtra("url", ((GlobalVariable) getApplication()).getIp() + "/integral/integral-explain");
            startActivity(it);
        }
        return super.onOptionsItemSelected(item);
    }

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
}

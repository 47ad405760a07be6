/*
 * Shows a paged list of withdrawal records fetched by POST, with a footer that loads the next page
 * when tapped or when scrolling stops at the bottom. init builds the list and footer and starts
 * the first request. getData sends limit and last_id, appends each page to data and moves last_id
 * forward as a cursor, then hands off to the handler, which updates the views. Message 0 follows
 * the first load and switches between the list and the empty label, while message 1 follows a
 * paging load and resets the footer. isDataEnd hides the footer once a short page arrives, and
 * isMoreingFlag stops the scroll listener from requesting another page while one is pending.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.WithdrawsBean;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CashRecordListActivity extends SubPageFragmentActivity {

	/**
	 * Backs the adapter; pages are appended in arrival order and never cleared, so every page's
	 * rows stay in the list.
	 */
	private List<WithdrawsBean.WithdrawsDataBean> data = new ArrayList<WithdrawsBean.WithdrawsDataBean>();
	private CashRecordAdapter adapter;
	private ListView list;
	private Handler handler;
	private TextView noData;
	private LinearLayout mFooterView = null;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;
	/**
	 * Stays true from addMoreData until message 1 arrives, and the scroll listener checks it so
	 * the same page is not requested twice.
	 */
	private boolean isMoreingFlag;
	private RelativeLayout mFooterViewLayout = null;
	private boolean isDataEnd;
	/**
	 * Id of the last record received so far, sent as the cursor for the next page; it is empty for
	 * the first request.
	 */
	private String last_id = "";
	/**
	 * Page size; a page shorter than this marks the end of the data.
	 */
	private int limit = 30;
	
	private CustomProgressDialog progressDialog;

	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_record);
		progressDialog = new CustomProgressDialog(this);
		setTitle("提现记录");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		init();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					
					// An empty first page shows the no-data label instead of the list.
					if (data.size() > 0) {
						noData.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					} else {
						noData.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
					}
					if (isDataEnd) {
						mFooterViewLayout.setVisibility(View.GONE);
					} else {
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					break;
				case 1:
					adapter.notifyDataSetChanged();

					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText
							.setText(R.string.pull_to_refresh_footer_label);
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
	}

	private void init() {
		
		progressDialog = new CustomProgressDialog(this);
		list = (ListView) findViewById(R.id.list);
		adapter = new CashRecordAdapter(this, data);
		mFooterView = (LinearLayout) LayoutInflater.from(CashRecordListActivity.this).inflate(
				R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMoreData();
			}
		});

		list.addFooterView(mFooterView);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the footer gives an id of -1 from the list's footer wrapper, so only
				// real rows open the detail page, and the id is used as the index into data.
				if ((int)id >=0 ){
					Intent it = new Intent(CashRecordListActivity.this, CashRecordDetilActivity.class);
					it.putExtra("id", data.get((int)id).getId());
					startActivity(it);
				}
			}
		});
		list.setAdapter(adapter);

		noData = (TextView) findViewById(R.id.noDataTV);

		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == SCROLL_STATE_IDLE) {
					// 当不滚动时
					if (!isDataEnd && (lastItemCount == this.totalItemCount)&&!isMoreingFlag) {
						addMoreData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}

				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
		// Message 0 or the error listener dismisses this dialog.
		progressDialog.show();
		getData(0);

	}

	private void getData(final int flag) {
		String url = ((GlobalVariable)getApplication()).getWithdrawsAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("limit", String.valueOf(limit));
		params.put("last_id", last_id);
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		GsonRequest<WithdrawsBean> gsonRequest = 
			new GsonRequest<WithdrawsBean>(this, 
					Request.Method.POST, 
					url,
					WithdrawsBean.class, 
					new Response.Listener<WithdrawsBean>() {
						@Override
						public void onResponse(WithdrawsBean arg0) {
								// With limit 30, a page of 30 records keeps isDataEnd false and
								// moves last_id to the 30th record's id; a page of 12 sets
								// isDataEnd true, which hides the footer.
								data.addAll(arg0.getData()) ;
								if (arg0.getData().size() != 0) {
									last_id = arg0.getData().get(arg0.getData().size() - 1).getId();
								}							
								if (arg0.getData().size() < limit) {									
									isDataEnd = true;
								}
								else {									
									isDataEnd = false;
								}					
								// flag 0 marks the first load and 1 a paging load, and it picks
								// which handler branch refreshes the views.
								if (flag == 0) {
									handler.sendEmptyMessage(0);
								}else {
									handler.sendEmptyMessage(1);
								}
						}
					}, 
					new GsonErrorListener(this) {
						@Override
						public void onGsonErrorRespinse(VolleyError error) {
							if(progressDialog!=null&&progressDialog.isShowing()){
								progressDialog.dismiss();
							}
							// A failed first load only closes the dialog; a failed paging load
							// still sends message 1, so the footer leaves its loading state and
							// can be tapped again.
							if (flag != 0) {
								handler.sendEmptyMessage(1);
							}
						}
					}, params);
					
			mQueue.add(gsonRequest);

	}

	private void addMoreData() {
		// Set before the request so scroll events cannot start another load; the footer text is
		// disabled for the same reason until message 1 restores it.
		isMoreingFlag = true;
		mFooterViewProgress.setVisibility(View.VISIBLE);
		mFooterViewText.setEnabled(false);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		getData(1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue ends request dispatch once the screen is gone.
		if (mQueue != null) {
			mQueue.stop();
		}
		if(progressDialog!=null && progressDialog.isShowing()){	
			progressDialog.dismiss();
			progressDialog = null;
		}	
	}
}

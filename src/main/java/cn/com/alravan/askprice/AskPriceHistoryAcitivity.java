/*
 * Shows a month-by-month history of price inquiries, fetched over Volley in pages of 30. onCreate
 * first restores the last cached newest-month page from a private file so the list appears at
 * once, then requests the newest month (month 0). Each response is stored in askPriceHistoryBean,
 * and a Handler message then applies it: INITDATA replaces the list, ADDMOREDATA appends, REFRESH
 * replaces after pull-to-refresh, and RESTMORE resets the footer after a failed load-more. Paging
 * uses the last row's last_update_time as a cursor. isDataEnd, derived from page size, drives
 * footer visibility, and isConnecting blocks footer, scroll and month-picker loads while a request
 * is out.
 */
package cn.com.alravan.askprice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.AskPriceHistoryBean;
import cn.com.alravan.util.Util;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 询价列表
 */
public class AskPriceHistoryAcitivity extends SubPageFragmentActivity implements OnRefreshListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private PullToRefreshLayout mPullToRefreshLayout = null;
	private AskPriceHistoryBean askPriceHistoryBean = null;
	private ListView mListView = null;
	private AskPriceFragmentAdapter mAdapter = null;
	private Handler mHandler = null;
	private RequestQueue queue = null;

	/**
	 * Month being shown, as passed to Util.changeDate for the header. It stays 0 until the first
	 * month-0 response or a cache restore sets it.
	 */
	private long current_month = 0;
	private String current_count = "";
	private String current_reply_rate = "";

	private TextView monthView = null;
	private TextView askPriceCountView = null;
	private TextView noData = null;
	private RelativeLayout titleLayout = null;
	/**
	 * Months that can be picked, taken from a month-0 response or the cache. Index 0 becomes
	 * current_month, and the month dialog indexes into this list by position.
	 */
	private List<Long> monthDatas = null;

	private boolean isConnecting = false; // 正在请求服务器
	/**
	 * Starts true so the footer stays hidden until a page arrives holding a full PAGELIMIT of
	 * rows.
	 */
	private boolean isDataEnd = true; // 当月的数据是否已经加载完

	// handler message
	private static final int INITDATA = 1000;
	private static final int REFRESH = 1001;

	private static final int RESTMORE = 1002;
	private static final int ADDMOREDATA = 1003;
	/**
	 * A page smaller than this means the month has no more rows: 30 rows keep the footer, 12 rows
	 * hide it.
	 */
	private static final int PAGELIMIT = 30;

	private RelativeLayout mFooterViewLayout = null;
	private ProgressBar mFooterViewProgress = null;
	private TextView mFooterViewText = null;

	private CustomProgressDialog loadingBar = null; // 正在加载动画

	/**
	 * Cache in app-private storage, written only after month-0 responses and read once in
	 * onCreate.
	 */
	private static final String FILENAME = "asPpriceHistory.ser";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.askpricehistory_layout);
		setTitle("历史询价");
		queue = Volley.newRequestQueue(this);
		loadingBar = new CustomProgressDialog(this);
		// Every case reads askPriceHistoryBean, which onResponse assigns just before sending the
		// message, so each message applies the response that triggered it.
		mHandler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case INITDATA:
					monthView.setText(Util.changeDate(current_month, "yyyy年MM月"));
					askPriceCountView.setText(getString(R.string.ask_price_history_reply_count,
							current_count, current_reply_rate));
					titleLayout.setVisibility(View.VISIBLE);
					// Clearing before addData makes a first live page or a newly chosen month
					// replace cached or old rows instead of being appended to them.
					mAdapter.setData(null);
					addData(askPriceHistoryBean.getData().getAsk_prices());
					break;
				case REFRESH:
					// Unlike INITDATA, a null list leaves the existing rows and footer as they
					// were.
					mPullToRefreshLayout.setRefreshComplete();
					if (askPriceHistoryBean.getData().getAsk_prices() != null) {
						showMoreFooter(askPriceHistoryBean.getData().getAsk_prices().size());
						mAdapter.setData(askPriceHistoryBean.getData().getAsk_prices());
						mAdapter.notifyDataSetChanged();
					}
					break;
				case RESTMORE:
					// Hides the spinner and restores the label after a failed load-more, so the
					// footer text can be tapped to retry.
					mFooterViewLayout.setVisibility(View.VISIBLE);
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					break;
				case ADDMOREDATA:
					addData(askPriceHistoryBean.getData().getAsk_prices());
					break;
				default:
					break;
				}
			}

		};

		initView();
		// On a successful restore, the header and cached rows show before the network replies, and
		// the footer follows the cached row count.
		if (unSerializable()) {
			monthView.setText(Util.changeDate(current_month, "yyyy年MM月"));
			askPriceCountView.setText(getString(R.string.ask_price_history_reply_count,
					current_count, current_reply_rate));
			titleLayout.setVisibility(View.VISIBLE);
			showMoreFooter(mAdapter.getCount());
			mAdapter.notifyDataSetChanged();
		}
		loadingBar.show();
		// Month 0 sends no parameters, so the response sets monthDatas and current_month and
		// refreshes the cache.
		getData(0, 0);
	}

	private void initView() {
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this)
				.setup(mPullToRefreshLayout);
		mListView = (ListView) findViewById(android.R.id.list);

		/** add footerView **/
		LinearLayout mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		mFooterViewText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Manual load-more: the cursor is last_update_time from the last adapter row, read
				// as a Long from that row's map.
				if (!isConnecting) {
					Map<String, Object> bean = (Map<String, Object>) (mAdapter
							.getItem(mAdapter.getCount() - 1));
					getData(current_month, (Long) bean.get("last_update_time"));
				}

			}
		});

		mListView.addFooterView(mFooterView);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Captured in onScroll so that onScrollStateChanged can tell whether the bottom was
			// reached.
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page once scrolling stops at the bottom. With first visible 25
				// and 6 visible, 31 equals a total of 31 (30 rows plus the footer), so the load
				// triggers.
				if ((scrollState == SCROLL_STATE_IDLE) && !isDataEnd && lastItemCount == totalItemCount) {

					if (!isConnecting) {
						Map<String, Object> bean = (Map<String, Object>) (mAdapter
								.getItem(mAdapter.getCount() - 1));
						getData(current_month, (Long) bean.get("last_update_time"));
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Runs on every scroll so footer visibility catches up with isDataEnd after it
				// changes.
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;

			}
		});

		mAdapter = new AskPriceFragmentAdapter(this, null);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		titleLayout = (RelativeLayout) findViewById(R.id.rl_titleLayout);
		titleLayout.setOnClickListener(this);

		monthView = (TextView) findViewById(R.id.tv_month);
		askPriceCountView = (TextView) findViewById(R.id.tv_askPriceCount);
		noData = (TextView) findViewById(R.id.tv_noData);
	}

	/**
	 * 
	 * @param month
	 *            查询的月份(传0,则默认最新月份)
	 */
	private void getData(final long month, final long last_update_time) {
		// A non-zero cursor marks a load-more, so the footer switches to its spinner and
		// refreshing label.
		if (last_update_time != 0) {
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		}
		Map<String, String> paramMap = null;

		// A month of 0 sends null params. last_record_time is only sent together with month_time.
		if (month != 0) {
			paramMap = new HashMap<String, String>();
			paramMap.put("month_time", month + "");
			if (last_update_time != 0) {
				paramMap.put("last_record_time", last_update_time + "");
			}
		}

		GsonRequest<AskPriceHistoryBean> gsonRequest = new GsonRequest<AskPriceHistoryBean>(this,
				1 /* POST */, ((GlobalVariable) getApplication()).getAskPriceHistoryAPI(),
				AskPriceHistoryBean.class, new Response.Listener<AskPriceHistoryBean>() {

					@Override
					public void onResponse(AskPriceHistoryBean bean) {
						askPriceHistoryBean = bean;
						current_count = askPriceHistoryBean.getData().getCount();
						current_reply_rate = askPriceHistoryBean.getData().getReply_rate();

						isConnecting = false;
						if (loadingBar != null && loadingBar.isShowing())
							loadingBar.dismiss();

						// Month 0 takes the first month as current, caches the response, and
						// rebuilds the list. Otherwise a pull-to-refresh replaces the rows, a
						// cursor appends them, and a month picked from the dialog (cursor 0, not
						// refreshing) rebuilds them.
						if (month == 0) {
							if (mPullToRefreshLayout.isRefreshing())
								mPullToRefreshLayout.setRefreshComplete();
							monthDatas = bean.getData().getDate();
							current_month = monthDatas.get(0);
							serializable(askPriceHistoryBean);
							mHandler.sendEmptyMessage(INITDATA);
						} else {
							if (mPullToRefreshLayout.isRefreshing()) {
								mHandler.sendEmptyMessage(REFRESH);
							} else {
								if (last_update_time != 0) {
									mHandler.sendEmptyMessage(ADDMOREDATA);
								} else {
									mHandler.sendEmptyMessage(INITDATA);
								}
							}
						}

					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// The footer is reset only for load-more. The flag and loading dialog are
						// cleared on every failure, so later loads are not blocked.
						if (last_update_time != 0)
							mHandler.sendEmptyMessage(RESTMORE);
						if (mPullToRefreshLayout.isRefreshing())
							mPullToRefreshLayout.setRefreshComplete();

						isConnecting = false;
						if (loadingBar != null && loadingBar.isShowing())
							loadingBar.dismiss();

					}
				}, paramMap);

		queue.add(gsonRequest);
		// Set after queuing. Either callback clears it.
		isConnecting = true;

	}

	/**
	 * 序列化对象
	 * 
	 * @param bean
	 */
	private synchronized boolean serializable(AskPriceHistoryBean bean) {
		FileOutputStream fos = null;
		try {
			fos = openFileOutput(FILENAME, MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(bean.getData().getAsk_prices());
			os.writeObject(bean.getData().getDate());
			os.writeUTF(bean.getData().getCount());
			os.writeUTF(bean.getData().getReply_rate());
			os.writeLong(bean.getData().getDate().get(0));
			os.writeBoolean(true); // 标记完整的序列化
			os.flush();
			os.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * 反序列化对象
	 */
	@SuppressWarnings("unchecked")
	private boolean unSerializable() {
		FileInputStream fis = null;
		try {
			fis = this.openFileInput(FILENAME);
			ObjectInputStream oin = new ObjectInputStream(fis);
			mAdapter.setData((List<Map<String, Object>>) oin.readObject());
			monthDatas = (List<Long>) oin.readObject();
			current_count = oin.readUTF();
			current_reply_rate = oin.readUTF();
			current_month = oin.readLong();
			oin.readBoolean(); // 读取完整标记
			oin.close();
			fis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ignored) {
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public void onRefreshStarted(View view) {
		// Reloads page one of the shown month. While current_month is still 0, this takes the
		// month-0 path.
		getData(current_month, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingBar != null && loadingBar.isShowing())
			loadingBar.dismiss();
		loadingBar = null;
		// Stopping the queue stops further request dispatch for this screen's queue.
		queue.stop();
	}

	@Override
	public void onClick(View v) {
		if (!isConnecting) {
			switch (v.getId()) {
			case R.id.rl_titleLayout:
				((GlobalVariable) getApplication()).umengEvent(this, "ENQUIRY_TIME");
				showHistoryMonth();
				break;
			default:
				break;
			}

		}
	}

	private void showMoreFooter(int size) {
		// For example, size 30 gives isDataEnd false and shows the footer, while size 29 hides it.
		isDataEnd = size < PAGELIMIT;
		if (isDataEnd) {
			mFooterViewLayout.setVisibility(View.GONE);
		} else {
			mFooterViewLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Appends a page and updates the footer from that page's size. noData is shown only when the
	 * adapter is still empty, and a null page leaves the rows untouched.
	 */
	private void addData(List<Map<String, Object>> data) {
		if (data != null) {
			showMoreFooter(data.size());
			mAdapter.addData(data);
			mAdapter.notifyDataSetChanged();

			if (mAdapter.getCount() > 0) {
				if (noData.getVisibility() == View.VISIBLE)
					noData.setVisibility(View.GONE);
			} else {
				noData.setVisibility(View.VISIBLE);
			}
		} else {
			if (mAdapter.getCount() == 0)
				noData.setVisibility(View.VISIBLE);
		}
	}

	private void showHistoryMonth() {
		AlertDialog alertDialog = null;
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this).setAdapter(new historyMonthAdapter(monthDatas),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Picking a month clears the list and footer and shows the loading
							// dialog. The cursor-0 request then lands in INITDATA.
							current_month = monthDatas.get(which);
							isDataEnd = true;
							mFooterViewLayout.setVisibility(View.GONE);
							mAdapter.setData(null);
							mAdapter.notifyDataSetChanged();
							loadingBar.show();
							getData(current_month, 0);
						}
					}).create();
		}

		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row reports id -1, so taps on it do not open a detail screen.
		if (id != -1) {
			((GlobalVariable) getApplication()).umengEvent(this, "ENQUIRY_HISTORY");
			Intent intent = new Intent(this, AskPriceDetailActivity.class);
			// Passes the row's "id" value to AskPriceDetailActivity.
			intent.putExtra("id", ((Map<String, String>) mAdapter.getItem(position)).get("id"));
			startActivity(intent);
		}
	}

	/**
	 * Backs the month-picker dialog and labels each month as year and month. It inflates a new row
	 * view on every getView call.
	 */
	private class historyMonthAdapter extends BaseAdapter {

		private List<Long> month = null;

		public historyMonthAdapter(List<Long> historyMonth) {
			month = historyMonth;
		}

		@Override
		public int getCount() {
			return month.size();
		}

		@Override
		public Object getItem(int position) {
			return month.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(AskPriceHistoryAcitivity.this).inflate(
					R.layout.askpricehistory_month, null);
			TextView textView = (TextView) view.findViewById(R.id.tv_month);
			textView.setText(Util.changeDate(month.get(position), "yyyy年MM月") + "");
			return view;
		}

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

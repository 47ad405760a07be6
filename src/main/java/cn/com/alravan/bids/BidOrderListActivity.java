/*
 * Shows one of three bid-order lists (bargaining, transacted or failed), chosen by the "type"
 * intent extra, and loads them page by page with Volley POST requests. Requests go out through
 * getDataFromServer. Its callbacks update listData and isDataEnd, then post a message to the
 * handler built in onCreate, and that handler changes the views. The initial START message and
 * pull-to-refresh reload from the first page. Scrolling to the bottom or tapping the footer
 * appends the next page, keyed by the last order's create time. Tapping a row opens a detail
 * screen for a result, and coming back from it triggers a full reload.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.BidOrderListBaseBean;
import cn.com.alravan.beans.BidOrderListBaseBean.OrderBean;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.SpannableBuilder;
import cn.com.alravan.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import cn.com.alravan.widget.actionbarpulltorefresh.PullToRefreshLayout;
import cn.com.alravan.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as its own pull-to-refresh listener, so onRefreshStarted runs when the user pulls the
 * list down.
 */
public class BidOrderListActivity extends SubPageFragmentActivity implements OnRefreshListener {
	private static final String LOGTAG = "BidOrderListActivity:";

	/**
	 * Values of the "type" extra; they pick the title, the empty-list text, the row details, the
	 * screen opened on tap and the type sent to the server.
	 */
	public static final int TYPE_BARGAINING = 1;
	public static final int TYPE_TRANSACTION = 2;
	public static final int TYPE_NODEAL = 3;

	/**
	 * Request codes for startActivityForResult; onActivityResult checks them together with the
	 * current type.
	 */
	private static final int REQUEST_SOLUTION_LIST = 0;
	private static final int REQUEST_BARGAIN_TRANSACTED = 1;

	/**
	 * Message codes for the handler built in onCreate; START and LOAD_MORE begin requests, the
	 * others carry a request's outcome back to the views.
	 */
	private static final int START = 1001;
	private static final int LOAD_SUCCESS = 1002;
	private static final int LOAD_ERROR = 1003;
	private static final int LOAD_MORE = 1004;
	private static final int LOAD_MORE_SUCCESS = 1005;
	private static final int LOAD_MORE_ERROR = 1006;

	private int type;

	private CustomProgressDialog customProgressDialog;
	private Handler handler;
	private ListView listView;
	private TextView noDataView;
	private MyOrderListAdapter adapter;
	private List<OrderBean> listData;
	private RelativeLayout mFooterViewLayout = null;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;
	/**
	 * isConnectingFlag is true while any request is in flight and blocks a second one.
	 * isMoreingFlag marks an append in progress, so the footer and the scroll listener don't queue
	 * another. isDataEnd turns true once a response brings no orders, which hides the footer.
	 */
	private boolean isConnectingFlag = false;
	private boolean isMoreingFlag = false;
	private boolean isDataEnd = false;
	private PullToRefreshLayout mPullToRefreshLayout = null;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bid_order_list_layout);

		// A missing extra falls back to the bargaining list; an unknown value leaves the title
		// unset and matches no branch elsewhere.
		type = getIntent().getIntExtra("type", TYPE_BARGAINING);
		switch (type) {
		case TYPE_BARGAINING:
			setTitle("议价中");
			break;
		case TYPE_TRANSACTION:
			setTitle("已成交");
			break;
		case TYPE_NODEAL:
			setTitle("议价失败");
			break;
		default:
			break;
		}

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(BidOrderListActivity.this)
				.setup(mPullToRefreshLayout);

		noDataView = (TextView) findViewById(R.id.noDataView);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyOrderListAdapter();
		listData = new ArrayList<OrderBean>();
		// The footer holds the load-more text and spinner; its inner layout stays hidden until
		// onScroll sees that more data may exist.
		LinearLayout mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer,
				null);

		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		// Tapping the footer text is a manual load-more; the text is disabled while an append
		// runs.
		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isMoreingFlag) {
					handler.sendEmptyMessage(LOAD_MORE);
				}
			}
		});

		listView.addFooterView(mFooterView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Kept from onScroll so that onScrollStateChanged, which gets no positions, can tell
			// whether the bottom row is on screen.
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only once scrolling stops with the last row, footer included, in
				// view. For example, first 5 plus 6 visible gives 11, which equals a total of 11
				// rows, so LOAD_MORE is sent.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isDataEnd
						&& lastItemCount == totalItemCount && !isMoreingFlag) {
					handler.sendEmptyMessage(LOAD_MORE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}

				this.lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// A tap on the footer row arrives with id -1 and is skipped; otherwise position
				// indexes listData directly, since no header view is added.
				if (id != -1 && listData != null && listData.size() > 0) {
					OrderBean orderBean = listData.get(position);
					switch (type) {
					case TYPE_BARGAINING:
						GlobalVariable.getInstance().umengEvent(BidOrderListActivity.this, "BARGAIN_LIST");
						startBidSolutionListActivity(orderBean.getId(), true, true);
						break;
					case TYPE_TRANSACTION:
						String bargainId = String.valueOf(orderBean.getBargain_id());
						startBidBargainTransactedDetailActivity(bargainId);
						break;
					case TYPE_NODEAL:
						GlobalVariable.getInstance().umengEvent(BidOrderListActivity.this, "FAILURE_LIST");
						startBidSolutionListActivity(orderBean.getId(), false, false);
						break;
					default:
						break;
					}

					// Clears the unread mark locally so the badge disappears without waiting for
					// the reload that runs on return.
					listData.get(position).setSales_read(0);
					adapter.notifyDataSetChanged();
				}
			}
		});
		// Created after the listeners above, which read the field only when they fire, and before
		// START is posted at the end of onCreate.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case START:
					// Shows the refresh indicator for the first load, because that load starts
					// from code rather than from a pull.
					mPullToRefreshLayout.setRefreshing(true);
					getDataFromServer(type, 0);
					break;
				case LOAD_SUCCESS:
					// Reattaches the adapter after a full load replaced listData; the adapter
					// reads the field on each call, so it sees the new list.
					listView.setAdapter(adapter);
					// An empty result shows a per-type message in noDataView in place of rows.
					if (listData != null && listData.size() > 0) {
						noDataView.setVisibility(View.GONE);
					} else {
						switch (type) {
						case TYPE_BARGAINING:
							noDataView.setText("看看有没有新订单，快去抢单吧！");
							break;
						case TYPE_TRANSACTION:
							noDataView.setText("还没有成交订单，快去抢单吧！");
							break;
						case TYPE_NODEAL:
							noDataView.setText("暂无订单");
							break;
						default:
							break;
						}
						noDataView.setVisibility(View.VISIBLE);
					}

					mPullToRefreshLayout.setRefreshComplete();
					break;
				case LOAD_ERROR:
					mPullToRefreshLayout.setRefreshComplete();
					break;
				case LOAD_MORE:
					addMoreData();
					break;
				case LOAD_MORE_SUCCESS:
					// Returns the footer to its idle label and re-enables it, then hides it if
					// this page came back empty.
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isMoreingFlag = false;

					if (isDataEnd) {
						mFooterViewLayout.setVisibility(View.GONE);
					} else {
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					break;
				case LOAD_MORE_ERROR:
					// On failure only the footer is reset; listData and isDataEnd keep their
					// earlier values, so the user can try again.
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isMoreingFlag = false;
					break;
				default:
					break;
				}
			}
		};

		handler.sendEmptyMessage(START);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onRefreshStarted(View view) {
		// A pull during a running request ends the indicator at once instead of sending an
		// overlapping request.
		if (!isConnectingFlag) {
			getDataFromServer(type, 0);
		} else {
			mPullToRefreshLayout.setRefreshComplete();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the list type first, so a result counts only when its request code matches
		// the screen that type opens.
		switch (type) {
		case TYPE_BARGAINING:
		case TYPE_NODEAL:
			switch (requestCode) {
			case REQUEST_SOLUTION_LIST:
				backFromBidSolutionListActivity(resultCode);
				break;
			default:
				break;
			}
			break;
		case TYPE_TRANSACTION:
			switch (requestCode) {
			case REQUEST_BARGAIN_TRANSACTED:
				backFromBidBargainTransactedDetailActivity();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	private void addMoreData() {
		// Does nothing while another request runs; isMoreingFlag then stays unchanged and the
		// footer keeps its state.
		if (!isConnectingFlag) {
			isMoreingFlag = true;
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			mFooterViewLayout.setVisibility(View.VISIBLE);

			getDataFromServer(type, 1);
		}
	}

	/**
	 * An action_type of 0 replaces listData with the first page; 1 appends the next page. Both set
	 * isConnectingFlag until a callback clears it.
	 */
	private void getDataFromServer(int type, int action_type) {
		isConnectingFlag = true;
		if (null == mRequestQueue) {
			mRequestQueue = Volley.newRequestQueue(this);
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "" + type);
		// Paging works by cursor: the create time of the last loaded order tells the server where
		// to continue. With an empty list no cursor is sent, so the parameters match those of a
		// reload.
		if (action_type == 1 && listData != null && listData.size() > 0) {
			params.put("last_create_time", listData.get(listData.size() - 1).getCreate_time());
		}

		// method 1 is a POST request
		GsonRequest<BidOrderListBaseBean> gsonRequest = new GsonRequest<BidOrderListBaseBean>(this, 1,
				((GlobalVariable) getApplication()).getBargainOrderListAPI(), BidOrderListBaseBean.class,
				new Response.Listener<BidOrderListBaseBean>() {
					@Override
					public void onResponse(BidOrderListBaseBean response) {
						// A full reload takes the response list as listData itself. A null or
						// empty page sets isDataEnd, so the footer hides and scrolling stops
						// asking for more.
						if (action_type == 0) {
							listData = response.getData().getOrders();
							if (listData == null || listData.isEmpty()) {
								isDataEnd = true;
							} else {
								if (listData.size() > 0) {
									isDataEnd = false;
								} else {
									isDataEnd = true;
								}
							}
						} else {
							// An append keeps the existing rows and adds the new page; a null or
							// empty page leaves listData untouched.
							List<OrderBean> list = response.getData().getOrders();
							if (list == null || list.isEmpty()) {
								isDataEnd = true;
							} else {
								listData.addAll(response.getData().getOrders());
								if (list.size() > 0) {
									isDataEnd = false;
								} else {
									isDataEnd = true;
								}
							}
						}

						// View work is posted to the handler instead of done here;
						// isConnectingFlag is cleared only after the outcome message has been
						// posted.
						if (action_type == 0) {
							handler.sendEmptyMessage(LOAD_SUCCESS);
						} else {
							handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
						}

						isConnectingFlag = false;
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// The error path mirrors the success path: the matching error message
						// resets the indicator or the footer, the flag is cleared, and the failure
						// is written to the app log.
						if (action_type == 0) {
							handler.sendEmptyMessage(LOAD_ERROR);
						} else {
							handler.sendEmptyMessage(LOAD_MORE_ERROR);
						}
						isConnectingFlag = false;
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
					}
				}, params);

		mRequestQueue.add(gsonRequest);
	}

	/**
	 * is_bargaining and is_umeng are both true for the bargaining list and both false for the
	 * failed list; the result comes back under REQUEST_SOLUTION_LIST.
	 */
	private void startBidSolutionListActivity(String order_id, boolean is_bargaining, boolean is_umeng) {
		Intent intent = new Intent(BidOrderListActivity.this, BidSolutionListActivity.class);
		intent.putExtra("order_id", order_id);
		intent.putExtra("is_bargaining", is_bargaining);
		intent.putExtra("is_umeng", is_umeng);
		startActivityForResult(intent, REQUEST_SOLUTION_LIST);
	}

	private void startBidBargainTransactedDetailActivity(String bargain_id) {
		Intent intent = new Intent(BidOrderListActivity.this, BidBargainTransactedActivity.class);
		intent.putExtra("bargain_id", bargain_id);
		startActivityForResult(intent, REQUEST_BARGAIN_TRANSACTED);
	}

	/**
	 * Passes the child screen's result code on to whatever opened this screen, then reloads the
	 * list from the first page.
	 */
	private void backFromBidSolutionListActivity(int resultCode) {
		setResult(resultCode);
		handler.sendEmptyMessage(START);
	}

	private void backFromBidBargainTransactedDetailActivity() {
		handler.sendEmptyMessage(START);
	}

	/**
	 * The dialog is created once and made touch-enabled; dismissDialog drops the reference, so the
	 * next show builds a fresh one.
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
			customProgressDialog = null;
		}
	}

	/**
	 * Asks the application's shared loader for the image by name; the callback sets the drawable
	 * on the ImageView that was passed in.
	 */
	private void loadImage(final String imageName, final ImageView imageView) {
		((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(imageName,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}

	/**
	 * Reads listData at call time, so it follows the list even after a reload replaces the
	 * reference.
	 */
	class MyOrderListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listData != null ? listData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return listData != null ? listData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused, so rows
			// share no view state.
			OrderBean orderBean = listData.get(position);
			View view = LayoutInflater.from(BidOrderListActivity.this).inflate(R.layout.bid_order_list_item_layout,
					null);

			ImageView avatar_tv = (ImageView) view.findViewById(R.id.avatar_tv);
			loadImage(orderBean.getUser().getAvatar(), avatar_tv);

			TextView read_tv = (TextView) view.findViewById(R.id.read_tv);
			// A sales_read value of 1 shows the unread badge; any other value hides it.
			if (1 == orderBean.getSales_read()) {
				read_tv.setVisibility(View.VISIBLE);
			} else {
				read_tv.setVisibility(View.GONE);
			}

			TextView nickname_tv = (TextView) view.findViewById(R.id.nickname_tv);
			// Transacted orders show the user's nickname; the other types show new_nickname.
			if (TYPE_TRANSACTION == type) {
				nickname_tv.setText(orderBean.getUser().getNickname());
			} else {
				nickname_tv.setText(orderBean.getUser().getNew_nickname());
			}

			TextView status_desc_tv = (TextView) view.findViewById(R.id.status_desc_tv);
			status_desc_tv.setText(orderBean.getStatus_desc());
			// The status text is hidden only on the bargaining list.
			if (TYPE_BARGAINING == type) {
				status_desc_tv.setVisibility(View.GONE);
			} else {
				status_desc_tv.setVisibility(View.VISIBLE);
			}

			TextView car_name_tv = (TextView) view.findViewById(R.id.car_name_tv);
			// Joins the series name and the full model name with a space.
			car_name_tv.setText(orderBean.getModel().getSeries().getName() + " " + orderBean.getModel().getFull_name());

			TextView message_tv = (TextView) view.findViewById(R.id.message_tv);

			// Bargaining rows show a plain yellow 14sp count of solutions. The other two types
			// pass buyer_price plus a currency suffix to configMessageText, each under its own
			// label.
			switch (type) {
			case TYPE_BARGAINING:
				message_tv.setTextColor(getResources().getColor(R.color.yellow_color));
				message_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				message_tv.setText("我已提供" + orderBean.getSolution_cnt() + "个报价方案");
				break;
			case TYPE_TRANSACTION:
				configMessageText(message_tv, "成交价：", orderBean.getBuyer_price() + "元");
				break;
			case TYPE_NODEAL:
				configMessageText(message_tv, "客户出价：", orderBean.getBuyer_price() + "元");
				break;
			default:
				break;
			}

			return view;
		}

		/**
		 * Builds one spannable string: the label in 16 gray, then the price in 16 red. The true
		 * flag makes AbsoluteSizeSpan read 16 as density-independent pixels.
		 */
		private void configMessageText(TextView messageText, String labelStr, String priceStr) {
			List<Object> labelStyleList = new ArrayList<Object>();
			labelStyleList.add(new AbsoluteSizeSpan(16, true));
			labelStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.gray_color2)));

			List<Object> priceStyleList = new ArrayList<Object>();
			priceStyleList.add(new AbsoluteSizeSpan(16, true));
			priceStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.red_color)));

			SpannableBuilder spannableBuilder = new SpannableBuilder();
			spannableBuilder.addSpanStyle(labelStr, labelStyleList);
			spannableBuilder.addSpanStyle(priceStr, priceStyleList);
			messageText.setText(spannableBuilder.build());
		}
	}
}

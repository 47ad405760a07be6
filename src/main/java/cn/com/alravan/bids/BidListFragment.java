/*
 * Shows bids in a pull-to-refresh list loaded by POST through a Volley queue, and lets the user
 * open a bid's detail page or send a reason for a bid. The first response builds the list, the
 * footer and, when agree_bid is false, an agreement notice with a web page. Later responses refill
 * the same list in place and redraw it. The list object is shared with the adapter, so each change
 * to it is followed by notifyDataSetChanged. A main-thread handler runs view setup and the reward
 * dialog, and a global red-point flag, set from the bid count, triggers refreshes on resume or
 * when the page becomes visible.
 */
package cn.com.alravan.bids;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.beans.BidListBean;
import cn.com.alravan.beans.BidListBean.Bid;
import cn.com.alravan.beans.BidListResultBaseBean;
import cn.com.alravan.beans.BidListResultBean;
import cn.com.alravan.util.Util;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import cn.com.alravan.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import cn.com.alravan.widget.actionbarpulltorefresh.PullToRefreshLayout;
import cn.com.alravan.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BidListFragment extends Fragment implements OnRefreshListener,
		OnClickListener {

	/**
	 * Handler message codes: SHOW_ANIM opens the reward dialog, DISMISS_ANIM (2001) closes it and
	 * INITDATA builds the list views; the three values only need to differ.
	 */
	private static final int SHOW_ANIM = 2000;

	private static final int DISMISS_ANIM = SHOW_ANIM + 1;

	private static final int INITDATA = 1000; // 初始化界面

	/**
	 * Footer threshold: a bid count above 3 uses one footer string, a count from 1 to 3 uses the
	 * other, and 0 hides the footer.
	 */
	private static final int LISTMAXCOUTN = 3; // 加底部后显示的最大项的个数

	/**
	 * Created once in onCreate and stopped in onDestroy; every request made by this fragment goes
	 * through it.
	 */
	private RequestQueue queue = null;

	/**
	 * Last list response. changeFooterText decrements its bid count as bids are removed locally,
	 * until the next fetch replaces it.
	 */
	private BidListBean bidListBean = null;

	/**
	 * Stays null until the first response runs initView, so the callbacks use it as a first-load
	 * flag.
	 */
	private BidListFragmentAdapter mAdapter = null;

	/**
	 * Passed by reference to the adapter, so it is never reassigned, only cleared, refilled or
	 * trimmed in place.
	 */
	private List<Bid> datas = new ArrayList<Bid>();

	private PullToRefreshLayout mPullToRefreshLayout = null;

	private ListView mListView = null;

	private Context mContext = null;

	private GlobalVariable globalVariable = null;

	private Handler mHandler = null;

	private ProgressBar loadingBar = null;

	private WebView mWebView = null;

	private TextView submit = null;

	private RelativeLayout noticeLayout = null;

	private Dialog alertDialog = null;

	private TextView footerText = null; // 底部显示文字

	private TextView noDataView = null; // 没有订单显示的文字

	private Dialog animDialog = null; // 动画对话框

	/**
	 * Result of the last transaction request. showRedAnimDialog reads it, so it must be set before
	 * SHOW_ANIM is sent.
	 */
	private BidListResultBean resultBean = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (queue == null) {
			queue = Volley.newRequestQueue(getActivity());
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bid_fragment_layout, container,
				false);
		mPullToRefreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.pullToRefreshLayout);

		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable()
				.listener(this).setup(mPullToRefreshLayout);
		mListView = (ListView) view.findViewById(android.R.id.list);

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mContext = getActivity();

		globalVariable = (GlobalVariable) mContext.getApplicationContext();

		// The handler must exist before getData runs, because the first response posts INITDATA to
		// it.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case INITDATA:
					initView();
					break;

				case SHOW_ANIM:
					showRedAnimDialog();
					break;

				case DISMISS_ANIM:
					if (animDialog != null && animDialog.isShowing()) {
						animDialog.dismiss();
						animDialog = null;
					}

					break;

				default:
					break;
				}

			}

		};

		// Volley delivers responses on the main thread after this method returns, so loadingBar,
		// looked up below, is set before any callback touches it.
		getData();

		loadingBar = (ProgressBar) getActivity().findViewById(
				R.id.bid_loading_view);
		noticeLayout = (RelativeLayout) getActivity().findViewById(
				R.id.rl_noticeLayout);
		loadingBar.setVisibility(View.VISIBLE);

	}

	/**
	 * Runs once, from the INITDATA message. Needs bidListBean to be set. It shows the agreement
	 * notice when agree_bid is false, attaches the footer and the adapter, then fills the footer
	 * through initData.
	 */
	private void initView() {

		if (!bidListBean.getData().isAgree_bid()) {
			noticeLayout.setVisibility(View.VISIBLE);
			mWebView = (WebView) getActivity().findViewById(R.id.wv_veiw);
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.getSettings().setSupportZoom(false);
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			// Links open inside this WebView and any SSL error cancels the load; see
			// WeiboWebViewClient.
			mWebView.setWebViewClient(new WeiboWebViewClient());

			submit = (TextView) getActivity().findViewById(R.id.tv_submit);

			mWebView.loadUrl("http://api.carsales.example/topsales/apply-notice");

			submit.setText("我同意");
			submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Sends the agreement and logs an analytics event; the notice is hidden only
					// when the request succeeds.
					submitAgree();

					((GlobalVariable) getActivity().getApplication()).umengEvent(
							getActivity(), "LOOT_AGREE");
				}
			});

		}

		View footerView = LayoutInflater.from(mContext).inflate(
				R.layout.bid_list_footer, null);

		// The footer shares the fragment's click handler, which dispatches by view id.
		footerView.setOnClickListener(this);

		footerText = (TextView) footerView.findViewById(R.id.tv_bidFooterText);

		noDataView = (TextView) getActivity().findViewById(R.id.noDataTV);

		// Added before setAdapter, since older ListView versions reject footers added after an
		// adapter is set.
		mListView.addFooterView(footerView);

		// The adapter gets the same list object that getData refills.
		mAdapter = new BidListFragmentAdapter(this, datas);

		mListView.setAdapter(mAdapter);

		initData();

	}

	/**
	 * Chooses the footer text from the server's bid count rather than from the list size. For
	 * example, a count of 5 uses bid_list_footer_text and 2 uses bid_list_footer_text_other; both
	 * set the global red-point flag. A count of 0 shows the empty-list text, hides the footer and
	 * clears the flag.
	 */
	private void initData() {

		if (bidListBean.getData().getBid_count() > LISTMAXCOUTN) {

			footerText
					.setText(getString(R.string.bid_list_footer_text, bidListBean
							.getData().getBid_count()));

			footerText.setVisibility(View.VISIBLE);

			noDataView.setVisibility(View.GONE);
			
			globalVariable.setShow_bid_red_point(true);

		} else if (bidListBean.getData().getBid_count() > 0) {
			
			footerText
			.setText(getString(R.string.bid_list_footer_text_other, bidListBean
					.getData().getBid_count()));

			footerText.setVisibility(View.VISIBLE);

			noDataView.setVisibility(View.GONE);
			
			globalVariable.setShow_bid_red_point(true);
		} else {
			
			globalVariable.setShow_bid_red_point(false);

			noDataView.setVisibility(View.VISIBLE);

			footerText.setVisibility(View.GONE);
		}

	}
	
	/**
	 * POSTs to the bid list endpoint with no extra parameters. On success the list content is
	 * replaced and the loading bar and refresh indicator are cleared. The first response builds
	 * the views through the handler; later ones refresh the footer and the adapter directly. A
	 * failure only clears the indicators and keeps the current list.
	 */
	private void getData() {

		GsonRequest<BidListBean> gsonRequest = new GsonRequest<BidListBean>(
				mContext, Request.Method.POST, globalVariable.getBidListAPI(),
				BidListBean.class, new Response.Listener<BidListBean>() {
					@Override
					public void onResponse(BidListBean bean) {

						bidListBean = bean;
						if (!datas.isEmpty()) {
							datas.clear();
						}

						// A null bids field leaves the list empty; the footer still follows
						// getBid_count.
						if (bidListBean.getData().getBids() != null) {

							datas.addAll(bidListBean.getData().getBids());

						} else {
							datas.clear();
						}

						if (loadingBar.getVisibility() == View.VISIBLE) {
							loadingBar.setVisibility(View.GONE);
						}

						// Both branches do the same work; the refreshing check only decides
						// whether the pull indicator needs closing.
						if (mPullToRefreshLayout.isRefreshing()) {
							mPullToRefreshLayout.setRefreshComplete();
							if (mAdapter == null) {
								mHandler.sendEmptyMessage(INITDATA);
							} else {
								initData();
								mAdapter.notifyDataSetChanged();
							}
						} else {
							if (mAdapter == null) {
								mHandler.sendEmptyMessage(INITDATA);
							} else {

								initData();

								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}, new GsonErrorListener(mContext) {
			
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if (loadingBar.getVisibility() == View.VISIBLE) {
							loadingBar.setVisibility(View.GONE);
						}

						if (mPullToRefreshLayout.isRefreshing()) {
							mPullToRefreshLayout.setRefreshComplete();

						}

					}
				}, null);
		queue.add(gsonRequest);

	}
	
	/**
	 * POSTs the agreement. On success it hides the notice and reapplies the footer state. A
	 * failure only hides the loading bar, so the notice and its button stay up.
	 */
	private void submitAgree() {

		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				mContext, Request.Method.POST, globalVariable.getBidAgree(),
				BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseJsonBean) {

						if (loadingBar.getVisibility() == View.VISIBLE) {
							loadingBar.setVisibility(View.GONE);
						}
						noticeLayout.setVisibility(View.GONE);

						initData();

					}
				}, new GsonErrorListener(mContext) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if (loadingBar.getVisibility() == View.VISIBLE) {
							loadingBar.setVisibility(View.GONE);
						}

					}
				}, null);
		queue.add(gsonRequest);

	}

	/**
	 * Sends the chosen reason for one bid. The Bid at the position is captured now, and the
	 * response removes that object rather than an index. If the list no longer holds an equal
	 * object, because a refresh replaced it, nothing is removed and the count is left alone. A
	 * position past the end gives a null bid.
	 */
	private void submitTransaction(final int position, String id, String reason) {

		loadingBar.setVisibility(View.VISIBLE);

		Map<String, String> params = new HashMap<String, String>();

		params.put("bid_id", id);
		params.put("reason", reason);

		final Bid bid = position < datas.size() ? datas.get(position) : null;

		GsonRequest<BidListResultBaseBean> gsonRequest = new GsonRequest<BidListResultBaseBean>(
				mContext, Request.Method.POST,
				globalVariable.getBidReasonAPI(),
				BidListResultBaseBean.class,
				new Response.Listener<BidListResultBaseBean>() {
					@Override
					public void onResponse(
							BidListResultBaseBean bidListResultBaseBean) {

						if (loadingBar.getVisibility() == View.VISIBLE) {
							loadingBar.setVisibility(View.GONE);
						}

						// Stored before SHOW_ANIM is sent, because the dialog reads its text from
						// this field.
						resultBean = bidListResultBaseBean.getData();

						if (resultBean.isAnimation_show()) {

							mHandler.sendEmptyMessage(SHOW_ANIM);

						}

						if (datas != null && datas.remove(bid)) {

							changeFooterText();

							mAdapter.notifyDataSetChanged();

							// An emptied list triggers a refetch, which also rebuilds the footer
							// from the fresh count.
							if (datas.isEmpty()) {

								getData();

							}

						}

					}
				}, new GsonErrorListener(mContext) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if (loadingBar.getVisibility() == View.VISIBLE) {
							loadingBar.setVisibility(View.GONE);
						}

					}
				}, params);
		queue.add(gsonRequest);

	}

	@Override
	public void onRefreshStarted(View view) {
		getData();
	}

	@Override
	public void onClick(View v) {

		// Item views carry two tags set by the adapter: bidListPosition as an Integer and bidId as
		// a String. The casts below rely on those types.
		switch (v.getId()) {
		case R.id.rl_itemLayout:

			((GlobalVariable) getActivity().getApplication()).umengEvent(
					getActivity(), "ORDER_DETAIL");

			Intent it = new Intent(mContext, BidOrderDetailActivity.class);
			it.putExtra("bid_id", (String) v.getTag(R.id.bidId));
			it.putExtra("position", (Integer) v.getTag(R.id.bidListPosition));
			// onActivityResult checks for request code 0.
			startActivityForResult(it, 0);

			break;

		case R.id.tv_transaction:

			((GlobalVariable) getActivity().getApplication()).umengEvent(
					getActivity(), "ORDER_REFUSE");

			showTransactionDialog((Integer) v.getTag(R.id.bidListPosition),
					(String) v.getTag(R.id.bidId));
			break;

		case R.id.tv_detail:
			((GlobalVariable) getActivity().getApplication()).umengEvent(
					getActivity(), "ORDER_DETAIL");

			Intent intent = new Intent(mContext, BidOrderDetailActivity.class);
			intent.putExtra("bid_id", (String) v.getTag(R.id.bidId));
			intent.putExtra("position", (Integer) v.getTag(R.id.bidListPosition));
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * Dialog with two reason options and a back option. The tapped option's own label text is sent
	 * as the reason, so changing the layout strings changes what the server receives.
	 */
	private void showTransactionDialog(final int positon, final String id) {

		alertDialog = new Dialog(mContext,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.transaction_dialog_layout, null);
		alertDialog.setContentView(view);

		view.findViewById(R.id.tv_lowPrice).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						((GlobalVariable) getActivity().getApplication())
								.umengEvent(getActivity(), "REFUSE_REASON");

						alertDialog.dismiss();

						submitTransaction(positon, id, ((TextView) v).getText()
								.toString());
					}
				});

		view.findViewById(R.id.tv_noSell).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						((GlobalVariable) getActivity().getApplication())
								.umengEvent(getActivity(), "REFUSE_REASON");

						alertDialog.dismiss();

						submitTransaction(positon, id, ((TextView) v).getText()
								.toString());
					}
				});

		view.findViewById(R.id.tv_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});

		alertDialog.show();

	}

	/**
	 * Builds the reward text from resultBean as start text, then cashes, then end text, and
	 * colours only the cashes part. For example, a start text of length 4 and cashes "10" colour
	 * characters 4 to 6. Back presses and outside taps do not close the dialog; only tapping the
	 * image sends DISMISS_ANIM.
	 */
	private void showRedAnimDialog() {

		// mContext is null until onActivityCreated.
		if (mContext != null) {

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.redbag_anim_layout, null);

			ImageView img = (ImageView) view
					.findViewById(R.id.redbag_anim_img);
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mHandler.sendEmptyMessage(DISMISS_ANIM);
				}
			});

			TextView text = (TextView) view
					.findViewById(R.id.redbag_anim_tips);

			String tips = new StringBuilder()
					.append(resultBean.getText_start())
					.append(resultBean.getCashes())
					.append(resultBean.getText_end()).toString();

			text.setText(tips);

			Util.modifyFontColorBySpannable(
					text,
					resultBean.getText_start().length(),
					resultBean.getText_start().length()
							+ resultBean.getCashes().length(),
					mContext.getResources().getColor(R.color.red_color));

			text.getPaint().setFakeBoldText(true);

			animDialog = new Dialog(mContext, R.style.redBagAlertDialog);
			animDialog.setContentView(view);

			animDialog.setCanceledOnTouchOutside(false);
			animDialog.setCancelable(false);

			animDialog.show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// -1 is Activity.RESULT_OK. The detail page returns the row position it was opened with,
		// and the row at that index is removed.
		if (requestCode == 0 && resultCode == -1) {
			if (intent != null && mAdapter != null) {
				int position = intent.getIntExtra("position", -1);
				if (position != -1) {
					// Removes by the int index that was passed to the detail page.
					datas.remove(position);

					changeFooterText();

					mAdapter.notifyDataSetChanged();
					
					if (datas.isEmpty()) {
						// The loading bar is shown here because getData only hides it.
						loadingBar.setVisibility(View.VISIBLE);
						getData();
					}

				}
			}
		}
	}

	/**
	 * Decrements the stored bid count after one bid is removed locally and redraws the footer with
	 * the same thresholds as initData; for example, 4 becomes 3 and switches to
	 * bid_list_footer_text_other. Unlike initData, it leaves the empty-list text and the red-point
	 * flag untouched.
	 */
	private void changeFooterText() {
		int count = bidListBean.getData().getBid_count() - 1;

		bidListBean.getData().setBid_count(count);

		if (count > LISTMAXCOUTN) {
			footerText.setText(getString(R.string.bid_list_footer_text, count));
			footerText.setVisibility(View.VISIBLE);
		} else if (count > 0) {
			footerText.setText(getString(R.string.bid_list_footer_text_other,
					count));
			footerText.setVisibility(View.VISIBLE);
		} else {
			footerText.setVisibility(View.GONE);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// 表示预下载的fragment可见，进行ui的初始化操作
		if (isVisible() && isVisibleToUser) {

			// The red-point flag is set only when the last count was positive, so the list
			// refreshes when the page comes into view. The isRefreshing check avoids starting a
			// second request while a refresh is running.
			if (globalVariable.isShow_bid_red_point()) {

				if (!mPullToRefreshLayout.isRefreshing()) {
					mPullToRefreshLayout.setRefreshing(true);
					getData();
				}

			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Same refresh rule as setUserVisibleHint, applied each time the fragment resumes.
		if (globalVariable.isShow_bid_red_point()) {

			if (!mPullToRefreshLayout.isRefreshing()) {

				mPullToRefreshLayout.setRefreshing(true);
				getData();
			}

		}

		((GlobalVariable) getActivity().getApplication()).umengOnPageStart("BidListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();

		((GlobalVariable) getActivity().getApplication()).umengOnPageEnd("BidListFragment");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (queue != null) {
			// Stops the queue's dispatcher threads.
			queue.stop();
		}
	}

	/**
	 * 自定义WebViewClient
	 */
	private class WeiboWebViewClient extends WebViewClient {

		/**
		 * Loads each link in this same WebView and returns true so that no other app handles it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String _url) {
			view.loadUrl(_url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancels the page load on any certificate error instead of proceeding.
			handler.cancel();
		}

	}

}

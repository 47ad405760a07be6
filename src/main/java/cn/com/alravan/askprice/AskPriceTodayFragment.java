/*
 * A fragment lists today's price enquiries, lets the user filter them by state, area and car
 * series, and offers to extend expired auto-reply plans. Every load goes through executeInit or
 * executeRefresh, which build a request from the filter fields. LiveViewRequestHandler sends the
 * response back to initSuccess or refreshSuccess, and both end in assignView, which updates the
 * list, the tip banner and the stored car-series selection. A refresh can be started by
 * pull-to-refresh, a filter choice, a local broadcast, or a push flag checked in onBaseShow.
 * Dialog results that arrive while the fragment is paused are held in pendingSingleDialog and
 * shown in onResume.
 */
package cn.com.alravan.askprice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.base.BaseFragment;
import cn.com.alravan.dialog.SharedSingleDialogFragment;
import cn.com.alravan.dialog.SharedWaitingDialogFragment;
import cn.com.alravan.info.AccountInfo;
import cn.com.alravan.mine.ReplySeriesListActivity;
import cn.com.alravan.model.AskBean;
import cn.com.alravan.model.AskReplyExtensionData;
import cn.com.alravan.model.AskTodayListData;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.PushExtraBean;
import cn.com.alravan.model.PushMessageHelper;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.ScreenExtUtils;
import cn.com.alravan.utils.TimeExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import cn.com.alravan.widget.actionbarpulltorefresh.PullToRefreshLayout;
import cn.com.alravan.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Handles three kinds of callbacks: pull-to-refresh through onRefreshStarted, clicks on the
 * history footer, the tip banner and the three filter headers through onClick, and the request and
 * dialog results routed back by the inner classes.
 */
public class AskPriceTodayFragment extends BaseFragment implements OnRefreshListener , View.OnClickListener{
	public static final String TAG = AskPriceTodayFragment.class.getSimpleName();

	// 请求初始化数据
	private static final int MESSAGE_EXECUTE_INIT = 1000;

	// 请求刷新数据
	private static final int MESSAGE_EXECUTE_REFRESH = 1001;

	// 请求延长API
	private static final int MESSAGE_EXECUTE_EXTENSION = 1002;

	/**
	 * The type given to LiveViewRequestHandler picks both the success/error handler and the branch
	 * in assignView; INIT marks every returned car series checked, while REFRESH keeps earlier
	 * choices.
	 */
	private static final int REQUEST_TYPE_INIT = 0;
	private static final int REQUEST_TYPE_REFRESH = 1;

	/**
	 * The auto-reply positive and negative handlers compare the bundle's "tag" against this value,
	 * so a dialog shown under a different tag is dismissed but triggers nothing.
	 */
	private static final String TAG_AUTOREPLY_DIALOG = "autoreply_dialog";
	private static final String TAG_RESULT_DIALOG = "result_dialog";

	/**
	 * Request code used with startActivityForResult; onActivityResult only reacts to this code.
	 */
	private static final int REQUEST_ASK_DETAIL = 0;

	/**
	 * Created in onCreate as a HandlerExt; onDestroy clears all of its queued messages and
	 * callbacks.
	 */
	private Handler handler;
	/**
	 * Registered with GlobalVariable's local broadcast manager in onCreateView and unregistered in
	 * onDestroy.
	 */
	private RefreshReceiver refresh_receiver = new RefreshReceiver();
	/**
	 * Views
	 */
	private PullToRefreshLayout refreshLayout;
	/**
	 * Lives inside the list header and is shown only when a loaded ask list is null or empty.
	 */
	private LinearLayout nodata_layout;
	private ListView listView;
	private AskTodayAdapter adapter;
	private View headerView;
	private View footerView;
	private View historyView;
	private ProgressBar progressBar;
	/**
	 * Shown when the response reports auto reply completed; it is hidden again after it is tapped.
	 */
	private RelativeLayout tips_reply_layout;
	private LinearLayout filter_state_layout;
	private LinearLayout filter_localtion_layout;
	private LinearLayout filter_car_layout;
	private CheckBox filter_state_cb;
	private CheckBox filter_localtion_cb;
	private CheckBox filter_car_cb;
	/**
	 * Anchor view below which all three filter popups drop down.
	 */
	private View filterdividerview;
	private PopupWindow filterCarPopupWindow;
	private PopupWindow filterStatePopupWindow;
	private PopupWindow filterLocaltionPopupWindow;
	/**
	 * Kept across popup openings; on later openings it only gets a fresh copied list through
	 * setData.
	 */
	private FilterPopupCarAdapter filterPopupCarAdapter;

	/**
	 * Replaced on each show; while paused, dismiss uses the state-loss variant instead.
	 */
	private SharedWaitingDialogFragment waitingDialogFragment;
	// A result that came while paused, shown on resume: tag, title, message, positive
	private String[] pendingSingleDialog;

	/**
	 * Adapter index of the last tapped enquiry, or -1 before any tap; it is used when the detail
	 * screen returns RESULT_OK.
	 */
	private int clickPosition = -1;
	
	//状态过滤
	private String filterState = "1";
	//城市过滤
	private String filterLocaltion = "1";
	//车系过滤
	private List<AskTodayListData.FilterSeries> filterCarsData  = new ArrayList<AskTodayListData.FilterSeries>();

	/**
	 * Empty public constructor, the form the framework uses when it recreates the fragment.
	 */
	public AskPriceTodayFragment() {
		super();
	}

	/*
	 * Lifecycle callbacks
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The handler needs the fragment instance, so it is built here rather than at field
		// declaration.
		super.onCreate(savedInstanceState);
		// HandlerExt holds the fragment only weakly, so queued messages do not keep a destroyed
		// fragment alive.
		handler = new HandlerExt(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any sender of this action with the boolean extra "isNeedRefreshList" set to true makes
		// RefreshReceiver start executeRefresh.
		IntentFilter ift = new IntentFilter("AskPriceTodayFragment_broadcast");
		GlobalVariable.getInstance().getLbm().registerReceiver(refresh_receiver, ift);
		View view = inflater.inflate(R.layout.askpricetoday_fragment_layout, container, false);

		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
		// allChildrenArePullable lets a pull on any child of the layout, not only the list, start
		// onRefreshStarted.
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(refreshLayout);

		// The header holds the no-data view and the footer holds the history link. Both are added
		// to the list, so ListView positions include the header row.
		headerView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.askprice_list_header, null);
		nodata_layout = (LinearLayout) headerView.findViewById(R.id.nodata_layout);

		footerView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.askprice_list_footer, null);
		historyView = footerView.findViewById(R.id.ll_askPriceHistory);

		//实例化adapter
		adapter = new AskTodayAdapter(this, null);

		//初始化listview
		listView = (ListView) view.findViewById(android.R.id.list);
		// Header and footer are added before setAdapter, which the platform requires on older API
		// levels.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(new OnItemClickListenerImpl());
		listView.setAdapter(adapter);

		//progressBar
		progressBar = (ProgressBar) view.findViewById(R.id.loading_view);

		tips_reply_layout = (RelativeLayout) view.findViewById(R.id.tips_reply_layout);
		filter_state_layout = (LinearLayout) view.findViewById(R.id.filter_state_layout);
		filter_state_cb = (CheckBox) view.findViewById(R.id.filter_state_cb);

		filter_localtion_layout = (LinearLayout) view.findViewById(R.id.filter_localtion_layout);
		filter_localtion_cb = (CheckBox) view.findViewById(R.id.filter_localtion_cb);

		filter_car_layout = (LinearLayout) view.findViewById(R.id.filter_car_layout);
		filter_car_cb = (CheckBox) view.findViewById(R.id.filter_car_cb);
		filterdividerview = view.findViewById(R.id.filterdividerview);


		// Each clickable area routes to this fragment's onClick, which switches on the view id.
		historyView.setOnClickListener(this);
		tips_reply_layout.setOnClickListener(this);

		filter_state_layout.setOnClickListener(this);
		filter_localtion_layout.setOnClickListener(this);
		filter_car_layout.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs once the host activity exists, because RequestBuilder needs
		// getBaseActivity().
		executeInit();
	}

	/**
	 * Methods
	 */
	@Override
	protected void onBaseShow() {
		// onBaseShow is the BaseFragment hook for the fragment becoming visible; here it only
		// refreshes if a push has flagged new enquiries.
		super.onBaseShow();
		//通过pushMessageHelper来判断是否需要刷新
		PushMessageHelper pushMessageHelper = GlobalVariable.getInstance()
				.getPushMessageHelper();
		if(pushMessageHelper.isAskRefresh()){
			// The flag is reset before the refresh starts, so later shows do not refresh again for
			// the same push.
			pushMessageHelper.configRefresh("default");
			executeRefresh();
		}
	}

	@Override
	public void onPause() {
		// Page tracking stops before the superclass pause and restarts after the superclass
		// resume.
		GlobalVariable.getInstance().umengOnPageEnd("AskPriceTodayFragment");
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalVariable.getInstance().umengOnPageStart("AskPriceTodayFragment");
		// A single dialog requested while paused is shown now; the field is cleared first so a
		// dialog shown again during this call is not lost or repeated. Only one request is held,
		// so a later one while paused replaces an earlier one.
		if (pendingSingleDialog != null) {
			String[] dialog = pendingSingleDialog;
			pendingSingleDialog = null;
			showSingleDialog(dialog[0], dialog[1], dialog[2], dialog[3]);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only results for REQUEST_ASK_DETAIL are handled; all other request codes are ignored,
		// and the superclass is not called.
		switch (requestCode) {
		case REQUEST_ASK_DETAIL:
			backFromAskPriceDetailActivity(resultCode);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {

		// Drops any queued HandlerExt messages so none run an execute method after destruction.
		handler.removeCallbacksAndMessages(null);

		// refresh_receiver is set at construction, so this check passes whenever the fragment was
		// created normally.
		if(refresh_receiver!=null){
			GlobalVariable.getInstance().getLbm().unregisterReceiver(refresh_receiver);
		}
		super.onDestroy();
	}

	/**
	 * assign model data to view
	 */
	private void assignData(AskTodayListData data) {
		
	}

	/**
	 * Every response, init or refresh, resets the push ask count to 0 and stores it back through
	 * configPushMessageHelper. This happens before the list update, so the badge is cleared even
	 * when the list is empty.
	 */
	private void assignView(AskTodayListData data,int type) {
		PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();
		PushExtraBean pushExtraBean = pushMessageHelper.getPushExtraBean();
		pushExtraBean.setAskCount(0);
		GlobalVariable.getInstance().configPushMessageHelper("ask", pushExtraBean);
		// data must not be null here; assignView reads it without a check.
		List<AskBean> listData = data.getAskList();
		switch (type) {
		case REQUEST_TYPE_INIT:
		case REQUEST_TYPE_REFRESH:
			// A null list and an empty list both show the no-data header while the adapter still
			// receives the list.
			if(listData!=null&&!listData.isEmpty()){
				nodata_layout.setVisibility(View.GONE);
			}else{
				nodata_layout.setVisibility(View.VISIBLE);
			}
			if (data.isAuto_reply_completed()) {
				tips_reply_layout.setVisibility(View.VISIBLE);
			}else{
				tips_reply_layout.setVisibility(View.GONE);
			}

			// When the response has no series list, filterCarsData keeps its old value, so the car
			// filter and the next refresh's series parameter stay as before.
			if(data.getFilterSeriesList()!=null&&!data.getFilterSeriesList().isEmpty()){
				List<AskTodayListData.FilterSeries> filterCarsDataTemp = data.getFilterSeriesList();
				//如果是初始化的请求，则将返回的车系列表默认赋值选中
				if(type==REQUEST_TYPE_INIT){
					// On init every series starts checked, so the first car filter shows all
					// series selected.
					for(int i=0;i<filterCarsDataTemp.size();i++){
						filterCarsDataTemp.get(i).setChecked(true);
					}
				}else{
					// On refresh each returned series takes the checked flag of the old entry with
					// the same id, ignoring case. For example, if the old list had A checked and B
					// unchecked and the new one has B and C, then B stays unchecked and C keeps
					// the flag it was parsed with.
					for(int i=0;i<filterCarsDataTemp.size();i++){
						String id=filterCarsDataTemp.get(i).getId();
						for(int j=0;j<filterCarsData.size();j++){
							if(StringUtils.equalsIgnoreCase(id, filterCarsData.get(j).getId())){
								filterCarsDataTemp.get(i).setChecked(filterCarsData.get(j).isChecked());
								break;
							}
						}
					}					
				}
				// The new server list replaces the old one entirely, so series the server no
				// longer returns drop out of the selection.
				filterCarsData = filterCarsDataTemp;
			}

			adapter.setData(listData);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

		// The expiry check runs for every response type, after the list update.
		if (data.isExpired()) {
			// Assumes the host is a HomeActivity. The dialog is skipped while a guide dialog is
			// showing or while the home index is not 3.
			if(!((HomeActivity) getActivity()).isGuideDialogFragmentShow()){
				if(3==((HomeActivity) getActivity()).getIndex()){
					/*
					 * 当且仅当现在没有引导页，并且用户在当前界面时，才显示以下的过期提示
					 */
					AccountInfo accountInfo = GlobalVariable.getInstance().getAccountInfo();
					// TimeExtUtils.equalsTime compares the stored show time with now, which limits
					// the dialog to once per period. The time is saved before the dialog opens, so
					// a crash or dismissal does not bring it back the same day.
					if (!TimeExtUtils.equalsTime(
							accountInfo.getAskPriceTodayExpiredShowTime(),
							System.currentTimeMillis())) {
						/*
						 * 当
						 * accountInfo.askPriceTodayExpiredShowTime时间起始时间（毫秒数）与
						 * 当前时间的起始时间（毫秒数）不符，表示用今天首次显示自动报价方案过期的对话框
						 */
						accountInfo
						.setAskPriceTodayExpiredShowTime(System
								.currentTimeMillis());
						// Persists the new show time right away so the once-a-day rule holds
						// across restarts.
						GlobalVariable.getInstance().saveAccountInfo();
						// 在今天首次显示自动报价方案过期的对话框
						String expiryDateStr = TimeExtUtils
								.getDateTimeStr(
										TimeExtUtils
										.getDate(data
												.getExpiryDate()),
												" M 月 d 日");
						// The positive label shows the server's expiry date formatted as month and
						// day; the positive button later calls executeExtension.
						String title = "自动报价已过期";
						String message = "部分车型的报价方案已过期，您已错过多个精准客户，马上更新报价，坐等客户上门。";
						String positive = "全部方案延长至" + expiryDateStr;
						String negative = "稍后更新";
						showAutoReplyDialog(TAG_AUTOREPLY_DIALOG, title,
								message, positive, negative);
					}
				}
			}
		}
	}

	/**
	 * initLoad
	 */
	private void executeInit() {
		// The init request sends only status and phone_city, with no series, so the first list is
		// never filtered by car series.
		showProgressBar();
		BaseGsonParser gsonParser = new BaseGsonParser(
				AskTodayListData.class);
		RequestBuilder requestBuilder = new RequestBuilder(getBaseActivity(),
				gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance()
				.getAskPriceTodayAPI());
		// filterState and filterLocaltion hold the codes "1" to "3" chosen in the popups, and both
		// start at "1".
		requestBuilder.addParams("status", filterState);
		requestBuilder.addParams("phone_city", filterLocaltion);
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(
				new LiveViewRequestHandler(REQUEST_TYPE_INIT)));
		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}

	/**
	 * The init path hides the inline progress bar, while the refresh path completes the
	 * pull-to-refresh indicator instead.
	 */
	private void initSuccess(BaseBean response) {
		hideProgressBar();
		AskTodayListData data = (AskTodayListData) response.getBaseData();
		assignData(data);
		assignView(data,REQUEST_TYPE_INIT);
	}

	/**
	 * On failure the previous list, which may be empty, stays on screen and no message is shown.
	 */
	private void initError() {
		hideProgressBar();
	}

	/**
	 * refreshLoad
	 */
	private void executeRefresh() {
		// Set even when the refresh did not come from a pull, so a filter choice or broadcast also
		// shows the refresh indicator.
		refreshLayout.setRefreshing(true);
		BaseGsonParser gsonParser = new BaseGsonParser(
				AskTodayListData.class);
		RequestBuilder requestBuilder = new RequestBuilder(getBaseActivity(),
				gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance()
				.getAskPriceTodayAPI());
		requestBuilder.addParams("status", filterState);
		requestBuilder.addParams("phone_city", filterLocaltion);
		// With no known series the parameter is left out entirely, and the server receives only
		// status and city.
		if(filterCarsData==null||filterCarsData.isEmpty()){
		}else{
			// Checked ids are joined with commas in list order; for example, checked ids "12" and
			// "7" with "9" unchecked give "12,7".
			String series="";
			for(int i=0;i<filterCarsData.size();i++){
				if(filterCarsData.get(i).isChecked()){
					if(StringUtils.isBlank(series)){
						series=filterCarsData.get(i).getId();
					}else{
						series=series+","+filterCarsData.get(i).getId();
					}
				}
			}
			// If nothing is checked, no series parameter is sent. The car popup's confirm rule
			// normally prevents this state.
			if(StringUtils.isNotBlank(series)){
				requestBuilder.addParams("series", series);
			}
		}
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(
				new LiveViewRequestHandler(REQUEST_TYPE_REFRESH)));
		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}

	/**
	 * The isRefreshing guard keeps setRefreshComplete from being called when no refresh indicator
	 * is active.
	 */
	private void refreshSuccess(BaseBean response) {
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshComplete();
		}
		AskTodayListData data = (AskTodayListData) response.getBaseData();
		assignData(data);
		assignView(data,REQUEST_TYPE_REFRESH);
	}

	private void refreshError() {
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshComplete();
		}
	}

	/**
	 * extension
	 */
	private void executeExtension() {
		// The waiting dialog blocks interaction until ExtensionRequestHandler calls
		// extensionSuccess or extensionError, and both of them dismiss it first.
		showWaitingDialog();
		BaseGsonParser gsonParser = new BaseGsonParser(
				AskReplyExtensionData.class);
		RequestBuilder requestBuilder = new RequestBuilder(getBaseActivity(),
				gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance()
				.getAskReplyExtensionAPI());
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(
				new ExtensionRequestHandler()));
		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}

	/**
	 * The list is not reloaded after a successful extension; only a result dialog is shown.
	 */
	private void extensionSuccess(BaseBean response) {
		dismissWaitingDialog();
		AskReplyExtensionData data = (AskReplyExtensionData) response
				.getBaseData();
		int status = data.getStatus();
		String text = data.getText();
		// Status 0 gives a failure dialog and 1 a success dialog, both carrying the server's text.
		// Any other status shows nothing.
		switch (status) {
		case 0:
			String title = "操作失败";
			String positive = "确定";
			showSingleDialog(TAG_RESULT_DIALOG, title, text, positive);
			break;
		case 1:
			title = "操作成功";
			positive = "确定";
			showSingleDialog(TAG_RESULT_DIALOG, title, text, positive);
			break;
		default:
			break;
		}
	}

	/**
	 * The toast shows the VolleyError message as it is, which may be null.
	 */
	private void extensionError(VolleyError error) {
		dismissWaitingDialog();
		AppExtUtils.showToastShort(getBaseActivity(), error.getMessage());
	}

	/**
	 * show or hide progressBar
	 */
	private void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * show or hide wait dialog
	 */
	private void showWaitingDialog() {
		// While paused no waiting dialog is shown, so the matching dismiss has nothing new to
		// remove.
		if (!isPaused()) {
			// An earlier waiting dialog is dismissed before the new one is created, so at most one
			// is tracked at a time.
			if (waitingDialogFragment != null) {
				waitingDialogFragment.dismiss();
				waitingDialogFragment = null;
			}
			waitingDialogFragment = SharedWaitingDialogFragment.newInstance();
			waitingDialogFragment.show(getChildFragmentManager(), TAG);
		}
	}

	private void dismissWaitingDialog() {
		// While paused the dialog is dismissed allowing state loss, and the reference is kept until
		// the next show replaces it.
		if (!isPaused()) {
			if (waitingDialogFragment != null) {
				waitingDialogFragment.dismiss();
			}
		} else if (waitingDialogFragment != null) {
			waitingDialogFragment.dismissAllowingStateLoss();
		}
	}

	/**
	 * show or handler single dialog
	 */
	private void showSingleDialog(String tag, String title, String message,
			String positive) {
		// A dialog fragment cannot be committed after state is saved, so while paused the request
		// is stored for onResume instead.
		if (isPaused()) {
			pendingSingleDialog = new String[] { tag, title, message, positive };
			return;
		}
		// All single dialogs share one listener type, whose positive click only dismisses the
		// dialog.
		SharedSingleDialogFragment fragment = SharedSingleDialogFragment
				.newInstance(title, message, positive);
		fragment.setOnSingleDialogListener(new OnSingleDialogListenerImpl());
		fragment.show(getChildFragmentManager(), tag);
	}

	/**
	 * The bundle is not read, so every single dialog closes the same way whatever its tag.
	 */
	private void onSingleDialogPositiveClick(BaseDialogFragment fragmentDialog,
			Bundle bundle) {
		fragmentDialog.dismiss();
	}

	/**
	 * show or handler auto reply dialog
	 */
	private void showAutoReplyDialog(String tag, String title, String message,
			String positive, String negative) {
		// Unlike showSingleDialog, this does not check isPaused; it is reached only from
		// assignView's expiry branch.
		AskAutoReplyDialogFragment fragment = AskAutoReplyDialogFragment
				.newInstance(title, message, positive, negative);
		fragment.setOnAutoReplyDialogListener(new OnAutoReplyDialogListenerImpl());
		fragment.show(getChildFragmentManager(), tag);
	}

	/**
	 * The dialog is dismissed first, then the bundle's tag decides whether the extension request
	 * starts.
	 */
	private void onAutoReplyDialogPositiveClick(
			BaseDialogFragment fragmentDialog, Bundle bundle) {
		fragmentDialog.dismiss();
		// The dialog fragment is expected to put its tag in the bundle under "tag"; a missing tag
		// fails the equals check and does nothing.
		String tag = bundle.getString("tag");
		if (TAG_AUTOREPLY_DIALOG.equals(tag)) {
			GlobalVariable.getInstance().umengEvent(getBaseActivity(), "ENQUIRY_EXTEND");
			executeExtension();
		}
	}

	/**
	 * Declining only records an event; the once-a-day show time already saved keeps the dialog
	 * from returning today.
	 */
	private void onAutoReplyDialogNegativeClick(
			BaseDialogFragment fragmentDialog, Bundle bundle) {
		fragmentDialog.dismiss();
		String tag = bundle.getString("tag");
		if (TAG_AUTOREPLY_DIALOG.equals(tag)) {
			GlobalVariable.getInstance().umengEvent(getBaseActivity(), "ENQUIRY_IGNORE");
		}
	}

	/**
	 * 启动AskPriceHistoryAcitivity
	 */
	private void startAskPriceHistoryAcitivity() {
		// Opened with startActivity rather than for a result, so coming back from history changes
		// nothing here.
		GlobalVariable.getInstance().umengEvent(getActivity(), "ENQUIRY_HISTORYBUTTON");
		Intent intent = new Intent(getBaseActivity(),
				AskPriceHistoryAcitivity.class);
		startActivity(intent);
	}

	/**
	 * The id is passed as a String extra named "id"; RESULT_OK from the detail screen is handled
	 * by backFromAskPriceDetailActivity.
	 */
	private void startAskPriceDetailActivity(int id) {
		GlobalVariable.getInstance().umengEvent(getActivity(), "ENQUIRY_TODAY");
		Intent intent = new Intent(getBaseActivity(),
				AskPriceDetailActivity.class);
		intent.putExtra("id", String.valueOf(id));
		startActivityForResult(intent, REQUEST_ASK_DETAIL);
	}

	/**
	 * Only RESULT_OK, together with a recorded click, marks an item finished. Cancel or any other
	 * code leaves the list unchanged.
	 */
	private void backFromAskPriceDetailActivity(int resultCode) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			/**
			 * AskPriceDetailActivity设置的返回结果
			 */
			if (clickPosition >= 0) {
				// Marks the row at the index saved in onListItemClick. This assumes the adapter
				// data has not been reordered by a refresh in the meantime.
				adapter.sendItemFinishMessage(clickPosition);
			}
			break;
		default:
			break;

		}
	}

	/**
	 * position is an adapter data index here; negative values, such as the ones header and footer
	 * rows give, are ignored.
	 */
	private void onListItemClick(int position) {
		if (position >= 0) {
			// Saved before launching the detail screen so the result callback knows which row to
			// update.
			clickPosition = position;
			AskBean askBean = (AskBean) adapter.getItem(position);
			startAskPriceDetailActivity(askBean.getId());
		}
	}

	private void onHistoryItemClick() {
		startAskPriceHistoryAcitivity();
	}

	/*
	 * Listeners
	 */
	@Override
	public void onRefreshStarted(View view) {
		// Every pull runs a full refresh with the current state, city and series filters.
		executeRefresh();
	}

	@Override
	public void onClick(View view) {

		// Dispatch is by view id, so any other view given this listener falls into the default
		// branch and is ignored.
		switch (view.getId()) {
		case R.id.ll_askPriceHistory:
			onHistoryItemClick();
			break;
		case R.id.tips_reply_layout:
			GlobalVariable.getInstance().umengEvent(getActivity(), "ENQUIRY_REDALERT");
			Intent it = new Intent(getBaseActivity(),
					ReplySeriesListActivity.class);
			startActivity(it);
			// The banner is hidden as soon as it is tapped; the next response brings it back if
			// auto reply is still completed.
			tips_reply_layout.setVisibility(View.GONE);
			break;
		case R.id.filter_state_layout:
			filterOnClick(1);
			break;
		case R.id.filter_localtion_layout:
			filterOnClick(2);
			break;
		case R.id.filter_car_layout:
			filterOnClick(3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Codes 1 to 3 check only the matching filter checkbox and open its popup. Any other code,
	 * used with 0 by the dismiss listeners and the empty car case, unchecks all three.
	 */
	private void filterOnClick(int id) {
		switch(id) {
		case 1://点击状态过滤
			GlobalVariable.getInstance().umengEvent(getActivity(), "ENQUIRY_STATE");
			filter_state_cb.setChecked(true);
			filter_localtion_cb.setChecked(false);
			filter_car_cb.setChecked(false);
			filterStatePopupWindowsShow();
			break;
		case 2:
			GlobalVariable.getInstance().umengEvent(getActivity(), "ENQUIRY_NUMBER");
			filter_state_cb.setChecked(false);
			filter_localtion_cb.setChecked(true);
			filter_car_cb.setChecked(false);
			filterLocaltionPopupWindowsShow();
			break;
		case 3:
			GlobalVariable.getInstance().umengEvent(getActivity(), "ENQUIRY_CAR");
			filter_state_cb.setChecked(false);
			filter_localtion_cb.setChecked(false);
			filter_car_cb.setChecked(true);
			filterCarPopupWindowsShow();
			break;
		default:
			filter_state_cb.setChecked(false);
			filter_localtion_cb.setChecked(false);
			filter_car_cb.setChecked(false);
			break;
		}
	}
	//状态过滤popupwindow
	private void filterStatePopupWindowsShow() {
		// A new popup view is inflated on every call, and the window is built from it when the
		// field is null. The dismiss listener sets the field to null, so each opening normally
		// gets a new window.
		View popupView = LayoutInflater.from(getBaseActivity())
				.inflate(R.layout.askpricetoday_filter_popup_layout, null);
		RelativeLayout popupbootview = (RelativeLayout) popupView.findViewById(R.id.popupbootview);
		if(filterStatePopupWindow==null){
			filterStatePopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			filterStatePopupWindow.setFocusable(true);
			filterStatePopupWindow.setOutsideTouchable(true);
			filterStatePopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		}
		ListView filterLV = (ListView) popupView.findViewById(R.id.filter_lv);
		List<String> filterData = new ArrayList<String>();
		filterData.add("待回复");
		filterData.add("已回复");
		filterData.add("已错过");
		final FilterPopupAdapter filterPopupAdapter = new FilterPopupAdapter(getBaseActivity(), filterData);
		filterLV.setAdapter(filterPopupAdapter);
		// The popup is shown before the listeners are attached; this works because taps arrive
		// only after the method returns.
		filterStatePopupWindow.showAsDropDown(filterdividerview);
		popupbootview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterStatePopupWindow.dismiss();
			}
		});
		filterLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header checkbox text becomes the chosen label, and list positions 0, 1 and 2
				// map to state codes "1", "2" and "3".
				filter_state_cb.setText(filterPopupAdapter.getData().get(position));
				switch(position) {
				case 0:
					GlobalVariable.getInstance().umengEvent(getActivity(), "ENQUIRY_PENDING");
					filterState="1";
					break;
				case 1:
					GlobalVariable.getInstance().umengEvent(getActivity(), "ENQUIRY_PROCESSED");
					filterState="2";
					break;
				case 2:
					GlobalVariable.getInstance().umengEvent(getActivity(), "ENQUIRY_MISSED");
					filterState="3";
					break;
				}
				// The popup is dismissed before the refresh, so its dismiss listener resets the
				// header checkboxes.
				filterStatePopupWindow.dismiss();
				executeRefresh();
			}
		});
		filterStatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissal by any route, whether a selection, a background tap or an outside
				// touch, unchecks all headers and drops the window reference.
				filterOnClick(0);
				filterStatePopupWindow = null;
			}
		});
	}
	//城市过滤popupwindow
	private void filterLocaltionPopupWindowsShow() {
		// Works like the state popup; positions 0, 1 and 2 map to phone_city codes "1", "2" and
		// "3".
		View popupView = LayoutInflater.from(getBaseActivity())
				.inflate(R.layout.askpricetoday_filter_popup_layout, null);
		RelativeLayout popupbootview = (RelativeLayout) popupView.findViewById(R.id.popupbootview);
		if(filterLocaltionPopupWindow==null){
			filterLocaltionPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			filterLocaltionPopupWindow.setFocusable(true);
			filterLocaltionPopupWindow.setOutsideTouchable(true);
			filterLocaltionPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		}
		ListView filterLV = (ListView) popupView.findViewById(R.id.filter_lv);
		List<String> filterData = new ArrayList<String>();
		filterData.add("全国");
		filterData.add("本市");
		filterData.add("附近城市");
		final FilterPopupAdapter filterPopupAdapter = new FilterPopupAdapter(getBaseActivity(), filterData);
		filterLV.setAdapter(filterPopupAdapter);
		filterLocaltionPopupWindow.showAsDropDown(filterdividerview);
		popupbootview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterLocaltionPopupWindow.dismiss();
			}
		});
		filterLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen label replaces the city header text, and the refresh below uses the
				// new filterLocaltion value.
				filter_localtion_cb.setText(filterPopupAdapter.getData().get(position));
				switch(position) {
				case 0:
					GlobalVariable.getInstance().umengEvent(getActivity(), "ENQUIRY_COUNTRY");
					filterLocaltion="1";
					break;
				case 1:
					GlobalVariable.getInstance().umengEvent(getActivity(), "ENQUIRY_CITY");
					filterLocaltion="2";
					break;
				case 2:
					GlobalVariable.getInstance().umengEvent(getActivity(), "ENQUIRY_NEARBYCITY");
					filterLocaltion="3";
					break;
				}
				filterLocaltionPopupWindow.dismiss();
				executeRefresh();
			}
		});
		// Reset as for the state popup: headers are unchecked and the window is released so the
		// next opening builds a new one.
		filterLocaltionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				filterOnClick(0);
				filterLocaltionPopupWindow = null;
			}
		});
	}
	//车系过滤popupwindow
	private void filterCarPopupWindowsShow() {
		// With no series known yet there is nothing to pick, so the header highlight set by
		// filterOnClick is undone and no popup opens.
		if(filterCarsData==null||filterCarsData.isEmpty()){
			filterOnClick(0);
			return;
		}
		View popupView = LayoutInflater.from(getBaseActivity())
				.inflate(R.layout.askpricetoday_filter_car_popup_layout, null);
		RelativeLayout popupbootview = (RelativeLayout) popupView.findViewById(R.id.popupbootview);
		//全选
		final CheckBox allchoose_cb = (CheckBox) popupView.findViewById(R.id.allchoose_cb);
		// Below API level 17 the checkbox gets an explicit 38dp left padding; the same rule
		// applies to each row's checkbox in FilterPopupCarAdapter.
		if (Build.VERSION.SDK_INT < 17) {
			allchoose_cb.setPadding(ScreenExtUtils.dpToPxInt(getActivity(), 38.0F), 0, 0, 0);
		}
		//选定
		final TextView confirm_tv = (TextView) popupView.findViewById(R.id.confirm_tv);
		if(filterCarPopupWindow==null){
			filterCarPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			filterCarPopupWindow.setFocusable(true);
			filterCarPopupWindow.setOutsideTouchable(true);
			filterCarPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		}
		ListView filterLV = (ListView) popupView.findViewById(R.id.filter_lv);
		List<AskTodayListData.FilterSeries> filterData = new ArrayList<AskTodayListData.FilterSeries>(); 
		// The popup edits a copy, so unchecking series and then closing without confirming leaves
		// filterCarsData unchanged.
		List<AskTodayListData.FilterSeries> adapterData = copyFilterSeriesList(filterCarsData);
		// The adapter object is reused across openings; only its data is swapped for the new copy.
		if(filterPopupCarAdapter==null){
			filterPopupCarAdapter = new FilterPopupCarAdapter(getBaseActivity(), adapterData);
		}else{
			filterPopupCarAdapter.setData(adapterData);
		}
		// The adapter is set on the newly inflated ListView, because each opening uses a new popup
		// view.
		filterLV.setAdapter(filterPopupCarAdapter);
		//确定
		confirm_tv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				GlobalVariable.getInstance().umengEvent(getActivity(), "ENQUIRY_CAR_DONE");	
				// Confirm is accepted only if at least one series is checked. The copy then
				// becomes the new selection, a refresh starts, and the popup closes.
				if(filterPopupCarAdapter.getCount()>0){
					boolean allow=false;
					for(int i=0;i<filterPopupCarAdapter.getCount();i++){
						if(filterPopupCarAdapter.getData().get(i).isChecked()){
							allow=true;
							break;
						}
					}
					if(allow){						
						// A second copy is taken so later edits in a reopened popup do not change
						// the saved selection by reference.
						filterCarsData = copyFilterSeriesList(filterPopupCarAdapter.getData());
						executeRefresh();
						filterCarPopupWindow.dismiss();
					}else{
						AppExtUtils.showToastShort(getBaseActivity(), "至少选择1个车系");
					}
				}
			}
		});
		// The select-all box writes its own state to every row, and the confirm button is enabled
		// only if that leaves at least one row checked.
		allchoose_cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getData is not null here, because the early return guarantees a non-empty copy.
				for(int i=0;i<filterPopupCarAdapter.getCount();i++){
					filterPopupCarAdapter.getData().get(i).setChecked(allchoose_cb.isChecked());
				}
				if(filterPopupCarAdapter.getCount()>0){
					int checkedCount=0;
					for(int i=0;i<filterPopupCarAdapter.getCount();i++){
						if(filterPopupCarAdapter.getData().get(i).isChecked()){
							checkedCount++;
						}
					}
					if(checkedCount>0){		
						confirm_tv.setEnabled(true);
					}else{
						confirm_tv.setEnabled(false);
					}
				}else{
					confirm_tv.setEnabled(false);
				}
				filterPopupCarAdapter.notifyDataSetChanged();
			}
		});
		// A row tap flips that series. Select-all turns on only when no row is left unchecked, and
		// the confirm button follows whether any row is checked.
		filterLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				filterPopupCarAdapter.getData().get(position).setChecked(!filterPopupCarAdapter.getData().get(position).isChecked());
				filterPopupCarAdapter.notifyDataSetChanged();
				// The loop reaches the last index only if no earlier row is unchecked. For
				// example, with three rows all checked, i reaches 2 and select-all becomes
				// checked.
				if(filterPopupCarAdapter.getData().get(position).isChecked()){ //选中
					for(int i=0;i<filterPopupCarAdapter.getCount();i++){
						if(!filterPopupCarAdapter.getData().get(i).isChecked()){
							allchoose_cb.setChecked(false);
							break;
						}
						if(i==filterPopupCarAdapter.getCount()-1){
							allchoose_cb.setChecked(true);
						}
					}
				}else{
					allchoose_cb.setChecked(false);
				}
				// The same checked-count rule as in the select-all handler; with zero checked rows
				// confirm is disabled, matching the toast guard in its click handler.
				if(filterPopupCarAdapter.getCount()>0){
					int checkedCount=0;
					for(int i=0;i<filterPopupCarAdapter.getCount();i++){
						if(filterPopupCarAdapter.getData().get(i).isChecked()){
							checkedCount++;
						}
					}
					if(checkedCount>0){		
						confirm_tv.setEnabled(true);
					}else{
						confirm_tv.setEnabled(false);
					}
				}else{
					confirm_tv.setEnabled(false);
				}
			}
		});
		//返回
		popupbootview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterCarPopupWindow.dismiss();
			}
		});
		// The dismiss listener resets the headers and sets the field to null so the next opening
		// builds a new window from its new view.
		filterCarPopupWindow.showAsDropDown(filterdividerview);
		filterCarPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				filterOnClick(0);
				filterCarPopupWindow = null;
			}
		});		
		// Initial select-all state: checked only if every copied series is checked, which is
		// always true right after an init load.
		for(int i=0;i<filterPopupCarAdapter.getCount();i++){
			if(!filterPopupCarAdapter.getData().get(i).isChecked()){
				allchoose_cb.setChecked(false);
				break;
			}
			if(i==filterPopupCarAdapter.getCount()-1){
				allchoose_cb.setChecked(true);
			}
		}
		// Sets the starting confirm state from the copied flags before any user interaction.
		if(filterPopupCarAdapter.getCount()>0){
			int checkedCount=0;
			for(int i=0;i<filterPopupCarAdapter.getCount();i++){
				if(filterPopupCarAdapter.getData().get(i).isChecked()){
					checkedCount++;
				}
			}
			if(checkedCount>0){
				confirm_tv.setEnabled(true);
			}else{
				confirm_tv.setEnabled(false);
			}
		}else{
			confirm_tv.setEnabled(false);
		}
	}

	/**
	 * Returns null rather than an empty list for null or empty input. Otherwise it builds new
	 * FilterSeries objects with the same checked, count, id and name values, so changing a copy's
	 * checked flag does not affect the source.
	 */
	private List<AskTodayListData.FilterSeries> copyFilterSeriesList(List<AskTodayListData.FilterSeries> filterSeriesList) {
		List<AskTodayListData.FilterSeries> filterSeriesListTemp=null;
		if(filterSeriesList==null||filterSeriesList.isEmpty()){
		}else{
			filterSeriesListTemp = new ArrayList<AskTodayListData.FilterSeries>();
			for(int i=0;i<filterSeriesList.size();i++){
				// FilterSeries is an inner class of AskTodayListData, so each copy needs an
				// enclosing instance, created here for that purpose.
				AskTodayListData.FilterSeries filterSeries = new AskTodayListData().new FilterSeries();
				if(filterSeriesList.get(i).isChecked()){
					filterSeries.setChecked(true);
				}else{
					filterSeries.setChecked(false);
				}
				int countTemp=filterSeriesList.get(i).getCount();
				filterSeries.setCount(countTemp);
				String idTemp=filterSeriesList.get(i).getId();
				filterSeries.setId(idTemp);
				String nameTemp=filterSeriesList.get(i).getName();
				filterSeries.setName(nameTemp);
				filterSeriesListTemp.add(filterSeries);
			}
		}
		return filterSeriesListTemp;
	}

	/*
	 * inner classes
	 */
	private class OnItemClickListenerImpl implements
			AdapterView.OnItemClickListener {
		/**
		 * The position counts the header row, so it is off by one from the adapter data; the item
		 * id comes from the wrapped adapter instead. This works only while AskTodayAdapter's item
		 * ids equal its data indexes.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 使用id作为列表位置，负值不处理
			onListItemClick((int) id);

		}
	}


	/**
	 * Sends every single-dialog positive click to onSingleDialogPositiveClick.
	 */
	private class OnSingleDialogListenerImpl implements
	SharedSingleDialogFragment.OnSingleDialogListener {

		public void onPositiveClick(BaseDialogFragment fragmentDialog,
				Bundle bundle) {
			onSingleDialogPositiveClick(fragmentDialog, bundle);
		}
	}

	/**
	 * Sends auto-reply dialog button clicks to the fragment's tag-checking handlers.
	 */
	private class OnAutoReplyDialogListenerImpl implements
	AskAutoReplyDialogFragment.OnAutoReplyDialogListener {

		public void onPositiveClick(BaseDialogFragment fragmentDialog,
				Bundle bundle) {
			onAutoReplyDialogPositiveClick(fragmentDialog, bundle);
		}

		public void onNegativeClick(BaseDialogFragment fragmentDialog,
				Bundle bundle) {
			onAutoReplyDialogNegativeClick(fragmentDialog, bundle);
		}
	}

	/**
	 * One instance per request, with the type fixed at construction, so a late init response
	 * cannot be taken for a refresh.
	 */
	private class LiveViewRequestHandler implements
	RequestListener.RequestHandler<BaseBean> {
		private int type;
		public LiveViewRequestHandler(int type) {
			this.type = type;
		}

		/**
		 * Types other than INIT and REFRESH are ignored on both success and error.
		 */
		@Override
		public void onResponse(BaseBean response) {
			switch (type) {
			case REQUEST_TYPE_INIT:
				initSuccess(response);
				break;
			case REQUEST_TYPE_REFRESH:
				refreshSuccess(response);
				break;
			default:
				break;
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			switch (type) {
			case REQUEST_TYPE_INIT:
				initError();
				break;
			case REQUEST_TYPE_REFRESH:
				refreshError();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The only listener for extension requests; success and error both dismiss the waiting dialog.
	 */
	private class ExtensionRequestHandler implements
	RequestListener.RequestHandler<BaseBean> {

		@Override
		public void onResponse(BaseBean response) {
			extensionSuccess(response);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			extensionError(error);
		}
	}

	/**
	 * Static, so it holds no implicit reference to the fragment; only the weak reference below
	 * reaches it.
	 */
	private static class HandlerExt extends Handler {
		private WeakReference<AskPriceTodayFragment> fragmentWeakReference;

		public HandlerExt(AskPriceTodayFragment fragment) {
			super();
			fragmentWeakReference = new WeakReference<AskPriceTodayFragment>(
					fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the fragment has been collected, queued messages are dropped instead of run.
			AskPriceTodayFragment fragment = fragmentWeakReference.get();
			if (fragment == null) {
				return;
			}
			// Each MESSAGE_EXECUTE code runs the matching request method on the handler's thread.
			switch (msg.what) {
			case MESSAGE_EXECUTE_INIT:
				fragment.executeInit();
				break;
			case MESSAGE_EXECUTE_REFRESH:
				fragment.executeRefresh();
				break;
			case MESSAGE_EXECUTE_EXTENSION:
				fragment.executeExtension();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Ignores broadcasts whose "isNeedRefreshList" extra is missing or false.
	 */
	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getBooleanExtra("isNeedRefreshList", false)) {
				executeRefresh();
			}
		}
	}
	/**
	 * Plain list adapter for the state and city popups; the click handlers read labels back
	 * through getData to set the header text.
	 */
	private class FilterPopupAdapter extends BaseAdapter {
		private List<String> mData = new ArrayList<String>();
		private Context mContext;

		public FilterPopupAdapter(Context context, List<String> data) {
			this.mContext = context;
			this.mData = data;
		}

		public List<String> getData() {
			return mData;
		}

		public void setData(List<String> data) {
			this.mData = data;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so getView is never asked for rows.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData == null ? null : mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are plain positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(this.mContext).inflate(
					R.layout.askpricetoday_filter_popup_list_item_layout, parent, false);
			TextView filter_content_tv=(TextView)view.findViewById(R.id.filter_content_tv);
			filter_content_tv.setText(mData.get(position));
			return view;
		}
	}
	/**
	 * Adapter for the car popup, backed by a copied FilterSeries list. Its checked flags change
	 * only through the popup's click handlers, and notifyDataSetChanged redraws the rows from
	 * those flags.
	 */
	private class FilterPopupCarAdapter extends BaseAdapter {
		private List<AskTodayListData.FilterSeries> mData = new ArrayList<AskTodayListData.FilterSeries>();
		private Context mContext;

		public FilterPopupCarAdapter(Context context, List<AskTodayListData.FilterSeries> data) {
			this.mContext = context;
			this.mData = data;
		}

		public List<AskTodayListData.FilterSeries> getData() {
			return mData;
		}

		public void setData(List<AskTodayListData.FilterSeries> data) {
			this.mData = data;
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData == null ? null : mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(this.mContext).inflate(
					R.layout.askpricetoday_filter_popup_list_car_item_layout, parent, false);
			TextView count_tv=(TextView)view.findViewById(R.id.count_tv);
			// The count is turned into a String first, because setText with an int would be read
			// as a string resource id.
			count_tv.setText(""+mData.get(position).getCount());
			CheckBox car_cb = (CheckBox) view.findViewById(R.id.car_cb);
			// The checkbox shows its series' checked flag and name; taps on the row are handled by
			// the list's item listener, not by the checkbox.
			if (Build.VERSION.SDK_INT < 17) {
				car_cb.setPadding(ScreenExtUtils.dpToPxInt(mContext, 38.0F), 0, 0, 0);
			}
			if(mData.get(position).isChecked()){
				car_cb.setChecked(true);
			}else{			
				car_cb.setChecked(false);
			}
			car_cb.setText(mData.get(position).getName());
			return view;
		}
	}

}

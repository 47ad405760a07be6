/*
 * Shows one customer's bid order in detail and lets the dealer either accept the customer's offer
 * or propose a new solution. The bargain id comes from the launching intent or from saved state.
 * executeInit then fetches the detail, and initSuccess stores it in detailData, fills the views
 * through assignView and posts the one-time guide. Accepting goes through a confirm dialog. From
 * there it goes either straight to executeTransaction or, when the order is not yet verified,
 * through the deposit payment screen, whose result comes back via onActivityResult. HandlerExt
 * defers follow-up work off the current callback, and onDestroy cancels the requests tagged with
 * TAG and clears pending messages.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.base.SharedWebViewActivity;
import cn.com.alravan.dialog.SharedGuideDialogFragment;
import cn.com.alravan.info.AccountInfo;
import cn.com.alravan.model.BargainDemandBean;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.BidBargainBean;
import cn.com.alravan.model.BidBargainDetailData;
import cn.com.alravan.model.BidResultData;
import cn.com.alravan.model.ModelBean;
import cn.com.alravan.model.SeriesBean;
import cn.com.alravan.model.UserBean;
import cn.com.alravan.util.AsyncImageLoader;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.FormatUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.SpannableBuilder;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Most action handlers dereference detailData, so they rely on the detail having loaded first;
 * only onAgreementClick works without it.
 */
public class BidOrderDetailActivity extends BaseSubPageFragmentActivity implements View.OnClickListener {
	/**
	 * Also used as the tag for every queued network request, which onDestroy cancels in bulk, and
	 * as the fragment tag of the guide dialog.
	 */
	public static final String TAG = BidOrderDetailActivity.class.getSimpleName();
	
	/**
	 * Intent extra and saved-state key for the bargain id; the request parameter name used in
	 * executeInit has the same text.
	 */
	public static final String KEY_BARGAIN_ID = "bargain_id";
	
	/**
	 * Message codes handled by HandlerExt; posting them instead of calling directly runs the work
	 * on a later pass of the main loop.
	 */
	private static final int MESSAGE_EXECUTE_TRANSACTION = 1000;
	private static final int MESSAGE_SHOW_GUIDE = 1001;
	
	/**
	 * Display states derived in assignView from the bargain's flags; they only choose which action
	 * layout is shown and are never stored.
	 */
	private static final int STATE_READY = 0;
	private static final int STATE_TRANSACTED = 1;
	private static final int STATE_CANCELED = 2;
	private static final int STATE_LOCKING = 3;

	/**
	 * Request codes that onActivityResult routes to the matching back-from handler.
	 */
	private static final int REQUEST_PAY_DEPOSIT = 0;
	private static final int REQUEST_SOLUTION_ADD = 1;

	/**
	 * Fragment tag of the accept confirmation; onDialogConfirmClick acts only when the returned
	 * bundle carries this tag.
	 */
	private static final String TAG_CONFIRM_DIALOG = "confirm_dialog";
	
	/**
	 * The deposit is compared as text: exactly "99" gets the base icon and orange, while any other
	 * non-empty value, including "99.0", gets the other icon and red.
	 */
	private static final String DEPOSIT_BASE = "99";
	
	/**
	 * Created in both onBaseCreate variants before initView, because the request started from
	 * initView posts to it on success.
	 */
	private Handler handler;
	
	/**
	 * The guide currently shown, kept so that a new one replaces it instead of stacking on top.
	 */
	private SharedGuideDialogFragment guideDialogFragment;

	/** 竞价订单解决方案ID */
	private String bargainId;
	/** 竞价订单解决方案信息 */
	private BidBargainDetailData detailData;
	/** A paid deposit that came back while the detail was still loading (after a recreation). */
	private boolean isDepositPaid = false;
	
	// Content View
	private View contentLayout;
	/** 用户头像 */
	private ImageView avatarsImage;
	/** 用户名 */
	private TextView usernameText;
	/** 保证金布局 */
	private View depositLayout;
	/** 保证金图标 */
	private ImageView depositImage;
	/** 保证金 */
	private TextView depositText;
	/** 车系 */
	private TextView seriesText;
	/** 车型 */
	private TextView modelText;
	/** 指导价格 */
	private TextView priceText;
	/** 报价 */
	private TextView offerPriceText;
	/** 差价 */
	private TextView diffPriceText;
	/** 购车城市 */
	private TextView purchasedCityText;
	/** 上牌城市 */
	private TextView licenseCityText;
	/** 外观颜色 */
	private TextView outColorText;
	/** 内饰颜色 */
	private TextView innerColorText;
	/** 是否贷款 */
	private TextView isLoanText;
	/**
	 * Shows 是 or 否 depending on demandBean.isReplace().
	 */
	private TextView isReplaceText;
	/** 是否车险服务 */
	private TextView isInsuranceText;
	/** 是否上牌 */
	private TextView isLicenseText;
	/** 交车期限 */
	private TextView deadlineDaysText;
	/** 牌照费 */
	private TextView licenseFeesText;
	/**
	 * Examination fee amount, shown with a 元 suffix.
	 */
	private TextView examinationFeesText;
	/** 车库费 */
	private TextView garageFeesText;
	/** 是否有精品 */
	private TextView isAdditionalText;
	/** 备注 */
	private TextView remarkText;
	/** 抢单协议 */
	private TextView agreementText;
	
	/**
	 * Shown instead of complexLayout in the transacted, canceled and locking states; simpleText is
	 * its single action and is enabled only when locking.
	 */
	private View simpleLayout;
	private TextView simpleText;

	/**
	 * Shown only in the ready state; holds the counter-offer and accept actions.
	 */
	private View complexLayout;
	private TextView abatePriceText;
	private TextView transactionText;
	
	/**
	 * Fresh start: the bargain id is read from the launching intent before the views are built and
	 * the fetch begins.
	 */
	@Override
	protected void onBaseCreate() {
		handler = new HandlerExt(this);
		
		setContentView(R.layout.bid_order_detail_view);
		initData();
		initView();
	}

	/**
	 * Recreated start: only the bargain id survives in the bundle, so the detail is fetched again
	 * and detailData stays null until it returns.
	 */
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		handler = new HandlerExt(this);
		
		setContentView(R.layout.bid_order_detail_view);
		restoreData(savedInstanceState);
		initView();
	}

	/**
	 * Saves only the bargain id; the loaded detail and the isDepositPaid flag are not written to
	 * the bundle.
	 */
	@Override
	protected void onBaseSaveInstanceState(Bundle outState) {
		saveData(outState);
	}

	/**
	 * Skipped before the first load because initSuccess posts the guide itself. After that every
	 * resume posts again, and the account flag in showGuideDialog keeps it to a single showing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (detailData != null) {
			handler.sendEmptyMessage(MESSAGE_SHOW_GUIDE);
		}
	}

	/**
	 * Cancels the requests queued under TAG and drops pending handler messages before teardown, so
	 * posted work does not run against a finished screen.
	 */
	@Override
	protected void onDestroy() {
		GlobalVariable.getInstance().cancelAllRequests(TAG);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Dispatches on the request code alone; the returned intent data is not read, only the result
	 * code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case REQUEST_PAY_DEPOSIT:
			backFromPayDepositMoneyActivity(resultCode);
			break;
		case REQUEST_SOLUTION_ADD:
			backFromSolutionAddActivity(resultCode);
			break;
		default:
			break;
		}
	}

	/**
	 * No check is made here; whatever the extra holds goes straight into the detail request.
	 */
	private void initData() {
		Intent intent = getIntent();
		bargainId = intent.getStringExtra(KEY_BARGAIN_ID);
	}
	
	private void restoreData(Bundle savedInstanceState) {
		bargainId = savedInstanceState.getString(KEY_BARGAIN_ID);
	}
	
	private void saveData(Bundle outState) {
		outState.putString(KEY_BARGAIN_ID, bargainId);
	}
	
	/**
	 * Once set, the click handlers and backFromPayDepositMoneyActivity can read the loaded detail.
	 */
	private void assignData(BidBargainDetailData detailData) {
		this.detailData = detailData;
	}
	
	/**
	 * contentLayout starts hidden so nothing shows until assignView reveals it. The fetch is
	 * started last, after every view and listener is bound, because its success callback writes to
	 * these views.
	 */
	private void initView() {
		setTitle("客户出价详情");
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		contentLayout = findViewById(R.id.biddetail_content_layout);
		contentLayout.setVisibility(View.GONE);

		avatarsImage = (ImageView) findViewById(R.id.biddetail_avatars_image);
		usernameText = (TextView) findViewById(R.id.biddetail_username_text);
		depositLayout = findViewById(R.id.biddetail_deposit_layout);
		depositImage = (ImageView) findViewById(R.id.biddetail_deposit_image);
		depositText = (TextView) findViewById(R.id.biddetail_deposit_text);
		seriesText = (TextView) findViewById(R.id.biddetail_series_text);
		modelText = (TextView) findViewById(R.id.biddetail_model_text);
		priceText = (TextView) findViewById(R.id.biddetail_price_text);
		offerPriceText = (TextView) findViewById(R.id.biddetail_offerprice_text);
		diffPriceText = (TextView) findViewById(R.id.biddetail_diffprice_text);
		purchasedCityText = (TextView) findViewById(R.id.biddetail_purchasedcity_text);
		licenseCityText = (TextView) findViewById(R.id.biddetail_licensecity_text);
		outColorText = (TextView) findViewById(R.id.biddetail_outercolor_text);
		innerColorText = (TextView) findViewById(R.id.biddetail_innercolor_text);
		isLoanText = (TextView) findViewById(R.id.biddetail_isloan_text);
		isReplaceText = (TextView) findViewById(R.id.biddetail_isreplace_text);
		isInsuranceText = (TextView) findViewById(R.id.biddetail_isinsurance_text);
		isLicenseText = (TextView) findViewById(R.id.biddetail_islicense_text);
		deadlineDaysText = (TextView) findViewById(R.id.biddetail_deadlinedays_text);
		licenseFeesText = (TextView) findViewById(R.id.biddetail_licensefees_text);
		examinationFeesText = (TextView) findViewById(R.id.biddetail_examinationfees_text);
		garageFeesText = (TextView) findViewById(R.id.biddetail_garagefees_text);
		isAdditionalText = (TextView) findViewById(R.id.biddetail_isadditional_text);
		remarkText = (TextView) findViewById(R.id.biddetail_remark_text);
		agreementText = (TextView) findViewById(R.id.biddetail_agreement_text);
		
		simpleLayout = findViewById(R.id.biddetail_simple_layout);
		simpleText = (TextView) findViewById(R.id.biddetail_simple_text);

		complexLayout = findViewById(R.id.biddetail_complex_layout);
		abatePriceText = (TextView) findViewById(R.id.biddetail_abateprice_text);
		transactionText = (TextView) findViewById(R.id.biddetail_transaction_text);
		
		agreementText.setOnClickListener(this);
		simpleText.setOnClickListener(this);
		transactionText.setOnClickListener(this);
		abatePriceText.setOnClickListener(this);
		
		executeInit();
	}
	
	/**
	 * Fills every row from the five beans of the detail and then picks the action layout; all five
	 * beans are dereferenced without null checks.
	 */
	private void assignView(BidBargainDetailData detailData) {
		UserBean userBean = detailData.getUserBean();
		SeriesBean seriesBean = detailData.getSeriesBean();
		ModelBean modelBean = detailData.getModelBean();
		BargainDemandBean demandBean = detailData.getBidDemandBean();
		BidBargainBean bargainBean = detailData.getBidBargainBean();
		
		contentLayout.setVisibility(View.VISIBLE);

		loadImage(avatarsImage, userBean.getAvatarsUrl(), R.drawable.default_user_avatar_s_n);
		usernameText.setText(userBean.getNickname());
		
		// A null or empty deposit hides the whole deposit row; any other value shows it with one
		// of two icon and color pairs.
		if (StringUtils.isNotEmpty(bargainBean.getDeposit())) {
			if (DEPOSIT_BASE.equals(bargainBean.getDeposit())) {
				depositImage.setImageResource(R.drawable.biddetail_deposit_base);
				configDepositText(bargainBean.getDeposit(), R.color.orange_color);
			}
			else {
				depositImage.setImageResource(R.drawable.biddetail_deposit_other);
				configDepositText(bargainBean.getDeposit(), R.color.red);
			}

			depositLayout.setVisibility(View.VISIBLE);
		}
		else {
			depositLayout.setVisibility(View.GONE);
		}

		seriesText.setText(seriesBean.getName());
		modelText.setText(modelBean.getFullName());
		priceText.setText(modelBean.getFormatPrice() + "元");
		offerPriceText.setText(demandBean.getOfferPrice());
		diffPriceText.setText(demandBean.getDiffPrice() + "元");
		
		// A sign test on the text: "-1200" or " -1200" gets the low background, while "0", "1200"
		// or an empty string get the high one.
		if (demandBean.getDiffPrice().trim().startsWith("-")) {
			diffPriceText.setBackgroundResource(R.drawable.bid_detail_price_change_low);
		}
		else {
			diffPriceText.setBackgroundResource(R.drawable.bid_detail_price_change_high);
		}
		
		purchasedCityText.setText(demandBean.getPurchasedCity());
		licenseCityText.setText(demandBean.getLicenseCity());
		outColorText.setText(demandBean.getOuterColorName());
		innerColorText.setText(demandBean.getInnerColorName());
		
		// Each boolean demand flag maps to one of two fixed labels, starting from the false label
		// and switching when the flag is set.
		String isLoanStr = "不需要";
		if (demandBean.isLoan()) {
			isLoanStr = "需要";
		}
		isLoanText.setText(isLoanStr);
		
		String isReplaceStr = "否";
		if (demandBean.isReplace()) {
			isReplaceStr = "是";
		}
		isReplaceText.setText(isReplaceStr);
		
		String isInsuranceStr = "外面购买";
		if (demandBean.isInsurance()) {
			isInsuranceStr = "店内购买";
		}
		isInsuranceText.setText(isInsuranceStr);
		
		String isLicenseStr = "不需要";
		if (demandBean.isLicense()) {
			isLicenseStr = "需要";
		}
		isLicenseText.setText(isLicenseStr);
		
		deadlineDaysText.setText("成交后" + demandBean.getDeadlineDays() + "天内");
		licenseFeesText.setText(demandBean.getLicenseFees() + "元");
		examinationFeesText.setText(demandBean.getExaminationFees() + "元");
		garageFeesText.setText(demandBean.getGarageFees() + "元");

		String isAdditionalStr = "否";
		if (demandBean.isAdditional()) {
			isAdditionalStr = "是";
		}
		isAdditionalText.setText(isAdditionalStr);
		
		// A null or empty remark shows 无 instead of a blank row.
		String remarkStr = "无";			
		if (StringUtils.isNotEmpty(demandBean.getRemark())) {
			remarkStr = demandBean.getRemark();
		}					
		remarkText.setText(remarkStr);
		
		// The flags are checked in priority order, canceled first. A bargain with both canceled
		// and transacted equal to 1 shows as canceled, and it is ready only when no flag equals 1.
		// Any value other than 1 counts as unset.
		final int state;
		if (bargainBean.getCanceledState() == 1) {
			state = STATE_CANCELED;
		}
		else if (bargainBean.getTransactedState() == 1) {
			state = STATE_TRANSACTED;
		}
		else if (bargainBean.getLockingState() == 1) {
			state = STATE_LOCKING;
		}
		else {
			state = STATE_READY;
		}
		
		// Only ready shows complexLayout; the other three states share simpleLayout and differ in
		// its text and whether simpleText accepts clicks.
		switch (state) {
		case STATE_READY:
			simpleLayout.setVisibility(View.GONE);
			complexLayout.setVisibility(View.VISIBLE);
			break;
		case STATE_TRANSACTED:
			simpleText.setText("客户已与他人成交");
			// A disabled view does not deliver clicks, so onSimpleClick runs only from the locking
			// state.
			simpleText.setEnabled(false);
			simpleLayout.setVisibility(View.VISIBLE);
			complexLayout.setVisibility(View.GONE);
			break;
		case STATE_CANCELED:
			simpleText.setText("客户已取消订单");
			simpleText.setEnabled(false);
			simpleLayout.setVisibility(View.VISIBLE);
			complexLayout.setVisibility(View.GONE);
			break;
		case STATE_LOCKING:
			simpleText.setText("提供新方案");
			simpleText.setEnabled(true);
			simpleLayout.setVisibility(View.VISIBLE);
			complexLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a two-part styled string: a currency sign at 14dp, then the amount at 20dp, both in
	 * the given color resource. For "99" with orange it renders ￥99, with the sign drawn smaller
	 * than the digits.
	 */
	private void configDepositText(String deposit, int id) {
		List<Object> unitStyleList = new ArrayList<Object>();
		unitStyleList.add(new AbsoluteSizeSpan(14, true));
		unitStyleList.add(new ForegroundColorSpan(getResources().getColor(id)));
						
		List<Object> priceStyleList = new ArrayList<Object>();
		priceStyleList.add(new AbsoluteSizeSpan(20, true));
		priceStyleList.add(new ForegroundColorSpan(getResources().getColor(id)));
				
		SpannableBuilder spannableBuilder = new SpannableBuilder();
		spannableBuilder.addSpanStyle("￥", unitStyleList);
		spannableBuilder.addSpanStyle(deposit, priceStyleList);
		
		depositText.setText(spannableBuilder.build());
	}
		
	/**
	 * Shows a waiting dialog that initSuccess or initError dismisses. The response is parsed as
	 * BidBargainDetailData and delivered through InitRequestHandler.
	 */
	private void executeInit() {
		showRequestWaitingDialog();

		BaseGsonParser gsonParser = new BaseGsonParser(BidBargainDetailData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getBidBargainDetailAPI());
		requestBuilder.addParams("bargain_id", bargainId);
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(new InitRequestHandler()));

		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}
	
	/**
	 * Order matters: detailData is set before the pending deposit check, because
	 * backFromPayDepositMoneyActivity needs it non-null to post the transaction instead of just
	 * setting the flag again. The guide is posted, not shown inline.
	 */
	private void initSuccess(BaseBean baseBean) {
		dismissRequestWaitingDialog();
		
		BidBargainDetailData detailData = (BidBargainDetailData) baseBean.getBaseData();
		assignData(detailData);
		assignView(detailData);
		if (isDepositPaid) {
			isDepositPaid = false;
			backFromPayDepositMoneyActivity(2);
		}
		
		handler.sendEmptyMessage(MESSAGE_SHOW_GUIDE);
	}
	
	/**
	 * The content layout stays hidden after a failure, so the screen shows only the toast with the
	 * error message.
	 */
	private void initError(VolleyError error) {
		dismissRequestWaitingDialog();
		
		AppExtUtils.showToastShort(this, error.getMessage());
	}
	
	/**
	 * Reads detailData without a check. It is reached only from onDialogConfirmClick or from the
	 * handler after a deposit result, and both happen after the detail has loaded.
	 */
	private void executeTransaction() {
		showRequestWaitingDialog();
		
		BargainDemandBean demandBean = detailData.getBidDemandBean();		
		int demandId = demandBean.getId();
		
		String offerPrice = demandBean.getOfferPrice();
		
		// The offer price is re-rendered as a plain decimal before it is sent, so 12 goes out as
		// "12.0" and 12345678 as "12345678". If parsing throws, the original string is sent
		// unchanged.
		try {
			offerPrice = BigDecimal.valueOf(FormatUtils.parseString(offerPrice).doubleValue()).toPlainString();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		BaseGsonParser gsonParser = new BaseGsonParser(BidResultData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getBidBargainAcceptAPI());
		requestBuilder.addParams("bargain_id", bargainId);
		requestBuilder.addParams("price", offerPrice);
		// The demand id is sent as its decimal string, alongside the bargain id and the normalized
		// price.
		requestBuilder.addParams("bargain_demand_id", String.valueOf(demandId));
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(new TransactionRequestHandler()));

		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}
	
	/**
	 * Passes the parsed result on; startBidOrderResultActivity then closes this screen.
	 */
	private void transactionSuccess(BaseBean baseBean) {
		dismissRequestWaitingDialog();		
		
		BidResultData resultData = (BidResultData) baseBean.getBaseData();
		startBidOrderResultActivity(resultData);
	}
	
	private void transactionError(VolleyError error) {
		dismissRequestWaitingDialog();
		
		AppExtUtils.showToastShort(this, error.getMessage());
	}

	private void showGuideDialog() {
		AccountInfo accountInfo = GlobalVariable.getInstance().getAccountInfo();
		// The guide is shown only while the account flag is unset and not while paused. The flag
		// is set and saved once the dialog is shown.
		if (!accountInfo.isKnownSolutionDetail() && !isPaused()) {
			// Full width, natural height and pinned to the bottom, so the guide image sits along
			// the lower edge.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM);
			
			showGuideDialog(R.drawable.bargain_solution_detail_guide, layoutParams);
			accountInfo.setKnownSolutionDetail(true);
			GlobalVariable.getInstance().saveAccountInfo();
		}
	}
	
	/**
	 * Dismisses and forgets any earlier guide before showing a new one, so at most one is tracked;
	 * the fragment is added under TAG.
	 */
	private void showGuideDialog(int drawableId, FrameLayout.LayoutParams layoutParams) {
		if (guideDialogFragment != null) {
			guideDialogFragment.dismiss();
			guideDialogFragment = null;
		}
		
		guideDialogFragment = SharedGuideDialogFragment.newInstance(drawableId);
		guideDialogFragment.setGuideImageLayoutParams(layoutParams);
		guideDialogFragment.show(getSupportFragmentManager(), TAG);
	}
	
	private void dismissGuideDialog() {
		if (guideDialogFragment != null) {
			guideDialogFragment.dismiss();
		}
	}
	
	/**
	 * Creates a fresh confirm dialog on each call and wires its buttons to
	 * OnBargainConfirmDialogListenerImpl. The fragment tag passed here is what
	 * onDialogConfirmClick compares with the "tag" entry of the returned bundle.
	 */
	private void showBargainConfirmDialog(String tag, String title, String content, String guidePrice, 
			String offerTitle, String offerPrice, String negativeName, String positiveName) {
		BargainConfirmDialogFragment dialogFragment = BargainConfirmDialogFragment.newInstance(
				title, content, guidePrice, offerTitle, offerPrice, negativeName, positiveName);
		dialogFragment.setOnBargainConfirmDialogListener(new OnBargainConfirmDialogListenerImpl());
		dialogFragment.show(getSupportFragmentManager(), tag);
	}
	
	/**
	 * The dialog is dismissed first, whatever the tag. A verify status of 1 sends the accept
	 * request at once. Any other value routes through the deposit payment screen, whose result 2
	 * marks the order verified and then sends the same request.
	 */
	private void onDialogConfirmClick(BaseDialogFragment dialogFragment, Bundle bundle) {
		dialogFragment.dismiss();
		
		String tag = bundle.getString("tag");
		
		if (TAG_CONFIRM_DIALOG.equals(tag)) {
			GlobalVariable.getInstance().umengEvent(this, "DETAIL_DOUBLE");
			
			if (detailData.getVerifyStatus() == 1) {
				executeTransaction();
			}
			else {
				startPayDepositMoneyActivity(detailData);
			}
		}
	}
	
	private void onDialogCancelClick(BaseDialogFragment dialogFragment, Bundle bundle) {
		dialogFragment.dismiss();
	}

	/**
	 * Opens the agreement page in the shared web view; it needs no loaded detail.
	 */
	private void onAgreementClick() {
		GlobalVariable.getInstance().umengEvent(this, "DETAIL_AGREEMENT");
		
		String title = "抢单协议";
		String url = "http://api.carsales.example/app/bargain/protocol";
		startSharedWebViewActivity(title, url);
	}
	
	/**
	 * Reachable only in the locking state, since simpleText is disabled otherwise; it opens the
	 * new-solution screen for the same demand.
	 */
	private void onSimpleClick() {
		startBidSolutionAddActivity(detailData);
	}
	
	/**
	 * Same destination as onSimpleClick, but it is reached from the ready state and records its
	 * own event name.
	 */
	private void onAbatePriceClick() {
		GlobalVariable.getInstance().umengEvent(this, "DETAIL_BARGAINING");
		
		startBidSolutionAddActivity(detailData);
	}
	
	/**
	 * Builds the confirm text from the loaded detail: the content is the series name and the full
	 * model name joined by a space, so series A and model B give "A B". The offer price is shown
	 * as received, while executeTransaction reformats it before sending.
	 */
	private void onTransactionClick() {
		GlobalVariable.getInstance().umengEvent(this, "DETAIL_DEAL");
		
		SeriesBean seriesBean = detailData.getSeriesBean();
		ModelBean modelBean = detailData.getModelBean();
		BargainDemandBean demandBean = detailData.getBidDemandBean();
		
		String confirmTitle = "确认以此方案成交";
		String confirmContent = seriesBean.getName() + " " + modelBean.getFullName();
		String confirmGuidePrice = modelBean.getFormatPrice();
		String confirmOfferTitle = "客户出价：";
		String confirmOfferPrice = demandBean.getOfferPrice();
		String confirmNegativeName = "取消";
		String confirmPositiveName = "确认成交";

		showBargainConfirmDialog(TAG_CONFIRM_DIALOG, confirmTitle, confirmContent, confirmGuidePrice, 
				confirmOfferTitle, confirmOfferPrice, confirmNegativeName, confirmPositiveName);
	}
	
	private void startSharedWebViewActivity(String title, String url) {
		Intent intent = new Intent(this, SharedWebViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * A null or empty URL sets the default image at once; otherwise the image is set later by the
	 * loader's callback.
	 */
	private void loadImage(ImageView imageView, String url, int defaultId) {
		if (StringUtils.isEmpty(url)) {
			imageView.setImageResource(defaultId);
		}
		else {
			AsyncImageLoader imageLoader = GlobalVariable.getInstance().getAsyncImageLoader();
			imageLoader.loadDrawable(url, new ImageCallbackImpl(imageView, defaultId));
		}
	}
	
	/**
	 * Dispatches by view id to the four listeners bound in initView; other ids are ignored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.biddetail_agreement_text:
			onAgreementClick();
			break;
		case R.id.biddetail_simple_text:
			onSimpleClick();
			break;
		case R.id.biddetail_transaction_text:
			onTransactionClick();
			break;
		case R.id.biddetail_abateprice_text:
			onAbatePriceClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the target view and fallback resource for one load, and falls back to that resource
	 * when the loader delivers null.
	 */
	public class ImageCallbackImpl implements AsyncImageLoader.ImageCallback {
		private ImageView imageView;
		private int defaultId;
		
        public ImageCallbackImpl(ImageView imageView, int defaultId) {
        	this.imageView = imageView;
        	this.defaultId = defaultId;
        }
        
		@Override
		public void imageLoaded(Drawable imageDrawable) {
			if (null == imageDrawable) {
				imageView.setImageResource(defaultId);
			}
			else {
				imageView.setImageDrawable(imageDrawable);
			}
		}
	}
	
	/**
	 * The result comes back under REQUEST_SOLUTION_ADD. The bargain id is passed under "id" and
	 * the demand id as a string under "demand_id".
	 */
	public void startBidSolutionAddActivity(BidBargainDetailData detailData) {	
		BargainDemandBean demandBean = detailData.getBidDemandBean();
		
		int demandId = demandBean.getId();
		
		Intent intent = new Intent(this, BidSolutionAddActivity.class);
		intent.putExtra("id", bargainId);
		intent.putExtra("demand_id", String.valueOf(demandId));
		startActivityForResult(intent, REQUEST_SOLUTION_ADD);
	}

	/**
	 * Status 2 is treated as a completed deal: buyer, seller, car and reward details are packed
	 * and this activity's result is set to 2 for its caller. Any other status carries only the
	 * result text and description, with is_expired false. Either way this screen finishes after
	 * starting the result screen, so going back does not return here.
	 */
	private void startBidOrderResultActivity(BidResultData resultData) {
		Intent intent = new Intent(this, BidOrderResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("status", resultData.getStatus());
		bundle.putInt("verify", resultData.getVerifyStatus());
		
		if (2 == resultData.getStatus()) {
			BidBargainBean bargainBean = resultData.getBargainBean();
			UserBean buyerBean = resultData.getBuyerBean();
			UserBean sellerBean = resultData.getSellerBean();
			SeriesBean seriesBean = resultData.getSeriesBean();
			ModelBean modelBean = resultData.getModelBean();
			
			bundle.putString("buyer_name", buyerBean.getNickname());
			bundle.putString("buyer_avatars", buyerBean.getAvatarsUrl());
			bundle.putString("seller_name", sellerBean.getName());
			bundle.putString("seller_avatars", sellerBean.getAvatarsUrl());
			bundle.putString("series", seriesBean.getName());
			bundle.putString("model", modelBean.getFullName());
			bundle.putString("bargain_id", String.valueOf(bargainBean.getId()));
			bundle.putString("transacted_price", bargainBean.getTransactedPrice());

			bundle.putString("reward_status", resultData.getRewardState());
			bundle.putInt("packet_status", resultData.getPacketStatus());
			bundle.putParcelable("share_param", resultData.getShareParamBean());
			
			// The packet description is added only when the packet status is 1; otherwise the key
			// is absent.
			if (1 == resultData.getPacketStatus()) {
				bundle.putString("packet_desc", resultData.getPacketDesc());
			}
			
			setResult(2);
		}
		else {
			bundle.putBoolean("is_expired", false);
			bundle.putString("text", resultData.getText());
			bundle.putString("desc", resultData.getDesc());
		}
		
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Sends the offer price as received, unlike executeTransaction, which normalizes it first; the
	 * outcome returns under REQUEST_PAY_DEPOSIT.
	 */
	private void startPayDepositMoneyActivity(BidBargainDetailData detailData) {
		BargainDemandBean demandBean = detailData.getBidDemandBean();

		String offerPrice = demandBean.getOfferPrice();
		int demandId = demandBean.getId();

		Intent intent = new Intent(this, PayDepositMoneyActivity.class);
		intent.putExtra("bargain_id", bargainId);
		intent.putExtra("price", offerPrice);
		intent.putExtra("demand_id", String.valueOf(demandId));
		
		startActivityForResult(intent, REQUEST_PAY_DEPOSIT);
	}

	/**
	 * Result 2 means the deposit step succeeded. The order is marked verified locally so a later
	 * confirm goes straight to the transaction. The request is posted through the handler so it
	 * starts after onActivityResult returns. If the screen was recreated meanwhile and the detail
	 * is still loading, initSuccess does this once it arrives. Result 3 is passed on to this
	 * activity's caller, and this screen closes.
	 */
	private void backFromPayDepositMoneyActivity(int resultCode) {
		switch(resultCode) {
		case 2:
			if (detailData == null) {
				isDepositPaid = true;
				break;
			}
			detailData.setVerifyStatus(1);
			handler.sendEmptyMessage(MESSAGE_EXECUTE_TRANSACTION);
			break;
		case 3:
			setResult(3);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Only RESULT_OK is forwarded to this activity's caller. The screen stays open, and detailData
	 * is not fetched again.
	 */
	private void backFromSolutionAddActivity(int resultCode) {
		switch(resultCode) {
		case RESULT_OK:
			setResult(RESULT_OK);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Static with a weak reference so that queued messages do not keep the activity reachable; a
	 * message handled after the activity has been collected is dropped.
	 */
	private static class HandlerExt extends Handler {
		private WeakReference<BidOrderDetailActivity> activityWeakReference;
		
		public HandlerExt(BidOrderDetailActivity activity) {
			activityWeakReference = new WeakReference<BidOrderDetailActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BidOrderDetailActivity activity = activityWeakReference.get();
			
			if (activity != null) {
				switch (msg.what) {
				case MESSAGE_EXECUTE_TRANSACTION:
					activity.executeTransaction();
					break;
				case MESSAGE_SHOW_GUIDE:
					activity.showGuideDialog();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Routes the outcome of the detail fetch to initSuccess or initError on the activity.
	 */
	private class InitRequestHandler implements RequestListener.RequestHandler<BaseBean> {
		@Override
		public void onResponse(BaseBean data) {
			initSuccess(data);
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			initError(error);
		}
	}

	/**
	 * Routes the outcome of the accept request to transactionSuccess or transactionError.
	 */
	private class TransactionRequestHandler implements RequestListener.RequestHandler<BaseBean> {
		@Override	
		public void onResponse(BaseBean data) {
			transactionSuccess(data);
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			transactionError(error);
		}
	}

	/**
	 * Forwards both dialog buttons; the cancel path only dismisses the dialog.
	 */
	private class OnBargainConfirmDialogListenerImpl implements BargainConfirmDialogFragment.OnBargainConfirmDialogListener {
		@Override
		public void onConfirmClick(BaseDialogFragment dialogFragment, Bundle bundle) {
			onDialogConfirmClick(dialogFragment, bundle);
		}

		@Override
		public void onCancelClick(BaseDialogFragment dialogFragment, Bundle bundle) {
			onDialogCancelClick(dialogFragment, bundle);
		}
	}
}

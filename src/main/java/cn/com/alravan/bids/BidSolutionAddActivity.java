/*
 * Loads a purchase-plan form for one bargain and demand id pair, pre-fills it from the customer's
 * demand returned by the server, and lets the user send a counter plan or reject the demand. Both
 * create paths end in initView, which starts executeInit. The response goes through assignData,
 * which builds the choice arrays, the preselection indexes and a BargainSolutionSubmitParam, and
 * then through assignView, which binds them to the widgets. solutionParam is the shared state: the
 * validators, the fee fields and the two sub-pages write into it, and executeSend posts only what
 * it holds. Dialogs are told apart by their fragment tags, and every request carries TAG so
 * onDestroy can cancel it.
 */
package cn.com.alravan.bids;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.dialog.SharedDoubleDialogFragment;
import cn.com.alravan.dialog.SharedSingleDialogFragment;
import cn.com.alravan.model.BargainDemandBean;
import cn.com.alravan.model.BargainSolutionData;
import cn.com.alravan.model.BargainSolutionSubmitParam;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.BidSolutionSendData;
import cn.com.alravan.model.ModelBean;
import cn.com.alravan.model.SeriesBean;
import cn.com.alravan.util.FileUtil;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.FormatUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.SharedSpinnerAdapter;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Registered as the click listener for the send, reject, additional-products and free-products
 * views; onClick routes by view id.
 */
public class BidSolutionAddActivity extends BaseSubPageFragmentActivity implements OnClickListener {

	/**
	 * Message code that HandlerExt maps to executeInit.
	 */
	private static final int MESSAGE_EXECUTE_INIT = 1000;

	/**
	 * Also used as the request tag given to addRequest, so cancelAllRequests(TAG) in onDestroy
	 * reaches every request this page queued.
	 */
	public static final String TAG = BidSolutionAddActivity.class.getSimpleName();

	/**
	 * Serves both as the intent extra key read in initData and as the saved-state key used by
	 * saveData and restoreData.
	 */
	public static final String KEY_BARGAIN_ID = "id";
	public static final String KEY_DEMAND_ID = "demand_id";
	
	/**
	 * Tags passed to show() for each dialog; the dialog callbacks read the tag back from the
	 * result bundle to decide what the button does.
	 */
	private static final String TAG_SUCCESS_DIALOG = "success_dialog";
	private static final String TAG_FAILURE_DIALOG = "failure_dialog";
	private static final String TAG_REJECT_DIALOG = "reject_dialog";
	
	private static final String TAG_VERIFY_DIALOG = "verify_dialog";
	private static final String TAG_VALIDATE_DIALOG = "validate_dialog";

	private static final String TAG_CONFIRM_DIALOG = "confirm_dialog";
	
	
	/**
	 * Each option array lists the "yes" label at position 0 and the "no" label at position 1,
	 * matching DEFAULT_VALUE_ARRAY, so a spinner position maps straight to the value sent ("1" or
	 * "0").
	 */
	private static final String[] DEFAULT_LOAN_ARRAY = {"需要", "不需要"};
	private static final String[] DEFAULT_REPLACE_ARRAY = {"是", "否"};
	private static final String[] DEFAULT_INSURANCE_ARRAY = {"店内购买", "自行购买"};
	private static final String[] DEFAULT_LICENSE_ARRAY = {"店内上牌", "自行上牌"};
	/**
	 * Indexed by the selected position of the loan, replace, insurance and license spinners:
	 * position 0 gives "1" and position 1 gives "0".
	 */
	private static final String[] DEFAULT_VALUE_ARRAY = {"1", "0"};

	/**
	 * Request codes used by onActivityResult to tell which sub-page returned.
	 */
	private static final int REQUEST_SOLUTION_ADDITIONAL = 0;
	private static final int REQUEST_SOLUTION_FREE = 1;

	private Handler handler;

	private String demandId;
	private String bargainId;

	/**
	 * Server response kept for the later price checks and the confirm dialog; it is null until
	 * initSuccess runs.
	 */
	private BargainSolutionData solutionData;
	/**
	 * Built in assignData from the demand's values, then overwritten field by field by the
	 * validators, the fee and remark config methods, and the sub-page results before executeSend
	 * reads it.
	 */
	private BargainSolutionSubmitParam solutionParam;

	/**
	 * Name and id arrays are parallel: the spinner shows the name at index i, and validation sends
	 * the id at the same index.
	 */
	private String[] outerNameArray;
	private String[] outerIdArray;

	private String[] innerNameArray;
	private String[] innerIdArray;

	/**
	 * Raw day counts sent to the server; deadlineStrArray holds the display label for each one at
	 * the same index.
	 */
	private String[] deadlineArray;
	private String[] deadlineStrArray;

	/**
	 * -1 means nothing to preselect; assignView only calls setSelection for indexes of 0 or more.
	 */
	private int outerIndex = -1;
	private int innerIndex = -1;
	private int loanIndex = -1;
	private int replaceIndex = -1;
	private int insuranceIndex = -1;
	private int licenseIndex = -1;
	private int deadlineIndex = -1;

	private View contentLayout;

	private TextView seriesText;
	private TextView modelText;
	private TextView priceText;
	private TextView purchasedCityText;
	private TextView licenseCityText;
	private EditText priceEdit;

	private View innerColorLayout;

	private Spinner outerSpinner;
	private Spinner innerSpinner;
	private Spinner loanSpinner;
	private Spinner replaceSpinner;
	private Spinner insuranceSpinner;
	private Spinner licenseSpinner;
	private Spinner deadlineSpinner;

	private EditText licenseFeesEdit;
	private EditText examinationFeesEdit;
	private EditText garageFeesEdit;

	private View additionalLayout;
	private TextView additionalFeesText;
	private TextView additionalText;

	private View freeLayout;
	private TextView freeText;

	private EditText remarkEdit;
	private TextView sendText;

	/**
	 * Holds the reward dialog while it is showing; the image's click handler clears it after
	 * dismissing, so repeated taps do nothing.
	 */
	private Dialog animDialog = null;

	@Override
	protected void onBaseCreate() {
		// Fresh launch: the ids come from the launching intent.
		handler = new HandlerExt(this);
		setContentView(R.layout.bid_solution_add_layout);
		initData();
		initView();
	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// Recreated instance: only the two ids are restored, and the form data is fetched again by
		// executeInit at the end of initView.
		handler = new HandlerExt(this);
		setContentView(R.layout.bid_solution_add_layout);
		restoreData(savedInstanceState);
		initView();
	}

	@Override
	protected void onBaseSaveInstanceState(Bundle outState) {
		saveData(outState);
	}

	@Override
	protected void onDestroy() {
		// Cancels pending requests so their callbacks do not touch views of a destroyed page, and
		// drops queued handler messages for the same reason.
		GlobalVariable.getInstance().cancelAllRequests(TAG);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Other request codes are ignored.
		switch (requestCode) {
		case REQUEST_SOLUTION_ADDITIONAL:
			backFromBidSolutionAdditionalActivity(resultCode, intent);
			break;
		case REQUEST_SOLUTION_FREE:
			backFromBidSolutionFreeActivity(resultCode, intent);
			break;
		}
	}

	/**
	 * 初始化上个页面传递的数据
	 */
	private void initData() {
		Intent intent = getIntent();
		bargainId = intent.getStringExtra(KEY_BARGAIN_ID);
		demandId = intent.getStringExtra(KEY_DEMAND_ID);
	}

	/**
	 * Expects the keys written by saveData; a missing key yields a null id.
	 */
	private void restoreData(Bundle savedInstanceState) {
		bargainId = savedInstanceState.getString(KEY_BARGAIN_ID);
		demandId = savedInstanceState.getString(KEY_DEMAND_ID);
	}

	private void saveData(Bundle outState) {
		outState.putString(KEY_BARGAIN_ID, bargainId);
		outState.putString(KEY_DEMAND_ID, demandId);
	}

	/**
	 * Copies the server data into the fields that assignView and the validators read. It must run
	 * before assignView, because the spinners are bound from the arrays and indexes set here.
	 */
	private void assignData(BargainSolutionData solutionData) {
		this.solutionData = solutionData;
		BargainDemandBean demandBean = solutionData.getDemandBean();

		outerIdArray = solutionData.getOuterIdArray();
		outerNameArray = solutionData.getOuterNameArray();

		innerIdArray = solutionData.getInnerIdArray();
		innerNameArray = solutionData.getInnerNameArray();

		deadlineArray = solutionData.getDeadlineArray();
		// Builds one label per day count; for example, a count of "7" is wrapped in the "within N
		// days after the deal" text.
		deadlineStrArray = new String[deadlineArray.length];
		for (int i = 0; i < deadlineArray.length; i++) {
			deadlineStrArray[i] = "成交后" + deadlineArray[i] + "天内";
		}

		if (outerIdArray != null) {
			// indexOf returns -1 when the demand's color id is not in the list, which leaves the
			// spinner without a preselection.
			outerIndex = ArrayUtils.indexOf(outerIdArray, demandBean.getOuterColor());
		}

		if (innerIdArray != null) {
			innerIndex = ArrayUtils.indexOf(innerIdArray, demandBean.getInnerColor());
		}

		// Index 1 is the "no" entry and 0 the "yes" entry in the option arrays, so a true flag
		// selects position 0.
		loanIndex = 1;
		if (demandBean.isLoan()) {
			loanIndex = 0;
		}

		replaceIndex = 1;
		if (demandBean.isReplace()) {
			replaceIndex = 0;
		}

		insuranceIndex = 1;
		if (demandBean.isInsurance()) {
			insuranceIndex = 0;
		}

		licenseIndex = 1;
		if (demandBean.isLicense()) {
			licenseIndex = 0;
		}

		if (deadlineArray != null) {
			deadlineIndex = ArrayUtils.indexOf(deadlineArray, demandBean.getDeadlineDays());
		}

		// A new param object on every load, so values from an earlier load do not carry over.
		solutionParam = new BargainSolutionSubmitParam();

		solutionParam.setBargainId(bargainId);
		solutionParam.setDemandId(demandId);
		solutionParam.setPrice(demandBean.getOfferPrice());
		solutionParam.setOuterId(demandBean.getOuterColor());
		solutionParam.setInnerId(demandBean.getInnerColor());

		// BooleanUtils.toInteger maps true to 1 and false to 0, giving the same "1"/"0" strings
		// that DEFAULT_VALUE_ARRAY yields after validation.
		solutionParam.setLoan(String.valueOf(BooleanUtils.toInteger(demandBean.isLoan())));
		solutionParam.setReplace(String.valueOf(BooleanUtils.toInteger(demandBean.isReplace())));
		solutionParam.setInsurance(String.valueOf(BooleanUtils.toInteger(demandBean.isInsurance())));
		solutionParam.setLicense(String.valueOf(BooleanUtils.toInteger(demandBean.isLicense())));
		solutionParam.setDeadline(demandBean.getDeadlineDays());
		solutionParam.setLicenseFees(String.valueOf(demandBean.getLicenseFees()));
		solutionParam.setExaminationFees(String.valueOf(demandBean.getExaminationFees()));
		solutionParam.setGarageFees(String.valueOf(demandBean.getGarageFees()));
		
		// The flag set here decides in executeSend whether the additional fees and products are
		// posted; the fees and products text are copied only when the flag is true.
		solutionParam.setAdditional(demandBean.isAdditional());
		if (demandBean.isAdditional()) {
			solutionParam.setAdditionalFees(String.valueOf(demandBean.getAdditionalFees()));
			solutionParam.setAdditional(demandBean.getAdditionalProducts());
		}
		
		// StringUtils.isEmpty treats null and "" alike, so a demand with no free products leaves
		// the free flag false and executeSend omits free_products.
		if (StringUtils.isEmpty(demandBean.getFreeProducts())) {
			solutionParam.setFree(false);
		} else {
			solutionParam.setFree(true);
			solutionParam.setFree(demandBean.getFreeProducts());
		}
		solutionParam.setRemark(demandBean.getRemark());
	}

	private void initView() {

		setTitle("提供购车方案");
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		contentLayout = findViewById(R.id.solution_add_content_layout);
		// Stays hidden until assignView receives the server data, so an empty form is never shown
		// while the request runs or after it fails.
		contentLayout.setVisibility(View.GONE);

		innerColorLayout = findViewById(R.id.solution_add_inner_layout);

		seriesText = (TextView) findViewById(R.id.solution_add_series_text);
		modelText = (TextView) findViewById(R.id.solution_add_model_text);
		priceText = (TextView) findViewById(R.id.solution_add_price_text);

		purchasedCityText = (TextView) findViewById(R.id.solution_add_purchasedcity_text);
		licenseCityText = (TextView) findViewById(R.id.solution_add_licensecity_text);

		priceEdit = (EditText) findViewById(R.id.solution_add_price_edit);
		outerSpinner = (Spinner) findViewById(R.id.solution_add_outer_spinner);
		innerSpinner = (Spinner) findViewById(R.id.solution_add_inner_spinner);
		loanSpinner = (Spinner) findViewById(R.id.solution_add_loan_spinner);
		replaceSpinner = (Spinner) findViewById(R.id.solution_add_replace_spinner);
		insuranceSpinner = (Spinner) findViewById(R.id.solution_add_insurance_spinner);
		licenseSpinner = (Spinner) findViewById(R.id.solution_add_license_spinner);
		deadlineSpinner = (Spinner) findViewById(R.id.solution_add_deadline_spinner);
		licenseFeesEdit = (EditText) findViewById(R.id.solution_add_licensefees_edit);
		examinationFeesEdit = (EditText) findViewById(R.id.solution_add_examinationfees_edit);
		garageFeesEdit = (EditText) findViewById(R.id.solution_add_garagefees_edit);

		additionalLayout = findViewById(R.id.solution_add_additional_layout);
		additionalFeesText = (TextView) findViewById(R.id.solution_add_additionalfees_text);
		additionalText = (TextView) findViewById(R.id.solution_add_additional_text);

		freeLayout = findViewById(R.id.solution_add_free_layout);
		freeText = (TextView) findViewById(R.id.solution_add_free_text);
		
		remarkEdit = (EditText) findViewById(R.id.solution_add_remark_edit);
		sendText = (TextView) findViewById(R.id.solution_add_send_text);

		additionalLayout.setOnClickListener(this);
		freeLayout.setOnClickListener(this);

		sendText.setOnClickListener(this);
		findViewById(R.id.solution_add_reject_text).setOnClickListener(this);
		
		// Caps the remark at 140 characters while the user types or pastes.
		remarkEdit.addTextChangedListener(new RemarkTextWatcher());

		// Runs last so the request callbacks find every view field already assigned.
		executeInit();
	}

	/**
	 * Fills the widgets from the server data and from the indexes computed in assignData.
	 */
	private void assignView(BargainSolutionData solutionData) {
		SeriesBean seriesBean = solutionData.getSeriesBean();
		ModelBean modelBean = solutionData.getModelBean();
		BargainDemandBean demandBean = solutionData.getDemandBean();
		
		contentLayout.setVisibility(View.VISIBLE);

		seriesText.setText(seriesBean.getName());
		modelText.setText(modelBean.getFullName());
		priceText.setText(modelBean.getFormatPrice() + "元");

		purchasedCityText.setText(demandBean.getPurchasedCity());
		licenseCityText.setText(demandBean.getLicenseCity());

		// The offer is shown as a whole number; for example "123456.78" parses and truncates to
		// "123456". If parsing throws, the raw string is shown as received.
		String offerPrice = demandBean.getOfferPrice();
		try {
			offerPrice = String.valueOf(FormatUtils.parseString(offerPrice).intValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
		priceEdit.setText(offerPrice);

		// A spinner is only given an adapter when its array is non-empty; without one its selected
		// position stays -1, so the matching validator shows its "please choose" dialog.
		if (outerNameArray != null && outerNameArray.length > 0) {
			SharedSpinnerAdapter outerColorAdapter = new SharedSpinnerAdapter(this, outerNameArray);
			outerSpinner.setAdapter(outerColorAdapter);
			if (outerIndex >= 0) {
				outerSpinner.setSelection(outerIndex, true);
			}
		}

		if (innerNameArray != null && innerNameArray.length > 0) {
			// With no interior colors the row is hidden, and validateInnerSpinner then sends "0"
			// instead of reading the spinner.
			innerColorLayout.setVisibility(View.VISIBLE);
			SharedSpinnerAdapter innerColorAdapter = new SharedSpinnerAdapter(this, innerNameArray);
			innerSpinner.setAdapter(innerColorAdapter);
			if (innerIndex >= 0) {
				innerSpinner.setSelection(innerIndex, true);
			}
		} else {
			innerColorLayout.setVisibility(View.GONE);
		}

		SharedSpinnerAdapter isLoanAdapter = new SharedSpinnerAdapter(this, DEFAULT_LOAN_ARRAY);
		loanSpinner.setAdapter(isLoanAdapter);
		if (loanIndex >= 0) {
			loanSpinner.setSelection(loanIndex, true);
		}

		SharedSpinnerAdapter isReplaceAdapter = new SharedSpinnerAdapter(this, DEFAULT_REPLACE_ARRAY);
		replaceSpinner.setAdapter(isReplaceAdapter);
		if (replaceIndex >= 0) {
			replaceSpinner.setSelection(replaceIndex, true);
		}

		SharedSpinnerAdapter isInsuranceAdapter = new SharedSpinnerAdapter(this, DEFAULT_INSURANCE_ARRAY);
		insuranceSpinner.setAdapter(isInsuranceAdapter);
		if (insuranceIndex >= 0) {
			insuranceSpinner.setSelection(insuranceIndex, true);
		}

		SharedSpinnerAdapter isLicenseAdapter = new SharedSpinnerAdapter(this, DEFAULT_LICENSE_ARRAY);
		licenseSpinner.setAdapter(isLicenseAdapter);
		if (licenseIndex >= 0) {
			licenseSpinner.setSelection(licenseIndex, true);
		}

		if (deadlineStrArray != null && deadlineStrArray.length > 0) {
			SharedSpinnerAdapter deadlineDaysAdapter = new SharedSpinnerAdapter(this, deadlineStrArray);
			deadlineSpinner.setAdapter(deadlineDaysAdapter);
			if (deadlineIndex >= 0) {
				deadlineSpinner.setSelection(deadlineIndex, true);
			}
		}

		licenseFeesEdit.setText(String.valueOf(demandBean.getLicenseFees()));
		examinationFeesEdit.setText(String.valueOf(demandBean.getExaminationFees()));
		garageFeesEdit.setText(String.valueOf(demandBean.getGarageFees()));
		
		if (demandBean.isAdditional()) {
			// Additional products are drawn in red with their formatted price; with none the text
			// shows the gray placeholder and the price line is hidden.
			additionalFeesText.setTextColor(getResources().getColor(R.color.red_color));
			additionalFeesText.setText("价格：" + FormatUtils.formatNumber(Double.valueOf(demandBean.getAdditionalFees())) + "元");
			additionalFeesText.setVisibility(View.VISIBLE);
			
			additionalText.setTextColor(getResources().getColor(R.color.red_color));
			additionalText.setText(demandBean.getAdditionalProducts());
		} else {
			additionalFeesText.setVisibility(View.GONE);
			additionalText.setTextColor(getResources().getColor(R.color.gray_color1));
			additionalText.setText("无");
		}
		
		// Free products follow the same red-or-gray-placeholder rule as additional products.
		if (StringUtils.isNotEmpty(demandBean.getFreeProducts())) {
			freeText.setTextColor(getResources().getColor(R.color.red_color));
			freeText.setText(demandBean.getFreeProducts());
		} else {
			freeText.setTextColor(getResources().getColor(R.color.gray_color1));
			freeText.setText("无");
		}
		
		// The remark box is only filled when the demand has a remark, leaving it untouched
		// otherwise.
		if (StringUtils.isNotEmpty(demandBean.getRemark())) {
			remarkEdit.setText(demandBean.getRemark());
		}

	}

	/**
	 * Returns true when the price needs no warning. When the entered price is at least half the
	 * guide price but below the buyer's offer, it shows the warning dialog and returns false; the
	 * dialog's send button then calls executeSend directly. For example, guide 100000, buyer 90000
	 * and seller 85000 gives 85000 >= 50000 and 85000 < 90000, so the dialog opens. Any exception
	 * returns false with no dialog.
	 */
	private boolean verifyPriceEdit() {
		boolean flag = false;

		try {
			ModelBean modelBean = solutionData.getModelBean();
			BargainDemandBean demandBean = solutionData.getDemandBean();
			
			float guidePrice = FormatUtils.parseString(modelBean.getFormatPrice()).floatValue();
			float sellerPrice = FormatUtils.parseString(priceEdit.getText().toString()).floatValue();
			
			float buyerPrice = FormatUtils.parseString(demandBean.getOfferPrice()).floatValue();

			// Within validate this runs after validatePriceEdit has rejected prices below half the
			// guide price, so there the outcome depends only on sellerPrice < buyerPrice.
			if (sellerPrice >= (guidePrice * 0.5) && sellerPrice < buyerPrice) {
				showDoubleDialog(TAG_VERIFY_DIALOG, "提示", "您的报价比客户出价还低，确定要发送吗？", "发送", "再想想");
			} else {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Accepts prices from half to one and a half times the guide price, inclusive. For guide
	 * 200000, 99999 is too low, 300001 is too high, and 150000.7 passes. On success the price is
	 * stored in solutionParam truncated to an int.
	 */
	private boolean validatePriceEdit() {
		boolean flag = false;

		if (StringUtils.isEmpty(priceEdit.getText().toString())) {
			showSingleDialog(TAG_VALIDATE_DIALOG, "提示", "请输入您的报价。", "确定");
		} else {
			try {
				ModelBean modelBean = solutionData.getModelBean();
				float guidePrice = FormatUtils.parseString(modelBean.getFormatPrice()).floatValue();
				float sellerPrice = FormatUtils.parseString(priceEdit.getText().toString()).floatValue();

				if (sellerPrice < (guidePrice * 0.5)) {
					showSingleDialog(TAG_VALIDATE_DIALOG, "提示", "您输入的报价过低，请检查后重新输入。", "确定");
				} else if (sellerPrice > (guidePrice * 1.5)) {
					showSingleDialog(TAG_VALIDATE_DIALOG, "提示", "您输入的报价过高，请检查后重新输入。", "确定");
				} else {
					flag = true;
					// The int cast drops any fraction, so 150000.7 is stored as "150000".
					solutionParam.setPrice(String.valueOf((int) sellerPrice));
				}
			} catch (Exception e) {
				// A parse failure is written to the log file and asks the user to re-enter,
				// returning false.
				e.printStackTrace();
				FileUtil.saveLog(e.getMessage());
				showSingleDialog(TAG_VALIDATE_DIALOG, "提示", "请重新输入您的报价。", "确定");
			}
		}
		return flag;
	}

	/**
	 * The selected position indexes outerIdArray, which is parallel to the names shown in the
	 * spinner.
	 */
	private boolean validateOuterSpinner() {
		boolean flag = false;

		int position = outerSpinner.getSelectedItemPosition();
		if (position < 0) {
			showSingleDialog(TAG_VALIDATE_DIALOG, "提示", "请选择外观颜色", "确定");
		} else {
			flag = true;
			solutionParam.setOuterId(outerIdArray[position]);
		}
		return flag;
	}

	/**
	 * Starts as true because the interior color is optional: with no interior colors the check
	 * passes and "0" is sent as the id.
	 */
	private boolean validateInnerSpinner() {
		boolean flag = true;

		if (innerNameArray != null && innerNameArray.length > 0) {
			int position = innerSpinner.getSelectedItemPosition();
			if (position < 0) {
				flag = false;
				showSingleDialog(TAG_VALIDATE_DIALOG, "提示", "请选择内饰颜色", "确定");
			} else {
				solutionParam.setInnerId(innerIdArray[position]);
			}
		} else {
			solutionParam.setInnerId("0");
		}

		return flag;
	}

	/**
	 * Each option validator turns the selected position into "1" or "0" through
	 * DEFAULT_VALUE_ARRAY; -1 means nothing is selected and shows a dialog.
	 */
	private boolean validateLoanSpinner() {
		boolean flag = false;

		int position = loanSpinner.getSelectedItemPosition();
		if (position < 0) {
			showSingleDialog(TAG_VALIDATE_DIALOG, "提示", "请选择货款服务", "确定");
		} else {
			flag = true;
			solutionParam.setLoan(DEFAULT_VALUE_ARRAY[position]);
		}

		return flag;
	}

	private boolean validateReplaceSpinner() {
		boolean flag = false;

		int position = replaceSpinner.getSelectedItemPosition();
		if (position < 0) {
			showSingleDialog(TAG_VALIDATE_DIALOG, "提示", "请选择置换购车", "确定");
		} else {
			flag = true;
			solutionParam.setReplace(DEFAULT_VALUE_ARRAY[position]);
		}

		return flag;
	}

	private boolean validateInsuranceSpinner() {
		boolean flag = false;

		int position = insuranceSpinner.getSelectedItemPosition();
		if (position < 0) {
			showSingleDialog(TAG_VALIDATE_DIALOG, "提示", "请选择保险服务", "确定");
		} else {
			flag = true;
			solutionParam.setInsurance(DEFAULT_VALUE_ARRAY[position]);
		}

		return flag;
	}

	private boolean validateLicenseSpinner() {
		boolean flag = false;

		int position = licenseSpinner.getSelectedItemPosition();
		if (position < 0) {
			showSingleDialog(TAG_VALIDATE_DIALOG, "提示", "请选择上牌服务", "确定");
		} else {
			flag = true;
			solutionParam.setLicense(DEFAULT_VALUE_ARRAY[position]);
		}

		return flag;
	}

	/**
	 * The position indexes deadlineArray, so the raw day count is sent, not the display label.
	 */
	private boolean validateDeadlineSpinner() {
		boolean flag = false;

		int position = deadlineSpinner.getSelectedItemPosition();
		if (position < 0) {
			showSingleDialog(TAG_VALIDATE_DIALOG, "提示", "请选择提车时间", "确定");
		} else {
			flag = true;
			solutionParam.setDeadline(deadlineArray[position]);
		}

		return flag;
	}

	/**
	 * An empty fee field is sent as "0"; any other text is sent as typed.
	 */
	private void configLicenseFeesParam() {
		String licenseFees = licenseFeesEdit.getText().toString();
		if (StringUtils.isEmpty(licenseFees)) {
			licenseFees = "0";
		}
		solutionParam.setLicenseFees(licenseFees);
	}

	private void configExaminationFeesParam() {
		String examinationFees = examinationFeesEdit.getText().toString();
		if (StringUtils.isEmpty(examinationFees)) {
			examinationFees = "0";
		}
		solutionParam.setExaminationFees(examinationFees);
	}

	private void configGarageFeesParam() {
		String garageFees = garageFeesEdit.getText().toString();
		if (StringUtils.isEmpty(garageFees)) {
			garageFees = "0";
		}
		solutionParam.setGarageFees(garageFees);
	}

	private void configRemarkParam() {
		String remark = remarkEdit.getText().toString();
		solutionParam.setRemark(remark);
	}

	/**
	 * The && chain short-circuits, so checks run in order and stop at the first failure; at most
	 * one dialog opens per tap. The fees and remark are copied only after every check passes.
	 * verifyPriceEdit is last, so the low-price warning appears only when all other fields are
	 * valid.
	 */
	private boolean validate() {
		boolean flag = false;

		if (validatePriceEdit() && validateOuterSpinner() && validateInnerSpinner() && validateLoanSpinner()
				&& validateReplaceSpinner() && validateInsuranceSpinner() && validateLicenseSpinner()
				&& validateDeadlineSpinner() && verifyPriceEdit()) {

			configLicenseFeesParam();
			configExaminationFeesParam();
			configGarageFeesParam();
			configRemarkParam();

			flag = true;
		}

		return flag;
	}

	/**
	 * Fetches the form data for the two ids. String.valueOf turns a null id into the text "null"
	 * rather than failing.
	 */
	private void executeInit() {
		showRequestWaitingDialog();

		BaseGsonParser gsonParser = new BaseGsonParser(BargainSolutionData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getBargainSolutionAddAPI());

		requestBuilder.addParams("bargain_id", String.valueOf(bargainId));
		requestBuilder.addParams("bargain_demand_id", String.valueOf(demandId));

		// Responses go to InitRequestHandler, which forwards to initSuccess or initError.
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(new InitRequestHandler()));
		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}

	private void initSuccess(BaseBean baseBean) {
		dismissRequestWaitingDialog();
		// The cast matches the BargainSolutionData class the parser was built with.
		BargainSolutionData solutionData = (BargainSolutionData) baseBean.getBaseData();
		// assignData must come before assignView, since assignView reads the arrays and indexes it
		// sets.
		assignData(solutionData);
		assignView(solutionData);
	}

	/**
	 * On failure the waiting dialog closes and the content stays hidden; nothing retries the load.
	 */
	private void initError(VolleyError error) {
		dismissRequestWaitingDialog();
		AppExtUtils.showToastShort(this, error.getMessage());
	}
	
	/**
	 * Posts only the two ids; the reply is parsed as BaseBean.BaseData and its content is not
	 * read.
	 */
	private void executeReject() {
		showRequestWaitingDialog();

		BaseGsonParser gsonParser = new BaseGsonParser(BaseBean.BaseData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getBidSolutionRejectAPI());

		requestBuilder.addParams("bargain_id", String.valueOf(bargainId));
		requestBuilder.addParams("bargain_demand_id", String.valueOf(demandId));

		requestBuilder.setRequestListener(new RequestListener<BaseBean>(new RejectRequestHandler()));
		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}

	private void rejectSuccess(BaseBean baseBean) {
		dismissRequestWaitingDialog();
		// Returns the launching intent with RESULT_OK, so the caller gets its own extras,
		// including the ids, back.
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

	private void rejectError(VolleyError error) {
		dismissRequestWaitingDialog();
		AppExtUtils.showToastShort(this, error.getMessage());
	}
	
	/**
	 * Posts every value gathered in solutionParam. The license choice is sent under the "register"
	 * key. Additional and free products are added only when their flags are set.
	 */
	private void executeSend() {
		showRequestWaitingDialog();

		BaseGsonParser gsonParser = new BaseGsonParser(BidSolutionSendData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getBidSolutionSubmitAPI());

		requestBuilder.addParams("bargain_id", solutionParam.getBargainId());
		requestBuilder.addParams("bargain_demand_id", solutionParam.getDemandId());

		requestBuilder.addParams("price", solutionParam.getPrice());
		requestBuilder.addParams("inner_color", solutionParam.getInnerId());
		requestBuilder.addParams("outer_color", solutionParam.getOuterId());

		requestBuilder.addParams("loan", solutionParam.getLoan());
		requestBuilder.addParams("replace", solutionParam.getReplace());
		requestBuilder.addParams("insurance", solutionParam.getInsurance());
		requestBuilder.addParams("register", solutionParam.getLicense());
		requestBuilder.addParams("deadline_days", solutionParam.getDeadline());

		requestBuilder.addParams("license_fees", solutionParam.getLicenseFees());
		requestBuilder.addParams("examination_fees", solutionParam.getExaminationFees());
		requestBuilder.addParams("garage_fees", solutionParam.getGarageFees());

		if (solutionParam.isAdditional()) {
			requestBuilder.addParams("additional_products_fees", solutionParam.getAdditionalFees());
			requestBuilder.addParams("additional_products", solutionParam.getAdditional());
		}

		if (solutionParam.isFree()) {
			requestBuilder.addParams("free_products", solutionParam.getFree());
		}

		requestBuilder.addParams("remark", solutionParam.getRemark());

		requestBuilder.setRequestListener(new RequestListener<BaseBean>(new SendRequestHandler()));
		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}

	private void sendSuccess(BaseBean baseBean) {
		dismissRequestWaitingDialog();
		BidSolutionSendData sendData = (BidSolutionSendData) baseBean.getBaseData();
		
		// A status of 1 means the plan was accepted; an isReward of 1 then shows the reward dialog
		// instead of the plain success dialog. Any other status shows the failure dialog, which
		// keeps the user on the form.
		if (sendData.getStatus() == 1) {
			if (sendData.getIsReward() == 1) {
				showRedAnimDialog(sendData);
			} else {
				showSingleDialog(TAG_SUCCESS_DIALOG, "方案发送成功", sendData.getText(), "确定");
			}
		} else {
			showSingleDialog(TAG_FAILURE_DIALOG, "报价失败", sendData.getText(), "确定");
		}
	}

	private void sendError(VolleyError error) {
		dismissRequestWaitingDialog();
		AppExtUtils.showToastShort(this, error.getMessage());
	}

	/**
	 * The tag passed to show() identifies the dialog; the callbacks branch on the "tag" value in
	 * the result bundle.
	 */
	private void showSingleDialog(String tag, String title, String message, String positive) {
		SharedSingleDialogFragment dialogFragment = SharedSingleDialogFragment.newInstance(title, message, positive);
		dialogFragment.setOnSingleDialogListener(new OnSingleDialogListenerImpl());
		dialogFragment.show(getSupportFragmentManager(), tag);
	}

	/**
	 * Only the success dialog closes the page, with RESULT_OK. Validation and failure dialogs just
	 * dismiss and leave the form for editing.
	 */
	private void onSingleDialogPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
		dialogFragment.dismiss();

		String tag = resultBundle.getString("tag");
		if (TAG_SUCCESS_DIALOG.equals(tag)) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			// do nothing
		}
	}

	private void showDoubleDialog(String tag, String title, String message, String positive, String negative) {
		SharedDoubleDialogFragment dialogFragment = SharedDoubleDialogFragment.newInstance(title, message,
				positive, negative);
		dialogFragment.setOnDoubleDialogListener(new OnDoubleDialogListenerImpl());
		dialogFragment.show(getSupportFragmentManager(), tag);
	}

	/**
	 * On the reject dialog the positive button (labelled to reconsider) only records an event. On
	 * the low-price warning it records an event and sends at once, without the confirm dialog.
	 */
	private void onDoubleDialogPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
		dialogFragment.dismiss();

		String tag = resultBundle.getString("tag");
		if (TAG_REJECT_DIALOG.equals(tag)) {
			GlobalVariable.getInstance().umengEvent(this, "SOLUTION_CONSIDER");

		} else if (TAG_VERIFY_DIALOG.equals(tag)) {
			GlobalVariable.getInstance().umengEvent(this, "SOLUTION_PROVIDE");
			executeSend();

		} else {
			// do nothing
		}
	}

	/**
	 * The negative button of the reject dialog is the one that carries out the rejection.
	 */
	private void onDoubleDialogNegativeClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
		dialogFragment.dismiss();
		
		String tag = resultBundle.getString("tag");
		if (TAG_REJECT_DIALOG.equals(tag)) {
			GlobalVariable.getInstance().umengEvent(this, "SOLUTION_REPLY");
			executeReject();
		} else {
			// do nothing
		}
	}
	
	/**
	 * Shows the final confirmation with the guide price and the user's price; only its confirm
	 * button sends the plan.
	 */
	private void showBargainConfirmDialog(String tag, String title, String content, String guidePrice, String offerTitle, String offerPrice, String cancel, String confirm) {
		BargainConfirmDialogFragment dialogFragment = BargainConfirmDialogFragment.newInstance(title, content, guidePrice, offerTitle, offerPrice, cancel, confirm);
		dialogFragment.setOnBargainConfirmDialogListener(new OnBargainConfirmDialogListenerImpl());
		dialogFragment.show(getSupportFragmentManager(), tag);
	}
	
	private void onDialogConfirmClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
		dialogFragment.dismiss();

		String tag = resultBundle.getString("tag");
		if (TAG_CONFIRM_DIALOG.equals(tag)) {
			executeSend();
		} else {
			// do nothing
		}
	}

	private void onDialogCancelClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
		dialogFragment.dismiss();
		// do nothing
	}
	
	/**
	 * Shows the reward dialog with the two texts from the send response. It cannot be cancelled by
	 * touch or back, so tapping the image is the only way out, and that finishes the page with
	 * RESULT_OK.
	 */
	private void showRedAnimDialog(final BidSolutionSendData sendData) {
		// Inflated without a parent because the view becomes the dialog's content.
		View view = LayoutInflater.from(this).inflate(R.layout.redbag_anim_layout, null);
		ImageView img = (ImageView) view.findViewById(R.id.redbag_anim_img);

		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (animDialog != null && animDialog.isShowing()) {
					animDialog.dismiss();
					animDialog = null;
					setResult(Activity.RESULT_OK, getIntent());
					finish();
				}
			}
		});

		TextView first_text = (TextView) view.findViewById(R.id.first_text);
		TextView second_text = (TextView) view.findViewById(R.id.second_text);

		first_text.setText(sendData.getFirstText());
		second_text.setText(sendData.getSecondText());

		animDialog = new Dialog(this, R.style.redBagAlertDialog);
		animDialog.setContentView(view);
		animDialog.setCanceledOnTouchOutside(false);
		animDialog.setCancelable(false);
		animDialog.show();
	}

	/**
	 * Passes the current values so the sub-page can start from them; the same extra keys are read
	 * back in backFromBidSolutionAdditionalActivity.
	 */
	private void startBidSolutionAdditionalActivity() {
		String additionalFees = solutionParam.getAdditionalFees();
		String additional = solutionParam.getAdditional();

		Intent intent = new Intent(this, BidSolutionAdditionalActivity.class);

		intent.putExtra("additional_fees", additionalFees);
		intent.putExtra("additional_products", additional);

		startActivityForResult(intent, REQUEST_SOLUTION_ADDITIONAL);
	}

	/**
	 * The intent is only read on RESULT_OK. Additional products are kept only when both the fees
	 * and the products text are non-empty; otherwise the flag is cleared, so executeSend leaves
	 * them out and the view shows the gray placeholder.
	 */
	private void backFromBidSolutionAdditionalActivity(int resultCode, Intent intent) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			String additionalFees = intent.getStringExtra("additional_fees");
			String additional = intent.getStringExtra("additional_products");

			if (StringUtils.isNotEmpty(additionalFees) && StringUtils.isNotEmpty(additional)) {
				solutionParam.setAdditional(true);
				solutionParam.setAdditionalFees(additionalFees);
				solutionParam.setAdditional(additional);

				additionalFeesText.setTextColor(getResources().getColor(R.color.red_color));
				additionalFeesText.setText("价格：" + FormatUtils.formatNumber(Double.valueOf(additionalFees)) + "元");
				additionalFeesText.setVisibility(View.VISIBLE);
				
				additionalText.setTextColor(getResources().getColor(R.color.red_color));
				additionalText.setText(additional);

			} else {
				solutionParam.setAdditional(false);
				additionalFeesText.setVisibility(View.GONE);
				
				additionalText.setTextColor(getResources().getColor(R.color.gray_color1));
				additionalText.setText("无");
			}

			break;
		default:
			// do nothing
			break;
		}
	}

	/**
	 * Passes the current free-products text, which may be null when none is set.
	 */
	private void startBidSolutionFreeActivity() {
		String free = solutionParam.getFree();
		Intent intent = new Intent(this, BidSolutionFreeActivity.class);
		intent.putExtra("free_products", free);
		startActivityForResult(intent, REQUEST_SOLUTION_FREE);
	}

	/**
	 * A non-empty result sets the free flag and text and shows them in red; an empty or missing
	 * result clears the flag so free_products is not sent.
	 */
	private void backFromBidSolutionFreeActivity(int resultCode, Intent intent) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			String free = intent.getStringExtra("free_products");
			if (StringUtils.isNotEmpty(free)) {
				solutionParam.setFree(true);
				solutionParam.setFree(free);
				freeText.setTextColor(getResources().getColor(R.color.red_color));
				freeText.setText(free);
			} else {
				solutionParam.setFree(false);
				freeText.setTextColor(getResources().getColor(R.color.gray_color1));
				freeText.setText("无");
			}
			break;
		default:
			// do nothing
			break;
		}
	}

	/**
	 * Each item click records its event name before acting.
	 */
	private void onAdditionalItemClick() {
		GlobalVariable.getInstance().umengEvent(this, "SOLUTION_BOUTIQUE");
		startBidSolutionAdditionalActivity();
	}

	private void onFreeItemClick() {
		GlobalVariable.getInstance().umengEvent(this, "SOLUTION_GIFT");
		startBidSolutionFreeActivity();
	}
	
	private void onRejectItemClick() {
		GlobalVariable.getInstance().umengEvent(this, "SOLUTION_REFUSE");
		// The positive button here is labelled to reconsider and the negative button to reply;
		// onDoubleDialogNegativeClick treats the negative button as the rejection.
		showDoubleDialog(TAG_REJECT_DIALOG, "提示", "您确定不提供新的报价方案，直接回复出价太低吗？", "再想想", "回复");
	}

	private void onSendItemClick() {
		// Validation must pass first; it also writes the checked values into solutionParam, and
		// the dialog below reads the price back from it.
		if (validate()) {
			
			GlobalVariable.getInstance().umengEvent(this, "SOLUTION_PROVIDE");

			SeriesBean seriesBean = solutionData.getSeriesBean();
			ModelBean modelBean = solutionData.getModelBean();
			solutionData.getDemandBean();

			String title = "请确认您的出价";
			String content = seriesBean.getName() + " " + modelBean.getFullName();
			String guidePrice = modelBean.getFormatPrice();
			String offerTitle = "我的出价：";
			// The stored integer price is formatted with zero decimals and FLOOR rounding for
			// display.
			String offerPrice = FormatUtils.formatNumber(Double.valueOf(solutionParam.getPrice()), 0, true, RoundingMode.FLOOR);
			String cancel = "取消";
			String confirm = "确认发送";
			
			showBargainConfirmDialog(TAG_CONFIRM_DIALOG, title, content, guidePrice, offerTitle, offerPrice, cancel, confirm);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.solution_add_send_text:
			onSendItemClick();
			break;
		case R.id.solution_add_additional_layout:
			onAdditionalItemClick();
			break;
		case R.id.solution_add_free_layout:
			onFreeItemClick();
			break;
		case R.id.solution_add_reject_text:
			onRejectItemClick();
			break;
		}
	}
	
	// -------------------- 
	
	private class RemarkTextWatcher implements TextWatcher {

		/**
		 * End offset of the most recent change, taken from onTextChanged, which afterTextChanged
		 * uses to find the surplus characters.
		 */
		private int changeEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// start + count is the index just past the inserted text; inserting 5 characters at
			// offset 10 gives 15.
			changeEnd = start + count;
		}

		/**
		 * Limits the remark to 140 characters by deleting the surplus at the end of the inserted
		 * text. For example, pasting 5 characters into 138 gives 143, so the last 3 inserted are
		 * removed. The delete fires this method again, but the length is then 140, so it does not
		 * repeat.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 140) {
				int spare = s.length() - 140;
				s.delete(changeEnd - spare, changeEnd);
				AppExtUtils.showToastShort(BidSolutionAddActivity.this, "方案说明最多140个字");
			}
		}

	}

	/**
	 * Adapters that forward dialog button events to the activity methods, which pick the action by
	 * tag.
	 */
	private class OnSingleDialogListenerImpl implements SharedSingleDialogFragment.OnSingleDialogListener {
		@Override
		public void onPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
			onSingleDialogPositiveClick(dialogFragment, resultBundle);
		}
	}

	private class OnDoubleDialogListenerImpl implements SharedDoubleDialogFragment.OnDoubleDialogListener {
		@Override
		public void onPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
			onDoubleDialogPositiveClick(dialogFragment, resultBundle);
		}

		@Override
		public void onNegativeClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
			onDoubleDialogNegativeClick(dialogFragment, resultBundle);
		}
	}

	private class OnBargainConfirmDialogListenerImpl implements BargainConfirmDialogFragment.OnBargainConfirmDialogListener {
		@Override
		public void onConfirmClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
			onDialogConfirmClick(dialogFragment, resultBundle);
		}

		@Override
		public void onCancelClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
			onDialogCancelClick(dialogFragment, resultBundle);
		}
	}

	/**
	 * Forward the init request's outcome to initSuccess or initError on the activity.
	 */
	private class InitRequestHandler implements RequestListener.RequestHandler<BaseBean> {
		@Override
		public void onResponse(BaseBean baseBean) {
			initSuccess(baseBean);
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			initError(error);
		}
	}
	
	/**
	 * Forward the reject request's outcome to rejectSuccess or rejectError.
	 */
	private class RejectRequestHandler implements RequestListener.RequestHandler<BaseBean> {
		@Override
		public void onResponse(BaseBean baseBean) {
			rejectSuccess(baseBean);
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			rejectError(error);
		}
	}

	/**
	 * Forward the send request's outcome to sendSuccess or sendError.
	 */
	private class SendRequestHandler implements RequestListener.RequestHandler<BaseBean> {
		@Override
		public void onResponse(BaseBean baseBean) {
			sendSuccess(baseBean);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			sendError(error);
		}
	}
	
	/**
	 * Holds the activity through a WeakReference, so a queued message does not keep a finished
	 * activity in memory; if the activity has been collected, the message is dropped.
	 */
	private static class HandlerExt extends Handler {
		private WeakReference<BidSolutionAddActivity> activityWeakReference;

		public HandlerExt(BidSolutionAddActivity activity) {
			activityWeakReference = new WeakReference<BidSolutionAddActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BidSolutionAddActivity activity = activityWeakReference.get();
			if (activity != null) {
				switch (msg.what) {
				case MESSAGE_EXECUTE_INIT:
					activity.executeInit();
					break;
				}
			}
		}
	}
}

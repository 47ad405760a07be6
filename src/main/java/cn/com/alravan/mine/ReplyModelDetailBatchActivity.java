/*
 * Screen for setting one reply for several car models of a series at once. On creation it reads
 * the series id, loads the series' models and expiry dates from the server, and fills a header
 * form (text, offer checkboxes, expiry) and a checkable model list. Saving runs validate(), which
 * stores a ReplyModelSubmitParam snapshot; a confirmation dialog then calls executeSubmit(), which
 * sends that snapshot. Dialog results come back through listener classes that match each dialog by
 * its tag string. All network requests carry TAG, so onDestroy can cancel any still pending.
 */
package cn.com.alravan.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.beans.PromotionTemplateListBaseBean;
import cn.com.alravan.dialog.SharedSingleDialogFragment;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.ModelBean;
import cn.com.alravan.model.ReplyModelListData;
import cn.com.alravan.model.ReplyModelSubmitData;
import cn.com.alravan.model.ReplyModelSubmitParam;
import cn.com.alravan.model.SeriesBean;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.SharedDialogAdapter;
import cn.com.alravan.widget.SimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

public class ReplyModelDetailBatchActivity extends BaseSubPageFragmentActivity
		implements View.OnClickListener {

	public static final String TAG = ReplyModelDetailBatchActivity.class
			.getSimpleName();

	/**
	 * Dialog tags; the click handlers read the tag back from the result bundle to decide what a
	 * confirmation does, so each dialog must be shown with the right one.
	 */
	private static final String DIALOG_TAG_BATCH = "batch";
	private static final String DIALOG_TAG_SUCCESS = "success";
	private static final String DIALOG_TAG_FAILURE = "failure";
	private static final String DIALOG_TAG_VALIDATE = "validate";

	public static final String KEY_SERIES_ID = "series_id";

	private static final int MENU_ITEM_SAVE = 0;
	private static final int REQUEST_CODE_TEMPLATE_LIST = 0;

	private SimpleListView listView;

	private View headerView;
	private View contentLayout;
	private TextView seriesText;
	private EditText contentEdit;
	private View templateLayout;
	private TextView countText;
	private CheckBox carCheck;
	private CheckBox loanCheck;
	private CheckBox insuranceCheck;
	private CheckBox decoCheck;
	private CheckBox replaceCheck;
	private View expiryLayout;
	private TextView expiryText;
	private AlertDialog expiryDialog;
	private ReplyModelDetailBatchAdapter adapter;

	/**
	 * Expiry choices, copied from the server's date list in assignData; the expiry dialog's rows
	 * and ExpiryDialogClickListener's index lookup both use this array.
	 */
	private String[] dateStrArray;
	private String seriesId;
	private ReplyModelListData modelListData;
	/**
	 * Built by validate() and read later by executeSubmit(), so it holds the form as it was when
	 * Save passed validation.
	 */
	private ReplyModelSubmitParam submitParam;

	/**
	 * Comes from the "from_clue" intent extra; when true, a successful save closes the screen
	 * without setting a result.
	 */
	private boolean from_clue_flg = false;
	/**
	 * Prefill source for the header form, taken from the first model with non-zero status; stays
	 * null if no model qualifies.
	 */
	private ModelBean.ReplyDemandBean demandBean;

	@Override
	protected void onBaseCreate() {
		// Fresh start: ids come from the launching intent and initView then starts the load
		// request.
		setContentView(R.layout.mine_reply_model_detail_batch_layout);
		initData();
		initView();
	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_reply_model_detail_batch_layout);
		restoreData(savedInstanceState);
		initView();
	}

	@Override
	protected void onBaseSaveInstanceState(Bundle outState) {
		saveData(outState);
	}

	@Override
	protected void onDestroy() {
		// Cancels pending requests tagged TAG so their callbacks never touch a destroyed activity.
		GlobalVariable.getInstance().cancelAllRequests(TAG);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ITEM_SAVE, 0, "保存").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_SAVE:
			onSubmitClick();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_TEMPLATE_LIST:
			backFromTemplateListActivity(resultCode, data);
			break;
		}
	}

	private void initData() {
		Intent intent = getIntent();
		seriesId = intent.getStringExtra(KEY_SERIES_ID);
		from_clue_flg = intent.getBooleanExtra("from_clue", false);
	}

	private void restoreData(Bundle savedInstanceState) {
		seriesId = savedInstanceState.getString(KEY_SERIES_ID);
		from_clue_flg = getIntent().getBooleanExtra("from_clue", false);
	}

	private void saveData(Bundle outState) {
		outState.putString(KEY_SERIES_ID, seriesId);
	}

	/**
	 * Picks the prefill bean and expiry choices from the response; must run before assignView,
	 * which reads demandBean.
	 */
	private void assignData(ReplyModelListData modelListData) {
		this.modelListData = modelListData;
		List<ModelBean> modelList = modelListData.getModelList();
		// Stops at the first model whose status is not 0, e.g. statuses [0, 2, 1] give the second
		// model's demand bean.
		for (ModelBean modelBean : modelList) {
			if (modelBean.getStatus() != 0) {
				this.demandBean = modelBean.getDemandBean();
				break;
			}
		}

		List<String> dateList = modelListData.getDateList();
		this.dateStrArray = new String[dateList.size()];
		dateList.toArray(dateStrArray);
	}

	/**
	 * Sets up the action bar, header form and list, then starts the load; the content layout stays
	 * hidden until assignView shows it after the data arrives.
	 */
	private void initView() {
		// Action Bar
		setTitle("批量设置");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		this.contentLayout = findViewById(R.id.reply_modeldetail_content_layout);
		this.contentLayout.setVisibility(View.GONE);

		// Header view
		this.headerView = LayoutInflater.from(this).inflate(
				R.layout.mine_reply_model_detail_batch_header_layout, null);
		this.seriesText = (TextView) headerView
				.findViewById(R.id.reply_modeldetail_series_text);
		this.contentEdit = (EditText) headerView
				.findViewById(R.id.reply_modeldetail_content_edit);
		this.templateLayout = headerView
				.findViewById(R.id.reply_modeldetail_template_layout);
		this.countText = (TextView) headerView
				.findViewById(R.id.reply_modeldetail_count_text);
		this.carCheck = (CheckBox) headerView
				.findViewById(R.id.reply_modeldetail_car_check);
		this.loanCheck = (CheckBox) headerView
				.findViewById(R.id.reply_modeldetail_loan_check);
		this.insuranceCheck = (CheckBox) headerView
				.findViewById(R.id.reply_modeldetail_insurance_check);
		this.decoCheck = (CheckBox) headerView
				.findViewById(R.id.reply_modeldetail_deco_check);
		this.replaceCheck = (CheckBox) headerView
				.findViewById(R.id.reply_modeldetail_replace_check);
		this.expiryLayout = headerView
				.findViewById(R.id.reply_modeldetail_expiry_layout);
		this.expiryText = (TextView) headerView
				.findViewById(R.id.reply_modeldetail_expiry_text);
		// Keeps the "n/140" counter in step with the text, including text set from code.
		this.contentEdit.addTextChangedListener(new ContentTextWatcher());

		this.templateLayout.setOnClickListener(this);
		this.expiryLayout.setOnClickListener(this);

		// List view
		this.adapter = new ReplyModelDetailBatchAdapter(this, null);
		this.listView = (SimpleListView) findViewById(R.id.reply_modeldetail_listview);
		this.listView.setHeaderView(headerView);
		this.listView.setOnItemClickListener(new OnItemClickListenerImpl());
		this.listView.setAdapter(adapter);

		// Data
		executeInit();
	}

	/**
	 * Copies the loaded data into the views; the series name is only shown when it is not empty,
	 * and the form is prefilled only when assignData found a demand bean.
	 */
	private void assignView(ReplyModelListData modelListData) {
		SeriesBean seriesBean = modelListData.getSeriesBean();
		List<ModelBean> modelList = modelListData.getModelList();
		List<String> dateList = modelListData.getDateList();

		if (StringUtils.isNotEmpty(seriesBean.getName())) {
			this.seriesText.setText(seriesBean.getName());
		}

		if (demandBean != null) {
			this.contentEdit.setText(demandBean.getContent());
			this.carCheck.setChecked(demandBean.isCar());
			this.loanCheck.setChecked(demandBean.isLoan());
			this.insuranceCheck.setChecked(demandBean.isInsurance());
			this.decoCheck.setChecked(demandBean.isDeco());
			this.replaceCheck.setChecked(demandBean.isReplace());
		}

		if (dateList != null && !dateList.isEmpty()) {
			// Defaults the expiry to the last date in the list, e.g. dates [d1, d2, d3] show d3.
			this.expiryText.setText(dateList.get(dateList.size() - 1));
		}

		this.adapter.setData(modelList);
		this.adapter.notifyDataSetChanged();

		this.contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the chooser once from dateStrArray and reuses it afterwards; the cancel flags are
	 * applied on every show, and a dialog already showing is left alone rather than shown twice.
	 */
	private void showExpiryDialog(boolean touchable, boolean cancelable) {
		if (expiryDialog == null) {
			SharedDialogAdapter adapter = new SharedDialogAdapter(this,
					dateStrArray);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setAdapter(adapter, new ExpiryDialogClickListener());

			expiryDialog = builder.create();
		}
		if (!expiryDialog.isShowing()) {
			expiryDialog.setCanceledOnTouchOutside(touchable);
			expiryDialog.setCancelable(cancelable);
			expiryDialog.show();
		}
	}

	/**
	 * The tag passed here is the one the positive-click handler later compares against
	 * DIALOG_TAG_BATCH.
	 */
	private void showBatchDialog(String tag, String title, String[] messages,
			String positiveBtn, String negativeBtn) {
		ReplyModelBatchDialogFragment dialogFragment = ReplyModelBatchDialogFragment
				.newInstance(title, messages, positiveBtn, negativeBtn);
		dialogFragment
				.setOnBatchDialogListener(new OnBatchDialogListenerImpl());
		dialogFragment.show(getSupportFragmentManager(), tag);
	}

	/**
	 * Only the batch confirmation sends the request; the snapshot built by validate() is what gets
	 * sent.
	 */
	private void onBatchDialogPositiveClick(BaseDialogFragment dialogFragment,
			Bundle resultBundle) {
		dialogFragment.dismiss();
		String tag = resultBundle.getString("tag");
		if (DIALOG_TAG_BATCH.equals(tag)) {
			GlobalVariable.getInstance().umengEvent(
					ReplyModelDetailBatchActivity.this, "BATCH_SURE");
			executeSubmit();
		}
	}

	private void onBatchDialogNegativeClick(BaseDialogFragment dialogFragment,
			Bundle resultBundle) {
		GlobalVariable.getInstance().umengEvent(
				ReplyModelDetailBatchActivity.this, "BATCH_CANCEL");
		dialogFragment.dismiss();
	}

	private void showSingleDialog(String tag, String title, String message,
			String positiveBtn) {
		SharedSingleDialogFragment dialogFragment = SharedSingleDialogFragment
				.newInstance(title, message, positiveBtn);
		dialogFragment
				.setOnSingleDialogListener(new OnSingleDialogListenerImpl());
		dialogFragment.show(getSupportFragmentManager(), tag);
	}

	/**
	 * Validation and failure dialogs only dismiss; the success dialog ends the screen.
	 */
	private void onSingleDialogPositiveClick(BaseDialogFragment dialogFragment,
			Bundle resultBundle) {
		dialogFragment.dismiss();
		String tag = resultBundle.getString("tag");
		if (DIALOG_TAG_SUCCESS.equals(tag)) {
			GlobalVariable.getInstance().umengEvent(this, "BATCH_SUCCESS");
			if (from_clue_flg) {// 来自线索时不返回结果，直接关闭
				finish();
			} else {
				// The caller gets RESULT_OK only when not opened from a clue.
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Opens the template list for a result; backFromTemplateListActivity handles it.
	 */
	private void startTemplateListActivity() {
		Intent intent = new Intent(this, PromotionTemplateListActivity.class);
		intent.putExtra("action", 0);
		startActivityForResult(intent, REQUEST_CODE_TEMPLATE_LIST);
	}

	/**
	 * On RESULT_OK the chosen template's text replaces the content and the cursor moves to its
	 * end; other result codes leave the form unchanged.
	 */
	private void backFromTemplateListActivity(int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			PromotionTemplateListBaseBean.PromotionTemplateBean templateBean = (PromotionTemplateListBaseBean.PromotionTemplateBean) data
					.getSerializableExtra("result");

			this.contentEdit.setText(templateBean.getContent());
			this.contentEdit.setSelection(this.contentEdit.getText()
					.toString().length());
			break;
		}
	}

	/**
	 * Checks that at least one model is checked and that each checked model has a price that
	 * parses as a float greater than 0.
	 */
	private boolean validatePriceEdit() {
		boolean validated = true;

		SparseArray<ModelBean> checkedArray = adapter.getCheckedArray();
		if (checkedArray == null || checkedArray.size() <= 0) {
			showSingleDialog(DIALOG_TAG_VALIDATE, "提示", "请选择车型并填写报价",
					"确定");
			validated = false;
			return validated;
		}

		boolean emptyError = false;
		boolean rangeError = false;
		boolean parseError = false;
		// Stops at the first bad price, so at most one flag is set and only one dialog appears.
		// For example, "" sets emptyError, "0" or "-3" sets rangeError, "abc" throws and sets
		// parseError, and "12.5" passes.
		for (int i = 0; i < checkedArray.size(); i++) {
			ModelBean modelBean = checkedArray.valueAt(i);
			String price = modelBean.getPrice();
			if (StringUtils.isEmpty(price)) {
				emptyError = true;
				break;
			}

			try {
				if (Float.parseFloat(price) <= 0) {
					rangeError = true;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				parseError = true;
				break;
			}
		}

		if (emptyError) {
			validated = false;
			showSingleDialog(DIALOG_TAG_VALIDATE, "提示", "请输入已选车型的报价",
					"确定");
		}
		if (rangeError) {
			validated = false;
			showSingleDialog(DIALOG_TAG_VALIDATE, "提示", "请输入已选车型的报价",
					"确定");
		}
		if (parseError) {
			validated = false;
			showSingleDialog(DIALOG_TAG_VALIDATE, "提示", "请输入已选车型的报价",
					"确定");
		}

		return validated;
	}

	/**
	 * The expiry text is empty only when the load gave no dates and the user picked none.
	 */
	private boolean validateExpiryText() {
		boolean validated = true;

		String expiryStr = this.expiryText.getText().toString();
		if (StringUtils.isEmpty(expiryStr)) {
			showSingleDialog(DIALOG_TAG_VALIDATE, "提示", "请输入有效期", "确定");
			validated = false;
		}

		return validated;
	}

	private boolean validateContentEdit() {
		boolean validated = true;

		String contentStr = this.contentEdit.getText().toString();
		if (StringUtils.isEmpty(contentStr)) {
			showSingleDialog(DIALOG_TAG_VALIDATE, "提示", "请输入其他优惠或报价说明",
					"确定");
			validated = false;
		} else if (contentStr.length() < 10 || contentStr.length() > 140) {
			showSingleDialog(DIALOG_TAG_VALIDATE, "提示", "其他优惠只能为 10-140 字",
					"确定");
			validated = false;
		}

		return validated;
	}

	private boolean validate() {
		boolean validated = true;

		// The && stops at the first failing check (content, then prices, then expiry), so the user
		// sees one dialog at a time.
		if (!(validateContentEdit() && validatePriceEdit() && validateExpiryText())) {
			validated = false;
		}

		if (validated) {
			// A new snapshot is made on every successful validation, replacing any earlier one.
			submitParam = new ReplyModelSubmitParam();

			// Content
			submitParam.setContent(contentEdit.getText().toString());

			// 有效期
			submitParam.setExpiryDate(expiryText.getText().toString());

			// car
			submitParam.setIsCar(BooleanUtils.toInteger(carCheck.isChecked()));

			// deco
			submitParam.setIsDeco(BooleanUtils.toInteger(decoCheck.isChecked()));

			// insurance
			submitParam.setIsInsurance(BooleanUtils.toInteger(insuranceCheck
					.isChecked()));

			// loan
			submitParam.setIsLoan(BooleanUtils.toInteger(loanCheck.isChecked()));

			// replace
			submitParam.setIsReplace(BooleanUtils.toInteger(replaceCheck
					.isChecked()));

			// ModelParam List
			List<ReplyModelSubmitParam.ModelParam> modelParams = new ArrayList<ReplyModelSubmitParam.ModelParam>();
			// Built from the same checked array that onSubmitClick lists in the confirmation
			// dialog, so ids, prices and names line up.
			SparseArray<ModelBean> checkedArray = adapter.getCheckedArray();
			for (int i = 0; i < checkedArray.size(); i++) {
				ModelBean modelBean = checkedArray.valueAt(i);
				ReplyModelSubmitParam.ModelParam modelParam = new ReplyModelSubmitParam.ModelParam();
				modelParam.setModelId(modelBean.getId());
				modelParam.setPrice(modelBean.getPrice());

				modelParams.add(modelParam);
			}
			submitParam.setModelParams(modelParams);
		}

		return validated;
	}

	/**
	 * 执行初始化请求
	 */
	private void executeInit() {
		// The waiting dialog is dismissed in both initSuccess and initError.
		showRequestWaitingDialog();

		BaseGsonParser gsonParser = new BaseGsonParser(
				ReplyModelListData.class);

		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance()
				.getReplyModelListAPI());
		// Loads models for the series id from the intent or the saved state.
		requestBuilder.addParams("series_id", seriesId);
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(
				new InitRequestHandler()));

		BaseRequest baseRequest = requestBuilder.build();
		// Tagged with TAG so onDestroy can cancel it.
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}

	/**
	 * 初始化请求成功时调用
	 * 
	 * @param baseBean
	 */
	private void initSuccess(BaseBean baseBean) {
		// Runs assignData before assignView because the view step needs demandBean and the date
		// data.
		dismissRequestWaitingDialog();

		ReplyModelListData modelListData = (ReplyModelListData) baseBean
				.getBaseData();
		assignData(modelListData);
		assignView(modelListData);
	}

	/**
	 * 初始化请求失败时调用
	 * 
	 * @param error
	 */
	private void initError(VolleyError error) {
		dismissRequestWaitingDialog();

		// On failure the content layout stays hidden and only the error message is shown.
		AppExtUtils.showToastShort(this, error.getMessage());
	}

	/**
	 * 执行提交请求
	 */
	private void executeSubmit() {
		// Sends the snapshot stored by validate(); it must run only after a successful validate().
		showRequestWaitingDialog();

		BaseGsonParser gsonParser = new BaseGsonParser(
				ReplyModelSubmitData.class);

		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance()
				.getReplyModelSubmitAPI());
		requestBuilder.addParams("content", submitParam.getContent());
		requestBuilder.addParams("expired_at", submitParam.getExpiryDate());
		// Flags go over the wire as the strings "1" or "0".
		requestBuilder.addParams("car", String.valueOf(submitParam.getIsCar()));
		requestBuilder.addParams("loan",
				String.valueOf(submitParam.getIsLoan()));
		requestBuilder.addParams("insurance",
				String.valueOf(submitParam.getIsInsurance()));
		requestBuilder.addParams("deco",
				String.valueOf(submitParam.getIsDeco()));
		requestBuilder.addParams("replace",
				String.valueOf(submitParam.getIsReplace()));
		// The checked models' ids and prices, serialized by getModelParamJson.
		requestBuilder.addParams("params", submitParam.getModelParamJson());
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(
				new SubmitRequestHandler()));

		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}

	/**
	 * 提交请求成功时调用
	 * 
	 * @param baseBean
	 */
	private void submitSuccess(BaseBean baseBean) {
		dismissRequestWaitingDialog();

		ReplyModelSubmitData submitdata = (ReplyModelSubmitData) baseBean
				.getBaseData();
		// Status 1 shows the failure dialog, which only dismisses; any other status shows the
		// success dialog, whose confirmation finishes the screen.
		if (submitdata.getStatus() == 1) {
			showSingleDialog(DIALOG_TAG_FAILURE, "保存失败", submitdata.getText(),
					"确定");
		} else {
			showSingleDialog(DIALOG_TAG_SUCCESS, "保存成功", submitdata.getText(),
					"确定");
		}
	}

	/**
	 * 提交请求失败时调用
	 * 
	 * @param error
	 */
	private void submitError(VolleyError error) {
		dismissRequestWaitingDialog();

		AppExtUtils.showToastShort(this, error.getMessage());
	}

	private void onExpiryClick() {
		showExpiryDialog(true, true);
	}

	private void onTemplateClick() {
		startTemplateListActivity();
	}

	/**
	 * Save flow: validate and take the snapshot, then ask for confirmation by listing the checked
	 * models' names; nothing is sent until the batch dialog is confirmed.
	 */
	private void onSubmitClick() {
		if (validate()) {
			GlobalVariable.getInstance().umengEvent(this, "BATCH_SAVE");
			SparseArray<ModelBean> checkedArray = adapter.getCheckedArray();
			int size = checkedArray.size();
			String[] messages = new String[size];
			for (int i = 0; i < size; i++) {
				ModelBean modelBean = checkedArray.valueAt(i);
				messages[i] = modelBean.getName();
			}
			showBatchDialog(DIALOG_TAG_BATCH, "设置以下车型报价", messages, "确定",
					"取消");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reply_modeldetail_template_layout:
			onTemplateClick();
			break;
		case R.id.reply_modeldetail_expiry_layout:
			onExpiryClick();
			break;
		}
	}

	private class InitRequestHandler implements
			RequestListener.RequestHandler<BaseBean> {
		@Override
		public void onResponse(BaseBean baseBean) {
			initSuccess(baseBean);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			initError(error);
		}
	}

	private class SubmitRequestHandler implements
			RequestListener.RequestHandler<BaseBean> {
		@Override
		public void onResponse(BaseBean baseBean) {
			submitSuccess(baseBean);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			submitError(error);
		}
	}

	private class OnItemClickListenerImpl implements
			SimpleListView.OnItemClickListener {
		@Override
		public void onItemClick(Object parent, View view, int position) {
			// Negative positions are ignored; otherwise the row's checkbox is flipped through the
			// ViewHolder stored in the row view's tag.
			if (position >= 0) {
				ReplyModelDetailBatchAdapter.ViewHolder holder = (ReplyModelDetailBatchAdapter.ViewHolder) view.getTag();
				if (holder.modelCheck.isChecked()) {
					holder.modelCheck.setChecked(false);
				} else {
					holder.modelCheck.setChecked(true);
				}
			}
		}
	}

	private class ContentTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows the current length against the limit of 140, e.g. 25 characters show "25/140".
			countText.setText(contentEdit.getText().length() + "/140");
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	private class ExpiryDialogClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// `which` is the row index in the adapter built from dateStrArray, so it indexes the
			// same array.
			expiryText.setText(dateStrArray[which]);
		}
	}

	private class OnBatchDialogListenerImpl implements
			ReplyModelBatchDialogFragment.OnBatchDialogListener {
		@Override
		public void onPositiveClick(BaseDialogFragment dialogFragment,
				Bundle resultBundle) {
			onBatchDialogPositiveClick(dialogFragment, resultBundle);
		}

		@Override
		public void onNegativeClick(BaseDialogFragment dialogFragment,
				Bundle resultBundle) {
			onBatchDialogNegativeClick(dialogFragment, resultBundle);
		}
	}

	/**
	 * Only a positive click is handled; it goes to onSingleDialogPositiveClick, which checks the
	 * tag.
	 */
	private class OnSingleDialogListenerImpl implements
			SharedSingleDialogFragment.OnSingleDialogListener {
		@Override
		public void onPositiveClick(BaseDialogFragment dialogFragment,
				Bundle resultBundle) {
			onSingleDialogPositiveClick(dialogFragment, resultBundle);
		}
	}

}

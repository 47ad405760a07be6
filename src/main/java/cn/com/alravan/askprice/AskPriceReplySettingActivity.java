/*
 * Offers two choices for inquiry replies. "No prompt" posts to the reply-no-prompt API, showing a
 * progress dialog, and closes the screen on success or shows a toast with the error message on
 * failure. "Auto reply" only opens ReplySeriesListActivity. The request is queued on
 * GlobalVariable under TAG, so onDestroy can cancel it together with any other request carrying
 * that tag. Both creation paths set the same layout and wire the views through initView.
 */
package cn.com.alravan.askprice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.mine.ReplySeriesListActivity;
import cn.com.alravan.model.BaseBean;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.CustomProgressDialog;

/**
 * 当前位置: 询价 / 回复设置
 */
public class AskPriceReplySettingActivity extends BaseSubPageFragmentActivity implements
		View.OnClickListener {

	/**
	 * Tag for requests added through GlobalVariable, and the key onDestroy uses to cancel them.
	 */
	public static final String TAG = AskPriceReplySettingActivity.class.getSimpleName();

	private TextView noPromptText;// 无需提示
	private TextView autoReplyText;// 自动报价
	private CustomProgressDialog progressDialog;

	@Override
	protected void onBaseCreate() {
		setContentView(R.layout.askprice_reply_setting_layout);
		initData();
		initView();
	}

	/**
	 * Used when state is being restored. It calls restoreData in place of initData before building
	 * the views.
	 */
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.askprice_reply_setting_layout);
		restoreData(savedInstanceState);
		initView();
	}

	@Override
	protected void onBaseSaveInstanceState(Bundle outState) {
		saveData(outState);
	}

	@Override
	protected void onPause() {
		GlobalVariable.getInstance().umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		GlobalVariable.getInstance().umengOnResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancels this screen's requests before dismissing the dialog, so a late response does not
		// call submitSuccess or submitError on a destroyed screen.
		GlobalVariable.getInstance().cancelAllRequests(TAG);
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_noprompt_text:// 无需提示
			onNoPromptClick();
			break;
		case R.id.setting_autoreply_text:// 自动报价
			onAutoReplyClick();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

	}

	/**
	 * 恢复数据
	 */
	private void restoreData(Bundle savedInstanceState) {

	}

	/***
	 * 保存数据
	 */
	private void saveData(Bundle outState) {

	}

	/**
	 * 初始化视图 View
	 */
	private void initView() {
		// ActionBar
		setTitle("自动报价设置");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		noPromptText = (TextView) findViewById(R.id.setting_noprompt_text);
		autoReplyText = (TextView) findViewById(R.id.setting_autoreply_text);

		// 事件
		noPromptText.setOnClickListener(this);
		autoReplyText.setOnClickListener(this);
	}

	/**
	 * 显示进度条
	 * 
	 * @param touchable
	 *            触摸是否有效
	 * @param cancelable
	 *            按返回键取消
	 */
	private void showProgressDialog(boolean touchable, boolean cancelable) {
		// Created lazily on the first submit and reused afterwards.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
		}

		// If the dialog is already showing, the new touchable and cancelable values are ignored.
		if (!progressDialog.isShowing()) {
			progressDialog.setTouchAble(touchable);
			progressDialog.setCancelable(cancelable);
			progressDialog.show();
		}
	}

	/**
	 * 取消进度条
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 车系列表
	 */
	private void startReplySeriesListActivity() {
		Intent intent = new Intent(this, ReplySeriesListActivity.class);
		startActivity(intent);
	}

	/**
	 * 提交数据
	 */
	private void executeSubmit() {
		// Shown non-touchable but cancelable with Back while the no-prompt request runs.
		showProgressDialog(false, true);

		BaseGsonParser gsonParser = new BaseGsonParser(BaseBean.BaseData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getReplyNoPromptAPI());
		// SubmitRequestHandler routes the outcome to submitSuccess or submitError.
		requestBuilder.setRequestListener(new RequestListener<>(new SubmitRequestHandler()));
		BaseRequest baseRequest = requestBuilder.build();

		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}

	/**
	 * 提交, 请求成功
	 * 
	 * @param baseBean
	 */
	private void submitSuccess(BaseBean baseBean) {
		dismissProgressDialog();
		// Closes the screen only once the server accepts the setting.
		finish();
	}

	/**
	 * 提交, 请求失败
	 * 
	 * @param error
	 */
	private void submitError(VolleyError error) {
		dismissProgressDialog();
		// Keeps the screen open after a toast of the Volley error message, so the user can tap
		// again.
		AppExtUtils.showToastShort(this, error.getMessage());
	}

	/**
	 * 无需提示
	 */
	private void onNoPromptClick() {
		GlobalVariable.getInstance().umengEvent(this, "GUIDE_NO");
		executeSubmit();
	}

	/**
	 * 自动报价
	 */
	private void onAutoReplyClick() {
		GlobalVariable.getInstance().umengEvent(this, "GUIDE_SET");
		// Navigation only: nothing is submitted from this screen for auto reply.
		startReplySeriesListActivity();
	}

	/**
	 * 提交
	 */
	private class SubmitRequestHandler implements RequestListener.RequestHandler<BaseBean> {

		@Override
		public void onResponse(BaseBean baseBean) {
			submitSuccess(baseBean);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			submitError(error);
		}
	}

}

/*
 * Shows the confirmation screen after an automatic price reply is saved. The screen reads a flag
 * and a text from the launching Intent, or from the saved Bundle when it is recreated. initView
 * then uses the flag to pick the titles and to decide whether the link to the series list appears.
 * Tapping that link closes this screen and opens ReplySeriesListActivity.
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

public class AskPriceReplySettingSuccessActivity extends BaseSubPageFragmentActivity implements View.OnClickListener {
	/**
	 * The same two keys serve as Intent extras in initData and as saved-state keys in restoreData
	 * and saveData, so both sources fill the fields identically.
	 */
	public static final String KEY_IS_AUTO_REPLY = "isAutoReply";
	public static final String KEY_CONTENT = "content";
	/**
	 * Requests tagged with this value are cancelled in onDestroy.
	 */
	public static final String TAG = AskPriceReplySettingSuccessActivity.class.getSimpleName();
	private TextView titleText;
	private TextView contentText;
	private View settingLayout;
	private TextView settingText;

	private boolean isAutoReply;
	private String content;

	@Override
	protected void onBaseCreate() {
		setContentView(R.layout.askprice_reply_setting_success_layout);

		// The data must be loaded before initView, because initView reads isAutoReply and content
		// to choose texts and visibility.
		initData();
		initView();
	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.askprice_reply_setting_success_layout);

		// On recreation the values come from the saved Bundle instead of the Intent, and they
		// still load before initView.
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
		GlobalVariable.getInstance().cancelAllRequests(TAG);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_success_setting_text: {
			onSettingClick();
		}
			break;
		}
	}

	private void initData() {
		Intent intent = getIntent();
		// A missing extra yields false, so the screen falls back to the first-time setup texts.
		// content may be null, and the TextView then shows nothing.
		isAutoReply = intent.getBooleanExtra(KEY_IS_AUTO_REPLY, false);
		content = intent.getStringExtra(KEY_CONTENT);
	}

	private void restoreData(Bundle savedInstanceState) {
		isAutoReply = savedInstanceState.getBoolean(KEY_IS_AUTO_REPLY, false);
		content = savedInstanceState.getString(KEY_CONTENT);
	}

	private void saveData(Bundle outState) {
		outState.putBoolean(KEY_IS_AUTO_REPLY, isAutoReply);
		outState.putString(KEY_CONTENT, content);
	}

	private void initView() {
		if (isAutoReply) {
			setTitle("更新成功");
		} else {
			setTitle("设置成功");
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		titleText = (TextView) findViewById(R.id.setting_success_title_text);
		contentText = (TextView) findViewById(R.id.setting_success_content_text);
		settingLayout = findViewById(R.id.setting_success_setting_layout);
		settingText = (TextView) findViewById(R.id.setting_success_setting_text);
		settingText.setOnClickListener(this);

		// When true the screen reads as an update and hides settingLayout. Otherwise it reads as a
		// new setup and shows the link to the other series.
		if (isAutoReply) {
			titleText.setText("自动报价更新成功");
			settingLayout.setVisibility(View.GONE);
		} else {
			titleText.setText("自动报价设置成功");
			settingLayout.setVisibility(View.VISIBLE);
		}
		contentText.setText(content);
	}

	private void startReplySeriesListActivity() {
		Intent intent = new Intent(this, ReplySeriesListActivity.class);
		startActivity(intent);
	}

	private void onSettingClick() {
		GlobalVariable.getInstance().umengEvent(this, "GET_OTHER");
		// The confirmation is closed so that going back from the series list does not return to
		// it.
		finish();
		startReplySeriesListActivity();
	}
}

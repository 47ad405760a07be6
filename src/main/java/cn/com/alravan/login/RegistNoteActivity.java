/*
 * Shows the application notice passed in the Intent, or a built-in default text when the notice is
 * missing or blank. On confirm it opens the registration form and closes itself.
 */
package cn.com.alravan.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;

import org.apache.commons.lang.StringUtils;

/**
 * 申请须知：显示开通帐号的申请说明（apply_notice），确认后进入填写申请资料页面
 */
public class RegistNoteActivity extends SubPageFragmentActivity {

	private TextView note_text;
	private TextView confirm_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_note);

		setTitle("申请须知");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		String apply_notice = getIntent().getStringExtra("apply_notice");

		note_text = (TextView) findViewById(R.id.note_text);
		// isNotBlank also rejects a notice made only of spaces or newlines, so such a notice falls
		// back to the default text.
		if (StringUtils.isNotBlank(apply_notice)) {
			note_text.setText(apply_notice);
		} else {
			note_text.setText("卖车达人面向汽车经销商的在职销售顾问开放申请。\n"
					+ "请如实填写您的姓名、手机号、所在地区、销售品牌及店铺信息，并上传本人真实头像。\n"
					+ "提交后我们的营销顾问会尽快与您联系，审核通过后即可使用手机号登录。");
		}

		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入填写申请资料页面
				Intent it = new Intent(RegistNoteActivity.this, RegistUserInfoActivity.class);
				startActivity(it);
				// finish removes this screen, so going back from the form skips the notice.
				finish();
			}
		});
	}

}

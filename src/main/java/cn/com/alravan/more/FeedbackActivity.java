/*
 * Collects an optional e-mail and a required feedback text and posts them to the feedback API.
 * Text watchers copy each input into the mail and content fields as it changes. The content
 * watcher enables the confirm button only while the text is not blank. Tapping the button shows a
 * progress dialog and calls submit, which sends both fields with a Volley request; success closes
 * the screen with a thank-you toast, and failure only hides the progress dialog.
 */
package cn.com.alravan.more;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 意见反馈
 */
public class FeedbackActivity extends SubPageFragmentActivity {

	private EditText mail_input;
	private EditText content_input;
	private TextView confirm_btn;
	/**
	 * Both start empty rather than null, so the request map carries both keys even if a field was
	 * never edited.
	 */
	private String mail = "";
	private String content = "";
	private CustomProgressDialog progressDialog;
	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feedback);
		this.setTitle("意见反馈");
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setDisplayShowHomeEnabled(false);
		this.getActionBar().setDisplayShowTitleEnabled(true);
		// 初始化loading
		progressDialog = new CustomProgressDialog(this);
		initView();
	}

	private void initView() {
		// 表单输入框
		this.mail_input = (EditText) findViewById(R.id.mail);
		mail_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mail = mail_input.getText().toString();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				// do nothing
			}
		});

		this.content_input = (EditText) findViewById(R.id.content);
		content_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// confirm_btn is assigned later in initView, but before any text can be typed, so
				// it is set by the time this runs.
				content = content_input.getText().toString();
				if (StringUtils.isBlank(content)) {
					confirm_btn.setEnabled(false);
				} else {
					confirm_btn.setEnabled(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				// do nothing
			}
		});

		this.confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		// Disabled at first because content starts empty; the content watcher enables it once
		// non-blank text is typed, and text such as "  " keeps it off.
		confirm_btn.setEnabled(false);
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.show();
				progressDialog.setTouchAble(false);
				submit();
			}
		});
	}

	private void submit() {
		// The endpoint comes from the application object and is written to the log before sending.
		String url = ((GlobalVariable) getApplication()).getFeedbackAPI();
		FileUtil.saveLog(url);
		Map<String, String> map = new HashMap<String, String>();
		map.put("email", mail);
		map.put("content", content);
		// The queue is created on the first submit and reused for later attempts; onDestroy stops
		// it.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		// 1: POST
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				this, 1, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {

					@Override
					public void onResponse(BaseJsonBean arg0) {
						// The null check covers onDestroy, which can set progressDialog to null.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(FeedbackActivity.this, "提交成功，感谢您的反馈",
								Toast.LENGTH_LONG).show();
						FeedbackActivity.this.finish();

					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// Only the progress dialog is handled here, so the screen stays open with
						// the entered text and the user can submit again.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}, map);
		mQueue.add(gsonRequest);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatcher threads once the screen is gone.
		if (mQueue != null) {
			mQueue.stop();
		}
		// 清理loading资源
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss(); 
			progressDialog = null;
		}
	}

}

/*
 * Edits a promotion text in one of three modes chosen by the "action" extra. Mode 0 creates a
 * template, mode 1 edits the template passed as "current_template", and mode 2 sends an appended
 * reply for "reply_id". A text watcher keeps the counter and the save button in step with the
 * length limits, and the save button posts the text through a Volley request queue. Response and
 * error callbacks post codes to a main-thread Handler, which dismisses the progress dialog and, on
 * success, sets the result and finishes. For modes 0 and 2, onDestroy writes unsent text to a
 * private file that onCreate reads back, unless a successful send cleared saveCacheFlg.
 */
package cn.com.alravan.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.AskPriceDetailBean;
import cn.com.alravan.beans.AskPriceDetailBean.AddReply;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.beans.PromotionTemplateListBaseBean.PromotionTemplateBean;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.Util;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 编辑优惠话术
 */
public class AddOrUpdateTemplateActivity extends SubPageFragmentActivity {

	private final static String LOGTAG = "AddOrUpdateTemplateActivity:";
	private EditText contentEditText;
	private TextView saveBtn;
	private CustomProgressDialog customProgressDialog;
	private RequestQueue mRequestQueue;
	/**
	 * Created at the end of onCreate. The request callbacks only send it the HTTP_* codes below,
	 * so every UI change after a request happens in handleMessage.
	 */
	private Handler handler = null;
	
	/**
	 * Message what values: 1001 means a create or edit succeeded, 1002 means any request failed,
	 * and 1003 means an append succeeded, with the AddReply in msg.obj.
	 */
	private static final int HTTP_SUCCESS = 1001;
	private static final int HTTP_ERROR = 1002;
	private static final int HTTP_ADD_SUCCESS = 1003;
	
	/**
	 * 选择模板的请求码
	 */
	private static final int SELECT_TEMPLATE_QEQUEST_CODE = 201;
	/**
	 * 区分调用方式(0:新增 1:编辑 2:追加)
	 */
	private int action = 0;
	
	/**
	 * Template picker entry, made visible and wired only in mode 2.
	 */
	private LinearLayout btn_add_promp;
	
	/**
	 * 编辑的bean
	 */
	private PromotionTemplateBean updateBean;
	/**
	 * 追加时的回复ID
	 */
	private String reply_id = "";
	/**
	 * 字数统计
	 */
	private TextView countTextView;
	/**
	 * 最大字符数
	 */
	private int max_count = 140;
	
	/**
	 * 最小字符
	 */
	private int min_count = 10;
	
	/**
     * 追加报价话术持久化文件名
     */
    private String add_promp_file_name = "add_promp.dser";
    
    /**
     * 新建话术持久化文件名
     */
    private String new_promp_file_name = "new_promp.dser";
    
    /**
     * 是否保存缓存
     */
    private boolean saveCacheFlg = true;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_update_template);
		// Stays null when the caller passes no reply_id; it is sent only in mode 2.
		reply_id = getIntent().getStringExtra("reply_id");
		action = getIntent().getIntExtra("action", 0);
		// Any action other than 1 or 2 is treated as a new template. Only mode 1 reads the bean
		// being edited.
		if (action == 1) {
			setTitle("编辑优惠");
			updateBean = (PromotionTemplateBean) getIntent().getSerializableExtra("current_template");
		}else if(action == 2){
			setTitle("追加优惠");
		}else {
			setTitle("新增优惠");
		}
		saveBtn = (TextView) findViewById(R.id.saveBtn);
		countTextView = (TextView) findViewById(R.id.count);
		contentEditText = (EditText) findViewById(R.id.content);
		// 根据字数更新计数和按钮状态
		contentEditText.addTextChangedListener(new TextWatcher() {

			// Recounts the trimmed text on every change, including the programmatic setText calls
			// from the prefill and from template selection.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//计算字符串长度
				int strCount = Util.strCharacterCount(contentEditText.getText().toString().trim());
				// The counter shows half of strCount, so both limits are checked against doubled
				// values. For example, a count of 25 displays "12/140", and any count over 280
				// turns the counter red.
				countTextView.setText(strCount / 2 + "/" + max_count);
				if (strCount > max_count * 2) {
					countTextView.setTextColor(getResources().getColor(R.color.red_color));
				} else {
					countTextView.setTextColor(getResources().getColor(R.color.gray_color2));
				}
				// Save is enabled only for counts from 20 to 280 inclusive, which are min_count
				// and max_count doubled.
				if(strCount >= min_count * 2 && strCount <= max_count * 2){
					saveBtn.setEnabled(true);
				}else{
					saveBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		/**
		 * 初始化输入内容
		 */
		if (action == 1) {
			// Mode 1 prefills from updateBean, so callers must pass the current_template extra.
			// The cursor is placed at the trimmed length of the text.
			contentEditText.setText(updateBean.getContent());
			int strCount = Util.strCharacterCount(contentEditText.getText().toString().trim());
			countTextView.setText(strCount / 2 + "/" + max_count);
			contentEditText.setSelection(contentEditText.getText().toString().trim().length());
		}else if(action == 2){
			// Restores the draft written by onDestroy. A missing or unreadable file yields null,
			// which falls through to a zero counter and the hint.
			String cacheContent = unSerializable(add_promp_file_name);
			if(cacheContent != null && cacheContent.trim().length() > 0){
				contentEditText.setText(cacheContent);
				int strCount = Util.strCharacterCount(contentEditText.getText().toString().trim());
				countTextView.setText(strCount / 2 + "/" + max_count);
				contentEditText.setSelection(contentEditText.getText().toString().trim().length());
			}else{
				countTextView.setText("0/" + max_count);
				contentEditText.setHint("客户长时间没有联系您，可能有人提供了更低的价格和更多优惠（追加优惠不少于10个汉字）。");
			}
		}else{
			// Same restore as in mode 2, but it reads the new-template draft file.
			String cacheContent = unSerializable(new_promp_file_name);
			if(cacheContent != null && cacheContent.trim().length() > 0){
				contentEditText.setText(cacheContent);
				int strCount = Util.strCharacterCount(contentEditText.getText().toString().trim());
				countTextView.setText(strCount / 2 + "/" + max_count);
				contentEditText.setSelection(contentEditText.getText().toString().trim().length());
			}else{
				countTextView.setText("0/" + max_count);
				contentEditText.setHint("请输入不少于10个汉字的优惠内容");
			}
		}
		
		btn_add_promp = (LinearLayout) findViewById(R.id.btn_add_promp);
		/**
		 * 追加模式下可选择模板并发送
		 */
		if (action == 2) {
			btn_add_promp.setVisibility(View.VISIBLE);
			// Opens the template list with action 0 so the user can pick one; the chosen bean
			// comes back through onActivityResult.
			btn_add_promp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((GlobalVariable)getApplication()).umengEvent(AddOrUpdateTemplateActivity.this, "ADD_CALL");
					Intent it = new Intent(AddOrUpdateTemplateActivity.this, PromotionTemplateListActivity.class);
					it.putExtra("action", 0);
					startActivityForResult(it, SELECT_TEMPLATE_QEQUEST_CODE);
				}
			});
			saveBtn.setText("发送");
			saveBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((GlobalVariable)getApplication()).umengEvent(AddOrUpdateTemplateActivity.this, "ADD_SURE");
					// The range check is repeated on click, so a send starts only with 20 to 280
					// counted units.
					int strCount = Util.strCharacterCount(contentEditText.getText().toString().trim());
					if(strCount >= min_count * 2 && strCount <= max_count * 2){
						showDialog();
						addReplyTemplate();
					}
				}
			});
		}else{
			saveBtn.setText("保存");
			saveBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//计算字符串长度
					int strCount = Util.strCharacterCount(contentEditText.getText().toString().trim());
					// Same range check for modes 0 and 1, which both go through saveTemplate.
					if(strCount >= min_count * 2 && strCount <= max_count * 2){
						showDialog();
						saveTemplate();
					}
				}
			});
		}
		// The no-argument Handler is bound to the main looper that runs onCreate. An error only
		// closes the dialog and keeps the screen open so the text can be sent again. Success
		// closes the screen with RESULT_OK.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HTTP_SUCCESS:
					dismissDialog();
					Toast.makeText(AddOrUpdateTemplateActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
					break;
				case HTTP_ERROR:
					dismissDialog();
					break;
				case HTTP_ADD_SUCCESS:
					dismissDialog();
					Toast.makeText(AddOrUpdateTemplateActivity.this, "追加成功", Toast.LENGTH_SHORT).show();
					// Hands the reply created by the server back to the caller under "add_reply".
					setResult(RESULT_OK, new Intent().putExtra("add_reply", (AddReply)msg.obj));
					finish();
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}
	
	/**
	 * Only in mode 2 is the home button reported as a cancel event before normal handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(action == 2){
			if (item.getItemId() == android.R.id.home) {
				((GlobalVariable)getApplication()).umengEvent(this, "ADD_CANCLE");
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 保存优惠模板
	 */
	private void saveTemplate() {
		// The queue is created on the first send and reused afterwards; onDestroy stops it.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		Map<String, String> params = new HashMap<String, String>();
		String url = ((GlobalVariable) getApplication()).getAddPromotionTemplateAPI();
		// Mode 1 switches to the modify endpoint and adds the template id. Mode 0 posts to the add
		// endpoint with the content only.
		if (action == 1) { // 更新模里面的点编辑按钮进入，目的是更新模板的内容
			params.put("promotion_id", updateBean.getId());
			url = ((GlobalVariable) getApplication()).getModifyPromotionTemplateAPI();
		}
		params.put("content", contentEditText.getText().toString().trim());
		// 1: POST
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, 1, url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
			@Override
			public void onResponse(BaseJsonBean response) {
				// A successful create clears saveCacheFlg, so onDestroy deletes the draft file
				// instead of rewriting it. Mode 1 never keeps a draft.
				if(action == 0){
					saveCacheFlg = false;
				}
				handler.sendEmptyMessage(HTTP_SUCCESS);
				FileUtil.saveLog(LOGTAG + "saveTemplate|onResponse");
			}
		}, new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				handler.sendEmptyMessage(HTTP_ERROR);
				FileUtil.saveLog(LOGTAG + "saveTemplate|onGsonErrorRespinse");
			}
		}, params);
		mRequestQueue.add(gsonRequest);
	}

	/**
	 * 追加回复
	 */
	private void addReplyTemplate() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("reply_id", reply_id);
		params.put("content", contentEditText.getText().toString().trim());
		// 1: POST
		GsonRequest<AskPriceDetailBean> gsonRequest = new GsonRequest<AskPriceDetailBean>(this, 1, ((GlobalVariable) getApplication()).getAddReplyPromotionTemplateAPI(), AskPriceDetailBean.class,
				new Response.Listener<AskPriceDetailBean>() {
					@Override
					public void onResponse(AskPriceDetailBean response) {
						// Clearing the flag makes onDestroy delete the append draft once the
						// server has accepted it.
						saveCacheFlg = false;
						Message msg = new Message();
						// The new reply is taken from the response data and carried to the handler
						// in msg.obj.
						msg.obj = response.getData().getAdd_reply();
						msg.what = HTTP_ADD_SUCCESS;
						handler.sendMessage(msg);
						FileUtil.saveLog(LOGTAG + "addReplyTemplate|onResponse");
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(HTTP_ERROR);
						FileUtil.saveLog(LOGTAG + "addReplyTemplate|onGsonErrorRespinse");
					}
				}, params);
		mRequestQueue.add(gsonRequest);
	}

	/**
	 * 获取其他界面返回回来的数据重新赋值
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that carries data replaces the text. The text watcher then
		// refreshes the counter and the button.
		if (SELECT_TEMPLATE_QEQUEST_CODE == requestCode && RESULT_OK == resultCode && data != null) {
			PromotionTemplateBean bean = (PromotionTemplateBean) data.getSerializableExtra("result");
			contentEditText.setText(bean.getContent());
			contentEditText.setSelection(bean.getContent().trim().length());
		} 
	}

	/**
	 * Builds a dialog that cannot be cancelled or touched away, so it stays up while the request
	 * runs.
	 */
	private void showDialog() {
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(false);
			customProgressDialog.setCancelable(false);
			customProgressDialog.setCanceledOnTouchOutside(false);
		}
		customProgressDialog.show();
	}

	private void dismissDialog() {
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			// Dropping the reference makes the next showDialog build a fresh dialog.
			customProgressDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue and dialog are shut down first; the draft is then read from the EditText,
		// which still holds the text.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
		//1.获取内容
		String content = contentEditText.getText().toString();
		//2.判断保存方式
		if(action == 0){//新建优惠
			// Mode 0 draft: it is saved while the flag is set and the text is not blank. It is
			// deleted when the text is blank or after a successful save.
			if(saveCacheFlg){//保存缓存
				if(content == null || content.trim().length() == 0){
					((GlobalVariable)(getApplication())).delSerFile(new_promp_file_name);
				}else{					
					serializable(new_promp_file_name, content);
				}
			}else{//不保存缓存
				((GlobalVariable)(getApplication())).delSerFile(new_promp_file_name);
			}
		}else if(action == 2){//追加
			// Mode 2 applies the same rules to the append draft file.
			if(saveCacheFlg){//保存缓存
				if(content == null || content.trim().length() == 0){
					((GlobalVariable)(getApplication())).delSerFile(add_promp_file_name);
				}else{					
					serializable(add_promp_file_name, content);
				}
			}else{//不保存缓存
				((GlobalVariable)(getApplication())).delSerFile(add_promp_file_name);
			}
		}
	}
	/**
     * 序列化
     * @param fileName 序列化的文件名
     * @param beanStr 序列化对象
     * @return 是否保存成功
     */
    private boolean serializable(String fileName, String beanStr){
    	// Writes the string as a serialized Java object to a private app file, replacing any
    	// earlier one. Returns true only when the write and both closes succeed.
    	boolean saved = false;
    	FileOutputStream fos = null;
		ObjectOutputStream os = null;
		try {
			fos = openFileOutput(fileName,Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.writeObject(beanStr);  
			os.flush();  
			os.close();
			
			fos.close();
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This close covers the case where an exception skipped the closes in the try block.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        return saved;
    }
    
    /**
     * 反序列化
     * @param fileName 读取的文件名
     * @return 读取的内容，失败时为null
     */
    private String unSerializable(String fileName){
    	// Reads back a string written by serializable. Any failure, including a missing file on
    	// first use, is printed and yields null.
    	String content = null;
    	FileInputStream fis = null;
		ObjectInputStream oin = null;
		try {
			fis = this.openFileInput(fileName);
			oin = new ObjectInputStream(fis);
			content = (String) oin.readObject();
			oin.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return content;
    }
}

/*
 * Collects an account application (name, phone, city, brand, channel, position, shop type, shop
 * name and an avatar image) and posts it as a multipart request. Text watchers and radio-group
 * listeners keep the string fields in step with the form. City, brand and avatar come back through
 * onActivityResult from activities started with the GET_* request codes. The confirm button checks
 * the fields in a fixed order before calling submit, whose reply is stored and passed to the
 * Handler as message 0, which picks one of three dialogs. The ID-card dialog's confirm calls
 * postIdcard with the stored id, and that request's success or failure reaches the same Handler as
 * message 1 or 2, while one lazily created Volley queue serves both requests until onDestroy stops
 * it.
 */
package cn.com.alravan.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.ApplyBean;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.mine.BrandListActivity;
import cn.com.alravan.more.ModifyAvatarPopActivity;
import cn.com.alravan.more.SelectCityActivity;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import cn.com.alravan.util.http.MultipartGsonRequest;
import cn.com.alravan.util.http.MultipartRequestParams;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.MyRadioGroup;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RegistUserInfoActivity extends SubPageFragmentActivity{


	// 头像
	private TextView avator_btn;
	/**
	 * Shown in place of avator_btn once an avatar has been picked, and clicking either one reopens
	 * the picker.
	 */
	private ImageView avator;
	// 输入姓名
	private EditText username_input;
	// 清空姓名
	private TextView username_del;
	// 输入电话
	private EditText phone_input;
	// 清除电话
	private TextView phone_del;
	// 所在地区
	private EditText location_input;
	// 销售品牌
	private EditText brands_input;
	// 分享人
	private LinearLayout input_layout;
	// 分享人姓名
	private EditText friend_name;
	// 分享人电话
	private EditText friend_phone;
	
	// 选择职位
	private MyRadioGroup rg2;
	// 选择店铺性质
	private RadioGroup rg1;
	// 提交按钮
	private TextView confirm_btn; 
	// 店铺名
	private EditText shopname_input;
	// 删除
	private TextView shopname_del;
	private Bitmap photoCaptured;
	//身份证
	private AlertDialog dialog;
	/**
	 * Inflated ID-card dialog layout; the dialog's children are looked up from this view, not from
	 * the activity.
	 */
	private View dialog_view;
	private TextView del_text;
	private EditText idcard_input;
	private TextView dialog_confirm;
	private TextView dialog_cancel;
	/**
	 * Mirrors the ID-card field text, is cleared by the delete and cancel buttons and is sent by
	 * postIdcard.
	 */
	private String idcard;
	private CustomProgressDialog progressDialog;
	/**
	 * Created on first request, shared by submit and postIdcard, and nulled in onDestroy, so a
	 * later request would build a new queue.
	 */
	private RequestQueue mQueue;

	// 申请结果提示框
	private Handler handler;
	/**
	 * Shown for status "2"; customDialog1 is shown for any status other than "1" or "2".
	 */
	private CustomDialog customDialog;
	private CustomDialog customDialog1;
	
	/**
	 * These strings are filled by watchers, radio listeners and activity results and stay null
	 * until the user acts; the confirm check treats null as missing.
	 */
	private String username;
	private String phone;
	private String location;
	private String brand;
	private String channel;
	private String position;
	private String dealer_category;
	private String dealer_name;
	// 获悉渠道
	private MyRadioGroup rg;
	/**
	 * Data part of the last apply response, set in the network callback before message 0 is sent
	 * so the Handler can read it.
	 */
	private ApplyBean.ApplyDataBean data;
	/**
	 * Taken from data in message 0, before the ID-card dialog can be shown, and sent as "id" by
	 * postIdcard.
	 */
	private String id;
	
	/**
	 * Distinct request codes (2, 3, 4) let onActivityResult tell the avatar, city and brand
	 * results apart.
	 */
	private int GET_AVATAR = 2;
	private int GET_CITY = 3;
	private int GET_BRAND = 4;
	/**
	 * Null until the avatar picker returns a Uri; confirm refuses to submit while it is null, and
	 * submit turns it into a file path.
	 */
	private Uri phothUri=null ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_user_info);

		progressDialog = new CustomProgressDialog(this);
		progressDialog.setTouchAble(false);
		setTitle("申请开通帐号");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		// initView must follow setContentView because its findViewById calls read that layout.
		initView();

		// Created on the main thread, so network callbacks that post here are handled on the UI
		// thread: 0 follows the apply reply, 1 a successful ID-card post, 2 a failed one.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Calling equals on the literal sends a null status to the last branch instead
					// of throwing. Status "1" asks for the ID card, "2" offers login, and anything
					// else shows the submitted notice.
					String status = data.getStatus();
					id = data.getId();
					if ("1".equals(status))
					{
						dialog.show();
					}
					else if ("2".equals(status)){
						customDialog.show();
					}
					else
					{
						customDialog1.show();
					}
					break;
				case 1:
					// Finishing after starting the success screen keeps Back from returning to
					// this form.
					Intent intent = new Intent(RegistUserInfoActivity.this,RegistSucActivity.class);
					startActivity(intent);
					finish();
					break;
				case 2:
					// Reopens the ID-card dialog after a failed post so the user can retry, but
					// only if it is not already open.
					if (!dialog.isShowing())
					{
						dialog.show();
					}
				default:
					break;
				}
			}
			
		};
	}
	
	/**
	 * Looks up every view, wires the listeners and builds the three dialogs once, so all of them
	 * exist before the Handler can show any.
	 */
	private void initView() {

		// 头像
		avator_btn = (TextView)findViewById(R.id.avator_btn);
		// Both avatar views start the same picker with GET_AVATAR, and the result arrives in
		// onActivityResult.
		avator_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistUserInfoActivity.this,ModifyAvatarPopActivity.class);
				startActivityForResult(intent, GET_AVATAR);
			}
		});
		avator = (ImageView)findViewById(R.id.avator);
		avator.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistUserInfoActivity.this,ModifyAvatarPopActivity.class);
				startActivityForResult(intent, GET_AVATAR);
			}
		});
		
		// 姓名
		username_input = (EditText)findViewById(R.id.username);
		username_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the whole field rather than s. username_del is looked up further down,
				// which works because the watcher fires only on later edits, after initView has
				// finished.
				username = username_input.getText().toString();
				if (StringUtils.isEmpty(username)) {
					username_del.setVisibility(View.GONE);
				}else {
					username_del.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		username_del = (TextView)findViewById(R.id.username_del);
		username_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which empties username and hides this
				// button.
				username_input.setText("");
			}
		});

		// 电话
		phone_input = (EditText)findViewById(R.id.phone);
		phone_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				phone = phone_input.getText().toString();
				if (StringUtils.isEmpty(phone)) {
					phone_del.setVisibility(View.GONE);
				}else {
					phone_del.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		phone_del = (TextView)findViewById(R.id.phone_del);
		phone_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phone_input.setText("");
			}
		});
		
		//所在地区
		location_input = (EditText)findViewById(R.id.location);
		location_input.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(RegistUserInfoActivity.this,SelectCityActivity.class);
				// Passes the current city so the picker can preselect it; the extra is left out
				// when no city is chosen yet.
				if (!StringUtils.isEmpty(location)) {
					it.putExtra("city", location);
				}
				startActivityForResult(it,GET_CITY);
			}
		});
		
		// 销售品牌
		brands_input = (EditText)findViewById(R.id.brands);
		brands_input.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(RegistUserInfoActivity.this,BrandListActivity.class);
				// Same scheme as the city picker: the chosen brand is passed back in so it can be
				// preselected.
				if (!StringUtils.isEmpty(brand)) {
					it.putExtra("brand", brand);
				}
				startActivityForResult(it, GET_BRAND);
			}
		});
		
		// 提交
		confirm_btn = (TextView)findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order and toast only the first missing field; isBlank rejects
				// null, empty and whitespace-only text. For example, a filled name with a phone of
				// only spaces shows the phone prompt and sends nothing, and the avatar is checked
				// last.
				if (StringUtils.isBlank(username)) {
					Toast.makeText(RegistUserInfoActivity.this, "请输入姓名", Toast.LENGTH_LONG).show();
				} else  if (StringUtils.isBlank(phone)) {
					Toast.makeText(RegistUserInfoActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
				}else if (StringUtils.isBlank(location)) {
					Toast.makeText(RegistUserInfoActivity.this, "请选择所在地区", Toast.LENGTH_LONG).show();
				}else if (StringUtils.isBlank(brand)) {
					Toast.makeText(RegistUserInfoActivity.this, "请选择销售品牌", Toast.LENGTH_LONG).show();
				} else if (StringUtils.isBlank(channel)) {
					Toast.makeText(RegistUserInfoActivity.this, "请选择获悉渠道", Toast.LENGTH_LONG).show();
				}else if (StringUtils.isBlank(position)) {
					Toast.makeText(RegistUserInfoActivity.this, "请选择您的职位", Toast.LENGTH_LONG).show();
				}else if (StringUtils.isBlank(dealer_category)) {
					Toast.makeText(RegistUserInfoActivity.this, "请选择店铺性质", Toast.LENGTH_LONG).show();
				}else if (StringUtils.isBlank(dealer_name)) {
					Toast.makeText(RegistUserInfoActivity.this, "请输入店铺名称", Toast.LENGTH_LONG).show();
				}else if(phothUri==null){
					Toast.makeText(RegistUserInfoActivity.this, "请上传头像", Toast.LENGTH_LONG).show();
				}else {
					//提交申请
					progressDialog.show();
					progressDialog.setTouchAble(false);
					submit();
				}
			}
		});
		
		// 店铺名
		shopname_input = (EditText)findViewById(R.id.shopname);
		shopname_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				dealer_name = shopname_input.getText().toString();
				if (StringUtils.isEmpty(dealer_name)) {
					shopname_del.setVisibility(View.GONE);
				}else {
					shopname_del.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		shopname_del = (TextView)findViewById(R.id.shopname_del);
		shopname_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shopname_input.setText("");
			}
		});
		
		// When the field loses focus the cursor moves to position 0 so the start of a long shop
		// name stays visible; gaining focus only writes a log line.
		shopname_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (StringUtils.isNotEmpty(dealer_name)) {
						FileUtil.saveLog("shopname_input has focus");
					}
				}else {
					shopname_input.setSelection(0);
				}
			}
		});
		
		// 分享人
		input_layout = (LinearLayout)findViewById(R.id.input_layout);
		friend_name = (EditText)findViewById(R.id.friend_name);
		friend_phone = (EditText)findViewById(R.id.friend_phone);
		
		//获悉渠道
		rg = (MyRadioGroup) findViewById(R.id.rg);
		rg.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				// The activity-wide findViewById finds the checked button, and its label text
				// becomes channel; rb2 reveals the referrer fields and every other choice hides
				// them.
				RadioButton rb = (RadioButton) findViewById(checkedId);
				channel = rb.getText().toString();
				if (checkedId == R.id.rb2)
				{
					input_layout.setVisibility(View.VISIBLE);
				}
				else
				{
					input_layout.setVisibility(View.GONE);
				}
			}
			
		});
		
		// 职位
		rg2 = (MyRadioGroup) findViewById(R.id.rg2);
		rg2.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) findViewById(checkedId);
				position = rb.getText().toString();
			}
			
		});
		
		// 店铺性质
		rg1 = (RadioGroup) findViewById(R.id.rg1);
		// rg1 is a platform RadioGroup while rg and rg2 are MyRadioGroup, so their listener
		// interfaces differ.
		rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) findViewById(checkedId);
				dealer_category = rb.getText().toString();
			}
			
		});
		
		//身份证
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog_view = LayoutInflater.from(this).inflate(R.layout.apply_input_dialog, null);
		dialog.setView(dialog_view);
		
		del_text = (TextView) dialog_view.findViewById(R.id.del_text);
		// Hidden at first because the field starts empty; the watcher below toggles it afterwards.
		del_text.setVisibility(View.GONE);
		del_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				idcard_input.setText("");
				idcard = "";
			}
		});
		idcard_input = (EditText) dialog_view.findViewById(R.id.idcard_edit);
		idcard_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				idcard = idcard_input.getText().toString(); 
				if (StringUtils.isEmpty(idcard)) {
					del_text.setVisibility(View.GONE);
				}else
				{
					del_text.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		dialog_confirm = (TextView) dialog_view.findViewById(R.id.remark_confirm_btn);
		dialog_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whatever is in the field, even empty, is sent; the progress dialog stays up
				// until the Handler finishes the screen or the error callback closes it.
				dialog.dismiss();
				progressDialog.show();
				postIdcard();
			}
		});
		dialog_cancel = (TextView) dialog_view.findViewById(R.id.remark_cancel_btn);
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping the ID card clears it and goes to the same success screen as message 1.
				idcard = "";
				dialog.dismiss();
				Intent intent = new Intent(RegistUserInfoActivity.this,RegistSucActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// 已注册提示框
		customDialog = new CustomDialog.Builder(this,"","登录")
				.contentColorRes(R.color.gray_color1)
				.content("您已注册卖车达人，请直接登录")
				.negativeColor(getResources().getColor(R.color.gray_color2))
				.negativeText("取消").positiveColor(getResources().getColor(R.color.red_color))
				.build();
		customDialog.setClickListener(new CustomDialog.ClickListener() {
			@Override
			public void onConfirmClick() {
				customDialog.dismiss();
				Intent it = new Intent(RegistUserInfoActivity.this,LoginActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task, the
                // activities above it, this one included, are closed.
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
			}

			@Override
			public void onCancelClick() {
				customDialog.dismiss();
			}
		});
		
		customDialog1 = new CustomDialog.Builder(this,"","确定")
				.contentColorRes(R.color.gray_color1)
				.content("您已提交卖车达人申请，稍后我们的营销顾问会联系您")
				.positiveColor(getResources().getColor(R.color.red_color))
				.build();
		// Single-button notice; confirm only dismisses it and cancel does nothing.
		customDialog1.setClickListener(new CustomDialog.ClickListener() {
			@Override
			public void onConfirmClick() {
				customDialog1.dismiss();
			}

			@Override
			public void onCancelClick() {
				
			}
		});
		
	}
	
	/**
	 * Form-POSTs the application id from the apply reply with the typed ID card and the client
	 * secret. Success sends message 1 and error sends message 2, which reopens the ID-card dialog.
	 */
	private void postIdcard() {
		String url = ((GlobalVariable)getApplication()).getAddApplyIdcardAPI();
		FileUtil.saveLog(url);
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("idcard", idcard);
		map.put("client_secret",
				((GlobalVariable) getApplication()).getClient_secret());
		// Lazy creation shared with submit; whichever request runs first builds the queue.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		GsonRequest<BaseJsonBean> gsonRequest=new GsonRequest<BaseJsonBean>(
				this,
				Request.Method.POST,
				url, 
				BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
			    
					@Override
					public void onResponse(BaseJsonBean response) {
						handler.sendEmptyMessage(1);
					}}, 
				new GsonErrorListener(this) {
			
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if (progressDialog!=null && progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						handler.sendEmptyMessage(2);
					}
				},
				map);
		mQueue.add(gsonRequest);
	}
	
	/**
	 * Builds the multipart application from the stored fields and the avatar file, then queues it.
	 */
	private void submit() {
		String url = ((GlobalVariable)getApplication()).getApplyAccountAPI();
		FileUtil.saveLog(url);
		MultipartRequestParams params = new MultipartRequestParams();
		try {
			// URI.getPath turns a file-scheme Uri into a local path. If parsing throws, the trace
			// is printed and the request goes on without an avatar part.
			params.put("avatar", new File(new URI(phothUri.toString()).getPath()));
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		params.put("name", username);
		params.put("phone", phone);
		params.put("city", location);
		params.put("brand", brand);
		// The confirm check has already required a non-blank channel, so a button is checked here.
		params.put("channel", ((RadioButton)findViewById(rg.getCheckedRadioButtonId())).getText().toString());
		// Referrer fields are sent only for rb2 and only when non-blank, so leftover text in the
		// hidden fields is not sent with other channels.
		if (rg.getCheckedRadioButtonId() == R.id.rb2)
		{
			if (friend_name.getText()!=null && StringUtils.isNotBlank(friend_name.getText().toString()))
			{
				params.put("referral_name", friend_name.getText().toString());
			}
			
			if (friend_phone.getText()!=null && StringUtils.isNotBlank(friend_phone.getText().toString()))
			{
				params.put("referral_phone", friend_phone.getText().toString());
			}
			
		}
		params.put("dealer_name", dealer_name);
		params.put("dealer_category", dealer_category);
		params.put("position", position);
		params.put("client_secret",
				((GlobalVariable) getApplication()).getClient_secret());
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		MultipartGsonRequest<ApplyBean> gsonRequest = new MultipartGsonRequest<ApplyBean>(
				this, 
				Request.Method.POST,
				url, 
				ApplyBean.class,
				new Response.Listener<ApplyBean>() {

					@Override
					public void onResponse(ApplyBean response) {
						// The order matters: data is stored before message 0 because the Handler
						// reads it.
						if (progressDialog!=null && progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						data = response.getData();
						handler.sendEmptyMessage(0);
					}
				},
				new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On error only the progress dialog closes, and the form stays so the user
						// can press confirm again.
						if (progressDialog!=null && progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
					}
				}, 
				params);
		mQueue.add(gsonRequest);
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers leave every field unchanged; only RESULT_OK results are applied.
		if (resultCode == RESULT_OK) {
			if ( requestCode==GET_AVATAR) {
				if (data != null) {
					// The returned Uri is kept for submit, and its path is decoded into a drawable
					// for the preview before the add-avatar button is swapped for the image.
					phothUri = data.getData();
					try {
						avator.setImageDrawable(Drawable.createFromPath(new URI(phothUri.toString()).getPath()));
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					avator.setVisibility(View.VISIBLE);
					avator_btn.setVisibility(View.GONE);
				}
			}

			if (requestCode == GET_CITY)
			{
				// The city picker returns its choice under "result"; both the field and the
				// location string are set, so the confirm check sees it.
				location = data.getStringExtra("result");
				location_input.setText(location);
			}
			
			if (requestCode == GET_BRAND)
			{
				
				// The brand picker returns its choice under "brand", which is stored the same way
				// as the city.
				brand = data.getStringExtra("brand");
				brands_input.setText(brand);
			}
			
		}
	}
	
	/**
	 * Writes the bitmap as a quality-100 JPEG to one fixed file in the image cache folder,
	 * overwriting it each time. Returns null when external storage is not mounted or the bitmap is
	 * null; otherwise it returns the file object even if writing threw.
	 */
	private File saveJPGToSd(Bitmap bitmap) {
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (bitmap == null)
				return file;
			File dir = new File(GlobalVariable.imgCacheDir);
			// Creates the cache folder first, because createNewFile fails when its parent does not
			// exist.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String filename = GlobalVariable.imgCacheDir + "person_avatar_temp.jpg";
			file = new File(filename);
			FileOutputStream fos = null;
			try {
				file.createNewFile();
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return file;
	}

	/**
	 * Stops the shared queue's dispatchers and dismisses a showing progress dialog before the
	 * activity goes away, so its window is not leaked.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null)
		{
			mQueue.stop();
			mQueue = null;
		}
		if (progressDialog!=null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
			progressDialog = null;			
		}
		
	}

	
}

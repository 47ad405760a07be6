/*
 * Builds a settings screen from the logged-in user data held by the global application object: two
 * on/off switches, the cache size, an update marker and the admin's avatar and name, with every
 * row click routed through onClick. A switch toggle flips the local flag and its image at once,
 * then posts the new 0/1 value through one shared Volley queue. A true result writes the value
 * back into the stored login data; a false result or a network error restores the flag from that
 * stored data. Measuring and clearing the cache run on background threads, which report back to
 * the UI thread through the handler using message codes 0 (size text) and 1 (clearing done). The
 * version row posts a check and sorts the reply into the state strings "1" to "3" that pick which
 * upgrade dialog to build.
 */
package cn.com.alravan.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.beans.LoginBean;
import cn.com.alravan.beans.VersionBean;
import cn.com.alravan.login.LoginActivity;
import cn.com.alravan.mine.PersonalInfoActivity;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.util.BooleanExtUtils;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.widget.CircularImageView;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;

/**
 * Silences the lint warning raised by the anonymous Handler subclass stored in the handler field.
 */
@SuppressLint("HandlerLeak")
public class SetupActivity extends SubPageFragmentActivity implements
		View.OnClickListener {
	public static final String TAG = SetupActivity.class.getSimpleName();
	/**
	 * Passed to startActivityForResult in onInfoClick, and matched in onActivityResult to detect a
	 * logout coming back from the personal info screen.
	 */
	private static final int LOGOUT_REQUEST_CODE = 10101;
	private View info_layout;
	private View sms_layout;
	private View nopush_layout;
	private View cache_layout;
	private View version_layout;
	private View feedback_layout;
	private View about_layout;
	private View admin_phone_view;
	private TextView service_phone_tv;

	private ImageView sms_switch_image;
	private ImageView nopush_switch_image;
	private TextView cache_size_text;
	private ImageView version_new_image;
	private TextView version_subtitle_text;
	private CircularImageView admin_portrait_image;
	private TextView admin_name_text;
	/**
	 * Local copies of the two server-side switches: each is flipped before its request is sent,
	 * then kept or rolled back to the login data once the reply arrives.
	 */
	private boolean smsSwitch = false;
	private boolean nopushSwitch = false;
	private CustomProgressDialog progressDialog;

	/**
	 * Update details written by the version() response listener before it calls showUpdateDialog,
	 * which only reads them.
	 */
	private String retVersionState = "1";
	private String versionTitle = "升级提示";
	private String versionMsg = "版本升级";
	private String retUninstall = "0";
	private String versionUrl = "";
	private CustomDialog customDialog;
	/**
	 * Created on first use by getSharedRequestQueue and stopped in onDestroy, so all three request
	 * types share one queue.
	 */
	private RequestQueue sharedRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);

		// Built eagerly here; showProgressDialog builds a new one only if this reference has been
		// cleared to null.
		progressDialog = new CustomProgressDialog(this);
		progressDialog.setTouchAble(false);
		setTitle("设置");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		// initView must run first, because assignView writes into the views that initView looks
		// up.
		initView();

		assignView();
	}

	private void initView() {
		info_layout = findViewById(R.id.info_layout);
		sms_layout = findViewById(R.id.sms_layout);
		nopush_layout = findViewById(R.id.nopush_layout);
		cache_layout = findViewById(R.id.cache_layout);
		version_layout = findViewById(R.id.version_layout);
		feedback_layout = findViewById(R.id.feedback_layout);
		about_layout = findViewById(R.id.about_layout);

		info_layout.setOnClickListener(this);
		sms_layout.setOnClickListener(this);
		nopush_layout.setOnClickListener(this);
		cache_layout.setOnClickListener(this);
		version_layout.setOnClickListener(this);
		feedback_layout.setOnClickListener(this);
		about_layout.setOnClickListener(this);

		sms_switch_image = (ImageView) findViewById(R.id.sms_switch_image);
		nopush_switch_image = (ImageView) findViewById(R.id.nopush_switch_image);
		cache_size_text = (TextView) findViewById(R.id.cache_size_text);
		version_new_image = (ImageView) findViewById(R.id.version_new_image);
		version_subtitle_text = (TextView) findViewById(R.id.version_subtitle_text);

		admin_portrait_image = (CircularImageView) findViewById(R.id.admin_portrait_image);
		admin_name_text = (TextView) findViewById(R.id.admin_name_text);
		admin_phone_view = findViewById(R.id.admin_phone_view);

		admin_phone_view.setOnClickListener(this);

		service_phone_tv = (TextView) findViewById(R.id.service_phone_tv);
		service_phone_tv.setOnClickListener(this);
	}

	/**
	 * Expects getLoginData() to return data whose getUser() and getAdmin() are both non-null;
	 * every field shown here comes from that single object.
	 */
	private void assignView() {
		LoginBean.LoginDataBean loginData = GlobalVariable.getInstance()
				.getLoginData();

		String sms_power = loginData.getUser().getSms_power();
		smsSwitch = BooleanExtUtils.toBoolean(sms_power);
		changeSmsSwitchImage(smsSwitch);

		String dis_free = loginData.getUser().getDis_free();
		nopushSwitch = BooleanExtUtils.toBoolean(dis_free);
		changeNopushSwitchImage(nopushSwitch);

		// The new-update flag is set by the response handler in version(), so it reflects the most
		// recent check made in this process.
		if (GlobalVariable.getInstance().isNewUpdate()) {
			version_new_image.setVisibility(View.VISIBLE);
			version_subtitle_text.setVisibility(View.GONE);
		} else {
			version_new_image.setVisibility(View.GONE);
			version_subtitle_text.setVisibility(View.VISIBLE);
		}

		// Returns at once; the size text appears later, when the worker thread posts message 0 to
		// the handler.
		cacheDataSize();

		loadImage(loginData.getAdmin().getAvatar(), admin_portrait_image);
		admin_name_text.setText(loginData.getAdmin().getName());
	}

	/**
	 * Shared by assignView, the click toggle and both rollback paths, so the image always follows
	 * the boolean passed in.
	 */
	private void changeSmsSwitchImage(boolean smsSwitch) {
		if (smsSwitch) {
			sms_switch_image.setImageResource(R.drawable.setup_switch_checked);
		} else {
			sms_switch_image
					.setImageResource(R.drawable.setup_switch_unchecked);
		}
	}

	private void changeNopushSwitchImage(boolean nopushSwitch) {
		if (nopushSwitch) {
			nopush_switch_image
					.setImageResource(R.drawable.setup_switch_checked);
		} else {
			nopush_switch_image
					.setImageResource(R.drawable.setup_switch_unchecked);
		}
	}

	private void onInfoClick() {
		((GlobalVariable) getApplication()).umengEvent(this, "SET_PERSONAL");

		Intent it = new Intent(this, PersonalInfoActivity.class);
		// Started for a result so that a RESULT_OK reply can trigger the logout in
		// onActivityResult.
		startActivityForResult(it, LOGOUT_REQUEST_CODE);
	}

	private void onSmsClick() {
		// The switch changes before the server answers; smsRequestSuccess or smsRequestError later
		// confirms it or undoes it.
		smsSwitch = !smsSwitch;
		changeSmsSwitchImage(smsSwitch);

		GlobalVariable.getInstance().umengEvent(this, "SET_MESSAGE");

		// BooleanUtils.toInteger maps true to 1 and false to 0, so turning the switch on sends
		// sms_power = "1".
		String sms_power = String.valueOf(BooleanUtils.toInteger(smsSwitch));
		smsRequesting(sms_power);
	}

	private void onNopushClick() {
		nopushSwitch = !nopushSwitch;
		changeNopushSwitchImage(nopushSwitch);

		GlobalVariable.getInstance().umengEvent(this, "SET_SHIELD");

		String dis_free = String.valueOf(BooleanUtils.toInteger(nopushSwitch));
		nopushRequesting(dis_free);
	}

	private void onCacheClick() {
		FileUtil.saveLog("del cache click");

		showClearCacheDialog();
	}

	private void onVersionClick() {
		// The dialog is dismissed by the success or the error listener in version(), so it stays
		// up for the whole round trip.
		progressDialog.show();
		progressDialog.setTouchAble(false);
		version();
	}

	private void onFeedbackClick() {
		Intent intent = new Intent(this, FeedbackActivity.class);
		startActivity(intent);
	}

	private void onAboutClick() {
		GlobalVariable.getInstance().umengEvent(this, "SET_ABOUT");
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	private void onAdminPhoneClick() {
		LoginBean.LoginDataBean loginData = GlobalVariable.getInstance()
				.getLoginData();
		final String adminPhone = loginData.getAdmin().getPhone();
		// When the global SIM flag is false, no call dialog is offered; a plain alert shows the
		// number so it can be dialled from another phone.
		boolean simState = GlobalVariable.getInstance().getSimState();
		if (simState) {
			showPhoneDialog(adminPhone);
		} else {
			new AlertDialog.Builder(this)
					.setMessage(
							"您使用的设备不能拨打电话，请用电话拨打" + adminPhone + ";")
					.show();
		}
	}

	private void onServicePhoneClick() {

		GlobalVariable.getInstance().umengEvent(this, "SET_PHONE");

		final String phone = getResources().getString(R.string.topka_tel_num);

		boolean simState = GlobalVariable.getInstance().getSimState();
		if (simState) {
			showPhoneDialog(phone);
		} else {
			new AlertDialog.Builder(this).setMessage("您使用的设备不能拨打电话，请用电话拨打" + phone + ";")
					.show();
		}
	}

	/**
	 * Lazy single instance, so the queue is created only when the first request is made.
	 */
	private RequestQueue getSharedRequestQueue() {
		if (null == sharedRequestQueue) {
			sharedRequestQueue = Volley.newRequestQueue(this);
		}
		return sharedRequestQueue;
	}

	/**
	 * Shows the blocking progress dialog, then posts sms_power; SmsRequestListener routes the
	 * reply to smsRequestSuccess or smsRequestError.
	 */
	private void smsRequesting(final String sms_power) {
		showProgressDialog();

		String url = GlobalVariable.getInstance().getSmsSwitchAPI();

		FileUtil.saveLog(url);

		RequestQueue requestQueue = getSharedRequestQueue();

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("sms_power", sms_power);

		Class<BaseJsonBean> c = BaseJsonBean.class;
		SmsRequestListener requestListener = new SmsRequestListener();
		// 1 = POST
		GsonRequest<BaseJsonBean> request = new GsonRequest<BaseJsonBean>(this,
				1, url, c, requestListener, requestListener,
				paramsMap);
		requestQueue.add(request);
	}

	/**
	 * A true result commits the toggled value into the global login data; a false result reloads
	 * the stored value and resets the flag and image, undoing the optimistic flip.
	 */
	private void smsRequestSuccess(BaseJsonBean bean) {
		dismissProgressDialog();

		LoginBean.LoginDataBean loginData = GlobalVariable.getInstance()
				.getLoginData();
		String sms_power;

		boolean result = bean.isResult();
		if (result) {
			sms_power = String.valueOf(BooleanUtils.toInteger(smsSwitch));
			loginData.getUser().setSms_power(sms_power);
			GlobalVariable.getInstance().setLoginData(loginData);
		} else {
			sms_power = loginData.getUser().getSms_power();
			smsSwitch = BooleanExtUtils.toBoolean(sms_power);
			changeSmsSwitchImage(smsSwitch);
		}
	}

	/**
	 * Any transport or parse error shows a toast and rolls the switch back to the value still held
	 * in the login data.
	 */
	private void smsRequestError() {
		dismissProgressDialog();

		Toast.makeText(this, "网络异常，请检查你的网络设置。", Toast.LENGTH_SHORT).show();

		LoginBean.LoginDataBean loginData = GlobalVariable.getInstance()
				.getLoginData();
		String sms_power = loginData.getUser().getSms_power();
		smsSwitch = BooleanExtUtils.toBoolean(sms_power);
		changeSmsSwitchImage(smsSwitch);
	}

	/**
	 * Same flow as smsRequesting, but for the dis_free field, with replies routed through
	 * NopushRequestListener.
	 */
	private void nopushRequesting(final String dis_free) {
		showProgressDialog();

		String url = GlobalVariable.getInstance().getNopushSwitchAPI();

		FileUtil.saveLog(url);

		RequestQueue requestQueue = getSharedRequestQueue();

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("dis_free", dis_free);

		Class<BaseJsonBean> c = BaseJsonBean.class;
		NopushRequestListener requestListener = new NopushRequestListener();
		// 1 = POST
		GsonRequest<BaseJsonBean> request = new GsonRequest<BaseJsonBean>(this,
				1, url, c, requestListener, requestListener,
				paramsMap);
		requestQueue.add(request);
	}

	/**
	 * Mirrors smsRequestSuccess: a true result saves dis_free, anything else restores nopushSwitch
	 * from the stored login data.
	 */
	private void nopushRequestSuccess(BaseJsonBean bean) {
		dismissProgressDialog();

		LoginBean.LoginDataBean loginData = GlobalVariable.getInstance()
				.getLoginData();
		String dis_free;

		boolean result = bean.isResult();
		if (result) {
			dis_free = String.valueOf(BooleanUtils.toInteger(nopushSwitch));
			loginData.getUser().setDis_free(dis_free);
			GlobalVariable.getInstance().setLoginData(loginData);
		} else {
			dis_free = loginData.getUser().getDis_free();
			nopushSwitch = BooleanExtUtils.toBoolean(dis_free);
			changeNopushSwitchImage(nopushSwitch);
		}
	}

	/**
	 * Shows a network toast and restores nopushSwitch and its image from the value last stored in
	 * the login data.
	 */
	private void nopushRequestError() {
		dismissProgressDialog();

		Toast.makeText(this, "网络异常，请检查你的网络设置。", Toast.LENGTH_SHORT).show();

		LoginBean.LoginDataBean loginData = GlobalVariable.getInstance()
				.getLoginData();
		String dis_free = loginData.getUser().getDis_free();
		nopushSwitch = BooleanExtUtils.toBoolean(dis_free);
		changeNopushSwitchImage(nopushSwitch);
	}

	/**
	 * One object serves as both the success and the error callback, so each request needs a single
	 * listener instance.
	 */
	private class SmsRequestListener extends GsonErrorListener implements
			Response.Listener<BaseJsonBean> {

		@Override
		public void onResponse(BaseJsonBean bean) {
			smsRequestSuccess(bean);
		}

		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			smsRequestError();
		}

	}

	/**
	 * Same pairing as SmsRequestListener, routing the dis_free replies to the nopush handlers.
	 */
	private class NopushRequestListener extends GsonErrorListener implements
			Response.Listener<BaseJsonBean> {

		@Override
		public void onResponse(BaseJsonBean bean) {
			nopushRequestSuccess(bean);
		}

		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			nopushRequestError();
		}

	}

	/**
	 * Rebuilds the dialog if onDestroy has cleared the field, so the show call never runs on a
	 * null reference.
	 */
	private void showProgressDialog() {
		if (null == progressDialog) {
			progressDialog = new CustomProgressDialog(this);
			progressDialog.setTouchAble(false);
		}
		progressDialog.show();
	}

	/**
	 * Checks isShowing so that a second reply, or a reply after onDestroy, does not dismiss a
	 * dialog that is already closed.
	 */
	private void dismissProgressDialog() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Asks for confirmation; the negative button has an empty handler and relies on the builder's
	 * default dismissal.
	 */
	private void showClearCacheDialog() {
		new AlertDialog.Builder(this).setTitle(null).setMessage("确定要清除缓存吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog is shown before the worker starts and is dismissed
						// only when message 1 reaches the handler.
						progressDialog.show();
						clearCacheData();
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Deletes the cached .ser files, the image cache and the request cache off the UI thread; an
	 * exception in any delete step is printed and the remaining steps of the try block are
	 * skipped.
	 */
	private void clearCacheData() {
		new Thread() {
			public void run() {
				try {
					GlobalVariable.getInstance().delSerFile();
					GlobalVariable.getInstance().delImgCacheDataFile();

					AppExtUtils.cleanRequestCache(SetupActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Recounts the cache after deleting; cacheDataSize starts its own thread, so its
				// message 0 may arrive before or after message 1 below.
				cacheDataSize();

				// Message 1 is sent even if deletion threw, so the progress dialog always closes
				// and the done toast always appears.
				handler.sendEmptyMessage(1);
			}
		}.start();

	}

	/**
	 * Adds the byte sizes of files in the app files directory whose names contain ".ser", every
	 * entry in the image cache directory and the request cache, then posts the total as text with
	 * message 0.
	 */
	private void cacheDataSize() {
		new Thread() {
			@Override
			public void run() {
				double cacheSize = 0;
				final int MB = 1024 * 1024;
				try {
					File serDir = getApplicationContext().getFilesDir();
					// listFiles returns null for a missing directory; the resulting exception is
					// caught, and the partial sum reached so far is still reported.
					File[] serFiles = serDir.listFiles();
					for (int i = 0; i < serFiles.length; i++) {
						if (serFiles[i].getName().contains(".ser")) {
							cacheSize += serFiles[i].length();
						}
					}

					File imgCacheDataPath = new File(GlobalVariable.imgCacheDir);
					File[] imgCacheFiles = imgCacheDataPath.listFiles();
					for (int j = 0; j < imgCacheFiles.length; j++) {
						cacheSize += imgCacheFiles[j].length();
					}

					cacheSize += AppExtUtils
							.getRequestCacheSize(SetupActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}

				DecimalFormat df = new DecimalFormat("0.0");
				// Example: 3,670,016 bytes divided by 1,048,576 gives 3.5, shown as "3.5MB"; an
				// empty cache shows "0.0MB".
				String size = df.format(cacheSize / MB) + "MB";

				Message message = new Message();
				message.what = 0;
				message.obj = size;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Created as a field while the activity is constructed, so it is bound to the thread that
	 * constructs it and runs the view updates for both worker threads there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Makes the size text visible if it is hidden, then sets the text.
				if (cache_size_text.getVisibility() == View.GONE) {
					cache_size_text.setVisibility(View.VISIBLE);
				}
				cache_size_text.setText(msg.obj.toString());
				break;
			// Completion of clearCacheData: closes the dialog shown by the confirm button, then
			// confirms with a toast.
			case 1:
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				Toast.makeText(SetupActivity.this, "清理完毕", Toast.LENGTH_SHORT)
						.show();

				break;
			}
		}
	};

	/**
	 * Uses the loader held by the application object; the view is made visible only once the
	 * drawable has arrived in the callback.
	 */
	private void loadImage(String url, final ImageView imageView) {
		AsyncImageLoader asyncImageLoader = ((GlobalVariable) this
				.getApplication()).getAsyncImageLoader();
		asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}

	/**
	 * Posts client_secret to the version endpoint; the reply updates the version fields and the
	 * global new-update flag, and either shows a toast or opens the upgrade dialog.
	 */
	private void version() {
		String url = ((GlobalVariable) getApplication()).getVersionAPI();
		FileUtil.saveLog(url);

		RequestQueue mQueue = getSharedRequestQueue();

		Map<String, String> map = new HashMap<String, String>();
		map.put("client_secret",
				((GlobalVariable) getApplication()).getClient_secret());
		// 1 = POST
		GsonRequest<VersionBean> gsonRequest = new GsonRequest<VersionBean>(
				this, 1, url,
				VersionBean.class, new Response.Listener<VersionBean>() {
					@Override
					public void onResponse(VersionBean versionBean) {
						if (null != progressDialog && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						VersionBean.VersionDataBean versionDataBean = versionBean
								.getData();
						//是否需要升级(1-不需要 2-普通 3-强制)
						if (versionDataBean.getUpgrade() == false) {
							retVersionState = "1";
						} else if (versionDataBean.getForce() == false) {
							retVersionState = "2";
						} else {
							retVersionState = "3";
						}
						//获取升级信息标题
						versionTitle = versionDataBean.getTitle();
						//获取升级信息
						versionMsg = versionDataBean.getDesc();
						//获取版本的下载地址
						versionUrl = versionDataBean.getDownload_url();
						// Stored as "1" or "0" and read only by the forced-update confirm button.
						if (versionDataBean.getUninstall() == true) {
							retUninstall = "1";
						} else {
							retUninstall = "0";
						}

						// The global flag set here is what assignView reads to choose between the
						// new-version image and the subtitle.
						if (versionDataBean.getUpgrade() == false) {
							Toast.makeText(SetupActivity.this, "已经是最新版本啦!",
									Toast.LENGTH_SHORT).show();
							((GlobalVariable) getApplication())
									.setNewUpdate(false);
						} else {
							((GlobalVariable) getApplication())
									.setNewUpdate(true);
							showUpdateDialog();
						}
					}
				}, new GsonErrorListener() {
					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {
						// On error, only the progress dialog is closed; the version fields and the
						// update flag stay as they were.
						if (null != progressDialog && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}, map);
		mQueue.add(gsonRequest);
	}

	/**
	 * Called only when an upgrade exists, so retVersionState is "2" or "3"; both cases inflate the
	 * same scrolling layout and differ only in their buttons.
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SetupActivity.this);
		if ("2".equals(retVersionState)) {
			View v1 = LayoutInflater.from(SetupActivity.this).inflate(
					R.layout.scroll_alert_dialog, null);
			builder.setView(v1);
			TextView txtMsg = (TextView) v1.findViewById(R.id.textMsg);
			TextView txttitle = (TextView) v1.findViewById(R.id.texttitle);
			txttitle.setText(versionTitle);
			txtMsg.setText(versionMsg);
			// Optional update: "later" only closes the dialog, while the confirm button starts the
			// download from versionUrl.
			builder.setNegativeButton("下次再说",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
						}
					});

			builder.setPositiveButton("马上升级",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((GlobalVariable) getApplication())
									.updateApp(versionUrl);
						}
					});
		}

		if ("3".equals(retVersionState)) {
			View v1 = LayoutInflater.from(SetupActivity.this).inflate(
					R.layout.scroll_alert_dialog, null);
			builder.setView(v1);
			TextView txtMsg = (TextView) v1.findViewById(R.id.textMsg);
			TextView txttitle = (TextView) v1.findViewById(R.id.texttitle);
			txttitle.setText(versionTitle);
			txtMsg.setText(versionMsg);
			builder.setPositiveButton("马上升级",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((GlobalVariable) getApplication())
									.updateApp(versionUrl);
							// Uninstall runs only when the server marked it with "1", and only
							// after updateApp has been called.
							if (retUninstall.equals("1")) {
								((GlobalVariable) getApplication())
										.uninstallApp();
							}
							// Both forced-update buttons set result code 9 and close this screen,
							// so the caller decides what happens next.
							setResult(9);
							finish();
						}
					});

			builder.setNegativeButton("退出",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							setResult(9);
							finish();
						}
					});
		}
		
		// Not cancelable, so back or an outside touch cannot dismiss it; in the forced case,
		// leaving requires one of the two buttons.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Confirm records an event, closes the dialog and dials the number; the dialog is kept in a
	 * field so both click callbacks can dismiss it.
	 */
	private void showPhoneDialog(final String phone) {
		CustomDialog.Builder builder = new CustomDialog
				.Builder(this, "", "拨打");
		builder.content("是否拨打" + phone);
		builder.contentColor(getResources().getColor(R.color.gray_color2));
		builder.negativeText("取消");
		builder.negativeColor(getResources().getColor(R.color.gray_color2));
		builder.positiveColor(getResources().getColor(R.color.red_color));
		customDialog = builder.build();
		customDialog.setClickListener(new CustomDialog.ClickListener() {
			@Override
			public void onConfirmClick() {
				((GlobalVariable) getApplication()).umengEvent(SetupActivity.this, "SET_COUNSELOR");
				customDialog.dismiss();
				// ACTION_CALL places the call directly rather than opening the dialler, and needs
				// the call-phone permission on the device.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			@Override
			public void onCancelClick() {
				customDialog.dismiss();
			}
		});
		customDialog.show();

	}

	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Runs only when the personal info screen returns RESULT_OK for this request code; it
		// clears global state and sends the user to login.
		if (LOGOUT_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
			((GlobalVariable) getApplication()).clearGlobalVariable();
			Intent it = new Intent(this, LoginActivity.class);
			// NEW_TASK together with CLEAR_TASK removes this screen and the rest of the task, so
			// back cannot return to settings after logout.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(it);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared queue so that pending requests are not delivered to a destroyed
		// activity; nulling it lets a later call build a fresh queue.
		if (null != sharedRequestQueue) {
			sharedRequestQueue.stop();
			sharedRequestQueue = null;
		}
		// The field is cleared only when the dialog was showing; otherwise the old instance is
		// kept.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View view) {
		// Maps each clickable view id registered in initView to its handler; ids not listed here
		// are ignored.
		switch (view.getId()) {
		case R.id.info_layout:
			onInfoClick();
			break;
		case R.id.sms_layout:
			onSmsClick();
			break;
		case R.id.nopush_layout:
			onNopushClick();
			break;
		case R.id.cache_layout:
			onCacheClick();
			break;
		case R.id.version_layout:
			onVersionClick();
			break;
		case R.id.feedback_layout:
			onFeedbackClick();
			break;
		case R.id.about_layout:
			onAboutClick();
			break;
		case R.id.admin_phone_view:
			onAdminPhoneClick();
			break;
		case R.id.service_phone_tv:
			onServicePhoneClick();
			break;
		}
	}
}

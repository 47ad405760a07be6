/*
 * Shows the signed-in salesperson's profile screen and lets them change the avatar, open the
 * password screen, ask to cancel the account, or log out. onCreate binds the views, opens a
 * progress dialog and posts a profile request. On success that request stores the response data in
 * salesInfoBean and sends INITVIEW to the handler, which closes the dialog and calls showData to
 * fill the views and enable the buttons. Avatar and cancellation flows run through
 * startActivityForResult and return in onActivityResult; a returned image URI is uploaded by
 * submitForAvatar, which patches salesInfoBean and reuses INITVIEW to redraw. The three network
 * calls share one lazily created Volley queue, stopped in onDestroy, and one progress dialog field
 * that showDialog creates and dismissDialog clears.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.beans.SalesInfoBaseBean;
import cn.com.alravan.more.ModifyAvatarPopActivity;
import cn.com.alravan.more.MotifyPswActivity;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import cn.com.alravan.util.http.MultipartGsonRequest;
import cn.com.alravan.util.http.MultipartRequestParams;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CircularImageView;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

public class PersonalInfoActivity extends SubPageFragmentActivity {

	/**
	 * Request codes that tell onActivityResult which child activity is reporting back.
	 */
	private static final int CANCEL_REQUEST_CODE = 10901;
	private static final int MODIFY_AVATAR_REQUESTCODE = 10902;
	private static final String LOGTAG = "PersonalInfoActivity:";

	/**
	 * Message codes for the handler: INITVIEW redraws from salesInfoBean, while HTTP_ERROR only
	 * closes the progress dialog.
	 */
	private static final int INITVIEW = 1001;
	private static final int HTTP_ERROR = 1002;
	private RelativeLayout cancelBtn;
	private TextView cancelStatusTv;
	private TextView logoutBtn;
	private RelativeLayout modifyPwdBtn;

	private Handler handler = null;

	private RequestQueue mRequestQueue;
	private RelativeLayout modifyAvatarBtn;
	private TextView avatarStatusTv;
	private CircularImageView avatar;
	private TextView nameTv;
	private TextView genderTv;
	private TextView cityTv;
	private TextView brandTv;
	private TextView dealerNameTv;

	/**
	 * Profile from the last successful fetch, patched in place after an avatar upload; it stays
	 * null until the first response, and showData does nothing while it is null.
	 */
	private SalesInfoBaseBean.SalesInfoBean salesInfoBean;
	private String avatar_url = null;
	private CustomProgressDialog customProgressDialog;
	private CustomDialog customDialog;
	private TextView authIdTv;
	private TextView avatarDescTv;
	/**
	 * Set when the cancel activity reports success, so later showData runs keep showing the
	 * cancelled state even if salesInfoBean's own cancel flag still reads false.
	 */
	private boolean accountCancelled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		setTitle("我");
		initViews();

		// Network callbacks post message codes here rather than touching the views themselves; the
		// handler is built in onCreate, so it uses the main looper.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					dismissDialog();
					showData();
					break;
				case HTTP_ERROR:
					dismissDialog();
					break;
				}
			}
		};

		// true keeps the dialog touchable for the first load, unlike the false passed during
		// logout and upload.
		showDialog(true);
		getDataFromServer();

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

	private void initViews() {
		modifyAvatarBtn = (RelativeLayout) findViewById(R.id.modifyAvatarBtn);
		// Stays disabled until showData reads can_change_avatar from the server, so the avatar
		// picker cannot open before the profile arrives.
		modifyAvatarBtn.setEnabled(false);
		modifyAvatarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GlobalVariable) getApplication()).umengEvent(
						PersonalInfoActivity.this, "PERSONAL_PHOTO");
				Intent intent = new Intent(PersonalInfoActivity.this,
						ModifyAvatarPopActivity.class);
				startActivityForResult(intent, MODIFY_AVATAR_REQUESTCODE);
			}
		});
		avatar = (CircularImageView) findViewById(R.id.avatar);
		authIdTv = (TextView) findViewById(R.id.auth_id_tv);
		avatarStatusTv = (TextView) findViewById(R.id.avatarStatusTv);
		avatarDescTv = (TextView) findViewById(R.id.avatarDescTv);
		nameTv = (TextView) findViewById(R.id.nameTv);
		genderTv = (TextView) findViewById(R.id.genderTv);
		cityTv = (TextView) findViewById(R.id.cityTv);
		brandTv = (TextView) findViewById(R.id.brandTv);
		dealerNameTv = (TextView) findViewById(R.id.dealerNameTv);
		modifyPwdBtn = (RelativeLayout) findViewById(R.id.modifyPwdBtn);
		modifyPwdBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				((GlobalVariable) getApplication()).umengEvent(
						PersonalInfoActivity.this,
						"PERSONAL_PASSWORD");
				Intent it = new Intent(PersonalInfoActivity.this,
						MotifyPswActivity.class);
				startActivity(it);
			}
		});
		cancelBtn = (RelativeLayout) this.findViewById(R.id.cancelBtn);
		// Enabled only by showData once the profile says the account is not cancelled.
		cancelBtn.setEnabled(false);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				CustomDialog.Builder builder = new CustomDialog.Builder(PersonalInfoActivity.this, "",
						"确定");
				builder.content("停用帐号后您将无法使用卖车达人，确定要停用？");
				builder.contentColor(PersonalInfoActivity.this.getResources()
						.getColor(R.color.gray_color2));
				builder.negativeText("取消");
				builder.negativeColor(getResources().getColor(
						R.color.gray_color2));
				builder.positiveColor(getResources()
						.getColor(R.color.red_color));
				// The cancel and logout prompts share the customDialog field; each click builds a
				// fresh dialog, and its listener dismisses whichever one is current.
				customDialog = builder.build();

				customDialog.setClickListener(new CustomDialog.ClickListener() {
					@Override
					public void onConfirmClick() {
						customDialog.dismiss();
						Intent it = new Intent(PersonalInfoActivity.this,
								CancelAccoutActivity.class);
						// The outcome returns to onActivityResult under CANCEL_REQUEST_CODE.
						startActivityForResult(it, CANCEL_REQUEST_CODE);
					}

					@Override
					public void onCancelClick() {
						customDialog.dismiss();
					}
				});
				customDialog.show();
			}

		});
		cancelStatusTv = (TextView) this.findViewById(R.id.cancelStatusTv);
		logoutBtn = (TextView) this.findViewById(R.id.logoutBtn);
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				CustomDialog.Builder builder = new CustomDialog.Builder(PersonalInfoActivity.this, "",
						"确定");
				builder.content("您确定要退出卖车达人？");
				builder.contentColor(PersonalInfoActivity.this.getResources()
						.getColor(R.color.gray_color2));
				builder.negativeText("取消");
				builder.negativeColor(getResources().getColor(
						R.color.gray_color2));
				builder.positiveColor(getResources()
						.getColor(R.color.red_color));
				customDialog = builder.build();

				customDialog.setClickListener(new CustomDialog.ClickListener() {
					@Override
					public void onConfirmClick() {
						((GlobalVariable) getApplication()).umengEvent(
								PersonalInfoActivity.this,
								"PERSONAL_LOGIN");
						customDialog.dismiss();
						// The screen closes only after the server answers the logout request.
						logout();
					}

					@Override
					public void onCancelClick() {
						customDialog.dismiss();
					}
				});
				customDialog.show();
			}
		});
	}

	private void getDataFromServer() {

		// Lazy creation shared by getDataFromServer, logout and submitForAvatar, so whichever runs
		// first creates the single queue.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		GsonRequest<SalesInfoBaseBean> gsonRequest = new GsonRequest<SalesInfoBaseBean>(
				this,
				1,
				((GlobalVariable) getApplication()).getPersonalInfoAPI(),
				SalesInfoBaseBean.class,
				new Response.Listener<SalesInfoBaseBean>() {
					@Override
					public void onResponse(SalesInfoBaseBean response) {
						salesInfoBean = response.getData();
						// The redraw goes through the handler; if getData returned null, showData
						// skips every view.
						handler.sendEmptyMessage(INITVIEW);
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onResponse");
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// Only the dialog closes; the views keep their layout defaults and the
						// avatar and cancel buttons stay disabled.
						handler.sendEmptyMessage(HTTP_ERROR);
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
					}
				}, null);
		mRequestQueue.add(gsonRequest);
	}
	
	private void logout(){
		// false makes a newly built dialog non-cancelable, so the user cannot dismiss it while
		// logout runs.
		showDialog(false);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				this, 1, ((GlobalVariable) getApplication())
						.getLogoutAPI(), BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean response) {
						FileUtil.saveLog(LOGTAG + "logout|onResponse");
						dismissDialog();
						// RESULT_OK tells the caller that logout finished; on error the screen
						// stays open and nothing is returned.
						setResult(RESULT_OK);
						finish();
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						FileUtil.saveLog(LOGTAG + "logout|onGsonErrorRespinse");
						dismissDialog();
					}
				}, null);
		mRequestQueue.add(gsonRequest);
	}

	private void submitForAvatar(Uri path) {
		String url = ((GlobalVariable) getApplication())
				.getModifyAvatarAPI();

		MultipartRequestParams params = new MultipartRequestParams();
		try {
			// new File(URI) needs an absolute file URI; if the string fails to parse, the
			// exception is printed and the request still goes out without the avatar part.
			params.put("avatar", new File(new URI(path.toString())));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		// This upload uses the shared mRequestQueue.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue mQueue = mRequestQueue;
		MultipartGsonRequest<ModifyAvatarBaseBean> gosnRequest = new MultipartGsonRequest<ModifyAvatarBaseBean>(
				this, 1, url, ModifyAvatarBaseBean.class,
				new Response.Listener<ModifyAvatarBaseBean>() {
					@Override
					public void onResponse(ModifyAvatarBaseBean baseBean) {
						// Patches the cached profile instead of fetching it again: the new address
						// replaces the user's avatar and avatar_status turns true, so the redraw
						// shows the status label.
						avatar_url = baseBean.getData().getAvatar();
						salesInfoBean.getUser().setAvatar(avatar_url);
						salesInfoBean.setAvatar_status(true);
						handler.sendEmptyMessage(INITVIEW);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						FileUtil.saveLog(LOGTAG + "submitForAvatar|onGsonErrorRespinse");
						// The dialog closes and the old avatar stays on screen.
						handler.sendEmptyMessage(HTTP_ERROR);
					}
				}, params);
		mQueue.add(gosnRequest);
	}

	private void showData() {
		if (salesInfoBean != null) {
			// The server decides whether avatar changes are allowed; this runs on every redraw, so
			// a later profile can disable the button again.
			if (salesInfoBean.isCan_change_avatar()) {
				modifyAvatarBtn.setEnabled(true);
			} else {
				modifyAvatarBtn.setEnabled(false);
			}

			if (salesInfoBean.isAvatar_status()) {
				avatarStatusTv.setVisibility(View.VISIBLE);
			} else {
				avatarStatusTv.setVisibility(View.GONE);
			}

			// The badge shows when either flag is set, and is_service picks the background; for
			// example, avatar_flag true with is_service false gives the verify drawable, and both
			// true give the service one.
			if (salesInfoBean.isAvatar_flag() || salesInfoBean.isIs_service()) {
				if (salesInfoBean.isIs_service()) {
					authIdTv.setBackground(getResources().getDrawable(
							R.drawable.ic_service_id));
				} else {
					authIdTv.setBackground(getResources().getDrawable(
							R.drawable.ic_verify));
				}
				authIdTv.setVisibility(View.VISIBLE);
			} else {
				authIdTv.setVisibility(View.GONE);
			}

			String avatarDesc = salesInfoBean.getAvatar_desc();
			// A null or whitespace-only description hides the label instead of leaving an empty
			// gap.
			if (avatarDesc == null || "".equals(avatarDesc.trim())) {
				avatarDescTv.setVisibility(View.GONE);
			} else {
				avatarDescTv.setText(avatarDesc);
				avatarDescTv.setVisibility(View.VISIBLE);
			}

			SalesInfoBaseBean.SalesUserBean userBean = salesInfoBean.getUser();
			if (userBean != null) {
				// Refreshes avatar_url from the profile, so after an upload it holds the address
				// that was just patched into the user.
				avatar_url = userBean.getAvatar();
				loadImage(avatar_url, avatar);

				nameTv.setText(userBean.getName());
				// Gender codes 0, 1 and 2 map to three labels; any other code leaves the text
				// unchanged.
				if (userBean.getGender() == 0) {
					genderTv.setText("保密");
				} else if (userBean.getGender() == 1) {
					genderTv.setText("男");
				} else if (userBean.getGender() == 2) {
					genderTv.setText("女");
				}

				SalesInfoBaseBean.CityBean cityBean = userBean.getCity();
				if (cityBean != null) {
					cityTv.setText(cityBean.getName());
				}
			}

			brandTv.setText(salesInfoBean.getBrands());
			// Left gravity is applied only when the brand list wraps past one line; single-line
			// text keeps the layout's gravity.
			if (brandTv.getLineCount() > 1) {
				brandTv.setGravity(Gravity.LEFT);
			}

			dealerNameTv.setText(salesInfoBean.getDealer());
			if (dealerNameTv.getLineCount() > 1) {
				dealerNameTv.setGravity(Gravity.LEFT);
			}

			// Either the server flag or the local accountCancelled marks the account as cancelled
			// and locks the cancel button.
			if (salesInfoBean.isCancel_sales_status() || accountCancelled) {
				cancelStatusTv.setVisibility(View.VISIBLE);
				cancelBtn.setEnabled(false);
			} else {
				cancelStatusTv.setVisibility(View.GONE);
				cancelBtn.setEnabled(true);
			}
		}
	}

	/**
	 * Loads through the app-wide AsyncImageLoader; the view is made visible only when the callback
	 * delivers a drawable.
	 */
	private void loadImage(String icon, final ImageView imageView) {
		((GlobalVariable) getApplication()).getAsyncImageLoader()
				.loadDrawable(icon, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}

	/**
	 * Shape of the upload response: ModifyAvatarBaseBean.data holds this object, whose avatar
	 * string is the new image address.
	 */
	class ModifyAvatarBean {
		private String avatar;

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
	}

	class ModifyAvatarBaseBean extends BaseJsonBean {
		private ModifyAvatarBean data;

		public ModifyAvatarBean getData() {
			return data;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (CANCEL_REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
			// Only a true "result" extra marks the account cancelled; any other outcome leaves the
			// screen unchanged.
			boolean result = data.getBooleanExtra("result", false);
			if (result) {
				accountCancelled = true;
				cancelStatusTv.setVisibility(View.VISIBLE);
				cancelBtn.setEnabled(false);
			}
		} else if (MODIFY_AVATAR_REQUESTCODE == requestCode
				&& RESULT_OK == resultCode) {
			// data.getData() is the picked image's URI; a non-cancelable dialog stays up until the
			// upload callback sends INITVIEW or HTTP_ERROR.
			if (data != null) {
				showDialog(false);
				submitForAvatar(data.getData());
			}
		}
	}

	private void showDialog(boolean ableFlg) {
		// Touch flags are set only when a dialog is built; if one already exists, it is shown
		// again with its old settings.
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(true);
			if(!ableFlg){
				customProgressDialog.setTouchAble(false);
				customProgressDialog.setCancelable(false);
				customProgressDialog.setCanceledOnTouchOutside(false);
			}
		}
		customProgressDialog.show();
	}

	private void dismissDialog() {
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			// Clearing the field makes the next showDialog build a new dialog with the flag it is
			// given.
			customProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
		if (mRequestQueue != null) {
			// Stops the queue's dispatchers when the screen is destroyed.
			mRequestQueue.stop();
		}
	}

	/**
	 * 保存头像到手机
	 * 
	 * @param mBitmap
	 */
	@SuppressWarnings("unused")
	private File saveJPGToSd(Bitmap mBitmap) {
		// Stays null and is returned as null when external storage is not mounted or the bitmap is
		// null.
		File file = null;
		// SD卡是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 判断bitmap对象是否为空
			if (mBitmap != null) {
				File filePic = new File(GlobalVariable.imgCacheDir);
				if (!filePic.exists()) {
					filePic.mkdirs();
				}
				// Fixed file name under the cache directory, so each save overwrites the previous
				// temp avatar.
				String filePath = GlobalVariable.imgCacheDir + "sales_person_avatar_temp.jpg";
				file = new File(filePath);
				OutputStream os = null;
				try {
					file.createNewFile();
					os = new FileOutputStream(file);
					// JPEG at quality 100; on an I/O error the exception is printed and the file
					// is still returned, possibly empty or partial.
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return file;
	}
}

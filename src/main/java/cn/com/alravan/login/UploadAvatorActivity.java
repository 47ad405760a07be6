/*
 * Lets the user pick a new avatar image, preview it and upload it to the server. The upload button
 * starts a picker activity for a result; onActivityResult stores the returned URI and shows the
 * image in the round view. Submit refuses to continue until a URI exists, then shows a blocking
 * progress dialog and sends a multipart POST. On success the new avatar URL is written into the
 * shared login data and the user moves on to the series screen, with this activity finished. The
 * back key is swallowed, so the screen can only be left through a successful upload.
 */
package cn.com.alravan.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.beans.LoginBean;
import cn.com.alravan.mine.OnSalesSeriesActivity;
import cn.com.alravan.more.ModifyAvatarPopActivity;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.MultipartGsonRequest;
import cn.com.alravan.util.http.MultipartRequestParams;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CircularImageView;
import cn.com.alravan.widget.CustomProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * @description 上传头像
 */
public class UploadAvatorActivity extends Activity {

	/**
	 * Request code passed to startActivityForResult and checked again in onActivityResult, so only
	 * the picker's result is treated as a new avatar.
	 */
	private int GET_AVATAR = 2;

	private CircularImageView avator;

	private TextView upload_btn;

	private TextView submit_btn;

	private CustomProgressDialog progressDialog;

	/**
	 * Holds the picked image's URI; it stays null until a picker result arrives, and submit will
	 * not upload while it is null.
	 */
	private Uri phothUri = null;

	private Bitmap photoCaptured;

	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_avator);
		progressDialog = new CustomProgressDialog(this);

		setTitle("上传头像");
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		initView();
	}

	private void initView() {
		avator = (CircularImageView) findViewById(R.id.avatar);

		upload_btn = (TextView) findViewById(R.id.upload_btn);
		upload_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UploadAvatorActivity.this, ModifyAvatarPopActivity.class);
				// The picker's result comes back through onActivityResult with GET_AVATAR as the
				// request code.
				startActivityForResult(intent, GET_AVATAR);
			}
		});

		submit_btn = (TextView) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (phothUri == null) {
					Toast.makeText(UploadAvatorActivity.this, "请上传头像", Toast.LENGTH_LONG).show();
				} else {
					progressDialog.show();
					// The dialog is shown before the request starts, and only the response
					// listener, the error listener or onDestroy dismiss it.
					progressDialog.setTouchAble(false);
					upload();
				}
			}
		});
	}

	/**
	 * 修改头像
	 */
	private void upload() {

		String url = ((GlobalVariable) getApplication()).getModifyAvatarAPI();

		// 使用 MultipartRequestParams 上传文件
		MultipartRequestParams params = new MultipartRequestParams();

		try {
			// 参数值为本地文件
			params.put("avatar", new File(new URI(phothUri.toString()).getPath()));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		// The queue is created on first upload and reused for later submits; onDestroy stops it.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(UploadAvatorActivity.this);
		}
		// 修改头像（POST）
		MultipartGsonRequest<ModifyAvatarBaseBean> gosnRequest = new MultipartGsonRequest<ModifyAvatarBaseBean>(this,
				1, url, ModifyAvatarBaseBean.class,

				new Response.Listener<ModifyAvatarBaseBean>() {
					@Override
					public void onResponse(ModifyAvatarBaseBean baseBean) {

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						// The response's data.avatar URL replaces the user's avatar in the
						// application-wide login data, so other screens reading that data see the
						// new image.
						String avatarUrl = baseBean.getData().getAvatar();
						LoginBean.LoginDataBean data = ((GlobalVariable) getApplication()).getLoginData();
						data.getUser().setAvatar(avatarUrl);
						((GlobalVariable) getApplication()).setLoginData(data);

						Intent intent = new Intent(UploadAvatorActivity.this, OnSalesSeriesActivity.class);
						startActivity(intent);
						// Finishing removes this screen from the back stack, so returning from the
						// series screen does not come back here.
						finish();
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {
						// The error path only closes the dialog; phothUri is kept, so the user can
						// press submit again.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}, params);

		mQueue.add(gosnRequest);
	}

	/**
	 * Gson target for the upload response: the base fields plus a data object whose avatar field
	 * carries the new image URL.
	 */
	class ModifyAvatarBaseBean extends BaseJsonBean {

		private ModifyAvatarBean data;

		public ModifyAvatarBean getData() {
			return data;
		}
	}

	class ModifyAvatarBean {
		private String avatar;

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

	}

	/**
	 * Writes a bitmap as a full-quality JPEG to a fixed file in the image cache directory. When
	 * external storage is not mounted the file stays null and null is returned.
	 */
	private File saveJPGToSd(Bitmap photoCaptured) {
		File file = null;
		OutputStream stream = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			if (photoCaptured == null) {
				return null;
			}

			File cacheDir = new File(GlobalVariable.imgCacheDir);

			if (!cacheDir.exists())
				cacheDir.mkdirs();

			// The fixed name means each call overwrites the same temporary file.
			String filename = GlobalVariable.imgCacheDir + "sales_person_avatar_temp.jpg";

			file = new File(filename);
			try {
				file.createNewFile();
				stream = new FileOutputStream(file);

				photoCaptured.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				stream.flush();

				return file;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();

			} finally {
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return file;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == GET_AVATAR && data != null) {
				phothUri = data.getData();

				try {
					// The preview is decoded from the same path that upload() later sends, so what
					// is shown matches what is uploaded.
					avator.setImageDrawable(Drawable.createFromPath(new URI(phothUri.toString()).getPath()));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				avator.setVisibility(View.VISIBLE); // 显示头像
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity cannot be left this way.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.stop();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}

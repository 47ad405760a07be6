/*
 * Lets the user choose a new avatar from the camera or from stored images, crops it to 400 by 400,
 * and returns the cropped file's Uri to the caller. A camera photo is written to one cache file,
 * and a picked image is resolved to a file path; both go to a crop intent that writes to a second
 * file, resUri. Only a successful crop sets RESULT_OK with that Uri, while a crop that ends any
 * other way finishes with no result set. Cancelling the camera or the picker leaves this screen
 * open.
 */
package cn.com.alravan.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.util.Util;

import java.io.File;

public class ModifyAvatarPopActivity extends Activity implements View.OnClickListener {
	private LinearLayout takePhotoBtn = null;
	private LinearLayout lookPhotoBtn = null;
	private LinearLayout cancelBtn = null;
	/**
	 * Request codes that onActivityResult uses to tell the camera, picker and crop results apart.
	 */
	private final int CAMERA_PHOTO = 2;
	private final int SDC_PHOTO = 3;
	private final int CROP = 4;
	private Uri outUri = null;
	private Uri resUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_avatar_popwindow);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		takePhotoBtn = (LinearLayout) findViewById(R.id.takePhotoBtn);
		lookPhotoBtn = (LinearLayout) findViewById(R.id.lookPhotoBtn);
		cancelBtn = (LinearLayout) findViewById(R.id.cancelBtn);

		takePhotoBtn.setOnClickListener(this);
		lookPhotoBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		// resUri is set only when external storage is mounted at creation; otherwise it stays
		// null.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(GlobalVariable.imgCacheDir);
			if (!dir.exists())
				dir.mkdirs();

			// Crop output goes to a file separate from the camera's, so cropping never reads and
			// writes the same file.
			String filename = GlobalVariable.imgCacheDir + "sales_person_avatar_temp" + ".jpg";
			File file = new File(filename);
			resUri = Uri.fromFile(file);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takePhotoBtn:
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				initTakePhoto();
			} else {
				Toast.makeText(this, "没有sdcard!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.lookPhotoBtn:
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");
			startActivityForResult(getImage, SDC_PHOTO);
			break;
		case R.id.cancelBtn:
			finish();
			break;
		default:
			break;
		}
	}

	public void initTakePhoto() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File fileDir = ((GlobalVariable) getApplication()).getImgCacheDir();
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		String path = GlobalVariable.imgCacheDir + "person_avatar" + ".jpg";
		File file = new File(path);
		// Kept in a field because a capture with EXTRA_OUTPUT saves the photo to this Uri, and
		// onActivityResult needs it to start cropping.
		outUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		startActivityForResult(intent, CAMERA_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result needs RESULT_OK, and the photo is read from outUri rather than from
		// data.
		if (CAMERA_PHOTO == requestCode && resultCode == Activity.RESULT_OK) {
			startPhotoCrop(outUri, resUri);
		} else if (SDC_PHOTO == requestCode) {
			// A cancelled pick gives null data and is ignored. Otherwise the returned Uri is
			// turned into a file path through Util before cropping.
			if (data != null) {
				Uri originalUri = data.getData();
				Uri uri = Uri.fromFile(new File(Util.getPhotoPath(this, originalUri)));
				startPhotoCrop(uri, resUri);
			}
		} else if (CROP == requestCode) {
			// Success needs both RESULT_OK and a data intent, but the caller gets resUri, the
			// crop's output file, rather than that data.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Intent resultData = new Intent();
				resultData.setData(resUri);
				this.setResult(RESULT_OK, resultData);
				finish();
			} else {
				finish();
			}
		}
	}

	private void startPhotoCrop(Uri uri, Uri resultUri) {
		// The crop intent comes from Util with 400, 400 and the target Uri, and its result returns
		// under CROP.
		Intent intent = Util.getCropImageIntent(uri, 400, 400, resultUri);
		startActivityForResult(intent, CROP);
	}

}

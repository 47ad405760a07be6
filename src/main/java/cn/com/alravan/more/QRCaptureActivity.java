/*
 * Feeds each camera preview frame to a zxing QR reader until one decodes, then passes the text to
 * the confirmation page as "voucher" and finishes. The camera opens when the activity is resumed
 * and the surface exists: from surfaceCreated on first entry, or from onResume on a return.
 * onPause and a successful decode release it.
 */
package cn.com.alravan.more;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.util.FileUtil;

/**
 * 扫一扫（扫描客户的支付凭证）。相机预览的每一帧交给zxing解码，读出二维码里的凭证码后进入成交确认页面。
 */
public class QRCaptureActivity extends SubPageFragmentActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceHolder holder;
	private boolean hasSurface;
	private Camera camera;
	/**
	 * One reader serves every frame; the finally block resets it after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_capture);
		setTitle("扫一扫");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从后台回来时预览面还在，直接打开相机；第一次进入等surfaceCreated
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			// Any open failure lands in the catch, including a device with no back camera, where
			// open() returns null and the next call throws.
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			FileUtil.saveLog("QRCaptureActivity:打开相机失败 " + e);
			Toast.makeText(this, "无法打开相机，请检查相机权限", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so no frame reaches onPreviewFrame after
			// release; camera is then set to null so openCamera can open it again later.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// 预览帧是NV21格式，前 宽×高 个字节就是亮度
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		// The source covers the whole frame: for a 640×480 preview, zxing reads the first 307,200
		// bytes as luminance, unmirrored.
		try {
			String voucher = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Closed before the next page starts, so no later frame decodes again and opens a
			// second confirmation page.
			closeCamera();
			// 扫描结果交给成交确认页面
			Intent it = new Intent(this, TransactionConfirmationActivity.class);
			it.putExtra("voucher", voucher);
			startActivity(it);
			finish();
		} catch (ReaderException e) {
			// 这一帧里没有可读的二维码，等下一帧
		} finally {
			reader.reset();
		}
	}
}

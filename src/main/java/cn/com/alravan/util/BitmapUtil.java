/*
 * Static helpers for scaling bitmaps, drawing a Drawable into a bitmap, and encoding a bitmap as
 * JPEG bytes.
 */
package cn.com.alravan.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理
 */
public class BitmapUtil {

	/**
	 * 缩放为 width x height（用于微信缩略图）
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int width, int height) {
		// When the size already matches, Android may return the source bitmap itself, unlike
		// zoomBitmap.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 把Drawable画到一张新的Bitmap上（按其固有大小）。Drawable的bounds画完后还原。
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Needs a positive intrinsic size; drawables that report -1 make createBitmap throw.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Copied because getBounds may return the drawable's own Rect, which setBounds would
		// overwrite.
		Rect oldBounds = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		drawable.setBounds(oldBounds);
		return bitmap;
	}

	/**
	 * 缩放为 width x height，总是返回一张新的Bitmap（调用方随后会回收原图）
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// A null source rect takes the whole bitmap and stretches it to the target, so 200×100
		// drawn into 100×100 squashes the width; the aspect ratio is not kept.
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
		return newBitmap;
	}

	/**
	 * 图片编码为JPEG字节；bitmap为null时返回null
	 */
	public static byte[] getBitmapData(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}

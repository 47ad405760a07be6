/*
 * Holds stateless static helpers, so each method can be called on its own. They cover converting
 * between unix seconds and date text, countdown and money formatting, and weighted string lengths.
 * Other helpers build MD5-based cache file names, check the foreground app and top activity, and
 * look up photo paths. The rest build crop intents, color text spans, check the network and test a
 * discount format.
 */
package cn.com.alravan.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 通用工具方法
 */
public class Util {

	/**
	 * 将秒数（unix时间戳）按指定格式转换为日期字符串
	 * @param unixSec	秒
	 * @param pattern	SimpleDateFormat格式，例如"yyyy-MM-dd HH:mm"
	 */
	public static String changeDate(long unixSec, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Date takes milliseconds, so 1500000000 seconds becomes 1500000000000 ms; the text uses
		// the default time zone.
		return format.format(new Date(unixSec * 1000));
	}

	/**
	 * 将日期字符串按指定格式转换为秒数（unix时间戳）。解析失败时返回0。
	 */
	public static long changeDate2TimeStamp(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			// Dividing the parsed milliseconds by 1000 drops any sub-second part.
			return format.parse(date).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 当前时间（秒）
	 */
	public static long getCurUnixTime() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 当前时间，单位为秒（与changeDate2TimeStamp的结果比较，并作为last_request_time发送）
	 */
	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 将剩余秒数转换为倒计时文字，格式为：HH:mm:ss。小于等于0时为"00:00:00"。
	 */
	public static String secToTime(long sec) {
		if (sec <= 0) {
			return "00:00:00";
		}
		// Example: 3725 seconds gives hour 1, minute (3725 % 3600) / 60 = 2 and second 5, so
		// "01:02:05". Hours are not capped at 24, so 90000 gives "25:00:00".
		long hour = sec / 3600;
		long minute = (sec % 3600) / 60;
		long second = sec % 60;
		return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
	}

	private static String unitFormat(long value) {
		// Only one zero is ever added, so values of 100 or more keep all their digits.
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/**
	 * 计算字符串长度：汉字等双字节字符计2，其他字符计1
	 */
	public static int strCharacterCount(String str) {
		int count = 0;
		if (str == null) {
			return count;
		}
		for (int i = 0; i < str.length(); i++) {
			// Any char above 0xff counts 2, so "ab" plus one Chinese character counts 4; a
			// character outside the BMP is two chars and counts 4.
			count += str.charAt(i) > 0xff ? 2 : 1;
		}
		return count;
	}

	/**
	 * 由图片地址得到缓存文件名（地址的MD5），同一地址总是得到同一文件名
	 */
	public static String convertUrlToFileName(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Each byte is masked to 0..255 and printed as two lowercase hex digits, so the
				// 16-byte digest always gives a 32-character name.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Java platforms must provide MD5 and UTF-8, so checked exceptions are wrapped rather
			// than declared.
			throw new RuntimeException(e);
		}
	}

	public static boolean isFileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 应用是否在前台
	 */
	public static boolean isTopActivity(Context context) {
		ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
		// getMyMemoryState fills in the state of this app's own process.
		ActivityManager.getMyMemoryState(processInfo);
		return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/**
	 * 当前任务栈顶的Activity是否为指定的类
	 * @param className	Activity的完整类名
	 */
	public static boolean isTopActivity(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; newer Android versions may list only the caller's own
		// tasks.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return className.equals(tasks.get(0).topActivity.getClassName());
		}
		return false;
	}

	/**
	 * 金额文字，保留两位小数，例如 1234.5 → "1,234.50"
	 */
	public static String formatPrice(double price) {
		DecimalFormat format = new DecimalFormat("#,##0.00");
		// BigDecimal.valueOf takes the double's shortest decimal text, so with HALF_UP 2.675 gives
		// "2.68", not the "2.67" its binary value would give.
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(BigDecimal.valueOf(price));
	}

	/**
	 * 格式化数字
	 * @param minFractionDigits	最少小数位数
	 * @param maxFractionDigits	最多小数位数
	 */
	public static String formatNumber(float value, int minFractionDigits, int maxFractionDigits) {
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(minFractionDigits);
		format.setMaximumFractionDigits(maxFractionDigits);
		// Float.toString keeps 0.1f as 0.1 instead of 0.100000001490116; the separators follow the
		// default locale.
		return format.format(new BigDecimal(Float.toString(value)));
	}

	public static int dipTopx(int dip, float density) {
		// Adding 0.5 before the cast rounds positive results to the nearest pixel, e.g. 3 dip at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * 比较两个金额，返回值的符号同compareTo
	 */
	public static int doubleCompare(String a, double b) {
		// BigDecimal compares by value and ignores scale, so "1.50" equals 1.5; an unparsable
		// string throws NumberFormatException.
		return new BigDecimal(a).compareTo(BigDecimal.valueOf(b));
	}

	public static int doubleCompare(String a, String b) {
		return new BigDecimal(a).compareTo(new BigDecimal(b));
	}

	/**
	 * 由图片的Uri得到文件路径
	 */
	public static String getPhotoPath(Activity activity, Uri uri) {
		// A file Uri already holds the path. Other Uris are looked up in the DATA column, and null
		// comes back when the cursor is null or empty.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 裁剪图片的Intent，结果写入outUri
	 */
	public static Intent getCropImageIntent(Uri inUri, int width, int height, Uri outUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inUri, "image/*");
		intent.putExtra("crop", "true");
		// Aspect and output use the same numbers, so the frame keeps the width:height ratio and is
		// scaled to width by height pixels. return-data false asks for the result in outUri rather
		// than in a bitmap.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	/**
	 * 修改TextView当前文字中[start, end)部分的颜色
	 */
	public static void modifyFontColorBySpannable(TextView textView, int start, int end, int color) {
		// The builder copies the current text with its spans, so repeated calls add colors; start
		// and end must lie within the text or setSpan throws.
		SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
		builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 保险折扣：最多保留一位小数
	 */
	public static boolean isInsuranceRule(String str) {
		// Digits with at most one decimal digit match, such as "9.5", "10", "9." and ".5"; "9.55"
		// does not.
		return str != null && Pattern.matches("\\d*(\\.\\d?)?", str);
	}
}

/*
 * Builds and shows a dialog docked to the bottom of the screen for picking an hour and a minute,
 * made entirely in code with no layout resource, each time show() is called. The setters only
 * store values in fields, and show() reads them while it builds the views, so setters must be
 * called before show() to affect that dialog. Confirm closes the dialog and then passes the wheel
 * values to the listener, formatted by the shared TWO_DIGITS formatter; cancel only closes it.
 */
package cn.com.alravan.widget.pick;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

/**
 * Bottom dialog choosing an hour and a minute: a top bar with cancel, title and confirm, then an
 * hour and a minute wheel. Confirm reports the choice as zero-padded "HH" and "mm" strings.
 */
public class TimePicker {

	private final Activity activity;
	/**
	 * 0: 24-hour wheel, hours 0-23. Any other mode shows hours 1-12.
	 */
	private final int mode;
	/**
	 * Shown centred in the top bar; with the empty default the bar shows only the two buttons'
	 * text.
	 */
	private String titleText = "";
	private int cancelTextColor = Color.BLACK;
	private int submitTextColor = Color.BLACK;
	private boolean topLineVisible = true;
	/**
	 * Starting wheel positions, applied in show(); they are not read again once the dialog is
	 * built.
	 */
	private int selectedHour = 0;
	private int selectedMinute = 0;
	/**
	 * May stay null, in which case confirm just closes the dialog.
	 */
	private OnTimePickListener onTimePickListener;

	public TimePicker(Activity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public void setCancelTextColor(int color) {
		this.cancelTextColor = color;
	}

	public void setSubmitTextColor(int color) {
		this.submitTextColor = color;
	}

	public void setTopLineVisible(boolean visible) {
		this.topLineVisible = visible;
	}

	public void setSelectedItem(int hour, int minute) {
		this.selectedHour = hour;
		this.selectedMinute = minute;
	}

	public void setOnTimePickListener(OnTimePickListener listener) {
		this.onTimePickListener = listener;
	}

	public void show() {
		// Sizes below are dp values scaled by this factor, e.g. the 15dp padding becomes 30px at
		// density 2.0.
		float density = activity.getResources().getDisplayMetrics().density;
		final Dialog dialog = new Dialog(activity);
		// Must be called before setContentView, which comes later in show(), so the window has no
		// title strip above the bar.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// Top bar: cancel, title, confirm
		LinearLayout bar = new LinearLayout(activity);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) (15 * density);
		TextView cancelTv = new TextView(activity);
		cancelTv.setText("取消");
		cancelTv.setTextColor(cancelTextColor);
		cancelTv.setTextSize(16);
		cancelTv.setPadding(padding, padding, padding, padding);
		TextView titleTv = new TextView(activity);
		titleTv.setText(titleText);
		titleTv.setTextColor(Color.BLACK);
		titleTv.setTextSize(16);
		titleTv.setGravity(Gravity.CENTER);
		TextView submitTv = new TextView(activity);
		submitTv.setText("确定");
		submitTv.setTextColor(submitTextColor);
		submitTv.setTextSize(16);
		submitTv.setPadding(padding, padding, padding, padding);
		bar.addView(cancelTv);
		// Width 0 with weight 1 gives the title all the space left between the two buttons,
		// keeping cancel at the left edge and confirm at the right.
		bar.addView(titleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(submitTv);
		root.addView(bar);

		View topLine = new View(activity);
		topLine.setBackgroundColor(0xFFDDDDDD);
		topLine.setVisibility(topLineVisible ? View.VISIBLE : View.GONE);
		// Height is one dp cut to whole pixels, but at least 1px: at density 0.75, (int) 0.75 is
		// 0, so Math.max gives 1.
		root.addView(topLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

		// Wheels: hour : minute
		LinearLayout wheels = new LinearLayout(activity);
		wheels.setGravity(Gravity.CENTER);
		final NumberPicker hourPicker = new NumberPicker(activity);
		// Mode 0 gives the 24 hour values 0-23; any other mode gives the 12 values 1-12.
		hourPicker.setMinValue(mode == 0 ? 0 : 1);
		hourPicker.setMaxValue(mode == 0 ? 23 : 12);
		hourPicker.setValue(selectedHour);
		// Shows each wheel value as two digits, e.g. 5 as 05.
		hourPicker.setFormatter(TWO_DIGITS);
		// Blocks focus to the picker's inner text field, so the wheel cannot be typed into and
		// values change only by scrolling.
		hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		final NumberPicker minutePicker = new NumberPicker(activity);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setValue(selectedMinute);
		minutePicker.setFormatter(TWO_DIGITS);
		minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		TextView colonTv = new TextView(activity);
		colonTv.setText(":");
		colonTv.setTextColor(Color.BLACK);
		colonTv.setTextSize(18);
		colonTv.setPadding(padding, 0, padding, 0);
		wheels.addView(hourPicker);
		wheels.addView(colonTv);
		wheels.addView(minutePicker);
		root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog before calling the listener; the pickers are final locals, so
				// their values can still be read afterwards.
				dialog.dismiss();
				if (onTimePickListener != null) {
					// Reports the values as strings formatted the same way the wheels show them,
					// e.g. hour 9 and minute 5 as "09" and "05".
					onTimePickListener.onTimePicked(TWO_DIGITS.format(hourPicker.getValue()),
							TWO_DIGITS.format(minutePicker.getValue()));
				}
			}
		});

		dialog.setContentView(root);
		Window window = dialog.getWindow();
		// A transparent window background removes the dialog's default frame, so only the white
		// root is visible.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Bottom gravity with full width and wrapped height turns the dialog into a sheet along
		// the bottom of the screen.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			// Locale.US keeps ASCII digits whatever the device locale is.
			return String.format(Locale.US, "%02d", value);
		}
	};

	/**
	 * Receives both parts as zero-padded strings, not as ints.
	 */
	public interface OnTimePickListener {
		void onTimePicked(String hour, String minute);
	}
}

package cn.com.alravan.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * Modal "loading" dialog: a spinning ProgressBar on a transparent window. Cancelable by default,
 * like any Dialog.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		setContentView(progressBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * true: a touch outside the dialog closes it (used for first loads). false: it cannot be
	 * touched away (used while submitting). Works before or after show().
	 */
	public void setTouchAble(boolean touchAble) {
		setCanceledOnTouchOutside(touchAble);
	}
}

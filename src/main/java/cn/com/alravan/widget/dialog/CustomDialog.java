/*
 * Builder collects the texts and colours, and build() hands it to the package-private constructor,
 * which builds the whole view tree in code. The tree is a vertical column: the title, a padded
 * FrameLayout holding the message, a one-pixel divider and a row of weighted buttons. The buttons
 * get the platform ids button1 and button2, and the texts get the title and message ids, so
 * findViewById can reach them. The click listener is read at click time, so it may be set after
 * construction or after show().
 */
package cn.com.alravan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Prompt dialog: title, content text (or a custom view) and one or two buttons. The buttons only
 * call the ClickListener; the caller dismisses the dialog itself. The negative button exists only
 * when negativeText was set, and an empty title hides the title row.
 */
public class CustomDialog extends Dialog {

	/**
	 * onConfirmClick comes only from the positive button and onCancelClick only from the negative
	 * one; back and an outside touch call neither.
	 */
	public interface ClickListener {
		void onConfirmClick();

		void onCancelClick();
	}

	/**
	 * This is kept as a field so that setCustomView can swap the message for a caller's view after
	 * construction.
	 */
	private final FrameLayout contentLayout;

	private ClickListener clickListener;

	CustomDialog(Builder builder) {
		super(builder.context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Context context = builder.context;
		int padding = dpToPx(context, 16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);

		TextView titleView = new TextView(context);
		titleView.setId(android.R.id.title);
		titleView.setText(builder.title);
		titleView.setTextColor(builder.titleColor);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(padding, padding, padding, 0);
		// A null or empty title sets the title row to GONE, so the content moves up to the top.
		titleView.setVisibility(builder.title == null || builder.title.length() == 0 ? View.GONE : View.VISIBLE);
		root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		contentLayout = new FrameLayout(context);
		contentLayout.setPadding(padding, padding, padding, padding);
		TextView contentView = new TextView(context);
		contentView.setId(android.R.id.message);
		// A null content leaves the message view empty but still padded.
		contentView.setText(builder.content);
		contentView.setTextColor(builder.contentColor);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		contentView.setGravity(Gravity.CENTER);
		contentLayout.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		View divider = new View(context);
		divider.setBackgroundColor(0xFFDDDDDD);
		// The height 1 is in pixels, not dp.
		root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Without negativeText, only the positive button is added, and its weight makes it fill
		// the row. With negativeText, each button takes half the width, with a one-pixel divider
		// between them.
		if (builder.negativeText != null) {
			TextView negativeButton = createButton(context, android.R.id.button2, builder.negativeText,
					builder.negativeColor);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onCancelClick();
					}
				}
			});
			buttonLayout.addView(negativeButton, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			View buttonDivider = new View(context);
			buttonDivider.setBackgroundColor(0xFFDDDDDD);
			buttonLayout.addView(buttonDivider, new LinearLayout.LayoutParams(1,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		TextView positiveButton = createButton(context, android.R.id.button1, builder.positiveText,
				builder.positiveColor);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onConfirmClick();
				}
			}
		});
		buttonLayout.addView(positiveButton, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		// Back and an outside touch close it unless the caller turns them off.
		setCanceledOnTouchOutside(true);
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Replaces the content text with the given view. The view must not have a parent.
	 */
	public void setCustomView(View view) {
		// This also removes the message TextView, so a lookup of android.R.id.message no longer
		// finds it after this call.
		contentLayout.removeAllViews();
		contentLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private static TextView createButton(Context context, int id, String text, int color) {
		int padding = dpToPx(context, 12);
		TextView button = new TextView(context);
		button.setId(id);
		button.setText(text);
		button.setTextColor(color);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setGravity(Gravity.CENTER);
		button.setPadding(padding, padding, padding, padding);
		button.setClickable(true);
		return button;
	}

	private static int dpToPx(Context context, int dp) {
		// Rounds to the nearest pixel: 16 dp gives 24 px at density 1.5 and 44 px at density 2.75.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * title and positiveText are required and fixed at construction. All other fields have
	 * defaults, and negativeText stays null unless set, which leaves out the negative button.
	 */
	public static class Builder {
		private final Context context;
		private final String title;
		private final String positiveText;
		private String content;
		private String negativeText;
		private int titleColor = 0xFF333333;
		private int contentColor = 0xFF666666;
		private int positiveColor = 0xFF333333;
		private int negativeColor = 0xFF999999;

		public Builder(Context context, String title, String positiveText) {
			this.context = context;
			this.title = title;
			this.positiveText = positiveText;
		}

		public Builder content(String content) {
			this.content = content;
			return this;
		}

		public Builder negativeText(String negativeText) {
			this.negativeText = negativeText;
			return this;
		}

		public Builder titleColorRes(int resId) {
			titleColor = context.getResources().getColor(resId);
			return this;
		}

		public Builder contentColor(int color) {
			contentColor = color;
			return this;
		}

		/**
		 * Resource ids are resolved at once through the builder's context. A later call to this
		 * setter or to its raw-colour twin overwrites the result, so the last call wins.
		 */
		public Builder contentColorRes(int resId) {
			return contentColor(context.getResources().getColor(resId));
		}

		public Builder positiveColor(int color) {
			positiveColor = color;
			return this;
		}

		public Builder positiveColorRes(int resId) {
			return positiveColor(context.getResources().getColor(resId));
		}

		public Builder negativeColor(int color) {
			negativeColor = color;
			return this;
		}

		public Builder negativeColorRes(int resId) {
			return negativeColor(context.getResources().getColor(resId));
		}

		/**
		 * Each call makes a new dialog from the builder's current values, so the builder can be
		 * reused.
		 */
		public CustomDialog build() {
			return new CustomDialog(this);
		}
	}
}

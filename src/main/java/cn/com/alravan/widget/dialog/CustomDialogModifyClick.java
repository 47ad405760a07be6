package cn.com.alravan.widget.dialog;

import android.content.Context;

/**
 * CustomDialog under its own type for the price-input dialog. Its confirm button, like
 * CustomDialog's, leaves the dialog open, so the caller can validate the input first.
 */
public class CustomDialogModifyClick extends CustomDialog {

	public interface ClickListener extends CustomDialog.ClickListener {
	}

	CustomDialogModifyClick(Builder builder) {
		super(builder);
	}

	/**
	 * Overrides the chained methods its caller uses, so the chain ends in a CustomDialogModifyClick.
	 */
	public static class Builder extends CustomDialog.Builder {

		public Builder(Context context, String title, String positiveText) {
			super(context, title, positiveText);
		}

		@Override
		public Builder titleColorRes(int resId) {
			super.titleColorRes(resId);
			return this;
		}

		@Override
		public Builder positiveColor(int color) {
			super.positiveColor(color);
			return this;
		}

		@Override
		public Builder negativeText(String negativeText) {
			super.negativeText(negativeText);
			return this;
		}

		@Override
		public Builder negativeColorRes(int resId) {
			super.negativeColorRes(resId);
			return this;
		}

		@Override
		public CustomDialogModifyClick build() {
			return new CustomDialogModifyClick(this);
		}
	}
}

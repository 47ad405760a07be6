package cn.com.alravan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup whose RadioButtons may sit in nested layouts (rows): checking one unchecks the
 * others and reports the checked button's id.
 */
public class MyRadioGroup extends LinearLayout {

	private int checkedId = View.NO_ID;
	private boolean protectFromCheckedChange = false;
	private OnCheckedChangeListener onCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!protectFromCheckedChange && isChecked) {
				setCheckedId(buttonView.getId());
			}
		}
	};

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}

	/**
	 * @return the checked button's id, or View.NO_ID (-1) when none is checked
	 */
	public int getCheckedRadioButtonId() {
		return checkedId;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		attach(child);
	}

	/**
	 * Inflated rows already hold their buttons when they are added here, so the whole subtree is
	 * searched.
	 */
	private void attach(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			if (button.getId() == View.NO_ID) {
				button.setId(View.generateViewId());
			}
			button.setOnCheckedChangeListener(childListener);
			if (button.isChecked()) {
				setCheckedId(button.getId());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				attach(group.getChildAt(i));
			}
		}
	}

	private void setCheckedId(int id) {
		if (id == checkedId) {
			return;
		}
		if (checkedId != View.NO_ID) {
			View old = findViewById(checkedId);
			if (old instanceof RadioButton) {
				protectFromCheckedChange = true;
				((RadioButton) old).setChecked(false);
				protectFromCheckedChange = false;
			}
		}
		checkedId = id;
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, id);
		}
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}
}

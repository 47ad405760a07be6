/*
 * Shows a filter screen where the user ticks brands and types an optional minimum and maximum
 * price, then hands those choices back to the caller as an activity result. The no-argument create
 * hook reads the starting values from the launching intent, and the bundle variant reads them from
 * saved state; both use the same three keys that are also used for saving and for the result. Each
 * brand checkbox carries its BrandBean as a tag, so toggling it writes the checked flag straight
 * into the bean inside brandList. On confirm, the price text is validated and the same list, with
 * its updated flags, is returned along with the raw price strings.
 */
package cn.com.alravan.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.model.BrandBean;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.MathUtils;
import cn.com.alravan.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ClueFilterActivity extends BaseSubPageFragmentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public static final String TAG = ClueFilterActivity.class.getSimpleName();

	/**
	 * These keys name the intent extras read on start, the saved-state entries, and the extras put
	 * on the returned result intent.
	 */
	public static final String KEY_MIN_PRICE = "min_price";
	public static final String KEY_MAX_PRICE = "max_price";
	public static final String KEY_BRAND_LIST = "brand_list";

	private TextView resetText;
	private TextView confirmText;
	private FlowLayout brandLayout;
	private EditText minEdit;
	private EditText maxEdit;

	private String minPriceStr;
	private String maxPriceStr;
	/**
	 * The checkboxes write their checked state into these beans, so this list is the selection
	 * itself. It is null when the extra or bundle entry is absent.
	 */
	private List<BrandBean> brandList;

	@Override
	protected void onBaseCreate() {
		setContentView(R.layout.clue_filter_layout);
		initData();
		initView();
	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.clue_filter_layout);
		// Fields are restored before initView because initView builds the checkboxes and fills the
		// price fields from them.
		restoreData(savedInstanceState);
		initView();
	}

	@Override
	protected void onBaseSaveInstanceState(Bundle outState) {
		saveData(outState);
	}

	private void initData() {
		Intent intent = getIntent();
		minPriceStr = intent.getStringExtra(KEY_MIN_PRICE);
		maxPriceStr = intent.getStringExtra(KEY_MAX_PRICE);
		brandList = intent.getParcelableArrayListExtra(KEY_BRAND_LIST);
	}

	private void restoreData(Bundle savedInstanceState) {
		minPriceStr = savedInstanceState.getString(KEY_MIN_PRICE);
		maxPriceStr = savedInstanceState.getString(KEY_MAX_PRICE);
		brandList = savedInstanceState.getParcelableArrayList(KEY_BRAND_LIST);
	}

	private void saveData(Bundle outState) {
		outState.putString(KEY_MIN_PRICE, minPriceStr);
		outState.putString(KEY_MAX_PRICE, maxPriceStr);
		// The cast needs an ArrayList at runtime, and both getParcelableArrayList calls here
		// return one. A null list is stored as null.
		outState.putParcelableArrayList(KEY_BRAND_LIST,
				(ArrayList<? extends Parcelable>) brandList);
	}

	private void initView() {
		setTitle("筛选");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		resetText = (TextView) findViewById(R.id.clue_filter_reset_text);
		confirmText = (TextView) findViewById(R.id.clue_filter_confirm_text);
		brandLayout = (FlowLayout) findViewById(R.id.clue_filter_brand_layout);
		minEdit = (EditText) findViewById(R.id.clue_filter_min_edit);
		maxEdit = (EditText) findViewById(R.id.clue_filter_max_edit);

		resetText.setOnClickListener(this);
		confirmText.setOnClickListener(this);

		if (brandList != null && !brandList.isEmpty()) {
			for (BrandBean brandBean : brandList) {
				CheckBox checkBox = (CheckBox) LayoutInflater.from(this)
						.inflate(R.layout.clue_filter_flowlayout_item_layout,
								null);
				// The tag is how onCheckedChanged finds the bean to update.
				checkBox.setTag(brandBean);
				checkBox.setText(brandBean.getName());
				// The checked state is set before the listener is attached, so filling in the
				// initial state does not call back into onCheckedChanged.
				checkBox.setChecked(brandBean.isChecked());
				checkBox.setOnCheckedChangeListener(this);
				brandLayout.addView(checkBox);
			}
		}

		// Null, empty and whitespace-only values all show as an empty field. For example, "  " is
		// displayed as "".
		if (StringUtils.isNotBlank(minPriceStr)) {
			minEdit.setText(minPriceStr);
		} else {
			minEdit.setText("");
		}
		if (StringUtils.isNotBlank(maxPriceStr)) {
			maxEdit.setText(maxPriceStr);
		} else {
			maxEdit.setText("");
		}
	}

	/**
	 * Returns true as soon as any child checkbox is checked. When there are no children or none
	 * are checked, it shows a toast and returns false.
	 */
	private boolean validateBrandLayout() {
		boolean result = true;

		boolean hasChecked = false;
		if (brandLayout.getChildCount() > 0) {
			for (int i = 0; i < brandLayout.getChildCount(); i++) {
				CheckBox checkbox = (CheckBox) brandLayout.getChildAt(i);
				if (checkbox.isChecked()) {
					hasChecked = true;
					break;
				}
			}
		}

		if (!hasChecked) {
			result = false;
			AppExtUtils.showToastShort(this, "请选择查询的品牌");
		}

		return result;
	}

	/**
	 * The fields are overwritten with the current text before any check, so they hold whatever was
	 * typed even when validation fails. A blank field counts as unset. A maximum of 0 is rejected,
	 * and when both values are given the minimum must not exceed the maximum. For example, min
	 * "50" and max "30" gives Float.compare greater than 0, so the range toast appears and the
	 * result is false. Min "30" with a blank max passes.
	 */
	private boolean validatePriceText() {
		boolean result = false;

		minPriceStr = minEdit.getText().toString();
		maxPriceStr = maxEdit.getText().toString();

		try {
			float min = 0;
			float max = 0;

			if (StringUtils.isNotBlank(minPriceStr)) {
				min = MathUtils.getFloat(minPriceStr);
			}
			if (StringUtils.isNotBlank(maxPriceStr)) {
				max = MathUtils.getFloat(maxPriceStr);
			}

			if (StringUtils.isNotBlank(maxPriceStr) && Float.compare(max, 0f) == 0) {
				AppExtUtils.showToastShort(this, "最大值不能为0");
			} else if (StringUtils.isNotBlank(minPriceStr)
					&& StringUtils.isNotBlank(maxPriceStr)
					&& Float.compare(min, max) > 0) {
				AppExtUtils.showToastShort(this, "价格范围输入有误");
			} else {
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			AppExtUtils.showToastShort(this, "价格范围输入有误");
		}

		return result;
	}

	/**
	 * At present the only check is the price check, so the brand selection does not affect whether
	 * confirm succeeds.
	 */
	private boolean validate() {
		boolean result = true;

		if (!validatePriceText()) {
			result = false;
		}
		return result;
	}

	private void onResetTextClick() {
		if (brandLayout.getChildCount() > 0) {
			for (int i = 0; i < brandLayout.getChildCount(); i++) {
				CheckBox checkbox = (CheckBox) brandLayout.getChildAt(i);
				// Unchecking fires onCheckedChanged, which clears the matching bean's flag too.
				// The price fields are not updated until confirm.
				checkbox.setChecked(false);
			}
		}
		minEdit.setText("");
		maxEdit.setText("");
	}

	private void onConfirmTextClick() {
		if (validate()) {
			Intent intent = new Intent();
			// The price strings are returned exactly as typed and may be empty.
			intent.putExtra(KEY_MIN_PRICE, minPriceStr);
			intent.putExtra(KEY_MAX_PRICE, maxPriceStr);
			intent.putParcelableArrayListExtra(KEY_BRAND_LIST,
					(ArrayList<? extends Parcelable>) brandList);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.clue_filter_reset_text:
			onResetTextClick();
			break;
		case R.id.clue_filter_confirm_text:
			onConfirmTextClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checkboxes without a tag are ignored.
		if (buttonView.getTag() != null) {
			BrandBean brandBean = (BrandBean) buttonView.getTag();
			brandBean.setChecked(isChecked);
		}
	}

}

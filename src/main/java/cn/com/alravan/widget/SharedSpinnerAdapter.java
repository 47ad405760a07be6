package cn.com.alravan.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One row per string for a Spinner; the selected position is the array index.
 */
public class SharedSpinnerAdapter extends ArrayAdapter<String> {

	public SharedSpinnerAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}

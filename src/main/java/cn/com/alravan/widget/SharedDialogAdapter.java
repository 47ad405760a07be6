package cn.com.alravan.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One plain text row per string, for AlertDialog.Builder.setAdapter: the click's which is the
 * array index.
 */
public class SharedDialogAdapter extends ArrayAdapter<String> {

	public SharedDialogAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}

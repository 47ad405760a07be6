/*
 * Binds an array of strings to a list in a dialog. Each row view is reused through a ViewHolder
 * kept in the view's tag.
 */
package cn.com.alravan.mine;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.alravan.R;

/**
 * Rows of the batch reply dialog: one text row per message.
 */
public class ReplyModelBatchDialogAdapter extends BaseAdapter {

	private Activity activity;
	private String[] messages;

	public ReplyModelBatchDialogAdapter(Activity activity, String[] messages) {
		this.activity = activity;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the list shows no rows instead of failing.
		return messages != null ? messages.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return messages[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since the strings have no ids of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.mine_reply_model_detail_batch_dialog_item, parent, false);
			holder = new ViewHolder();
			holder.messageText = (TextView) convertView.findViewById(R.id.dialog_message_text);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder from the inflate branch, so only the text
			// is set again below.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.messageText.setText(messages[position]);
		return convertView;
	}

	public class ViewHolder {
		public TextView messageText;
	}
}

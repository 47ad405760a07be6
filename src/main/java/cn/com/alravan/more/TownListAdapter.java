/*
 * Shows one district name per row from a list it shares with the caller, so changes the caller
 * makes to that list appear after notifyDataSetChanged.
 */
package cn.com.alravan.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.alravan.R;

import java.util.List;

/**
 * 区县列表：每行一个区县名。持有调用方传入的同一个列表，调用方 addAll 后 notifyDataSetChanged 即可刷新
 */
public class TownListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> data;

	public TownListAdapter(Context context, List<String> data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root has to be a TextView, since the bound view is cast to one;
		// recycled rows are rebound without inflating again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.town_list_item, parent, false);
		}
		((TextView) convertView).setText(data.get(position));
		return convertView;
	}
}

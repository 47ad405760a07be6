/*
 * Lays out the open cities as cells from an OpenCityListData and styles each bound cell as
 * selected or not by comparing its position with currPosition. currView tracks the cell view that
 * now shows the selection, so the activity can restyle it directly on a click. The setters change
 * state without refreshing the grid.
 */
package cn.com.alravan.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.model.OpenCityListData;

/**
 * 已开通城市的表格：每格一个城市名。选中的格子（currPosition / currView）为红底白字，其余为灰框灰字；
 * 点击时由 SelectCityActivity 切换样式并记录选中项
 */
public class SelectCityAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private OpenCityListData data;

	/**
	 * -1 matches no position, so no cell starts selected.
	 */
	private int currPosition = -1;
	private View currView;

	public SelectCityAdapter(Context context, OpenCityListData data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	public void setData(OpenCityListData data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// Null data gives zero cells, so getItem and getView are not called on it.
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_city_item, parent, false);
			holder = new ViewHolder();
			holder.itemText = (TextView) convertView.findViewById(R.id.selectcity_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.itemText.setText(data.get(position));
		if (position == currPosition) {
			holder.itemText.setTextColor(convertView.getResources().getColor(R.color.white_color));
			holder.itemText.setBackgroundResource(R.drawable.shared_button_solid_red_selector);
			currView = convertView;
		} else {
			holder.itemText.setTextColor(convertView.getResources().getColor(R.color.gray_color2));
			holder.itemText.setBackgroundResource(R.drawable.shared_button_hollow_gray6_selector);
			// A recycled view that held the selection now shows another city. If position 2
			// scrolls away and its view is rebound to position 14, currView is cleared so it no
			// longer points at an unselected cell.
			if (currView == convertView) {
				currView = null;
			}
		}
		return convertView;
	}

	public int getCurrPosition() {
		return currPosition;
	}

	public void setCurrPosition(int currPosition) {
		this.currPosition = currPosition;
	}

	public View getCurrView() {
		return currView;
	}

	public void setCurrView(View currView) {
		this.currView = currView;
	}

	public static class ViewHolder {
		public TextView itemText;
	}
}

/*
 * Backs the model list with its own ModelBean list and draws each row as a name plus a price cell
 * that depends on the model's status. setData clears the list and refills it, so the elements of
 * the caller's list are copied in and the caller's list object is not kept. getItemId returns the
 * position, which the list activity casts back to an index. getView reuses rows through a
 * ViewHolder stored as the view tag, then picks the price text and the visibility of willoutLayout
 * from the status.
 */
package cn.com.alravan.mine;

import android.content.Context;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.model.ModelBean;
import cn.com.alravan.widget.SpannableBuilder;

import java.util.ArrayList;
import java.util.List;

public class ReplyModelListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Never null; passing null to setData or addData leaves it empty or unchanged.
	 */
	private List<ModelBean> data = new ArrayList<ModelBean>();

	public ReplyModelListAdapter(Context context, List<ModelBean> data) {
		this.context = context;
		setData(data);
	}

	public void setData(List<ModelBean> data) {
		clearData();
		addData(data);
	}

	/**
	 * Returns the internal list itself, so changes made to it show up in the adapter.
	 */
	public List<ModelBean> getData() {
		return data;
	}

	public void addData(List<ModelBean> data) {
		if (data != null) {
			this.data.addAll(data);
		}
	}

	public void clearData() {
		data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; ReplyModelListActivity casts it back to an index into
		// this list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is given; otherwise the holder saved in
		// the tag spares the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_reply_model_list_item_layout, parent, false);
			holder = new ViewHolder();
			holder.modelText = (TextView) convertView.findViewById(R.id.reply_modellist_model_text);
			holder.priceText = (TextView) convertView.findViewById(R.id.reply_modellist_price_text);
			holder.willoutLayout = convertView.findViewById(R.id.reply_modellist_willout_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ModelBean modelBean = (ModelBean) getItem(position);
		// A null entry leaves the row's views as they were.
		if (modelBean != null) {
			holder.modelText.setText(modelBean.getName());
			// Statuses 1 and 3 show the price with its unit, 0 and 2 show fixed labels, and only 3
			// makes willoutLayout visible; any other value leaves priceText and willoutLayout as
			// the recycled row last had them.
			switch (modelBean.getStatus()) {
			case 0:
				holder.priceText.setText("未设置");
				holder.willoutLayout.setVisibility(View.GONE);
				break;
			case 1:
				configPriceText(holder.priceText, modelBean.getPrice(), "万");
				holder.willoutLayout.setVisibility(View.GONE);
				break;
			case 2:
				holder.priceText.setText("已过期");
				holder.willoutLayout.setVisibility(View.GONE);
				break;
			case 3:
				configPriceText(holder.priceText, modelBean.getPrice(), "万");
				holder.willoutLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
		return convertView;
	}

	/**
	 * Styles the price at 20 and the unit at 12, both in red; the true flag in AbsoluteSizeSpan
	 * makes these sizes dip rather than pixels. The price and the unit go to SpannableBuilder in
	 * that order, each with its own list of spans.
	 */
	private void configPriceText(TextView priceText, String priceStr, String unitStr) {
		List<Object> priceStyleList = new ArrayList<Object>();
		priceStyleList.add(new AbsoluteSizeSpan(20, true));
		priceStyleList.add(new ForegroundColorSpan(context.getResources().getColor(R.color.red_color)));

		List<Object> unitStyleList = new ArrayList<Object>();
		unitStyleList.add(new AbsoluteSizeSpan(12, true));
		unitStyleList.add(new ForegroundColorSpan(context.getResources().getColor(R.color.red_color)));

		SpannableBuilder spannableBuilder = new SpannableBuilder();
		spannableBuilder.addSpanStyle(priceStr, priceStyleList);
		spannableBuilder.addSpanStyle(unitStr, unitStyleList);
		priceText.setText(spannableBuilder.build());
	}

	private class ViewHolder {
		public TextView modelText;
		public TextView priceText;
		public View willoutLayout;
	}

}

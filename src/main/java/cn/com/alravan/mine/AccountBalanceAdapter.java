/*
 * Feeds balance-change rows to a ListView from a list the adapter owns. setData clears and refills
 * that list, and addData appends to it, so the caller's list object is never kept. getView
 * inflates each row view once and afterwards reuses its text views through a ViewHolder stored as
 * the view's tag.
 */
package cn.com.alravan.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.model.AccountBalanceData;
import cn.com.alravan.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountBalanceAdapter extends BaseAdapter {

	private Context context;
	private List<AccountBalanceData.AccountBalanceItemBean> data;

	public AccountBalanceAdapter(Context context, List<AccountBalanceData.AccountBalanceItemBean> data) {
		// Created before setData runs so that a null argument simply leaves the adapter empty.
		this.data = new ArrayList<AccountBalanceData.AccountBalanceItemBean>();
		this.context = context;
		setData(data);
	}

	public void setData(List<AccountBalanceData.AccountBalanceItemBean> data) {
		clearData();
		addData(data);
	}

	public List<AccountBalanceData.AccountBalanceItemBean> getData() {
		return this.data;
	}

	public void addData(List<AccountBalanceData.AccountBalanceItemBean> data) {
		// null is ignored, so setData(null) clears all rows and addData(null) changes nothing.
		if (data != null) {
			this.data.addAll(data);
		}
	}

	public void clearData() {
		this.data.clear();
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so the same id points to a different row after the data is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row view is inflated and its text views cached in the tag; a recycled view reuses
		// the cached holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_account_balance_item_layout, parent, false);
			holder = new ViewHolder();
			holder.dateText = (TextView) convertView.findViewById(R.id.balance_date_text);
			holder.descText = (TextView) convertView.findViewById(R.id.balance_desc_text);
			holder.moneyText = (TextView) convertView.findViewById(R.id.balance_money_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AccountBalanceData.AccountBalanceItemBean itemBean = (AccountBalanceData.AccountBalanceItemBean) getItem(position);
		if (itemBean != null) {

			holder.dateText.setText(itemBean.getDate());
			holder.descText.setText(itemBean.getDesc());
			// The formatted amount carries no sign; the minus or plus and the color come from
			// getSign below.
			String money = FormatUtils.formatPrice(itemBean.getChangeCashes());

			// sign 0: money out, sign 1: money in
			switch (itemBean.getSign()) {
			case 0:
				holder.moneyText.setTextColor(context.getResources().getColor(R.color.green_color));
				holder.moneyText.setText("-" + money + "元");
				break;
			case 1:
				holder.moneyText.setTextColor(context.getResources().getColor(R.color.red_color));
				holder.moneyText.setText("+" + money + "元");
				break;
			}
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView dateText;
		public TextView descText;
		public TextView moneyText;
	}

}

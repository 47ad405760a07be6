/*
 * Adapts a list of withdrawal records to rows showing the date, the amount as "提现：<money>元" with
 * the number in red, and a status text whose color depends on the status code. Each row is
 * inflated from cash_record_item on every getView call.
 */
package cn.com.alravan.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.beans.WithdrawsBean;
import cn.com.alravan.util.Util;

import java.util.List;

public class CashRecordAdapter extends BaseAdapter 
{

	private Context context;
	private List<WithdrawsBean.WithdrawsDataBean> data;
	
	public CashRecordAdapter(Context context,List<WithdrawsBean.WithdrawsDataBean> data) {
		this.context=context;
		this.data=data;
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
		// The row position doubles as the item ID.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used, so every call builds a new row.
		View view=LayoutInflater.from(context).inflate(R.layout.cash_record_item,null);
		TextView time=(TextView)view.findViewById(R.id.time);
		time.setText(data.get(position).getDatetime());
		TextView money=(TextView)view.findViewById(R.id.money);
		money.setText("提现："+data.get(position).getMoney()+"元");
		
		// The prefix "提现：" is three characters, so the number starts at index 3; for money "50"
		// the span covers indices 3 to 5.
		Util.modifyFontColorBySpannable(money, 3, 3+data.get(position).getMoney().length(), context.getResources().getColor(R.color.red_color));
		TextView status=(TextView)view.findViewById(R.id.status);
		status.setText(data.get(position).getDesc());
		String sta=data.get(position).getStatus();
		// Status "0" is gray, "1" is green, and any other value, including null, is red.
		if("0".equals(sta))
		{
			status.setTextColor(context.getResources().getColor(R.color.gray_color2));
		}
		else
		{
			if("1".equals(sta))
			{
				status.setTextColor(context.getResources().getColor(R.color.green_color1));
			}
			else
			{
				status.setTextColor(context.getResources().getColor(R.color.red_color));
			}
		}
		return view;
	}

}

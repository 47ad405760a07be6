/*
 * Draws one coupon row for each entry of the list it is given, holding that list by reference so
 * callers can change it in place and then notify. Each row shows the title and worth, plus a give
 * button that opens GiveCouponActivity with that row's item. Expired items are greyed out and
 * their button is disabled.
 */
package cn.com.alravan.mine;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.beans.GiftsListBean;

import java.io.Serializable;
import java.util.List;

public class GiftsListAdapter extends BaseAdapter{
	private Context context;
	private List<GiftsListBean.GiftsListDataBean> data;
	public GiftsListAdapter(Context context , List<GiftsListBean.GiftsListDataBean> data){
		this.context = context;
		this.data = data;
	}
	@Override
	public int getCount() {
		// The list must not be null, because getCount and getItem do no null check.
		return data.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.coupon_list_item, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView money = (TextView) view.findViewById(R.id.money);
		TextView price = (TextView) view.findViewById(R.id.price);
		TextView give = (TextView) view.findViewById(R.id.give_btn);
		// position is captured as final, so the listener sends this row's item, read from the list
		// at click time.
		give.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context,GiveCouponActivity.class);
				it.putExtra("bean", (Serializable) data.get(position));
				context.startActivity(it);
			}
		});
		// Rows that are not expired keep the layout's default colours and button, because each
		// call inflates a fresh view and nothing from an earlier expired row carries over.
		boolean expired = data.get(position).getExpired();
		if(expired){
			title.setTextColor(context.getResources().getColor(R.color.expired_text_color));
			money.setTextColor(context.getResources().getColor(R.color.expired_text_color));
			price.setTextColor(context.getResources().getColor(R.color.expired_text_color));
			give.setText("已过期");
			give.setTextColor(context.getResources().getColor(R.color.expired_text_color));
			give.setBackgroundResource(R.drawable.give_unvalid);
			give.setEnabled(false);
		}
		title.setText(data.get(position).getTitle()); 
		// The worth is followed by the 元 suffix; for example, a worth of 50 displays as "50 元".
		money.setText(data.get(position).getWorth()+" 元");
		
		return view;
	}

}

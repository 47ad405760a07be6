/*
 * Binds the rows built by IntegralOrdersActivity, maps keyed by pic, status, name, integral and
 * time, to list item views. The activity passes rows in with setData and reads them back with
 * getData when caching. The list is held by reference, so the activity's later addAll on that same
 * list shows up after notifyDataSetChanged. Each row starts an asynchronous load of its goods
 * picture.
 */
package cn.com.alravan.more;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IntegralOrdersAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private Context context;
	private LayoutInflater mInflater;

	public IntegralOrdersAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> item = data.get(position);
		// A new item view is inflated for every position and convertView is ignored, so each image
		// callback writes into the view created for its own row.
		convertView = mInflater.inflate(R.layout.integral_orders_item, null);
		final ImageView goods_img = (ImageView) convertView.findViewById(R.id.goods_img);
		// An empty or missing pic, status or name leaves the layout's default content in place.
		if (StringUtils.isNotEmpty((String) item.get("pic"))) {
			loadImage((String) item.get("pic"), goods_img);
		}

		TextView goods_exchange_status = (TextView) convertView.findViewById(R.id.goods_exchange_status);
		if (StringUtils.isNotEmpty((String) item.get("status"))) {
			goods_exchange_status.setText((String) item.get("status"));
		}

		TextView goods_name = (TextView) convertView.findViewById(R.id.goods_name);
		if (StringUtils.isNotEmpty((String) item.get("name"))) {
			goods_name.setText((String) item.get("name"));
		}

		TextView goods_need_integral = (TextView) convertView.findViewById(R.id.goods_need_integral);
		// getAdapterData stores integral as an Integer and time as a Long, and these casts depend
		// on those types. The time is formatted as year.month.day.
		goods_need_integral.setText("所需积分：" + (Integer) item.get("integral"));

		TextView goods_exchange_time = (TextView) convertView.findViewById(R.id.goods_exchange_time);
		goods_exchange_time.setText("兑换时间：" + Util.changeDate(((Long) item.get("time")).longValue(), "yyyy.MM.dd"));

		return convertView;
	}

	public List<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
	}

	/**
	 * Gets the shared loader from the application, so context must be an Activity. The image view
	 * is made visible only once the drawable arrives.
	 */
	private void loadImage(String imageUrl, final ImageView imageView) {
		AsyncImageLoader asyncImageLoader = ((GlobalVariable) ((Activity) context).getApplication()).getAsyncImageLoader();
		asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
}

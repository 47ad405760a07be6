/*
 * Turns the fragment's shared bid list into rows showing the avatar and name, prices, car model,
 * city and an optional reward. It holds the list by reference, so the fragment's in-place changes
 * appear after notifyDataSetChanged. Clickable views in each row are tagged with the row position
 * and bid id and routed to the fragment's onClick, which requires the fragment passed in to be a
 * BidListFragment.
 */
package cn.com.alravan.bids;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.beans.BidListBean.Bid;
import cn.com.alravan.util.AsyncImageLoader;

import java.util.List;

public class BidListFragmentAdapter extends BaseAdapter {

	private Context mContext = null;

	private Fragment mFragment = null;
	
	private List<Bid> data;

	/**
	 * Takes the context from the fragment's activity, so the adapter must be built after the
	 * fragment is attached.
	 */
	public BidListFragmentAdapter(Fragment mFragment,List<Bid> data) {
		this.mContext = mFragment.getActivity();
		this.mFragment = mFragment;
		this.data = data;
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
		// The position doubles as the id, so ids shift when rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflates a new row on each call.
		View view = LayoutInflater.from(mContext).inflate(R.layout.bid_list_item,
				null);
		
		Bid bean = data.get(position);
		
		ImageView userIcon = (ImageView) view.findViewById(R.id.iv_userIcon);
		
		loadImage(bean.getUser().getAvatar(), userIcon);
		
		TextView userName = (TextView) view.findViewById(R.id.tv_userName);
		userName.setText(bean.getUser().getName());

		TextView price = (TextView) view.findViewById(R.id.tv_price);
		price.setText(bean.getBuyer_price()+"元");
		
		TextView diffPrice = (TextView) view.findViewById(R.id.tv_diffPrice);
		diffPrice.setText(bean.getDiff_price()+"元");
		
		// price_plus picks the background for the difference: the high drawable when true, the low
		// one otherwise.
		if (bean.isPrice_plus()) {
			diffPrice.setBackgroundResource(R.drawable.bid_detail_price_change_high);
		}else {
			diffPrice.setBackgroundResource(R.drawable.bid_detail_price_change_low);
		}

		TextView carSeries = (TextView) view.findViewById(R.id.tv_carSeries);
		carSeries.setText(bean.getModel().getSeries().getName());
		
		TextView carModel = (TextView) view.findViewById(R.id.tv_carModel);
		carModel.setText(bean.getModel().getFull_name());

		TextView carPrice = (TextView) view.findViewById(R.id.tv_carPrice);
		carPrice.setText("指导价："+bean.getModel().getPrice()+"元");

		TextView carCity = (TextView) view.findViewById(R.id.tv_carCity);
		carCity.setText("上牌城市："+bean.getRegister_city());

		TextView carReward = (TextView) view.findViewById(R.id.tv_carReward);
		if (bean.isReward_show()) {

			carReward.setVisibility(View.VISIBLE);
			carReward.setText("成交奖励："+bean.getReward_money()+"元");

		} else {
			carReward.setVisibility(View.GONE);
		}

		TextView transaction = (TextView) view.findViewById(R.id.tv_transaction);
		// The fragment's onClick reads these tags to open the detail page or the reason dialog.
		transaction.setTag(R.id.bidListPosition, position);
		transaction.setTag(R.id.bidId, bean.getId());
		transaction.setOnClickListener((BidListFragment)mFragment);
		
		
		TextView detail = (TextView) view.findViewById(R.id.tv_detail);
		detail.setTag(R.id.bidListPosition, position);
		detail.setTag(R.id.bidId, bean.getId());
		detail.setOnClickListener((BidListFragment)mFragment);
		
		RelativeLayout detail_layout = (RelativeLayout) view.findViewById(R.id.rl_itemLayout);
		detail_layout.setTag(R.id.bidListPosition, position);
		detail_layout.setTag(R.id.bidId, bean.getId());
		detail_layout.setOnClickListener((BidListFragment)mFragment);
		
		view.setOnClickListener((BidListFragment)mFragment);
		return view;
	}

	/**
	 * Loads the avatar through the application-wide loader; the callback makes the view visible
	 * and sets the drawable when it arrives.
	 */
	private void loadImage(String url, final ImageView imageView) {

		((GlobalVariable) mContext.getApplicationContext())
				.getAsyncImageLoader().loadDrawable(url,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable) {

								imageView.setVisibility(View.VISIBLE);
								imageView.setImageDrawable(imageDrawable);
							}
						});
	}

}

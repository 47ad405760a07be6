/*
 * Binds a list of BargainBean records to list rows, each showing the user's avatar, an unread dot,
 * car series and model, guide and offered prices, an optional reward block and a remaining-time
 * countdown. getView inflates a row once, caches its child views in a ViewHolder, and on every
 * call rebinds them from the item at that position. Avatars load asynchronously, and a tag check
 * drops results that arrive after the row was reused for another item. Each running countdown
 * drives a Chronometer tick listener; when time runs out it posts a message to the adapter's
 * Handler, which calls notifyDataSetChanged so the row is rebound and its countdown hidden.
 */
package cn.com.alravan.bids;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.model.BargainBean;
import cn.com.alravan.model.ModelBean;
import cn.com.alravan.model.SeriesBean;
import cn.com.alravan.model.UserBean;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.util.Util;
import cn.com.alravan.utils.StringUtils;
import cn.com.alravan.widget.SpannableBuilder;

import java.util.ArrayList;
import java.util.List;

public class BargainListFragmentAdapter extends BaseAdapter {

	/**
	 * Bundle key that carries the row position from sendItemTimeoutMessage to onItemFinish.
	 */
	private static final String KEY_POSITION = "position";
	/**
	 * 倒计时结束
	 */
	private static final int MESSAGE_ITEM_FINISH = 1001;

	/**
	 * Backing list owned by the adapter; setData and addData copy the caller's elements into it
	 * instead of keeping the caller's list, and getData hands out this live list.
	 */
	private List<BargainBean> data = new ArrayList<BargainBean>();

	private Context context;

	private BargainListFragment bidListFragment;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the adapter, and onItemFinish runs on that thread.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			// 收到消息
			switch (msg.what) {
			// 倒计时结束
			case MESSAGE_ITEM_FINISH:
				// 更新视图
				onItemFinish(msg.getData());
				break;
			}
		};
	};

	public BargainListFragmentAdapter(BargainListFragment bidListFragment,
			List<BargainBean> data) {
		this.context = bidListFragment.getActivity();
		this.bidListFragment = bidListFragment;
		setData(data);
	}

	/**
	 * Replaces the contents but does not notify the list, so after calling it on a live adapter
	 * the caller must call notifyDataSetChanged; a null list leaves the adapter empty.
	 */
	public void setData(List<BargainBean> data) {
		clearData();
		addData(data);
	}

	public List<BargainBean> getData() {
		return data;
	}

	public void addData(List<BargainBean> data) {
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
		// The position doubles as the id, so ids change whenever setData or addData shifts the
		// items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View currView = convertView;
		if (currView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			currView = inflater.inflate(R.layout.bidlist_item_layout, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.avatarsImage = (ImageView) currView
					.findViewById(R.id.bidlist_item_avatars_image);
			viewHolder.pointImage = (ImageView) currView
					.findViewById(R.id.bargain_list_item_point_image);
			viewHolder.nameText = (TextView) currView
					.findViewById(R.id.bidlist_item_name_text);
			viewHolder.timeText = (TextView) currView
					.findViewById(R.id.bidlist_item_time_text);
			viewHolder.seriesText = (TextView) currView
					.findViewById(R.id.bidlist_item_series_text);
			viewHolder.modelText = (TextView) currView
					.findViewById(R.id.bidlist_item_model_text);
			viewHolder.guidePriceText = (TextView) currView
					.findViewById(R.id.bidlist_item_guideprice_text);
			viewHolder.cityText = (TextView) currView
					.findViewById(R.id.bidlist_item_city_text);
			viewHolder.offerpriceText = (TextView) currView
					.findViewById(R.id.bidlist_item_offerprice_text);
			viewHolder.rewardLayout = currView
					.findViewById(R.id.bidlist_item_reward_layout);
			viewHolder.rewardText = (TextView) currView
					.findViewById(R.id.bidlist_item_reward_text);
			viewHolder.salesText = (TextView) currView
					.findViewById(R.id.bidlist_item_sales_text);
			viewHolder.timeout_layout = (LinearLayout) currView
					.findViewById(R.id.timeout_layout);
			viewHolder.ch_time = (Chronometer) currView
					.findViewById(R.id.ch_time);
			viewHolder.timeout_help = (View) currView
					.findViewById(R.id.timeout_help);
			currView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) currView.getTag();
		}
		// Expects every bean to carry a non-null user bean and model bean, and the model a
		// non-null series bean; only the bean itself is checked for null.
		BargainBean bargainBean = (BargainBean) getItem(position);
		if (bargainBean != null) {
			UserBean userBean = bargainBean.getUserBean();
			ModelBean modelBean = bargainBean.getModelBean();
			SeriesBean seriesBean = modelBean.getSeriesBean();
			// 头像
			viewHolder.avatarsImage.setImageBitmap(null);
			// Clearing the bitmap just before this keeps a reused row from showing the previous
			// item's avatar until this load finishes.
			loadImage(viewHolder.avatarsImage, userBean.getAvatarsUrl(),
					R.drawable.default_user_avatar_s_n);
			// 点
			if (0 == bargainBean.getReadStatus()) {
				// A readStatus of 0 shows the dot; any other value hides it.
				viewHolder.pointImage.setVisibility(View.VISIBLE);
			} else {
				viewHolder.pointImage.setVisibility(View.GONE);
			}
			// 昵称
			viewHolder.nameText.setText(userBean.getNewNickname());
			// 时间
			viewHolder.timeText.setText(bargainBean.getTimeFormat());
			// 车系
			viewHolder.seriesText.setText(seriesBean.getName());
			// 车型
			viewHolder.modelText.setText(modelBean.getFullName());
			// 指导价
			viewHolder.guidePriceText.setText(modelBean.getPrice() + "元");
			// 所在城市
			viewHolder.cityText.setText(bargainBean.getCity());
			// 出价
			viewHolder.offerpriceText.setText(bargainBean.getPrice() + "元");
			// 奖励
			if (1 == bargainBean.getRewardStatus()) {
				// The reward block is shown only when rewardStatus is exactly 1, and a non-null
				// RewardBean is then expected.
				BargainBean.RewardBean rewardBean = bargainBean.getRewardBean();
				viewHolder.rewardLayout.setVisibility(View.VISIBLE);
				configRewardText(viewHolder.rewardText,
						rewardBean.getExtraMoney());
				configSalesText(viewHolder.salesText,
						rewardBean.getSalesNum());
			} else {
				viewHolder.rewardLayout.setVisibility(View.GONE);
			}
			// 剩余时间倒计时
			{
				// End time in seconds on the SystemClock.elapsedRealtime clock, so startTime has
				// to be on that clock for the subtraction to mean anything. Example: remaining 600
				// and start 5000 give an end of 5600; at an elapsed time of 5450 s the surplus is
				// 150 and the countdown shows, at 5600 s or later it is hidden.
				long endSecond = bargainBean.getRemaining_second()
						+ bargainBean.getStartTime();
				long surplusSecond = endSecond
						- (SystemClock.elapsedRealtime() / 1000);
				if (0 < surplusSecond) {
					viewHolder.timeout_layout.setVisibility(View.VISIBLE);
					viewHolder.ch_time.setText(Util.secToTime(surplusSecond));
					// Replaces any listener a reused row's chronometer had, so its ticks now
					// follow this item's position and end time.
					viewHolder.ch_time
							.setOnChronometerTickListener(new OnChronometerTickListenerImpl(
									position, endSecond));
					viewHolder.ch_time.start();
				} else {
					// Stopping matters for a reused row whose chronometer was still ticking for an
					// earlier item.
					viewHolder.ch_time.stop();
					viewHolder.timeout_layout.setVisibility(View.GONE);
				}
				viewHolder.timeout_help.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						bidListFragment.showBargainRemainingTimeHelpDialog();
					}
				});
			}
		}
		return currView;
	}

	/**
	 * Builds the reward line: the label in 14dp gray, then the amount with 元 in 18dp orange; sizes
	 * are in dip because the second AbsoluteSizeSpan argument is true.
	 */
	private void configRewardText(TextView rewardText, int extraMoney) {
		List<Object> normalStyleList = new ArrayList<Object>();
		normalStyleList.add(new AbsoluteSizeSpan(14, true));
		normalStyleList.add(new ForegroundColorSpan(context.getResources()
				.getColor(R.color.gray_color1)));
		List<Object> highlightStyleList = new ArrayList<Object>();
		highlightStyleList.add(new AbsoluteSizeSpan(18, true));
		highlightStyleList.add(new ForegroundColorSpan(context.getResources()
				.getColor(R.color.orange_color)));
		SpannableBuilder spannableBuilder = new SpannableBuilder();
		spannableBuilder.addSpanStyle("成交额外奖励：", normalStyleList);
		spannableBuilder.addSpanStyle(extraMoney + "元", highlightStyleList);
		rewardText.setText(spannableBuilder.build());
	}

	/**
	 * Builds the sales line: the salesperson count in 14dp orange, followed by the rest of the
	 * sentence in 14dp gray.
	 */
	private void configSalesText(TextView salesText, int salesNum) {
		List<Object> highlightStyleList = new ArrayList<Object>();
		highlightStyleList.add(new AbsoluteSizeSpan(14, true));
		highlightStyleList.add(new ForegroundColorSpan(context.getResources()
				.getColor(R.color.orange_color)));
		List<Object> normalStyleList = new ArrayList<Object>();
		normalStyleList.add(new AbsoluteSizeSpan(14, true));
		normalStyleList.add(new ForegroundColorSpan(context.getResources()
				.getColor(R.color.gray_color1)));
		SpannableBuilder spannableBuilder = new SpannableBuilder();
		spannableBuilder.addSpanStyle(String.valueOf(salesNum),
				highlightStyleList);
		spannableBuilder
				.addSpanStyle(" 位销售正在与客户议价中", normalStyleList);
		salesText.setText(spannableBuilder.build());
	}

	private void loadImage(ImageView imageView, String url, int defaultResId) {
		// The URL is stored as the view's tag before the request so the callback can later tell
		// whether the view still wants this image.
		imageView.setTag(url);
		if (StringUtils.isEmpty(url)) {
			imageView.setImageResource(defaultResId);
		} else {
			AsyncImageLoader imageLoader = GlobalVariable.getInstance()
					.getAsyncImageLoader();
			imageLoader.loadDrawable(url, new ImageCallbackImpl(imageView,
					defaultResId));
		}
	}

	/**
	 * 图片加载回调
	 */
	public class ImageCallbackImpl implements
			AsyncImageLoader.ImageCallback {

		private ImageView imageView;
		private int defaultResId;
		private Object tag;

		public ImageCallbackImpl(ImageView imageView, int defaultResId) {
			super();
			this.imageView = imageView;
			this.defaultResId = defaultResId;
			// Captures the tag at request time; imageLoaded compares it with the view's tag when
			// the result arrives.
			this.tag = imageView.getTag();
		}

		public void imageLoaded(Drawable drawable) {
			// If the row was rebound to another URL meanwhile, the late result is dropped so it
			// cannot overwrite the newer avatar; a null tag matches only a null tag.
			if (tag == null ? imageView.getTag() != null : !tag.equals(imageView.getTag())) {
				return;
			}
			if (null == drawable) {
				// A failed or empty load falls back to the default avatar.
				imageView.setImageResource(defaultResId);
			} else {
				imageView.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * 倒计时回调
	 */
	private class OnChronometerTickListenerImpl implements
			Chronometer.OnChronometerTickListener {

		private int position;
		private long endSecond;

		/**
		 * 构造方法
		 */
		public OnChronometerTickListenerImpl(int position, long endSecond) {
			this.position = position;
			this.endSecond = endSecond;
		}

		public void onChronometerTick(Chronometer chronometer) {
			// Recomputes the remainder from the clock on each tick instead of decrementing, so
			// missed or late ticks cause no drift; the text set here replaces the chronometer's
			// own count-up display.
			long now = (SystemClock.elapsedRealtime() / 1000);
			long surplusSecond = endSecond - now;
			chronometer.setText(Util.secToTime(surplusSecond));
			// Stopping before posting ends further ticks, so the row does not keep sending finish
			// messages.
			if (surplusSecond <= 0) {
				chronometer.stop();
				sendItemTimeoutMessage(position);
			}
		}
	}

	/**
	 * View复用对象
	 */
	public class ViewHolder {

		public ImageView avatarsImage;
		public ImageView pointImage;
		public TextView nameText;
		public TextView timeText;
		public TextView modelText;
		public TextView seriesText;
		public TextView guidePriceText;
		public TextView offerpriceText;
		public TextView cityText;
		public View rewardLayout;
		public TextView rewardText;
		public TextView salesText;
		public LinearLayout timeout_layout;
		public Chronometer ch_time;
		public View timeout_help;
	}

	/**
	 * Goes through the handler instead of calling onItemFinish directly, so the refresh runs after
	 * the current tick callback has returned rather than inside it.
	 */
	public void sendItemTimeoutMessage(int position) {
		// 构造数据
		Bundle data = new Bundle();
		// 位置
		data.putInt(KEY_POSITION, position);
		// 构造消息
		Message message = handler.obtainMessage(MESSAGE_ITEM_FINISH);
		// 设置数据
		message.setData(data);
		// 发送
		handler.sendMessage(message);
	}

	/**
	 * Rebinds every visible row; the one whose time ran out now computes a surplus of zero or less
	 * in getView and hides its countdown. A null bundle is ignored.
	 */
	private void onItemFinish(Bundle data) {
		if (null != data) {
			int position = data.getInt(KEY_POSITION);
			// 更新
			notifyDataSetChanged();
		}
	}
}

/*
 * Adapts an internally owned list of BargainBean rows for the order list. setData replaces the
 * contents and addData appends, both ignoring null input, and the list position doubles as the
 * item id. getView reuses rows through a ViewHolder kept in the view tag, and it asks the activity
 * for the bargain type to choose the name field and the price label. Avatars load asynchronously,
 * and each callback checks the view's tag so that a recycled row ignores stale images.
 */
package cn.com.alravan.bids;

import android.graphics.drawable.Drawable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.model.BargainBean;
import cn.com.alravan.model.ModelBean;
import cn.com.alravan.model.SeriesBean;
import cn.com.alravan.model.UserBean;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.utils.StringUtils;
import cn.com.alravan.widget.SpannableBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 已成交或已失效竞价详情界面适配器
 * 
 * 
 */
public class BargainOrderListAdapter extends BaseAdapter {

	/**
	 * 标签，取自类名
	 */
	public static final String	TAG		= BargainOrderListAdapter.class.getSimpleName();

	/**
	 * Activity对象
	 */
	private BargainOrderListActivity		activity;
	// 竞单中保存的数据(成交或者失效的竞单信息)
	private List<BargainBean> data = new ArrayList<BargainBean>();// 装的是一条条的竞单信息

	/*********************************************************
	 * 构造方法
	 *********************************************************/

	public BargainOrderListAdapter(BargainOrderListActivity activity, List<BargainBean> data) {
		// Passing null, as the activity does, leaves an empty list until setData is called again.
		this.activity = activity;
		this.setData(data);
	}

	/*********************************************************
	 * 数据处理
	 *********************************************************/

	/**
	 * 设置数据
	 * 
	 * @param data
	 *            数据对象
	 */
	public void setData(List<BargainBean> data) {
		// Clears first, so passing null empties the list instead of leaving the old rows.
		this.clearData();
		this.addData(data);
	}
	
	/**
	 * 获取数据
	 * 
	 * @return 数据对象
	 */
	public List<BargainBean> getData() {
		return data;
	}

	/**
	 * 增加Data
	 * 
	 * @param data
	 *            Data对象
	 */
	public void addData(List<BargainBean> data) {
		// Entries are copied into the adapter's own list, so later changes to the caller's list do
		// not affect the rows.
		if (data != null) {
			this.data.addAll(data);
		}
	}

	/**
	 * 清除数据
	 */
	public void clearData() {
		this.data.clear();

	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int location) {
		// Out-of-range positions throw IndexOutOfBoundsException from ArrayList.get.
		return this.data.get(location);
	}

	@Override
	public long getItemId(int location) {
		// The activity treats the id from item clicks as this position.
		return location;
	}

	/**
	 * 获取指定位置的列表项视图
	 * 
	 * @param pos
	 *            位置
	 * @param paramView
	 *            可重用的列表项视图
	 * @param paramViewGroup
	 *            列表的父视图
	 * @return 列表项视图
	 */
	@Override
	public View getView(int pos, View paramView, ViewGroup paramViewGroup) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder in the tag, so the lookups run once for
		// each inflated row.
		if (paramView == null) {// 如果这个视图是第一次出现就需要把它创建
			paramView = LayoutInflater.from(activity).inflate(R.layout.bargain_list_listview_item_layout, paramViewGroup, false);
			holder = new ViewHolder();
			holder.avatarsImage = (ImageView) paramView.findViewById(R.id.bargain_list_item_avatars_image);
			holder.pointImage = (ImageView) paramView.findViewById(R.id.bargain_list_item_point_image);
			holder.nameText = (TextView) paramView.findViewById(R.id.bargain_list_item_name_text);
			holder.statusText = (TextView) paramView.findViewById(R.id.bargain_list_item_status_text);
			holder.rewardImage = (ImageView) paramView.findViewById(R.id.bargain_list_item_reward_image);
			holder.modelText = (TextView) paramView.findViewById(R.id.bargain_list_item_model_text);
			holder.priceText = (TextView) paramView.findViewById(R.id.bargain_list_item_price_text);
			paramView.setTag(holder);
		} else {
			holder = (ViewHolder) paramView.getTag();
		}
		
		// 获取当前位置的竞单数据
		BargainBean bargainBean = (BargainBean) this.getItem(pos);
		if (bargainBean != null) {
			// 获取用户、车型和车系
			UserBean userBean = bargainBean.getUserBean();
			ModelBean modelBean = bargainBean.getModelBean();
			SeriesBean seriesBean = modelBean.getSeriesBean();

			// 加载user的头像图片并显示
			this.loadImage(holder.avatarsImage, userBean.getAvatarsUrl(), R.drawable.default_user_avatar_s_n);
			// 判断是否已读,显示红点
			if (0 == bargainBean.getReadStatus()) {
				// A read status of 0 means unread and shows the dot; the activity sets it to 1 on
				// click.
				holder.pointImage.setVisibility(View.VISIBLE);
			} else {
				holder.pointImage.setVisibility(View.GONE);
			}
			
			//设置成交价的显示形式
			if(2 == activity.getBargainType()){
				// Type 2 (closed) shows getNickname with the "成交价：" label; every other type shows
				// getNewNickname with "客户出价：".
				holder.nameText.setText(userBean.getNickname());
				this.configPriceText(holder.priceText, "成交价：", bargainBean.getPrice());//给priceText
			}else{
				holder.nameText.setText(userBean.getNewNickname());
				this.configPriceText(holder.priceText, "客户出价：", bargainBean.getPrice());
			}

			// 是否有商家送优惠券
			if (1 == bargainBean.getRewardStatus()) {
				holder.rewardImage.setVisibility(View.VISIBLE);
			} else {
				holder.rewardImage.setVisibility(View.GONE);
			}

			holder.statusText.setText(bargainBean.getStatusDesc());// 设置竞单的状态
			// The model line is the series name and the model's full name, joined by one space.
			holder.modelText.setText(seriesBean.getName() + " " + modelBean.getFullName());
		}
		return paramView;
	}

	/**
	 * 配置价格文本（标签、价格和单位“元”组成的整体串）
	 * 
	 * @param priceText
	 *            被设置的控件
	 * @param text1
	 *            前面的标签内容
	 * @param text2
	 *            后面的价格内容
	 */
	private void configPriceText(TextView priceText, String text1, String text2) {

		// Builds three segments, all 16dp since the second AbsoluteSizeSpan argument means dip: a
		// gray label, then a red price, then a red "元". For example "成交价：" + "120000" + "元".
		List<Object> styleList1 = new ArrayList<Object>();
		styleList1.add(new AbsoluteSizeSpan(16, true));
		styleList1.add(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.gray_color6)));

		List<Object> styleList2 = new ArrayList<Object>();
		styleList2.add(new AbsoluteSizeSpan(16, true));
		styleList2.add(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.red_color)));

		List<Object> styleList3 = new ArrayList<Object>();
		styleList3.add(new AbsoluteSizeSpan(16, true));
		styleList3.add(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.red_color)));

		SpannableBuilder builder = new SpannableBuilder();
		builder.addSpanStyle(text1, styleList1);
		builder.addSpanStyle(text2, styleList2);
		builder.addSpanStyle("元", styleList3);
		priceText.setText(builder.build());

	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 *            被设置的控件
	 * @param url
	 *            图片地址
	 * @param defaultResId
	 *            默认图片资源ID
	 */
	private void loadImage(ImageView imageView, String url, int defaultResId) {
		// The URL is set as the tag before loading so that ImageCallbackImpl can tell whether the
		// row was rebound in the meantime.
		imageView.setTag(url);
		if (StringUtils.isEmpty(url)) {
			imageView.setImageResource(defaultResId);
		} else {
			// The default avatar is shown while loading so that a recycled row does not keep the
			// previous user's image.
			imageView.setImageResource(defaultResId);
			AsyncImageLoader asyncImageLoader = GlobalVariable.getInstance().getAsyncImageLoader();
			asyncImageLoader.loadDrawable(url, new ImageCallbackImpl(imageView, defaultResId));
		}
	}

	/**
	 * 
	 * 图片加载回调处理
	 * 
	 * 
	 */
	public class ImageCallbackImpl implements AsyncImageLoader.ImageCallback {

		private ImageView	imageView;
		private int			defaultResId;
		private Object		tag;

		public ImageCallbackImpl(ImageView imageView, int defaultResId) {
			this.imageView = imageView;
			this.defaultResId = defaultResId;
			// Captures the tag at request time for the comparison in imageLoaded.
			this.tag = imageView.getTag();
		}

		@Override
		public void imageLoaded(Drawable bitmap) {
			// This is a reference comparison, so the result is dropped if the view got another tag
			// object after the request.
			if (imageView.getTag() != tag) {
				return;
			}
			// A failed load with a null result falls back to the default resource.
			if (bitmap == null) {
				imageView.setImageResource(defaultResId);
			} else {
				imageView.setImageDrawable(bitmap);
			}
		}
	};

	/*********************************************************
	 * 类中类和内部接口
	 *********************************************************/

	private class ViewHolder {

		public ImageView	avatarsImage;
		public ImageView	pointImage;
		public TextView		nameText;
		public TextView		statusText;
		public ImageView	rewardImage;
		public TextView		modelText;
		public TextView		priceText;
	}

}

/*
 * Turns a list of BargainChatBean entries into ListView rows for BargainChatListActivity, choosing
 * a row layout from each bean's type code and binding buyer, seller, vehicle, price and content
 * fields into reused view holders. getView dispatches on type: 1 and 10 go to
 * BargainChatActionViewHolder, 2 to a plain prompt row, 5 to 7 to offer rows, 8 to accepted rows
 * and 9 to transacted rows. Clickable areas get the row position as their tag and this adapter as
 * their listener, so onClick reads the tag back and routes by view id and bean type to activity
 * methods. The list is changed through setData, addData, clearData and removeItem, none of which
 * calls notifyDataSetChanged, so callers must refresh the list view themselves.
 */
package cn.com.alravan.bids;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.model.BargainBean;
import cn.com.alravan.model.BargainChatBean;
import cn.com.alravan.model.BargainChatBean.BargainChatBlockBean;
import cn.com.alravan.model.BargainChatBean.BargainChatContentBean;
import cn.com.alravan.model.ModelBean;
import cn.com.alravan.model.SeriesBean;
import cn.com.alravan.model.UserBean;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.utils.StringUtils;
import cn.com.alravan.utils.TimeExtUtils;
import cn.com.alravan.widget.SpannableBuilder;

import java.util.ArrayList;
import java.util.List;

public class BargainChatListAdapter extends BaseAdapter implements View.OnClickListener {
    /** 日志打印标识 */
    public static final String TAG = BargainChatListAdapter.class.getSimpleName();
    
    /**
     * Owned by the adapter: addData copies the caller's elements in with addAll, so later changes
     * to the caller's list are not seen here.
     */
    private List<BargainChatBean> data = new ArrayList<BargainChatBean>();
    
    /**
     * Used to inflate rows, to resolve colors, and as the target of every click action.
     */
    private BargainChatListActivity activity;
    
    /**
     * 构造方法
     * */
    public BargainChatListAdapter(BargainChatListActivity activity, List<BargainChatBean> data) {
	this.activity = activity;
	// A null list leaves the adapter empty, because addData ignores null.
	setData(data);
    }
    
    public void setData(List<BargainChatBean> data) {
	// Clearing first makes setData replace the contents rather than append to them.
	clearData();
	addData(data);
    }
    
    /**
     * Returns the live internal list, so changes made through it change what the adapter shows.
     */
    public List<BargainChatBean> getData() {
	return this.data;
    }
    
    /**
     * Appends in the given order; duplicates are kept and null is ignored.
     */
    public void addData(List<BargainChatBean> data) {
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
	// An out-of-range position throws from ArrayList.get; getView and every click handler go
	// through this method.
	return data.get(position);
    }

    @Override
    public long getItemId(int position) {
	// Ids are plain positions, so they shift whenever an item is removed.
	return position;
    }
    
    public void removeItem(int position) {
	// Removes by index, so later items move down by one; click tags set during earlier binding
	// still hold the old positions until those rows are bound again.
	data.remove(position);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	View view = null;
	BargainChatBean bean = (BargainChatBean) getItem(position);
	// Several type codes share one layout; for the offer types 5, 6 and 7 the side shown is chosen
	// inside getOfferView.
	switch (bean.getType()) {
	case 1:
	case 10:
	    // A new BargainChatActionViewHolder is built with the activity on each call and handed the
	    // recycled view and the bean.
	    view = new BargainChatActionViewHolder(activity).getView(position, convertView, parent, bean);
	    break;
	case 2:
	    view = getPromptView(position, convertView, parent, bean);
	    break;
	case 5:
	case 6:
	case 7:
	    view = getOfferView(position, convertView, parent, bean);
	    break;
	case 8:
	    view = getAcceptedView(position, convertView, parent, bean);
	    break;
	case 9:
	    view = getTransactedView(position, convertView, parent, bean);
	    break;
	default:
	    break;
	}
	return view;
    }
    
    /**
     * Binds action rows (types 1 and 10) into the action layout, showing either the seller side
     * with text or a packet panel, or the buyer side with text.
     */
    private View getActionView(int position, View convertView, ViewGroup parent, BargainChatBean bean) {
	ActionViewHolder holder = null;
	// A recycled view from another row type carries a different holder class, so the instanceof
	// test forces a fresh inflation instead of a failing cast.
	if (convertView == null || !(convertView.getTag() instanceof ActionViewHolder)) {
	    convertView = LayoutInflater.from(activity).inflate(R.layout.bargain_chat_listview_action_item_layout, parent, false);
	    holder = new ActionViewHolder();
	    holder.buyerLayout = convertView.findViewById(R.id.bargain_chat_item_buyer_layout);
	    holder.buyerAvatarsImage = (ImageView) convertView.findViewById(R.id.bargain_chat_item_buyeravatars_image);
	    holder.buyerNameText = (TextView) convertView.findViewById(R.id.bargain_chat_item_buyername_text);
	    holder.sellerLayout = convertView.findViewById(R.id.bargain_chat_item_seller_layout);
	    holder.sellerAvatarsImage = (ImageView) convertView.findViewById(R.id.bargain_chat_item_selleravatars_image);
	    holder.sellerNameText = (TextView) convertView.findViewById(R.id.bargain_chat_item_sellername_text);
	    holder.timeText = (TextView) convertView.findViewById(R.id.bargain_chat_item_time_text);
	    holder.contentLayout = convertView.findViewById(R.id.bargain_chat_item_content_layout);
	    holder.contentText = (TextView) convertView.findViewById(R.id.bargain_chat_item_content_text);
	    holder.packetLayout = convertView.findViewById(R.id.bargain_chat_item_packet_layout);
	    holder.messageText = (TextView) convertView.findViewById(R.id.bargain_chat_item_message_text);
	    holder.tipsText = (TextView) convertView.findViewById(R.id.bargain_chat_item_tips_text);
	    convertView.setTag(holder);
	} else {
	    holder = (ActionViewHolder) convertView.getTag();
	}
	
	// A recycled view may still carry a listener from a row where that area was clickable;
	// clearing all four first means each branch below enables only its own areas.
	holder.buyerLayout.setOnClickListener(null);
	holder.sellerLayout.setOnClickListener(null);
	holder.contentLayout.setOnClickListener(null);
	holder.packetLayout.setOnClickListener(null);
	
	if (bean != null) {
	    BargainChatBlockBean blockBean = bean.getBlockBean();
	    BargainChatContentBean contentBean = blockBean.getContentBean();
	    UserBean buyerBean = blockBean.getBuyerBean();
	    switch (bean.getType()) {
	    case 1:
		// Any category other than 1 shows the seller side using blockBean.getUserBean(), not
		// getSellerBean(); category 1 shows the buyer side.
		if (1 != blockBean.getCategory()) {
		    UserBean sellerBean = blockBean.getUserBean();
		    // 加载用户头像图片的处理
		    loadImage(holder.sellerAvatarsImage, sellerBean.getAvatarsUrl(), R.drawable.default_user_avatar_l_n);
		    holder.sellerNameText.setText(sellerBean.getName());
		    // The seller area is clickable only when the user's click state is exactly 1.
		    if (1 == sellerBean.getClickState()) {
			holder.sellerLayout.setTag(position);
			holder.sellerLayout.setOnClickListener(this);
		    } else {
			holder.sellerLayout.setOnClickListener(null);
		    }
		    
		    holder.buyerLayout.setVisibility(View.GONE);
		    holder.sellerLayout.setVisibility(View.VISIBLE);
		    
		    // 内容类型为7时显示红包布局
		    if (7 == contentBean.getContentType()) {
			holder.messageText.setText(contentBean.getContent());
			holder.tipsText.setText(contentBean.getTips());
			holder.packetLayout.setTag(position);
			holder.packetLayout.setOnClickListener(this);
			holder.contentLayout.setVisibility(View.GONE);			
			holder.packetLayout.setVisibility(View.VISIBLE);
		    } else {
			// Passing null as the second piece leaves only the content, styled gray at 14dip by
			// configContentText.
			configContentText(holder.contentText, contentBean.getContent(), null);		
			holder.contentLayout.setVisibility(View.VISIBLE);			
			holder.packetLayout.setVisibility(View.GONE);
		    }
		} else {
		    loadImage(holder.buyerAvatarsImage, buyerBean.getAvatarsUrl(), R.drawable.default_user_avatar_s_n);
		    holder.buyerNameText.setText(buyerBean.getName());
		    holder.buyerLayout.setTag(position);
		    holder.buyerLayout.setOnClickListener(this);
		    
		    holder.buyerLayout.setVisibility(View.VISIBLE);
		    holder.sellerLayout.setVisibility(View.GONE);
		    
		    configContentText(holder.contentText, contentBean.getContent(), null);
		    holder.contentLayout.setVisibility(View.VISIBLE);
		    holder.packetLayout.setVisibility(View.GONE);
		}
		break;
	    case 10:
		loadImage(holder.buyerAvatarsImage, buyerBean.getAvatarsUrl(), R.drawable.default_user_avatar_s_n);
		holder.buyerNameText.setText(buyerBean.getName());
		holder.buyerLayout.setTag(position);
		holder.buyerLayout.setOnClickListener(this);
		
		holder.buyerLayout.setVisibility(View.VISIBLE);
		holder.sellerLayout.setVisibility(View.GONE);
		
		// With null content only the fixed link text is shown, in blue; a click on it reaches
		// onContentItemClick, which for type 10 starts the survey screen.
		configContentText(holder.contentText, null, "查看客户购车信息》");
		holder.contentLayout.setTag(position);
		holder.contentLayout.setOnClickListener(this);
		holder.contentLayout.setVisibility(View.VISIBLE);
		holder.packetLayout.setVisibility(View.GONE);
		break;
	    default:
		break;
	    }
	    
	    // createTime holds seconds; multiplying by 1000L gives milliseconds in long arithmetic, so
	    // 1,500,000,000 s becomes 1,500,000,000,000 ms without the overflow an int product would
	    // hit.
	    holder.timeText.setText(TimeExtUtils.getDateTimeStr(bean.getCreateTime() * 1000L, "MM-dd HH:mm"));
	}
	
	return convertView;
    }
    
    /**
     * Prompt rows (type 2) show only the content text and register no click handling.
     */
    private View getPromptView(int position, View convertView, ViewGroup parent, BargainChatBean bean) {
	PromptViewHolder holder = null;
	if (convertView == null || !(convertView.getTag() instanceof PromptViewHolder)) {
	    convertView = LayoutInflater.from(activity).inflate(R.layout.bargain_chat_listview_prompt_item_layout, parent, false);
	    holder = new PromptViewHolder();
	    holder.contentText = (TextView) convertView.findViewById(R.id.bargain_chat_item_content_text);
	    convertView.setTag(holder);
	} else {
	    holder = (PromptViewHolder) convertView.getTag();
	}
	
	if (bean != null) {
	    BargainChatBlockBean blockBean = bean.getBlockBean();
	    BargainChatContentBean contentBean = blockBean.getContentBean();
	    holder.contentText.setText(contentBean.getContent());
	}
	
	return convertView;
    }
    
    /**
     * Binds offer rows (types 5, 6, 7): 5 and 6 are shown on the buyer side, 7 on the seller side,
     * and invalid offers are greyed out.
     */
    private View getOfferView(int position, View convertView, ViewGroup parent, BargainChatBean bean) {
	OfferViewHolder holder = null;
	if (convertView == null || !(convertView.getTag() instanceof OfferViewHolder)) {
	    convertView = LayoutInflater.from(activity).inflate(R.layout.bargain_chat_listview_offer_item_layout, parent, false);
	    holder = new OfferViewHolder();
	    holder.buyerLayout = convertView.findViewById(R.id.bargain_chat_item_buyer_layout);
	    holder.buyerAvatarsImage = (ImageView) convertView.findViewById(R.id.bargain_chat_item_buyeravatars_image);
	    holder.buyerNameText = (TextView) convertView.findViewById(R.id.bargain_chat_item_buyername_text);
	    holder.sellerLayout = convertView.findViewById(R.id.bargain_chat_item_seller_layout);
	    holder.sellerAvatarsImage = (ImageView) convertView.findViewById(R.id.bargain_chat_item_selleravatars_image);
	    holder.sellerNameText = (TextView) convertView.findViewById(R.id.bargain_chat_item_sellername_text);
	    holder.timeText = (TextView) convertView.findViewById(R.id.bargain_chat_item_time_text);
	    holder.contentLayout = convertView.findViewById(R.id.bargain_chat_item_content_layout);
	    holder.depositText = (TextView) convertView.findViewById(R.id.bargain_chat_item_deposit_text);
	    holder.modelText = (TextView) convertView.findViewById(R.id.bargain_chat_item_model_text);
	    holder.cityText = (TextView) convertView.findViewById(R.id.bargain_chat_item_city_text);
	    // The layout's own background and text colors are captured once at inflation, so a
	    // recycled row that was greyed for an invalid offer can be restored in the valid branch.
	    holder.depositBackground = holder.depositText.getBackground();
	    holder.modelTextColors = holder.modelText.getTextColors();
	    holder.cityTextColors = holder.cityText.getTextColors();
	    holder.priceText = (TextView) convertView.findViewById(R.id.bargain_chat_item_price_text);
	    holder.contentText = (TextView) convertView.findViewById(R.id.bargain_chat_item_content_text);
	    convertView.setTag(holder);
	} else {
	    holder = (OfferViewHolder) convertView.getTag();
	}
	
	// Reset for the same reason as in the action row: a recycled view may keep a listener from an
	// earlier row.
	holder.buyerLayout.setOnClickListener(null);
	holder.sellerLayout.setOnClickListener(null);
	holder.contentLayout.setOnClickListener(null);
	
	if (bean != null) {
	    BargainChatBlockBean blockBean = bean.getBlockBean();
	    UserBean buyerBean = blockBean.getBuyerBean();
	    UserBean sellerBean = blockBean.getSellerBean();
	    BargainBean bargainBean = blockBean.getBargainBean();
	    SeriesBean seriesBean = bargainBean.getSeriesBean();
	    ModelBean modelBean = bargainBean.getModelBean();
	    
	    switch (bean.getType()) {
	    case 5:
	    case 6:
		// INVISIBLE on the other side keeps its space in the layout, unlike GONE, so the bubble
		// stays in place.
		holder.buyerLayout.setVisibility(View.VISIBLE);
		loadImage(holder.buyerAvatarsImage, buyerBean.getAvatarsUrl(), R.drawable.default_user_avatar_s_n);
		holder.buyerNameText.setText(buyerBean.getName());
		
		holder.sellerLayout.setVisibility(View.INVISIBLE);
		holder.timeText.setGravity(Gravity.LEFT);
		
		// Only type 6 shows the deposit label, filled from the block title; type 5 hides it so a
		// recycled row does not keep it.
		if (bean.getType() == 6) {
		    holder.depositText.setText(blockBean.getTitle());
		    holder.depositText.setVisibility(View.VISIBLE);
		} else {
		    holder.depositText.setVisibility(View.GONE);
		}
		
		holder.buyerLayout.setTag(position);
		holder.buyerLayout.setOnClickListener(this);
		break;
	    // Seller-side mirror of types 5 and 6, with the time aligned right instead of left.
	    case 7:
		holder.buyerLayout.setVisibility(View.INVISIBLE);
		
		holder.sellerLayout.setVisibility(View.VISIBLE);
		loadImage(holder.sellerAvatarsImage, sellerBean.getAvatarsUrl(), R.drawable.default_user_avatar_l_n);
		holder.sellerNameText.setText(sellerBean.getName());
		holder.timeText.setGravity(Gravity.RIGHT);
		
		holder.depositText.setVisibility(View.GONE);
		
		holder.sellerLayout.setTag(position);
		holder.sellerLayout.setOnClickListener(this);
		break;
	    default:
		break;
	    }
	    
	    holder.timeText.setText(TimeExtUtils.getDateTimeStr(bean.getCreateTime() * 1000L, "MM-dd HH:mm"));
	    // The model line is the series name, a space, then the model's full name.
	    holder.modelText.setText(seriesBean.getName() + " " + modelBean.getFullName());
	    holder.cityText.setText("上牌城市：" + bargainBean.getCity());
	    
	    // The content area is clickable for every offer type, whether or not the offer is invalid.
	    holder.contentLayout.setTag(position);
	    holder.contentLayout.setOnClickListener(this);
	    
	    // Invalid types 5 and 7 use gray_color6 and type 6 uses gray_color3; each branch sets
	    // every styled field so no color from a previous row survives recycling.
	    if (bean.isInvalid()) {
		switch (bean.getType()) {
		case 5:
		case 7:
		    holder.depositText.setBackgroundResource(R.drawable.shared_solid_gray4_rounded_normal);
		    holder.modelText.setTextColor(activity.getResources().getColor(R.color.gray_color6));
		    holder.cityText.setTextColor(activity.getResources().getColor(R.color.gray_color6));
		    
		    configPriceText(holder.priceText, "出价：", R.color.gray_color6, bargainBean.getPrice(), R.color.gray_color6);
		    configContentText(holder.contentText, bargainBean.getTagListStr(), R.color.gray_color6, "查看购车方案》", R.color.gray_color6);
		    break;
		case 6:
		    holder.depositText.setBackgroundResource(R.drawable.shared_solid_gray4_rounded_normal);
		    holder.modelText.setTextColor(activity.getResources().getColor(R.color.gray_color3));
		    holder.cityText.setTextColor(activity.getResources().getColor(R.color.gray_color3));
		    
		    configPriceText(holder.priceText, "出价：", R.color.gray_color3, bargainBean.getPrice(), R.color.gray_color3);
		    configContentText(holder.contentText, bargainBean.getTagListStr(), R.color.gray_color3, "查看购车方案》", R.color.gray_color3);
		    break;
		default:
		    break;
		}
	    } else {
		// Restores the styling captured at inflation; without this a row reused after an invalid
		// offer would stay grey.
		holder.depositText.setBackgroundDrawable(holder.depositBackground);
		holder.modelText.setTextColor(holder.modelTextColors);
		holder.cityText.setTextColor(holder.cityTextColors);
		configPriceText(holder.priceText, "出价：", bargainBean.getPrice());
		configContentText(holder.contentText, bargainBean.getTagListStr(), "查看购车方案》");
	    }
	}
	
	return convertView;
    }
    
    /**
     * Binds accepted rows (type 8): both parties are shown, the price comes from getPrice, and the
     * buyer, seller and content areas are all clickable.
     */
    private View getAcceptedView(int position, View convertView, ViewGroup parent, BargainChatBean bean) {
	AcceptedViewHolder holder = null;
	if (convertView == null || !(convertView.getTag() instanceof AcceptedViewHolder)) {
	    convertView = LayoutInflater.from(activity).inflate(R.layout.bargain_chat_listview_accepted_item_layout, parent, false);
	    holder = new AcceptedViewHolder();
	    holder.contentLayout = convertView.findViewById(R.id.bargain_chat_item_content_layout);
	    holder.timeText = (TextView) convertView.findViewById(R.id.bargain_chat_item_time_text);
	    holder.buyerLayout = convertView.findViewById(R.id.bargain_chat_item_buyer_layout);
	    holder.buyerAvatarsImage = (ImageView) convertView.findViewById(R.id.bargain_chat_item_buyeravatars_image);
	    holder.buyerNameText = (TextView) convertView.findViewById(R.id.bargain_chat_item_buyername_text);
	    holder.sellerLayout = convertView.findViewById(R.id.bargain_chat_item_seller_layout);
	    holder.sellerAvatarsImage = (ImageView) convertView.findViewById(R.id.bargain_chat_item_selleravatars_image);
	    holder.sellerNameText = (TextView) convertView.findViewById(R.id.bargain_chat_item_sellername_text);
	    holder.modelText = (TextView) convertView.findViewById(R.id.bargain_chat_item_model_text);
	    holder.cityText = (TextView) convertView.findViewById(R.id.bargain_chat_item_city_text);
	    holder.priceText = (TextView) convertView.findViewById(R.id.bargain_chat_item_price_text);
	    holder.contentText = (TextView) convertView.findViewById(R.id.bargain_chat_item_content_text);
	    convertView.setTag(holder);
	} else {
	    holder = (AcceptedViewHolder) convertView.getTag();
	}
	
	// Listeners are cleared before rebinding so a recycled view does not keep them when bean is
	// null.
	holder.buyerLayout.setOnClickListener(null);
	holder.sellerLayout.setOnClickListener(null);
	holder.contentLayout.setOnClickListener(null);
	
	if (bean != null) {
	    BargainChatBlockBean blockBean = bean.getBlockBean();
	    UserBean buyerBean = blockBean.getBuyerBean();
	    UserBean sellerBean = blockBean.getSellerBean();
	    BargainBean bargainBean = blockBean.getBargainBean();
	    SeriesBean seriesBean = bargainBean.getSeriesBean();
	    ModelBean modelBean = bargainBean.getModelBean();
	    
	    holder.timeText.setText(TimeExtUtils.getDateTimeStr(bean.getCreateTime() * 1000L, "MM-dd HH:mm"));
	    loadImage(holder.buyerAvatarsImage, buyerBean.getAvatarsUrl(), R.drawable.default_user_avatar_s_n);
	    holder.buyerNameText.setText(buyerBean.getName());
	    loadImage(holder.sellerAvatarsImage, sellerBean.getAvatarsUrl(), R.drawable.default_user_avatar_l_n);
	    holder.sellerNameText.setText(sellerBean.getName());
	    
	    holder.modelText.setText(seriesBean.getName() + " " + modelBean.getFullName());
	    holder.cityText.setText("上牌城市：" + bargainBean.getCity());
	    
	    configPriceText(holder.priceText, "成交价：", bargainBean.getPrice());
	    configContentText(holder.contentText, bargainBean.getTagListStr(), "查看详情》");
	    
	    holder.buyerLayout.setTag(position);
	    holder.buyerLayout.setOnClickListener(this);
	    holder.sellerLayout.setTag(position);
	    holder.sellerLayout.setOnClickListener(this);
	    holder.contentLayout.setTag(position);
	    holder.contentLayout.setOnClickListener(this);
	}
	
	return convertView;
    }
    
    /**
     * Binds transacted rows (type 9): like accepted rows but the price comes from
     * getTransactionPrice and a contact area is added.
     */
    private View getTransactedView(int position, View convertView, ViewGroup parent, BargainChatBean bean) {
	TransactedViewHolder holder = null;
	if (convertView == null || !(convertView.getTag() instanceof TransactedViewHolder)) {
	    convertView = LayoutInflater.from(activity).inflate(R.layout.bargain_chat_listview_transacted_item_layout, parent, false);
	    holder = new TransactedViewHolder();
	    holder.contentLayout = convertView.findViewById(R.id.bargain_chat_item_content_layout);
	    holder.timeText = (TextView) convertView.findViewById(R.id.bargain_chat_item_time_text);
	    holder.buyerLayout = convertView.findViewById(R.id.bargain_chat_item_buyer_layout);
	    holder.buyerAvatarsImage = (ImageView) convertView.findViewById(R.id.bargain_chat_item_buyeravatars_image);
	    holder.buyerNameText = (TextView) convertView.findViewById(R.id.bargain_chat_item_buyername_text);
	    holder.sellerLayout = convertView.findViewById(R.id.bargain_chat_item_seller_layout);
	    holder.sellerAvatarsImage = (ImageView) convertView.findViewById(R.id.bargain_chat_item_selleravatars_image);
	    holder.sellerNameText = (TextView) convertView.findViewById(R.id.bargain_chat_item_sellername_text);
	    holder.modelText = (TextView) convertView.findViewById(R.id.bargain_chat_item_model_text);
	    holder.cityText = (TextView) convertView.findViewById(R.id.bargain_chat_item_city_text);
	    holder.priceText = (TextView) convertView.findViewById(R.id.bargain_chat_item_price_text);
	    holder.contentText = (TextView) convertView.findViewById(R.id.bargain_chat_item_content_text);
	    holder.contactLayout = convertView.findViewById(R.id.bargain_chat_item_contact_layout);
	    convertView.setTag(holder);
	} else {
	    holder = (TransactedViewHolder) convertView.getTag();
	}
	
	holder.contentLayout.setOnClickListener(null);
	holder.buyerLayout.setOnClickListener(null);
	holder.sellerLayout.setOnClickListener(null);
	// The contact area is reset too, since only this row type has it.
	holder.contactLayout.setOnClickListener(null);
	if (bean != null) {
	    BargainChatBlockBean blockBean = bean.getBlockBean();
	    UserBean buyerBean = blockBean.getBuyerBean();
	    UserBean sellerBean = blockBean.getSellerBean();
	    BargainBean bargainBean = blockBean.getBargainBean();
	    SeriesBean seriesBean = bargainBean.getSeriesBean();
	    ModelBean modelBean = bargainBean.getModelBean();
	    
	    holder.timeText.setText(TimeExtUtils.getDateTimeStr(bean.getCreateTime() * 1000L, "MM-dd HH:mm"));
	    loadImage(holder.buyerAvatarsImage, buyerBean.getAvatarsUrl(), R.drawable.default_user_avatar_s_n);
	    holder.buyerNameText.setText(buyerBean.getName());
	    loadImage(holder.sellerAvatarsImage, sellerBean.getAvatarsUrl(), R.drawable.default_user_avatar_l_n);
	    holder.sellerNameText.setText(sellerBean.getName());
	    
	    holder.modelText.setText(seriesBean.getName() + " " + modelBean.getFullName());
	    holder.cityText.setText("上牌城市：" + bargainBean.getCity());
	    
	    // Uses the transaction price, not the offer price shown in offer and accepted rows.
	    configPriceText(holder.priceText, "成交价：", bargainBean.getTransactionPrice());
	    configContentText(holder.contentText, bargainBean.getTagListStr(), "查看详情》");
	    
	    holder.contentLayout.setTag(position);
	    holder.contentLayout.setOnClickListener(this);
	    holder.buyerLayout.setTag(position);
	    holder.buyerLayout.setOnClickListener(this);
	    holder.sellerLayout.setTag(position);
	    holder.sellerLayout.setOnClickListener(this);
	    holder.contactLayout.setTag(position);
	    holder.contactLayout.setOnClickListener(this);
	}
	
	return convertView;
    }
    
    // 加载图片的方法
    private void loadImage(ImageView imageView, String requestUrl, int defaultImageResId) {
	// An empty address shows the fallback image at once; otherwise the shared AsyncImageLoader
	// from GlobalVariable loads it and the callback sets the result.
	if (StringUtils.isEmpty(requestUrl)) {
	    imageView.setImageResource(defaultImageResId);
	} else {
	    AsyncImageLoader asyncImageLoader = GlobalVariable.getInstance().getAsyncImageLoader();
	    asyncImageLoader.loadDrawable(requestUrl, new ImageCallbackImpl(imageView, defaultImageResId));
	}
    }
    
    // 图片加载回调实现的方法
    private class ImageCallbackImpl implements AsyncImageLoader.ImageCallback {
	/**
	 * Holds the target view and fallback resource for a single load request.
	 */
	private ImageView imageView;
	private int defaultResId;
	
	public ImageCallbackImpl(ImageView imageView, int defaultResId) {
	    this.imageView = imageView;
	    this.defaultResId = defaultResId;
	}
	
	/**
	 * A null drawable from the loader falls back to the default resource, so a failed load still
	 * shows an avatar.
	 */
	@Override
	public void imageLoaded(Drawable drawable) {
	    if (drawable == null) {
		imageView.setImageResource(defaultResId);
	    } else {
		imageView.setImageDrawable(drawable);
	    }
	}
    }
    
    // 配置价格文本
    private void configPriceText(TextView view, String prefixStr, String priceStr) {
	// The prefix is 16dip in gray_color1 and the price and unit are 20dip in red_color; the pieces
	// go to SpannableBuilder in the order prefix, price, unit, so "出价：" with "150000" gives
	// "出价：150000元".
	List<Object> ruleList = new ArrayList<Object>();
	ruleList.add(new AbsoluteSizeSpan(16, true));
	ruleList.add(new ForegroundColorSpan(activity.getResources().getColor(R.color.gray_color1)));
	List<Object> priceRuleList = new ArrayList<Object>();
	priceRuleList.add(new AbsoluteSizeSpan(20, true));
	priceRuleList.add(new ForegroundColorSpan(activity.getResources().getColor(R.color.red_color)));
	List<Object> unitRuleList = new ArrayList<Object>();
	unitRuleList.add(new AbsoluteSizeSpan(20, true));
	unitRuleList.add(new ForegroundColorSpan(activity.getResources().getColor(R.color.red_color)));
	
	SpannableBuilder builder = new SpannableBuilder();
	builder.addSpanStyle(prefixStr, ruleList);
	builder.addSpanStyle(priceStr, priceRuleList);
	builder.addSpanStyle("元", unitRuleList);
	view.setText(builder.build());
    }
    
    // 配置价格文本
    private void configPriceText(TextView view, String prefixStr, int prefixColorId, String priceStr, int priceColorId) {
	// Same sizes and order as the fixed-color version, but the colors are resource ids from the
	// caller, and the unit shares the price color.
	List<Object> ruleList = new ArrayList<Object>();
	ruleList.add(new AbsoluteSizeSpan(16, true));
	ruleList.add(new ForegroundColorSpan(activity.getResources().getColor(prefixColorId)));
	List<Object> priceRuleList = new ArrayList<Object>();
	priceRuleList.add(new AbsoluteSizeSpan(20, true));
	priceRuleList.add(new ForegroundColorSpan(activity.getResources().getColor(priceColorId)));
	List<Object> unitRuleList = new ArrayList<Object>();
	unitRuleList.add(new AbsoluteSizeSpan(20, true));
	unitRuleList.add(new ForegroundColorSpan(activity.getResources().getColor(priceColorId)));
	
	SpannableBuilder builder = new SpannableBuilder();
	builder.addSpanStyle(prefixStr, ruleList);
	builder.addSpanStyle(priceStr, priceRuleList);
	builder.addSpanStyle("元", unitRuleList);
	view.setText(builder.build());
    }
    
    // 配置内容文本的方法
    private void configContentText(TextView view, String contentStr, String otherStr) {
	// Content is 14dip in gray_color2 and the second piece is 14dip in blue_color; a null piece is
	// skipped, so (null, link) shows only the link and (text, null) shows only the text.
	List<Object> ruleList = new ArrayList<Object>();
	ruleList.add(new AbsoluteSizeSpan(14, true));
	ruleList.add(new ForegroundColorSpan(activity.getResources().getColor(R.color.gray_color2)));
	List<Object> otherRuleList = new ArrayList<Object>();
	otherRuleList.add(new AbsoluteSizeSpan(14, true));
	otherRuleList.add(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue_color)));
	
	SpannableBuilder builder = new SpannableBuilder();
	if (contentStr != null) {
	    builder.addSpanStyle(contentStr, ruleList);
	}
	if (otherStr != null) {
	    builder.addSpanStyle(otherStr, otherRuleList);
	}
	view.setText(builder.build());
    }
    
    // 配置内容文本的方法
    private void configContentText(TextView view, String contentStr, int contentColorId, String otherStr, int otherColorId) {
	// Same as the fixed-color version, with each piece's color resource chosen by the caller; null
	// pieces are still skipped.
	List<Object> ruleList = new ArrayList<Object>();
	ruleList.add(new AbsoluteSizeSpan(14, true));
	ruleList.add(new ForegroundColorSpan(activity.getResources().getColor(contentColorId)));
	List<Object> otherRuleList = new ArrayList<Object>();
	otherRuleList.add(new AbsoluteSizeSpan(14, true));
	otherRuleList.add(new ForegroundColorSpan(activity.getResources().getColor(otherColorId)));
	
	SpannableBuilder builder = new SpannableBuilder();
	if (contentStr != null) {
	    builder.addSpanStyle(contentStr, ruleList);
	}
	if (otherStr != null) {
	    builder.addSpanStyle(otherStr, otherRuleList);
	}
	view.setText(builder.build());
    }
    
    // 处理内容上点击响应的事件
    private void onContentItemClick(int position) {
	// For each type it records a named event through GlobalVariable and opens a screen: 5 and 6
	// log a different event name from 7 but open the same detail screen, 9 opens the transacted
	// screen and finishes the current activity, and other types do nothing.
	BargainChatBean bean = (BargainChatBean) getItem(position);
	switch (bean.getType()) {
	case 5:
	case 6:
	    GlobalVariable.getInstance().umengEvent(activity, "CHATROOM_CUSTOMER");
	    activity.startBargainSolutionDetailActivity(bean);
	    break;
	case 7:
	    GlobalVariable.getInstance().umengEvent(activity, "CHATROOM_SALES");
	    activity.startBargainSolutionDetailActivity(bean);
	    break;
	case 8:
	    GlobalVariable.getInstance().umengEvent(activity, "CHATROOM_LOCK");
	    activity.startBargainSolutionDetailActivity(bean);
	    break;
	case 9:
	    GlobalVariable.getInstance().umengEvent(activity, "CHATROOM_DEAL");
	    activity.startBargainSolutionTransactedActivity();
	    activity.finish();
	    break;
	case 10:
	    GlobalVariable.getInstance().umengEvent(activity, "CHATROOM_EXTRAS");
	    activity.startSurveyWebActivity();
	    break;
	default:
	    break;
	}
    }
    
    // 处理红包上点击响应的事件
    private void onPacketItemClick() {
	// The position is not needed; the activity handles the packet action directly.
	activity.getPacket();
    }
    
    // 处理买家图像或者名字上点击响应的事件
    private void onBuyerItemClick(int position) {
	// All listed types open the buyer screen with the whole bean; prompt rows (type 2) never set
	// this tag, and 7 is excluded because offer type 7 hides the buyer area.
	BargainChatBean bean = (BargainChatBean) getItem(position);
	switch (bean.getType()) {
	case 1:
	case 5:
	case 6:
	case 8:
	case 9:
	case 10:
	    activity.startBargainBuyerActivity(bean);
	    break;
	default:
	    break;
	}
    }
    
    // 处理车商图像或者名字上点击响应的事件
    private void onSellerItemClick(int position) {
	// Type 1 reads getUserBean, the same user the action row displayed, while 7, 8 and 9 read
	// getSellerBean; the numeric id is passed as a String.
	BargainChatBean bean = (BargainChatBean) getItem(position);
	BargainChatBlockBean blockBean = bean.getBlockBean();
	switch (bean.getType()) {
	case 1:
	    UserBean sellerBean = blockBean.getUserBean();
	    activity.startBargainSellerActivity(String.valueOf(sellerBean.getId()));
	    break;
	case 7:
	case 8:
	case 9:
	    sellerBean = blockBean.getSellerBean();
	    activity.startBargainSellerActivity(String.valueOf(sellerBean.getId()));
	default:
	    break;
	}
    }

    // 处理联系买家上点击响应的事件
    private void onContactItemClick() {
	// Records the contact event, then asks the activity to contact the buyer; no row data is used.
	GlobalVariable.getInstance().umengEvent(activity, "CHATROOM_PHONE");
	activity.contactBuyer();
    }
    
    /**
     * Every clickable area had an Integer position set as its tag during binding, which is unboxed
     * here; the area ids are shared across all row layouts, so one switch serves every row type.
     */
    @Override
    public void onClick(View v) {
	int position = (Integer) v.getTag();
	switch (v.getId()) {
	case R.id.bargain_chat_item_content_layout:
	    onContentItemClick(position);
	    break;
	case R.id.bargain_chat_item_buyer_layout:
	    onBuyerItemClick(position);
	    break;
	case R.id.bargain_chat_item_seller_layout:
	    onSellerItemClick(position);
	    break;
	case R.id.bargain_chat_item_packet_layout:
	    onPacketItemClick();
	    break;
	case R.id.bargain_chat_item_contact_layout:
	    onContactItemClick();
	    break;
	default:
	    break;
	}
    }
    
    /**
     * Caches the action layout's view lookups; it is stored as the row's tag, and its class is
     * what getActionView checks before reusing a view.
     */
    private class ActionViewHolder {
	public View buyerLayout;
	public ImageView buyerAvatarsImage;
	public TextView buyerNameText;
	public View sellerLayout;
	public ImageView sellerAvatarsImage;
	public TextView sellerNameText;
	public TextView timeText;
	public View contentLayout;
	public TextView contentText;
	public View packetLayout;
	public TextView messageText;
	public TextView tipsText;
	private ImageView emoticonImage;
	private View emoticonLayout;
    }
    
    /**
     * Single-field holder whose class marks a view as a prompt row for reuse.
     */
    private class PromptViewHolder {
	public TextView contentText;
    }
    
    /**
     * Besides view lookups, keeps the deposit background and model and city text colors as they
     * were at inflation, for restoring after invalid styling.
     */
    private class OfferViewHolder {
	public View buyerLayout;
	public ImageView buyerAvatarsImage;
	public TextView buyerNameText;
	public View sellerLayout;
	public ImageView sellerAvatarsImage;
	public TextView sellerNameText;
	public TextView timeText;
	public View contentLayout;
	public TextView depositText;
	public Drawable depositBackground;
	public ColorStateList modelTextColors;
	public ColorStateList cityTextColors;
	public TextView modelText;
	public TextView cityText;
	public TextView priceText;
	public TextView contentText;
    }
    
    /**
     * Holder for accepted rows; its class keeps accepted and transacted views from being reused
     * for each other.
     */
    private class AcceptedViewHolder {
	public View contentLayout;
	public TextView timeText;
	public View buyerLayout;
	public ImageView buyerAvatarsImage;
	public TextView buyerNameText;
	public View sellerLayout;
	public ImageView sellerAvatarsImage;
	public TextView sellerNameText;
	public TextView modelText;
	public TextView cityText;
	public TextView priceText;
	public TextView contentText;
    }
    
    /**
     * Same fields as the accepted holder plus the contact area, which only transacted rows have.
     */
    private class TransactedViewHolder {
	public View contentLayout;
	public TextView timeText;
	public View buyerLayout;
	public ImageView buyerAvatarsImage;
	public TextView buyerNameText;
	public View sellerLayout;
	public ImageView sellerAvatarsImage;
	public TextView sellerNameText;
	public TextView modelText;
	public TextView cityText;
	public TextView priceText;
	public TextView contentText;
	public View contactLayout;
    }
}

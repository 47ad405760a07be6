/*
 * Renders a customer lead's detail page as a list of rows, each row a HashMap whose Integer
 * "view_type" (0 to 14) picks one of fifteen layouts in getView. Row 0 is the header row, and its
 * "progress_status" value also decides which edit buttons the later timeline rows show. Taps on
 * rows go one of three ways: some open a detail page directly, the drive and deal editors start
 * for a result on the host activity, and the rest post numbered Messages to the host's Handler,
 * which then acts on the row. The host fills the adapter with setData; the context must be a
 * ClueCustomerDetailActivity whose application is a GlobalVariable.
 */
package cn.com.alravan.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.askprice.AskPriceDetailActivity;
import cn.com.alravan.bids.BidBargainTransactedActivity;
import cn.com.alravan.more.ClueDetailActivity;
import cn.com.alravan.util.AsyncImageLoader;
import com.android.volley.RequestQueue;
import cn.com.alravan.widget.SpannableBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Serves an ordered timeline with one header row first, followed by event rows. Each call to
 * getView inflates the layout for that row's type and binds it from the row's map keys.
 */
public class ClueCustomerDetailAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Rows in display order. Index 0 must be the header map, because getView reads the lead's
	 * status from it for every row. Starts empty, so getCount is 0 until setData is called.
	 */
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>(); // 数据集
	private LayoutInflater mInflater; // 动态加载布局
	/**
	 * Receives the Message codes posted by row buttons (4000, 4001, 6000, 7000, 7001 and 9000).
	 * For the codes that carry a row, arg1 is the position and obj is the row's map.
	 */
	private Handler handler; // 用于和主页面通信
	/**
	 * Passed to the host activity when the drive-model editor starts, so the editor's result
	 * returns to the host tagged with this code.
	 */
	public static final int DRIVE_REQUEST_CODE = 100; // 试驾车型跳转时的请求码
	/**
	 * Result code for the deal-price editor. It is distinct from DRIVE_REQUEST_CODE so the host
	 * can tell the two results apart.
	 */
	public static final int DEAL_REQUEST_CODE = 200; // 提车价格跳转时的请求码

	/**
	 * The RequestQueue argument is accepted but never stored. Images load through the
	 * application's AsyncImageLoader in loadImage instead.
	 */
	public ClueCustomerDetailAdapter(Context pContext, RequestQueue mQueue, Handler pHandler) {
		this.mInflater = LayoutInflater.from(pContext);
		this.context = pContext;
		this.handler = pHandler;
	}

	@Override
	public int getCount() {
		// The count follows whatever list setData last installed. An empty list shows no rows, not
		// even the header.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//数据准备
		HashMap<String, Object> item = data.get(position);
		// A final copy of the position, captured by the click listeners below and sent as arg1 or
		// as the "position" extra so the host knows which row was tapped.
		final int pos = position;
		int view_type = (Integer) item.get("view_type");
		// Both statuses come from row 0 for every row, so row 0 must hold non-null Integers under
		// these keys. Unboxing a missing value throws NullPointerException. progress_status runs 0
		// to 5 in the switch below.
		int action_status = (Integer) data.get(0).get("action_status");
		int progress_status = (Integer) data.get(0).get("progress_status"); //当前线索状态
		// Each case inflates a fresh layout and replaces convertView rather than reusing it, so no
		// state from an earlier row can carry over into this one.
		switch(view_type){
			case 0: //线索进度展示布局
				convertView = mInflater.inflate(R.layout.clue_customer_detail_header_view, null);
				TextView unreadSuggest = (TextView) convertView.findViewById(R.id.customer_detail_suggest);
				// show_tipbar must be a non-null Boolean. When it is true, the tip text from
				// show_tipbar_msg is shown above the header; when false, the tip view takes no
				// space.
				if((Boolean)item.get("show_tipbar")){
					unreadSuggest.setText((String)item.get("show_tipbar_msg"));
					unreadSuggest.setVisibility(View.VISIBLE);
				}else{
					unreadSuggest.setVisibility(View.GONE);
				}
				int width = ((GlobalVariable)context.getApplicationContext()).getScreenWidth();
				int margin = context.getResources().getDimensionPixelOffset(R.dimen.customer_detail_progressbar_padding);
				// The progress bar is inset by a tenth of the width left over after the margin.
				// For example, a screen 1080 px wide with an 80 px margin gives (1080 - 80) / 10 =
				// 100 px of padding on each side.
				int dp = (width - margin) / 10;
				ProgressBar customer_status_progressbar = (ProgressBar) convertView.findViewById(R.id.customer_status_progressBar);
				customer_status_progressbar.setPadding(dp, 0, dp, 0);
				// The raw status doubles as the bar's progress value. Status 5 is the one
				// exception and is reset to 0 below.
				customer_status_progressbar.setProgress(progress_status);
				// Statuses 0 to 4 enable steps 0 through N, both the label and the dot. For
				// example, status 2 enables status0 to status2 and point0 to point2, and the rest
				// keep their layout default. Values outside 0 to 5 change no step.
				switch (progress_status) {
				case 0:
					convertView.findViewById(R.id.customer_status0).setEnabled(true);
					convertView.findViewById(R.id.customer_point0).setEnabled(true);
					break;
				case 1:
					convertView.findViewById(R.id.customer_status0).setEnabled(true);
					convertView.findViewById(R.id.customer_status1).setEnabled(true);
					convertView.findViewById(R.id.customer_point0).setEnabled(true);
					convertView.findViewById(R.id.customer_point1).setEnabled(true);
					break;
				case 2:
					convertView.findViewById(R.id.customer_status0).setEnabled(true);
					convertView.findViewById(R.id.customer_status1).setEnabled(true);
					convertView.findViewById(R.id.customer_status2).setEnabled(true);
					convertView.findViewById(R.id.customer_point0).setEnabled(true);
					convertView.findViewById(R.id.customer_point1).setEnabled(true);
					convertView.findViewById(R.id.customer_point2).setEnabled(true);
					break;
				case 3:
					convertView.findViewById(R.id.customer_status0).setEnabled(true);
					convertView.findViewById(R.id.customer_status1).setEnabled(true);
					convertView.findViewById(R.id.customer_status2).setEnabled(true);
					convertView.findViewById(R.id.customer_status3).setEnabled(true);
					convertView.findViewById(R.id.customer_point0).setEnabled(true);
					convertView.findViewById(R.id.customer_point1).setEnabled(true);
					convertView.findViewById(R.id.customer_point2).setEnabled(true);
					convertView.findViewById(R.id.customer_point3).setEnabled(true);
					break;
				case 4:					
					convertView.findViewById(R.id.customer_status0).setEnabled(true);
					convertView.findViewById(R.id.customer_status1).setEnabled(true);
					convertView.findViewById(R.id.customer_status2).setEnabled(true);
					convertView.findViewById(R.id.customer_status3).setEnabled(true);
					convertView.findViewById(R.id.customer_status4).setEnabled(true);
					convertView.findViewById(R.id.customer_point0).setEnabled(true);
					convertView.findViewById(R.id.customer_point1).setEnabled(true);
					convertView.findViewById(R.id.customer_point2).setEnabled(true);
					convertView.findViewById(R.id.customer_point3).setEnabled(true);
					convertView.findViewById(R.id.customer_point4).setEnabled(true);
					break;
				// Status 5 disables every step and empties the bar. It is the only case that
				// explicitly sets steps to disabled.
				case 5:
					convertView.findViewById(R.id.customer_status0).setEnabled(false);
					convertView.findViewById(R.id.customer_status1).setEnabled(false);
					convertView.findViewById(R.id.customer_status2).setEnabled(false);
					convertView.findViewById(R.id.customer_status3).setEnabled(false);
					convertView.findViewById(R.id.customer_status4).setEnabled(false);
					convertView.findViewById(R.id.customer_point0).setEnabled(false);
					convertView.findViewById(R.id.customer_point1).setEnabled(false);
					convertView.findViewById(R.id.customer_point2).setEnabled(false);
					convertView.findViewById(R.id.customer_point3).setEnabled(false);
					convertView.findViewById(R.id.customer_point4).setEnabled(false);
					customer_status_progressbar.setProgress(0);
					break;
				}

				// The avatar loads only when a non-blank URL is present. Otherwise the ImageView
				// is left as the layout defines it.
				ImageView user_avatar = (ImageView) convertView.findViewById(R.id.customer_avatar);
				if (StringUtils.isNotBlank((String) item.get("user_avatar"))) {
					loadImage((String) item.get("user_avatar"), user_avatar);
				}
				TextView user_name = (TextView) convertView.findViewById(R.id.customer_name);
				// When a remark exists, it is shown large with the real name small in brackets
				// after it. Without a remark, the plain user name is shown.
				if (StringUtils.isNotBlank((String) item.get("user_remark"))) {
					String user_name_text = "  (" + (String) item.get("user_name") + ")";
					
			        // For example, remark "Li" and name "Wang" give "Li  (Wang)", 10 characters
			        // long. The 20dp span covers [0, 2) and the 12dp span covers [2, 10).
			        SpannableStringBuilder spanText = new SpannableStringBuilder((String) item.get("user_remark") + user_name_text);
			        spanText.setSpan(new AbsoluteSizeSpan(20, true), 0, ((String) item.get("user_remark")).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanText.setSpan(new AbsoluteSizeSpan(12, true), ((String) item.get("user_remark")).length(), spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					user_name.setText(spanText);
				} else {
					user_name.setText((String) item.get("user_name"));
				}
				TextView user_remark = (TextView) convertView.findViewById(R.id.customer_remark);
				// Tapping the remark posts the bare code 4000 with no row data, leaving the host
				// to edit the remark for the lead as a whole.
				user_remark.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(4000);
						((GlobalVariable) context.getApplicationContext()).umengEvent(context, "CUSTOMER_REMARK");
					}
				});
				TextView user_show_phone = (TextView) convertView.findViewById(R.id.customer_show_phone);
				if (StringUtils.isNotBlank((String) item.get("user_show_phone"))) {
					user_show_phone.setText((String) item.get("user_show_phone"));
				}
				// The bonus strip appears only for a non-blank user_bonus, displayed with the 元
				// suffix. Its button posts code 9000 to the host.
				if(StringUtils.isNotBlank((String) item.get("user_bonus"))){
					LinearLayout bonus_ll = (LinearLayout) convertView.findViewById(R.id.bonus_ll);
					TextView bonus_txt = (TextView) convertView.findViewById(R.id.bonus_txt);
					ImageView bonus_btn = (ImageView) convertView.findViewById(R.id.bonus_btn);
					bonus_txt.setText((String) item.get("user_bonus") + "元");
					bonus_ll.setVisibility(View.VISIBLE);
					bonus_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							handler.sendEmptyMessage(9000);
						}
					});
				}
				break;
			case 1: //询价布局
				// Enquiry row: the series, model and content fields are set only when non-blank,
				// so missing values keep the layout's placeholder text.
				convertView = mInflater.inflate(R.layout.clue_customer_detail_price_item_view, null);
				TextView price_create_time = (TextView) convertView.findViewById(R.id.price_create_time);
				if (StringUtils.isNotBlank((String) item.get("feed_create_time"))) {
					price_create_time.setText((String) item.get("feed_create_time"));
				}
				RelativeLayout price_model_layout = (RelativeLayout) convertView.findViewById(R.id.price_model_layout);
				// Opens the enquiry detail page directly, passing feed_ask_price_id as "id". The
				// host does not receive a result from it.
				price_model_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context, AskPriceDetailActivity.class);
						it.putExtra("id", (String) item.get("feed_ask_price_id"));
						context.startActivity(it);
						((GlobalVariable) context.getApplicationContext()).umengEvent(context, "CUSTOMER_ENQUIRY");
					}
				});
				TextView price_series_name = (TextView) convertView.findViewById(R.id.price_series_name);
				if (StringUtils.isNotBlank((String) item.get("feed_series_name"))) {
					price_series_name.setText((String) item.get("feed_series_name"));
				}
				TextView price_model_name = (TextView) convertView.findViewById(R.id.price_model_name);
				if (StringUtils.isNotBlank((String) item.get("feed_model_full_name"))) {
					price_model_name.setText((String) item.get("feed_model_full_name"));
				}
				TextView price_status = (TextView) convertView.findViewById(R.id.price_status);
				if (StringUtils.isNotBlank((String) item.get("feed_content"))) {
					price_status.setText((String) item.get("feed_content"));
				}
				break;
			case 2: //接待布局/续接待
				// Reception and deduct rows share one layout. The reception row shows only its
				// time and content.
				convertView = mInflater.inflate(R.layout.clue_customer_detail_connect_view, null);
				TextView connect_show_time = (TextView) convertView.findViewById(R.id.connect_show_time);
				if (StringUtils.isNotBlank((String) item.get("feed_create_time"))) {
					connect_show_time.setText((String) item.get("feed_create_time"));
				}
				TextView connect_content = (TextView) convertView.findViewById(R.id.connect_content);
				if (StringUtils.isNotBlank((String) item.get("feed_content"))) {
					connect_content.setText((String) item.get("feed_content"));
				}
				break;
			case 3: //下发布局
				convertView = mInflater.inflate(R.layout.clue_customer_detail_connect_view, null);
				TextView deduct_show_time = (TextView) convertView.findViewById(R.id.connect_show_time);
				if (StringUtils.isNotBlank((String) item.get("feed_create_time"))) {
					deduct_show_time.setText((String) item.get("feed_create_time"));
				}
				TextView deduct_content = (TextView) convertView.findViewById(R.id.connect_content);
				if (StringUtils.isNotBlank((String) item.get("feed_content"))) {
					deduct_content.setText((String) item.get("feed_content"));
				}
				LinearLayout deduct_model_layout = (LinearLayout) convertView.findViewById(R.id.deduct_model_layout);
				// A deduct row reuses the reception layout but reveals its model block and fills
				// in the series and model names.
				deduct_model_layout.setVisibility(View.VISIBLE);
				TextView deduct_series_name = (TextView) convertView.findViewById(R.id.deduct_series_name);
				if (StringUtils.isNotBlank((String) item.get("feed_series_name"))) {
					deduct_series_name.setText((String) item.get("feed_series_name"));
				}
				TextView deduct_model_name = (TextView) convertView.findViewById(R.id.deduct_model_name);
				if (StringUtils.isNotBlank((String) item.get("feed_model_full_name"))) {
					deduct_model_name.setText((String) item.get("feed_model_full_name"));
				}
				break;
			case 4: //预约进店布局
				// 修改按钮只在进度小于2时显示
				convertView = mInflater.inflate(R.layout.clue_customer_detail_reserve_view, null);
				TextView reserve_show_time = (TextView) convertView.findViewById(R.id.reserve_show_time);
				if (StringUtils.isNotBlank((String) item.get("feed_create_time"))) {
					reserve_show_time.setText((String) item.get("feed_create_time"));
				}
				TextView reserve_content = (TextView) convertView.findViewById(R.id.reserve_text);
				if (StringUtils.isNotBlank((String) item.get("feed_content"))) {
					reserve_content.setText((String) item.get("feed_content"));
				}
				// Editing the reservation goes through the host: code 4001 carries the position in
				// arg1 and the row map in obj.
				TextView modify_reserve_time = (TextView) convertView.findViewById(R.id.modify_reserve_time);
				modify_reserve_time.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = 4001;
						msg.arg1 = pos;
						msg.obj = item;
						handler.sendMessage(msg);
						((GlobalVariable) context.getApplicationContext()).umengEvent(context, "CUSTOMER_REDATE");
					}
				});
				// The edit button is shown only for progress 0 or 1, and hidden from status 2
				// upward.
				if ( 2 > progress_status) {
					modify_reserve_time.setVisibility(View.VISIBLE);
				} else {
					modify_reserve_time.setVisibility(View.GONE);
				}
				break;
			case 5: //到店布局
				convertView = mInflater.inflate(R.layout.clue_customer_detail_shop_view, null);
				TextView shop_show_time = (TextView) convertView.findViewById(R.id.shop_show_time);
				if (StringUtils.isNotBlank((String) item.get("feed_create_time"))) {
					shop_show_time.setText((String) item.get("feed_create_time"));
				}
				TextView shop_content = (TextView) convertView.findViewById(R.id.shop_text);
				if (StringUtils.isNotBlank((String) item.get("feed_content"))) {
					shop_content.setText((String) item.get("feed_content"));
				}
				break;
			case 6: //试驾布局
				// 修改按钮只在进度小于3时显示
				convertView = mInflater.inflate(R.layout.clue_customer_detail_drive_view, null);
				TextView drive_show_time = (TextView) convertView.findViewById(R.id.drive_show_time);
				if (StringUtils.isNotBlank((String) item.get("feed_create_time"))) {
					drive_show_time.setText((String) item.get("feed_create_time"));
				}
				TextView drive_content = (TextView) convertView.findViewById(R.id.drive_text);
				if (StringUtils.isNotBlank((String) item.get("feed_content"))) {
					drive_content.setText((String) item.get("feed_content"));
				}
				TextView modify_drive_model = (TextView) convertView.findViewById(R.id.modify_drive_model);
				// Starts the drive-model editor through the host activity, sending the position
				// and feed_action_id. The current date, brand, series and model are sent with
				// isModifyFlag only when a drive date has already been recorded.
				modify_drive_model.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context, ModifyDriveModelActivity.class);
						it.putExtra("position", pos);
						it.putExtra("action_id", (String) item.get("feed_action_id"));
						if(StringUtils.isNotBlank((String) item.get("feed_drive_date"))){
							it.putExtra("isModifyFlag", true);
							it.putExtra("drive_date", (String) item.get("feed_drive_date"));
							it.putExtra("brand_id", (String) item.get("feed_brand_id"));
							it.putExtra("series_id", (String) item.get("feed_series_id"));
							it.putExtra("model_id", (String) item.get("feed_model_id"));
						}
						startActivityForResult(it, DRIVE_REQUEST_CODE);
						((GlobalVariable) context.getApplicationContext()).umengEvent(context, "CUSTOMER_RECAR");
					}
				});
				LinearLayout drive_model_layout = (LinearLayout) convertView.findViewById(R.id.drive_model_layout);
				// A non-blank feed_drive_date marks the drive as already recorded. The model block
				// is then shown and the button reads "modify"; otherwise the block is hidden and
				// the button reads "record".
				if(StringUtils.isNotBlank((String) item.get("feed_drive_date"))){
					drive_model_layout.setVisibility(View.VISIBLE);
					modify_drive_model.setText("修改试驾车型");
					TextView drive_series_name = (TextView) convertView.findViewById(R.id.drive_series_name);
					if (StringUtils.isNotBlank((String) item.get("feed_series_name"))) {
						drive_series_name.setText((String) item.get("feed_series_name"));
					}
					TextView drive_model_full_name = (TextView) convertView.findViewById(R.id.drive_model_name);
					if (StringUtils.isNotBlank((String) item.get("feed_model_full_name"))) {
						drive_model_full_name.setText((String) item.get("feed_model_full_name"));
					}
					TextView drive_date = (TextView) convertView.findViewById(R.id.drive_date);
					drive_date.setText("试驾日期：" + (String) item.get("feed_drive_date"));
				}else{
					drive_model_layout.setVisibility(View.GONE);
					modify_drive_model.setText("记录试驾车型");
				}
				// The drive button is shown only while progress is below 3, that is, for statuses
				// 0, 1 and 2.
				if (3 > progress_status) {
					modify_drive_model.setVisibility(View.VISIBLE);
				} else {
					modify_drive_model.setVisibility(View.GONE);
				}
				break;
			case 7: //提车布局
				convertView = mInflater.inflate(R.layout.clue_customer_detail_deal_view, null);
				TextView deal_show_time = (TextView) convertView.findViewById(R.id.deal_show_time);
				if (StringUtils.isNotBlank((String) item.get("feed_create_time"))) {
					deal_show_time.setText((String) item.get("feed_create_time"));
				}
				TextView deal_content = (TextView) convertView.findViewById(R.id.deal_text);
				if (StringUtils.isNotBlank((String) item.get("feed_content"))) {
					deal_content.setText((String) item.get("feed_content"));
				}
				TextView modify_deal_price = (TextView) convertView.findViewById(R.id.modify_deal_price);
				// Mirrors the drive editor, except that feed_price is what marks an existing
				// record. The result returns to the host under DEAL_REQUEST_CODE.
				modify_deal_price.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context, ModifyDealPriceActivity.class);
						it.putExtra("position", pos);
						it.putExtra("action_id", (String) item.get("feed_action_id"));
						if(StringUtils.isNotBlank((String) item.get("feed_price"))){
							it.putExtra("isModifyFlag", true);
							it.putExtra("price", (String) item.get("feed_price"));
							it.putExtra("brand_id", (String) item.get("feed_brand_id"));
							it.putExtra("series_id", (String) item.get("feed_series_id"));
							it.putExtra("model_id", (String) item.get("feed_model_id"));
						}
						startActivityForResult(it, DEAL_REQUEST_CODE);
						((GlobalVariable) context.getApplicationContext()).umengEvent(context, "CUSTOMER_REPRICE");
					}
				});
				RelativeLayout deal_model_layout = (RelativeLayout) convertView.findViewById(R.id.deal_model_layout);
				// A non-blank price shows the model block, with the price line built as "提车价：" +
				// price + "元". Without a price, only the "record" button text is set.
				if(StringUtils.isNotBlank((String) item.get("feed_price"))){
					deal_model_layout.setVisibility(View.VISIBLE);
					modify_deal_price.setText("修改提车价格");
					TextView deal_series_name = (TextView) convertView.findViewById(R.id.deal_series_name);
					if (StringUtils.isNotBlank((String) item.get("feed_series_name"))) {
						deal_series_name.setText((String) item.get("feed_series_name"));
					}
					TextView deal_model_full_name = (TextView) convertView.findViewById(R.id.deal_model_name);
					if (StringUtils.isNotBlank((String) item.get("feed_model_full_name"))) {
						deal_model_full_name.setText((String) item.get("feed_model_full_name"));
					}
					TextView deal_price = (TextView) convertView.findViewById(R.id.deal_price);
					deal_price.setText("提车价：" + (String) item.get("feed_price") + "元");
				}else{
					deal_model_layout.setVisibility(View.GONE);
					modify_deal_price.setText("记录提车价格");
				}
				// The deal button is shown for statuses 0 to 4 and hidden at 5, the status that
				// clears the progress header.
				if (5 > progress_status) {
					modify_deal_price.setVisibility(View.VISIBLE);
				} else {
					modify_deal_price.setVisibility(View.GONE);
				}
				break;
			case 8: //竞标车型布局
				convertView = mInflater.inflate(R.layout.clue_customer_detail_bid_model_view, null);
				TextView bid_create_time = (TextView) convertView.findViewById(R.id.bid_create_time);
				if (StringUtils.isNotBlank((String) item.get("feed_create_time"))) {
					bid_create_time.setText((String) item.get("feed_create_time"));
				}
				TextView bid_content = (TextView) convertView.findViewById(R.id.bid_content);
				if (StringUtils.isNotBlank((String) item.get("feed_content"))) {
					bid_content.setText((String) item.get("feed_content"));
				}
				RelativeLayout bid_model_layout = (RelativeLayout) convertView.findViewById(R.id.bid_model_layout);				
				// feed_block_type must be a non-null Integer. A value of 3 hides the model block
				// entirely; any other value fills it in and makes it tappable.
				if((Integer)item.get("feed_block_type") == 3){
					bid_model_layout.setVisibility(View.GONE);
				}else {
					TextView bid_series_name = (TextView) convertView.findViewById(R.id.bid_series_name);
					if (StringUtils.isNotBlank((String) item.get("feed_series_name"))) {
						bid_series_name.setText((String) item.get("feed_series_name"));
					}
					TextView bid_model_name = (TextView) convertView.findViewById(R.id.bid_model_name);
					if(StringUtils.isNotBlank((String) item.get("feed_model_full_name"))){
						bid_model_name.setText((String) item.get("feed_model_full_name"));
					}
					// Type 2 greys the series name and shows feed_model_price followed by 元. It
					// also disables the block, and a disabled view does not deliver taps, so the
					// listener set below never fires for these rows.
					if((Integer)item.get("feed_block_type") == 2){
						bid_series_name.setTextColor(context.getResources().getColor(R.color.gray_color1));
						TextView bid_price_text = (TextView) convertView.findViewById(R.id.bid_price_text);
						bid_price_text.setVisibility(View.VISIBLE);
						TextView bid_price = (TextView) convertView.findViewById(R.id.bid_price);
						bid_price.setVisibility(View.VISIBLE);
						bid_price.setText((String)item.get("feed_model_price") + "元");
						bid_model_layout.setEnabled(false);
					}
					// Opens the bargain page with feed_action_id as "bargain_id". This only
					// happens when block type is neither 2 nor 3.
					bid_model_layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, BidBargainTransactedActivity.class);
							intent.putExtra("bargain_id", (String) item.get("feed_action_id"));
							context.startActivity(intent);
						}
					});
				}
				break;
			case 9: //特价车型布局
				convertView = mInflater.inflate(R.layout.clue_customer_detail_special_model_view, null);
				TextView create_time = (TextView) convertView.findViewById(R.id.create_time);
				if(StringUtils.isNotBlank((String) item.get("feed_create_time"))){
					create_time.setText((String) item.get("feed_create_time"));
				}
				TextView content = (TextView) convertView.findViewById(R.id.content);
				if(StringUtils.isNotBlank((String) item.get("feed_content"))){
					content.setText((String) item.get("feed_content"));
				}
				RelativeLayout special_model_layout = (RelativeLayout) convertView.findViewById(R.id.special_model_layout);
				// Type 3 hides the special-model block. For other types the block is forced
				// visible and filled in.
				if((Integer)item.get("feed_block_type") == 3){
					special_model_layout.setVisibility(View.GONE);
				}else {
					special_model_layout.setVisibility(View.VISIBLE);
					TextView special_series_name = (TextView) convertView.findViewById(R.id.special_series_name);
					if (StringUtils.isNotBlank((String) item.get("feed_series_name"))) {
						special_series_name.setText((String) item.get("feed_series_name"));
					}
					TextView special_model_name = (TextView) convertView.findViewById(R.id.special_model_name);
					if(StringUtils.isNotBlank((String) item.get("feed_model_full_name"))){
						special_model_name.setText((String) item.get("feed_model_full_name"));
					}
					TextView special_vin = (TextView) convertView.findViewById(R.id.special_vin);
					// The VIN line appears only when a VIN exists and feed_model_origin is 1.
					// Because of the short-circuit, origin is read only when the VIN is non-blank.
					if(StringUtils.isNotBlank((String) item.get("feed_model_vin")) && (Integer)item.get("feed_model_origin") == 1){
						special_vin.setVisibility(View.VISIBLE);
						special_vin.setText("车架号：" + (String)item.get("feed_model_vin"));
					}else {
						special_vin.setVisibility(View.GONE);
					}
					
					TextView special_price_text = (TextView) convertView.findViewById(R.id.special_price_text);		
					// Type 1 labels the price as a special price, and every other visible type
					// labels it as a pick-up price.
					if((Integer)item.get("feed_block_type") == 1){
						special_price_text.setText("特价：");
					}else {
						special_price_text.setText("提车价：");
					}
					
					TextView special_price = (TextView) convertView.findViewById(R.id.special_price);
					if(StringUtils.isNotBlank((String) item.get("feed_model_price"))){
						special_price.setText((String) item.get("feed_model_price"));
					}
				}
				break;
			case 10: //战败原因布局
				convertView = mInflater.inflate(R.layout.clue_customer_detail_failed_view, null);
				TextView failed_show_time = (TextView) convertView.findViewById(R.id.failed_show_time);
				if (StringUtils.isNotBlank((String) item.get("feed_create_time"))) {
					failed_show_time.setText((String) item.get("feed_create_time"));
				}
				TextView failed_text = (TextView) convertView.findViewById(R.id.failed_text);
				if(StringUtils.isNotBlank((String) item.get("feed_content"))){
					failed_text.setText((String) item.get("feed_content"));
				}
				TextView failed_reason = (TextView) convertView.findViewById(R.id.failed_reason);
				// The defeat reason line takes space only when a reason exists.
				if(StringUtils.isNotBlank((String) item.get("feed_defeat_reason"))){
					failed_reason.setVisibility(View.VISIBLE);
					failed_reason.setText((String) item.get("feed_defeat_reason"));
				}else {
					failed_reason.setVisibility(View.GONE);
				}
				TextView modify_failed_reason = (TextView) convertView.findViewById(R.id.modify_failed_reason);
				if(StringUtils.isNotBlank((String) item.get("feed_defeat_reason"))){				
					modify_failed_reason.setText("备注战败原因");
				}else {
					modify_failed_reason.setText("备注战败原因");
				}
				// Code 6000 hands the row to the host for editing the defeat note. The same text
				// is set on the button in both branches above, and it is always shown.
				modify_failed_reason.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = 6000;
						msg.arg1 = pos;
						msg.obj = item;
						handler.sendMessage(msg);
					}
				});
				break;
			case 11: // 便宜车竞价
				convertView = mInflater.inflate(R.layout.clue_customer_detail_cheap_car_bid_view, null);
				TextView timeText = (TextView) convertView.findViewById(R.id.cheapcar_time_text);
				TextView contentText = (TextView) convertView.findViewById(R.id.cheapcar_content_text);
				TextView seriesText = (TextView) convertView.findViewById(R.id.cheapcar_series_text);
				TextView modelText = (TextView) convertView.findViewById(R.id.cheapcar_model_text);
				TextView guidePriceText = (TextView) convertView.findViewById(R.id.cheapcar_guideprice_text);
				TextView discountPriceText = (TextView) convertView.findViewById(R.id.cheapcar_discountprice_text);
				
				// Unlike the other rows, these fields are written without blank checks. Missing
				// keys therefore overwrite the layout text instead of leaving it.
				timeText.setText((String) item.get("feed_create_time"));
				contentText.setText((String) item.get("feed_content"));
				seriesText.setText((String) item.get("feed_series_name"));
				modelText.setText((String) item.get("feed_model_full_name"));
				guidePriceText.setText("指导价：" + (String) item.get("feed_guide_price") + "元");
				
				// Two style lists that differ only in colour: grey for the "店内特价：" label and red
				// for the price that follows it.
				List<Object> textStyleList = new ArrayList<Object>();
				textStyleList.add(new AbsoluteSizeSpan(12, true));
				textStyleList.add(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_color2)));
				
				List<Object> priceStyleList = new ArrayList<Object>();
				priceStyleList.add(new AbsoluteSizeSpan(12, true));
				priceStyleList.add(new ForegroundColorSpan(context.getResources().getColor(R.color.red_color)));
				
				// Each text segment is handed to the builder with its own style list, and the
				// built text becomes the discount line.
				SpannableBuilder spannableBuilder = new SpannableBuilder();
				spannableBuilder.addSpanStyle("店内特价：", textStyleList);
				spannableBuilder.addSpanStyle((String) item.get("feed_discount_price") + "元", priceStyleList);
				discountPriceText.setText(spannableBuilder.build());
				break;
			case 12: //跟进布局
				convertView = mInflater.inflate(R.layout.clue_customer_detail_following_view, null);
				TextView show_time = (TextView) convertView.findViewById(R.id.show_time);
				if (StringUtils.isNotBlank((String) item.get("feed_create_time"))) {
					show_time.setText((String) item.get("feed_create_time"));
				}
				TextView status_content = (TextView) convertView.findViewById(R.id.status_content);
				if (StringUtils.isNotBlank((String) item.get("feed_content"))) {
					status_content.setText((String) item.get("feed_content"));
				}
				LinearLayout ll_season = (LinearLayout) convertView.findViewById(R.id.ll_season);
				TextView defeat_reason = (TextView) convertView.findViewById(R.id.defeat_reason);
				TextView tv_follow_time = (TextView) convertView.findViewById(R.id.tv_follow_time);
				// The follow time and defeat reason each show only when non-blank. The enclosing
				// season area below depends on both of them.
				if(StringUtils.isNotBlank((String) item.get("feed_date_text"))){
					tv_follow_time.setText((String) item.get("feed_date_text"));
					tv_follow_time.setVisibility(View.VISIBLE);
				}else {
					tv_follow_time.setVisibility(View.GONE);
				}
				if (StringUtils.isNotBlank((String) item.get("feed_defeat_reason"))) {
					defeat_reason.setText((String) item.get("feed_defeat_reason"));
					defeat_reason.setVisibility(View.VISIBLE);
				}else {
					defeat_reason.setVisibility(View.GONE);
				}
				// 1)2个字段都没有的话，季节整个区域不显示
				// 2)2个字段中，有一个有就显示季节整体区域
				if (StringUtils.isNotBlank((String) item.get("feed_date_text")) || StringUtils.isNotBlank((String) item.get("feed_defeat_reason"))) {
					ll_season.setVisibility(View.VISIBLE);
				} else {
					ll_season.setVisibility(View.GONE);
				}
				TextView modify_btn = (TextView) convertView.findViewById(R.id.modify_btn);
				// Code 7000 sends the follow-up row to the host for editing.
				modify_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Message msg = new Message();
						msg.what = 7000;
						msg.arg1 = pos;
						msg.obj = item;
						handler.sendMessage(msg);						
					}
				});
				// 修改按钮只在进度小于4时显示
				if (4 > progress_status) {
					// The follow-up edit button is shown for statuses 0 to 3 only.
					modify_btn.setVisibility(View.VISIBLE);
				} else {
					modify_btn.setVisibility(View.GONE);
				}
				break;
			case 13: //推送线索布局
				convertView = mInflater.inflate(R.layout.clue_customer_detail_clue_item_view, null);
				
				TextView clue_create_time = (TextView) convertView.findViewById(R.id.clue_create_time);
				if(StringUtils.isNotBlank((String) item.get("feed_create_time"))){
					clue_create_time.setText((String) item.get("feed_create_time"));
				}
				TextView clue_content = (TextView) convertView.findViewById(R.id.clue_content);
				if(StringUtils.isNotBlank((String) item.get("feed_content"))){
					clue_content.setText((String) item.get("feed_content"));
				}
				
				RelativeLayout clue_model_layout = (RelativeLayout) convertView.findViewById(R.id.clue_model_layout);
				// Opens the pushed-lead detail page with feed_action_id as "id" and the row's
				// "type" string.
				clue_model_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context, ClueDetailActivity.class);
						it.putExtra("id", (String) item.get("feed_action_id"));
						it.putExtra("type", (String) item.get("type"));
						context.startActivity(it);
						((GlobalVariable) context.getApplicationContext()).umengEvent(context, "");
					}
				});
				
				TextView clue_series_name = (TextView) convertView.findViewById(R.id.clue_series_name);
				if (StringUtils.isNotBlank((String) item.get("feed_series_name"))) {
					clue_series_name.setText((String) item.get("feed_series_name"));
				}
				TextView clue_model_name = (TextView) convertView.findViewById(R.id.clue_model_name);
				if (StringUtils.isNotBlank((String) item.get("feed_model_full_name"))) {
					clue_model_name.setText((String) item.get("feed_model_full_name"));
				}
				break;
			case 14: //用户预约到店布局
				convertView = mInflater.inflate(R.layout.clue_customer_detail_order_view, null);
				TextView order_time = (TextView) convertView.findViewById(R.id.order_time);
				if (StringUtils.isNotBlank((String) item.get("feed_create_time"))) {
					order_time.setText((String) item.get("feed_create_time"));
				}
				TextView order_content = (TextView) convertView.findViewById(R.id.order_content);
				if (StringUtils.isNotBlank((String) item.get("feed_content"))) {
					order_content.setText((String) item.get("feed_content"));
				}
				TextView order_reason = (TextView) convertView.findViewById(R.id.order_reason);
				// The order row shows feed_date_text only when it is non-blank.
				if (StringUtils.isNotBlank((String) item.get("feed_date_text"))) {
					order_reason.setText((String) item.get("feed_date_text"));
					order_reason.setVisibility(View.VISIBLE);
				}else {
					order_reason.setVisibility(View.GONE);
				}
				TextView delay_btn = (TextView) convertView.findViewById(R.id.delay_btn);
				// Code 7001 asks the host to delay this reservation, passing the position and row.
				delay_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Message msg = new Message();
						msg.what = 7001;
						msg.arg1 = pos;
						msg.obj = item;
						handler.sendMessage(msg);
					}
				});
				// The delay button is shown only if the row is not already delayed
				// (feed_is_delayed is not 1) and progress is 3 or less. feed_is_delayed must be a
				// non-null Integer.
				if (1 != (Integer)item.get("feed_is_delayed") && 3 >= progress_status) {
					delay_btn.setVisibility(View.VISIBLE);
				}else {
					delay_btn.setVisibility(View.GONE);
				}
				break;
		}
			
		// Setting a listener makes the row view clickable, so a tap on the row is handled here
		// instead of passing through to the list, and nothing happens.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		return convertView;
	}

	/**
	 * Returns the live list, not a copy. Changes made through it alter what getView reads.
	 */
	public List<HashMap<String, Object>> getData() {
		return data;
	}

	/**
	 * Replaces the list reference outright. The first element must be the header row that carries
	 * progress_status and action_status.
	 */
	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
	}
	
	/**
	 * Starts the drive or deal editor on the page that built this adapter, so the result comes
	 * back there.
	 */
	protected void startActivityForResult(Intent intent, int requestCode) {
		((ClueCustomerDetailActivity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * The context must be an Activity whose application is a GlobalVariable, because the shared
	 * AsyncImageLoader is fetched from it.
	 */
	private void loadImage(String url, final ImageView imageView){
    	GlobalVariable globalVariable = (GlobalVariable) ((Activity) context).getApplication();
    	AsyncImageLoader asyncImageLoader = globalVariable.getAsyncImageLoader();
		// When the drawable arrives, the callback makes the target view visible and sets the
		// image. The view was captured when the row was bound.
		asyncImageLoader.loadDrawable(url,new AsyncImageLoader.ImageCallback() {  
	           @Override  
	           public void imageLoaded(Drawable imageDrawable) {  
	        	   imageView.setVisibility(View.VISIBLE);
	        	   imageView.setImageDrawable(imageDrawable);
	           }  
	   });
	}
	
}

/*
 * Shows one order's details for the id passed in the launching intent. init binds every view,
 * hides the detail panel, builds a handler, shows the progress dialog and sends a POST request. A
 * response with isResult true stores the bean and sends message 2000; its handler dismisses the
 * dialog and calls showView to fill and reveal the panel. The error callback sends 2001, which
 * only dismisses the dialog. detailBean is shared between the response listener and showView,
 * which must run only after it is set.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.BidOrderDetailBaseBean;
import cn.com.alravan.beans.BidOrderDetailBean;
import cn.com.alravan.mine.AccountActivity;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class MyOrderDetailActivity extends SubPageFragmentActivity {
	/**
	 * Hidden in init and made visible only in showView, so no partly filled panel shows while
	 * loading.
	 */
	private RelativeLayout my_order_detail_view;

	private ImageView status_img;
	private TextView my_order_text;
	private TextView my_order_error;
	private TextView my_order_info;
	private TextView my_order_btn;

	private ImageView customer_avatar;
	private TextView customer_name;
	private RelativeLayout call_phone_layout;

	private TextView series_name;
	private TextView model_name;
	private TextView model_price;
	private TextView model_city;
	private TextView bid_price;
	private TextView change_price;

	private View model_divider;
	private TextView middle_explain;

	private TextView out_color;
	private TextView in_color;
	private TextView buy_way;
	private TextView addition_more_text;

	private TextView latest_buy_car_time;
	private TextView already_pay_money;

	private RequestQueue mQueue;
	private CustomProgressDialog progressDialog;

	/**
	 * Copied from the bean in showView; selects the status image and the action button.
	 */
	private int order_status = 0;
	/**
	 * Set only by a successful response; read by showView and, at click time, by the call
	 * listener.
	 */
	private BidOrderDetailBean detailBean;

	/**
	 * Order id from the intent extra "bid_id"; null if the extra is missing. It is sent as the
	 * request's id parameter.
	 */
	private String bid_id;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_detail_view);
		init();
	}

	private void init() {
		setTitle("订单详情");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		my_order_detail_view = (RelativeLayout) findViewById(R.id.my_order_detail_view);
		my_order_detail_view.setVisibility(View.GONE);

		status_img = (ImageView) findViewById(R.id.status_img);
		my_order_text = (TextView) findViewById(R.id.my_order_text);
		my_order_error = (TextView) findViewById(R.id.my_order_error);
		my_order_error.setVisibility(View.GONE);
		my_order_info = (TextView) findViewById(R.id.my_order_info);
		my_order_btn = (TextView) findViewById(R.id.my_order_btn);

		customer_avatar = (ImageView) findViewById(R.id.customer_avatar);
		customer_name = (TextView) findViewById(R.id.customer_name);
		call_phone_layout = (RelativeLayout) findViewById(R.id.call_phone_layout);

		series_name = (TextView) findViewById(R.id.series_name);
		model_name = (TextView) findViewById(R.id.model_name);
		model_price = (TextView) findViewById(R.id.model_price);
		model_city = (TextView) findViewById(R.id.model_city);
		bid_price = (TextView) findViewById(R.id.bid_price);
		change_price = (TextView) findViewById(R.id.change_price);
		model_divider = findViewById(R.id.model_divider);
		middle_explain = (TextView) findViewById(R.id.middle_explain);
		out_color = (TextView) findViewById(R.id.out_color);
		in_color = (TextView) findViewById(R.id.in_color);
		buy_way = (TextView) findViewById(R.id.buy_way);
		addition_more_text = (TextView) findViewById(R.id.addition_more_text);

		latest_buy_car_time = (TextView) findViewById(R.id.latest_buy_car_time);
		already_pay_money = (TextView) findViewById(R.id.already_pay_money);

		bid_id = getIntent().getStringExtra("bid_id");
		mQueue = Volley.newRequestQueue(this);
		progressDialog = new CustomProgressDialog(this);
		// Created on the thread running onCreate, the main thread, so handleMessage runs there and
		// may touch views. Code 1000 shows the dialog as non-touchable, 2000 dismisses it and
		// renders, and 2001 only dismisses. Every case checks progressDialog for null because
		// onDestroy sets it to null.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1000:
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.setTouchAble(false);
						progressDialog.show();
					}
					break;
				case 2000:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					showView();
					break;
				case 2001:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				}
			}
		};

		// The dialog is shown directly here, so the first load does not go through message 1000;
		// back can cancel it.
		progressDialog.setCancelable(true);
		progressDialog.show();

		getDataFromServer();
	}

	private void showView() {
		my_order_detail_view.setVisibility(View.VISIBLE);

		// showView assumes detailBean, its user, its model and the model's series are non-null,
		// and a null here throws. Empty fields keep whatever the layout already shows.
		if (StringUtils.isNotEmpty(detailBean.getUser().getAvatar())) {
			loadImage(detailBean.getUser().getAvatar(), customer_avatar);
		}
		if (StringUtils.isNotEmpty(detailBean.getUser().getName())) {
			customer_name.setText(detailBean.getUser().getName().toString());
		}
		if (StringUtils.isNotEmpty(detailBean.getUser().getPhone())) {
			// The listener reads the phone number from detailBean when clicked, not when it is
			// set.
			call_phone_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((GlobalVariable) getApplication()).callFun(
							MyOrderDetailActivity.this,
							detailBean.getUser().getPhone());
					((GlobalVariable) getApplication()).umengEvent(
							MyOrderDetailActivity.this, "ORDER_CALL");
				}
			});
		} else {
			// Without a phone number, the whole call row is hidden.
			call_phone_layout.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(detailBean.getModel().getSeries().getName())) {
			series_name.setText(detailBean.getModel().getSeries().getName()
					.toString());
		}

		if (StringUtils.isNotEmpty(detailBean.getModel().getFull_name())) {
			model_name.setText(detailBean.getModel().getFull_name().toString());
		}

		if (StringUtils.isNotEmpty(detailBean.getModel().getPrice())) {
			model_price
					.setText("指导价：" + detailBean.getModel().getPrice() + "元");
		}

		if (StringUtils.isNotEmpty(detailBean.getRegister_city())) {
			model_city.setText("上牌城市：" + detailBean.getRegister_city());
		}

		if (StringUtils.isNotEmpty(detailBean.getBuyer_price())) {
			bid_price.setText(detailBean.getBuyer_price().toString() + "元");
		}

		// Both branches set the same text; only the background differs, marking the difference as
		// higher or lower.
		if (detailBean.isPrice_plus()) {
			change_price.setText(detailBean.getDiff_price() + "元");
			change_price
					.setBackgroundResource(R.drawable.bid_detail_price_change_high);
		} else {
			change_price.setText(detailBean.getDiff_price() + "元");
			change_price
					.setBackgroundResource(R.drawable.bid_detail_price_change_low);
		}

		// The explanation and the divider are mutually exclusive: exactly one of them is visible.
		if (StringUtils.isNotEmpty(detailBean.getMiddle_explain())) {
			middle_explain.setText(detailBean.getMiddle_explain().toString());
			middle_explain.setVisibility(View.VISIBLE);
			model_divider.setVisibility(View.GONE);
		} else {
			middle_explain.setVisibility(View.GONE);
			model_divider.setVisibility(View.VISIBLE);
		}

		if (StringUtils.isNotEmpty(detailBean.getOut_color())) {
			out_color.setText("外观颜色：" + detailBean.getOut_color().toString());
		} else {
			out_color.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(detailBean.getIn_color())) {
			in_color.setText("内饰颜色：" + detailBean.getIn_color().toString());
		} else {
			in_color.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(detailBean.getBuy_car_way())) {
			buy_way.setText("购车方式：" + detailBean.getBuy_car_way().toString());
		} else {
			buy_way.setVisibility(View.GONE);
		}

		// An empty remark shows a fixed placeholder rather than hiding the line.
		if (StringUtils.isNotEmpty(detailBean.getRemark())) {
			addition_more_text.setText(detailBean.getRemark());
		} else {
			addition_more_text.setText("无");
		}

		if (StringUtils.isNotEmpty(detailBean.getBroken_at())) {
			latest_buy_car_time.setText("最晚购车时间：" + detailBean.getBroken_at());
		} else {
			latest_buy_car_time.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(detailBean.getBargain_money())) {
			already_pay_money.setText("已支付保证金：" + detailBean.getBargain_money()
					+ "元");
		} else {
			already_pay_money.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(detailBean.getStatus_desc())) {
			my_order_text.setText(detailBean.getStatus_desc().toString());
		}

		if (StringUtils.isNotEmpty(detailBean.getStatus_detail())) {
			my_order_info.setVisibility(View.VISIBLE);
			my_order_info.setText(detailBean.getStatus_detail().toString());
		} else {
			my_order_info.setVisibility(View.GONE);
		}

		// Statuses 1 and 2 show the success image, and 3 and 4 the failed one. Only 2 shows a
		// button, which opens AccountActivity, and only 3 reveals the error text hidden in init.
		// Other values leave the image and the button as inflated.
		order_status = detailBean.getStatus();

		switch (order_status) {
		case 1:
			status_img.setImageResource(R.drawable.my_order_status_success);
			my_order_btn.setVisibility(View.GONE);
			break;
		case 2:
			status_img.setImageResource(R.drawable.my_order_status_success);
			my_order_btn.setVisibility(View.VISIBLE);
			my_order_btn.setText("查看余额");
			my_order_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(MyOrderDetailActivity.this,
							AccountActivity.class);
					startActivity(it);
					((GlobalVariable) getApplication()).umengEvent(
							MyOrderDetailActivity.this, "ORDER_BALANCE");
				}
			});
			break;
		case 3:
			status_img.setImageResource(R.drawable.my_order_status_failed);
			my_order_btn.setVisibility(View.GONE);
			my_order_error.setVisibility(View.VISIBLE);
			break;
		case 4:
			status_img.setImageResource(R.drawable.my_order_status_failed);
			my_order_btn.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Builds the request with the id and adds it to this activity's queue. The callbacks only post
	 * messages to handler, which then does the UI work.
	 */
	private void getDataFromServer() {
		String url = ((GlobalVariable) getApplication()).getMyOrderDetailAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", bid_id);
		// request method 1 is POST
		GsonRequest<BidOrderDetailBaseBean> gsonRequest = new GsonRequest<BidOrderDetailBaseBean>(
				this, 1, url,
				BidOrderDetailBaseBean.class,
				new Response.Listener<BidOrderDetailBaseBean>() {
					@Override
					public void onResponse(BidOrderDetailBaseBean baseBean) {
						// When isResult is false no message is sent, so the dialog stays up and
						// the panel stays hidden.
						if (baseBean.isResult()) {
							detailBean = baseBean.getData();
							handler.sendEmptyMessage(2000);
						}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(2001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	/**
	 * Paired with the analytics resume call in onResume, both made through the application object.
	 */
	@Override
	protected void onPause() {
		((GlobalVariable) getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}

	/**
	 * The callback makes the view visible and sets the drawable whenever the loader delivers it;
	 * nothing here cancels the load if the activity closes first.
	 */
	private void loadImage(String imageURL, final ImageView imageView) {
		((GlobalVariable) getApplication())
				.getAsyncImageLoader().loadDrawable(imageURL,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageDrawable(imageDrawable);
							}
						});
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog window from outliving the activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// With the field null, a late 1000, 2000 or 2001 message skips the dialog.
		progressDialog = null;

		// Stops the queue so its dispatchers no longer process this activity's requests.
		if (mQueue != null) {
			mQueue.stop();
		}

		super.onDestroy();
	}
}

/*
 * Shows the signed-in salesperson's account page: avatar and name, online status, satisfaction,
 * reply rate, points, customer clue figures, and a badge on each section row, where each row opens
 * its own screen. Data comes from a single POST queued on Volley. The response is stored in
 * salesAcountBean and passed through a weak-reference Handler to showData, which fills the views
 * and calls showMsgCount for the badges. A refresh runs on resume, when the fragment becomes
 * visible to the user, and on a push broadcast. A second local broadcast clears one badge category
 * without any network call. The receivers registered in onActivityCreated, the handler and the
 * queue are all torn down in onDestroy.
 */
package cn.com.alravan.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.beans.LoginBean;
import cn.com.alravan.beans.SalesAcountBaseBean;
import cn.com.alravan.login.LoginActivity;
import cn.com.alravan.model.PushExtraBean;
import cn.com.alravan.model.PushMessageHelper;
import cn.com.alravan.more.CreditActivity;
import cn.com.alravan.more.QRCaptureActivity;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CircularImageView;
import cn.com.alravan.widget.HomeWebView;

import java.lang.ref.WeakReference;

public class MineFragment extends Fragment {
	public static final String TAG = MineFragment.class.getSimpleName();
	private static final String LOGTAG = "MineFragment:";
	/**
	 * Request code used when opening PersonalInfoActivity; onActivityResult treats a RESULT_OK
	 * under this code as a logout.
	 */
	private static final int LOGOUT_REQUEST_CODE = 10101;
	/**
	 * Message codes for HandlerExt: INITVIEW carries the refresh flag in obj and leads to
	 * showData, while HTTP_ERROR only hides the progress bar.
	 */
	private static final int INITVIEW = 1001;
	private static final int HTTP_ERROR = 1002;
	/**
	 * Both receivers are created along with the fragment and never reassigned, so the null checks
	 * in onDestroy pass whenever it runs; they are registered in onActivityCreated.
	 */
	private Jpush_Receiver jpush_receiver = new Jpush_Receiver();
	private UpdateMsgCountReceiver updateMsgCountReceiver = new UpdateMsgCountReceiver();
	private CircularImageView avatar;// 头像
	private TextView nameTv;// 姓名
	private TextView onlineTv;// 在线
	private RatingBar satisfaction_rb;
	private TextView reply_rate;
	private TextView integral;
	private TextView date;
	private TextView clue_cnt;
	private ImageView how_btn;
	private TextView place;
	private LinearLayout achievement_layout;
	private RelativeLayout integral_layout;
	private ProgressBar loading_view;
	private LinearLayout activies_btn;
	private RelativeLayout activies_msg_count_layout;
	private LinearLayout schools_btn;
	private RelativeLayout schools_msg_count_layout;
	private LinearLayout complaint_btn;
	private RelativeLayout complaint_msg_count_layout;
	private TextView complaint_msg_count_tv;
	private LinearLayout balance_btn;
	private RelativeLayout balance_msg_count_layout;
	private LinearLayout special_car_order_btn;
	private RelativeLayout special_order_msg_count_layout;
	private TextView special_order_msg_count_tv;
	private LinearLayout notification_btn;
	private RelativeLayout notification_msg_count_layout;
	private LinearLayout ticket_btn;
	private RelativeLayout ticket_msg_count_layout;
	private LinearLayout reply_btn;
	private RelativeLayout reply_msg_count_layout;
	private LinearLayout sale_car_series_btn;
	private LinearLayout promotion_btn;
	private LinearLayout scan_btn;
	/**
	 * Latest account payload. It stays null until the first successful response, which is why the
	 * how button and UpdateMsgCountReceiver check it before use; that receiver also edits its
	 * bubble counts in place.
	 */
	private SalesAcountBaseBean.SalesAcountBean salesAcountBean;
	/**
	 * Created lazily on the first fetch, then stopped and cleared in onDestroy.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Nulled in onDestroy; the network callbacks test it, so a response arriving after destruction
	 * posts nothing.
	 */
	private Handler handler;
	private LocalBroadcastManager lbm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built with no looper argument, so it binds to the main thread that runs onCreate, and
		// every view update from a response happens there. It exists before onResume issues the
		// first fetch.
		handler = new HandlerExt(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here because the fragment manager attaches it. The widgets are later looked
		// up through the activity, which relies on this layout already being in the activity's
		// view hierarchy.
		View view = inflater.inflate(R.layout.mine, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both receivers stay registered until onDestroy and are not removed in onPause, so
		// broadcasts keep updating the page while it is paused.
		lbm = ((GlobalVariable) getActivity().getApplication()).getLbm();
		IntentFilter ift = new IntentFilter("jpush_message_broadcast");
		lbm.registerReceiver(jpush_receiver, ift);
		IntentFilter ift1 = new IntentFilter("update_message_count_broadcast");
		lbm.registerReceiver(updateMsgCountReceiver, ift1);
		// Lookups go through the activity rather than the inflated view, so findViewById returns
		// the first view with each id anywhere in the activity's layout.
		avatar = (CircularImageView) getActivity().findViewById(R.id.avatar);
		avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "MINE_PHOTO");
				Intent it = new Intent(getActivity(), PersonalInfoActivity.class);
				// Started for a result so that a logout performed on the personal info screen
				// returns here through onActivityResult.
				startActivityForResult(it, LOGOUT_REQUEST_CODE);

			}
		});
		loading_view = (ProgressBar) getActivity().findViewById(R.id.pb_loading_view);
		nameTv = (TextView) getActivity().findViewById(R.id.nameTv);
		onlineTv = (TextView) getActivity().findViewById(R.id.onlineTv);
		satisfaction_rb = (RatingBar) getActivity().findViewById(R.id.satisfaction_rb);
		reply_rate = (TextView) getActivity().findViewById(R.id.reply_rate);
		integral = (TextView) getActivity().findViewById(R.id.integral);
		date = (TextView) getActivity().findViewById(R.id.date);
		clue_cnt = (TextView) getActivity().findViewById(R.id.clue_cnt);
		place = (TextView) getActivity().findViewById(R.id.place);
		achievement_layout = (LinearLayout) getActivity().findViewById(R.id.achievement_layout);
		achievement_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "MINE_RANK");
				Intent intent = new Intent(getActivity(), MyAchievementActivity.class);
				startActivity(intent);
			}
		});
		integral_layout = (RelativeLayout) getActivity().findViewById(R.id.integral_layout);
		integral_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalVariable globalVariable = ((GlobalVariable) getActivity().getApplication());
				globalVariable.umengEvent(getActivity(), "MINE_EXCHANGE");
				Intent intent = new Intent(getActivity(), CreditActivity.class);
				intent.putExtra("url", "http://api.mall.example/topsales/credits");
				startActivity(intent);
			}
		});
		how_btn = (ImageView) getActivity().findViewById(R.id.how_btn);
		how_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap before the first response arrives does nothing, because the target URL
				// comes from the account payload's customer clue.
				if (salesAcountBean == null) {
					return;
				}
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "MINE_IMPROVE");
				Intent intent = new Intent(getActivity(), HomeWebView.class);
				intent.putExtra("url", salesAcountBean.getCustomer_clue().getUrl());
				startActivity(intent);
			}
		});
		activies_btn = (LinearLayout) getActivity().findViewById(R.id.activies_btn);
		activies_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "MINE_ACTIVITY");
				Intent it = new Intent(getActivity(), ActiveListActivity.class);
				startActivity(it);
			}
		});
		activies_msg_count_layout = (RelativeLayout) getActivity().findViewById(R.id.activies_msg_count_layout);
		schools_btn = (LinearLayout) getActivity().findViewById(R.id.schools_btn);
		schools_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "MINE_SCHOOL");
				Intent it = new Intent(getActivity(), SchoolsListActivity.class);
				startActivity(it);
			}
		});
		schools_msg_count_layout = (RelativeLayout) getActivity().findViewById(R.id.schools_msg_count_layout);
		complaint_btn = (LinearLayout) getActivity().findViewById(R.id.complaint_btn);
		complaint_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "MINE_COMPLAIN");
				Intent it = new Intent(getActivity(), ComplaintListActivity.class);
				startActivity(it);
			}
		});
		complaint_msg_count_layout = (RelativeLayout) getActivity().findViewById(R.id.complaint_msg_count_layout);
		complaint_msg_count_tv = (TextView) getActivity().findViewById(R.id.complaint_msg_count_tv);
		notification_btn = (LinearLayout) getActivity().findViewById(R.id.notification_btn);
		notification_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "MINE_NOTICE");
				Intent it = new Intent(getActivity(), NotificationListActivity.class);
				startActivity(it);
			}
		});
		notification_msg_count_layout = (RelativeLayout) getActivity().findViewById(R.id.notification_msg_count_layout);
		sale_car_series_btn = (LinearLayout) getActivity().findViewById(R.id.sale_car_series_btn);
		sale_car_series_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "MINE_CAR");
				Intent it = new Intent(getActivity(), OnSalesSeriesActivity.class);
				it.putExtra("action", 1);
				startActivity(it);
			}
		});
		promotion_btn = (LinearLayout) getActivity().findViewById(R.id.promotion_btn);
		promotion_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "MINE_COUPON");
				Intent it = new Intent(getActivity(), PromotionTemplateListActivity.class);
				it.putExtra("action", 1);
				startActivity(it);
			}
		});
		ticket_btn = (LinearLayout) getActivity().findViewById(R.id.ticket_btn);
		ticket_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "MINE_GIFT");
				Intent it = new Intent(getActivity(), CouponListActivity.class);
				startActivity(it);
			}
		});
		ticket_msg_count_layout = (RelativeLayout) getActivity().findViewById(R.id.ticket_msg_count_layout);
		balance_btn = (LinearLayout) getActivity().findViewById(R.id.balance_btn);
		balance_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "MINE_BALANCE");
				Intent intent = new Intent(getActivity(), AccountActivity.class);
				startActivity(intent);
			}
		});
		balance_msg_count_layout = (RelativeLayout) getActivity().findViewById(R.id.balance_msg_count_layout);
		special_car_order_btn = (LinearLayout) getActivity().findViewById(R.id.special_car_order_btn);
		special_car_order_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "MINE_SALE");
				Intent intent = new Intent(getActivity(), SpecialCarOrderListActivity.class);
				startActivity(intent);
			}
		});
		special_order_msg_count_layout = (RelativeLayout) getActivity().findViewById(R.id.special_order_msg_count_layout);
		special_order_msg_count_tv = (TextView) getActivity().findViewById(R.id.special_order_msg_count_tv);
		scan_btn = (LinearLayout) getActivity().findViewById(R.id.scan_btn);
		scan_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "MINE_SCAN");
				Intent intent = new Intent(getActivity(), QRCaptureActivity.class);
				startActivity(intent);
			}
		});
		reply_btn = (LinearLayout) getActivity().findViewById(R.id.reply_btn);
		reply_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GlobalVariable.getInstance().umengEvent(getActivity(), "MINE_AUTO");
				Intent it = new Intent(getActivity(), ReplySeriesListActivity.class);
				startActivity(it);
			}
		});
		reply_msg_count_layout = (RelativeLayout) getActivity().findViewById(R.id.reply_msg_count_layout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume and setUserVisibleHint both show the progress bar and fetch with
		// updateGlobalFlg true, so the counts read on these paths are written back to the shared
		// push state.
		showDialog();
		getDataFromServer(true);
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() stays false until the fragment is added and its view is attached and shown.
        // An early hint call, made before onActivityCreated has found loading_view, therefore
        // skips the progress bar and the fetch.
        if (isVisible()) {
            if (isVisibleToUser) {
                showDialog();
                getDataFromServer(true);
            }
            //to force Android to call onPrepareOptionsMenu
            this.getActivity().invalidateOptionsMenu();
        }
    }
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Queues one POST to the account API returned by the application object and does not wait for
	 * it. Success stores the payload and posts INITVIEW with updateGlobalFlg; failure posts
	 * HTTP_ERROR. Both paths also write a log line. Calls can overlap, for example onResume
	 * together with a push, and each response simply overwrites salesAcountBean.
	 */
	private void getDataFromServer(final boolean updateGlobalFlg) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		GsonRequest<SalesAcountBaseBean> gsonRequest = new GsonRequest<SalesAcountBaseBean>(getActivity(), Request.Method.POST,
				((GlobalVariable) getActivity().getApplication()).getAccountInfoAPI(), SalesAcountBaseBean.class,
				new Response.Listener<SalesAcountBaseBean>() {
					@Override
					public void onResponse(SalesAcountBaseBean response) {
						// Stored before posting, so button handlers and receivers see the new data
						// even when the handler is already gone and no redraw follows.
						salesAcountBean = response.getData();
						if (handler != null) {
							Message msg = new Message();
							msg.what = INITVIEW;
							// The flag is autoboxed to a Boolean; HandlerExt casts obj back to
							// Boolean, so this value must stay a Boolean.
							msg.obj = updateGlobalFlg;
							handler.sendMessage(msg);
						}
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onResponse");
					}
				}, new GsonErrorListener(getActivity()) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// The error path only hides the progress bar; values already on screen
						// remain unchanged.
						if (handler != null) {
							handler.sendEmptyMessage(HTTP_ERROR);
						}
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
					}
				}, null);
		mRequestQueue.add(gsonRequest);
	}

	/**
	 * Fills every account view from salesAcountBean and finishes with the badges. With a null
	 * payload nothing changes, although the progress bar has already been hidden by the caller.
	 * With a null user object, the avatar, name, points and login data are skipped, but status,
	 * rating and clue figures are still set.
	 */
	private void showData(boolean updateGlobalFlg) {
		if (salesAcountBean != null) {
			SalesAcountBaseBean.SalesUserBean userBean = salesAcountBean.getUser();
			if (userBean != null) {
				loadImage(userBean.getAvatar(), avatar);
				// Writes the refreshed avatar and admin flag back into the shared login data, so
				// later readers of getLoginData see the values from this response.
				LoginBean.LoginDataBean loginData = GlobalVariable.getInstance().getLoginData();
				loginData.getUser().setAvatar(userBean.getAvatar());
				loginData.setAdmin(salesAcountBean.getAdmin());
				GlobalVariable.getInstance().setLoginData(loginData);

				nameTv.setText(userBean.getName());

				// Builds the points label with the amount inserted, e.g. an integral of 120 gives
				// "积分120 去兑换".
				integral.setText("积分" + userBean.getIntegral() + " 去兑换");
			}
			onlineTv.setText(salesAcountBean.getOnline_desc());
			// Only an online value of exactly 1 turns the status text green; 0 or any other value
			// shows it red.
			if (salesAcountBean.getOnline() == 1) {
				onlineTv.setTextColor(getResources().getColor(R.color.green_color));
			} else {
				onlineTv.setTextColor(getResources().getColor(R.color.red_color));
			}
			satisfaction_rb.setRating(salesAcountBean.getSatisfaction());
			reply_rate.setText(salesAcountBean.getReply_rate());
			// The show date is followed by a fixed month suffix, e.g. a show_date of 5 gives
			// "5月客户线索".
			date.setText((salesAcountBean.getCustomer_clue().getShow_date()) + "月客户线索");
			clue_cnt.setText(salesAcountBean.getCustomer_clue().getCountomer_cnt());
			place.setText(salesAcountBean.getCustomer_clue().getPlaces());
			showMsgCount(updateGlobalFlg);
		}
	}

	/**
	 * Updates every badge from the payload's bubble counts. Complaint and special order badges
	 * show a number. The other six categories show their badge whenever the count is above zero
	 * and hide it otherwise. When updateGlobalFlg is true, all eight counts are also pushed into
	 * the shared push message state.
	 */
	private void showMsgCount(boolean updateGlobalFlg) {
		SalesAcountBaseBean.SalesBubbleBean bubbleBean = salesAcountBean.getBubble();
		if (salesAcountBean != null) {
			int msg_count = 0;
			//更新活动消息
			if (bubbleBean.getActive_cnt() > 0) {
				activies_msg_count_layout.setVisibility(View.VISIBLE);
			} else {
				activies_msg_count_layout.setVisibility(View.GONE);
			}
			//更新礼品消息
			if (bubbleBean.getGift_cnt() > 0) {
				ticket_msg_count_layout.setVisibility(View.VISIBLE);
			} else {
				ticket_msg_count_layout.setVisibility(View.GONE);
			}
			//更新投诉消息
			msg_count = bubbleBean.getComplaint_cnt();
			// Number badge rule: 7 shows "7" at 12sp, 42 shows "42" at 10sp, and 150 shows "99+"
			// at 8sp. Zero or a negative count clears the text and hides the badge.
			if (msg_count >= 1 && msg_count < 10) {
				complaint_msg_count_tv.setText(String.valueOf(msg_count));
				complaint_msg_count_tv.setTextSize(12);
				complaint_msg_count_layout.setVisibility(View.VISIBLE);
			} else if (msg_count >= 10 && msg_count <= 99) {
				complaint_msg_count_tv.setText(String.valueOf(msg_count));
				complaint_msg_count_tv.setTextSize(10);
				complaint_msg_count_layout.setVisibility(View.VISIBLE);
			} else if (msg_count > 99) {
				complaint_msg_count_tv.setText("99+");
				complaint_msg_count_tv.setTextSize(8);
				complaint_msg_count_layout.setVisibility(View.VISIBLE);
			} else {
				complaint_msg_count_tv.setText("");
				complaint_msg_count_layout.setVisibility(View.GONE);
			}
			//更新通知消息
			if (bubbleBean.getNotify_cnt() > 0) {
				notification_msg_count_layout.setVisibility(View.VISIBLE);
			} else {
				notification_msg_count_layout.setVisibility(View.GONE);
			}
			//更新学校消息
			if (bubbleBean.getSchool_cnt() > 0) {
				schools_msg_count_layout.setVisibility(View.VISIBLE);
			} else {
				schools_msg_count_layout.setVisibility(View.GONE);
			}
			//更新财务消息
			if (bubbleBean.getCash_cnt() > 0) {
				balance_msg_count_layout.setVisibility(View.VISIBLE);
			} else {
				balance_msg_count_layout.setVisibility(View.GONE);
			}
			
			//更新特色车消息
			msg_count = bubbleBean.getSpecial_cnt();
			// Same rule as the complaint badge: 1 to 9 at 12sp, 10 to 99 at 10sp, above 99 as
			// "99+" at 8sp, otherwise hidden.
			if (msg_count >= 1 && msg_count < 10) {
				special_order_msg_count_tv.setText(String.valueOf(msg_count));
				special_order_msg_count_tv.setTextSize(12);
				special_order_msg_count_layout.setVisibility(View.VISIBLE);
			} else if (msg_count >= 10 && msg_count <= 99) {
				special_order_msg_count_tv.setText(String.valueOf(msg_count));
				special_order_msg_count_tv.setTextSize(10);
				special_order_msg_count_layout.setVisibility(View.VISIBLE);
			} else if (msg_count > 99) {
				special_order_msg_count_tv.setText("99+");
				special_order_msg_count_tv.setTextSize(8);
				special_order_msg_count_layout.setVisibility(View.VISIBLE);
			} else {
				special_order_msg_count_tv.setText("");
				special_order_msg_count_layout.setVisibility(View.GONE);
			}
			//更新安心回复消息
			if (bubbleBean.getReply_demand_cnt() > 0) {
				reply_msg_count_layout.setVisibility(View.VISIBLE);
			} else {
				reply_msg_count_layout.setVisibility(View.GONE);
			}
			
			// A push-triggered refresh passes false here, so its counts are displayed but the
			// shared push extra keeps its own values. Otherwise all eight counts overwrite that
			// extra, which is handed back under the "mine" key.
			if (updateGlobalFlg) {
				PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();
				PushExtraBean pushExtraBean = pushMessageHelper.getPushExtraBean();
				pushExtraBean.setComplaintCount(bubbleBean.getComplaint_cnt());
				pushExtraBean.setSpecialCount(bubbleBean.getSpecial_cnt());
				pushExtraBean.setNotifyCount(bubbleBean.getNotify_cnt());
				pushExtraBean.setCashCount(bubbleBean.getCash_cnt());
				pushExtraBean.setReplyCount(bubbleBean.getReply_demand_cnt());
				pushExtraBean.setActiveCount(bubbleBean.getActive_cnt());
				pushExtraBean.setGiftCount(bubbleBean.getGift_cnt());
				pushExtraBean.setSchoolCount(bubbleBean.getSchool_cnt());
				GlobalVariable.getInstance().configPushMessageHelper("mine", pushExtraBean);
			}
		}
	}

	/**
	 * Asks the application's shared async loader for the drawable at url. The callback makes the
	 * target view visible and sets the image, so the avatar appears only after a load completes.
	 */
	private void loadImage(String url, final ImageView imageView) { // 得到客户头像
		((GlobalVariable) getActivity().getApplication()).getAsyncImageLoader().loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}

	/**
	 * Shown at the start of each resume or visibility refresh and hidden by HandlerExt on either
	 * outcome; a push-triggered fetch does not show it.
	 */
	private void showDialog() { // 显示加载条
		loading_view.setVisibility(View.VISIBLE);
	}

	private void dismissDialog() { // 隐藏加载条
		loading_view.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (LOGOUT_REQUEST_CODE == requestCode) { // 退出登录
			if (Activity.RESULT_OK == resultCode) {
				((GlobalVariable) getActivity().getApplication()).clearGlobalVariable();
				Intent it = new Intent(getActivity(), LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK removes the whole existing task, so after
				// clearGlobalVariable the back button on the login screen cannot return to this
				// page.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(it);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the two registrations in onActivityCreated; the receivers hold an implicit
		// reference to this fragment and would otherwise outlive it.
		if (jpush_receiver != null) {
			lbm.unregisterReceiver(jpush_receiver);
		}
		if (updateMsgCountReceiver != null) {
			lbm.unregisterReceiver(updateMsgCountReceiver);
		}
		// Pending INITVIEW and HTTP_ERROR messages are dropped, and nulling the handler stops late
		// Volley callbacks from posting new ones into a destroyed fragment.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		if (mRequestQueue != null) {
			// Stopping the queue halts dispatch of requests still waiting in it; a later fetch
			// would build a new queue, since the field is cleared.
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}

	/**
	 * Refetches the account data when a push broadcast arrives.
	 */
	class Jpush_Receiver extends BroadcastReceiver { // 远程推送 广播接收者
		@Override
		public void onReceive(Context context, Intent intent) {
			// A detached fragment is skipped because getDataFromServer needs the activity for the
			// queue, the API address and the listeners.
			if (intent.getAction().equals("jpush_message_broadcast") && getActivity() != null) {
				PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();
				// Refetches only when the push helper reports a nonzero mine state, and passes
				// false so the fetched counts are shown without being written back to the push
				// helper.
				if (pushMessageHelper.getMineState() != 0) {
					getDataFromServer(false);
				}
			}
		}
	}
	
	/**
	 * Clears one badge category locally when another screen reports it as read, without any
	 * network call. Categories 1 to 7 map to activity, school, complaint, notification, gift,
	 * finance and reply; the special order count has no category here.
	 */
	class UpdateMsgCountReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("update_message_count_broadcast")) {
				// A missing extra yields -1, which matches no branch, so the broadcast is ignored.
				int update_catg = intent.getIntExtra("update_catg", -1);
				if (salesAcountBean != null && salesAcountBean.getBubble() != null) {
					// Each branch redraws only when the count was above zero, so a repeated
					// broadcast causes no redraw. For example, category 3 with a complaint count
					// of 5 sets it to 0, hides the complaint badge, and writes 0 into the shared
					// push extra through showMsgCount(true).
					if (update_catg == 1 ) {	//更新活动消息
						if (salesAcountBean.getBubble().getActive_cnt() > 0) {
							salesAcountBean.getBubble().setActive_cnt(0);
							showMsgCount(true);
						}
					} else if (update_catg == 2) {	//更新学校消息
						if (salesAcountBean.getBubble().getSchool_cnt() > 0) {
							salesAcountBean.getBubble().setSchool_cnt(0);
							showMsgCount(true);
						}
					} else if (update_catg == 3) {	//更新投诉列表——投诉设置为已读
						if (salesAcountBean.getBubble().getComplaint_cnt() > 0) {
							salesAcountBean.getBubble().setComplaint_cnt(0);
							showMsgCount(true);
						}
					} else if (update_catg == 4) {	//更新通知列表——通知设置为已读
						if (salesAcountBean.getBubble().getNotify_cnt() > 0) {
							salesAcountBean.getBubble().setNotify_cnt(0);
							showMsgCount(true);
						}
					} else if (update_catg == 5) {	//更新礼品消息
						if (salesAcountBean.getBubble().getGift_cnt() > 0) {
							salesAcountBean.getBubble().setGift_cnt(0);
							showMsgCount(true);
						}
					} else if (update_catg == 6) {	//更新财务消息
						if (salesAcountBean.getBubble().getCash_cnt() > 0) {
							salesAcountBean.getBubble().setCash_cnt(0);
							showMsgCount(true);
						}
					} else if (update_catg == 7) {	//更新安心回复消息
						if (salesAcountBean.getBubble().getReply_demand_cnt() > 0) {
							salesAcountBean.getBubble().setReply_demand_cnt(0);
							showMsgCount(true);
						}
					}
				}
			}
		}
		
	}

	/**
	 * Static, holding the fragment only through a weak reference, so messages waiting in the queue
	 * do not keep a finished fragment in memory.
	 */
	private static class HandlerExt extends Handler {
		private WeakReference<MineFragment> fragmentWeakReference;

		public HandlerExt(MineFragment fragment) {
			fragmentWeakReference = new WeakReference<MineFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the fragment has already been collected, the message is discarded and no view is
			// touched.
			MineFragment fragment = fragmentWeakReference.get();
			if (fragment != null) {
				switch (msg.what) {
				case INITVIEW:
					// The progress bar is hidden before showData runs, so it disappears even when
					// the payload turns out to be null.
					fragment.dismissDialog();
					fragment.showData((Boolean) msg.obj);
					break;
				case HTTP_ERROR:
					fragment.dismissDialog();
					break;
				default:
					break;
				}
			}
		}

	}

}

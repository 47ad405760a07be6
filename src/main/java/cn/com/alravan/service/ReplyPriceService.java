/*
 * Handles the reply action on a pushed price-ask notification. When started, it reads the
 * notification id and ask id from the Intent and cancels that notification. It then posts the ask
 * id as "ask_price_id" to the reply API through GlobalVariable's shared request queue, and
 * ReplyRequestHandler stops the service once the response arrives. On failure it first shows the
 * error message as a short toast. Analytics resume and pause hooks on GlobalVariable bracket the
 * service, in onStartCommand and onDestroy.
 */
package cn.com.alravan.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.model.BaseBean;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;

public class ReplyPriceService extends Service {
	
	public static final String TAG = ReplyPriceService.class.getSimpleName();

	public static final String KEY_NOTIFICATION_ID = "notification_id";
	public static final String KEY_ASK_ID = "ask_id";

	
	private int notificationId;
	private String askId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GlobalVariable.getInstance().umengOnResume(this);
		initData(intent);
		executeReply();
		// Not sticky, so the system won't restart the service with a null Intent after killing it;
		// initData reads extras from the Intent without a null check.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		GlobalVariable.getInstance().umengOnPause(this);
		super.onDestroy();
	}

	private void initData(Intent intent) {
		// A missing extra yields id 0, so notification 0 is the one cancelled.
		notificationId = intent.getIntExtra(KEY_NOTIFICATION_ID, 0);
		askId = intent.getStringExtra(KEY_ASK_ID);
		
		NotificationManager nm = GlobalVariable.getInstance().getNm();
		nm.cancel(notificationId);
		
	}
	
	private void executeReply() {
		GlobalVariable.getInstance().umengEvent(this, "PUSH_REPLY");
		BaseGsonParser parser = new BaseGsonParser(BaseBean.BaseData.class);
		RequestBuilder rb = new RequestBuilder(this, parser);
		rb.setUrl(GlobalVariable.getInstance().getAskReplyAPI());
		// The ask id is sent as-is; a missing extra means a null value is passed to addParams.
		rb.addParams("ask_price_id", askId);
		rb.setRequestListener(new RequestListener<BaseBean>(new ReplyRequestHandler()));
		BaseRequest req = rb.build();
		GlobalVariable.getInstance().addRequest(req, TAG);
	}
	
	private void initSuccess(BaseBean data) {
		stopSelf();
	}
	
	
	private void initError(VolleyError error) {
		AppExtUtils.showToastShort(this, error.getMessage());
		stopSelf();
	}
	
	
	/**
	 * Routes the request's success and failure back to the outer service; both paths end in
	 * stopSelf, so each start issues one request and ends with one stop.
	 */
	private class ReplyRequestHandler implements RequestListener.RequestHandler<BaseBean> {

		@Override
		public void onResponse(BaseBean data) {
			initSuccess(data);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			initError(error);
		}
		
	}

}

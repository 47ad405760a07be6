/*
 * Passes the result of a WeChat SDK request to one waiting handler inside the app. The SDK starts
 * this activity; onCreate or onNewIntent hands the intent to handleIntent, which calls onResp, and
 * onResp broadcasts the errCode locally and finishes. listen() must be called before the request
 * is sent: it keeps at most one receiver registered, and that receiver unregisters itself on the
 * first broadcast and passes the code on as a SendMessageToWX.Resp.
 */
package cn.com.alravan.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.alravan.GlobalVariable;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页面：微信分享结束后启动本页面，把结果（errCode）以本地广播 BROADCAST_WX_SHARE 发出（int extra "code"），随即关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static final String BROADCAST_WX_SHARE = "cn.com.alravan.wxapi.BROADCAST_WX_SHARE";

	private IWXAPI api;

	/**
	 * The receiver from the latest listen() call; it is static so it outlives this activity's
	 * instances and can be replaced.
	 */
	private static BroadcastReceiver pendingReceiver;

	/**
	 * 自己实现IWXAPIEventHandler的分享页（ShareDialog、RegistSucActivity、GiveCouponActivity）在发送请求前调用：
	 * 下一次的分享结果交给handler.onResp
	 */
	public static void listen(Context context, final IWXAPIEventHandler handler) {
		final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
		// Drops an older receiver that is still waiting, so only the latest handler gets the next
		// result.
		if (pendingReceiver != null) {
			broadcastManager.unregisterReceiver(pendingReceiver);
		}
		pendingReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				broadcastManager.unregisterReceiver(this);
				// Clears the field only if no newer listen() call has replaced this receiver in
				// the meantime.
				if (pendingReceiver == this) {
					pendingReceiver = null;
				}
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				// Without a "code" extra, the result counts as ERR_AUTH_DENIED.
				resp.errCode = intent.getIntExtra("code", BaseResp.ErrCode.ERR_AUTH_DENIED);
				handler.onResp(resp);
			}
		};
		broadcastManager.registerReceiver(pendingReceiver, new IntentFilter(BROADCAST_WX_SHARE));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, GlobalVariable.WECHAT_APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() matching the intent being handled when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent(BROADCAST_WX_SHARE);
		intent.putExtra("code", resp.errCode);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		// Closes straight after broadcasting, whether or not any receiver is registered.
		finish();
	}
}

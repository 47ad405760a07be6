package cn.com.alravan.util.http;

import android.content.Context;

import cn.com.alravan.utils.AppExtUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * GsonRequest的错误监听。传入Context时先提示错误信息，再交给onGsonErrorRespinse处理
 */
public abstract class GsonErrorListener implements Response.ErrorListener {

	private Context context;

	public GsonErrorListener() {
	}

	public GsonErrorListener(Context context) {
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The same errors that RequestListener reports as a network failure
		if (error instanceof TimeoutError || error instanceof NetworkError || error instanceof ServerError
				|| error instanceof AuthFailureError) {
			error = new VolleyError("网络异常，请检查网络链接");
		}
		// 单点登录由弹框提示
		if (context != null && !"SSO".equals(error.getMessage())) {
			AppExtUtils.showToastShort(context, error.getMessage());
		}
		onGsonErrorRespinse(error);
	}

	public abstract void onGsonErrorRespinse(VolleyError error);
}

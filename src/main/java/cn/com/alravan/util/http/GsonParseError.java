package cn.com.alravan.util.http;

import com.android.volley.VolleyError;

/**
 * 服务器返回result为false时的异常，message为服务器的提示（单点登录时为"SSO"）
 */
public class GsonParseError extends VolleyError {

	public GsonParseError(String message) {
		super(message);
	}
}

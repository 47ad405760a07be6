package cn.com.alravan.util.http;

import android.content.Context;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.PromptBean;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.utils.volley.BaseRequest;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 以Gson解析返回结果的请求。参数以表单POST，登录后附带access_token。
 * result为false时作为GsonParseError交给错误监听。
 */
public class GsonRequest<T> extends Request<T> {

	/** 是否正在提示“单点登录”弹框，登录成功后复位 */
	public static boolean isShowingSSOAlert = false;

	private final Gson gson = new Gson();
	private final Context context;
	private final Class<T> clazz;
	private final Response.Listener<T> listener;
	private final Map<String, String> params;
	private BaseBean errorBean;

	public GsonRequest(Context context, int method, String url, Class<T> clazz,
			Response.Listener<T> listener, GsonErrorListener errorListener, Map<String, String> params) {
		super(method, url, errorListener);
		this.context = context;
		this.clazz = clazz;
		this.listener = listener;
		this.params = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
		String token = GlobalVariable.getInstance().getToken();
		if (StringUtils.isNotEmpty(token)) {
			this.params.put("access_token", token);
		}
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			FileUtil.saveLog("请求成功：" + json);
			JsonObject object = JsonParser.parseString(json).getAsJsonObject();
			T bean = gson.fromJson(object, clazz);
			BaseJsonBean result = (BaseJsonBean) bean;
			if (!result.isResult()) {
				return Response.error(checkError(result, object));
			}
			return Response.success(bean, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			FileUtil.saveLog(e.getMessage());
			return Response.error(new GsonParseError("网络异常，请检查网络链接"));
		}
	}

	private GsonParseError checkError(BaseJsonBean result, JsonObject object) {
		errorBean = new BaseBean();
		errorBean.setErrorCode(result.getErrcode());
		errorBean.setPromptBean(gson.fromJson(object.get("tip"), PromptBean.class));
		switch (result.getErrcode()) {
			case BaseRequest.ERROR_TOKEN:
				return new GsonParseError("Token失效异常");
			case BaseRequest.ERROR_SSO:
				return new GsonParseError("SSO");
			case BaseRequest.ERROR_ACCOUNT:
				return new GsonParseError("停用账户异常");
			default:
				return new GsonParseError(result.getErrmsg());
		}
	}

	// 在主线程处理单点登录和停用帐户
	@Override
	public void deliverError(VolleyError error) {
		if (errorBean != null && errorBean.getErrorCode() == BaseRequest.ERROR_SSO) {
			GlobalVariable.getInstance().getNm().cancelAll();
			if (!isShowingSSOAlert) {
				isShowingSSOAlert = true;
				BaseRequest.showSSOAlertDialog(context);
			}
		} else if (errorBean != null && errorBean.getErrorCode() == BaseRequest.ERROR_ACCOUNT) {
			GlobalVariable.getInstance().getNm().cancelAll();
			BaseRequest.showDisableAccountAlertDialog(context, errorBean);
		}
		super.deliverError(error);
	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}

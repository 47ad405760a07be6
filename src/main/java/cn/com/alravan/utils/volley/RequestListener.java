/*
 * Adapts Volley's success and error callbacks to a RequestHandler. Successes pass through
 * unchanged. Timeout, network, no-connection, server and authentication errors are logged by
 * category and replaced with one generic message, and all other errors are forwarded as they are.
 */
package cn.com.alravan.utils.volley;

import cn.com.alravan.util.FileUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 请求事件监听
 * @param <T>
 */
public class RequestListener<T> implements Response.Listener<T>, Response.ErrorListener {

    public interface RequestHandler<T> {
        void onResponse(T result);
        void onErrorResponse(VolleyError error);
    }

    /**
     * May be null, in which case both callbacks are ignored.
     */
    private RequestHandler<T> requestHandler;

    public RequestListener(RequestHandler<T> requestHandler) {
        this.requestHandler = requestHandler;
    }

    @Override
    public void onResponse(T result) {
        if (requestHandler != null) {
            requestHandler.onResponse(result);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (requestHandler != null) {
            // The replacement VolleyError carries only the message text, so the original error's
            // type and network response are not passed on.
            if (isNetworkError(error)) {
                String msg = "网络异常，请检查网络链接";
                VolleyError volleyError = new VolleyError(msg);
                requestHandler.onErrorResponse(volleyError);
            } else {
                requestHandler.onErrorResponse(error);
            }
        }
    }

    // 根据错误类型，判断是否网络异常
    private boolean isNetworkError(VolleyError error) {
        // Only the five listed Volley error types count as network errors; anything else,
        // including errors built by buildError, returns false.
        boolean isNetworkError = false;
        if (error instanceof TimeoutError) {    // 请求超时异常
            FileUtil.saveLog("请求失败：请求超时");
            isNetworkError = true;

        } else if (error instanceof NetworkError || error instanceof NoConnectionError) {   // 网络中断异常或无法连接网络异常
            FileUtil.saveLog("请求失败：客户端网络异常");
            isNetworkError = true;

        } else if (error instanceof ServerError || error instanceof AuthFailureError) {     // 服务器内部异常或身份验证异常
            FileUtil.saveLog("请求失败：服务器网络异常");
            isNetworkError = true;

        }
        return isNetworkError;
    }

}

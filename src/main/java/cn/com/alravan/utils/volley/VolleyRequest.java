/*
 * Generic Volley request that logs each stage through FileUtil and decodes the body with a
 * Parser<T>. Volley first calls parseNetworkResponse off the main thread, then deliverResponse
 * with the parsed value. A status other than 200, or any exception while decoding, becomes an
 * error response built by buildError. The header and parameter maps fall back to Volley's defaults
 * when null and are then cached in the fields.
 */
package cn.com.alravan.utils.volley;

import android.content.Context;

import cn.com.alravan.util.FileUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import cn.com.alravan.utils.parser.Parser;

import java.io.StringReader;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Volley请求
 * @param <T>   解析后的对象泛型
 */
public class VolleyRequest<T> extends Request<T> {

    private Context context;
    private Parser<T> parser;
    private Map<String, String> headers;
    private Map<String, String> params;
    private RequestListener<T> requestListener;

    public VolleyRequest(Context context, Parser<T> parser, int method, String url, Map<String, String> headers, Map<String, String> params, RequestListener<T> requestListener) {
        // The listener is also registered as Volley's error listener, so failures reach
        // RequestListener.onErrorResponse.
        super(method, url, requestListener);
        this.context = context;
        this.parser = parser;
        this.headers = headers;
        this.params = params;
        this.requestListener = requestListener;

        FileUtil.saveLog("请求地址：" + url);
    }

    // 请求头
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // When null, the map is replaced once with the inherited default, and later calls return
        // that same map.
        if (headers == null) {
            headers = super.getHeaders();
        }
        FileUtil.saveLog("请求头：" + headers.toString());
        return headers;
    }

    // 固定参数
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (params == null) {
            params = super.getParams();
        }
        FileUtil.saveLog("请求参数：" + params.toString());
        return params;
    }

    // 请求响应结果
    @Override
    protected void deliverResponse(T result) {
        if (requestListener != null) {
            requestListener.onResponse(result);
        }
    }

    // 解析响应数据
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        Response<T> result;
        try {
            FileUtil.saveLog("请求响应码：" + response.statusCode);

            // Only exactly 200 counts as success; a 204, for example, produces the message
            // "服务器出错，响应状态码204".
            if (response.statusCode != 200) {
                String msg = "服务器出错，响应状态码" + response.statusCode;
                result = responseError(msg);

            } else {
                result = responseSuccess(response);
            }

        } catch (Exception e) {
            e.printStackTrace();
            FileUtil.saveLog(e.getMessage());

            // Any exception, including a parser failure, ends here with a null message, so the
            // default network text is used.
            result = responseError(null);
        }
        return result;
    }

    // 请求成功解析
    protected Response<T> responseSuccess(NetworkResponse response) throws Exception {
        // Decodes with the charset named in the response's Content-Type header, or UTF-8 when it names none.
        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        FileUtil.saveLog("请求成功：" + jsonString);

        StringReader reader = new StringReader(jsonString);

        // Whatever the parser returns, including null, is passed on as a success; BaseRequest then
        // turns a null bean into an error.
        T result = parser.deserialize(reader);

        // The cache entry is derived from the response's own HTTP caching headers.
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    // 请求失败解析
    protected Response<T> responseError(String msg) {
        VolleyError error = buildError(msg);
        return Response.error(error);
    }

    // 构造异常
    protected VolleyError buildError(String msg) {
        // Null and empty messages are treated alike and both replaced with the default text.
        if (StringUtils.isEmpty(msg)) {
            msg = "网络异常，请检查网络链接。";
        }
        FileUtil.saveLog("请求失败：" + msg);
        return new VolleyError(msg);
    }

}

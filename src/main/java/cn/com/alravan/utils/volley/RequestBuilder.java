/*
 * Collects a URL, form parameters and a listener through chained setters; build() then turns them
 * into a POST BaseRequest that carries the context and parser given at construction. When the
 * shared login token is non-empty, build() adds it as access_token.
 */
package cn.com.alravan.utils.volley;

import android.content.Context;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.utils.parser.Parser;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 构造BaseRequest：以表单POST参数，登录后附带access_token
 */
public class RequestBuilder {

    private Context context;
    private Parser<BaseBean> parser;
    private String url;
    /**
     * Keys are unique, so adding a key again replaces its value; build() writes access_token into
     * this same map, and the entry stays there for later builds.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private RequestListener<BaseBean> requestListener;

    public RequestBuilder(Context context, Parser<BaseBean> parser) {
        this.context = context;
        this.parser = parser;
    }

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder setRequestListener(RequestListener<BaseBean> requestListener) {
        this.requestListener = requestListener;
        return this;
    }

    public BaseRequest build() {
        String token = GlobalVariable.getInstance().getToken();
        if (StringUtils.isNotEmpty(token)) {
            // This replaces any access_token added through addParams. With no token, a
            // caller-supplied value is kept.
            params.put("access_token", token);
        }
        return new BaseRequest(context, parser, Request.Method.POST, url, null, params, requestListener);
    }
}

/*
 * Builds a Gson whose BaseBean decoding is handed to a BaseBeanDeserializer made from the caller's
 * data class. It then passes that Gson, with BaseBean as the target type, to the inherited
 * GsonParser setters.
 */
package cn.com.alravan.utils.parser;

import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.BaseBeanDeserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 实体解析器，可自定义
 */
public class BaseGsonParser extends GsonParser<BaseBean> {

	public BaseGsonParser(Class<? extends BaseBean.BaseData> clazz) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(BaseBean.class, new BaseBeanDeserializer(clazz));
        Gson gson = builder.create();
		setGson(gson);
		setClazz(BaseBean.class);
	}

}

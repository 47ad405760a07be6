/*
 * Turns one JSON response object into a BaseBean, reading the common status keys itself and
 * handing the "data" object to Gson as the payload class fixed at construction. Because that class
 * is set once per instance, each payload type needs its own deserializer instance.
 */
package cn.com.alravan.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BaseBeanDeserializer implements JsonDeserializer<BaseBean> {

	/**
	 * Payload class used for the "data" key. It must implement BaseBean.BaseData, because the
	 * result is stored through setBaseData.
	 */
	private Class<? extends BaseBean.BaseData> clazz;
	
	public BaseBeanDeserializer(Class<? extends BaseBean.BaseData> clazz) {
		super();
		this.clazz = clazz;
	}

	@Override
	public BaseBean deserialize(JsonElement json, Type typeofT, JsonDeserializationContext context) throws JsonParseException {
		// Expects a JSON object at the top level. For example, {"result":true,"data":{...}} yields
		// result true, errorCode -1, errorMessage null, promptBean null and a baseData of type
		// clazz.
		JsonObject jsonObject = json.getAsJsonObject();
		boolean result = false;
		if (jsonObject.get("result") != null) {
			result = jsonObject.get("result").getAsBoolean();
		}
		// -1 is the value left when the response carries no "error_code" key, so it cannot be told
		// apart from a server that sends -1.
		int errorCode = -1;
		if (jsonObject.get("error_code") != null) {
			errorCode = jsonObject.get("error_code").getAsInt();
		}
		String errorMessage = null;
		if (jsonObject.get("message") != null) {
			errorMessage = jsonObject.get("message").getAsString();
		}
		PromptBean promptBean = null;
		if (jsonObject.get("tip") != null) {
			// The nested "tip" object is passed back to the Gson context so that any adapters
			// registered for PromptBean still apply.
			promptBean = context.deserialize(jsonObject.get("tip"), PromptBean.class);
		}
        BaseBean.BaseData baseData = null;
        if (jsonObject.get("data") != null) {
            baseData = context.deserialize(jsonObject.get("data"), clazz);
        }
        // The bean is built only after all keys are read. Each key is optional and falls back to
        // its default independently of the others.
        BaseBean baseBean = new BaseBean();
        baseBean.setResult(result);
        baseBean.setErrorCode(errorCode);
        baseBean.setErrorMessage(errorMessage);
        baseBean.setPromptBean(promptBean);
        baseBean.setBaseData(baseData);
		return baseBean;
	}


}

package cn.com.alravan.util.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单上传的参数：文本参数和文件参数
 */
public class MultipartRequestParams {

	final Map<String, String> texts = new LinkedHashMap<String, String>();
	final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		texts.put(key, value);
	}

	public void put(String key, File file) {
		files.put(key, file);
	}
}

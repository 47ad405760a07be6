/*
 * Contract for reading a T from character input and writing a T back to a string; VolleyRequest
 * decodes response bodies through deserialize.
 */
package cn.com.alravan.utils.parser;

import java.io.Reader;

/**
 * 解析器
 */
public interface Parser<T> {

	public T deserialize(Reader reader);
	public String serialize(T t);
	
}

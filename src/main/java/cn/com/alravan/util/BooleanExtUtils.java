/*
 * Turns the server's "1"/"0" switch text into a boolean, also accepting the words
 * BooleanUtils.toBoolean recognizes.
 */
package cn.com.alravan.util;

import org.apache.commons.lang.BooleanUtils;

/**
 * BooleanUtils的补充：服务器用"1"/"0"表示开关
 */
public class BooleanExtUtils {

	/**
	 * "1"为true，"0"为false；另外接受BooleanUtils.toBoolean认可的"true"/"yes"/"on"。null为false。
	 */
	public static boolean toBoolean(String str) {
		return "1".equals(str) || BooleanUtils.toBoolean(str);
	}
}

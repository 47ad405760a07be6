/*
 * Wraps a list of strings as the data of a BaseJsonBean subclass, typed as ArrayList rather than
 * List.
 */
package cn.com.alravan.beans;

import java.util.ArrayList;

public class OpenCityBaseBean extends BaseJsonBean {
	
	private ArrayList<String> data;

	public ArrayList<String> getData() {
		return data;
	}
}

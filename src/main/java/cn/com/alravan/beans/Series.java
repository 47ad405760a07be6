/*
 * Holds a series id and name, both Strings, exposed by getters only.
 */
package cn.com.alravan.beans;

public class Series {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

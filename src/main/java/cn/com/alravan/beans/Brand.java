/*
 * Holds a brand's id and name as text, with getters only.
 */
package cn.com.alravan.beans;

public class Brand {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

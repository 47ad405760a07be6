/*
 * Holds a model record: an id, a full name, a price text, and its Series and Brand, all read-only
 * through getters. price and format_price are separate strings, and neither is computed from the
 * other here.
 */
package cn.com.alravan.beans;

public class Model {
	private String id;
	private String full_name;
	private String price;
	private Series series;
	private Brand brand;

	private String format_price;

	public String getId() {
		return id;
	}

	public String getFull_name() {
		return full_name;
	}

	public String getPrice() {
		return price;
	}

	public Series getSeries() {
		return series;
	}

	public Brand getBrand() {
		return brand;
	}

	public String getFormat_price() {
		return format_price;
	}

}

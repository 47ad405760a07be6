package cn.com.alravan.beans;

import java.util.ArrayList;

/**
 * One receiver of a gift coupon. A list of these is sent as JSON in the "content" param.
 */
public class ContactsBean {

	private String name;
	private ArrayList<String> phones;

	public ContactsBean(String name, ArrayList<String> phones) {
		this.name = name;
		this.phones = phones;
	}

	public String getName() {
		return name;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}
}

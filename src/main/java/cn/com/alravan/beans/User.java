package cn.com.alravan.beans;

/**
 * A buyer as the old list and detail responses send it. bonus is a money amount as text, empty
 * or absent when there is none.
 */
public class User {

	private String id;
	private String name;
	private String avatar;
	private String phone;
	private String show_phone;
	private String bonus;
	private City city;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getPhone() {
		return phone;
	}

	public String getShow_phone() {
		return show_phone;
	}

	public String getBonus() {
		return bonus;
	}

	public City getCity() {
		return city;
	}
}

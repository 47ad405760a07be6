package cn.com.alravan.beans;

/**
 * A buyer as the old list and detail responses send it.
 */
public class User {

	private String id;
	private String name;
	private String avatar;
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

	public City getCity() {
		return city;
	}
}

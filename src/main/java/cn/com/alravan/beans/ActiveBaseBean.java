package cn.com.alravan.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The activity list. The items are Serializable because the list screen caches them in a file.
 */
public class ActiveBaseBean extends BaseJsonBean {

	private List<ActiveBean> data;

	public List<ActiveBean> getData() {
		return data;
	}

	/**
	 * status 2 marks a new activity; expired activities come after the running ones.
	 */
	public static class ActiveBean implements Serializable {

		private static final long serialVersionUID = 1L;

		private String title;
		private String image;
		private String url;
		private int status;
		private boolean expired;

		public String getTitle() {
			return title;
		}

		public String getImage() {
			return image;
		}

		public String getUrl() {
			return url;
		}

		public int getStatus() {
			return status;
		}

		public boolean isExpired() {
			return expired;
		}
	}
}

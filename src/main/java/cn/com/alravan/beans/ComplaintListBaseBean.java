package cn.com.alravan.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The complaints against the sales user. The items are Serializable because the list screen
 * caches them in a file.
 */
public class ComplaintListBaseBean extends BaseJsonBean {

	private List<ComplaintListBean> data;

	public List<ComplaintListBean> getData() {
		return data;
	}

	public static class ComplaintListBean implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String title;
		private String desc;
		private String create_time;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getDesc() {
			return desc;
		}

		public String getCreate_time() {
			return create_time;
		}
	}
}

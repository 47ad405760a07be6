package cn.com.alravan.beans;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the sales school articles, newest first. The items are Serializable because the
 * list screen caches the first page in a file.
 */
public class SchoolsBaseBean extends BaseJsonBean {

	private List<SchoolsListBean> data;

	public List<SchoolsListBean> getData() {
		return data;
	}

	/**
	 * last_update_time is the paging cursor (last_record_time).
	 */
	public static class SchoolsListBean implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String title;
		private String content;
		private String image;
		private String url;
		private String create_time;
		private long last_update_time;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getImage() {
			return image;
		}

		public String getUrl() {
			return url;
		}

		public String getCreate_time() {
			return create_time;
		}

		public long getLast_update_time() {
			return last_update_time;
		}
	}
}

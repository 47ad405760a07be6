package cn.com.alravan.beans;

import java.io.Serializable;
import java.util.List;

/**
 * One page of notices, newest first. The items are Serializable because the list screen caches
 * the first page in a file.
 */
public class NotificationListBaseBean extends BaseJsonBean {

	private List<NotificationListBean> data;

	public List<NotificationListBean> getData() {
		return data;
	}

	/**
	 * read is 1 once the notice was opened. last_update_time is the paging cursor
	 * (last_record_time).
	 */
	public static class NotificationListBean implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String title;
		private String content;
		private String url;
		private String create_time;
		private long last_update_time;
		private int read;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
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

		public int getRead() {
			return read;
		}

		public void setRead(int read) {
			this.read = read;
		}
	}
}

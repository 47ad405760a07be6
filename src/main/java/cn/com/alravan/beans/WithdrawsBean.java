package cn.com.alravan.beans;

import java.util.List;

/**
 * One page of the withdrawal records, oldest last. The id of the last item is the next page's
 * last_id.
 */
public class WithdrawsBean extends BaseJsonBean {

	private List<WithdrawsDataBean> data;

	public List<WithdrawsDataBean> getData() {
		return data;
	}

	/**
	 * status "0" is pending, "1" paid, anything else refused; desc is the status text.
	 */
	public class WithdrawsDataBean {
		private String id;
		private String money;
		private String datetime;
		private String status;
		private String desc;

		public String getId() {
			return id;
		}

		public String getMoney() {
			return money;
		}

		public String getDatetime() {
			return datetime;
		}

		public String getStatus() {
			return status;
		}

		public String getDesc() {
			return desc;
		}
	}
}

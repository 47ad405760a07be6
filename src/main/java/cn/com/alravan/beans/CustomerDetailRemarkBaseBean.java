package cn.com.alravan.beans;

/**
 * Answer to a remark change: the saved remark and the buyer's name.
 */
public class CustomerDetailRemarkBaseBean extends BaseJsonBean {
	private CustomerDetailRemarkDataBean data;

	public CustomerDetailRemarkDataBean getData() {
		return data;
	}

	public static class CustomerDetailRemarkDataBean {
		private String remark;
		private String name;

		public String getRemark() {
			return remark;
		}

		public String getName() {
			return name;
		}
	}
}

/*
 * Holds one complaint's progress as three separate parts: reason, check_fact and admin_decide.
 * Each part has its own content and creation time as text. Only ReasonBean adds ask_price_id.
 * CheckFactBean and AdminDecideBean have identical fields but stay distinct types.
 */
package cn.com.alravan.beans;

/**
 * One complaint: the complained ask price (reason), the checked facts and the decision. A step
 * not reached yet is absent (null).
 */
public class ComplaintDetailBaseBean extends BaseJsonBean {

	private ComplaintDetailBean data;

	public ComplaintDetailBean getData() {
		return data;
	}

	public class ComplaintDetailBean {
		/**
		 * The steps are separate fields rather than a list, so adding a step means a new field,
		 * type and getter here.
		 */
		private ReasonBean reason;
		private CheckFactBean check_fact;
		private AdminDecideBean admin_decide;

		public ReasonBean getReason() {
			return reason;
		}

		public CheckFactBean getCheck_fact() {
			return check_fact;
		}

		public AdminDecideBean getAdmin_decide() {
			return admin_decide;
		}
	}

	public class ReasonBean {
		private String ask_price_id;
		private String content;
		private String create_time;

		public String getAsk_price_id() {
			return ask_price_id;
		}

		public String getContent() {
			return content;
		}

		public String getCreate_time() {
			return create_time;
		}
	}

	public class CheckFactBean {
		private String content;
		private String create_time;

		public String getContent() {
			return content;
		}

		public String getCreate_time() {
			return create_time;
		}
	}

	public class AdminDecideBean {
		private String content;
		private String create_time;

		public String getContent() {
			return content;
		}

		public String getCreate_time() {
			return create_time;
		}
	}
}

package cn.com.alravan.beans;

/**
 * Answer to an ask-price reply. demand and status pick the follow-up dialog's wording, and
 * no_prompt 0 leads on to the reply-setting screen.
 */
public class AskPriceReplyBean extends BaseJsonBean {
	private AskPriceReplyDataBean data;

	public AskPriceReplyDataBean getData() {
		return data;
	}

	public static class AskPriceReplyDataBean {
		private int demand;
		private int status;
		private int no_prompt;
		private String title;
		private String text;

		public int getDemand() {
			return demand;
		}

		public int getStatus() {
			return status;
		}

		public int getNo_prompt() {
			return no_prompt;
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}
	}
}

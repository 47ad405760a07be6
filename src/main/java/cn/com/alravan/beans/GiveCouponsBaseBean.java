package cn.com.alravan.beans;

/**
 * Answer to giving a coupon; tip is the text shown to the sales user afterwards.
 */
public class GiveCouponsBaseBean extends BaseJsonBean {

	private GiveCouponsBean data;

	public GiveCouponsBean getData() {
		return data;
	}

	public class GiveCouponsBean {
		private String tip;

		public String getTip() {
			return tip;
		}
	}
}

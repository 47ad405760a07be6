package cn.com.alravan.beans;

/**
 * Answer of the compensation and deposit applications: data holds the tip shown on success.
 */
public class ApplyCompensationBaseBean extends BaseJsonBean {

	private ApplyCompensationBean data;

	public ApplyCompensationBean getData() {
		return data;
	}

	public class ApplyCompensationBean {
		private String tip;

		public String getTip() {
			return tip;
		}
	}
}

package cn.com.alravan.beans;

import java.util.List;

/**
 * The series the sales user can sell, grouped by brand, and whether the user may change the
 * selection now.
 */
public class OnSalesSeriesListBaseBean extends BaseJsonBean {

	private OnSalesSeriesDataBean data;

	public OnSalesSeriesDataBean getData() {
		return data;
	}

	public class OnSalesSeriesDataBean {
		private boolean can_set_series;
		private List<OnSalesSeriesListBean> brands;

		public boolean isCan_set_series() {
			return can_set_series;
		}

		public List<OnSalesSeriesListBean> getBrands() {
			return brands;
		}
	}

	/**
	 * A brand. checked is set on the client from its series.
	 */
	public class OnSalesSeriesListBean {
		private String id;
		private String name;
		private boolean checked;
		private List<CarSeriesBean> series;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public List<CarSeriesBean> getSeries() {
			return series;
		}
	}

	/**
	 * A series; status 1 means the user sells it.
	 */
	public class CarSeriesBean {
		private String id;
		private String name;
		private int status;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}

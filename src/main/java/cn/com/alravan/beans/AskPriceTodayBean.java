/*
 * Holds the data part of today's ask-price response: the ask entries and a check-in record with a
 * status, an integral value and text. getAsks turns the entries into maps with fixed keys, so
 * callers read values by key rather than through AskPriceBean, and the check-in record can be
 * replaced through its setters.
 */
package cn.com.alravan.beans;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AskPriceTodayBean extends BaseJsonBean {
	private AskPriceTodayDataBean data;

	public AskPriceTodayDataBean getData() {
		return data;
	}

	public void setData(AskPriceTodayDataBean data) {
		this.data = data;
	}

	public class AskPriceTodayDataBean {
		private List<AskPriceBean> asks;
		private CheckinBean checkin;

		/**
		 * A null list gives a new empty list. Each entry needs a model with a series, because
		 * fullName and seriesName are read through both.
		 */
		public List<Map<String, Object>> getAsks() {
			List<Map<String, Object>> askprices = new ArrayList<Map<String, Object>>();
			if (asks == null) {
				return askprices;
			}
			for (AskPriceBean bean : asks) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("status", bean.getStatus());
				map.put("create_time", bean.getCreate_time());
				map.put("desc", bean.getDesc());
				map.put("id", bean.getId());
				map.put("last_update_time", bean.getLast_update_time());
				map.put("fullName", bean.getModel().getFull_name());
				map.put("seriesName", bean.getModel().getSeries().getName());
				map.put("remaining_second", bean.getRemaining_second());
				// Here remainingSecond is a deadline on the elapsed-realtime clock, in seconds,
				// not a countdown. For example, 300 s left, read at 1000 s of uptime, stores 1300,
				// so the time left at a later uptime t is 1300 minus t.
				map.put("remainingSecond",
						bean.getRemaining_second()
								+ SystemClock.elapsedRealtime() / 1000);
				map.put("automatic",bean.getAutomatic());
				askprices.add(map);
			}

			return askprices;
		}

		public CheckinBean getCheckin() {
			return checkin;
		}

		public void setCheckin(CheckinBean checkin) {
			this.checkin = checkin;
		}



		public class CheckinBean {
			private boolean status;
			private int integral;
			private String text;

			public boolean isStatus() {
				return status;
			}

			public void setStatus(boolean status) {
				this.status = status;
			}

			public int getIntegral() {
				return integral;
			}

			public void setIntegral(int integral) {
				this.integral = integral;
			}

			public String getText() {
				return text;
			}

			public void setText(String text) {
				this.text = text;
			}
		}
	}
}

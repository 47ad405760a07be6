/*
 * Holds the data part of an ask-price history response: a list of date values, a count and a reply
 * rate as strings, and the ask-price entries, which getAsk_prices turns into maps with fixed keys.
 */
package cn.com.alravan.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AskPriceHistoryBean extends BaseJsonBean {
	private HistoryBean data;

	public HistoryBean getData() {
		return data;
	}

	public class HistoryBean {
		private List<Long> date;
		private String count;
		private String reply_rate;
		private List<AskPriceBean> ask_prices;

		public List<Long> getDate() {
			return date;
		}

		public String getCount() {
			return count;
		}

		public String getReply_rate() {
			return reply_rate;
		}

		/**
		 * Builds a new list on every call, with one HashMap per entry, and a null list gives an
		 * empty result. Each entry needs a model with a series, because fullName and seriesName
		 * are read through both. remainingSecond takes the entry's getRemainingSecond, and
		 * remaining_second takes the raw value.
		 */
		public List<Map<String, Object>> getAsk_prices() {
			List<Map<String, Object>> askprices = new ArrayList<Map<String, Object>>();
			if (ask_prices != null) {
				for (AskPriceBean bean : ask_prices) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("status", bean.getStatus());
					map.put("create_time", bean.getCreate_time());
					map.put("desc", bean.getDesc());
					map.put("id", bean.getId());
					map.put("last_update_time", bean.getLast_update_time());
					map.put("fullName", bean.getModel().getFull_name());
					map.put("seriesName", bean.getModel().getSeries().getName());
					map.put("remaining_second", bean.getRemaining_second());
					map.put("remainingSecond",
							bean.getRemainingSecond());
					map.put("automatic", bean.getAutomatic());
					askprices.add(map);
				}
			}
			return askprices;
		}

	}

}

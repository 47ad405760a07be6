/*
 * A plain holder for one brand or series group in the reply-rate figures: its name, the rate and a
 * description, all as strings, plus the AchievementSalesBean rows for the sales representatives
 * under it. It has only getters and setters, with no checks or derived values.
 */
package cn.com.alravan.beans;

import java.util.List;

public class AskPriceRateBean {
	private String brand_name;	    //车系顶级名称 品牌或车系名称
	private String reply_rate;	    //数据
	private String desc;			//描述
	
	private List<AchievementSalesBean> sales_list; //销售代表list

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getReply_rate() {
		return reply_rate;
	}

	public void setReply_rate(String reply_rate) {
		this.reply_rate = reply_rate;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<AchievementSalesBean> getSales_list() {
		return sales_list;
	}

	public void setSales_list(List<AchievementSalesBean> sales_list) {
		this.sales_list = sales_list;
	}
	
	
}

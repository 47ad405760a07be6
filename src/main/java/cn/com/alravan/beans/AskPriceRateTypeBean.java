/*
 * A single row type that can stand either for a group carrying the same brand_name, reply_rate and
 * desc as AskPriceRateBean or, through its AchievementSalesBean parent, for a sales row.
 * view_type, which starts at 1, marks which kind a row is.
 */
package cn.com.alravan.beans;

public class AskPriceRateTypeBean extends AchievementSalesBean {

	private String brand_name;	    //车系顶级名称 品牌或车系名称
	private String reply_rate;	    //数据
	private String desc;			//描述
	private int view_type = 1;				//类型 0:销售list  1：汇总类型
	
	
	public int getView_type() {
		return view_type;
	}

	public void setView_type(int view_type) {
		this.view_type = view_type;
	}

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

}

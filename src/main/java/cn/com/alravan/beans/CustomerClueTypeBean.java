/*
 * A single row type that mirrors one CustomerClueListBean group's brand_name, customer_cnt and
 * desc, while its AchievementSalesBean parent lets the same type stand for a sales row. view_type,
 * which starts at 1, marks which kind a row is.
 */
package cn.com.alravan.beans;

public class CustomerClueTypeBean extends AchievementSalesBean {

    private String brand_name;//品牌名称
    private String customer_cnt;//客户线索率
    private String desc;//描述
    private int view_type = 1;         //类型 0:销售list  1：汇总类型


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

    public String getCustomer_cnt() {
        return customer_cnt;
    }

    public void setCustomer_cnt(String customer_cnt) {
        this.customer_cnt = customer_cnt;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

}

/*
 * Holds a customer-clue report for one time range: a range description and a list of groups. Each
 * group has a brand name, a clue figure kept as a string, a description and its
 * sales-representative rows. CustomerClueListBean is a non-static inner class, so each instance
 * belongs to an enclosing CustomerClueBean. Every member is a plain getter or setter, with no
 * checks, defaults or derived values.
 */
package cn.com.alravan.beans;

import java.util.List;

public class CustomerClueBean {


    private String range_des;//时间范围
    private List<CustomerClueListBean> list; //列表数据集合
    public String getRange_des() {
        return range_des;
    }

    public void setRange_des(String range_des) {
        this.range_des = range_des;
    }

    public List<CustomerClueListBean> getList() {
        return list;
    }

    public void setList(List<CustomerClueListBean> list) {
        this.list = list;
    }


    public class CustomerClueListBean {
        private String brand_name;//品牌名称
        private String customer_cnt;//客户线索率
        private String desc;//描述

        private List<AchievementSalesBean> sales_list; //销售代表list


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

        public List<AchievementSalesBean> getSales_list() {
            return sales_list;
        }

        public void setSales_list(List<AchievementSalesBean> sales_list) {
            this.sales_list = sales_list;
        }
    }
}

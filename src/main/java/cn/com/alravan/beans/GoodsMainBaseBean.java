/*
 * Carries the mall's first screen. data.integral is the user's points, malls is a list of
 * GoodsDataBean items, and receiving is a ReceiveAddress whose name, phone and address are text.
 */
package cn.com.alravan.beans;

import java.util.List;

/**
 * 积分商城首页的返回：我的积分、第一页商品和上次的收货信息
 */
public class GoodsMainBaseBean extends BaseJsonBean {

    private GoodsMainBean data;

    public GoodsMainBean getData() {
        return data;
    }

    public class GoodsMainBean {

        /**
         * An int here, while SalesAcountBaseBean keeps the user's integral as a String, so convert
         * before comparing the two.
         */
        private int integral;
        private List<GoodsDataBean> malls;
        /**
         * Null when the response has no receiving key, so a form filled from it must handle that.
         */
        private ReceiveAddress receiving;

        public int getIntegral() {
            return integral;
        }

        public List<GoodsDataBean> getMalls() {
            return malls;
        }

        public ReceiveAddress getReceiving() {
            return receiving;
        }
    }

    public class ReceiveAddress {

        private String name;
        private String phone;
        private String address;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }
    }
}

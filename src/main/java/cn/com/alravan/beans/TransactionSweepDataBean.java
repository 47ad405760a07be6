/*
 * Holds the reply to a scanned payment voucher. It carries a status, a reason text and, when the
 * deal can go on, the buyer, dealer, deposit and car details. Every value is read through a plain
 * getter and nothing is computed here.
 */
package cn.com.alravan.beans;

/**
 * 扫描支付凭证后的返回：status 2 可确认成交（带客户、经销商、订金和特价车信息），1 不可成交（text 为原因）
 */
public class TransactionSweepDataBean extends BaseJsonBean {

    private TransactionSweepBean data;

    public TransactionSweepBean getData() {
        return data;
    }

    public class TransactionSweepBean {

        private int status;
        private String text;
        /**
         * user reuses the shared User type rather than a nested one, so it carries that class's
         * id, name, phone, bonus and city fields.
         */
        private User user;
        private DealerBean dealer;
        private String expired_at;
        private String other;
        /**
         * money is a double, while expired_at stays text as received.
         */
        private double money;
        private String seris_name;
        private String model_name;
        private SpecialModelBean special_model;

        public int getStatus() {
            return status;
        }

        public String getText() {
            return text;
        }

        public User getUser() {
            return user;
        }

        /**
         * This is the getter for the dealer field, but its name differs from the field, so a
         * search for getDealer will not find it.
         */
        public DealerBean getDealerBean() {
            return dealer;
        }

        public String getExpired_at() {
            return expired_at;
        }

        public String getOther() {
            return other;
        }

        public double getMoney() {
            return money;
        }

        public String getSeris_name() {
            return seris_name;
        }

        public String getModel_name() {
            return model_name;
        }

        public SpecialModelBean getSpecial_model() {
            return special_model;
        }
    }

    public class DealerBean {

        private String name;

        public String getName() {
            return name;
        }
    }

    public class SpecialModelBean {

        private String model_id;
        private String vin;
        /**
         * price is a double here, while the special-car order list keeps its price as an int.
         */
        private double price;

        public String getModel_id() {
            return model_id;
        }

        public String getVin() {
            return vin;
        }

        public double getPrice() {
            return price;
        }
    }
}

/*
 * Wraps a WaitLoopBean as the data of a BaseJsonBean subclass; the inner bean holds a status code,
 * a text, model and series names, a price and a vin.
 */
package cn.com.alravan.beans;

public class WaitLoopDataBean extends BaseJsonBean {

    private WaitLoopBean data;

    public WaitLoopBean getData() {
        return data;
    }

    public class WaitLoopBean {
        /**
         * status is the only field with a setter; the rest can only be read from outside.
         */
        private int status;
        private String text;
        private String model_name;
        private String series_name;
        private double price;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getText() {
            return text;
        }

        public String getModel_name() {
            return model_name;
        }

        public String getSeries_name() {
            return series_name;
        }

        public double getPrice() {
            return price;
        }

        /**
         * vin is declared after the methods but behaves like the other fields; with no setter, it
         * reads null unless the field is written directly.
         */
        private String vin;

        public String getVin() {
            return vin;
        }
    }
}

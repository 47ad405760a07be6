/*
 * Holds the points detail as a list of day groups. Each group has a date, a text line, the day's
 * total (integral) and DetailBean items, each with a name and its own integral.
 */
package cn.com.alravan.beans;

import java.util.List;

/**
 * 积分详情的返回：按日期分组，每组有说明文字、当日积分合计和明细
 */
public class IntergralDetilBean extends BaseJsonBean {

    private List<IntergralDetilDataBean> data;

    public List<IntergralDetilDataBean> getData() {
        return data;
    }

    public class IntergralDetilDataBean {

        private String date;
        private String text;
        /**
         * The total comes as given: nothing here checks it against the item sum, so items of 5 and
         * 3 beside a total of 10 pass through unchanged.
         */
        private int integral;
        private List<DetailBean> detail;

        public String getDate() {
            return date;
        }

        public String getText() {
            return text;
        }

        public int getIntegral() {
            return integral;
        }

        public List<DetailBean> getDetail() {
            return detail;
        }

        /**
         * DetailBean is nested in the non-static IntergralDetilDataBean, so each item is tied to
         * an instance of its day group.
         */
        public class DetailBean {

            private String name;
            private int integral;

            public String getName() {
                return name;
            }

            public int getIntegral() {
                return integral;
            }
        }
    }
}

/*
 * Wraps a list of GoodsDataBean as the data of a BaseJsonBean subclass, exposed through getData
 * only.
 */
package cn.com.alravan.beans;

import java.util.List;

public class GoodsDataBaseBean extends BaseJsonBean {
    private List<GoodsDataBean> data;
    public List<GoodsDataBean> getData() {
        return data;
    }
}

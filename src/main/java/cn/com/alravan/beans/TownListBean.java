/*
 * Wraps a response whose data field is a plain list of strings.
 */
package cn.com.alravan.beans;

import java.util.List;

/**
 * 城市下属区县列表的返回
 */
public class TownListBean extends BaseJsonBean {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}

/*
 * Flattens the grouped points detail into one list of rows. A row with is_title true is a date
 * heading, and the rows after it up to the next heading are its items. Every field has a setter,
 * so rows can be built field by field.
 */
package cn.com.alravan.beans;

import java.io.Serializable;

/**
 * 积分详情列表的一行：日期分组的标题行（is_title）或其下的明细行；整个列表会序列化到本地缓存
 */
public class IntegralBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean is_title;
    private String name;
    private int cnt;

    public boolean isIs_title() {
        return is_title;
    }

    public void setIs_title(boolean is_title) {
        this.is_title = is_title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }
}

/*
 * A JSON array of strings parses straight into this list type, which adds no members.
 */
package cn.com.alravan.model;

import java.util.ArrayList;

public class OpenCityListData extends ArrayList<String> implements BaseBean.BaseData {
    private static final long serialVersionUID = -4973043567553134666L;
}

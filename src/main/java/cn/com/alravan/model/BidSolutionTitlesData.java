/*
 * Extends ArrayList<String>, so a JSON array of titles becomes the payload directly.
 */
package cn.com.alravan.model;

import java.util.ArrayList;

/**
 * 竞价单列表标题
 *
 */
public class BidSolutionTitlesData extends ArrayList<String> implements BaseBean.BaseData {

	private static final long serialVersionUID = 4903876102928946711L;

}

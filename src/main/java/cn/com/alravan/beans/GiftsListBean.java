package cn.com.alravan.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The gift coupons the sales user can give. An item travels between screens as a Serializable
 * extra ("bean").
 */
public class GiftsListBean extends BaseJsonBean {

	private List<GiftsListDataBean> data;

	public List<GiftsListDataBean> getData() {
		return data;
	}

	/**
	 * worth is the amount in yuan; url is the coupon's web page; weixin, friend and qq are the
	 * share texts for WeChat, WeChat moments and QQ.
	 */
	public static class GiftsListDataBean implements Serializable {

		private static final long serialVersionUID = 1L;

		private String gift_id;
		private String title;
		private String worth;
		private String icon;
		private String url;
		private boolean expired;
		private ShareBean weixin;
		private ShareBean friend;
		private ShareBean qq;

		public String getGift_id() {
			return gift_id;
		}

		public String getTitle() {
			return title;
		}

		public String getWorth() {
			return worth;
		}

		public String getIcon() {
			return icon;
		}

		public String getUrl() {
			return url;
		}

		public boolean getExpired() {
			return expired;
		}

		public ShareBean getWeixin() {
			return weixin;
		}

		public ShareBean getFriend() {
			return friend;
		}

		public ShareBean getQq() {
			return qq;
		}
	}

	public static class ShareBean implements Serializable {

		private static final long serialVersionUID = 1L;

		private String title;
		private String description;
		private String url;

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getUrl() {
			return url;
		}
	}
}

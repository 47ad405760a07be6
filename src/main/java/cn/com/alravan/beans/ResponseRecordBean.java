/*
 * Holds a reply thread: the replies in responses, plus one Person each for the sales user and the
 * buyer. A reply stores no avatar or nickname, so a caller takes them from sales or buyer
 * according to is_own.
 */
package cn.com.alravan.beans;

import java.util.List;

/**
 * 方案回复记录（/bargain-solution/response-record）
 */
public class ResponseRecordBean extends BaseJsonBean {

	private ResponseRecord data;

	public ResponseRecord getData() {
		return data;
	}

	public class ResponseRecord {
		private List<Response> responses;
		private Person sales;
		private Person buyer;

		public List<Response> getResponses() {
			return responses;
		}

		public Person getSales() {
			return sales;
		}

		public Person getBuyer() {
			return buyer;
		}
	}

	public class Response {
		/**
		 * 0:销售自己的回复（右侧） 其他:买家的回复（左侧）
		 */
		private int is_own;
		private String description;
		private String message;
		private String created_at;

		/**
		 * A missing is_own reads as 0, which the field's rule counts as the sales user's own
		 * reply.
		 */
		public int getIs_own() {
			return is_own;
		}

		public String getDescription() {
			return description;
		}

		public String getMessage() {
			return message;
		}

		public String getCreated_at() {
			return created_at;
		}
	}

	public class Person {
		private String avatar;
		private String nickname;

		public String getAvatar() {
			return avatar;
		}

		public String getNickname() {
			return nickname;
		}
	}
}

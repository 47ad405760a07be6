/*
 * Gson fills one row of the bidding plan list: the status and its description, price, date, reject
 * reason, tags, and the nested plan with its read state. surplusTime and startTime pair up for a
 * countdown the same way as in BargainSolutionBean: the seconds left as sent, and a boot-time
 * seconds stamp set when the object is built.
 */
package cn.com.alravan.model;

import android.os.SystemClock;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 竞价方案（方案列表中的一行）
 */
public class BidSolutionBean {

	/**
	 * 1:报价中（可倒计时） 2、3、7:显示原因 4、5、6:显示价格
	 */
	@SerializedName("status")
	private int 					status;
	@SerializedName("status_desc")
	private String 					statusDesc;
	@SerializedName("price")
	private String 					price;
	@SerializedName("date")
	private String 					date;
	@SerializedName("reject_reason")
	private String 					rejectReason;
	@SerializedName("is_expired")
	private boolean 				isExpired;
	/**
	 * Null when the "tags" key is absent, so iterating it needs a null check.
	 */
	@SerializedName("tags")
	private List<String> 			tagList;
	/**
	 * BidSolutionExtBean is a non-static inner class, so every instance belongs to an enclosing
	 * BidSolutionBean.
	 */
	@SerializedName("solution")
	private BidSolutionExtBean 		solutionExtBean;
	/** 剩余时间，秒为单位 */
	@SerializedName("remaining_second")
	private long 					surplusTime;
	/** 倒计时操作时记录当前时间(秒为单位) */
	private long 					startTime = SystemClock.elapsedRealtime() / 1000;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}

	public boolean isExpired() {
		return isExpired;
	}

	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}

	public List<String> getTagList() {
		return tagList;
	}

	public void setTagList(List<String> tagList) {
		this.tagList = tagList;
	}

	public BidSolutionExtBean getSolutionExtBean() {
		return solutionExtBean;
	}

	public void setSolutionExtBean(BidSolutionExtBean solutionExtBean) {
		this.solutionExtBean = solutionExtBean;
	}

	/**
	 * Stays at the sent value; elapsed seconds are measured against getStartTime.
	 */
	public long getSurplusTime() {
		return surplusTime;
	}

	public void setSurplusTime(long surplusTime) {
		this.surplusTime = surplusTime;
	}

	/**
	 * Whole seconds since boot: 3,600,500 ms gives 3600, because the division truncates.
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Non-static inner class, as BidDemandBean2.BidDemandExtBean.
	 */
	public class BidSolutionExtBean {

		@SerializedName("id")
		private int 		id;			// 方案id
		@SerializedName("name")
		private String 		name;
		/**
		 * A missing key parses as 0, which by the field comment reads as unread.
		 */
		@SerializedName("read_state")
		private int 		readState;	// 0:未读 1:已读

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getReadState() {
			return readState;
		}

		public void setReadState(int readState) {
			this.readState = readState;
		}
	}

}

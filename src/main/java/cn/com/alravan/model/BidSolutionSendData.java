/*
 * Holds the answer to submitting a plan: a status, a reward flag, and the texts to show, two of
 * them for the red-packet animation.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

/**
 * 提交方案结果
 */
public class BidSolutionSendData implements BaseBean.BaseData {

	/**
	 * An absent key leaves 0, which counts as failure because only 1 means sent.
	 */
	@SerializedName("status")
	private int 		status;		// 1:发送成功 其他:报价失败
	/**
	 * An int flag, not a boolean; 0, which is also the value of a missing key, means no reward.
	 */
	@SerializedName("is_reward")
	private int 		isReward;	// 1:有红包奖励
	@SerializedName("text")
	private String 		text;
	@SerializedName("first_text")
	private String 		firstText;	// 红包动画第一行
	@SerializedName("second_text")
	private String 		secondText;	// 红包动画第二行

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsReward() {
		return isReward;
	}

	public void setIsReward(int isReward) {
		this.isReward = isReward;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFirstText() {
		return firstText;
	}

	public void setFirstText(String firstText) {
		this.firstText = firstText;
	}

	public String getSecondText() {
		return secondText;
	}

	public void setSecondText(String secondText) {
		this.secondText = secondText;
	}

}

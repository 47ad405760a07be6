/*
 * A mutable holder for a bid result message made of a start text, a cash amount kept as a string,
 * and an end text, plus a flag saying whether an animation should be shown.
 */
package cn.com.alravan.beans;

public class BidListResultBean {
	private String text_start;
	private String cashes;
	private String text_end;
	private boolean animation_show;

	public String getText_start() {
		return text_start;
	}

	public void setText_start(String text_start) {
		this.text_start = text_start;
	}

	public String getCashes() {
		return cashes;
	}

	public void setCashes(String cashes) {
		this.cashes = cashes;
	}

	public String getText_end() {
		return text_end;
	}

	public void setText_end(String text_end) {
		this.text_end = text_end;
	}

	public boolean isAnimation_show() {
		return animation_show;
	}

	public void setAnimation_show(boolean animation_show) {
		this.animation_show = animation_show;
	}

}

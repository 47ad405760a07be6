package cn.com.alravan.beans;

import android.os.SystemClock;

/**
 * One ask-price row of the history and today lists. The list beans turn each row into a map.
 */
public class AskPriceBean {
	private String id;
	private int status;
	private String desc;
	private String create_time;
	private long last_update_time;
	private Model model;
	private long remaining_second;
	private int automatic;

	public String getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public String getDesc() {
		return desc;
	}

	public String getCreate_time() {
		return create_time;
	}

	public long getLast_update_time() {
		return last_update_time;
	}

	public Model getModel() {
		return model;
	}

	public long getRemaining_second() {
		return remaining_second;
	}

	/**
	 * The end of the countdown in elapsedRealtime seconds, as the list adapter reads
	 * "remainingSecond": 300 remaining at an elapsed time of 1000 s gives 1300.
	 */
	public long getRemainingSecond() {
		return remaining_second + SystemClock.elapsedRealtime() / 1000;
	}

	public int getAutomatic() {
		return automatic;
	}
}

package cn.com.alravan.widget;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * Counts down in fixed steps of the interval, not by wall clock. Callbacks run on the thread that
 * created the timer, which needs a Looper. A total of 0 means no end: ticks continue with percent
 * 0 until cancelled.
 */
public class AdvancedCountDownTimer {
	public static final String TAG = AdvancedCountDownTimer.class
			.getSimpleName();
	/**
	 * millisInFuture The number of millis in the future from the call to
	 * {@link #start()} until the countdown is done and {@link #onFinish()} is
	 * called.
	 */
	private final long mTotalMillis;

	/**
	 * The interval in millis that the user receives callbacks
	 */
	private final long mIntervalMillis;

	/**
	 * boolean representing if the timer is launched and not cancelled
	 */
	private boolean isLaunched;

	/**
	 * boolean representing if the timer is running
	 */
	private boolean isRunning;

	/**
	 * the time when the timer is started or resumed
	 */
	private long mStartTime;

	/**
	 * elapsed milliseconds in total
	 */
	private long mElapsedMillis;

	/**
	 * elapsed real-time milliseconds in total
	 */
	private long mRealElapsedMillis;

	private static final int MESSAGE_RUN = 1;
	private static final int MESSAGE_PAUSE = 2;
	private static final int MESSAGE_CANCEL = 3;

	private Handler mHandler;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive
	 *            {@link #onTick(long, long, int)} callbacks.
	 */
	public AdvancedCountDownTimer(long millisInFuture, long countDownInterval) {
		mTotalMillis = millisInFuture;
		mIntervalMillis = countDownInterval;
		// The handler holds only a weak reference, so pending messages do not keep the timer
		// alive.
		mHandler = new HandlerExt(this);
	}

	/**
	 * Start the countdown.
	 * <p>
	 * if total time < 0, {@link #onFinish()} will immediately be called.
	 */
	public synchronized final void start() {
		if (mTotalMillis < 0) {
			onFinish();
			return;
		}
		isLaunched = true;
		isRunning = true;
		mElapsedMillis = 0;
		mRealElapsedMillis = 0;
		mStartTime = SystemClock.elapsedRealtime();
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_RUN),
				mIntervalMillis);
	}

	/**
	 * pause the countdown.
	 */
	public synchronized final void pause() {
		if (!isLaunched || !isRunning) {
			return;
		}
		mHandler.removeMessages(MESSAGE_RUN);
		isRunning = false;
		// Real elapsed time adds up only the running spans between start or resume and pause or
		// cancel.
		mRealElapsedMillis += (SystemClock.elapsedRealtime() - mStartTime);
		mStartTime = 0;
		// Put at the front so the pause callback comes before any message already queued.
		mHandler.sendMessageAtFrontOfQueue(mHandler
				.obtainMessage(MESSAGE_PAUSE));
	}

	/**
	 * resume the countdown.
	 */
	public synchronized final void resume() {
		if (!isLaunched || isRunning) {
			return;
		}
		// A pause not yet delivered is dropped, so a quick pause and resume fires no onPause.
		mHandler.removeMessages(MESSAGE_PAUSE);
		isRunning = true;
		mStartTime = SystemClock.elapsedRealtime();
		// Runs at once rather than after an interval, and that run adds one interval to the
		// elapsed time.
		mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MESSAGE_RUN));
	}

	/**
	 * Cancel the countdown.
	 */
	public synchronized final void cancel() {
		if (!isLaunched) {
			return;
		}
		mHandler.removeMessages(MESSAGE_RUN);
		mHandler.removeMessages(MESSAGE_PAUSE);
		isLaunched = false;
		if (isRunning) {
			mRealElapsedMillis += (SystemClock.elapsedRealtime() - mStartTime);
		}
		isRunning = false;
		mStartTime = 0;
		mHandler.sendMessageAtFrontOfQueue(mHandler
				.obtainMessage(MESSAGE_CANCEL));
	}

	/**
	 * seek to the position.
	 * <p>
	 * if total time <= 0, seek does nothing.
	 * 
	 * @param value
	 *            Value from 0 to 100.
	 */
	public synchronized final void seek(int value) {
		if (mTotalMillis <= 0) {
			return;
		}
		// Integer percent of the total, e.g. 25 of 10000 ms gives 2500 ms elapsed.
		mElapsedMillis = value * mTotalMillis / 100;
		mRealElapsedMillis = mElapsedMillis;
		if (isLaunched && isRunning) {
			// Moving the start time back keeps real elapsed time in step with the new position.
			mStartTime = SystemClock.elapsedRealtime() - mRealElapsedMillis;
			mRealElapsedMillis = 0;
		}
	}

	/**
	 * whether the timer is launched and not cancelled.
	 */
	public boolean isLaunched() {
		return isLaunched;
	}

	/**
	 * whether the timer is running currently.
	 */
	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Each run counts one full interval, then schedules the next run.
	 */
	private void executeRun() {
		// current millis
		mElapsedMillis += mIntervalMillis;

		if (mTotalMillis == 0) {
			long startMillis = SystemClock.elapsedRealtime();
			onTick(mTotalMillis, mElapsedMillis, 0);

			// Subtracts the time onTick took, so ticks stay on the interval grid. For example,
			// with a 1000 ms interval and a 1300 ms tick, -300 becomes 700.
			long delay = mIntervalMillis - (SystemClock.elapsedRealtime() - startMillis);
			// take intervals into consideration
			while (delay < 0) {
				delay += mIntervalMillis;
			}

			mHandler.sendEmptyMessageDelayed(MESSAGE_RUN, delay);

		} else if (mTotalMillis > mElapsedMillis) {
			if (mTotalMillis - mElapsedMillis >= mIntervalMillis) {
				long startMillis = SystemClock.elapsedRealtime();

				onTick(mTotalMillis, mElapsedMillis,
						(int) (100 * mElapsedMillis / mTotalMillis));

				// take the delay into account
				long delay = mIntervalMillis - (SystemClock.elapsedRealtime() - startMillis);
				// take intervals into consideration
				while (delay < 0) {
					delay += mIntervalMillis;
				}

				mHandler.sendEmptyMessageDelayed(MESSAGE_RUN, delay);
			} else {
				long delay = mTotalMillis - mElapsedMillis;
				mHandler.sendEmptyMessageDelayed(MESSAGE_RUN, delay);
			}

		} else {
			onFinish();
		}
	}

	private void executePause() {
		onPause(mTotalMillis, mElapsedMillis, mRealElapsedMillis);
	}

	private void executeCancel() {
		onCancel(mTotalMillis, mElapsedMillis, mRealElapsedMillis);
	}

	/**
	 * Callback fired on regular interval.
	 * 
	 * @param totalMillis
	 *            The total amount of time.
	 * @param elapsedMillis
	 *            The amount of time passed by.
	 * @param elapsedPercent
	 *            From 0 to 100, 0 means there's no total time.
	 */
	public void onTick(long totalMillis, long elapsedMillis,
			int elapsedPercent) {
	}

	/**
	 * Callback fired when timer is paused.
	 * 
	 * @param totalMillis
	 *            The total amount of time.
	 * @param elapsedMillis
	 *            The amount of time passed by.
	 * @param realTimeMillis
	 *            The amount of real time passed by.
	 */
	public void onPause(long totalMillis, long elapsedMillis,
			long realTimeMillis) {
	}

	/**
	 * Callback fired when timer is cancelled.
	 * 
	 * @param totalMillis
	 *            The total amount of time.
	 * @param elapsedMillis
	 *            The amount of time passed by.
	 * @param realTimeMillis
	 *            The amount of real time passed by.
	 */
	public void onCancel(long totalMillis, long elapsedMillis,
			long realTimeMillis) {
	}

	/**
	 * Callback fired when the time is up.
	 */
	public void onFinish() {
	}

	private static class HandlerExt extends Handler {

		private WeakReference<AdvancedCountDownTimer> timerWeakReference;

		public HandlerExt(AdvancedCountDownTimer timer) {
			timerWeakReference = new WeakReference<AdvancedCountDownTimer>(
					timer);
		}

		@Override
		public void handleMessage(Message msg) {
			AdvancedCountDownTimer timer = timerWeakReference.get();
			if (timer == null) {
				return;
			}
			// Locks on the same monitor as the public methods, so a message never runs halfway
			// through start, pause, resume, cancel or seek.
			synchronized (timer) {
				switch (msg.what) {
				case MESSAGE_RUN:
					timer.executeRun();
					break;
				case MESSAGE_PAUSE:
					timer.executePause();
					break;
				case MESSAGE_CANCEL:
					timer.executeCancel();
					break;
				default:
					break;
				}
			}
		}
	}

}

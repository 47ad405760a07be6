/*
 * Plays a frame-by-frame background animation and tells an optional listener when it begins and,
 * by timing, when one pass ends. startAnimation starts the drawable, then posts a start message
 * and a delayed end message to a private handler. That handler calls the listener on the looper of
 * the thread that built the view.
 */
package cn.com.alravan.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Plays a frame animation as its background and reports its start and end.
 */
public class FrameAnimationView extends View {

	private OnFrameAnimationListener onFrameAnimationListener;
	/**
	 * Built with no Looper argument, so messages run on the looper of the thread constructing the
	 * view, normally the main thread.
	 */
	private HandlerExt handler = new HandlerExt(this);
	private static final int MESSAGE_START = 1000;
	private static final int MESSAGE_END = 1001;

	public FrameAnimationView(Context context) {
		super(context);
	}

	public FrameAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OnFrameAnimationListener getOnFrameAnimationListener() {
		return onFrameAnimationListener;
	}

	public void setOnFrameAnimationListener(
			OnFrameAnimationListener onFrameAnimationListener) {
		this.onFrameAnimationListener = onFrameAnimationListener;
	}

	public void startAnimation(int animResId) {
		setBackgroundResource(animResId);
		// The resource must be an animation-list; any other drawable makes this cast throw.
		AnimationDrawable frameAnimation = (AnimationDrawable) getBackground();
		frameAnimation.start();
		// Dropping a pending end message keeps a restarted animation from reporting the earlier
		// run's end too soon.
		handler.removeMessages(MESSAGE_END);
		handler.sendEmptyMessage(MESSAGE_START);
		// The end delay is one pass through all frames, e.g. three 100 ms frames give 300 ms. A
		// looping animation keeps playing after the end callback.
		int duration = 0;
		for (int i = 0; i < frameAnimation.getNumberOfFrames(); i++) {
			duration += frameAnimation.getDuration(i);
		}
		handler.sendEmptyMessageDelayed(MESSAGE_END, duration);
	}

	private void onFrameAnimationStart() {
		if (onFrameAnimationListener != null) {
			onFrameAnimationListener.onFrameAnimationStart();
		}
	}

	private void onFrameAnimationEnd() {
		if (onFrameAnimationListener != null) {
			onFrameAnimationListener.onFrameAnimationEnd();
		}
	}

	public interface OnFrameAnimationListener {
		void onFrameAnimationStart();

		void onFrameAnimationEnd();
	}

	private static class HandlerExt extends Handler {
		/**
		 * Held weakly so queued messages do not keep the view alive; once it is collected,
		 * messages are ignored.
		 */
		private WeakReference<FrameAnimationView> weakReference;

		public HandlerExt(FrameAnimationView view) {
			weakReference = new WeakReference<FrameAnimationView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			FrameAnimationView view = weakReference.get();
			if (view == null) {
				return;
			}
			switch (msg.what) {
			case MESSAGE_START:
				view.onFrameAnimationStart();
				break;
			case MESSAGE_END:
				view.onFrameAnimationEnd();
				break;
			default:
				break;
			}

		}
	}
}

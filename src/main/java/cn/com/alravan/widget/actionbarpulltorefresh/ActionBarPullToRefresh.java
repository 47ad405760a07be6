package cn.com.alravan.widget.actionbarpulltorefresh;

import android.app.Activity;

import cn.com.alravan.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

/**
 * Sets up a PullToRefreshLayout:
 * {@code ActionBarPullToRefresh.from(activity).allChildrenArePullable().listener(l).setup(layout)}.
 */
public class ActionBarPullToRefresh {

	/**
	 * The activity is not needed here: the refreshing state is shown inside the layout itself.
	 */
	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static class SetupWizard {
		private OnRefreshListener refreshListener;

		private SetupWizard() {
		}

		/**
		 * Every child of the layout can be pulled; kept for the call chain.
		 */
		public SetupWizard allChildrenArePullable() {
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			refreshListener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			layout.setOnRefreshListener(refreshListener);
		}
	}
}

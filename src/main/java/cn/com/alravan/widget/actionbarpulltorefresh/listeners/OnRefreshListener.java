package cn.com.alravan.widget.actionbarpulltorefresh.listeners;

import android.view.View;

/**
 * Called when the user pulls a PullToRefreshLayout down to refresh.
 */
public interface OnRefreshListener {
	void onRefreshStarted(View view);
}

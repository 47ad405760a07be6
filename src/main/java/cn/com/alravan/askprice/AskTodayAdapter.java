/*
 * Lists today's price requests, shows a countdown per row, and advances each request's status when
 * the countdown ends. getView builds one row per AskBean, and for status 0 or 2 it starts a
 * Chronometer whose tick listener computes the seconds left. When that count reaches zero, the
 * listener posts a timeout message through the handler. Callers post finish messages the same way
 * with sendItemFinishMessage. Both messages map the bean's status to a new code in
 * changeItemFinish or changeItemTimeout, then call notifyDataSetChanged so the row is rebuilt with
 * its end-state text.
 */
package cn.com.alravan.askprice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.model.AskBean;
import cn.com.alravan.model.ModelBean;
import cn.com.alravan.model.SeriesBean;
import cn.com.alravan.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AskTodayAdapter extends BaseAdapter {

	/**
	 * Bundle key that carries the list position inside both message kinds.
	 */
	private static final String KEY_POSITION = "position";
	private static final int MESSAGE_ITEM_FINISH = 1000;
	private static final int MESSAGE_ITEM_TIMEOUT = 1001;
	public static final String TAG = AskTodayAdapter.class.getSimpleName();

	/**
	 * Status changes arrive here one at a time on the looper of the thread that built the adapter,
	 * so bean updates never overlap.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_ITEM_FINISH: {
				onItemFinish(msg.getData());
			}
				break;

			case MESSAGE_ITEM_TIMEOUT: {
				onItemTimeout(msg.getData());
			}
				break;

			}
		};
	};

	public class ViewHolder {
		public TextView seriesText;
		public TextView modelText;
		public Chronometer chronometer;
	}

	private class OnChronometerTickListenerImpl implements Chronometer.OnChronometerTickListener {

		private int position;
		/**
		 * This is an absolute end time in seconds on the elapsedRealtime clock, not a duration.
		 */
		private long endSecond;

		public OnChronometerTickListenerImpl(int position, long endSecond) {
			this.position = position;
			this.endSecond = endSecond;
		}

		@Override
		public void onChronometerTick(Chronometer chronometer) {
			// Example: with endSecond 5000 and elapsedRealtime 4990500 ms, the result is 5000 -
			// 4990 = 10 seconds left.
			long surplusSecond = endSecond - SystemClock.elapsedRealtime() / 1000;
			chronometer.setText(Util.secToTime(surplusSecond));

			// Stopping the chronometer first keeps later ticks from posting repeated timeout
			// messages for this row.
			if (surplusSecond <= 0) {
				chronometer.stop();

				sendItemTimeoutMessage(position);
			}
		}

	};

	private Context context;
	private List<AskBean> data = new ArrayList<AskBean>();

	/**
	 * The fragment's Activity is used as the Context for inflating rows and reading colors, so the
	 * fragment must be attached when the adapter is constructed.
	 */
	public AskTodayAdapter(AskPriceTodayFragment fragment, List<AskBean> data) {
		this.context = fragment.getActivity();
		setData(data);
	}

	/**
	 * Replaces the list contents, and a null list leaves the adapter empty. It does not call
	 * notifyDataSetChanged itself.
	 */
	public void setData(List<AskBean> data) {
		clearData();
		addData(data);
	}

	public List<AskBean> getData() {
		return data;
	}

	/**
	 * A null list is ignored. Callers must notify the adapter themselves after adding.
	 */
	public void addData(List<AskBean> data) {
		if (data != null) {
			this.data.addAll(data);
		}
	}

	public void clearData() {
		data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an item's id shifts whenever items before it are added or
		// removed.
		return position;
	}

	/**
	 * The change is posted rather than applied directly, so it happens on the handler's thread
	 * after the current call returns.
	 */
	public void sendItemFinishMessage(int position) {
		Bundle data = new Bundle();
		data.putInt(KEY_POSITION, position);
		Message msg = handler.obtainMessage(MESSAGE_ITEM_FINISH);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public void sendItemTimeoutMessage(int position) {
		Bundle data = new Bundle();
		data.putInt(KEY_POSITION, position);
		Message msg = handler.obtainMessage(MESSAGE_ITEM_TIMEOUT);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	private void onItemFinish(Bundle data) {
		if (data != null) {
			int position = data.getInt(KEY_POSITION);
			changeItemFinish(position);
		}
	}

	private void onItemTimeout(Bundle data) {
		if (data != null) {
			int position = data.getInt(KEY_POSITION);
			changeItemTimeout(position);
		}
	}

	/**
	 * Status 0 becomes 1 and status 2 becomes 3. Any other status is left as it is, but the list
	 * is still refreshed.
	 */
	private void changeItemFinish(int position) {
		AskBean bean = (AskBean) getItem(position);
		if (bean != null) {
			switch (bean.getStatus()) {
			case 0: {
				if (bean.getAutoStatus() == 2) {
					bean.setStatus(1);
				} else {
					bean.setStatus(1);
				}
			}
				break;

			case 2: {
				bean.setStatus(3);
			}
				break;

			default:
				break;
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * Status 0 becomes 1 when autoStatus is 2 and 4 otherwise, status 2 becomes 5, and other codes
	 * are unchanged.
	 */
	private void changeItemTimeout(int position) {
		AskBean bean = (AskBean) getItem(position);
		if (bean != null) {
			switch (bean.getStatus()) {
			case 0: {
				if (bean.getAutoStatus() == 2) {
					bean.setStatus(1);
				} else {
					bean.setStatus(4);
				}
			}
				break;

			case 2: {
				bean.setStatus(5);
			}
				break;

			default:
				break;
			}

			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.askprice_list_item_t, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.seriesText = (TextView) view.findViewById(R.id.tv_seriesName);
		holder.modelText = (TextView) view.findViewById(R.id.tv_fullName);
		holder.chronometer = (Chronometer) view.findViewById(R.id.ch_time);

		AskBean ask = (AskBean) getItem(position);
		if (ask != null) {
			ModelBean model = ask.getModelBean();
			SeriesBean series = model.getSeriesBean();

			holder.seriesText.setText(series.getName());
			holder.modelText.setText(model.getFullName());

			// Statuses 0 and 2 run a live countdown in red or yellow. Statuses 1, 3, 4 and 5 stop
			// the timer and show fixed gray text. Any other code leaves the chronometer as
			// inflated.
			switch (ask.getStatus()) {
			case 0: {
				// Start time plus remaining time, both in seconds, gives the end time. The same
				// sum goes to the tick listener, so the first displayed value and the timeout
				// check agree.
				long endSecond = ask.getSurplusTime() + ask.getStartTime();
				long surplusSecond = endSecond - SystemClock.elapsedRealtime() / 1000;

				holder.chronometer.setText(Util.secToTime(surplusSecond));
				holder.chronometer.setTextColor(context.getResources().getColor(R.color.red_color));
				holder.chronometer.setTextSize(20);

				holder.chronometer.setOnChronometerTickListener(new OnChronometerTickListenerImpl(position, endSecond));

				holder.chronometer.start();
			}
				break;

			case 2: {
				long endSecond = ask.getSurplusTime() + ask.getStartTime();
				long surplusSecond = endSecond - SystemClock.elapsedRealtime() / 1000;

				holder.chronometer.setText(Util.secToTime(surplusSecond));
				holder.chronometer.setTextColor(context.getResources().getColor(R.color.yellow_color));
				holder.chronometer.setTextSize(20);

				holder.chronometer.setOnChronometerTickListener(new OnChronometerTickListenerImpl(position, endSecond));

				holder.chronometer.start();
			}
				break;

			case 1: {
				// Stopping the timer keeps a settled row from ticking on or firing another
				// timeout.
				holder.chronometer.stop();

				holder.chronometer.setText("等待客户查看");
				holder.chronometer.setTextColor(context.getResources().getColor(R.color.gray_color2));
				holder.chronometer.setTextSize(14);
			}
				break;

			case 3: {
				holder.chronometer.stop();

				holder.chronometer.setText("已追加优惠");
				holder.chronometer.setTextColor(context.getResources().getColor(R.color.gray_color2));
				holder.chronometer.setTextSize(14);
			}
				break;

			case 5: {
				holder.chronometer.stop();

				holder.chronometer.setText("已错过追加优惠");
				holder.chronometer.setTextColor(context.getResources().getColor(R.color.gray_color2));
				holder.chronometer.setTextSize(14);
			}
				break;

			case 4: {
				holder.chronometer.stop();

				holder.chronometer.setText("错过的询价");
				holder.chronometer.setTextColor(context.getResources().getColor(R.color.gray_color2));
				holder.chronometer.setTextSize(14);
			}
				break;

			default:
				break;
			}
		}

		return view;
	}
}

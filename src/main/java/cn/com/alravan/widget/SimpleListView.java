package cn.com.alravan.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A non-scrolling vertical list: the header view, then one row per adapter item, all laid out at
 * once (put it in a ScrollView to scroll). The rows are rebuilt when the adapter reports a data
 * change. A row click reports the row view and its adapter position.
 */
public class SimpleListView extends LinearLayout {

	private View headerView;
	private BaseAdapter adapter;
	private OnItemClickListener onItemClickListener;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public SimpleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
		rebuild();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		rebuild();
	}

	private void rebuild() {
		removeAllViews();
		if (headerView != null) {
			addView(headerView);
		}
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View row = adapter.getView(i, null, this);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(SimpleListView.this, row, position);
					}
				}
			});
			addView(row);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(Object parent, View view, int position);
	}
}

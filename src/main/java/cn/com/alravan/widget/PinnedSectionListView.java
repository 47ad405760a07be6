package cn.com.alravan.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the section row of the topmost visible item drawn at its top while
 * scrolling; the next section row pushes it up. Sections are the rows whose view type the
 * adapter reports as pinned. Header and footer views are not sections. The pinned copy is only
 * drawn: touches go to the row beneath it.
 */
public class PinnedSectionListView extends ListView {

	private PinnedSectionListAdapter pinnedAdapter;
	private View pinnedView;
	private int pinnedPosition = -1;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			pinnedPosition = -1;
			pinnedView = null;
		}

		@Override
		public void onInvalidated() {
			pinnedPosition = -1;
			pinnedView = null;
		}
	};

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (pinnedAdapter != null) {
			pinnedAdapter.unregisterDataSetObserver(dataSetObserver);
		}
		pinnedAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
		if (pinnedAdapter != null) {
			pinnedAdapter.registerDataSetObserver(dataSetObserver);
		}
		pinnedView = null;
		pinnedPosition = -1;
		super.setAdapter(adapter);
	}

	private boolean isSection(int position) {
		return pinnedAdapter.isItemViewTypePinned(pinnedAdapter.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedAdapter == null || getChildCount() == 0) {
			return;
		}
		int headers = getHeaderViewsCount();
		int count = pinnedAdapter.getCount();
		int first = getFirstVisiblePosition() - headers;
		if (first < 0 || first >= count) {
			return;
		}
		int section = first;
		while (section >= 0 && !isSection(section)) {
			section--;
		}
		if (section < 0) {
			return;
		}
		// A section row that sits fully at the top needs no copy over it.
		if (section == first && getChildAt(0).getTop() >= getPaddingTop()) {
			return;
		}

		if (section != pinnedPosition || pinnedView == null) {
			View convertView = pinnedView;
			if (convertView != null && pinnedPosition >= 0 && pinnedPosition < count
					&& pinnedAdapter.getItemViewType(pinnedPosition) != pinnedAdapter.getItemViewType(section)) {
				convertView = null;
			}
			pinnedView = pinnedAdapter.getView(section, convertView, this);
			pinnedPosition = section;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (pinnedView.getLayoutParams() != null && pinnedView.getLayoutParams().height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(pinnedView.getLayoutParams().height, MeasureSpec.EXACTLY);
		}
		pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int pinnedHeight = pinnedView.getMeasuredHeight();
		pinnedView.layout(0, 0, width, pinnedHeight);

		// The next section row pushes the pinned one up as it reaches it.
		int offset = 0;
		int last = getLastVisiblePosition() - headers;
		for (int i = first + 1; i <= last && i < count; i++) {
			if (isSection(i)) {
				View next = getChildAt(i + headers - getFirstVisiblePosition());
				if (next != null && next.getTop() - getPaddingTop() < pinnedHeight) {
					offset = next.getTop() - getPaddingTop() - pinnedHeight;
				}
				break;
			}
		}

		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + pinnedHeight + offset);
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		pinnedView.draw(canvas);
		canvas.restore();
	}

	/**
	 * An adapter whose rows of a pinned view type are section headers.
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}
}

package cn.com.alravan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A-Z index bar: draws the letters top to bottom. Touching a letter shows it in the given
 * TextView and moves the list to the row the indexer returns for the letter's char code (rows
 * found at -1 are skipped). The TextView is hidden again on release.
 */
public class SideBar extends View {

	private char[] bar;
	private ListView listView;
	private SectionIndexer indexer;
	private TextView textView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setColor(0xFF666666);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	/**
	 * A null array draws nothing.
	 */
	public void setBar(char[] bar) {
		this.bar = bar;
		invalidate();
	}

	public void setListView(ListView listView, SectionIndexer indexer) {
		this.listView = listView;
		this.indexer = indexer;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bar == null || bar.length == 0) {
			return super.onTouchEvent(event);
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
			return true;
		}
		int idx = (int) (event.getY() / getHeight() * bar.length);
		if (idx < 0) {
			idx = 0;
		} else if (idx >= bar.length) {
			idx = bar.length - 1;
		}
		if (textView != null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(String.valueOf(bar[idx]));
		}
		if (indexer != null && listView != null) {
			int position = indexer.getPositionForSection(bar[idx]);
			if (position >= 0) {
				// The indexer counts adapter rows; the list also counts its header views.
				listView.setSelection(position + listView.getHeaderViewsCount());
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bar == null || bar.length == 0) {
			return;
		}
		float cell = (float) getHeight() / bar.length;
		float density = getResources().getDisplayMetrics().density;
		paint.setTextSize(Math.min(cell * 0.8f, 12 * density));
		float x = getWidth() / 2f;
		for (int i = 0; i < bar.length; i++) {
			float y = cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(String.valueOf(bar[i]), x, y, paint);
		}
	}
}

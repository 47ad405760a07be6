/*
 * Draws one dot for each page in an attached ViewPager's adapter and marks the current page with a
 * filled dot drawn on top. setViewPager registers a page-change listener that stores the selected
 * position and redraws. onMeasure and onDraw both read the dot count from the pager's adapter at
 * the moment they run, so with no pager or adapter the view measures to its padding plus one
 * stroke and draws nothing. Each dot is two radii wide, and dot centres are three radii apart.
 */
package cn.com.alravan.widget.viewpageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots centred horizontally, one per page of a ViewPager: the others in the page colour
 * (with an optional stroke), the current one filled with the fill colour.
 */
public class CirclePageIndicator extends View {

	/**
	 * Fills each dot that is not selected; it is transparent by default, so only the stroke
	 * outline shows until setPageColor is called.
	 */
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Outlines every dot; in onDraw its width also decides whether outlines are drawn and how far
	 * the page fill is shrunk.
	 */
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius in pixels, 3dp by default.
	 */
	private float radius;
	private ViewPager viewPager;
	private int currentPage;

	private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			invalidate();
		}
	};

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 3 * density;
		pagePaint.setStyle(Paint.Style.FILL);
		pagePaint.setColor(0x00000000);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xFFDDDDDD);
		strokePaint.setStrokeWidth(density);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFFFFFFFF);
	}

	/**
	 * requestLayout is needed because the measured size depends on the radius as well as the
	 * drawing.
	 */
	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
		invalidate();
	}

	public void setPageColor(int color) {
		pagePaint.setColor(color);
		invalidate();
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float width) {
		strokePaint.setStrokeWidth(width);
		invalidate();
	}

	/**
	 * Moves the listener off any previous pager so that pager stops driving this view; the new
	 * pager must not be null.
	 */
	public void setViewPager(ViewPager viewPager) {
		if (this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(pageChangeListener);
		}
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(pageChangeListener);
		// Takes the pager's current item now, because the listener only reports later changes.
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	private int getPageCount() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Width is count diameters plus count-1 gaps of one radius, plus one stroke and a pixel
		// for truncation; e.g. 3 pages at radius 6 with stroke 2 give 36 + 12 + 2 + 1 = 51, plus
		// padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius
				+ strokePaint.getStrokeWidth() + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + strokePaint.getStrokeWidth() + 1);
		// resolveSize lets an exact or at-most size from the parent override the size wanted here.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Dot centres are three radii apart.
		float step = 3 * radius;
		float rowWidth = (count - 1) * step;
		// Centres the row, with left as the first dot's centre; e.g. content width 100 with 3 dots
		// at step 18 gives rowWidth 36 and left = paddingLeft + 32.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Shrinks the page fill by half the stroke so it sits inside the outline, which is drawn
		// centred on the full radius.
		float pageRadius = strokePaint.getStrokeWidth() > 0 ? radius - strokePaint.getStrokeWidth() / 2f : radius;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			canvas.drawCircle(cx, cy, pageRadius, pagePaint);
			if (strokePaint.getStrokeWidth() > 0) {
				canvas.drawCircle(cx, cy, radius, strokePaint);
			}
		}
		// Drawn last at full radius so it covers the current page's dot and its outline.
		canvas.drawCircle(left + currentPage * step, cy, radius, fillPaint);
	}
}

/*
 * Draws a filled triangle that spans the whole measured box of the view and points up, down, left
 * or right. The constructors read the colour and direction from XML attributes, or use black and
 * up. onMeasure records the size. onDraw renders the triangle once into an offscreen bitmap and
 * then draws that bitmap at the origin. A size change or a call to either setter drops the cached
 * bitmap, and the next draw rebuilds it with the current values.
 */
package cn.com.alravan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.com.alravan.R;

/**
 * 三角形自定义View,可以用来实现sprinner的下拉指示
 * 
 * <pre>
 * 	 xml中的属性
 * 			color:箭头颜色
 * 			direction:方向=up,down,left,right
 * 
 * 	 对外提供方法
 * 			public void setTriangleColor(int color);//颜色
 * 			public void setTriangleDirection(int direction);//方向
 * </pre>
 */
public class TriangleView extends View {

	public static final String TAG = TriangleView.class.getSimpleName();

	/**
	 * The direction attribute and setTriangleDirection values are compared against these codes.
	 * Any other value draws an upward triangle.
	 */
	private static final int DIRECTION_UP = 0x0; // 向上
	private static final int DIRECTION_DOWN = 0x1; // 向下
	private static final int DIRECTION_LEFT = 0x2; // 向左
	private static final int DIRECTION_RIGHT = 0x3; // 向右

	private static final int DEFAULT_DIRECTION = DIRECTION_UP; // 默认指示向上
	/**
	 * Opaque black in ARGB form.
	 */
	private static final int DEFAULT_COLOR = 0xFF000000; // 默认为黑色

	private int color; // View内部颜色
	private int viewHeight; // View高度
	private int viewWidth; // View宽度
	private int direction; // 指向方向
	/**
	 * Cached triangle image. It is null until the first draw and after any change that invalidates
	 * it.
	 */
	private Bitmap pointerBitmap; // 背景位图

	public TriangleView(Context context) {
		super(context);
		// Code-only construction has no attributes, so the defaults apply.
		intiData(context);
	}

	public TriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context, attrs);
	}

	public TriangleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The cached bitmap has the old size, so it is discarded here.
		pointerBitmap = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// onDraw draws nothing until both of these values are positive.
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewWidth > 0 && viewHeight > 0) {
			canvas.drawColor(Color.TRANSPARENT);
			// The bitmap is built at the first draw from the size, colour and direction at that
			// moment. A setter call or a size change drops it, so the next draw rebuilds it.
			if (pointerBitmap == null) {
				getPointerBitmap(viewWidth, viewHeight, color, direction);
			}
			// The bitmap is the same size as the view, so drawing it at 0,0 covers the view
			// exactly.
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			canvas.drawBitmap(pointerBitmap, 0, 0, paint);
		}
	}

	/**
	 * 设置View内部颜色
	 * 
	 * @param color
	 */
	public void setTriangleColor(int color) {
		this.color = color;
		pointerBitmap = null;
		invalidate();
	}

	/**
	 * 设置View指向方向
	 * 
	 * @param direction
	 */
	public void setTriangleDirection(int direction) {
		this.direction = direction;
		pointerBitmap = null;
		invalidate();
	}

	/**
	 * 初始化数据
	 * 
	 * @param context
	 */
	private void intiData(Context context) {
		this.color = DEFAULT_COLOR;
		direction = DEFAULT_DIRECTION;
	}

	/**
	 * 初始化数据
	 * 
	 * @param context
	 * @param attrs
	 */
	private void initData(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// The styled attributes are read with defaults and then recycled. When there are no
			// attributes, the code falls back to intiData.
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TriangleView);
			color = ta.getColor(R.styleable.TriangleView_color, DEFAULT_COLOR);
			direction = ta.getInt(R.styleable.TriangleView_direction, DEFAULT_DIRECTION);
			ta.recycle();
		} else {
			intiData(context);
		}
	}

	/**
	 * 画指示三角形
	 * 
	 * @param width
	 * @param height
	 * @param color
	 * @param direction
	 * @return
	 */
	private Bitmap getPointerBitmap(int width, int height, int color, int direction) {
		/**
		 * 回收旧的图片
		 */
		if (pointerBitmap != null && !pointerBitmap.isRecycled()) {
			// Frees the pixels of any bitmap still held before a new one is allocated.
			pointerBitmap.recycle();
			pointerBitmap = null;
		}
		// A transparent ARGB_8888 canvas, so only the triangle is visible.
		pointerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(pointerBitmap);
		canvas.drawColor(Color.TRANSPARENT);

		Path path = new Path();
		switch (direction) {
		case DIRECTION_UP:
			// The apex is at the top centre and the base runs along the bottom edge. For width 20
			// and height 10 the points are (0,10), (10,0) and (20,10). Integer division gives an
			// apex x of 10 for width 21 as well.
			path.moveTo(0, height);
			path.lineTo(width / 2, 0);
			path.lineTo(width, height);
			break;
		case DIRECTION_DOWN:
			// Mirror of the up case: the base runs along the top and the apex is at the bottom
			// centre.
			path.moveTo(0, 0);
			path.lineTo(width / 2, height);
			path.lineTo(width, 0);
			break;
		case DIRECTION_LEFT:
			// The base runs down the right edge and the apex is at the left middle, at height / 2.
			path.moveTo(width, 0);
			path.lineTo(0, height / 2);
			path.lineTo(width, height);
			break;
		case DIRECTION_RIGHT:
			// The base runs down the left edge and the apex is at the right middle.
			path.moveTo(0, height);
			path.lineTo(width, height / 2);
			path.lineTo(0, 0);
			break;
		default:
			/***
			 * 默认指向上
			 */
			path.moveTo(0, height);
			path.lineTo(width / 2, 0);
			path.lineTo(width, height);
			break;
		}

		// Joins the third point back to the first so the fill covers a closed triangle.
		path.close();

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);

		canvas.drawPath(path, paint);
		return pointerBitmap;
	}

}

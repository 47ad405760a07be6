/*
 * Shows a frameless guide image and dismisses it only when a touch lands inside a rectangle given
 * by two corner points. The base class is built with cancelable and touchable both false.
 * newInstance stores the drawable id and the corners (x, y) and (toX, toY) in the arguments, and
 * onCreate copies them into fields. onCreateView sets the image, applies any layout params passed
 * through setGuideImageLayoutParams and attaches this fragment as the guide layout's touch
 * listener. onTouch then compares each touch position with the stored rectangle.
 */
package cn.com.alravan.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;

/**
 * 我的回复引导框
 */
public class SharedGuideMineReplyDialogFragment extends BaseDialogFragment
    implements View.OnTouchListener {

    private static final String KEY_DRAWABLE_RES_ID = "drawable_res_id";

    private static final String KEY_TOUCH_X = "touch_x";
    private static final String KEY_TOUCH_Y = "touch_y";
    private static final String KEY_TOUCH_TOX = "touch_tox";
    private static final String KEY_TOUCH_TOY = "touch_toy";

    public static final String TAG = SharedGuideMineReplyDialogFragment.class.getSimpleName();

    private static final boolean DEFAULT_CANCELABLE = false;

    private static final boolean DEFAULT_TOUCHABLE = false;

    private View guideLayout;

    private ImageView guideImage;

    private FrameLayout.LayoutParams layoutParams;

    private int drawableResId;

    /**
     * Corners of the dismiss area in the guide layout's own coordinates, since onTouch compares
     * them with MotionEvent.getX() and getY(); (mX, mY) must be the smaller corner or no touch can
     * match.
     */
    private int mX, mY, mToX, mToY;

    public SharedGuideMineReplyDialogFragment() {
        super(DEFAULT_CANCELABLE, DEFAULT_TOUCHABLE);
    }

    public static SharedGuideMineReplyDialogFragment newInstance(int drawableResId, int x, int y,
            int toX, int toY) {
        SharedGuideMineReplyDialogFragment dialogFragment = new SharedGuideMineReplyDialogFragment();
        Bundle bundle = dialogFragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(KEY_DRAWABLE_RES_ID, drawableResId);
        bundle.putInt(KEY_DRAWABLE_RES_ID, drawableResId);
        bundle.putInt(KEY_TOUCH_X, x);
        bundle.putInt(KEY_TOUCH_Y, y);
        bundle.putInt(KEY_TOUCH_TOX, toX);
        bundle.putInt(KEY_TOUCH_TOY, toY);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        drawableResId = bundle.getInt(KEY_DRAWABLE_RES_ID);
        // Missing keys read as 0, and a rectangle from 0 to 0 matches no touch.
        mX = bundle.getInt(KEY_TOUCH_X);
        mY = bundle.getInt(KEY_TOUCH_Y);
        mToX = bundle.getInt(KEY_TOUCH_TOX);
        mToY = bundle.getInt(KEY_TOUCH_TOY);

        setStyle(STYLE_NO_FRAME, R.style.SharedGuideDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shared_guide_dialog, container, false);
        guideLayout = view.findViewById(R.id.shared_guide_layout);
        guideImage = (ImageView) view.findViewById(R.id.shared_guide_image);
        guideImage.setImageResource(drawableResId);
        if (layoutParams != null) {
            configGuideImageLayoutParams(guideImage, layoutParams);
        }
        guideLayout.setOnTouchListener(this);

        return view;
    }

    /**
     * 配置引导图布局参数
     */
    private void configGuideImageLayoutParams(ImageView imageView, FrameLayout.LayoutParams inputLayoutParams) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = inputLayoutParams.width;
        layoutParams.height = inputLayoutParams.height;
        layoutParams.gravity = inputLayoutParams.gravity;
        layoutParams.leftMargin = inputLayoutParams.leftMargin;
        layoutParams.rightMargin = inputLayoutParams.rightMargin;
        layoutParams.topMargin = inputLayoutParams.topMargin;
        layoutParams.bottomMargin = inputLayoutParams.bottomMargin;
    }

    public void setGuideImageLayoutParams(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Positions are truncated to whole pixels before the comparison.
        int x = (int) event.getX();
        int y = (int) event.getY();
        // dismiss only when the touch falls inside the given area
        if (mX < x && mToX > x && mY < y && mToY > y) {
            dismiss();
        }
        // Returning false leaves the event unconsumed by this listener.
        return false;
    }
}

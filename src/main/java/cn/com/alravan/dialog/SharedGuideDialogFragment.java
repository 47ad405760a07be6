/*
 * Shows a frameless guide dialog with one image chosen by drawable resource id; a click on the
 * surrounding guide layout closes it. The id goes from newInstance through the arguments to
 * onCreate and is applied in onCreateView. onCreateView also copies any layout params given
 * through setGuideImageLayoutParams onto the image. The base class is built with cancelable true
 * and touchable false.
 */
package cn.com.alravan.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;

/**
 * 公共引导框
 */
public class SharedGuideDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    
    private static final String KEY_DRAWABLE_RES_ID = "drawable_res_id";
    
    public static final String TAG = SharedGuideDialogFragment.class.getSimpleName();
    
    private static final boolean DEFAULT_CANCELABLE = true;
    
    private static final boolean DEFAULT_TOUCHABLE = false;
    
    private View guideLayout;
    
    private ImageView guideImage;
    
    /**
     * Must be set before onCreateView runs to have any effect; it is held only in memory, so a
     * fragment recreated from its arguments shows the image with the layout's own params.
     */
    private FrameLayout.LayoutParams layoutParams;
    
    private int drawableResId;

    public SharedGuideDialogFragment() {
        super(DEFAULT_CANCELABLE, DEFAULT_TOUCHABLE);
    }
    
    public static SharedGuideDialogFragment newInstance(int drawableResId) {
        SharedGuideDialogFragment dialogFragment = new SharedGuideDialogFragment();
        Bundle bundle = dialogFragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(KEY_DRAWABLE_RES_ID, drawableResId);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Defaults to 0 when the key is missing; the arguments must exist, so create the fragment
        // through newInstance.
        drawableResId = bundle.getInt(KEY_DRAWABLE_RES_ID);

        setStyle(STYLE_NO_FRAME, R.style.SharedGuideDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shared_guide_dialog, container, false);
        guideLayout = view.findViewById(R.id.shared_guide_layout);
        guideImage = (ImageView) view.findViewById(R.id.shared_guide_image);
        guideImage.setImageResource(drawableResId);
        if (layoutParams != null) {
            configGuideImageLayoutParams(guideImage, layoutParams);
        }
        // The listener sits on the layout rather than the image, so a click on the image or on the
        // space around it, within that layout, dismisses.
        guideLayout.setOnClickListener(this);

        return view;
    }

    /**
     * 配置引导图布局参数
     */
    private void configGuideImageLayoutParams(ImageView imageView, FrameLayout.LayoutParams inputLayoutParams) {
        // The cast requires the image's parent to be a FrameLayout; only width, height, gravity
        // and the four margins are copied onto the existing params object.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shared_guide_layout:
                dismiss();
            break;
            default:
            break;
        }
    }
}

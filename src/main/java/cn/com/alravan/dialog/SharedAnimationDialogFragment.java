/*
 * Plays a frame animation inside a frameless dialog and closes the dialog when the animation
 * finishes; the animation's resource id comes through the arguments. newInstance stores the id and
 * onCreate reads it. onCreateView inflates the FrameAnimationView and hooks an inner listener to
 * it, and onViewCreated starts playback. Optional layout params set through
 * setAnimationViewLayoutParams before the view is created are copied onto the animation view. The
 * end callback dismisses at once unless isPaused() is true, in which case needDismiss defers the
 * dismissal to the next onResume.
 */
package cn.com.alravan.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.widget.FrameAnimationView;

/**
 * 公共动画显示框
 */
public class SharedAnimationDialogFragment extends BaseDialogFragment {
    
    public static final String TAG = SharedAnimationDialogFragment.class.getSimpleName();
    
    private static final String KEY_ANIM_RES_ID = "anim_res_id";
    
    private FrameAnimationView animationView;
    
    /**
     * Held only in memory, not in the arguments, and read only in onCreateView, so it must be set
     * before the view is created; null keeps the layout's own params.
     */
    private FrameLayout.LayoutParams layoutParams;
    
    private int animResId;

    private boolean needDismiss = false;

    public SharedAnimationDialogFragment() {
    }
    
    public static SharedAnimationDialogFragment newInstance(int animResId) {
        SharedAnimationDialogFragment dialogFragment = new SharedAnimationDialogFragment();
        Bundle bundle = dialogFragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(KEY_ANIM_RES_ID, animResId);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        animResId = bundle.getInt(KEY_ANIM_RES_ID);
        setStyle(STYLE_NO_FRAME, R.style.SharedGuideDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shared_animation_dialog, container, false);
        animationView = (FrameAnimationView) view.findViewById(R.id.shared_animation_view);
        animationView.setOnFrameAnimationListener(
            new OnFrameAnimationListenerImpl());
        if (layoutParams != null) {
            configAnimationViewLayoutParams(animationView, layoutParams);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started here rather than in onCreateView so the end listener and any layout params are
        // already on the view.
        animationView.startAnimation(animResId);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(needDismiss) {
            this.dismiss();
        }
    }

    /**
     * 配置动画播放器布局参数
     */
    private void configAnimationViewLayoutParams(View view, FrameLayout.LayoutParams inputLayoutParams) {
        // The cast requires the view's parent in the layout to be a FrameLayout; the seven fields
        // are written onto the existing params object, so all other fields keep their layout
        // values.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = inputLayoutParams.width;
        layoutParams.height = inputLayoutParams.height;
        layoutParams.gravity = inputLayoutParams.gravity;
        layoutParams.leftMargin = inputLayoutParams.leftMargin;
        layoutParams.rightMargin = inputLayoutParams.rightMargin;
        layoutParams.topMargin = inputLayoutParams.topMargin;
        layoutParams.bottomMargin = inputLayoutParams.bottomMargin;
    }
    
    public void setAnimationViewLayoutParams(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }
    
    /**
     * 动画播放监听器实现类
     */
    private class OnFrameAnimationListenerImpl implements FrameAnimationView.OnFrameAnimationListener {

        @Override
        public void onFrameAnimationStart() {
        }

        @Override
        public void onFrameAnimationEnd() {
            SharedAnimationDialogFragment.this.onFrameAnimationEnd();
        }
    }

    private void onFrameAnimationEnd() {

        // Example: the animation ends while paused, needDismiss becomes true, and the dialog stays
        // open until onResume calls dismiss.
        if(!isPaused()) {
            dismiss();
        }else {
            needDismiss = true;
        }
    }
}

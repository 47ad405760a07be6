/*
 * Shows a two-button dialog with an optional title, a message, and positive and negative button
 * labels, all passed as strings through the arguments bundle. newInstance writes the four strings,
 * onCreate reads them into fields, and onCreateView inflates the layout and registers this
 * fragment as click listener on both buttons. onViewCreated then fills in the text. A button click
 * is forwarded to the registered OnDoubleDialogListener with a result bundle carrying the
 * fragment's tag. The dialog does not close on click here, so dismissing is left to the listener.
 */
package cn.com.alravan.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;

/**
 * 双按钮显示框
 */
public class SharedDoubleDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    
    public static final String TAG = SharedDoubleDialogFragment.class.getSimpleName();
    
    /**
     * Public so listeners can read the tag from the result bundle and tell apart several dialogs
     * that share one listener.
     */
    public static final String KEY_TAG = "tag";
    
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_POSITIVE = "positive";
    private static final String KEY_NEGATIVE = "negative";
    
    private String title;
    private String message;
    private String positive;
    private String negative;
    private View titleLayout;
    private TextView titleText;
    private TextView messageText;
    private TextView positiveText;
    private TextView negativeText;
    
    /**
     * Kept only in a field, so it is lost if the fragment is recreated from its arguments; while
     * it is null, button clicks do nothing.
     */
    private OnDoubleDialogListener onDoubleDialogListener;

    public SharedDoubleDialogFragment() {
    }
    
    public static SharedDoubleDialogFragment newInstance(String title, String message,
            String positive, String negative) {
        SharedDoubleDialogFragment dialogFragment = new SharedDoubleDialogFragment();
        Bundle bundle = dialogFragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_POSITIVE, positive);
        bundle.putString(KEY_NEGATIVE, negative);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        title = bundle.getString(KEY_TITLE);
        message = bundle.getString(KEY_MESSAGE);
        positive = bundle.getString(KEY_POSITIVE);
        negative = bundle.getString(KEY_NEGATIVE);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shared_double_dialog, container, false);
        titleLayout = view.findViewById(R.id.dialog_title_layout);
        titleText = (TextView) view.findViewById(R.id.dialog_title_text);
        messageText = (TextView) view.findViewById(R.id.dialog_message_text);
        positiveText = (TextView) view.findViewById(R.id.dialog_positive_text);
        negativeText = (TextView) view.findViewById(R.id.dialog_negative_text);
        positiveText.setOnClickListener(this);
        negativeText.setOnClickListener(this);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null title hides the whole title layout instead of showing empty text; the message and
        // button labels are set as given.
        if (title != null) {
            titleText.setText(title);
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
        messageText.setText(message);
        positiveText.setText(positive);
        negativeText.setText(negative);
    }
    
    @Override
    protected Bundle getResultBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TAG, getTag());
        return bundle;
    }
    
    public void setOnDoubleDialogListener(OnDoubleDialogListener onDoubleDialogListener) {
        this.onDoubleDialogListener = onDoubleDialogListener;
    }
    
    public interface OnDoubleDialogListener {
        
        /**
         * Both callbacks receive this dialog and a fresh bundle from getResultBundle.
         */
        void onPositiveClick(BaseDialogFragment dice, Bundle bundle);
        
        void onNegativeClick(BaseDialogFragment dice, Bundle bundle);
    }
    
    private void onPositiveClick() {
        if (onDoubleDialogListener != null) {
            onDoubleDialogListener.onPositiveClick(this, getResultBundle());
        }
    }
    
    private void onNegativeClick() {
        if (onDoubleDialogListener != null) {
            onDoubleDialogListener.onNegativeClick(this, getResultBundle());
        }
    }
    
    @Override
    public void onClick(View view) {
        // Clicks on any other view id fall through with no action.
        switch (view.getId()) {
        case R.id.dialog_negative_text:
            onNegativeClick();
            break;
        case R.id.dialog_positive_text:
            onPositiveClick();
            break;
        }
    }
}

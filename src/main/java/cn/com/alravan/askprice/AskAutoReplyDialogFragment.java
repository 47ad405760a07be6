/*
 * A confirmation dialog with an optional title, a message and two buttons, whose texts arrive
 * through the fragment arguments. newInstance stores the four strings in the arguments bundle, and
 * onCreate reads them back into fields. onCreateView inflates the layout and routes both button
 * clicks to onClick, and onViewCreated copies the strings into the views. A click on either button
 * reports to the listener given to setOnAutoReplyDialogListener, passing this dialog and a bundle
 * that carries its fragment tag; with no listener set, a click does nothing.
 */
package cn.com.alravan.askprice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;

public class AskAutoReplyDialogFragment extends BaseDialogFragment implements
        View.OnClickListener {
    
    public static final String TAG = AskAutoReplyDialogFragment.class.getSimpleName();
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_POSITIVE = "positive";
    private static final String KEY_NEGATIVE = "negative";
    public static final String KEY_TAG = "tag";

    // 视图
    private View titleLayout;
    private TextView titleText;
    private TextView messageText;
    private TextView positiveText;
    private TextView negativeText;

    // 数据
    private String title;
    private String message;
    private String positive;
    private String negative;

    private OnAutoReplyDialogListener onAutoReplyDialogListener;

    /**
     * Keeping the texts in the arguments rather than only in fields lets onCreate read them again
     * when the fragment is recreated. A newly built fragment has no arguments yet, so a fresh
     * bundle is normally made here.
     */
    public static AskAutoReplyDialogFragment newInstance(String title, String message,
            String positive, String negative) {

        AskAutoReplyDialogFragment dialogFragment = new AskAutoReplyDialogFragment();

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
        // Assumes arguments were set, as newInstance does; a fragment built any other way has
        // none, and getString then fails on the null bundle.
        Bundle bundle = getArguments();
        title = bundle.getString(KEY_TITLE);
        message = bundle.getString(KEY_MESSAGE);
        positive = bundle.getString(KEY_POSITIVE);
        negative = bundle.getString(KEY_NEGATIVE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ask_autoreply_dialog, container,
                false);

        titleLayout = view.findViewById(R.id.ask_autoreply_title_layout);
        titleText = (TextView) view.findViewById(R.id.ask_autoreply_title_text);
        messageText = (TextView) view
                .findViewById(R.id.ask_autoreply_message_text);
        positiveText = (TextView) view
                .findViewById(R.id.ask_autoreply_positive_text);
        negativeText = (TextView) view
                .findViewById(R.id.ask_autoreply_negative_text);

        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        positiveText.setOnClickListener(this);
        negativeText.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 设置标题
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

    /**
     * Carries only the tag under KEY_TAG, so one listener shared by several of these dialogs can
     * tell which dialog was clicked.
     */
    @Override
    protected Bundle getResultBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TAG, getTag());
        return bundle;
    }

    /**
     * The listener is held only in this field and not in the arguments, so it must be set again on
     * any new instance of this fragment.
     */
    public void setOnAutoReplyDialogListener(
            OnAutoReplyDialogListener onAutoReplyDialogListener) {
        this.onAutoReplyDialogListener = onAutoReplyDialogListener;
    }

    private void onPositiveClick() {
        if (onAutoReplyDialogListener != null) {
            onAutoReplyDialogListener.onPositiveClick(this, getResultBundle());
        }
    }

    private void onNegativeClick() {
        if (onAutoReplyDialogListener != null) {
            onAutoReplyDialogListener.onNegativeClick(this, getResultBundle());
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on any view other than the two buttons are ignored.
        switch (view.getId()) {
        case R.id.ask_autoreply_positive_text:
            onPositiveClick();
            break;

        case R.id.ask_autoreply_negative_text:
            onNegativeClick();
            break;
        }
    }

    /**
     * Receives the dialog itself, so the callback can act on it, together with the bundle from
     * getResultBundle.
     */
    public interface OnAutoReplyDialogListener {
        public void onPositiveClick(BaseDialogFragment dialog, Bundle resultBundle);

        public void onNegativeClick(BaseDialogFragment dialog, Bundle resultBundle);
    }

}

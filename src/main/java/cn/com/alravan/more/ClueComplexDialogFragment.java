/*
 * Shows a clue summary dialog with a title, phone, star score, series, model, remark and a
 * positive button, and reports taps back through a listener. newInstance packs eight strings into
 * the fragment arguments, onCreate copies them into fields, onCreateView inflates the layout and
 * wires clicks, and onViewCreated fills the views; the Android lifecycle guarantees that order.
 * Both the positive text and the close area hand the caller a result bundle that holds only the
 * fragment tag and the clue id, so the listener decides what each tap does.
 */
package cn.com.alravan.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;

public class ClueComplexDialogFragment extends BaseDialogFragment implements
        View.OnClickListener {

    public static final String TAG = ClueComplexDialogFragment.class.getSimpleName();

    /**
     * KEY_TAG and KEY_ID are the keys a listener reads from the result bundle.
     */
    public static final String KEY_TAG = "tag";

    public static final String KEY_ID = "id";

    private static final String KEY_TITLE = "title";

    public static final String KEY_PHONE = "phone";

    private static final String KEY_SCORE = "score";

    private static final String KEY_SERIES = "series";

    private static final String KEY_MODEL = "model";

    private static final String KEY_REMARK = "remark";

    private static final String KEY_POSITIVE = "positive";

    private String id;

    private String title;

    private String phone;

    private String score;

    private String series;

    private String model;

    private String remark;

    private String positive;

    private TextView titleText;

    private TextView phoneText;

    private RatingBar scoreRating;

    private TextView scoreText;

    private TextView seriesText;

    private TextView modelText;

    private TextView remarkText;

    private TextView positiveText;

    private View closeLayout;

    /**
     * This is a plain field rather than an argument, so a fragment recreated by the system has no
     * listener until setOnComplexDialogListener is called again. Until then the null checks make
     * taps do nothing.
     */
    private OnComplexDialogListener onComplexDialogListener;

    public static ClueComplexDialogFragment newInstance(String id, String title,
            String phone, String score, String series, String model,
            String remark, String positive) {

        ClueComplexDialogFragment fragment = new ClueComplexDialogFragment();
        // A freshly constructed fragment has no arguments yet, so this normally creates a new
        // Bundle.
        Bundle bundle = fragment.getArguments();
        if (null == bundle) {
            bundle = new Bundle();
        }
        bundle.putString(KEY_ID, id);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_PHONE, phone);
        bundle.putString(KEY_SCORE, score);
        bundle.putString(KEY_SERIES, series);
        bundle.putString(KEY_MODEL, model);
        bundle.putString(KEY_REMARK, remark);
        bundle.putString(KEY_POSITIVE, positive);

        // Arguments are stored with the fragment and restored on recreation, which is why the
        // values travel here instead of through fields or constructor parameters.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment came from newInstance; a fragment built with the bare constructor
        // has null arguments and fails here.
        Bundle bundle = getArguments();
        id = bundle.getString(KEY_ID);
        title = bundle.getString(KEY_TITLE);
        phone = bundle.getString(KEY_PHONE);
        score = bundle.getString(KEY_SCORE);
        series = bundle.getString(KEY_SERIES);
        model = bundle.getString(KEY_MODEL);
        remark = bundle.getString(KEY_REMARK);
        positive = bundle.getString(KEY_POSITIVE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.clue_complex_dialog,
                container, false);

        titleText = (TextView) rootView.findViewById(R.id.clue_dialog_title_text);
        phoneText = (TextView) rootView.findViewById(R.id.clue_dialog_phone_text);
        scoreRating = (RatingBar) rootView.findViewById(R.id.clue_dialog_score_rating);
        scoreText = (TextView) rootView.findViewById(R.id.clue_dialog_score_text);
        seriesText = (TextView) rootView.findViewById(R.id.clue_dialog_series_text);
        modelText = (TextView) rootView.findViewById(R.id.clue_dialog_model_text);
        remarkText = (TextView) rootView.findViewById(R.id.clue_dialog_remark_text);
        positiveText = (TextView) rootView.findViewById(R.id.clue_dialog_positive_text);
        closeLayout = rootView.findViewById(R.id.clue_dialog_close_layout);

        positiveText.setOnClickListener(this);
        closeLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The rating falls back to 0 stars when score is null or not a number, because
        // Float.valueOf throws and the catch leaves the default. For "3.6" it rounds to 4 stars.
        int scoreFloat = 0;
        try {
            scoreFloat = Math.round(Float.valueOf(score));
        } catch (Exception e) {
            e.printStackTrace();
        }

        titleText.setText(title);
        phoneText.setText(phone);
        scoreRating.setRating(scoreFloat);
        // Shows the raw string, so "3.6" reads as 3.6分 while the bar shows 4 stars; a null score
        // prints null分.
        scoreText.setText(score + "分");
        seriesText.setText(series);
        modelText.setText(model);
        remarkText.setText(remark);
        positiveText.setText(positive);
    }

    @Override
    protected Bundle getResultBundle() {
        Bundle bundle = new Bundle();
        // getTag() is the tag the dialog was shown with, which lets one listener serve several
        // dialogs and tell them apart.
        bundle.putString(KEY_TAG, getTag());
        bundle.putString(KEY_ID, id);
        return bundle;
    }

    public void setOnComplexDialogListener(
            OnComplexDialogListener onComplexDialogListener) {
        this.onComplexDialogListener = onComplexDialogListener;
    }

    private void onPositiveClick() {
        if (null != onComplexDialogListener) {
            onComplexDialogListener.onPositiveClick(this, getResultBundle());
        }
    }

    private void onCloseClick() {
        if (null != onComplexDialogListener) {
            onComplexDialogListener.onCloseClick(this, getResultBundle());
        }
    }

    public interface OnComplexDialogListener {

        void onPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle);

        void onCloseClick(BaseDialogFragment dialogFragment, Bundle resultBundle);

    }

    /**
     * Routes by view id; only the two views given this listener in onCreateView reach it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clue_dialog_positive_text:
                onPositiveClick();
                break;
            case R.id.clue_dialog_close_layout:
                onCloseClick();
                break;
        }
    }
}

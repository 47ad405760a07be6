/*
 * Confirmation dialog for a bargain offer. It shows a title, a message, a guide price, an offer
 * label and an emphasised offer price, with cancel and confirm buttons. newInstance packs the
 * seven strings into the arguments and onCreate reads them back. onCreateView then finds the
 * views, and onViewCreated fills them and wires the clicks. Both buttons report to an optional
 * listener with a bundle carrying this fragment's tag, so one listener can tell several dialogs
 * apart.
 */
package cn.com.alravan.bids;

import android.os.Bundle;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.widget.SpannableBuilder;

import java.util.ArrayList;
import java.util.List;

public class BargainConfirmDialogFragment extends BaseDialogFragment implements View.OnClickListener
{
    public static final String TAG = BargainConfirmDialogFragment.class.getSimpleName();

    /**
     * Public so listeners can read the dialog's tag from the result bundle.
     */
    public static final String KEY_TAG = "tag";

    private static final String KEY_TITLE = "title";

    private static final String KEY_CONTENT = "content";

    private static final String KEY_GUIDE_PRICE = "guide_price";

    private static final String KEY_OFFER_TITLE = "offer_title";

    private static final String KEY_OFFER_PRICE = "offer_price";

    private static final String KEY_CANCEL = "cancel";

    private static final String KEY_CONFIRM = "confirm";

    private String title;

    private String content;

    private String guidePrice;

    private String offerTitle;

    private String offerPrice;

    private String cancel;

    private String confirm;

    private TextView titleText;

    private TextView contentText;

    private TextView guidePriceText;

    private TextView offerTitleText;

    private TextView offerPriceText;

    private TextView cancelText;

    private TextView confirmText;

    private OnBargainConfirmDialogListener onBargainConfirmDialogListener;

    /**
     * Both callbacks receive the dialog itself and a bundle holding KEY_TAG, so the listener
     * decides what happens next.
     */
    public static interface OnBargainConfirmDialogListener
    {
        public void onConfirmClick(BaseDialogFragment dialog, Bundle resultBundle);

        public void onCancelClick(BaseDialogFragment dialog, Bundle resultBundle);
    }

    public BargainConfirmDialogFragment()
    {
    }

    public static BargainConfirmDialogFragment newInstance(String title, String content, String guidePrice,
            String offerTitle, String offerPrice, String cancel, String confirm)
    {
        BargainConfirmDialogFragment dialogFragment = new BargainConfirmDialogFragment();
        Bundle bundle = dialogFragment.getArguments();
        if (bundle == null)
        {
            bundle = new Bundle();
        }
        // Strings kept in the arguments survive the framework recreating the dialog. The listener
        // is only held in a field, so it has to be set again on a recreated instance.
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_CONTENT, content);
        bundle.putString(KEY_GUIDE_PRICE, guidePrice);
        bundle.putString(KEY_OFFER_TITLE, offerTitle);
        bundle.putString(KEY_OFFER_PRICE, offerPrice);
        bundle.putString(KEY_CANCEL, cancel);
        bundle.putString(KEY_CONFIRM, confirm);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments must exist, as newInstance ensures; a dialog made only with the no-argument
        // constructor has none.
        Bundle bundle = getArguments();
        title = bundle.getString(KEY_TITLE);
        content = bundle.getString(KEY_CONTENT);
        guidePrice = bundle.getString(KEY_GUIDE_PRICE);
        offerTitle = bundle.getString(KEY_OFFER_TITLE);
        offerPrice = bundle.getString(KEY_OFFER_PRICE);
        cancel = bundle.getString(KEY_CANCEL);
        confirm = bundle.getString(KEY_CONFIRM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        int layoutResId = R.layout.bid_bargain_confirm_dialog;
        View view = inflater.inflate(layoutResId, container, false);

        titleText = (TextView)view.findViewById(R.id.dialog_title_text);
        contentText = (TextView)view.findViewById(R.id.dialog_content_text);
        guidePriceText = (TextView)view.findViewById(R.id.dialog_guideprice_text);
        offerTitleText = (TextView)view.findViewById(R.id.dialog_offertitle_text);
        offerPriceText = (TextView)view.findViewById(R.id.dialog_offerprice_text);
        cancelText = (TextView)view.findViewById(R.id.dialog_cancel_text);
        confirmText = (TextView)view.findViewById(R.id.dialog_confirm_text);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // This runs after onCreateView, so every text view has already been found.
        titleText.setText(title);
        contentText.setText(content);
        // The guide price gets its unit appended with no space, unlike the offer price.
        guidePriceText.setText(guidePrice + "元");
        offerTitleText.setText(offerTitle);
        configOfferPriceText(offerPrice);
        cancelText.setText(cancel);
        confirmText.setText(confirm);

        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    @Override
    protected Bundle getResultBundle()
    {
        Bundle bundle = new Bundle();
        // getTag() is the tag given when the dialog was shown, which lets the listener identify
        // which dialog answered.
        bundle.putString(KEY_TAG, this.getTag());
        return bundle;
    }

    private void configOfferPriceText(String offerPrice)
    {
        List<Object> priceStyleList = new ArrayList<>();
        // The true flag makes the size 40 dp rather than pixels; the unit below uses 14 dp, and
        // both are red.
        priceStyleList.add(new AbsoluteSizeSpan(40, true));
        priceStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.red_color)));

        List<Object> unitStyleList = new ArrayList<>();
        unitStyleList.add(new AbsoluteSizeSpan(14, true));
        unitStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.red_color)));

        SpannableBuilder spannableBuilder = new SpannableBuilder();
        // Two styled runs make up the text: a price such as "5000" in the large style, then " 元"
        // in the small style.
        spannableBuilder.addSpanStyle(offerPrice, priceStyleList);
        spannableBuilder.addSpanStyle(" 元", unitStyleList);
        offerPriceText.setText(spannableBuilder.build());
    }

    public void setOnBargainConfirmDialogListener(OnBargainConfirmDialogListener listener)
    {
        this.onBargainConfirmDialogListener = listener;
    }

    private void onConfirmClick()
    {
        // With no listener set, clicks have no effect.
        if (this.onBargainConfirmDialogListener != null)
        {
            this.onBargainConfirmDialogListener.onConfirmClick(this, this.getResultBundle());
        }
    }

    private void onCancelClick()
    {
        if (this.onBargainConfirmDialogListener != null)
        {
            this.onBargainConfirmDialogListener.onCancelClick(this, this.getResultBundle());
        }
    }

    @Override
    public void onClick(View view)
    {
        // Any other view id is ignored. Neither branch dismisses the dialog here; that is left to
        // the listener.
        switch (view.getId())
        {
            case R.id.dialog_cancel_text:
            {
                this.onCancelClick();
                break;
            }
            case R.id.dialog_confirm_text:
            {
                this.onConfirmClick();
                break;
            }
        }
    }

}

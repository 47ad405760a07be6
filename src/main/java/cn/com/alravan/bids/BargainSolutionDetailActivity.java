/*
 * Shows one negotiated offer in a bargaining exchange, side by side with the customer's request,
 * and lets the user act on it. The screen reads the owner flag and three ids, from the launching
 * intent or from saved state, and posts one detail request. The parsed response is kept in
 * solutionDetailData and drives three passes: the bottom bar, chosen by a status code from "1" to
 * "8"; the car header; and a field-by-field comparison that tints rows where the two sides differ.
 * Button taps open the offer editor, the deposit payment screen, a confirm dialog or a fresh load
 * of a newer offer. Payment and confirmation both end in an accept request whose result opens the
 * order result screen and closes this one. A weakly held Handler defers the initial load, the
 * transaction after payment and the one-time guide overlay.
 */
package cn.com.alravan.bids;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.base.SharedWebViewActivity;
import cn.com.alravan.dialog.SharedGuideDialogFragment;
import cn.com.alravan.info.AccountInfo;
import cn.com.alravan.model.BargainBean;
import cn.com.alravan.model.BargainDemandBean;
import cn.com.alravan.model.BargainSolutionBean;
import cn.com.alravan.model.BargainSolutionDetailData;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.BidBargainBean;
import cn.com.alravan.model.BidResultData;
import cn.com.alravan.model.ModelBean;
import cn.com.alravan.model.SeriesBean;
import cn.com.alravan.model.UserBean;
import cn.com.alravan.util.Util;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.SpannableBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 抢单中协商方案详情Activity
 */
public class BargainSolutionDetailActivity extends BaseSubPageFragmentActivity implements View.OnClickListener
{

    /**
     * Used both as the tag for every network request sent from here, so onDestroy can cancel them
     * together, and as the fragment tag of the guide dialog.
     */
    public static final String TAG = BargainSolutionDetailActivity.class.getSimpleName();

    /**
     * Values for the owner extra, sent to the server unchanged as the is_own parameter; which one
     * applies is decided from the new offer's id in onLookNewClick and
     * startBargainSolutionDetailActivity.
     */
    public static final String OWNER_SELLER = "1";
    public static final String OWNER_BUYER = "0";

    /**
     * These keys name both the launching intent extras and the saved-state entries, so initData,
     * restoreData and saveData stay symmetric and must change together.
     */
    public static final String KEY_OWNER = "owner";
    public static final String KEY_BARGAIN_ID = "bargain_id";
    public static final String KEY_DEMAND_ID = "demand_id";
    public static final String KEY_SOLUTION_ID = "solution_id";

    /**
     * Tag passed to the confirm dialog; onConfirmDialogConfirmClick runs the deal only when the
     * result bundle carries this same tag.
     */
    private static final String TAG_CONFIRM_DIALOG = "confirm_dialog";

    /**
     * Request codes for onActivityResult, valued 0, 1 and 2; each must stay distinct or results
     * from the editor, a nested detail screen and the deposit screen would be routed to the wrong
     * handler.
     */
    public static final int REQUEST_SOLUTION_ADD = 0;
    public static final int REQUEST_SOLUTION_DETAIL = REQUEST_SOLUTION_ADD + 1;

    public static final int REQUEST_PAY_DEPOSIT = REQUEST_SOLUTION_DETAIL + 1;

    /**
     * Handler message codes 1000, 1001 and 1002, dispatched by HandlerExt.handleMessage to
     * executeInit, executeTransaction and showGuideDialog.
     */
    private static final int MESSAGE_EXECUTE_INIT = 1000;
    private static final int MESSAGE_EXECUTE_TRANSACTION = MESSAGE_EXECUTE_INIT + 1;
    private static final int MESSAGE_SHOW_GUIDE = MESSAGE_EXECUTE_TRANSACTION + 1;

    /**
     * Created anew in either onBaseCreate overload before any view work, because assignView and
     * onResume may post to it as soon as data exists.
     */
    private Handler handler;

    /**
     * Either OWNER_SELLER or OWNER_BUYER as a string; may be null if the launching intent lacked
     * the extra, and is then passed on as is.
     */
    private String owner;

    /**
     * The ids that identify the offer shown; kept as strings because they come from intent extras
     * and go straight into request parameters.
     */
    private String bargainId;
    private String demandId;
    private String solutionId;

    /**
     * Null until the first detail response arrives; onResume checks for null before reading the
     * status, while button handlers assume a response has already been shown.
     */
    private BargainSolutionDetailData solutionDetailData;

    /**
     * Hidden in initView and shown by assignView, so no half-filled content appears before the
     * first response.
     */
    private View contentLayout;
    private View buttonLayout;

    /**
     * The simple prompt holds one text plus an optional link; the complex prompt surrounds the
     * countdown Chronometer with two fixed texts. Only one of the two is made visible in any
     * status.
     */
    private View promptSimpleLayout;
    private TextView promptSimpleText1;
    private TextView promptSimpleText2;

    private View promptComplexLayout;
    private TextView promptComplexText1;
    private TextView promptComplexText2;
    private Chronometer promptChronometer;

    /**
     * The simple bar has one action button whose label comes from the server; the complex bar has
     * separate deal and counter-offer buttons and is used only for status "1".
     */
    private View buttonSimpleLayout;
    private TextView buttonSimpleText;

    private View buttonComplexLayout;
    private TextView buttonTransactionText;
    private TextView buttonSolutionText;

    /**
     * Visible only while the status is "3", set in assignContent1View.
     */
    private View alertLayout;

    private TextView seriesText;
    private TextView modelText;
    private TextView priceText;
    private TextView purchasedText;
    private TextView licenseText;

    /**
     * The primary text shows the leading price line; the secondary one shows the customer's price
     * struck through, and is hidden when there is nothing to compare.
     */
    private TextView primaryText;
    private TextView secondaryText;

    /**
     * Each comparable field has the same four views: a label cell and a value cell whose
     * backgrounds turn salmon when the two sides differ, and one text per side; the seller text is
     * hidden when there is no seller value.
     */
    private View outerLabelLayout;
    private View outerNameLayout;
    private TextView sellerOuterText;
    private TextView buyerOuterText;

    private View innerLabelLayout;
    private View innerNameLayout;
    private TextView sellerInnerText;
    private TextView buyerInnerText;

    private View loanLabelLayout;
    private View loanNameLayout;
    private TextView sellerLoanText;
    private TextView buyerLoanText;

    private View replaceLabelLayout;
    private View replaceNameLayout;
    private TextView sellerReplaceText;
    private TextView buyerReplaceText;

    private View insuranceLabelLayout;
    private View insuranceNameLayout;
    private TextView sellerInsuranceText;
    private TextView buyerInsuranceText;

    private View licenseLabelLayout;
    private View licenseNameLayout;
    private TextView sellerLicenseText;
    private TextView buyerLicenseText;

    private View deadlineLabelLayout;
    private View deadlineNameLayout;
    private TextView sellerDeadlineText;
    private TextView buyerDeadlineText;

    private View examinationLabelLayout;
    private View examinationNameLayout;
    private TextView sellerExaminationText;
    private TextView buyerExaminationText;

    private View licenseFeesLabelLayout;
    private View licenseFeesNameLayout;
    private TextView sellerLicenseFeesText;
    private TextView buyerLicenseFeesText;

    private View garageFeesLabelLayout;
    private View garageFeesNameLayout;
    private TextView sellerGarageFeesText;
    private TextView buyerGarageFeesText;

    /**
     * Tax texts come from the model data and are filled in assignContent2View regardless of which
     * side responded.
     */
    private TextView purchaseTaxText;

    private TextView useTaxText;

    /**
     * Free-form rows (extras, gifts and remarks) use one layout whose background alone marks a
     * difference, unlike the label/name pairs above.
     */
    private View additionalLayout;
    private TextView sellerAdditionalFeesText;
    private TextView sellerAdditionalText;
    private TextView buyerAdditionalFeesText;
    private TextView buyerAdditionalText;

    private View freeLayout;
    private TextView sellerFreeText;
    private TextView buyerFreeText;

    private View remarkLayout;
    private TextView sellerRemarkText;
    private TextView buyerRemarkText;

    /**
     * Shown only when a seller's offer is compared against the customer's request, via
     * configAnnotation.
     */
    private TextView annotationText;

    private TextView appraisalText;

    /**
     * Holds the guide overlay currently shown so a second request can dismiss it before replacing
     * it.
     */
    private SharedGuideDialogFragment guideDialogFragment;

    /**
     * Fresh-start path: ids come from the intent. initView ends by calling executeInit, so
     * initData must run first or the request would carry null ids.
     */
    @Override
    protected void onBaseCreate()
    {
        handler = new HandlerExt(this);

        setContentView(R.layout.bid_solution_detail_layout);

        initData();
        initView();
    }

    /**
     * Recreation path: ids come from the saved bundle instead of the intent, and the detail data
     * is fetched again because only the ids are saved.
     */
    @Override
    protected void onBaseCreate(Bundle savedInstanceState)
    {
        handler = new HandlerExt(this);

        setContentView(R.layout.bid_solution_detail_layout);

        restoreData(savedInstanceState);
        initView();
    }

    /**
     * Saves only the owner flag and the ids; the response itself is not saved and is reloaded on
     * recreation.
     */
    @Override
    protected void onBaseSaveInstanceState(Bundle outState)
    {
        saveData(outState);
    }

    /**
     * Re-requests the guide each time the screen resumes in status "1"; showGuideDialog skips it
     * once the account has seen it or while the screen is paused.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (solutionDetailData != null && "1".equals(solutionDetailData.getStatus()))
        {
            handler.sendEmptyMessage(MESSAGE_SHOW_GUIDE);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Cancels any pending detail or accept request, tagged with TAG, so their callbacks do not
        // touch views of a destroyed screen.
        GlobalVariable.getInstance().cancelAllRequests(TAG);

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Routes each child result to its handler; unknown request codes are ignored.
        switch (requestCode)
        {
        case REQUEST_SOLUTION_ADD:
            backFromBidSolutionAddActivity(resultCode);
            break;
        case REQUEST_SOLUTION_DETAIL:
            backFromBargainSolutionDetailActivity(resultCode);
            break;
        case REQUEST_PAY_DEPOSIT:
            backFromPayDepositMoneyActivity(resultCode);
            break;
        default:
            break;
        }
    }

    /**
     * Reads the owner flag and ids from the current intent; onLookNewClick rewrites those extras
     * and calls this again to switch to another offer in place.
     */
    private void initData()
    {
        Intent intent = getIntent();
        owner = intent.getStringExtra(KEY_OWNER);

        bargainId = intent.getStringExtra(KEY_BARGAIN_ID);
        demandId = intent.getStringExtra(KEY_DEMAND_ID);
        solutionId = intent.getStringExtra(KEY_SOLUTION_ID);
    }

    /**
     * Mirror of saveData; each key read here must be one written there.
     */
    private void restoreData(Bundle savedInstanceState)
    {
        owner = savedInstanceState.getString(KEY_OWNER);

        bargainId = savedInstanceState.getString(KEY_BARGAIN_ID);
        demandId = savedInstanceState.getString(KEY_DEMAND_ID);
        solutionId = savedInstanceState.getString(KEY_SOLUTION_ID);
    }

    /**
     * Writes the current field values, so ids switched by onLookNewClick survive recreation as
     * well.
     */
    private void saveData(Bundle outState)
    {
        outState.putString(KEY_OWNER, owner);

        outState.putString(KEY_BARGAIN_ID, bargainId);
        outState.putString(KEY_DEMAND_ID, demandId);
        outState.putString(KEY_SOLUTION_ID, solutionId);
    }

    /**
     * Stores the latest response; every button handler reads status, prices and beans from this
     * field.
     */
    private void assignData(BargainSolutionDetailData solutionDetailData)
    {
        this.solutionDetailData = solutionDetailData;
    }

    /**
     * Binds all views, wires the four clickable texts to this activity's onClick and then starts
     * the first load; the title and action bar are set up before views are looked up.
     */
    private void initView()
    {
        setTitle("方案详情");

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        contentLayout = findViewById(R.id.solution_detail_content_layout);
        // Kept hidden until assignView runs after a successful response.
        contentLayout.setVisibility(View.GONE);

        buttonLayout = findViewById(R.id.solution_detail_button_layout);

        promptSimpleLayout = findViewById(R.id.solution_detail_prompt_simple_layout);
        promptSimpleText1 = (TextView) findViewById(R.id.solution_detail_prompt_simple_text1);
        promptSimpleText2 = (TextView) findViewById(R.id.solution_detail_prompt_simple_text2);

        promptComplexLayout = findViewById(R.id.solution_detail_prompt_complex_layout);
        promptComplexText1 = (TextView) findViewById(R.id.solution_detail_prompt_complex_text1);
        promptComplexText2 = (TextView) findViewById(R.id.solution_detail_prompt_complex_text2);
        promptChronometer = (Chronometer) findViewById(R.id.solution_detail_prompt_chronometer);

        buttonSimpleLayout = findViewById(R.id.solution_detail_button_simple_layout);
        buttonSimpleText = (TextView) findViewById(R.id.solution_detail_button_simple_text);

        buttonComplexLayout = findViewById(R.id.solution_detail_button_complex_layout);
        buttonTransactionText = (TextView) findViewById(R.id.solution_detail_button_transaction_text);
        buttonSolutionText = (TextView) findViewById(R.id.solution_detail_button_solution_text);

        alertLayout = findViewById(R.id.solution_detail_alert_layout);

        seriesText = (TextView) findViewById(R.id.solution_detail_series_text);
        modelText = (TextView) findViewById(R.id.solution_detail_model_text);
        priceText = (TextView) findViewById(R.id.solution_detail_price_text);
        purchasedText = (TextView) findViewById(R.id.solution_detail_purchased_text);

        licenseText = (TextView) findViewById(R.id.solution_detail_license_text);

        primaryText = (TextView) findViewById(R.id.solution_detail_primary_text);
        secondaryText = (TextView) findViewById(R.id.solution_detail_secondary_text);

        outerLabelLayout = findViewById(R.id.solution_detail_outer_label_layout);
        outerNameLayout = findViewById(R.id.solution_detail_outer_name_layout);
        sellerOuterText = (TextView) findViewById(R.id.solution_detail_seller_outer_text);
        buyerOuterText = (TextView) findViewById(R.id.solution_detail_buyer_outer_text);

        innerLabelLayout = findViewById(R.id.solution_detail_inner_label_layout);
        innerNameLayout = findViewById(R.id.solution_detail_inner_name_layout);
        sellerInnerText = (TextView) findViewById(R.id.solution_detail_seller_inner_text);
        buyerInnerText = (TextView) findViewById(R.id.solution_detail_buyer_inner_text);

        loanLabelLayout = findViewById(R.id.solution_detail_loan_label_layout);
        loanNameLayout = findViewById(R.id.solution_detail_loan_name_layout);
        sellerLoanText = (TextView) findViewById(R.id.solution_detail_seller_loan_text);
        buyerLoanText = (TextView) findViewById(R.id.solution_detail_buyer_loan_text);

        replaceLabelLayout = findViewById(R.id.solution_detail_replace_label_layout);
        replaceNameLayout = findViewById(R.id.solution_detail_replace_name_layout);
        sellerReplaceText = (TextView) findViewById(R.id.solution_detail_seller_replace_text);
        buyerReplaceText = (TextView) findViewById(R.id.solution_detail_buyer_replace_text);

        insuranceLabelLayout = findViewById(R.id.solution_detail_insurance_label_layout);
        insuranceNameLayout = findViewById(R.id.solution_detail_insurance_name_layout);
        sellerInsuranceText = (TextView) findViewById(R.id.solution_detail_seller_insurance_text);
        buyerInsuranceText = (TextView) findViewById(R.id.solution_detail_buyer_insurance_text);

        licenseLabelLayout = findViewById(R.id.solution_detail_license_label_layout);
        licenseNameLayout = findViewById(R.id.solution_detail_license_name_layout);
        sellerLicenseText = (TextView) findViewById(R.id.solution_detail_seller_license_text);
        buyerLicenseText = (TextView) findViewById(R.id.solution_detail_buyer_license_text);

        deadlineLabelLayout = findViewById(R.id.solution_detail_deadline_label_layout);
        deadlineNameLayout = findViewById(R.id.solution_detail_deadline_name_layout);
        sellerDeadlineText = (TextView) findViewById(R.id.solution_detail_seller_deadline_text);
        buyerDeadlineText = (TextView) findViewById(R.id.solution_detail_buyer_deadline_text);

        examinationLabelLayout = findViewById(R.id.solution_detail_examination_label_layout);
        examinationNameLayout = findViewById(R.id.solution_detail_examination_name_layout);
        sellerExaminationText = (TextView) findViewById(R.id.solution_detail_seller_examination_text);
        buyerExaminationText = (TextView) findViewById(R.id.solution_detail_buyer_examination_text);

        licenseFeesLabelLayout = findViewById(R.id.solution_detail_licensefees_label_layout);
        licenseFeesNameLayout = findViewById(R.id.solution_detail_licensefees_name_layout);
        sellerLicenseFeesText = (TextView) findViewById(R.id.solution_detail_seller_licensefees_text);
        buyerLicenseFeesText = (TextView) findViewById(R.id.solution_detail_buyer_licensefees_text);

        garageFeesLabelLayout = findViewById(R.id.solution_detail_garagefees_label_layout);
        garageFeesNameLayout = findViewById(R.id.solution_detail_garagefees_name_layout);
        sellerGarageFeesText = (TextView) findViewById(R.id.solution_detail_seller_garagefees_text);
        buyerGarageFeesText = (TextView) findViewById(R.id.solution_detail_buyer_garagefees_text);

        purchaseTaxText = (TextView) findViewById(R.id.solution_detail_purchasetax_text);

        useTaxText = (TextView) findViewById(R.id.solution_detail_usetax_text);

        additionalLayout = findViewById(R.id.solution_detail_additional_layout);
        sellerAdditionalFeesText = (TextView) findViewById(R.id.solution_detail_seller_additionalfees_text);
        sellerAdditionalText = (TextView) findViewById(R.id.solution_detail_seller_additional_text);
        buyerAdditionalFeesText = (TextView) findViewById(R.id.solution_detail_buyer_additionalfees_text);
        buyerAdditionalText = (TextView) findViewById(R.id.solution_detail_buyer_additional_text);

        freeLayout = findViewById(R.id.solution_detail_free_layout);
        sellerFreeText = (TextView) findViewById(R.id.solution_detail_seller_free_text);
        buyerFreeText = (TextView) findViewById(R.id.solution_detail_buyer_free_text);

        remarkLayout = findViewById(R.id.solution_detail_remark_layout);
        sellerRemarkText = (TextView) findViewById(R.id.solution_detail_seller_remark_text);
        buyerRemarkText = (TextView) findViewById(R.id.solution_detail_buyer_remark_text);

        annotationText = (TextView) findViewById(R.id.solution_detail_annotation_text);

        appraisalText = (TextView) findViewById(R.id.solution_detail_appraisal_text);

        // Only these four views are clickable here; onClick dispatches them by view id.
        promptSimpleText2.setOnClickListener(this);

        buttonSimpleText.setOnClickListener(this);

        buttonTransactionText.setOnClickListener(this);
        buttonSolutionText.setOnClickListener(this);

        // Loading starts only after every view field is bound, because the response callback
        // writes into all of them.
        executeInit();
    }

    /**
     * Called after each successful load: reveals the content, then fills the bottom bar, header
     * and comparison rows from the same response.
     */
    private void assignView(BargainSolutionDetailData solutionDetailData)
    {
        contentLayout.setVisibility(View.VISIBLE);

        // The bottom bar is done first; in status "3" with no time left it already starts another
        // load, which will run this method again when it returns.
        assignBottomView(solutionDetailData);

        assignContent1View(solutionDetailData);
        assignContent2View(solutionDetailData);

        // Status "1" gets the guide overlay on first load; onResume covers later returns to the
        // screen.
        if ("1".equals(solutionDetailData.getStatus()))
        {
            handler.sendEmptyMessage(MESSAGE_SHOW_GUIDE);
        }
    }

    /**
     * Chooses prompt and buttons from the status string. Statuses "1" to "7" show the bar; "8"
     * hides it; any other value leaves the views as they were last set.
     */
    private void assignBottomView(BargainSolutionDetailData solutionDetailData)
    {
        String status = solutionDetailData.getStatus();
        // Status "1": the agreement notice with its clickable link, and the two-button bar for
        // dealing or sending a counter offer.
        if ("1".equals(status))
        {
            buttonLayout.setVisibility(View.VISIBLE);

            promptSimpleLayout.setVisibility(View.VISIBLE);
            promptComplexLayout.setVisibility(View.GONE);

            promptSimpleText1.setText("继续操作即表示您已阅读并同意");
            promptSimpleText2.setText("《抢单协议》");
            promptSimpleText2.setVisibility(View.VISIBLE);

            buttonSimpleLayout.setVisibility(View.GONE);
            buttonComplexLayout.setVisibility(View.VISIBLE);
        }
        else if ("2".equals(status))
        {
            // Status "2": a waiting notice without the link and a single enabled button labelled
            // by the server; tapping it opens the offer editor.
            buttonLayout.setVisibility(View.VISIBLE);

            promptSimpleLayout.setVisibility(View.VISIBLE);
            promptComplexLayout.setVisibility(View.GONE);

            promptSimpleText1.setText("正在等待客户回复，您还可更新您的报价方案");
            promptSimpleText2.setVisibility(View.GONE);

            buttonSimpleLayout.setVisibility(View.VISIBLE);
            buttonComplexLayout.setVisibility(View.GONE);

            buttonSimpleText.setText(solutionDetailData.getButtonText());
            buttonSimpleText.setEnabled(true);
        }
        else if ("3".equals(status))
        {
            // The deadline is the offer's start time plus its remaining time, both in seconds; the
            // seller's offer is used when the response type is "Sales", otherwise the customer's.
            long endSecond;
            if ("Sales".equals(solutionDetailData.getReponseType()))
            {
                BargainSolutionBean sellerSolutionBean = solutionDetailData.getSellerSolutionBean();
                endSecond = sellerSolutionBean.getSurplusTime() + sellerSolutionBean.getStartTime();
            }
            else
            {
                BargainSolutionBean buyerSolutionBean = solutionDetailData.getBuyerSolutionBean();
                endSecond = buyerSolutionBean.getSurplusTime() + buyerSolutionBean.getStartTime();
            }
            // Remaining seconds are measured against elapsedRealtime in seconds, so the start and
            // remaining times are treated on that scale. For example, start 5000 and remaining 600
            // give an end of 5600; at 5,100,000 ms elapsed that is 5600 - 5100 = 500 seconds left.
            long surplusSecond = endSecond - (SystemClock.elapsedRealtime() / 1000);

            buttonLayout.setVisibility(View.VISIBLE);

            promptSimpleLayout.setVisibility(View.GONE);
            promptComplexLayout.setVisibility(View.VISIBLE);
            promptComplexText1.setText("请在 ");
            promptComplexText2.setText(" 内支付，与客户成交");
            // The time is drawn once here so the right value shows before the first tick.
            promptChronometer.setText(Util.secToTime(surplusSecond));
            // With time left the listener redraws every tick and reloads at zero; with none left
            // the countdown stops and the detail is fetched again at once.
            if (surplusSecond > 0)
            {
                promptChronometer.setOnChronometerTickListener(new OnChronometerTickListenerImpl(endSecond));
                promptChronometer.start();
            }
            else
            {
                promptChronometer.stop();
                executeInit();
            }

            buttonSimpleLayout.setVisibility(View.VISIBLE);
            buttonComplexLayout.setVisibility(View.GONE);

            buttonSimpleText.setText(solutionDetailData.getButtonText());
            buttonSimpleText.setEnabled(true);
        }
        else if ("4".equals(status))
        {
            // Status "4": no prompt, one enabled server-labelled button that opens the offer
            // editor.
            buttonLayout.setVisibility(View.VISIBLE);

            promptSimpleLayout.setVisibility(View.GONE);
            promptComplexLayout.setVisibility(View.GONE);

            buttonSimpleLayout.setVisibility(View.VISIBLE);
            buttonComplexLayout.setVisibility(View.GONE);

            buttonSimpleText.setText(solutionDetailData.getButtonText());
            buttonSimpleText.setEnabled(true);
        }
        else if ("5".equals(status))
        {
            // Status "5": an "offer no longer valid" notice; the button either opens the editor or
            // loads the newer offer, depending on isNew.
            buttonLayout.setVisibility(View.VISIBLE);

            promptSimpleLayout.setVisibility(View.VISIBLE);
            promptSimpleText1.setText("此方案已失效");
            promptSimpleText2.setVisibility(View.GONE);
            promptComplexLayout.setVisibility(View.GONE);

            buttonSimpleLayout.setVisibility(View.VISIBLE);
            buttonComplexLayout.setVisibility(View.GONE);

            buttonSimpleText.setText(solutionDetailData.getButtonText());
            buttonSimpleText.setEnabled(true);
        }
        else if ("6".equals(status))
        {
            // Statuses "6" and "7" show the server's button text but disabled, and
            // onButtonSimpleClick has no case for them.
            buttonLayout.setVisibility(View.VISIBLE);

            promptSimpleLayout.setVisibility(View.GONE);
            promptComplexLayout.setVisibility(View.GONE);

            buttonSimpleLayout.setVisibility(View.VISIBLE);
            buttonComplexLayout.setVisibility(View.GONE);

            buttonSimpleText.setText(solutionDetailData.getButtonText());
            buttonSimpleText.setEnabled(false);
        }
        else if ("7".equals(status))
        {
            buttonLayout.setVisibility(View.VISIBLE);

            promptSimpleLayout.setVisibility(View.GONE);
            promptComplexLayout.setVisibility(View.GONE);

            buttonSimpleLayout.setVisibility(View.VISIBLE);
            buttonComplexLayout.setVisibility(View.GONE);

            buttonSimpleText.setText(solutionDetailData.getButtonText());
            buttonSimpleText.setEnabled(false);
        }
        else if ("8".equals(status))
        {
            // Status "8" hides the whole bottom bar and touches nothing else.
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the car header (series, model, guide price with the yuan suffix, purchase and licence
     * cities) and toggles the alert, which only status "3" shows.
     */
    private void assignContent1View(BargainSolutionDetailData solutionDetailData)
    {
        String status = solutionDetailData.getStatus();

        BargainDemandBean demandBean = solutionDetailData.getDemandBean();
        SeriesBean seriesBean = solutionDetailData.getSeriesBean();
        ModelBean modelBean = solutionDetailData.getModelBean();

        if ("3".equals(status))
        {
            alertLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            alertLayout.setVisibility(View.GONE);
        }

        seriesText.setText(seriesBean.getName());
        modelText.setText(modelBean.getFullName());
        priceText.setText(modelBean.getFormatPrice() + "元");
        purchasedText.setText(demandBean.getPurchasedCity());

        licenseText.setText(demandBean.getLicenseCity());
    }

    /**
     * Builds the comparison rows. With response type "Sales" each config method receives the
     * seller value first and the customer value second; otherwise the seller value is null and
     * only the customer's request is shown, untinted.
     */
    private void assignContent2View(BargainSolutionDetailData solutionDetailData)
    {
        ModelBean modelBean = solutionDetailData.getModelBean();

        // "Sales" means a seller's offer exists; its demand bean holds the seller's terms and the
        // customer's own demand bean holds the request being compared.
        if ("Sales".equals(solutionDetailData.getReponseType()))
        {
            BargainSolutionBean sellerSolutionBean = solutionDetailData.getSellerSolutionBean();
            BargainDemandBean sellerDemandBean = sellerSolutionBean.getDemandBean();

            BargainSolutionBean buyerSolutionBean = solutionDetailData.getBuyerSolutionBean();
            BargainDemandBean buyerDemandBean = buyerSolutionBean.getDemandBean();

            // The seller price leads; the customer's price becomes the struck-through secondary
            // line.
            configPrimaryText(sellerSolutionBean.getPriceDesc(), sellerSolutionBean.getPrice());
            configSecondaryText(buyerSolutionBean.getPriceDesc(), buyerSolutionBean.getPrice());

            configOuter(sellerDemandBean.getOuterColorName(), buyerDemandBean.getOuterColorName());
            configInner(sellerDemandBean.getInnerColorName(), buyerDemandBean.getInnerColorName());

            configLoan(sellerDemandBean.isLoan(), buyerDemandBean.isLoan());
            configReplace(sellerDemandBean.isReplace(), buyerDemandBean.isReplace());

            configInsurance(sellerDemandBean.isInsurance(), buyerDemandBean.isInsurance());
            configLicense(sellerDemandBean.isLicense(), buyerDemandBean.isLicense());

            configDeadline(sellerDemandBean.getDeadlineDays(), buyerDemandBean.getDeadlineDays());

            configExamination(sellerDemandBean.getExaminationFees(), buyerDemandBean.getExaminationFees());

            configLicenseFees(sellerDemandBean.getLicenseFees(), buyerDemandBean.getLicenseFees());
            configGarageFees(sellerDemandBean.getGarageFees(), buyerDemandBean.getGarageFees());

            configAdditional(sellerDemandBean.getAdditionalFees(), sellerDemandBean.getAdditionalProducts(),
                    buyerDemandBean.getAdditionalFees(), buyerDemandBean.getAdditionalProducts());

            configFree(sellerDemandBean.getFreeProducts(), buyerDemandBean.getFreeProducts());

            configRemark(sellerDemandBean.getRemark(), buyerDemandBean.getRemark());

            // The annotation is shown only in this two-sided view.
            configAnnotation(true);
        }
        else
        {
            // Without a seller offer the customer's terms appear alone in the primary price and
            // the customer-side texts.
            BargainSolutionBean buyerSolutionBean = solutionDetailData.getBuyerSolutionBean();
            BargainDemandBean buyerDemandBean = buyerSolutionBean.getDemandBean();

            configPrimaryText(buyerSolutionBean.getPriceDesc(), buyerSolutionBean.getPrice());
            // Passing nulls hides the secondary price line.
            configSecondaryText(null, null);

            configOuter(null, buyerDemandBean.getOuterColorName());
            configInner(null, buyerDemandBean.getInnerColorName());

            configLoan(null, buyerDemandBean.isLoan());
            configReplace(null, buyerDemandBean.isReplace());

            configInsurance(null, buyerDemandBean.isInsurance());
            configLicense(null, buyerDemandBean.isLicense());

            configDeadline(null, buyerDemandBean.getDeadlineDays());

            configExamination(null, buyerDemandBean.getExaminationFees());

            configLicenseFees(null, buyerDemandBean.getLicenseFees());
            configGarageFees(null, buyerDemandBean.getGarageFees());

            configAdditional(null, null, buyerDemandBean.getAdditionalFees(), buyerDemandBean.getAdditionalProducts());

            configFree(null, buyerDemandBean.getFreeProducts());

            configRemark(null, buyerDemandBean.getRemark());

            configAnnotation(false);
        }

        // Taxes and the estimated total come from the model and the response, not from either
        // side's offer, so both branches share them.
        purchaseTaxText.setText(modelBean.getPurchaseTax() + "元");

        useTaxText.setText(modelBean.getUseTax() + "元");

        appraisalText.setText("费用预估：" + solutionDetailData.getAppraisal() + "元");
    }

    /**
     * Builds "label：price元（裸车）" as one styled string: a gray 16dp label, a red 25dp price, a red
     * 15dp unit and a 14dp gray remark, with sizes in density-independent pixels because the span
     * flag is true.
     */
    private void configPrimaryText(String label, String price)
    {
        final List<Object> labelStyleList = new ArrayList<Object>();
        labelStyleList.add(new AbsoluteSizeSpan(16, true));
        labelStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.gray_color1)));

        final List<Object> priceStyleList = new ArrayList<Object>();
        priceStyleList.add(new AbsoluteSizeSpan(25, true));
        priceStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.red_color)));

        final List<Object> unitStyleList = new ArrayList<Object>();
        unitStyleList.add(new AbsoluteSizeSpan(15, true));
        unitStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.red_color)));

        final List<Object> remarkStyleList = new ArrayList<Object>();
        remarkStyleList.add(new AbsoluteSizeSpan(14, true));
        remarkStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.gray_color6)));

        // Segments are added in display order; each gets every span in its list.
        SpannableBuilder spannableBuilder = new SpannableBuilder();
        spannableBuilder.addSpanStyle(label + "：", labelStyleList);
        spannableBuilder.addSpanStyle(price, priceStyleList);
        spannableBuilder.addSpanStyle("元", unitStyleList);
        spannableBuilder.addSpanStyle("（裸车）", remarkStyleList);
        primaryText.setText(spannableBuilder.build());

        primaryText.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the comparison price only when both label and price exist; either being null hides the
     * line, which is how the one-sided view suppresses it.
     */
    private void configSecondaryText(String label, String price)
    {
        if (label != null && price != null)
        {
            final List<Object> labelStyleList = new ArrayList<Object>();
            labelStyleList.add(new AbsoluteSizeSpan(14, true));
            labelStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.gray_color3)));

            final List<Object> priceStyleList = new ArrayList<Object>();
            priceStyleList.add(new AbsoluteSizeSpan(14, true));
            priceStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.gray_color3)));
            // Strikes through only the price and its unit, leaving the label and remark plain.
            priceStyleList.add(new StrikethroughSpan());

            final List<Object> unitStyleList = new ArrayList<Object>();
            unitStyleList.add(new AbsoluteSizeSpan(14, true));
            unitStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.gray_color3)));
            unitStyleList.add(new StrikethroughSpan());

            final List<Object> remarkStyleList = new ArrayList<Object>();
            remarkStyleList.add(new AbsoluteSizeSpan(14, true));
            remarkStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.gray_color3)));

            SpannableBuilder spannableBuilder = new SpannableBuilder();
            spannableBuilder.addSpanStyle(label + "：", labelStyleList);
            spannableBuilder.addSpanStyle(price, priceStyleList);
            spannableBuilder.addSpanStyle("元", unitStyleList);
            spannableBuilder.addSpanStyle("（裸车）", remarkStyleList);
            secondaryText.setText(spannableBuilder.build());

            secondaryText.setVisibility(View.VISIBLE);
        }
        else
        {
            secondaryText.setVisibility(View.GONE);
        }
    }

    /**
     * Compares exterior colour. A null seller value means one-sided view: plain background and
     * only the customer text. Otherwise equal strings (compared with StringUtils.equals, so two
     * nulls count as equal) show one value; different ones tint both cells salmon and show the
     * customer value struck through below the seller's.
     */
    private void configOuter(String sellerOuter, String buyerOuter)
    {
        if (sellerOuter != null)
        {
            if (StringUtils.equals(sellerOuter, buyerOuter))
            {
                outerLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
                outerNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                sellerOuterText.setText(sellerOuter);
                sellerOuterText.setVisibility(View.VISIBLE);
                buyerOuterText.setVisibility(View.GONE);
            }
            else
            {
                // Example: seller "black", customer "white" tints both cells salmon and shows
                // "black" above a struck-through "white".
                outerLabelLayout.setBackgroundColor(getResources().getColor(R.color.salmon_color));
                outerNameLayout.setBackgroundColor(getResources().getColor(R.color.salmon_light_color));
                sellerOuterText.setText(sellerOuter);
                sellerOuterText.setVisibility(View.VISIBLE);
                buyerOuterText.setText(buyerOuter);
                buyerOuterText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                buyerOuterText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            outerLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
            outerNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
            sellerOuterText.setVisibility(View.GONE);
            buyerOuterText.setText(buyerOuter);
            buyerOuterText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same three cases as configOuter, applied to the interior colour row.
     */
    private void configInner(String sellerInner, String buyerInner)
    {
        if (sellerInner != null)
        {
            if (StringUtils.equals(sellerInner, buyerInner))
            {
                innerLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
                innerNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                sellerInnerText.setText(sellerInner);
                sellerInnerText.setVisibility(View.VISIBLE);
                buyerInnerText.setVisibility(View.GONE);
            }
            else
            {
                innerLabelLayout.setBackgroundColor(getResources().getColor(R.color.salmon_color));
                innerNameLayout.setBackgroundColor(getResources().getColor(R.color.salmon_light_color));
                sellerInnerText.setText(sellerInner);
                sellerInnerText.setVisibility(View.VISIBLE);
                buyerInnerText.setText(buyerInner);
                buyerInnerText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                buyerInnerText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            innerLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
            innerNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
            sellerInnerText.setVisibility(View.GONE);
            buyerInnerText.setText(buyerInner);
            buyerInnerText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows whether a loan is wanted as "需要" or "不需要". The seller value decides one-sided versus
     * two-sided; in the two-sided case the customer value is unboxed as well, so it must be
     * non-null there.
     */
    private void configLoan(Boolean sellerLoan, Boolean buyerLoan)
    {
        if (sellerLoan != null)
        {
            // Equal flags show only the seller text; unequal ones tint the row and strike through
            // the customer's answer.
            if (sellerLoan.booleanValue() == buyerLoan.booleanValue())
            {
                loanLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
                loanNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                if (sellerLoan)
                {
                    sellerLoanText.setText("需要");
                }
                else
                {
                    sellerLoanText.setText("不需要");
                }
                sellerLoanText.setVisibility(View.VISIBLE);
                buyerLoanText.setVisibility(View.GONE);
            }
            else
            {
                loanLabelLayout.setBackgroundColor(getResources().getColor(R.color.salmon_color));
                loanNameLayout.setBackgroundColor(getResources().getColor(R.color.salmon_light_color));
                if (sellerLoan)
                {
                    sellerLoanText.setText("需要");
                }
                else
                {
                    sellerLoanText.setText("不需要");
                }
                sellerLoanText.setVisibility(View.VISIBLE);
                if (buyerLoan)
                {
                    buyerLoanText.setText("需要");
                }
                else
                {
                    buyerLoanText.setText("不需要");
                }
                buyerLoanText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                buyerLoanText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            loanLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
            loanNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));

            sellerLoanText.setVisibility(View.GONE);
            // One-sided view: only the customer's answer is shown, and it too is unboxed here.
            if (buyerLoan)
            {
                buyerLoanText.setText("需要");
            }
            else
            {
                buyerLoanText.setText("不需要");
            }
            buyerLoanText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same scheme as configLoan for the trade-in flag, shown as "是" or "否".
     */
    private void configReplace(Boolean sellerReplace, Boolean buyerReplace)
    {
        if (sellerReplace != null)
        {
            if (sellerReplace.booleanValue() == buyerReplace.booleanValue())
            {
                replaceLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
                replaceNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                if (sellerReplace)
                {
                    sellerReplaceText.setText("是");
                }
                else
                {
                    sellerReplaceText.setText("否");
                }
                sellerReplaceText.setVisibility(View.VISIBLE);
                buyerReplaceText.setVisibility(View.GONE);
            }
            else
            {
                replaceLabelLayout.setBackgroundColor(getResources().getColor(R.color.salmon_color));
                replaceNameLayout.setBackgroundColor(getResources().getColor(R.color.salmon_light_color));
                if (sellerReplace)
                {
                    sellerReplaceText.setText("是");
                }
                else
                {
                    sellerReplaceText.setText("否");
                }
                sellerReplaceText.setVisibility(View.VISIBLE);
                if (buyerReplace)
                {
                    buyerReplaceText.setText("是");
                }
                else
                {
                    buyerReplaceText.setText("否");
                }
                buyerReplaceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                buyerReplaceText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            replaceLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
            replaceNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
            sellerReplaceText.setVisibility(View.GONE);
            if (buyerReplace)
            {
                buyerReplaceText.setText("是");
            }
            else
            {
                buyerReplaceText.setText("否");
            }
            buyerReplaceText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same scheme for insurance: true shows in-store purchase, false shows self purchase.
     */
    private void configInsurance(Boolean sellerInsurance, Boolean buyerInsurance)
    {
        if (sellerInsurance != null)
        {
            if (sellerInsurance.booleanValue() == buyerInsurance.booleanValue())
            {
                insuranceLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
                insuranceNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                if (sellerInsurance)
                {
                    sellerInsuranceText.setText("店内购买");
                }
                else
                {
                    sellerInsuranceText.setText("自行购买");
                }
                sellerInsuranceText.setVisibility(View.VISIBLE);
                buyerInsuranceText.setVisibility(View.GONE);
            }
            else
            {
                insuranceLabelLayout.setBackgroundColor(getResources().getColor(R.color.salmon_color));
                insuranceNameLayout.setBackgroundColor(getResources().getColor(R.color.salmon_light_color));
                if (sellerInsurance)
                {
                    sellerInsuranceText.setText("店内购买");
                }
                else
                {
                    sellerInsuranceText.setText("自行购买");
                }
                sellerInsuranceText.setVisibility(View.VISIBLE);
                if (buyerInsurance)
                {
                    buyerInsuranceText.setText("店内购买");
                }
                else
                {
                    buyerInsuranceText.setText("自行购买");
                }
                buyerInsuranceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                buyerInsuranceText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            insuranceLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
            insuranceNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
            sellerInsuranceText.setVisibility(View.GONE);
            if (buyerInsurance)
            {
                buyerInsuranceText.setText("店内购买");
            }
            else
            {
                buyerInsuranceText.setText("自行购买");
            }
            buyerInsuranceText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same scheme for registration: true shows in-store plating, false shows self plating.
     */
    private void configLicense(Boolean sellerLicense, Boolean buyerLicense)
    {
        if (sellerLicense != null)
        {
            if (sellerLicense.booleanValue() == buyerLicense.booleanValue())
            {
                licenseLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
                licenseNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                if (sellerLicense)
                {
                    sellerLicenseText.setText("店内上牌");
                }
                else
                {
                    sellerLicenseText.setText("自行上牌");
                }
                sellerLicenseText.setVisibility(View.VISIBLE);
                buyerLicenseText.setVisibility(View.GONE);
            }
            else
            {
                licenseLabelLayout.setBackgroundColor(getResources().getColor(R.color.salmon_color));
                licenseNameLayout.setBackgroundColor(getResources().getColor(R.color.salmon_light_color));
                if (sellerLicense)
                {
                    sellerLicenseText.setText("店内上牌");
                }
                else
                {
                    sellerLicenseText.setText("自行上牌");
                }
                sellerLicenseText.setVisibility(View.VISIBLE);
                if (buyerLicense)
                {
                    buyerLicenseText.setText("店内上牌");
                }
                else
                {
                    buyerLicenseText.setText("自行上牌");
                }
                buyerLicenseText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                buyerLicenseText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            licenseLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
            licenseNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
            sellerLicenseText.setVisibility(View.GONE);
            if (buyerLicense)
            {
                buyerLicenseText.setText("店内上牌");
            }
            else
            {
                buyerLicenseText.setText("自行上牌");
            }
            buyerLicenseText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delivery deadline in days, wrapped as "成交后N天内" and compared as strings, so "7" and "07"
     * count as different.
     */
    private void configDeadline(String sellerDeadline, String buyerDeadline)
    {
        if (sellerDeadline != null)
        {
            if (StringUtils.equals(sellerDeadline, buyerDeadline))
            {
                deadlineLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
                deadlineNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                sellerDeadlineText.setText("成交后" + sellerDeadline + "天内");
                sellerDeadlineText.setVisibility(View.VISIBLE);
                buyerDeadlineText.setVisibility(View.GONE);
            }
            else
            {
                deadlineLabelLayout.setBackgroundColor(getResources().getColor(R.color.salmon_color));
                deadlineNameLayout.setBackgroundColor(getResources().getColor(R.color.salmon_light_color));
                sellerDeadlineText.setText("成交后" + sellerDeadline + "天内");
                sellerDeadlineText.setVisibility(View.VISIBLE);
                buyerDeadlineText.setText("成交后" + buyerDeadline + "天内");
                buyerDeadlineText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                buyerDeadlineText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            deadlineLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
            deadlineNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
            sellerDeadlineText.setVisibility(View.GONE);
            buyerDeadlineText.setText("成交后" + buyerDeadline + "天内");
            buyerDeadlineText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inspection fee compared by int value after unboxing, so two Integer objects holding 300
     * count as equal; the shown text is the number plus "元".
     */
    private void configExamination(Integer sellerExamination, Integer buyerExamination)
    {
        if (sellerExamination != null)
        {
            if (sellerExamination.intValue() == buyerExamination.intValue())
            {
                examinationLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
                examinationNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                sellerExaminationText.setText(sellerExamination + "元");
                sellerExaminationText.setVisibility(View.VISIBLE);
                buyerExaminationText.setVisibility(View.GONE);
            }
            else
            {
                examinationLabelLayout.setBackgroundColor(getResources().getColor(R.color.salmon_color));
                examinationNameLayout.setBackgroundColor(getResources().getColor(R.color.salmon_light_color));
                sellerExaminationText.setText(sellerExamination + "元");
                sellerExaminationText.setVisibility(View.VISIBLE);
                buyerExaminationText.setText(buyerExamination + "元");
                buyerExaminationText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                buyerExaminationText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            examinationLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
            examinationNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
            sellerExaminationText.setVisibility(View.GONE);
            // One-sided view: only the customer's fee is shown, untinted.
            buyerExaminationText.setText(buyerExamination + "元");
            buyerExaminationText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same comparison as configExamination for the registration fee.
     */
    private void configLicenseFees(Integer sellerLicenseFees, Integer buyerLicenseFees)
    {
        if (sellerLicenseFees != null)
        {
            if (sellerLicenseFees.intValue() == buyerLicenseFees.intValue())
            {
                licenseFeesLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
                licenseFeesNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                sellerLicenseFeesText.setText(sellerLicenseFees + "元");
                sellerLicenseFeesText.setVisibility(View.VISIBLE);
                buyerLicenseFeesText.setVisibility(View.GONE);
            }
            else
            {
                licenseFeesLabelLayout.setBackgroundColor(getResources().getColor(R.color.salmon_color));
                licenseFeesNameLayout.setBackgroundColor(getResources().getColor(R.color.salmon_light_color));
                sellerLicenseFeesText.setText(sellerLicenseFees + "元");
                sellerLicenseFeesText.setVisibility(View.VISIBLE);
                buyerLicenseFeesText.setText(buyerLicenseFees + "元");
                buyerLicenseFeesText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                buyerLicenseFeesText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            licenseFeesLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
            licenseFeesNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
            sellerLicenseFeesText.setVisibility(View.GONE);
            buyerLicenseFeesText.setText(buyerLicenseFees + "元");
            buyerLicenseFeesText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same comparison as configExamination for the garage fee.
     */
    private void configGarageFees(Integer sellerGarageFees, Integer buyerGarageFees)
    {
        if (sellerGarageFees != null)
        {
            if (sellerGarageFees.intValue() == buyerGarageFees.intValue())
            {
                garageFeesLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
                garageFeesNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                sellerGarageFeesText.setText(sellerGarageFees + "元");
                sellerGarageFeesText.setVisibility(View.VISIBLE);
                buyerGarageFeesText.setVisibility(View.GONE);
            }
            else
            {
                garageFeesLabelLayout.setBackgroundColor(getResources().getColor(R.color.salmon_color));
                garageFeesNameLayout.setBackgroundColor(getResources().getColor(R.color.salmon_light_color));
                sellerGarageFeesText.setText(sellerGarageFees + "元");
                sellerGarageFeesText.setVisibility(View.VISIBLE);
                buyerGarageFeesText.setText(buyerGarageFees + "元");
                buyerGarageFeesText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                buyerGarageFeesText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            garageFeesLabelLayout.setBackgroundColor(getResources().getColor(R.color.white_snow_color));
            garageFeesNameLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
            sellerGarageFeesText.setVisibility(View.GONE);
            buyerGarageFeesText.setText(buyerGarageFees + "元");
            buyerGarageFeesText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares paid extras by their description; a non-null seller description means two-sided
     * view. The fee text is shown only next to a non-blank description, and a blank one shows "无"
     * alone.
     */
    private void configAdditional(Integer sellerAdditionalFees, String sellerAdditional, Integer buyerAdditionalFees,
            String buyerAdditional)
    {
        if (sellerAdditional != null)
        {
            // Equal strings or both empty count as a match. Example: seller "" and customer null
            // are both empty, so the row stays white and shows "无".
            if (StringUtils.equals(sellerAdditional, buyerAdditional)
                    || (StringUtils.isEmpty(sellerAdditional) && StringUtils.isEmpty(buyerAdditional)))
            {
                additionalLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                // Blank includes whitespace, so "  " shows as "无" with no fee line.
                if (StringUtils.isBlank(sellerAdditional))
                {
                    sellerAdditionalFeesText.setVisibility(View.GONE);
                    sellerAdditionalText.setText("无");
                    sellerAdditionalText.setVisibility(View.VISIBLE);
                }
                else
                {
                    sellerAdditionalFeesText.setText("价格" + sellerAdditionalFees + "元");
                    sellerAdditionalFeesText.setVisibility(View.VISIBLE);
                    sellerAdditionalText.setText(sellerAdditional);
                    sellerAdditionalText.setVisibility(View.VISIBLE);
                }
                buyerAdditionalFeesText.setVisibility(View.GONE);
                buyerAdditionalText.setVisibility(View.GONE);
            }
            else
            {
                // A mismatch tints the whole row; every customer text shown in this branch, fee
                // included, is struck through.
                additionalLayout.setBackgroundColor(getResources().getColor(R.color.salmon_light_color));
                if (StringUtils.isBlank(sellerAdditional))
                {
                    sellerAdditionalFeesText.setVisibility(View.GONE);
                    sellerAdditionalText.setText("无");
                    sellerAdditionalText.setVisibility(View.VISIBLE);
                }
                else
                {
                    sellerAdditionalFeesText.setText("价格" + sellerAdditionalFees + "元");
                    sellerAdditionalFeesText.setVisibility(View.VISIBLE);
                    sellerAdditionalText.setText(sellerAdditional);
                    sellerAdditionalText.setVisibility(View.VISIBLE);
                }
                if (StringUtils.isBlank(buyerAdditional))
                {
                    buyerAdditionalFeesText.setVisibility(View.GONE);
                    buyerAdditionalText.setText("无");
                    buyerAdditionalText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    buyerAdditionalText.setVisibility(View.VISIBLE);
                }
                else
                {
                    buyerAdditionalFeesText.setText("价格" + buyerAdditionalFees + "元");
                    buyerAdditionalFeesText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    buyerAdditionalFeesText.setVisibility(View.VISIBLE);
                    buyerAdditionalText.setText(buyerAdditional);
                    buyerAdditionalText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    buyerAdditionalText.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            // One-sided view: the seller texts are hidden and the customer's extras shown plainly.
            additionalLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
            sellerAdditionalFeesText.setVisibility(View.GONE);
            sellerAdditionalText.setVisibility(View.GONE);
            if (StringUtils.isBlank(buyerAdditional))
            {
                buyerAdditionalFeesText.setVisibility(View.GONE);
                buyerAdditionalText.setText("无");
                buyerAdditionalText.setVisibility(View.VISIBLE);
            }
            else
            {
                buyerAdditionalFeesText.setText("价格" + buyerAdditionalFees + "元");
                buyerAdditionalFeesText.setVisibility(View.VISIBLE);
                buyerAdditionalText.setText(buyerAdditional);
                buyerAdditionalText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same match rule as configAdditional for free gifts, with no fee line; blank values show "无".
     */
    private void configFree(String sellerFree, String buyerFree)
    {
        if (sellerFree != null)
        {
            if (StringUtils.equals(sellerFree, buyerFree) || (StringUtils.isEmpty(sellerFree) && StringUtils.isEmpty(buyerFree)))
            {
                freeLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                if (StringUtils.isBlank(sellerFree))
                {
                    sellerFreeText.setText("无");
                }
                else
                {
                    sellerFreeText.setText(sellerFree);
                }
                sellerFreeText.setVisibility(View.VISIBLE);
                buyerFreeText.setVisibility(View.GONE);
            }
            else
            {
                freeLayout.setBackgroundColor(getResources().getColor(R.color.salmon_light_color));
                if (StringUtils.isBlank(sellerFree))
                {
                    sellerFreeText.setText("无");
                }
                else
                {
                    sellerFreeText.setText(sellerFree);
                }
                sellerFreeText.setVisibility(View.VISIBLE);
                if (StringUtils.isBlank(buyerFree))
                {
                    buyerFreeText.setText("无");
                    buyerFreeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
                else
                {
                    buyerFreeText.setText(buyerFree);
                    buyerFreeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
                buyerFreeText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            freeLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
            sellerFreeText.setVisibility(View.GONE);
            if (StringUtils.isBlank(buyerFree))
            {
                buyerFreeText.setText("无");
            }
            else
            {
                buyerFreeText.setText(buyerFree);
            }
            buyerFreeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same match rule for the free-text remark; a mismatch tints the row and strikes through the
     * customer's remark.
     */
    private void configRemark(String sellerRemark, String buyerRemark)
    {
        if (sellerRemark != null)
        {
            if (StringUtils.equals(sellerRemark, buyerRemark) || (StringUtils.isEmpty(sellerRemark) && StringUtils.isEmpty(buyerRemark)))
            {
                remarkLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                if (StringUtils.isBlank(sellerRemark))
                {
                    sellerRemarkText.setText("无");
                }
                else
                {
                    sellerRemarkText.setText(sellerRemark);
                }
                sellerRemarkText.setVisibility(View.VISIBLE);
                buyerRemarkText.setVisibility(View.GONE);
            }
            else
            {
                remarkLayout.setBackgroundColor(getResources().getColor(R.color.salmon_light_color));
                if (StringUtils.isBlank(sellerRemark))
                {
                    sellerRemarkText.setText("无");
                }
                else
                {
                    sellerRemarkText.setText(sellerRemark);
                }
                sellerRemarkText.setVisibility(View.VISIBLE);
                if (StringUtils.isBlank(buyerRemark))
                {
                    buyerRemarkText.setText("无");
                    buyerRemarkText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
                else
                {
                    buyerRemarkText.setText(buyerRemark);
                    buyerRemarkText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
                buyerRemarkText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            remarkLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
            sellerRemarkText.setVisibility(View.GONE);
            if (StringUtils.isBlank(buyerRemark))
            {
                buyerRemarkText.setText("无");
            }
            else
            {
                buyerRemarkText.setText(buyerRemark);
            }
            buyerRemarkText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag is true only from the "Sales" branch of assignContent2View.
     */
    private void configAnnotation(boolean isSellerSolution)
    {
        if (isSellerSolution)
        {
            annotationText.setVisibility(View.VISIBLE);
        }
        else
        {
            annotationText.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the detail request with the current owner flag and ids; the reply goes to
     * InitRequestHandler and then initSuccess or initError. Called at start-up, at countdown
     * expiry, after switching offers and through MESSAGE_EXECUTE_INIT.
     */
    public void executeInit()
    {
        // The waiting dialog is dismissed in both initSuccess and initError, so every request ends
        // by closing it.
        showRequestWaitingDialog();

        // The parser is bound to BargainSolutionDetailData, which is why initSuccess can cast the
        // parsed data to that type.
        BaseGsonParser gsonParser = new BaseGsonParser(BargainSolutionDetailData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getBargainSolutionDetailAPI());
        // Parameter names are the server's; the demand and solution ids go as bargain_demand_id
        // and bargain_solution_id.
        requestBuilder.addParams("is_own", owner);
        requestBuilder.addParams("bargain_id", bargainId);
        requestBuilder.addParams("bargain_demand_id", demandId);
        requestBuilder.addParams("bargain_solution_id", solutionId);
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(new InitRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();

        // Added under TAG so onDestroy can cancel it.
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    /**
     * Stores the response before drawing it, since drawing can start timers and buttons that read
     * the stored field.
     */
    private void initSuccess(BaseBean baseBean)
    {
        dismissRequestWaitingDialog();

        BargainSolutionDetailData solutionDetailData = (BargainSolutionDetailData) baseBean.getBaseData();
        assignData(solutionDetailData);
        assignView(solutionDetailData);
    }

    /**
     * Shows the error message as a short toast; the content stays as before, hidden if nothing has
     * loaded yet.
     */
    private void initError(VolleyError error)
    {
        dismissRequestWaitingDialog();

        AppExtUtils.showToastShort(this, error.getMessage());
    }

    /**
     * Sends the accept request. The bottom bar is hidden first so the deal cannot be triggered
     * twice; on error it stays hidden.
     */
    private void executeTransaction()
    {
        buttonLayout.setVisibility(View.GONE);
        showRequestWaitingDialog();

        BargainDemandBean demandBean = solutionDetailData.getDemandBean();
        BargainSolutionBean buyerSolutionBean = solutionDetailData.getBuyerSolutionBean();
        // The price sent is the seller's when the response type is "Sales", otherwise the
        // customer's, matching the price shown as primary.
        String price = buyerSolutionBean.getPrice();
        if ("Sales".equals(solutionDetailData.getReponseType()))
        {
            BargainSolutionBean sellerSolutionBean = solutionDetailData.getSellerSolutionBean();
            price = sellerSolutionBean.getPrice();
        }
        // This local demand id comes from the response's demand bean and shadows the field of the
        // same name, so the field is not what gets sent here.
        String demandId = String.valueOf(demandBean.getId());

        BaseGsonParser gsonParser = new BaseGsonParser(BidResultData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getBidBargainAcceptAPI());
        requestBuilder.addParams("bargain_id", bargainId);
        requestBuilder.addParams("price", price);
        requestBuilder.addParams("bargain_demand_id", demandId);
        requestBuilder.addParams("bargain_solution_id", solutionId);
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(new TransactionRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();

        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    /**
     * On success hands the parsed result to startBidOrderResultActivity, which also finishes this
     * screen.
     */
    private void transactionSuccess(BaseBean baseBean)
    {
        dismissRequestWaitingDialog();

        BidResultData resultData = (BidResultData) baseBean.getBaseData();
        startBidOrderResultActivity(resultData);
    }

    /**
     * The bottom bar hidden by executeTransaction stays hidden after this toast.
     */
    private void transactionError(VolleyError error)
    {
        dismissRequestWaitingDialog();

        AppExtUtils.showToastShort(this, error.getMessage());
    }

    /**
     * Opens the agreement page in the shared web view with a fixed title and address; wired to the
     * link text shown only in status "1".
     */
    private void onPromptSimpleClick()
    {
        String title = "抢单协议";
        String url = "http://api.carsales.example/bargain/protocol";
        startSharedWebViewActivity(title, url);
    }

    /**
     * Acts on the single button by status: "2" and "4" open the editor, "3" opens deposit payment,
     * and "5" opens the editor or loads the newer offer; other statuses do nothing. The string
     * keys passed to umengEvent are event names and must not be changed lightly.
     */
    private void onButtonSimpleClick()
    {
        String status = solutionDetailData.getStatus();
        if ("2".equals(status))
        {
            GlobalVariable.getInstance().umengEvent(this, "BARGAIN_REPLAY");
            startBidSolutionAddActivity();
        }
        else if ("3".equals(status))
        {
            startPayDepositMoneyActivity();
        }
        else if ("4".equals(status))
        {
            GlobalVariable.getInstance().umengEvent(this, "BARGAIN_REPLAY");
            startBidSolutionAddActivity();
        }
        else if ("5".equals(status))
        {
            // When isNew is true the editor is opened; otherwise the newer offer is loaded into
            // this same screen.
            if (solutionDetailData.isNew())
            {
                GlobalVariable.getInstance().umengEvent(this, "BARGAIN_REPLAY");
                startBidSolutionAddActivity();
            }
            else
            {
                GlobalVariable.getInstance().umengEvent(this, "BARGAIN_NEW");
                onLookNewClick();
            }
        }
    }

    /**
     * Switches this screen to the newer offer in place by rewriting the intent extras and
     * reloading, rather than starting a new activity.
     */
    private void onLookNewClick()
    {
        BargainBean bargainBean = solutionDetailData.getBargainBean();
        BargainSolutionBean newSolutionBean = solutionDetailData.getNewSolutionBean();

        String owner = OWNER_SELLER;
        // An id of 0 means there is no seller offer, so the owner flag becomes OWNER_BUYER; for
        // example id 42 keeps OWNER_SELLER with solution id "42".
        if (newSolutionBean.getId() == 0)
        {
            owner = OWNER_BUYER;
        }
        String bargainId = String.valueOf(bargainBean.getId());
        String demandId = String.valueOf(newSolutionBean.getDemandId());
        String solutionId = String.valueOf(newSolutionBean.getId());

        // Writing into getIntent() and then calling initData keeps intent and fields in step, and
        // saveData later stores the new values for recreation.
        Intent intent = getIntent();
        intent.putExtra(KEY_OWNER, owner);
        intent.putExtra(KEY_BARGAIN_ID, bargainId);
        intent.putExtra(KEY_DEMAND_ID, demandId);
        intent.putExtra(KEY_SOLUTION_ID, solutionId);
        initData();
        executeInit();
    }

    /**
     * Opens a confirm dialog before dealing; the dialog's confirm button leads to
     * onConfirmDialogConfirmClick.
     */
    private void onButtonTransactionClick()
    {
        GlobalVariable.getInstance().umengEvent(this, "BARGAIN_DEAL");

        SeriesBean seriesBean = solutionDetailData.getSeriesBean();
        ModelBean modelBean = solutionDetailData.getModelBean();
        BargainSolutionBean buyerSolutionBean = solutionDetailData.getBuyerSolutionBean();

        String title = "确认以此方案成交";
        String content = seriesBean.getName() + " " + modelBean.getFullName();
        String guidePrice = modelBean.getFormatPrice();
        String offerTitle = "客户出价：";
        // The dialog always quotes the customer's price, even when a seller offer exists.
        String offerPrice = buyerSolutionBean.getPrice();
        String cancel = "取消";
        String confirm = "确认成交";
        showConfirmDialog(TAG_CONFIRM_DIALOG, title, content, guidePrice, offerTitle, offerPrice, cancel, confirm);
    }

    private void onButtonSolutionClick()
    {
        startBidSolutionAddActivity();
    }

    /**
     * Shows the bottom-anchored guide image sized full width and wrap height.
     */
    private void showGuideDialog()
    {
        AccountInfo accountInfo = GlobalVariable.getInstance().getAccountInfo();
        // The guide is shown at most once per account and not while paused. The flag is set and
        // saved once the dialog is shown, so a rotation while it is showing will not show it again.
        if (!accountInfo.isKnownSolutionDetail() && !isPaused())
        {
            // Bottom gravity with full width keeps the image along the lower edge.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            showGuideDialog(R.drawable.bargain_solution_detail_guide, layoutParams);

            accountInfo.setKnownSolutionDetail(true);
            GlobalVariable.getInstance().saveAccountInfo();
        }
    }

    /**
     * Dismisses any guide still held before creating a new one, so at most one guide from here is
     * held at a time.
     */
    private void showGuideDialog(int drawableResId, FrameLayout.LayoutParams layoutParams)
    {
        if (guideDialogFragment != null)
        {
            guideDialogFragment.dismiss();
            guideDialogFragment = null;
        }

        guideDialogFragment = SharedGuideDialogFragment.newInstance(drawableResId);
        guideDialogFragment.setGuideImageLayoutParams(layoutParams);
        // Shown under TAG through the support fragment manager.
        guideDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Dismisses the held guide without clearing the field; showGuideDialog handles a stale
     * reference by dismissing it again.
     */
    private void dismissGuideDialog()
    {
        if (guideDialogFragment != null)
        {
            guideDialogFragment.dismiss();
        }
    }

    /**
     * The listener is attached before show, so confirm and cancel clicks reach this activity
     * through OnBargainConfirmDialogListenerImpl.
     */
    private void showConfirmDialog(String tag, String title, String content, String guidePrice, String offerTitle,
            String offerPrice, String cancel, String confirm)
    {
        BargainConfirmDialogFragment dialogFragment = BargainConfirmDialogFragment.newInstance(title, content, guidePrice,
                offerTitle, offerPrice, cancel, confirm);
        dialogFragment.setOnBargainConfirmDialogListener(new OnBargainConfirmDialogListenerImpl());
        dialogFragment.show(getSupportFragmentManager(), tag);
    }

    /**
     * Closes the dialog first. With verify status 1 the deal is sent at once; otherwise deposit
     * payment is opened, and its result 2 marks verified and sends the deal.
     */
    private void onConfirmDialogConfirmClick(BaseDialogFragment dialogFragment, Bundle resultBundle)
    {
        dialogFragment.dismiss();
        // The tag comes from the dialog's result bundle, not from the fragment manager; a missing
        // or different tag ends the click with only the dismiss.
        String tag = resultBundle.getString("tag");
        if (TAG_CONFIRM_DIALOG.equals(tag))
        {
            if (1 == solutionDetailData.getVerifyStatus())
            {
                executeTransaction();
            }
            else
            {
                GlobalVariable.getInstance().umengEvent(this, "BARGAIN_PAY");

                startPayDepositMoneyActivity();
            }
        }
    }

    /**
     * Cancel only closes the dialog; nothing is sent.
     */
    private void onConfirmDialogCancelClick(BaseDialogFragment dialogFragment, Bundle resultBundle)
    {
        dialogFragment.dismiss();
    }

    /**
     * Passes title and url as extras under those exact keys.
     */
    private void startSharedWebViewActivity(String title, String url)
    {
        Intent intent = new Intent(this, SharedWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Opens the editor for this bargain and demand. String.valueOf of a null id gives the text
     * "null" rather than failing.
     */
    private void startBidSolutionAddActivity()
    {
        Intent intent = new Intent(this, BidSolutionAddActivity.class);
        intent.putExtra("id", String.valueOf(bargainId));
        intent.putExtra("demand_id", String.valueOf(demandId));
        startActivityForResult(intent, REQUEST_SOLUTION_ADD);
    }

    /**
     * Only RESULT_OK is acted on: this screen reports OK to its own caller and closes; cancel or
     * any other code leaves it open.
     */
    private void backFromBidSolutionAddActivity(int resultCode)
    {
        switch (resultCode)
        {
        case Activity.RESULT_OK:
            setResult(Activity.RESULT_OK);
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Opens another detail screen for the newer offer for a result, using the same owner rule as
     * onLookNewClick.
     */
    private void startBargainSolutionDetailActivity()
    {
        BargainBean bargainBean = solutionDetailData.getBargainBean();
        BargainSolutionBean newSolutionBean = solutionDetailData.getNewSolutionBean();

        String owner = OWNER_SELLER;
        if (newSolutionBean.getId() == 0)
        {
            owner = OWNER_BUYER;
        }
        String bargainId = String.valueOf(bargainBean.getId());
        String demandId = String.valueOf(newSolutionBean.getDemandId());
        String solutionId = String.valueOf(newSolutionBean.getId());

        Intent intent = new Intent(this, BargainSolutionDetailActivity.class);
        intent.putExtra(KEY_OWNER, owner);
        intent.putExtra(KEY_BARGAIN_ID, bargainId);
        intent.putExtra(KEY_DEMAND_ID, demandId);
        intent.putExtra(KEY_SOLUTION_ID, solutionId);
        startActivityForResult(intent, REQUEST_SOLUTION_DETAIL);
    }

    /**
     * Passes the nested screen's result code up unchanged and closes this one, whatever the code.
     */
    private void backFromBargainSolutionDetailActivity(int resultCode)
    {
        setResult(resultCode);
        finish();
    }

    /**
     * Builds the same price and demand id as executeTransaction, so payment and the later accept
     * request carry the same values.
     */
    private void startPayDepositMoneyActivity()
    {
        BargainDemandBean demandBean = solutionDetailData.getDemandBean();
        BargainSolutionBean buyerSolutionBean = solutionDetailData.getBuyerSolutionBean();
        String price = buyerSolutionBean.getPrice();
        if ("Sales".equals(solutionDetailData.getReponseType()))
        {
            BargainSolutionBean sellerSolutionBean = solutionDetailData.getSellerSolutionBean();
            price = sellerSolutionBean.getPrice();
        }
        String demandId = String.valueOf(demandBean.getId());

        Intent intent = new Intent(this, PayDepositMoneyActivity.class);
        intent.putExtra("bargain_id", bargainId);
        intent.putExtra("price", price);
        intent.putExtra("demand_id", demandId);
        intent.putExtra("solution_id", solutionId);
        startActivityForResult(intent, REQUEST_PAY_DEPOSIT);
    }

    /**
     * Result 2 is the only code acted on; other results, including cancel, leave the screen as it
     * is.
     */
    private void backFromPayDepositMoneyActivity(int resultCode)
    {
        switch (resultCode)
        {
        // Verify status is set to 1 locally so a later confirm goes straight to the deal instead
        // of payment again.
        case 2:
            solutionDetailData.setVerifyStatus(1);
            // The deal is posted as a message so it runs from the main loop after onActivityResult
            // returns, not inside it.
            handler.sendEmptyMessage(MESSAGE_EXECUTE_TRANSACTION);
            break;
        default:
            break;
        }
    }

    /**
     * Packs the result for the order result screen, then starts it and finishes this one, so the
     * user does not come back here.
     */
    private void startBidOrderResultActivity(BidResultData resultData)
    {
        Intent intent = new Intent(this, BidOrderResultActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("status", resultData.getStatus());
        bundle.putInt("verify", resultData.getVerifyStatus());
        // Status 2 carries full deal details (names, avatars, car, price, reward and share data);
        // any other status carries only an expired flag and the server's text and description.
        if (2 == resultData.getStatus())
        {
            BidBargainBean bargainBean = resultData.getBargainBean();
            UserBean buyerBean = resultData.getBuyerBean();
            UserBean sellerBean = resultData.getSellerBean();
            SeriesBean seriesBean = resultData.getSeriesBean();
            ModelBean modelBean = resultData.getModelBean();

            bundle.putString("buyer_name", buyerBean.getNickname());
            bundle.putString("buyer_avatars", buyerBean.getAvatarsUrl());
            bundle.putString("seller_name", sellerBean.getName());
            bundle.putString("seller_avatars", sellerBean.getAvatarsUrl());
            bundle.putString("series", seriesBean.getName());
            bundle.putString("model", modelBean.getFullName());

            bundle.putString("bargain_id", String.valueOf(bargainBean.getId()));
            bundle.putString("transacted_price", bargainBean.getTransactedPrice());
            bundle.putString("reward_status", resultData.getRewardState());
            bundle.putInt("packet_status", resultData.getPacketStatus());
            bundle.putParcelable("share_param", resultData.getShareParamBean());
            // The packet description is added only when the packet status is 1.
            if (1 == resultData.getPacketStatus())
            {
                bundle.putString("packet_desc", resultData.getPacketDesc());
            }

            // Result 2 reaches this screen's caller, which lets a parent detail screen forward it
            // further through backFromBargainSolutionDetailActivity.
            setResult(2);
        }
        else
        {
            // The expired flag is read from the stored response, not from the accept result.
            bundle.putBoolean("is_expired", solutionDetailData.getBuyerSolutionBean().isExpired());
            bundle.putString("text", resultData.getText());
            bundle.putString("desc", resultData.getDesc());
        }

        intent.putExtras(bundle);

        // Started with startActivity, not for a result, and this screen finishes right after.
        startActivity(intent);
        finish();
    }

    /**
     * Dispatches by view id to the four handlers; unknown ids are ignored.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.solution_detail_prompt_simple_text2:
            onPromptSimpleClick();
            break;
        case R.id.solution_detail_button_simple_text:
            onButtonSimpleClick();
            break;
        case R.id.solution_detail_button_transaction_text:
            onButtonTransactionClick();
            break;
        case R.id.solution_detail_button_solution_text:
            onButtonSolutionClick();
            break;
        default:
            break;
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive;
     * once it is collected, messages are dropped.
     */
    private static class HandlerExt extends Handler
    {

        private WeakReference<BargainSolutionDetailActivity> activityWeakReference;

        public HandlerExt(BargainSolutionDetailActivity activity)
        {
            activityWeakReference = new WeakReference<BargainSolutionDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The activity may be gone by the time a message runs; the null check turns such
            // messages into no-ops.
            final BargainSolutionDetailActivity activity = activityWeakReference.get();
            if (activity != null)
            {
                switch (msg.what)
                {
                case MESSAGE_EXECUTE_INIT:
                    activity.executeInit();
                    break;
                case MESSAGE_EXECUTE_TRANSACTION:
                    activity.executeTransaction();
                    break;
                case MESSAGE_SHOW_GUIDE:
                    activity.showGuideDialog();
                    break;
                default:
                    break;
                }
            }
        }

    }

    /**
     * Inner class, so it can reload the detail through the outer instance when the countdown
     * reaches zero.
     */
    private class OnChronometerTickListenerImpl implements Chronometer.OnChronometerTickListener
    {

        private long endSecond;

        public OnChronometerTickListenerImpl(long endSecond)
        {
            this.endSecond = endSecond;
        }

        @Override
        public void onChronometerTick(Chronometer chronometer)
        {
            // Uses the same seconds-since-boot scale as assignBottomView; e.g. an end of 5600 at
            // 5599 s elapsed draws one second left.
            long surplusSecond = endSecond - (SystemClock.elapsedRealtime() / 1000);

            chronometer.setText(Util.secToTime(surplusSecond));

            // At zero or below the countdown stops before reloading, so it does not fire the
            // reload again on later ticks.
            if (surplusSecond <= 0)
            {
                chronometer.stop();

                // The reload redraws the bottom bar from the server's new status.
                executeInit();
            }
        }

    }

    /**
     * Adapts the detail request callbacks to initSuccess and initError on this activity.
     */
    private class InitRequestHandler implements RequestListener.RequestHandler<BaseBean>
    {

        @Override
        public void onResponse(BaseBean baseBean)
        {
            initSuccess(baseBean);
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            initError(error);
        }

    }

    /**
     * Adapts the accept request callbacks to transactionSuccess and transactionError.
     */
    private class TransactionRequestHandler implements RequestListener.RequestHandler<BaseBean>
    {

        @Override
        public void onResponse(BaseBean baseBean)
        {
            transactionSuccess(baseBean);
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            transactionError(error);
        }

    }

    /**
     * Forwards the confirm dialog's two buttons to this activity's handlers with the dialog and
     * its result bundle.
     */
    private class OnBargainConfirmDialogListenerImpl implements BargainConfirmDialogFragment.OnBargainConfirmDialogListener
    {

        @Override
        public void onConfirmClick(BaseDialogFragment dialogFragment, Bundle resultBundle)
        {
            onConfirmDialogConfirmClick(dialogFragment, resultBundle);
        }

        @Override
        public void onCancelClick(BaseDialogFragment dialogFragment, Bundle resultBundle)
        {
            onConfirmDialogCancelClick(dialogFragment, resultBundle);
        }

    }

}

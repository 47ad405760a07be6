/*
 * Shows the closing solution of a bargain. It takes a bargain ID from the launching intent or from
 * saved state, requests the transacted data, and fills a page that compares the seller's demand
 * with the buyer's, field by field. Startup runs onBaseCreate, then initData or restoreData, then
 * initView, and initView ends with executeInit. The response goes through InitRequestHandler to
 * initSuccess, which stores the data for later callbacks and binds the views. The share action
 * opens a share dialog, and a successful share of type 2 can start a second request that claims a
 * packet. HandlerExt queues guide display, packet loading and share dismissal, and two boolean
 * flags carry a share dismissal across a pause.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.dialog.PacketGuideDialogFragment;
import cn.com.alravan.dialog.SharedShareDialogFragment;
import cn.com.alravan.info.AccountInfo;
import cn.com.alravan.model.BargainBean;
import cn.com.alravan.model.BargainDemandBean;
import cn.com.alravan.model.BargainSolutionTransactedData;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.ModelBean;
import cn.com.alravan.model.PacketLoadData;
import cn.com.alravan.model.SeriesBean;
import cn.com.alravan.model.UserBean;
import cn.com.alravan.util.AsyncImageLoader;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.ShareMenuActionbarProvider;
import cn.com.alravan.widget.SpannableBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 常规竞价-方案-成交车方案页面
 */
public class BargainSolutionTransactedActivity extends BaseSubPageFragmentActivity implements View.OnClickListener {

    /**
     * 类TAG
     */
    public static final String TAG = BargainSolutionTransactedActivity.class.getSimpleName();

    /**
     * 参数-竞价ID
     */
    public static final String KEY_BARGAIN_ID = "bargain_id";

    /**
     * 参数-是否禁用佣金说明
     */
    public static final String KEY_IS_DISABLE_GUIDE = "is_disable_guide";

    /**
     * 消息-执行佣金领取
     */
    private static final int MESSAGE_EXECUTE_PACKET_LOAD = 1000;

    /**
     * 消息-显示引导
     */
    private static final int MESSAGE_SHOW_GUIDE = 1001;

    /**
     * 消息-隐藏分享
     */
    private static final int MESSAGE_DISMISS_SHARE = 1002;

    /**
     * 对话框-佣金领取确认对话框标识
     */
    private static final String TAG_PACKET_DIALOG = "packet_dialog";

    /**
     * 对话框-分享对话框标识
     */
    private static final String TAG_SHARE_DIALOG = "share_dialog";

    /**
     * 参数-竞价ID
     */
    private String bargainId;

    /**
     * 参数-是否禁用佣金说明
     */
    private boolean isDisableGuide;

    /**
     * 视图-佣金图标
     */
    private ImageView prizeIv = null;

    /**
     * 读取的成交车数据
     */
    private BargainSolutionTransactedData solutionTransactedData;

    /**
     * 内容布局
     */
    private View contentLayout;

    /**
     * 车系文本
     */
    private TextView seriesText;

    /**
     * 车型文本
     */
    private TextView modelText;

    /**
     * 车型价格文本
     */
    private TextView priceText;

    /**
     * 提车城市文本
     */
    private TextView purchasedText;

    /**
     * 上牌城市文本
     */
    private TextView licenseText;

    /**
     * 成交价文本
     */
    private TextView primaryText;

    /**
     * 买家头像
     */
    private ImageView avatarsImage;

    /**
     * 买家昵称文本
     */
    private TextView customerText;

    /**
     * 买家联系方式布局
     */
    private View contactLayout;

    /**
     * 外部颜色标签布局
     */
    private View outerLabelLayout;

    /**
     * 外部颜色名称布局
     */
    private View outerNameLayout;

    /**
     * 卖家外部颜色文本
     */
    private TextView sellerOuterText;

    /**
     * 买家外部颜色文本
     */
    private TextView buyerOuterText;

    /**
     * 内部颜色标签布局
     */
    private View innerLabelLayout;

    /**
     * 内部颜色名称布局
     */
    private View innerNameLayout;

    /**
     * 卖家内部颜色文本
     */
    private TextView sellerInnerText;

    /**
     * 买家内部颜色文本
     */
    private TextView buyerInnerText;

    /**
     * 贷款标签布局
     */
    private View loanLabelLayout;

    /**
     * 贷款名称布局
     */
    private View loanNameLayout;

    /**
     * 卖家贷款文本
     */
    private TextView sellerLoanText;

    /**
     * 买家贷款文本
     */
    private TextView buyerLoanText;

    /**
     * 置换标签布局
     */
    private View replaceLabelLayout;

    /**
     * 置换名称布局
     */
    private View replaceNameLayout;

    /**
     * 卖家置换文本
     */
    private TextView sellerReplaceText;

    /**
     * 买家置换文本
     */
    private TextView buyerReplaceText;

    /**
     * 保险标签布局
     */
    private View insuranceLabelLayout;

    /**
     * 保险名称布局
     */
    private View insuranceNameLayout;

    /**
     * 卖家保险文本
     */
    private TextView sellerInsuranceText;

    /**
     * 买家保险文本
     */
    private TextView buyerInsuranceText;

    /**
     * 上牌标签布局
     */
    private View licenseLabelLayout;

    /**
     * 上牌名称布局
     */
    private View licenseNameLayout;

    /**
     * 卖家上牌文本
     */
    private TextView sellerLicenseText;

    /**
     * 买家上牌文本
     */
    private TextView buyerLicenseText;

    /**
     * 提车期标签布局
     */
    private View deadlineLabelLayout;

    /**
     * 提车期名称布局
     */
    private View deadlineNameLayout;

    /**
     * 卖家提车期文本
     */
    private TextView sellerDeadlineText;

    /**
     * 买家提车期文本
     */
    private TextView buyerDeadlineText;

    /**
     * 核验费标签布局
     */
    private View examinationLabelLayout;

    /**
     * 核验费名称布局
     */
    private View examinationNameLayout;

    /**
     * 卖家核验费文本
     */
    private TextView sellerExaminationText;

    /**
     * 买家核验费文本
     */
    private TextView buyerExaminationText;

    /**
     * 上牌费标签布局
     */
    private View licenseFeesLabelLayout;

    /**
     * 上牌费名称布局
     */
    private View licenseFeesNameLayout;

    /**
     * 卖家上牌费文本
     */
    private TextView sellerLicenseFeesText;

    /**
     * 买家上牌费文本
     */
    private TextView buyerLicenseFeesText;

    /**
     * 车库费标签布局
     */
    private View garageFeesLabelLayout;

    /**
     * 车库费名称布局
     */
    private View garageFeesNameLayout;

    /**
     * 卖家车库费文本
     */
    private TextView sellerGarageFeesText;

    /**
     * 买家车库费文本
     */
    private TextView buyerGarageFeesText;

    /**
     * 购置税文本
     */
    private TextView purchaseTaxText;

    /**
     * 使用税文本
     */
    private TextView useTaxText;

    /**
     * 附加品及服务布局
     */
    private View additionalLayout;

    /**
     * 卖家附加品及服务费文本
     */
    private TextView sellerAdditionalFeesText;

    /**
     * 卖家附加品及服务文本
     */
    private TextView sellerAdditionalText;

    /**
     * 买家附加品及服务费文本
     */
    private TextView buyerAdditionalFeesText;

    /**
     * 买家附加品及服务文本
     */
    private TextView buyerAdditionalText;

    /**
     * 赠品布局
     */
    private View freeLayout;

    /**
     * 卖家赠品文本
     */
    private TextView sellerFreeText;

    /**
     * 买家赠品文本
     */
    private TextView buyerFreeText;

    /**
     * 备注说明布局
     */
    private View remarkLayout;

    /**
     * 卖家备注文本
     */
    private TextView sellerRemarkText;

    /**
     * 买家备注文本
     */
    private TextView buyerRemarkText;

    /**
     * 佣金说明对话框
     */
    private PacketGuideDialogFragment guideDialogFragment;

    /**
     * 分享对话框
     */
    private SharedShareDialogFragment shareDialogFragment;

    /**
     * 当前分享是否显示中
     */
    private boolean isShareShowing = false;

    /**
     * 当前分享是否需要隐藏
     */
    private boolean isShareNeedDismiss = false;

    /**
     * 处理消息
     */
    private Handler handler;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onBaseCreate() {
        // The handler must exist before initView runs. initView starts the request, and the
        // success path queues messages on this handler. HandlerExt holds the activity only weakly,
        // so a message still queued after the activity is gone does not keep it reachable.
        this.handler = new HandlerExt(this);
        this.setContentView(R.layout.bid_solution_transacted_layout);
        // initData has to fill bargainId before initView, because initView ends in executeInit,
        // which sends bargainId as the request parameter.
        this.initData();
        this.initView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // This is the recreation path. It matches the fresh path except that the ID and the guide
        // flag come from the saved bundle. The loaded solution itself is never saved, so it is
        // always fetched again over the network.
        this.handler = new HandlerExt(this);
        this.setContentView(R.layout.bid_solution_transacted_layout);
        // This reads the same two keys that saveData writes, and those keys are also the intent
        // extra names used by initData.
        this.restoreData(savedInstanceState);
        this.initView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onBaseSaveInstanceState(Bundle outState) {
        // Only bargainId and isDisableGuide survive recreation. The share flags, the dialog
        // references and the loaded data are not saved.
        this.saveData(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // dismissShareDialog only sets isShareNeedDismiss while the activity is paused, and this
        // replays the dismissal on return. For example, a share result arrives while paused, so
        // isShareNeedDismiss becomes true; onResume then queues MESSAGE_DISMISS_SHARE, and
        // dismissShareDialog takes its non-paused branch and clears both flags.
        if (this.isShareShowing && this.isShareNeedDismiss) {
            // The dismissal is queued on the handler rather than called directly, so it runs from
            // the message loop after onResume has returned.
            this.handler.sendEmptyMessage(MESSAGE_DISMISS_SHARE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // Cancels every request added under TAG, which covers both the initial load and the packet
        // claim. Their handlers therefore do not run against this destroyed activity.
        GlobalVariable.getInstance().cancelAllRequests(TAG);
        // A null token removes every pending message and callback on this handler, so a queued
        // guide, packet or dismiss message cannot fire after destruction.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the share menu. The cast on the next line assumes the shareItem entry in
        // share_menu is backed by a ShareMenuActionbarProvider.
        this.getMenuInflater().inflate(R.menu.share_menu, menu);
        ShareMenuActionbarProvider shareMenuActionbarProvider = (ShareMenuActionbarProvider) menu.findItem(R.id.shareItem).getActionProvider();
        shareMenuActionbarProvider.setOnClickListener(new View.OnClickListener() {

            /**
			 * {@inheritDoc}
			 */
			@Override
			public void onClick(View v) {
				// Clicks on the share item go to onShareItemClick, which ignores them until data
				// with share parameters has loaded.
				onShareItemClick();
			}
		});
        // prizeIv is only assigned here, and assignView changes its visibility. The options menu
        // therefore has to exist before a successful response is bound.
        this.prizeIv = shareMenuActionbarProvider.getPrizeIv();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = this.getIntent();
        // No default is given, so a missing extra leaves bargainId null. That null is sent as-is
        // in both requests.
        this.bargainId = intent.getStringExtra(KEY_BARGAIN_ID);
        // The guide defaults to allowed (false) when the extra is absent.
        this.isDisableGuide = intent.getBooleanExtra(KEY_IS_DISABLE_GUIDE, false);
    }

    /**
     * 恢复数据
     *
     * @param savedInstanceState
     */
    private void restoreData(Bundle savedInstanceState) {
        // Reads with the keys written in saveData. getBoolean yields false if the key is absent.
        this.bargainId = savedInstanceState.getString(KEY_BARGAIN_ID);
        this.isDisableGuide = savedInstanceState.getBoolean(KEY_IS_DISABLE_GUIDE);
    }

    /**
     * 保存数据
     *
     * @param outState
     */
    private void saveData(Bundle outState) {
        // Writes under the same keys that restoreData and initData read, so a restored activity
        // requests the same bargain again.
        outState.putString(KEY_BARGAIN_ID, this.bargainId);
        outState.putBoolean(KEY_IS_DISABLE_GUIDE, this.isDisableGuide);
    }

    /**
     * 赋值数据
     *
     * @param solutionTransactedData
     */
    private void assignData(BargainSolutionTransactedData solutionTransactedData) {
        // Keeps the response for the later callbacks onShareItemClick, onShareSuccess and
        // onContactItemClick. The field stays null until the first successful load.
        this.solutionTransactedData = solutionTransactedData;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Sets a fixed title, shows the up arrow, shows the title text and hides the home icon.
        this.setTitle("成交购车方案");
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setDisplayShowTitleEnabled(true);
        this.getActionBar().setDisplayShowHomeEnabled(false);

        // The content stays hidden until assignView reveals it after a successful response. During
        // loading, and after a failed request, only the empty page shows.
        this.contentLayout = this.findViewById(R.id.solution_transacted_content_layout);
        this.contentLayout.setVisibility(View.GONE);
        // Most comparison rows use four views: a label layout, a name layout, a seller text and a
        // buyer text. The config methods tint both layouts and show or hide the two texts.
        this.seriesText = (TextView) this.findViewById(R.id.solution_transacted_series_text);
        this.modelText = (TextView) this.findViewById(R.id.solution_transacted_model_text);
        this.priceText = (TextView) this.findViewById(R.id.solution_transacted_price_text);
        this.purchasedText = (TextView) this.findViewById(R.id.solution_transacted_purchased_text);
        this.licenseText = (TextView) this.findViewById(R.id.solution_transacted_license_text);
        this.primaryText = (TextView) this.findViewById(R.id.solution_transacted_primary_text);
        this.avatarsImage = (ImageView) this.findViewById(R.id.solution_transacted_avatars_image);
        this.customerText = (TextView) this.findViewById(R.id.solution_transacted_customer_text);
        // The click listener for this layout is attached only in assignContent2View. Taps before
        // the data loads therefore do nothing.
        this.contactLayout = this.findViewById(R.id.solution_transacted_contact_layout);
        this.outerLabelLayout = this.findViewById(R.id.solution_transacted_outer_label_layout);
        this.outerNameLayout = this.findViewById(R.id.solution_transacted_outer_name_layout);
        this.sellerOuterText = (TextView) this.findViewById(R.id.solution_transacted_seller_outer_text);
        this.buyerOuterText = (TextView) this.findViewById(R.id.solution_transacted_buyer_outer_text);
        this.innerLabelLayout = this.findViewById(R.id.solution_transacted_inner_label_layout);
        this.innerNameLayout = this.findViewById(R.id.solution_transacted_inner_name_layout);
        this.sellerInnerText = (TextView) this.findViewById(R.id.solution_transacted_seller_inner_text);
        this.buyerInnerText = (TextView) this.findViewById(R.id.solution_transacted_buyer_inner_text);
        this.loanLabelLayout = this.findViewById(R.id.solution_transacted_loan_label_layout);
        this.loanNameLayout = this.findViewById(R.id.solution_transacted_loan_name_layout);
        this.sellerLoanText = (TextView) this.findViewById(R.id.solution_transacted_seller_loan_text);
        this.buyerLoanText = (TextView) this.findViewById(R.id.solution_transacted_buyer_loan_text);
        this.replaceLabelLayout = this.findViewById(R.id.solution_transacted_replace_label_layout);
        this.replaceNameLayout = this.findViewById(R.id.solution_transacted_replace_name_layout);
        this.sellerReplaceText = (TextView) this.findViewById(R.id.solution_transacted_seller_replace_text);
        this.buyerReplaceText = (TextView) this.findViewById(R.id.solution_transacted_buyer_replace_text);
        this.insuranceLabelLayout = this.findViewById(R.id.solution_transacted_insurance_label_layout);
        this.insuranceNameLayout = this.findViewById(R.id.solution_transacted_insurance_name_layout);
        this.sellerInsuranceText = (TextView) this.findViewById(R.id.solution_transacted_seller_insurance_text);
        this.buyerInsuranceText = (TextView) this.findViewById(R.id.solution_transacted_buyer_insurance_text);
        this.licenseLabelLayout = this.findViewById(R.id.solution_transacted_license_label_layout);
        this.licenseNameLayout = this.findViewById(R.id.solution_transacted_license_name_layout);
        this.sellerLicenseText = (TextView) this.findViewById(R.id.solution_transacted_seller_license_text);
        this.buyerLicenseText = (TextView) this.findViewById(R.id.solution_transacted_buyer_license_text);
        this.deadlineLabelLayout = this.findViewById(R.id.solution_transacted_deadline_label_layout);
        this.deadlineNameLayout = this.findViewById(R.id.solution_transacted_deadline_name_layout);
        this.sellerDeadlineText = (TextView) this.findViewById(R.id.solution_transacted_seller_deadline_text);
        this.buyerDeadlineText = (TextView) this.findViewById(R.id.solution_transacted_buyer_deadline_text);
        this.examinationLabelLayout = this.findViewById(R.id.solution_transacted_examination_label_layout);
        this.examinationNameLayout = this.findViewById(R.id.solution_transacted_examination_name_layout);
        this.sellerExaminationText = (TextView) this.findViewById(R.id.solution_transacted_seller_examination_text);
        this.buyerExaminationText = (TextView) this.findViewById(R.id.solution_transacted_buyer_examination_text);
        this.licenseFeesLabelLayout = this.findViewById(R.id.solution_transacted_licensefees_label_layout);
        this.licenseFeesNameLayout = this.findViewById(R.id.solution_transacted_licensefees_name_layout);
        this.sellerLicenseFeesText = (TextView) this.findViewById(R.id.solution_transacted_seller_licensefees_text);
        this.buyerLicenseFeesText = (TextView) this.findViewById(R.id.solution_transacted_buyer_licensefees_text);
        this.garageFeesLabelLayout = this.findViewById(R.id.solution_transacted_garagefees_label_layout);
        this.garageFeesNameLayout = this.findViewById(R.id.solution_transacted_garagefees_name_layout);
        this.sellerGarageFeesText = (TextView) this.findViewById(R.id.solution_transacted_seller_garagefees_text);
        this.buyerGarageFeesText = (TextView) this.findViewById(R.id.solution_transacted_buyer_garagefees_text);
        // The two tax texts have no seller or buyer variant; assignContent2View fills them from
        // the model bean.
        this.purchaseTaxText = (TextView) this.findViewById(R.id.solution_transacted_purchasetax_text);
        this.useTaxText = (TextView) this.findViewById(R.id.solution_transacted_usetax_text);
        // The additional, free and remark rows each have a single layout that is tinted as a
        // whole, with no separate label layout.
        this.additionalLayout = this.findViewById(R.id.solution_transacted_additional_layout);
        this.sellerAdditionalFeesText = (TextView) this.findViewById(R.id.solution_transacted_seller_additionalfees_text);
        this.sellerAdditionalText = (TextView) this.findViewById(R.id.solution_transacted_seller_additional_text);
        this.buyerAdditionalFeesText = (TextView) this.findViewById(R.id.solution_transacted_buyer_additionalfees_text);
        this.buyerAdditionalText = (TextView) this.findViewById(R.id.solution_transacted_buyer_additional_text);
        this.freeLayout = this.findViewById(R.id.solution_transacted_free_layout);
        this.sellerFreeText = (TextView) this.findViewById(R.id.solution_transacted_seller_free_text);
        this.buyerFreeText = (TextView) this.findViewById(R.id.solution_transacted_buyer_free_text);
        this.remarkLayout = this.findViewById(R.id.solution_transacted_remark_layout);
        this.sellerRemarkText = (TextView) this.findViewById(R.id.solution_transacted_seller_remark_text);
        this.buyerRemarkText = (TextView) this.findViewById(R.id.solution_transacted_buyer_remark_text);

        // The request starts only after every view has been found, because the success callback
        // writes into all of them.
        this.executeInit();
    }

    /**
     * 赋值视图
     *
     * @param solutionTransactedData
     */
    private void assignView(BargainSolutionTransactedData solutionTransactedData) {
        //显示领取佣金引导
        this.handler.sendEmptyMessage(MESSAGE_SHOW_GUIDE);
        //有佣金时显示佣金图标
        if (solutionTransactedData != null && solutionTransactedData.getIs_pocket() == 1) {
            // The prize icon shows only when getIs_pocket() returns 1. Any other value, or a null
            // response, hides it.
            this.prizeIv.setVisibility(View.VISIBLE);
        } else {
            this.prizeIv.setVisibility(View.GONE);
        }
        //显示内容
        this.contentLayout.setVisibility(View.VISIBLE);
        //赋值部分1视图
        this.assignContent1View(solutionTransactedData);
        //赋值部分2视图
        this.assignContent2View(solutionTransactedData);
    }

    /**
     * 赋值部分1视图
     *
     * @param solutionTransactedData
     */
    private void assignContent1View(BargainSolutionTransactedData solutionTransactedData) {
        // Fills the top block from three nested beans: series name, model full name, price,
        // purchase city and license city. All three beans must be non-null, or the getter calls
        // throw.
        SeriesBean seriesBean = solutionTransactedData.getSeriesBean();
        ModelBean modelBean = solutionTransactedData.getModelBean();
        BargainDemandBean demandBean = solutionTransactedData.getDemandBean();
        this.seriesText.setText(seriesBean.getName());
        this.modelText.setText(modelBean.getFullName());
        // Whatever getFormatPrice returns is shown with the yuan suffix appended.
        this.priceText.setText(modelBean.getFormatPrice() + "元");
        this.purchasedText.setText(demandBean.getPurchasedCity());
        this.licenseText.setText(demandBean.getLicenseCity());
    }

    /**
     * 赋值部分2视图
     *
     * @param solutionTransactedData
     */
    private void assignContent2View(BargainSolutionTransactedData solutionTransactedData) {
        // Binds the comparison section. Each configX call gets the seller value first and the
        // buyer value second, and treats the seller value as the one to display.
        UserBean buyerBean = solutionTransactedData.getBuyerBean();
        ModelBean modelBean = solutionTransactedData.getModelBean();
        BargainBean bargainBean = solutionTransactedData.getBargainBean();
        BargainDemandBean sellerDemandBean = solutionTransactedData.getSellerDemandBean();
        BargainDemandBean buyerDemandBean = solutionTransactedData.getBuyerDemandBean();
        // The headline price comes from the bargain bean, not from either demand bean.
        this.configPrimaryText("成交价", bargainBean.getTransactedPrice());
        // An empty or null avatar URL shows the default avatar at once. Otherwise the image loads
        // asynchronously and falls back to the same default.
        this.loadImage(this.avatarsImage, buyerBean.getAvatarsUrl(), R.drawable.default_user_avatar_s_n);
        this.customerText.setText(buyerBean.getNickname());
        this.configOuter(sellerDemandBean.getOuterColorName(), buyerDemandBean.getOuterColorName());
        this.configInner(sellerDemandBean.getInnerColorName(), buyerDemandBean.getInnerColorName());
        this.configLoan(sellerDemandBean.isLoan(), buyerDemandBean.isLoan());
        this.configReplace(sellerDemandBean.isReplace(), buyerDemandBean.isReplace());
        this.configInsurance(sellerDemandBean.isInsurance(), buyerDemandBean.isInsurance());
        this.configLicense(sellerDemandBean.isLicense(), buyerDemandBean.isLicense());
        this.configDeadline(sellerDemandBean.getDeadlineDays(), buyerDemandBean.getDeadlineDays());
        this.configExamination(sellerDemandBean.getExaminationFees(), buyerDemandBean.getExaminationFees());
        this.configLicenseFees(sellerDemandBean.getLicenseFees(), buyerDemandBean.getLicenseFees());
        this.configGarageFees(sellerDemandBean.getGarageFees(), buyerDemandBean.getGarageFees());
        // The additional row compares the product strings only. The fees are shown but never
        // compared.
        this.configAdditional(sellerDemandBean.getAdditionalFees(), sellerDemandBean.getAdditionalProducts(),
                buyerDemandBean.getAdditionalFees(), buyerDemandBean.getAdditionalProducts());
        this.configFree(sellerDemandBean.getFreeProducts(), buyerDemandBean.getFreeProducts());
        this.configRemark(sellerDemandBean.getRemark(), buyerDemandBean.getRemark());
        // Both taxes come from the model bean and carry the yuan suffix, for example 3000 becomes
        // "3000元".
        this.purchaseTaxText.setText(modelBean.getPurchaseTax() + "元");
        this.useTaxText.setText(modelBean.getUseTax() + "元");
        // Attached last, after the data has been stored. This guarantees onContactItemClick finds
        // solutionTransactedData non-null.
        this.contactLayout.setOnClickListener(this);
    }

    /**
     * 加载-主要文字
     *
     * @param label
     * @param price
     */
    private void configPrimaryText(String label, String price) {
        //标签-样式列表
        List<Object> labelStyleList = new ArrayList<Object>();
        // The true argument makes each AbsoluteSizeSpan size count in density-independent pixels
        // rather than raw pixels.
        labelStyleList.add(new AbsoluteSizeSpan(16, true));
        labelStyleList.add(new ForegroundColorSpan(this.getResources().getColor(R.color.gray_color1)));
        //价格-样式列表
        List<Object> priceStyleList = new ArrayList<Object>();
        priceStyleList.add(new AbsoluteSizeSpan(25, true));
        priceStyleList.add(new ForegroundColorSpan(this.getResources().getColor(R.color.red_color)));
        //单元-样式列表
        List<Object> unitStyleList = new ArrayList<Object>();
        unitStyleList.add(new AbsoluteSizeSpan(15, true));
        unitStyleList.add(new ForegroundColorSpan(this.getResources().getColor(R.color.red_color)));
        //备注-样式列表
        List<Object> remarkStyleList = new ArrayList<Object>();
        remarkStyleList.add(new AbsoluteSizeSpan(14, true));
        remarkStyleList.add(new ForegroundColorSpan(this.getResources().getColor(R.color.gray_color6)));
        //声明建造者
        SpannableBuilder spannableBuilder = new SpannableBuilder();
        // Builds one styled string from four pieces in order: label plus a full-width colon,
        // price, unit and remark. For example, label "成交价" and price "100000" give
        // "成交价：100000元（裸车）", with the price in large red and the remark in small gray.
        spannableBuilder.addSpanStyle(label + "：", labelStyleList);
        spannableBuilder.addSpanStyle(price, priceStyleList);
        spannableBuilder.addSpanStyle("元", unitStyleList);
        spannableBuilder.addSpanStyle("（裸车）", remarkStyleList);
        //赋值文本
        this.primaryText.setText(spannableBuilder.build());
    }

    /**
     * 加载-外部颜色
     *
     * @param sellerOuter
     * @param buyerOuter
     */
    private void configOuter(String sellerOuter, String buyerOuter) {
        //判断卖家是否存在
        if (sellerOuter != null) {
            //比较卖家买家内容
            if (StringUtils.equals(sellerOuter, buyerOuter)) {
                // The values match, so the row keeps neutral colours, shows the seller value alone
                // and hides the buyer text.
                this.outerLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
                this.outerNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
                this.sellerOuterText.setText(sellerOuter);
                this.buyerOuterText.setVisibility(View.GONE);
            } else {
                // The values differ, which includes a null buyer because StringUtils.equals is
                // null-safe. The row turns salmon, the seller value shows plainly and the buyer
                // value shows struck through. For example, seller "Red" and buyer "Blue" give a
                // salmon row with "Blue" crossed out.
                this.outerLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_color));
                this.outerNameLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_light_color));
                this.sellerOuterText.setText(sellerOuter);
                //买家赋值需加删除线
                this.buyerOuterText.setText(buyerOuter);
                // setFlags replaces the whole flag set of this TextView's paint with the
                // strike-through flag alone.
                this.buyerOuterText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            // With no seller value, the row stays neutral, the seller text is hidden and the buyer
            // value shows without strike-through. A null buyer value here sets null text.
            this.outerLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
            this.outerNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
            this.sellerOuterText.setVisibility(View.GONE);
            this.buyerOuterText.setText(buyerOuter);
        }
    }

    /**
     * 加载-内部颜色
     *
     * @param sellerInner
     * @param buyerInner
     */
    private void configInner(String sellerInner, String buyerInner) {
        //判断卖家是否存在
        if (sellerInner != null) {
            //比较卖家买家内容
            if (StringUtils.equals(sellerInner, buyerInner)) {
                // Same three-way rule as configOuter, applied to the interior colour row. Matching
                // values show the seller value alone.
                this.innerLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
                this.innerNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
                this.sellerInnerText.setText(sellerInner);
                this.buyerInnerText.setVisibility(View.GONE);
            } else {
                // The values differ, so the row is tinted and the buyer's interior colour is
                // struck through.
                this.innerLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_color));
                this.innerNameLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_light_color));
                this.sellerInnerText.setText(sellerInner);
                //买家赋值需加删除线
                this.buyerInnerText.setText(buyerInner);
                this.buyerInnerText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            // With no seller value, only the buyer's interior colour shows, unstruck.
            this.innerLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
            this.innerNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
            this.sellerInnerText.setVisibility(View.GONE);
            this.buyerInnerText.setText(buyerInner);
        }
    }

    /**
     * 加载-贷款
     *
     * @param sellerLoan
     * @param buyerLoan
     */
    private void configLoan(Boolean sellerLoan, Boolean buyerLoan) {
        //判断卖家是否存在
        if (sellerLoan != null) {
            //比较卖家买家内容
            if (sellerLoan.booleanValue() == buyerLoan.booleanValue()) {
                // The values are compared with booleanValue(), so buyerLoan must be non-null
                // whenever sellerLoan is non-null. Unboxing null throws NullPointerException.
                this.loanLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
                this.loanNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
                // true maps to "需要" (needed) and false to "不需要" (not needed). Every loan text in
                // this method uses the same mapping.
                if (sellerLoan) {
                    this.sellerLoanText.setText("需要");
                } else {
                    this.sellerLoanText.setText("不需要");
                }
                this.buyerLoanText.setVisibility(View.GONE);
            } else {
                // The flags differ, for example seller true and buyer false. The row turns salmon,
                // the seller text reads "需要" and the buyer text reads "不需要" struck through.
                this.loanLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_color));
                this.loanNameLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_light_color));
                if (sellerLoan) {
                    this.sellerLoanText.setText("需要");
                } else {
                    this.sellerLoanText.setText("不需要");
                }
                //买家赋值需加删除线
                if (buyerLoan) {
                    this.buyerLoanText.setText("需要");
                } else {
                    this.buyerLoanText.setText("不需要");
                }
                this.buyerLoanText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            // Seller flag absent. The buyer flag is still unboxed in the if below, so it must be
            // non-null here too.
            this.loanLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
            this.loanNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
            this.sellerLoanText.setVisibility(View.GONE);
            if (buyerLoan) {
                this.buyerLoanText.setText("需要");
            } else {
                this.buyerLoanText.setText("不需要");
            }
        }
    }

    /**
     * 加载-置换
     *
     * @param sellerReplace
     * @param buyerReplace
     */
    private void configReplace(Boolean sellerReplace, Boolean buyerReplace) {
        //判断卖家是否存在
        if (sellerReplace != null) {
            //比较卖家买家内容
            if (sellerReplace.booleanValue() == buyerReplace.booleanValue()) {
                // Same structure as configLoan, with true mapped to "是" (yes) and false to "否"
                // (no). A non-null seller flag also requires a non-null buyer flag for the
                // booleanValue comparison.
                this.replaceLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
                this.replaceNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
                if (sellerReplace) {
                    this.sellerReplaceText.setText("是");
                } else {
                    this.sellerReplaceText.setText("否");
                }
                this.buyerReplaceText.setVisibility(View.GONE);
            } else {
                // Differing replace flags tint the row salmon and strike through the buyer's yes
                // or no.
                this.replaceLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_color));
                this.replaceNameLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_light_color));
                if (sellerReplace) {
                    this.sellerReplaceText.setText("是");
                } else {
                    this.sellerReplaceText.setText("否");
                }
                //买家赋值需加删除线
                if (buyerReplace) {
                    this.buyerReplaceText.setText("是");
                } else {
                    this.buyerReplaceText.setText("否");
                }
                this.buyerReplaceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            // With no seller flag, only the buyer's yes or no shows; it must still be non-null to
            // unbox.
            this.replaceLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
            this.replaceNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
            this.sellerReplaceText.setVisibility(View.GONE);
            if (buyerReplace) {
                this.buyerReplaceText.setText("是");
            } else {
                this.buyerReplaceText.setText("否");
            }
        }
    }

    /**
     * 加载-保险
     *
     * @param sellerInsurance
     * @param buyerInsurance
     */
    private void configInsurance(Boolean sellerInsurance, Boolean buyerInsurance) {
        //判断卖家是否存在
        if (sellerInsurance != null) {
            //比较卖家买家内容
            if (sellerInsurance.booleanValue() == buyerInsurance.booleanValue()) {
                // Same structure as configLoan, mapping true to "店内购买" (bought in store) and false
                // to "自行购买" (bought independently).
                this.insuranceLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
                this.insuranceNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
                if (sellerInsurance) {
                    this.sellerInsuranceText.setText("店内购买");
                } else {
                    this.sellerInsuranceText.setText("自行购买");
                }
                this.buyerInsuranceText.setVisibility(View.GONE);
            } else {
                // Differing insurance choices tint the row and strike the buyer's choice through.
                this.insuranceLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_color));
                this.insuranceNameLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_light_color));
                if (sellerInsurance) {
                    this.sellerInsuranceText.setText("店内购买");
                } else {
                    this.sellerInsuranceText.setText("自行购买");
                }
                //买家赋值需加删除线
                if (buyerInsurance) {
                    this.buyerInsuranceText.setText("店内购买");
                } else {
                    this.buyerInsuranceText.setText("自行购买");
                }
                this.buyerInsuranceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            // With no seller flag, the buyer's insurance choice shows alone and unstruck.
            this.insuranceLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
            this.insuranceNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
            this.sellerInsuranceText.setVisibility(View.GONE);
            if (buyerInsurance) {
                this.buyerInsuranceText.setText("店内购买");
            } else {
                this.buyerInsuranceText.setText("自行购买");
            }
        }
    }

    /**
     * 加载-上牌
     *
     * @param sellerInsurance
     * @param buyerInsurance
     */
    private void configLicense(Boolean sellerInsurance, Boolean buyerInsurance) {
        //判断卖家是否存在
        if (sellerInsurance != null) {
            //比较卖家买家内容
            if (sellerInsurance.booleanValue() == buyerInsurance.booleanValue()) {
                // The parameters named sellerInsurance and buyerInsurance here carry the
                // isLicense() flags passed from assignContent2View. true maps to "店内上牌"
                // (registered in store) and false to "自行上牌" (registered independently).
                this.licenseLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
                this.licenseNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
                if (sellerInsurance) {
                    this.sellerLicenseText.setText("店内上牌");
                } else {
                    this.sellerLicenseText.setText("自行上牌");
                }
                this.buyerLicenseText.setVisibility(View.GONE);
            } else {
                // Differing registration choices tint the license rows and strike the buyer's
                // choice through.
                this.licenseLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_color));
                this.licenseNameLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_light_color));
                if (sellerInsurance) {
                    this.sellerLicenseText.setText("店内上牌");
                } else {
                    this.sellerLicenseText.setText("自行上牌");
                }
                //买家赋值需加删除线
                if (buyerInsurance) {
                    this.buyerLicenseText.setText("店内上牌");
                } else {
                    this.buyerLicenseText.setText("自行上牌");
                }
                this.buyerLicenseText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            // With no seller flag, the buyer's registration choice shows alone; it must be
            // non-null to unbox.
            this.licenseLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
            this.licenseNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
            this.sellerLicenseText.setVisibility(View.GONE);
            if (buyerInsurance) {
                this.buyerLicenseText.setText("店内上牌");
            } else {
                this.buyerLicenseText.setText("自行上牌");
            }
        }
    }

    /**
     * 加载-提车期
     *
     * @param sellerDeadline
     * @param buyerDeadline
     */
    private void configDeadline(String sellerDeadline, String buyerDeadline) {
        //判断卖家是否存在
        if (sellerDeadline != null) {
            //比较卖家买家内容
            if (StringUtils.equals(sellerDeadline, buyerDeadline)) {
                // The day count is wrapped as "成交后N天内" (within N days of the deal). For example,
                // "7" becomes "成交后7天内". Equal strings show only the seller's wording.
                this.deadlineLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
                this.deadlineNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
                this.sellerDeadlineText.setText("成交后" + sellerDeadline + "天内");
                this.buyerDeadlineText.setVisibility(View.GONE);
            } else {
                // Differing day counts, for example "7" and "15", show "成交后7天内" plainly and
                // "成交后15天内" struck through on a salmon row.
                this.deadlineLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_color));
                this.deadlineNameLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_light_color));
                this.sellerDeadlineText.setText("成交后" + sellerDeadline + "天内");
                //买家赋值需加删除线
                this.buyerDeadlineText.setText("成交后" + buyerDeadline + "天内");
                this.buyerDeadlineText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            // With no seller value, only the buyer's wording shows. A null buyerDeadline is
            // concatenated as the text null.
            this.deadlineLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
            this.deadlineNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
            this.sellerDeadlineText.setVisibility(View.GONE);
            this.buyerDeadlineText.setText("成交后" + buyerDeadline + "天内");
        }
    }

    /**
     * 加载-核验费
     *
     * @param sellerExamination
     * @param buyerExamination
     */
    private void configExamination(Integer sellerExamination, Integer buyerExamination) {
        //判断卖家是否存在
        if (sellerExamination != null) {
            //比较卖家买家内容
            if (sellerExamination.intValue() == buyerExamination.intValue()) {
                // intValue() compares the numbers rather than the Integer objects, so two separate
                // Integer instances holding 500 still count as equal. buyerExamination must be
                // non-null whenever sellerExamination is, or unboxing throws.
                this.examinationLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
                this.examinationNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
                this.sellerExaminationText.setText(sellerExamination + "元");
                this.buyerExaminationText.setVisibility(View.GONE);
            } else {
                // Differing fees, for example 300 and 500, show "300元" plainly and "500元" struck
                // through.
                this.examinationLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_color));
                this.examinationNameLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_light_color));
                this.sellerExaminationText.setText(sellerExamination + "元");
                //买家赋值需加删除线
                this.buyerExaminationText.setText(buyerExamination + "元");
                this.buyerExaminationText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            // With no seller fee, only the buyer fee shows with the yuan suffix.
            this.examinationLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
            this.examinationNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
            this.sellerExaminationText.setVisibility(View.GONE);
            this.buyerExaminationText.setText(buyerExamination + "元");
        }
    }

    /**
     * 加载-上牌费
     *
     * @param sellerLicenseFees
     * @param buyerLicenseFees
     */
    private void configLicenseFees(Integer sellerLicenseFees, Integer buyerLicenseFees) {
        //判断卖家是否存在
        if (sellerLicenseFees != null) {
            //比较卖家买家内容
            if (sellerLicenseFees.intValue() == buyerLicenseFees.intValue()) {
                // Same numeric comparison as configExamination, applied to the license fee. Equal
                // amounts show one "N元" value.
                this.licenseFeesLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
                this.licenseFeesNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
                this.sellerLicenseFeesText.setText(sellerLicenseFees + "元");
                this.buyerLicenseFeesText.setVisibility(View.GONE);
            } else {
                // Differing license fees tint the row and strike through the buyer's amount.
                this.licenseFeesLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_color));
                this.licenseFeesNameLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_light_color));
                this.sellerLicenseFeesText.setText(sellerLicenseFees + "元");
                //买家赋值需加删除线
                this.buyerLicenseFeesText.setText(buyerLicenseFees + "元");
                this.buyerLicenseFeesText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            // Seller fee absent, so only the buyer's amount shows, unstruck.
            this.licenseFeesLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
            this.licenseFeesNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
            this.sellerLicenseFeesText.setVisibility(View.GONE);
            this.buyerLicenseFeesText.setText(buyerLicenseFees + "元");
        }
    }

    /**
     * 加载-车库费
     *
     * @param sellerGarageFees
     * @param buyerGarageFees
     */
    private void configGarageFees(Integer sellerGarageFees, Integer buyerGarageFees) {
        //判断卖家是否存在
        if (sellerGarageFees != null) {
            //比较卖家买家内容
            if (sellerGarageFees.intValue() == buyerGarageFees.intValue()) {
                // Same numeric comparison as configExamination, applied to the garage fee. A
                // non-null seller fee needs a non-null buyer fee to unbox.
                this.garageFeesLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
                this.garageFeesNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
                this.sellerGarageFeesText.setText(sellerGarageFees + "元");
                this.buyerGarageFeesText.setVisibility(View.GONE);
            } else {
                // Differing garage fees tint both layouts salmon and strike through the buyer's
                // amount.
                this.garageFeesLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_color));
                this.garageFeesNameLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_light_color));
                this.sellerGarageFeesText.setText(sellerGarageFees + "元");
                //买家赋值需加删除线
                this.buyerGarageFeesText.setText(buyerGarageFees + "元");
                this.buyerGarageFeesText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            // Seller fee absent, so only the buyer's garage fee shows.
            this.garageFeesLabelLayout.setBackgroundColor(this.getResources().getColor(R.color.white_snow_color));
            this.garageFeesNameLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
            this.sellerGarageFeesText.setVisibility(View.GONE);
            this.buyerGarageFeesText.setText(buyerGarageFees + "元");
        }
    }

    /**
     * 加载-附加品及服务
     *
     * @param sellerAdditionalFees
     * @param sellerAdditional
     * @param buyerAdditionalFees
     * @param buyerAdditional
     */
    private void configAdditional(Integer sellerAdditionalFees, String sellerAdditional, Integer buyerAdditionalFees, String buyerAdditional) {
        //判断卖家是否存在
        if (sellerAdditional != null) {
            //比较卖家买家内容
            if (StringUtils.equals(sellerAdditional, buyerAdditional)) {
                // Matching product strings keep the row white even if the fees differ. For
                // example, seller "mat" at 200 and buyer "mat" at 300 show only "价格200元" and
                // "mat", with both buyer texts hidden.
                this.additionalLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
                // A blank product string, meaning empty or whitespace only, shows "无" (none) and
                // hides the fee line.
                if (StringUtils.isBlank(sellerAdditional)) {
                    this.sellerAdditionalFeesText.setVisibility(View.GONE);
                    this.sellerAdditionalText.setText("无");
                } else {
                    this.sellerAdditionalFeesText.setText("价格" + sellerAdditionalFees + "元");
                    this.sellerAdditionalText.setText(sellerAdditional);
                }
                this.buyerAdditionalFeesText.setVisibility(View.GONE);
                this.buyerAdditionalText.setVisibility(View.GONE);
            } else {
                // Differing products tint the single row layout. Each side then follows the same
                // blank-or-not rule.
                this.additionalLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_light_color));
                if (StringUtils.isBlank(sellerAdditional)) {
                    this.sellerAdditionalFeesText.setVisibility(View.GONE);
                    this.sellerAdditionalText.setText("无");
                } else {
                    this.sellerAdditionalFeesText.setText("价格" + sellerAdditionalFees + "元");
                    this.sellerAdditionalText.setText(sellerAdditional);
                }
                //买家赋值需加删除线
                if (StringUtils.isBlank(buyerAdditional)) {
                    // A blank buyer product strikes through only the "无" text, because the fee
                    // line is hidden.
                    this.buyerAdditionalFeesText.setVisibility(View.GONE);
                    this.buyerAdditionalText.setText("无");
                    this.buyerAdditionalText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    // A non-blank buyer entry strikes through both its fee line and its product
                    // text.
                    this.buyerAdditionalFeesText.setText("价格" + buyerAdditionalFees + "元");
                    this.buyerAdditionalFeesText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    this.buyerAdditionalText.setText(buyerAdditional);
                    this.buyerAdditionalText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
        } else {
            // With no seller product string, both seller views are hidden and the buyer entry
            // shows unstruck.
            this.additionalLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
            this.sellerAdditionalFeesText.setVisibility(View.GONE);
            this.sellerAdditionalText.setVisibility(View.GONE);
            if (StringUtils.isBlank(buyerAdditional)) {
                this.buyerAdditionalFeesText.setVisibility(View.GONE);
                this.buyerAdditionalText.setText("无");
            } else {
                this.buyerAdditionalFeesText.setText("价格" + buyerAdditionalFees + "元");
                this.buyerAdditionalText.setText(buyerAdditional);
            }
        }
    }

    /**
     * 加载-赠品
     *
     * @param sellerFree
     * @param buyerFree
     */
    private void configFree(String sellerFree, String buyerFree) {
        //判断卖家是否存在
        if (sellerFree != null) {
            //比较卖家买家内容
            if (StringUtils.equals(sellerFree, buyerFree)) {
                // Same pattern as configAdditional without a fee line. Equal strings keep the row
                // white, and a blank value shows "无".
                this.freeLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
                if (StringUtils.isBlank(sellerFree)) {
                    this.sellerFreeText.setText("无");
                } else {
                    this.sellerFreeText.setText(sellerFree);
                }
                this.buyerFreeText.setVisibility(View.GONE);
            } else {
                // Differing free-gift strings tint the whole row. The buyer text is struck through
                // whether it is blank or not.
                this.freeLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_light_color));
                if (StringUtils.isBlank(sellerFree)) {
                    this.sellerFreeText.setText("无");
                } else {
                    this.sellerFreeText.setText(sellerFree);
                }
                //买家赋值需加删除线
                if (StringUtils.isBlank(buyerFree)) {
                    this.buyerFreeText.setText("无");
                    this.buyerFreeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    this.buyerFreeText.setText(buyerFree);
                    this.buyerFreeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
        } else {
            // With no seller value, only the buyer's gifts show, or "无" when blank.
            this.freeLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
            this.sellerFreeText.setVisibility(View.GONE);
            if (StringUtils.isBlank(buyerFree)) {
                this.buyerFreeText.setText("无");
            } else {
                this.buyerFreeText.setText(buyerFree);
            }
        }
    }

    /**
     * 加载-备注
     *
     * @param sellerRemark
     * @param buyerRemark
     */
    private void configRemark(String sellerRemark, String buyerRemark) {
        //判断卖家是否存在
        if (sellerRemark != null) {
            //比较卖家买家内容
            if (StringUtils.equals(sellerRemark, buyerRemark)) {
                // Same pattern as configFree, applied to remarks. Equal strings show the seller
                // remark alone, or "无" when blank.
                this.remarkLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
                if (StringUtils.isBlank(sellerRemark)) {
                    this.sellerRemarkText.setText("无");
                } else {
                    this.sellerRemarkText.setText(sellerRemark);
                }
                this.buyerRemarkText.setVisibility(View.GONE);
            } else {
                // Differing remarks tint the row salmon_light and strike the buyer's remark
                // through.
                this.remarkLayout.setBackgroundColor(this.getResources().getColor(R.color.salmon_light_color));
                if (StringUtils.isBlank(sellerRemark)) {
                    this.sellerRemarkText.setText("无");
                } else {
                    this.sellerRemarkText.setText(sellerRemark);
                }
                //买家赋值需加删除线
                if (StringUtils.isBlank(buyerRemark)) {
                    this.buyerRemarkText.setText("无");
                    this.buyerRemarkText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    this.buyerRemarkText.setText(buyerRemark);
                    this.buyerRemarkText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
        } else {
            // With no seller remark, only the buyer remark shows, unstruck.
            this.remarkLayout.setBackgroundColor(this.getResources().getColor(R.color.white_color));
            this.sellerRemarkText.setVisibility(View.GONE);
            if (StringUtils.isBlank(buyerRemark)) {
                this.buyerRemarkText.setText("无");
            } else {
                this.buyerRemarkText.setText(buyerRemark);
            }
        }
    }

    /**
     * 加载图片
     *
     * @param imageView
     * @param imageUrl
     * @param defaultImage
     */
    private void loadImage(ImageView imageView, String imageUrl, int defaultImage) {
        // isEmpty is true for null or "", so either case sets the default image synchronously. A
        // whitespace-only URL still goes to the loader.
        if (StringUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(defaultImage);
        } else {
            AsyncImageLoader imageLoader = GlobalVariable.getInstance().getAsyncImageLoader();
            // The shared loader calls ImageCallbackImpl back, and the callback substitutes the
            // default image when no drawable arrives.
            imageLoader.loadDrawable(imageUrl, new ImageCallbackImpl(imageView, defaultImage));
        }
    }

    /**
     * 执行初始化
     */
    public void executeInit() {
        // The waiting dialog opened here is closed by initSuccess or initError, whichever outcome
        // arrives.
        this.showRequestWaitingDialog();
        // The parser's class makes getBaseData() return a BargainSolutionTransactedData, which
        // initSuccess casts to.
        BaseGsonParser gsonParser = new BaseGsonParser(BargainSolutionTransactedData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getBargainSolutionTransactedAPI());
        requestBuilder.addParams(KEY_BARGAIN_ID, this.bargainId);
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(new InitRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();
        // The request is registered under TAG so that onDestroy can cancel it.
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    /**
     * 初始化成功
     *
     * @param response
     */
    private void initSuccess(BaseBean response) {
        // Dismisses the waiting dialog first. The data is stored before binding so that later
        // share and contact callbacks can read it from the field.
        this.dismissRequestWaitingDialog();
        BargainSolutionTransactedData solutionTransactedData = (BargainSolutionTransactedData) response.getBaseData();
        this.assignData(solutionTransactedData);
        this.assignView(solutionTransactedData);
    }

    /**
     * 初始化失败
     *
     * @param error
     */
    private void initError(VolleyError error) {
        // On failure, only a short toast with the error message appears. contentLayout stays
        // hidden and this class starts no retry.
        this.dismissRequestWaitingDialog();
        AppExtUtils.showToastShort(this, error.getMessage());
    }

    /**
     * 执行佣金领取
     */
    private void executePacketLoad() {
        // This runs only from MESSAGE_EXECUTE_PACKET_LOAD, which onShareSuccess queues for share
        // type 2 when getIs_pocket() is 1. The claim sends type "bargain" with this bargain ID as
        // share_id.
        this.showRequestWaitingDialog();
        BaseGsonParser gsonParser = new BaseGsonParser(PacketLoadData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getPacketLoadAPI());
        requestBuilder.addParams("type", "bargain");
        requestBuilder.addParams("share_id", this.bargainId);
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(new PacketLoadRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    /**
     * 佣金领取成功
     *
     * @param response
     */
    private void packetLoadSuccess(BaseBean response) {
        this.dismissRequestWaitingDialog();
        PacketLoadData packetLoadData = (PacketLoadData) response.getBaseData();
        // Status 0 opens a dialog with the server message and two buttons, "去聊天室" (go to chat
        // room) and "我知道了" (got it). Any other status only toasts the message.
        if (packetLoadData.getStatus() == 0) {
            String message = packetLoadData.getMessage();
            String positive = "去聊天室";
            String negative = "我知道了";
            this.showPacketDialog(TAG_PACKET_DIALOG, message, positive, negative);
        } else {
            AppExtUtils.showToastShort(this, packetLoadData.getMessage());
        }
    }

    /**
     * 佣金领取失败
     *
     * @param error
     */
    private void packetLoadError(VolleyError error) {
        // A network failure closes the waiting dialog and toasts the error message. No dialog is
        // shown.
        this.dismissRequestWaitingDialog();
        AppExtUtils.showToastShort(this, error.getMessage());
    }

    /**
     * 显示引导对话框
     */
    private void showGuideDialog() {
        // The guide shows at most once per account. The known flag is set and saved before the
        // dialog opens, so later loads skip it even if the dialog is closed at once. The
        // KEY_IS_DISABLE_GUIDE extra suppresses it entirely.
        AccountInfo accountInfo = GlobalVariable.getInstance().getAccountInfo();
        if (!this.isDisableGuide && !accountInfo.isKnownTransactedPacket()) {
            accountInfo.setKnownTransactedPacket(true);
            GlobalVariable.getInstance().saveAccountInfo();
            this.showGuideDialog(R.drawable.packet_guide_order);
        }
    }

    /**
     * 显示引导对话框
     *
     * @param drawableResId
     */
    private void showGuideDialog(int drawableResId) {
        // Any guide dialog already open is dismissed and its reference dropped before a new one
        // replaces it, so guides do not stack. The activity TAG serves as the fragment tag.
        if (this.guideDialogFragment != null) {
            this.guideDialogFragment.dismiss();
            this.guideDialogFragment = null;
        }
        this.guideDialogFragment = PacketGuideDialogFragment.newInstance(drawableResId);
        this.guideDialogFragment.show(this.getSupportFragmentManager(), TAG);
    }

    /**
     * 显示佣金对话框
     *
     * @param tag
     * @param message
     * @param positive
     * @param negative
     */
    private void showPacketDialog(String tag, String message, String positive, String negative) {
        // The tag given to show is the one the click handlers later compare against
        // TAG_PACKET_DIALOG through the "tag" entry of the result bundle.
        BargainPacketDialogFragment dialogFragment = BargainPacketDialogFragment.newInstance(message, positive, negative);
        dialogFragment.setOnBargainPacketDialogListener(new OnBargainPacketDialogListenerImpl());
        dialogFragment.show(this.getSupportFragmentManager(), tag);
    }

    /**
     * 显示佣金对话框-点击确认
     *
     * @param dialogFragment
     * @param resultBundle
     */
    private void onPacketDialogPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        // The positive button opens the chat list for this bargain, then finishes this activity.
        dialogFragment.dismiss();
        String tag = resultBundle.getString("tag");
        if (TAG_PACKET_DIALOG.equals(tag)) {
            this.startBargainChatListActivity();
            this.finish();
        }
    }

    /**
     * 显示佣金对话框-点击取消
     *
     * @param dialogFragment
     * @param resultBundle
     */
    private void onPacketDialogNegativeClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        // The negative button only closes the dialog. The tag check leads to no further action.
        dialogFragment.dismiss();
        String tag = resultBundle.getString("tag");
        if (TAG_PACKET_DIALOG.equals(tag)) {
        }
    }

    /**
     * 显示分享对话框
     *
     * @param tag
     * @param title
     * @param description
     * @param shareUrl
     * @param thumbUrl
     */
    private void showShareDialog(String tag, String title, String description, String shareUrl, String thumbUrl) {
        // Nothing happens while isPaused() reports true, so a share request made then is dropped.
        // Any earlier share dialog is dismissed before a new one is created.
        if (!this.isPaused()) {
            if (this.shareDialogFragment != null) {
                this.shareDialogFragment.dismiss();
                this.shareDialogFragment = null;
            }
            // The array {1, 2} gives the share types offered. onShareSuccess branches on those
            // same two values read from "share_type". thumbUrl is null when called from
            // onShareItemClick.
            this.shareDialogFragment = SharedShareDialogFragment.newInstance(new int[]{1, 2}, title,
                    description, shareUrl, thumbUrl);
            this.shareDialogFragment.setOnShareDialogListener(new OnShareDialogListenerImpl());
            this.shareDialogFragment.show(this.getSupportFragmentManager(), tag);
            // isShareShowing is set only after show, and onResume needs it, together with
            // isShareNeedDismiss, before replaying a deferred dismissal.
            this.isShareShowing = true;
        }
    }

    /**
     * 隐藏分享对话框
     */
    private void dismissShareDialog() {
        // While paused, dismissal is deferred by setting the flag, and onResume queues it again.
        // Otherwise the dialog is dismissed and both flags are cleared.
        if (this.isPaused()) {
            this.isShareNeedDismiss = true;
        } else {
            if (this.shareDialogFragment != null) {
                this.shareDialogFragment.dismiss();
            }
            this.isShareShowing = false;
            this.isShareNeedDismiss = false;
        }
    }

    /**
     * 显示分享对话框-分享成功
     *
     * @param dialogFragment
     * @param resultBundle
     */
    private void onShareSuccess(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        // Dismissal is queued first on every outcome, so when type 2 later queues the packet load,
        // the handler runs dismissal ahead of it. For example, with getIs_pocket() at 1 and
        // share_type 2, the packet claim starts instead of a success toast. Share types other than
        // 1 and 2 do nothing when getIs_pocket() is 1.
        this.handler.sendEmptyMessage(MESSAGE_DISMISS_SHARE);
        String tag = resultBundle.getString("tag");
        int shareType = resultBundle.getInt("share_type");
        if (TAG_SHARE_DIALOG.equals(tag)) {
            if (this.solutionTransactedData != null && this.solutionTransactedData.getIs_pocket() == 1) {
                if (1 == shareType) {
                    AppExtUtils.showToastShort(this, "分享成功");
                } else if (2 == shareType) {
                    this.handler.sendEmptyMessage(MESSAGE_EXECUTE_PACKET_LOAD);
                }
            } else {
                AppExtUtils.showToastShort(this, "分享成功");
            }
        }
    }

    /**
     * 显示分享对话框-分享失败
     *
     * @param dialogFragment
     * @param resultBundle
     */
    private void onShareFailure(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        // Queues dismissal. A failure from the share dialog shows the same cancel toast as
        // onShareCancel.
        this.handler.sendEmptyMessage(MESSAGE_DISMISS_SHARE);
        String tag = resultBundle.getString("tag");
        if (TAG_SHARE_DIALOG.equals(tag)) {
            AppExtUtils.showToastShort(this, "分享取消");
        }
    }

    /**
     * 显示分享对话框-分享取消
     *
     * @param dialogFragment
     * @param resultBundle
     */
    private void onShareCancel(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        // Queues dismissal, then toasts only when the callback came from the share dialog's tag.
        this.handler.sendEmptyMessage(MESSAGE_DISMISS_SHARE);
        String tag = resultBundle.getString("tag");
        if (TAG_SHARE_DIALOG.equals(tag)) {
            AppExtUtils.showToastShort(this, "分享取消");
        }
    }

    /**
     * 开启竞价聊天室Activity
     */
    private void startBargainChatListActivity() {
        Intent intent = new Intent(this, BargainChatListActivity.class);
        // The literal key "bargain_id" has the same value as KEY_BARGAIN_ID.
        intent.putExtra("bargain_id", this.bargainId);
        this.startActivity(intent);
    }

    /**
     * 显示分享对话框
     */
    private void onShareItemClick() {
        // Clicks are ignored until data has loaded and carries getWechat_params(). The title,
        // description and URL all come from that object.
        if (this.solutionTransactedData != null && this.solutionTransactedData.getWechat_params() != null) {
            String title = this.solutionTransactedData.getWechat_params().getTitle();
            String description = this.solutionTransactedData.getWechat_params().getDescription();
            String shareUrl = this.solutionTransactedData.getWechat_params().getUrl();
            this.showShareDialog(TAG_SHARE_DIALOG, title, description, shareUrl, null);
        }
    }

    /**
     * 联系买家
     */
    private void onContactItemClick() {
        // Records the "BARGAIN_CONTACT" event, then passes the buyer's phone to callFun.
        // solutionTransactedData is non-null here because this click listener is attached only
        // after the data is stored.
        GlobalVariable.getInstance().umengEvent(this, "BARGAIN_CONTACT");
        UserBean buyerBean = this.solutionTransactedData.getBuyerBean();
        GlobalVariable.getInstance().callFun(this, buyerBean.getPhone());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Only the contact layout's id is handled. Clicks on any other view that uses this
        // listener are ignored.
        switch (v.getId()) {
            case R.id.solution_transacted_contact_layout:
                this.onContactItemClick();
                break;
        }
    }

    /**
     * 分享监听器-实现
     */
    private class OnShareDialogListenerImpl implements SharedShareDialogFragment.OnShareDialogListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onShareSuccess(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            // Forwards to the activity method of the same name, which queues dismissal and then
            // reacts to the share type.
            BargainSolutionTransactedActivity.this.onShareSuccess(dialogFragment, resultBundle);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onShareFailure(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            // Forwards a failed share to the activity, which queues dismissal and toasts.
            BargainSolutionTransactedActivity.this.onShareFailure(dialogFragment, resultBundle);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onShareCancel(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            // Forwards a cancelled share to the activity, with the same dismissal and toast as a
            // failure.
            BargainSolutionTransactedActivity.this.onShareCancel(dialogFragment, resultBundle);
        }
    }

    /**
     * 竞价佣金对话框监听器-实现
     */
    private class OnBargainPacketDialogListenerImpl implements BargainPacketDialogFragment.OnBargainPacketDialogListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            // Forwards the positive button, which can open the chat list and finish this activity.
            BargainSolutionTransactedActivity.this.onPacketDialogPositiveClick(dialogFragment, resultBundle);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onNegativeClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            // Forwards the negative button, which only closes the dialog.
            BargainSolutionTransactedActivity.this.onPacketDialogNegativeClick(dialogFragment, resultBundle);
        }
    }

    /**
     * 处理扩展类
     */
    private static class HandlerExt extends Handler {

        /**
         * 弱引用
         */
        private WeakReference<BargainSolutionTransactedActivity> activityWeakReference;

        /**
         * @param activity
         */
        public HandlerExt(BargainSolutionTransactedActivity activity) {
            // Only a weak reference is held, so a message still queued does not keep a finished
            // activity reachable.
            this.activityWeakReference = new WeakReference<BargainSolutionTransactedActivity>(activity);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void handleMessage(Message msg) {
            // get() returns null once the activity has been collected. The message is then dropped
            // instead of touching dead views.
            BargainSolutionTransactedActivity activity = this.activityWeakReference.get();
            if (activity != null) {
                // Three message codes are handled; any other what value is ignored.
                switch (msg.what) {
                    case MESSAGE_EXECUTE_PACKET_LOAD:
                        activity.executePacketLoad();
                        break;
                    case MESSAGE_SHOW_GUIDE:
                        activity.showGuideDialog();
                        break;
                    case MESSAGE_DISMISS_SHARE:
                        activity.dismissShareDialog();
                        break;
                }
            }
        }
    }

    /**
     * 初始化请求的处理者
     */
    private class InitRequestHandler implements RequestListener.RequestHandler<BaseBean> {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onResponse(BaseBean response) {
            // A successful initial load stores and binds the data through initSuccess.
            BargainSolutionTransactedActivity.this.initSuccess(response);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed initial load closes the waiting dialog and toasts the error.
            BargainSolutionTransactedActivity.this.initError(error);
        }
    }

    /**
     * 佣金领取请求的处理者
     */
    private class PacketLoadRequestHandler implements RequestListener.RequestHandler<BaseBean> {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onResponse(BaseBean response) {
            // A claim response is routed to packetLoadSuccess, which branches on its status.
            BargainSolutionTransactedActivity.this.packetLoadSuccess(response);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed claim request closes the waiting dialog and toasts.
            BargainSolutionTransactedActivity.this.packetLoadError(error);
        }
    }

    /**
     * 异步图片加载接口-实现
     */
    private class ImageCallbackImpl implements AsyncImageLoader.ImageCallback {

        /**
         * 图片视图
         */
        private ImageView imageView;

        /**
         * 默认图片ID
         */
        private int defaultResId;

        /**
         * @param imageView
         * @param defaultResId
         */
        public ImageCallbackImpl(ImageView imageView, int defaultResId) {
            // The callback keeps the target view and the fallback resource, so the fallback is
            // still available when the load yields nothing.
            this.imageView = imageView;
            this.defaultResId = defaultResId;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void imageLoaded(Drawable imageDrawable) {
            // A null drawable means no image was obtained, so the fallback resource is shown
            // instead of leaving the view empty.
            if (imageDrawable == null) {
                this.imageView.setImageResource(this.defaultResId);
            } else {
                this.imageView.setImageDrawable(imageDrawable);
            }
        }
    }
}

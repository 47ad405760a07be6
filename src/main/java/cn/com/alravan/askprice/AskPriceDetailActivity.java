/*
 * Loads one price inquiry by the "id" intent extra, shows it in the layout that matches its status
 * code, and lets the user send a price reply and then an auto-reply setup. getInitData posts the
 * id, keeps the response in askPriceDetailBean and posts INITVIEW to mHandler, whose initView
 * fills the header and calls changeStatus to inflate one of six ViewStubs and run the Chronometer
 * countdown. A reply form that passes the checks in onClick fills submitParam and calls
 * submitReply, whose response opens a two-button dialog; its positive button calls executeSubmit,
 * which on success finishes and opens the success page. isPaused defers that dialog to onResume,
 * and onActivityResult handles request code 0 (promotion text) and 1 (appended offer, status 3).
 */
package cn.com.alravan.askprice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.beans.AskPriceDetailBean;
import cn.com.alravan.beans.AskPriceReplyBean;
import cn.com.alravan.beans.Model;
import cn.com.alravan.beans.PromotionTemplateListBaseBean;
import cn.com.alravan.dialog.SharedDoubleDialogFragment;
import cn.com.alravan.dialog.SharedWaitingDialogFragment;
import cn.com.alravan.mine.AddOrUpdateTemplateActivity;
import cn.com.alravan.mine.PromotionTemplateListActivity;
import cn.com.alravan.mine.ReplyModelDetailSingleActivity;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.ReplyModelSubmitData;
import cn.com.alravan.model.ReplyModelSubmitParam;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.util.Util;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.TimeExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.AskPriceDetailTableGridView;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.HomeWebView;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Every view wired with setOnClickListener(this) lands in onClick, which dispatches on the view
 * id.
 */
public class AskPriceDetailActivity extends SubPageFragmentActivity implements View.OnClickListener {
    /**
     * Also used as the request tag in executeSubmit and as the fragment tag of the waiting dialog.
     */
    public static final String TAG = AskPriceDetailActivity.class.getSimpleName();

    /**
     * Fragment tag of the post-reply dialog; both button handlers act only when the result
     * bundle's "tag" equals this value.
     */
    private static final String TAG_REPLY_DIALOG = "reply_dialog";
    /**
     * The what codes that mHandler's dispatchMessage switches on.
     */
    private static final int INITVIEW = 1000;
    private static final int STOPANIM = 1001;
    private static final int STARTANIM = 1002;

    /**
     * These bounds are checked against Util.strCharacterCount at twice their value, so the
     * accepted counter range is 20 to 280 and the on-screen counter shows half the count.
     */
    private final int MAX_COUNT = 140;
    private final int MIN_COUNT = 10;

    /**
     * Set by the submitReply response; the dialog handlers, onResume and submitSuccess read it, so
     * those paths assume a reply has already come back.
     */
    private AskPriceReplyBean replyBean;
    /**
     * The waiting dialog currently shown by showWaitingDialog, if any.
     */
    private SharedWaitingDialogFragment waitingDialogFragment;
    /**
     * Filled by onClick only after every form check passes; executeSubmit reads it, and the
     * positive dialog handler submits only when it is non-null.
     */
    private ReplyModelSubmitParam submitParam;

    /**
     * True between onPause and onResume; fragment dialogs are neither shown nor dismissed while it
     * is set.
     */
    private boolean isPaused = false;
    // The reply dialog's positive label while its showing waits for resume, else null
    private String pendingReplyPositive = null;

    /**
     * Used by getInitData and submitReply; executeSubmit goes through the global queue. onDestroy
     * stops it.
     */
    private RequestQueue queue = null;
    /**
     * Set to null in onDestroy, so network callbacks that check it stop posting work to a
     * destroyed screen.
     */
    private Handler mHandler = null;
    /**
     * Null until the detail response arrives; most handlers dereference it, so they rely on
     * INITVIEW having already run.
     */
    private AskPriceDetailBean askPriceDetailBean = null;

    //报价状态显示的视图
    private ViewStub waitReply = null; //正在等待回复
    private ViewStub waitLook = null; // 意向客户，等待查看
    private ViewStub enableSuperaddition = null; //可以追加（未用完）
    private ViewStub superaddition = null; //已追加（用完）
    private ViewStub missReply = null; //已错过回复
    private ViewStub missSuperaddition = null; //错过追加

    /**
     * changeStatus hides this layout before inflating the next stub, so older state layouts stay
     * in the hierarchy but are GONE.
     */
    private View mainView = null; //资源view
    /**
     * Status code of the layout now shown, -1 before the first changeStatus call; each case checks
     * it because a ViewStub can be inflated only once.
     */
    private int status = -1;

    //时间
    private Chronometer chronometer = null;

    //报价相关信息
    private EditText myPriceEditText = null;
    private EditText preferentialEditText = null;
    private TextView fontNumTextView = null;
    private CheckBox haveCar = null;
    private CheckBox loan = null;
    private CheckBox insurance = null;
    private CheckBox ornament = null;
    private CheckBox substitute = null;
    private LinearLayout preferentialLayout = null;
    /**
     * Points at the form's date text in state 0, but initMyReply reassigns it to the read-only
     * expiry text of the state it fills.
     */
    private TextView expireTime = null;
    /**
     * The expiry value sent as price_expire_time; it starts as show_date and changes when a date
     * is picked in showExpireTime.
     */
    private long priceExpireTime = 0;

    //对话框的全局变量
    private CustomDialog customDialog = null;
    /**
     * Built once by showInsuranceDialog and reused, so the entered discount stays in
     * insuranceEditText between openings.
     */
    private Dialog insuranceDialog = null;
    /**
     * Reused by showSubmitReplyConfirm, which replaces its content view on each call.
     */
    private Dialog ConfirmDialog = null;
    private EditText insuranceEditText = null;
    /**
     * Written by the expireTimeAdapter constructor; the picker's click handler maps the clicked
     * position to an entry of this list.
     */
    private List<Long> dates = null;

    /**
     * Height of the root view at the first layout pass, -1 until then; later heights are compared
     * with it.
     */
    private int rootViewH = -1;
    /**
     * Set when the root height differs from its first value and cleared only when
     * dispatchTouchEvent hides the keyboard.
     */
    private boolean isKeyboardShow = false;

    /**
     * Fetched lazily on the first keyboard hide.
     */
    private InputMethodManager imm = null;

    /**
     * Discount text accepted by the insurance dialog, null after its cancel; submitReply sends it
     * as "discount" only while insurance is checked.
     */
    private String insuranceStr = null;

    private RelativeLayout firstReplyLayout;

    private ImageView firstReplyImageView;

    private AnimationDrawable animationDrawable;

    /**
     * Sum of frame durations in milliseconds, used as the delay before STOPANIM; STARTANIM adds to
     * it without resetting.
     */
    private int duration = 0;

    private AskPriceDetailTableGridView gridView = null;

    /**
     * The bottom bar views assigned by assignBottomView; their label and click action depend on
     * the status code.
     */
    private TextView buttonText;
    private TextView replySubmit;
    private View autoReplyLayout;
    private View bottomLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.askpricedetail_layout);
        setTitle("客户询价");
        queue = Volley.newRequestQueue(this);
        // This Handler is created on the main thread in onCreate, so every view update below runs
        // on the UI thread even when the post comes from a network callback.
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                case INITVIEW:
                    // Draws from the field that the detail response stored just before posting
                    // this message.
                    initView(askPriceDetailBean);
                    break;
                case STOPANIM:
                    // Ends the first-reply animation and hides its overlay.
                    animationDrawable.stop();
                    firstReplyLayout.setVisibility(View.GONE);
                    break;
                case STARTANIM:
                    // Sums the frame times and stops after that total; e.g. 10 frames of 100 ms
                    // give duration 1000, so STOPANIM arrives one pass after start.
                    animationDrawable = (AnimationDrawable) firstReplyImageView.getBackground();
                    for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                        duration += animationDrawable.getDuration(i);
                    }
                    animationDrawable.start();
                    // mHandler can already be null here if onDestroy ran.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(STOPANIM, duration);
                    }
                    break;
                }
            }
        };
        // Each stub is inflated at most once, by the matching case in changeStatus.
        waitReply = (ViewStub) findViewById(R.id.vs_waitReply);
        waitLook = (ViewStub) findViewById(R.id.vs_waitLook);
        enableSuperaddition = (ViewStub) findViewById(R.id.vs_enableSuperaddition);
        superaddition = (ViewStub) findViewById(R.id.vs_superaddition);
        missReply = (ViewStub) findViewById(R.id.vs_missReply);
        missSuperaddition = (ViewStub) findViewById(R.id.vs_missSuperaddition);

        // Both listeners of the detail request dismiss this dialog, on success and on error.
        showProgressDialog(false, true);
        getInitData();

        // The first child of the content frame is the inflated activity layout, whose height
        // shrinks when the soft keyboard resizes the window.
        final View rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);

        // The first layout pass records the height; any later pass with another height flags the
        // keyboard as shown, e.g. 1800 recorded then 1100 measured sets isKeyboardShow.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rootViewH == -1)
                {
                    rootViewH = rootView.getHeight();
                }

                if (!isKeyboardShow && rootViewH != rootView.getHeight()) {
                    isKeyboardShow = true;
                }
            }
        });
    }

    /**
     * Posts ask_price_id to the detail API; success stores the bean and defers view setup to
     * INITVIEW, while an error only drops the progress dialog and leaves the page unfilled.
     */
    private void getInitData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ask_price_id", getIntent().getStringExtra("id"));

        GsonRequest<AskPriceDetailBean> gsonRequest = new GsonRequest<AskPriceDetailBean>(
            this,
            Request.Method.POST,
            ((GlobalVariable) getApplication()).getAskPriceDetailAPI(),
            AskPriceDetailBean.class,
            new Response.Listener<AskPriceDetailBean>() {
                @Override
                public void onResponse(AskPriceDetailBean response) {
                    // The progress dialog is dropped before the bean is stored and INITVIEW is
                    // posted.
                    dismissProgressDialog();
                    askPriceDetailBean = response;
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(INITVIEW);
                    }
                }
            },
            new GsonErrorListener(this) {
                @Override
                public void onGsonErrorRespinse(VolleyError error) {
                    dismissProgressDialog();
                }
            },
            params);
        queue.add(gsonRequest);
    }

    /**
     * Fills the header and demand grid from the response, then calls changeStatus and, when
     * present, shows the model dialog; it expects user, city and model objects to be non-null.
     */
    private void initView(AskPriceDetailBean bean) {
        AskPriceDetailBean.DetailBean detailBean = bean.getData();
        // The auto-reply banner shows only for status 0 with a reply_demand; both branches look up
        // the same view so autoReplyLayout is always assigned.
        if(detailBean.getStatus() == 0 && detailBean.getReply_demand() != null){
            autoReplyLayout = findViewById(R.id.askprice_autoreply_layout);
            autoReplyLayout.setVisibility(View.VISIBLE);
        }else{
            autoReplyLayout = findViewById(R.id.askprice_autoreply_layout);
            autoReplyLayout.setVisibility(View.GONE);
        }
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rl_titleLayout);
        titleLayout.setVisibility(View.VISIBLE);
        ImageView userIcon = (ImageView) findViewById(R.id.iv_userIcon);
        loadImage(detailBean.getUser().getAvatar(), userIcon);
        TextView userName = (TextView) findViewById(R.id.tv_userName);
        userName.setText(detailBean.getUser().getName());
        TextView location = (TextView) findViewById(R.id.tv_location);
        // A blank city name hides the location marker and shows a fixed source label instead.
        if (StringUtils.isBlank(detailBean.getUser().getCity().getName())) {
            findViewById(R.id.locationSign).setVisibility(View.GONE);
            location.setText("来自网站");
        }
        else {
            location.setText(detailBean.getUser().getCity().getName());
        }
        // Must be assigned before changeStatus, which reads the chronometer in most states.
        chronometer = (Chronometer) findViewById(R.id.ch_time);

        TextView seriesName = (TextView) findViewById(R.id.tv_seriesName);
        seriesName.setText(detailBean.getModel().getSeries().getName());
        TextView askPriceTime = (TextView) findViewById(R.id.tv_askPriceTime);
        askPriceTime.setText(detailBean.getCreate_time());
        TextView modelName = (TextView) findViewById(R.id.tv_modelName);
        modelName.setText(detailBean.getModel().getFull_name());
        TextView carPrice = (TextView) findViewById(R.id.tv_carPrice);
        // The model price arrives as a string and is parsed here; a value that is not a number
        // throws NumberFormatException.
        carPrice.setText(getString(R.string.ask_price_detail_price, Util.formatNumber(
                    Float.valueOf(detailBean.getModel().getPrice()).floatValue(), 2, 2)));
        // Without a min_price the network price view keeps its layout text.
        if (StringUtils.isNotBlank(detailBean.getMin_price())) {
            TextView minPrice = (TextView) findViewById(R.id.tv_networkPrice);
            minPrice.setText(Html.fromHtml(getString(R.string.ask_price_detail_network_price,
                        detailBean.getMin_price())));
        }
        if (detailBean.getBuy_car_demand() != null && detailBean.getBuy_car_demand().size() > 0) {
            gridView = (AskPriceDetailTableGridView) findViewById(R.id.gv_demand);
            // Pads an odd-length list with an empty entry, e.g. 3 demands become 4 with a blank
            // last cell.
            if( detailBean.getBuy_car_demand().size()%2 > 0 ){
                detailBean.getBuy_car_demand().add("");
            }
            AskPriceDetailGridViewAdapter gridViewAdapter = new AskPriceDetailGridViewAdapter(this, detailBean.getBuy_car_demand());
            gridView.setAdapter(gridViewAdapter);
            findViewById(R.id.ll_demand).setVisibility(View.VISIBLE);
        }
        // Runs before the first-reply views are looked up, and assignBottomView inside it may show
        // the bottom bar.
        changeStatus(detailBean);
        firstReplyLayout = (RelativeLayout) findViewById(R.id.rl_firstReply);
        firstReplyImageView = (ImageView) findViewById(R.id.iv_firstReply);

        //模板弹出框
        showModelDialog(askPriceDetailBean);
    }

    /**
     * Shows the layout for the bean's status code; each case runs only when that code differs from
     * the one shown, hides the old layout, inflates its stub and sets the chronometer.
     */
    private void changeStatus(final AskPriceDetailBean.DetailBean bean) {
        if (chronometer != null) {
            // Stopping first keeps a previous tick listener from acting on the new state.
            chronometer.stop();
        }
        switch (bean.getStatus()) {
        case 0: // 正在等待回复
            if (status != 0) {
                status = 0;
                if (mainView != null) {
                    mainView.setVisibility(View.GONE);
                }
                // inflate returns the inflated view, which becomes the layout later hidden on the
                // next state change.
                mainView = waitReply.inflate();
                initWaitReply(mainView, askPriceDetailBean.getData());

                // Sets the first text at once, since the tick listener only fires after start.
                chronometer.setText(Util.secToTime(bean.getRemainingSecond()));
                chronometer.setTextColor(getResources().getColor(R.color.red_color));

                chronometer.setTextSize(20);
                // Each tick (about once a second) re-reads getRemainingSecond; at zero or below it
                // stops and shows the missed text but leaves the status at 0.
                chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        long time = bean.getRemainingSecond();
                        chronometer.setText(Util.secToTime(time));
                        if (time <= 0) {
                            chronometer.stop();
                            chronometer.setText("已错过回复");
                            chronometer.setTextColor(getResources().getColor(R.color.red_color));
                            chronometer.setTextSize(14);
                        }
                    }
                });
                chronometer.start();
            }
            break;
        case 1: // 意向客户，等待查看
            if (status != 1) {
                status = 1;
                if (mainView != null) {
                    mainView.setVisibility(View.GONE);
                }
                mainView = waitLook.inflate();
                initWaitLook(mainView, askPriceDetailBean.getData());

                // States 1 and 3 have no countdown, so the chronometer is hidden.
                chronometer.setVisibility(View.INVISIBLE);
            }
            break;
        case 2: // 可以追加（未用完）
            if (status != 2) {
                status = 2;
                if (mainView != null) {
                    mainView.setVisibility(View.GONE);
                }
                mainView = enableSuperaddition.inflate();
                initEnableSuperaddition(mainView, askPriceDetailBean.getData());

                //底部button
                assignBottomView(bean);

                chronometer.setText(Util.secToTime(bean.getRemainingSecond()));
                chronometer.setTextColor(getResources().getColor(R.color.yellow_color));

                chronometer.setTextSize(20);
                // When time runs out the bean is switched to status 5 and changeStatus is
                // re-entered; since status is still 2, case 5 replaces this layout with the
                // missed-append one.
                chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        long time = bean.getRemainingSecond();
                        chronometer.setText(Util.secToTime(time));
                        if (time <= 0) {
                            chronometer.stop();
                            bean.setStatus(5);
                            changeStatus(bean);
                        }
                    }
                });
                chronometer.start();
            }
            break;
        case 3: // 已追加（用完）
            if (status != 3) {
                status = 3;
                if (mainView != null) {
                    mainView.setVisibility(View.GONE);
                }
                mainView = superaddition.inflate();
                initSuperaddition(mainView, askPriceDetailBean.getData());

                chronometer.setVisibility(View.INVISIBLE);
            }
            break;
        case 4: // 已错过回复
            if (status != 4) {
                status = 4;
                if (mainView != null) {
                    mainView.setVisibility(View.GONE);
                }
                // State 4 inflates its stub without filling any fields; its only dynamic part is
                // the bottom bar.
                mainView = missReply.inflate();

                chronometer.setText("已错过回复");
                chronometer.setTextColor(getResources().getColor(R.color.red_color));
                chronometer.setTextSize(14);

                //底部button
                assignBottomView(bean);
            }
            break;
        case 5: // 错过追加
            if (status != 5) {
                status = 5;
                if (mainView != null) {
                    mainView.setVisibility(View.GONE);
                }
                mainView = missSuperaddition.inflate();
                initMissSuperaddition(mainView, askPriceDetailBean.getData());

                chronometer.setText("已错过追加");
                chronometer.setTextColor(getResources().getColor(R.color.red_color));
                chronometer.setTextSize(14);
            }
            break;
        default:
            break;
        }
    }

    // 正在等待回复
    private void initWaitReply(View view, final AskPriceDetailBean.DetailBean bean) {
        myPriceEditText = (EditText) view.findViewById(R.id.et_myPrice);
        RelativeLayout expireTimeLayout = (RelativeLayout) view.findViewById(R.id.rl_expireTimeLayout);
        expireTimeLayout.setOnClickListener(this);
        expireTime = (TextView) view.findViewById(R.id.tv_expireTime);
        // Displayed as yyyy-MM-dd; the submit check later parses this same text back into a date.
        expireTime.setText(Util.changeDate(bean.getShow_date(), "yyyy-MM-dd"));
        priceExpireTime = bean.getShow_date();

        haveCar = (CheckBox) view.findViewById(R.id.cb_haveCar);
        haveCar.setOnClickListener(this);
        loan = (CheckBox) view.findViewById(R.id.cb_loan);
        loan.setOnClickListener(this);
        insurance = (CheckBox) view.findViewById(R.id.cb_insurance);
        insurance.setOnClickListener(this);
        ornament = (CheckBox) view.findViewById(R.id.cb_ornament);
        ornament.setOnClickListener(this);
        substitute = (CheckBox) view.findViewById(R.id.cb_substitute);
        substitute.setOnClickListener(this);

        preferentialLayout = (LinearLayout) view.findViewById(R.id.ll_addPreferential);
        preferentialLayout.setOnClickListener(this);
        replySubmit = (TextView) view.findViewById(R.id.submit_reply);
        // The submit label depends on whether a reply template exists.
        if(bean.getReply_demand() == null){
            replySubmit.setText("回复");
        }else{
            replySubmit.setText("立即回复");
        }
        replySubmit.setOnClickListener(this);

        //填写报价
        fontNumTextView = (TextView) findViewById(R.id.tv_fontNum);
        preferentialEditText = (EditText) findViewById(R.id.et_Preferential);
        preferentialEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows half of strCharacterCount and turns red above 280, e.g. a
                // count of 300 shows "150/140" in red.
                int strCount = Util.strCharacterCount(preferentialEditText.getText().toString().trim());
                fontNumTextView.setText(strCount / 2 + "/140");
                if (strCount > (MAX_COUNT * 2)) {
                    fontNumTextView.setTextColor(getResources().getColor(R.color.red_color));
                } else {
                    fontNumTextView.setTextColor(getResources().getColor(R.color.gray_color2));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        AskPriceDetailBean.ReplyDemand replyDemand = bean.getReply_demand();
        // Pre-fills the form from the saved reply template; the date text changes here, but
        // priceExpireTime, which submitReply sends, keeps the show_date value until a date is
        // picked.
        if(replyDemand != null){
            AskPriceDetailBean.ReplyDemand.AllExtends allExtends = replyDemand.getAll_extends();

            myPriceEditText.setText(replyDemand.getPrice());
            expireTime.setText(replyDemand.getPrice_expire_at());
            haveCar.setChecked(allExtends.isCar());
            loan.setChecked(allExtends.isLoan());
            insurance.setChecked(allExtends.isInsurance());
            ornament.setChecked(allExtends.isDeco());
            substitute.setChecked(allExtends.isReplace());
            preferentialEditText.setText(replyDemand.getContent());
        }
    }

    // 意向客户，等待查看
    private void initWaitLook(View view, AskPriceDetailBean.DetailBean bean) {
        // The waiting-for-view state shows only the sent reply.
        initMyReply(view, bean.getReply());
    }

    // 可以追加（未用完）
    private void initEnableSuperaddition(View view, final AskPriceDetailBean.DetailBean bean) {
        // Shows the sent reply and the buyer's rating.
        initMyReply(view, bean.getReply());
        initSatisfaction(view, bean.getBuyer_read());
    }

    // 已追加（用完）
    private void initSuperaddition(View view, AskPriceDetailBean.DetailBean bean) {
        initMyReply(view, bean.getReply());
        initSatisfaction(view, bean.getBuyer_read());

        assignBottomView(bean);

        TextView createTime = (TextView) view.findViewById(R.id.tv_createTime);
        createTime.setText(bean.getAdd_reply().getCreate_time());
        TextView content = (TextView) view.findViewById(R.id.tv_superadditionContent);
        content.setText(bean.getAdd_reply().getContent());
    }

    // 错过追加
    private void initMissSuperaddition(View view, final AskPriceDetailBean.DetailBean bean) {
        // Same content as the appendable state, inside the missed-append layout.
        initMyReply(view, bean.getReply());
        initSatisfaction(view, bean.getBuyer_read());
    }

    /**
     * Fills the sent-reply block; term i goes into the view whose id is "terms_text_" + i,
     * resolved at runtime, so the layout must define one id per possible term.
     */
    private void initMyReply(View view, AskPriceDetailBean.Reply bean) {
        TextView createTime = (TextView) view.findViewById(R.id.tv_myReplyCreateTime);
        createTime.setText(bean.getCreate_time());

        TextView myPrice = (TextView) view.findViewById(R.id.tv_myPrice);
        myPrice.setText(getString(R.string.ask_price_detail_myprice, bean.getPrice()));
        expireTime = (TextView) view.findViewById(R.id.tv_expireTime);
        expireTime.setText(getString(R.string.ask_price_detail_expiretime,
                    bean.getPrice_expire_time()));
        List<String> terms = bean.getSales_terms();
        if (terms != null && !terms.isEmpty()) {
            for (int i = 0; i < terms.size(); i++) {
                // getIdentifier returns 0 for an unknown name, which would make tempView null,
                // e.g. a term index without a matching id.
                TextView tempView = (TextView) view.findViewById(getResources().getIdentifier("terms_text_" + i, "id", getPackageName()));
                tempView.setText(terms.get(i));
                tempView.setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.ll_salesTerms).setVisibility(View.VISIBLE);
            // The second term row shows only past four terms, e.g. 6 terms fill terms_text_0 to 5
            // and show both rows.
            if (terms.size() > 4) {
                view.findViewById(R.id.ll_salesTermsTow).setVisibility(View.VISIBLE);
            }
        }
        else {
            view.findViewById(R.id.ll_salesTerms).setVisibility(View.GONE);
            view.findViewById(R.id.ll_salesTermsTow).setVisibility(View.GONE);
        }
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        // A blank reply text hides the content view.
        if (StringUtils.isNotBlank(bean.getContent())) {
            content.setText(bean.getContent());
        }
        else {
            content.setVisibility(View.GONE);
        }
    }

    /**
     * Satisfaction 0 means not rated and shows the notice; 1 to 5 set the stars and a label, and
     * other values set the stars but leave the layout's label text.
     */
    private void initSatisfaction(View view, AskPriceDetailBean.BuyerRead bean) {
        TextView createTime = (TextView) view.findViewById(R.id.tv_satisfactionCreateTime);
        createTime.setText(bean.getCreate_time());
        if (bean.getSatisfaction() == 0) {
            TextView noSatisfaction = (TextView) view.findViewById(R.id.tv_noSatisfaction);
            noSatisfaction.setVisibility(View.VISIBLE);
        }
        else {
            LinearLayout satisfactionLayout = (LinearLayout) view.findViewById(R.id.ll_satisfaction);
            RatingBar startBar = (RatingBar) view.findViewById(R.id.scoreRB);
            startBar.setRating(bean.getSatisfaction());
            TextView satisfactionText = (TextView) view.findViewById(R.id.tv_satisfactionText);
            switch (bean.getSatisfaction()) {
            case 1:
                satisfactionText.setText("不满意");
                break;
            case 2:
                satisfactionText.setText("还行");
                break;
            case 3:
                satisfactionText.setText("满意");
                break;
            case 4:
                satisfactionText.setText("很满意");
                break;
            case 5:
                satisfactionText.setText("超级满意");
                break;
            default:
                break;
            }

            satisfactionLayout.setVisibility(View.VISIBLE);
        }
    }

    //底部跟随布局初始化
    private void assignBottomView(AskPriceDetailBean.DetailBean detailBean) {
        // Status 2 gets the append-offer button, status 4 without a reply template gets the
        // auto-reply prompt, and every other case hides the bar; onButtonItemClick branches on the
        // same codes.
        bottomLayout = findViewById(R.id.ask_detail_bottom_layout);
        buttonText = (TextView) findViewById(R.id.ask_detail_button_text);
        // This local shadows the status field, so the check uses the bean, not the shown layout.
        int status = detailBean.getStatus();
        if (status == 2) {
            buttonText.setText("追加优惠");
            buttonText.setOnClickListener(this);
            bottomLayout.setVisibility(View.VISIBLE);
        } else if (status == 4 && detailBean.getReply_demand() == null) {
            buttonText.setText("设置自动回复，不再错过客户");
            buttonText.setOnClickListener(this);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        progressDialog = null;
        mHandler = null;
        queue.stop();
    }

    //打开追加优惠页面
    private void startAddOrUpdateTemplateActivity(){
        Intent superadditionIntent = new Intent(
                AskPriceDetailActivity.this,
                AddOrUpdateTemplateActivity.class);
        superadditionIntent.putExtra("action", 2);
        superadditionIntent.putExtra("reply_id", askPriceDetailBean.getData().getReply().getId());
        // The result comes back to onActivityResult under request code 1.
        startActivityForResult(superadditionIntent, 1);
    }

    //查看车型模板
    private void startReplyModelDetailSingleActivity(String modelId){
        Intent intent = new Intent(this, ReplyModelDetailSingleActivity.class);
        intent.putExtra("model_id", modelId);
        this.startActivity(intent);
    }

    //根据不同状态做出不同相应
    private void onButtonItemClick(){
        AskPriceDetailBean.DetailBean detailBean = askPriceDetailBean.getData();
        Model modelBean = detailBean.getModel();
        int status = detailBean.getStatus();

        switch (status) {
        case 2:
            startAddOrUpdateTemplateActivity();
            break;
        case 4:
            GlobalVariable.getInstance().umengEvent(AskPriceDetailActivity.this,
                    "OFFER_AUTO");
            startReplyModelDetailSingleActivity(modelBean.getId());
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ask_detail_button_text:
            onButtonItemClick();
            break;
        case R.id.rl_expireTimeLayout:
            ((GlobalVariable) getApplication()).umengEvent(AskPriceDetailActivity.this,
                "OFFER_VALIDITY");
            showExpireTime();
            break;
        case R.id.ll_addPreferential:
            ((GlobalVariable) getApplication()).umengEvent(AskPriceDetailActivity.this,
                "OFFER_OTHER");
            // Request code 0 comes back in onActivityResult with the chosen template's text.
            Intent addPreferentialIntent = new Intent(AskPriceDetailActivity.this,
                PromotionTemplateListActivity.class);
            addPreferentialIntent.putExtra("action", 0);
            startActivityForResult(addPreferentialIntent, 0);
            break;
        // A CheckBox toggles itself before its click listener runs, so by now the box already
        // shows its new state; all five log the same event.
        case R.id.cb_haveCar:// 有车
        case R.id.cb_loan:// 贷款
        case R.id.cb_insurance:// 保险
        case R.id.cb_ornament:// 装潢
        case R.id.cb_substitute:// 置换
            ((GlobalVariable) getApplication()).umengEvent(AskPriceDetailActivity.this,
                "OFFER_ENQUIRY");
            // Only insurance opens the discount dialog, whose buttons then set the final checked
            // state.
            if (v.getId() == R.id.cb_insurance) {
                showInsuranceDialog();
            }
            break;
        case R.id.submit_reply:// 回复
            //先校验价格、时间、是否填写优惠。(价格不能为空且是非0的数字，有效期必填，优惠必填，长度10-140)
            String tempPrice = myPriceEditText.getText().toString();
            String tempExpire = expireTime.getText().toString();
            if (StringUtils.isBlank(tempPrice)) {
                messageDialog.showDialogMessage("请输入您的报价");
                break;
            }
            // Rejects text that is not a number and any value equal to zero, e.g. "abc" or "0.00".
            if(!NumberUtils.isNumber(tempPrice) ||
                NumberUtils.compare(NumberUtils.createFloat(tempPrice).floatValue(), 0) == 0){
                messageDialog.showDialogMessage("请正确输入您的报价");
                break;
            }
            if(StringUtils.isBlank(tempExpire)){
                messageDialog.showDialogMessage("请选择有效期");
                break;
            }

            // The expiry text must also parse as a date, not merely be non-blank.
            if(TimeExtUtils.getDate(tempExpire) == null)
            {
                messageDialog.showDialogMessage("请选择有效期");
                break;
            }

            if(StringUtils.isBlank(preferentialEditText.getText().toString().trim())){
                messageDialog.showDialogMessage("请填写其他优惠/报价说明");
                break;
            }
            // Counts are compared in doubled units: above 280 or below 20 is rejected, e.g. a
            // count of 19 gets the under-10 message.
            if(Util.strCharacterCount(preferentialEditText.getText().toString().trim()) > (MAX_COUNT * 2)){
                messageDialog.showDialogMessage("其他优惠/报价说明字数不能大于" + MAX_COUNT + "个字");
                break;
            }
            if(Util.strCharacterCount(preferentialEditText.getText().toString().trim()) < (MIN_COUNT * 2)){
                messageDialog.showDialogMessage("其他优惠/报价说明字数不能小于" + MIN_COUNT + "个字");
                break;
            }
            // submitParam is kept for executeSubmit, which runs only after the user accepts the
            // post-reply dialog; submitReply reads the form fields itself.
            submitParam = new ReplyModelSubmitParam();
            submitParam.setContent(preferentialEditText.getText().toString());
            submitParam.setExpiryDate(expireTime.getText().toString());
            submitParam.setIsCar(BooleanUtils.toInteger(haveCar.isChecked()));
            submitParam.setIsDeco(BooleanUtils.toInteger(ornament.isChecked()));
            submitParam.setIsInsurance(BooleanUtils.toInteger(insurance.isChecked()));
            submitParam.setIsLoan(BooleanUtils.toInteger(loan.isChecked()));
            submitParam.setIsReplace(BooleanUtils.toInteger(substitute.isChecked()));
            List<ReplyModelSubmitParam.ModelParam> modelParams = new ArrayList<ReplyModelSubmitParam.ModelParam>();
            ReplyModelSubmitParam.ModelParam modelParam = new ReplyModelSubmitParam.ModelParam();
            modelParam.setModelId(askPriceDetailBean.getData().getModel().getId());
            modelParam.setPrice(myPriceEditText.getText().toString());
            modelParams.add(modelParam);
            submitParam.setModelParams(modelParams);
            showProgressDialog(false, true);
            submitReply();
            break;
        }
    }

    // 提交回复
    private void submitReply() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ask_price_id", askPriceDetailBean.getData().getId());
        params.put("price", myPriceEditText.getText().toString());
        // The date list steps by 86400 per day, so these values are counted in seconds.
        params.put("price_expire_time", "" + priceExpireTime);
        String tempTerms = "";
        // Checked terms are joined in fixed order with a trailing comma, e.g. car, insurance and
        // replace give "1,3,5,"; with none checked no sales_terms is sent.
        if (haveCar.isChecked()) {
            tempTerms += "1,";
        }
        if (loan.isChecked()) {
            tempTerms += "2,";
        }
        if (insurance.isChecked()) {
            tempTerms += "3,";
            if (StringUtils.isNotBlank(insuranceStr)) {
                params.put("discount", insuranceStr);
            }
        }
        if (ornament.isChecked()) {
            tempTerms += "4,";
        }
        if (substitute.isChecked()) {
            tempTerms += "5,";
        }
        if (StringUtils.isNotBlank(tempTerms)) {
            params.put("sales_terms", tempTerms);
        }
        params.put("content", preferentialEditText.getText().toString().trim());
        GsonRequest<AskPriceReplyBean> gsonRequest = new GsonRequest<AskPriceReplyBean>(
            this,
            Request.Method.POST,
            ((GlobalVariable) getApplication()).getAskPriceReplyAPI(),
            AskPriceReplyBean.class,
            new Response.Listener<AskPriceReplyBean>() {
                @Override
                public void onResponse(AskPriceReplyBean response) {
                    dismissProgressDialog();
                    replyBean = response;
                    // Tells the opening screen that a reply was sent, whatever the user picks in
                    // the dialog.
                    AskPriceDetailActivity.this.setResult(RESULT_OK);

                    AskPriceReplyBean.AskPriceReplyDataBean dataBean = replyBean.getData();
                    String positive = "立即设置";
                    // A template that already exists (demand 1) changes the positive label from
                    // set to update.
                    if(dataBean.getDemand() == 1){
                        positive = "立即更新";
                    }

                    // Showing a fragment dialog after the state is saved would throw, so while
                    // paused only the label is kept and onResume shows the dialog.
                    if (!isPaused) {
                        showDoubleDialog(TAG_REPLY_DIALOG, dataBean.getTitle(), dataBean.getText(),
                                positive, "以后再说");
                    } else {
                        pendingReplyPositive = positive;
                    }


                }
            },
            new GsonErrorListener(this) {
                @Override
                public void onGsonErrorRespinse(VolleyError error) {
                    dismissProgressDialog();
                }
            },
            params);
        queue.add(gsonRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null) {
                PromotionTemplateListBaseBean.PromotionTemplateBean templateBean = (PromotionTemplateListBaseBean.PromotionTemplateBean) data
                    .getSerializableExtra("result");
                preferentialEditText.setText(templateBean.getContent());
                preferentialEditText.setSelection(preferentialEditText.getText().toString().length());
            }
        }
        else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                AskPriceDetailBean.AddReply addReply = (AskPriceDetailBean.AddReply) data.getSerializableExtra("add_reply");
                askPriceDetailBean.getData().setAdd_reply(addReply);
                // Setting status 3 before changeStatus makes it inflate the appended layout, which
                // reads add_reply.
                askPriceDetailBean.getData().setStatus(3);
                changeStatus(askPriceDetailBean.getData());
                // Passes the change on to the opening screen as well.
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * The image view becomes visible only once its drawable has loaded.
     */
    private void loadImage(String url, final ImageView imageView) {
        ((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(
            url,
            new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Drawable imageDrawable) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(imageDrawable);
                }
            });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isKeyboardShow) {
            Rect rect = new Rect();
            View currentView = getCurrentFocus();
            if (currentView != null) {
                currentView.getGlobalVisibleRect(rect);
                if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
                    if (imm == null)
                    {
                        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    }
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(currentView.getApplicationWindowToken(), 0);
                        isKeyboardShow = false;
                    }
                }
            }
        }
        // The event is always passed on, so the tap still reaches its target after the keyboard
        // hides.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Created lazily by showProgressDialog and set to null in onDestroy.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Does nothing while the dialog is already showing, so overlapping requests do not stack
     * dialogs.
     */
    private void showProgressDialog(boolean touchable, boolean cancelable) {
        if(progressDialog == null)
            progressDialog = new CustomProgressDialog(this);
        if (!progressDialog.isShowing()) {
            progressDialog.setTouchAble(touchable);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a summary of the form: price, expiry, text, and the labels of checked terms placed in
     * text_0 upward in order; e.g. loan and ornament checked fill text_0 and text_1. Confirm calls
     * submitReply.
     */
    private void showSubmitReplyConfirm(AskPriceDetailBean.DetailBean detailBean) {
        View view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_custom_submitreply, null);
        if (ConfirmDialog == null) {
            ConfirmDialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            ConfirmDialog.setCancelable(false);
            ConfirmDialog.setCanceledOnTouchOutside(false);
        }
        ConfirmDialog.setContentView(view);

        Button cancelBtn = (Button) view.findViewById(R.id.dialog_custom_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.dismiss();
            }
        });

        //对话框的确定按钮
        Button okBtn = (Button) view.findViewById(R.id.dialog_custom_confirm);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.dismiss();
                showProgressDialog(false, true);
                submitReply();
            }
        });
        ((TextView) view.findViewById(R.id.dialog_custom_title)).setText("报价确认");
        TextView tempView = (TextView) view.findViewById(R.id.dialog_custom_myprice);
        tempView.setText(Html.fromHtml(getString(R.string.ask_price_detail_myprice_confirm,
                    Util.formatNumber(Float.valueOf(
                            myPriceEditText.getText().toString().trim()).floatValue(), 2, 2))));
        TextView tempView1 = (TextView) view.findViewById(R.id.dialog_custom_expiretime);
        tempView1.setText(getString(R.string.ask_price_detail_expiretime,
                expireTime.getText().toString().trim()));
        TextView tempView2 = (TextView) view.findViewById(R.id.dialog_custom_preferential);
        tempView2.setText(preferentialEditText.getText().toString().trim());
        int havecheckedCount = 0;
        if (haveCar.isChecked()) {
            TextView tempView3 = (TextView) view.findViewById(getResources().getIdentifier("text_" + havecheckedCount, "id", getPackageName()));
            tempView3.setText(haveCar.getText().toString().trim());
            tempView3.setVisibility(View.VISIBLE);
            havecheckedCount++;
        }
        if (loan.isChecked()) {
            TextView tempView3 = (TextView) view.findViewById(getResources().getIdentifier("text_" + havecheckedCount, "id", getPackageName()));
            tempView3.setText(loan.getText().toString().trim());
            tempView3.setVisibility(View.VISIBLE);
            havecheckedCount++;
        }
        if (insurance.isChecked()) {
            TextView tempView3 = (TextView) view.findViewById(getResources().getIdentifier("text_" + havecheckedCount, "id", getPackageName()));
            tempView3.setText(insurance.getText().toString().trim());
            tempView3.setVisibility(View.VISIBLE);
            havecheckedCount++;
        }
        if (ornament.isChecked()) {
            TextView tempView3 = (TextView) view.findViewById(getResources().getIdentifier("text_" + havecheckedCount, "id", getPackageName()));
            tempView3.setText(ornament.getText().toString().trim());
            tempView3.setVisibility(View.VISIBLE);
            havecheckedCount++;
        }
        if (substitute.isChecked()) {
            TextView tempView3 = (TextView) view.findViewById(getResources().getIdentifier("text_" + havecheckedCount, "id", getPackageName()));
            tempView3.setText(substitute.getText().toString().trim());
            tempView3.setVisibility(View.VISIBLE);
            havecheckedCount++;
        }

        ConfirmDialog.show();
    }

    //重复回复的交互框
    private void showTipDialog() 
    {
        if (customDialog == null) {
            customDialog = new CustomDialog.Builder(this,
                "询价已回复",
                "确定")
                                 .titleColorRes(R.color.gray_color1)
                                 .content("客户查看了您的报价后，您将收到系统的提醒")
                                 .contentColor(getResources().getColor(R.color.gray_color2))
                                 .positiveColor(getResources().getColor(R.color.red_color))
                                 .build();

            customDialog.setClickListener(new CustomDialog.ClickListener() {
                @Override
                public void onConfirmClick() {
                    customDialog.dismiss();
                }

                @Override
                public void onCancelClick() {
                    customDialog.dismiss();
                }
            });
        }
        customDialog.show();
    }

    /**
     * Built once; cancel clears the discount and unchecks insurance, and confirm accepts a number
     * greater than 0 and less than 10 that passes Util.isInsuranceRule.
     */
    private void showInsuranceDialog() {
        if (insuranceDialog == null) {
            insuranceDialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_custom_insurance, null);
            insuranceEditText = (EditText) view.findViewById(R.id.et_insurance);
            Button cancelBtn = (Button) view.findViewById(R.id.dialog_custom_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    insuranceStr = null;
                    insurance.setText("保险折扣");
                    insurance.setChecked(false);
                    insuranceEditText.setText(null);
                    insuranceDialog.dismiss();
                }
            });
            Button okBtn = (Button) view.findViewById(R.id.dialog_custom_confirm);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String inputStr = insuranceEditText.getText().toString();
                    // Text that is not a number is ignored without a message and the dialog stays
                    // open.
                    if(!NumberUtils.isNumber(inputStr)){
                        return;
                    }
                    float insuranceF = NumberUtils.createFloat(inputStr);
                    // Float.compare returns 1 only when the value is greater than 0, so 0 and
                    // negatives are rejected.
                    if(Float.compare(insuranceF, 0f) != 1){
                        messageDialog.showDialogMessage("输入的折扣不能小于等于0");
                        return;
                    }
                    // Any value of 10 or more is rejected, since compare returns -1 only below 10.
                    if(Float.compare(insuranceF, 10f) != -1){
                        messageDialog.showDialogMessage("输入的折扣不能大于等于10");
                        return;
                    }
                    if(!Util.isInsuranceRule(inputStr)){
                        messageDialog.showDialogMessage("输入的折扣只能保留一位小数");
                        return;
                    }
                    // The label uses the float, e.g. input "8" shows "保险8.0折" while "8" is what
                    // gets sent.
                    insuranceStr = inputStr;
                    insurance.setText("保险" + insuranceF + "折");
                    insurance.setChecked(true);
                    insuranceDialog.dismiss();
                }
            });

            insuranceDialog.setContentView(view);
        }
        insuranceDialog.show();
    }

    /**
     * Builds a fresh date list from start_date to end_date on each call; picking an entry sets
     * both priceExpireTime and the shown date.
     */
    private void showExpireTime() {
        AlertDialog alertDialog = null;
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this)
                              .setAdapter(new expireTimeAdapter(askPriceDetailBean.getData().getStart_date(), askPriceDetailBean.getData().getEnd_date()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    priceExpireTime = dates.get(which);
                    expireTime.setText(Util.changeDate(priceExpireTime, "yyyy-MM-dd"));
                }
            }).create();
        }
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    //构建日期list，在弹框中显示
    private class expireTimeAdapter extends BaseAdapter {
        public expireTimeAdapter(long startData, long endData) {
            dates = getDates(startData, endData);
        }

        /**
         * Inclusive range in one-day steps, e.g. start S and end S + 172800 give 3 dates; an end
         * before the start gives an empty list.
         */
        private List<Long> getDates(long startData, long endData) {
            List<Long> dates = new ArrayList<Long>();
            long dayTime = 24 * 60 * 60;
            for (long i = startData; i <= endData; i += dayTime) {
                dates.add(i);
            }
            return dates;
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row for every call and does not reuse convertView.
            View view = LayoutInflater.from(AskPriceDetailActivity.this).inflate(R.layout.askpricehistory_month, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_month);
            textView.setText(Util.changeDate(dates.get(position), "yyyy-MM-dd"));
            return view;
        }
    }

    private void startAskPriceReplySettingActivity() {
        Intent intent = new Intent(this, AskPriceReplySettingActivity.class);
        this.startActivity(intent);
    }

    private void startAskPriceReplySettingSuccessActivity(boolean isAutoReply, String content) {
        Intent intent = new Intent(this, AskPriceReplySettingSuccessActivity.class);
        intent.putExtra("isAutoReply", isAutoReply);
        intent.putExtra("content", content);
        this.startActivity(intent);
    }

    /**
     * Posts the saved submitParam to the reply model API through the global queue under TAG;
     * SubmitRequestHandler routes the result to submitSuccess or submitError.
     */
    private void executeSubmit() {
        showWaitingDialog();

        BaseGsonParser gsonParser = new BaseGsonParser(ReplyModelSubmitData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getReplyModelSubmitAPI());
        requestBuilder.addParams("content", submitParam.getContent());
        requestBuilder.addParams("expired_at", submitParam.getExpiryDate());
        // BooleanUtils.toInteger gives 1 for checked and 0 for unchecked, sent as "1" or "0".
        requestBuilder.addParams("car", String.valueOf(submitParam.getIsCar()));
        requestBuilder.addParams("loan", String.valueOf(submitParam.getIsLoan()));
        requestBuilder.addParams("insurance", String.valueOf(submitParam.getIsInsurance()));
        requestBuilder.addParams("deco", String.valueOf(submitParam.getIsDeco()));
        requestBuilder.addParams("replace", String.valueOf(submitParam.getIsReplace()));
        requestBuilder.addParams("params", submitParam.getModelParamJson());
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(new SubmitRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    /**
     * Uses replyBean, which is set because this path starts from the post-reply dialog; demand 1
     * marks an auto-reply, and the page finishes before the success page opens.
     */
    private void submitSuccess(BaseBean baseBean) {
        dismissWaitingDialog();
        ReplyModelSubmitData submitData = (ReplyModelSubmitData)baseBean.getBaseData();

        boolean isAutoReply = false;
        if(replyBean.getData().getDemand() == 1){
            isAutoReply = true;
        }
        finish();
        startAskPriceReplySettingSuccessActivity(isAutoReply, submitData.getText());
    }

    private void submitError(VolleyError error) {
        dismissWaitingDialog();
        // Shows the Volley error message as a short toast.
        AppExtUtils.showToastShort(this, error.getMessage());
    }

    /**
     * Replaces any waiting dialog already shown and does nothing while paused.
     */
    private void showWaitingDialog() {
        if (!isPaused) {
            if (waitingDialogFragment != null) {
                waitingDialogFragment.dismiss();
                waitingDialogFragment = null;
            }
            waitingDialogFragment = SharedWaitingDialogFragment.newInstance();
            waitingDialogFragment.show(getSupportFragmentManager(), TAG);
        }
    }

    private void dismissWaitingDialog() {
        // Skipped while paused; onResume calls it again, so a dismissal missed during the pause
        // happens on resume.
        if (!isPaused && waitingDialogFragment != null) {
            waitingDialogFragment.dismiss();
        }
    }

    /**
     * Every double dialog shares one listener, and both handlers branch on the tag in the result
     * bundle.
     */
    private void showDoubleDialog(String tag, String title, String message,
                                  String positive, String negative) {
        SharedDoubleDialogFragment dialogFragment = SharedDoubleDialogFragment.newInstance(
                    title, message, positive, negative);
        dialogFragment.setOnDoubleDialogListener(new OnDoubleDialogListenerImpl());
        dialogFragment.show(getSupportFragmentManager(), tag);
    }

    /**
     * Logs one of four events chosen by the reply's demand and status codes, then submits the
     * saved template form when submitParam exists.
     */
    private void onDoubleDialogPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        final String tag = resultBundle.getString("tag");
        if (TAG_REPLY_DIALOG.equals(tag)) {
            if (replyBean != null) {
                AskPriceReplyBean.AskPriceReplyDataBean dataBean = replyBean.getData();
                if (dataBean.getDemand() == 0 && dataBean.getStatus() == 1) {
                    GlobalVariable.getInstance().umengEvent(AskPriceDetailActivity.this,
                        "OFFER_NOW");
                } else if (dataBean.getDemand() == 0 && dataBean.getStatus() == 0) {
                    GlobalVariable.getInstance().umengEvent(AskPriceDetailActivity.this,
                        "OFFER_IMMEDIATELY");
                } else if (dataBean.getDemand() == 1 && dataBean.getStatus() == 1) {
                    GlobalVariable.getInstance().umengEvent(AskPriceDetailActivity.this,
                        "OFFER_UPDATE");
                } else if (dataBean.getDemand() == 1 && dataBean.getStatus() == 0) {
                    GlobalVariable.getInstance().umengEvent(AskPriceDetailActivity.this,
                        "OFFER_QUICKLY");
                }
            }
            if(submitParam != null){
                executeSubmit();
            }
        }
    }

    /**
     * Logs an event, then finishes; for demand 0 with no_prompt 0 it also opens the auto-reply
     * setting page. Other demand and status pairs only dismiss the dialog.
     */
    private void onDoubleDialogNegativeClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        dialogFragment.dismiss();
        final String tag = resultBundle.getString("tag");
        if (TAG_REPLY_DIALOG.equals(tag)) {
            if (replyBean != null) {
                AskPriceReplyBean.AskPriceReplyDataBean dataBean = replyBean.getData();
                if (dataBean.getDemand() == 0 && dataBean.getStatus() == 1) {
                    GlobalVariable.getInstance().umengEvent(AskPriceDetailActivity.this,
                        "OFFER_LATER");
                    if (dataBean.getNo_prompt() == 0) {
                        finish();
                        startAskPriceReplySettingActivity();
                    }else{
                        finish();
                    }
                } else if (dataBean.getDemand() == 0 && dataBean.getStatus() == 0) {
                    GlobalVariable.getInstance().umengEvent(AskPriceDetailActivity.this,
                        "OFFER_AFTER");
                    if (dataBean.getNo_prompt() == 0) {
                        finish();
                        startAskPriceReplySettingActivity();
                    }else{
                        finish();
                    }
                } else if (dataBean.getDemand() == 1 && dataBean.getStatus() == 1) {
                    GlobalVariable.getInstance().umengEvent(AskPriceDetailActivity.this,
                        "OFFER_AFTERWARDS");
                    finish();
                } else if (dataBean.getDemand() == 1 && dataBean.getStatus() == 0) {
                    GlobalVariable.getInstance().umengEvent(AskPriceDetailActivity.this,
                        "OFFER_HEREAFTER");
                    finish();
                }
            }
        }
    }

    /**
     * Forwards both dialog buttons to the activity's handlers.
     */
    private class OnDoubleDialogListenerImpl implements SharedDoubleDialogFragment.OnDoubleDialogListener {
        @Override
        public void onPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            onDoubleDialogPositiveClick(dialogFragment, resultBundle);
        }

        @Override
        public void onNegativeClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            onDoubleDialogNegativeClick(dialogFragment, resultBundle);
        }
    }

    /**
     * Forwards the submit request's outcome to submitSuccess or submitError.
     */
    private class SubmitRequestHandler implements RequestListener.RequestHandler<BaseBean> {
        @Override
        public void onResponse(BaseBean baseBean) {
            submitSuccess(baseBean);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            submitError(error);
        }
    }

    /**
     * When the response carries a model dialog, shows it as non-cancelable; confirm opens
     * HomeWebView with the dialog's url.
     */
    private void showModelDialog(final AskPriceDetailBean bean) {
        if(bean.getData().getModel_dialog() != null){
            final CustomDialog customDialog = new CustomDialog.Builder(this,
                                                                       bean.getData().getModel_dialog().getTitle(),
                                                                       "查看详情")
            .titleColorRes(R.color.gray_color1)
            .content(bean.getData().getModel_dialog().getContent())
            .contentColorRes(R.color.gray_color2)
            .positiveColorRes(R.color.red_color)
            .negativeText("取消")
            .negativeColorRes(R.color.gray_color2)
            .build();

            customDialog.setClickListener(new CustomDialog.ClickListener() {
                @Override
                public void onConfirmClick() {
                    customDialog.dismiss();
                    //打开模板
                    Intent intent = new Intent(AskPriceDetailActivity.this, HomeWebView.class);
                    intent.putExtra("url", bean.getData().getModel_dialog().getUrl());
                    AskPriceDetailActivity.this.startActivity(intent);
                }

                @Override
                public void onCancelClick() {
                    customDialog.dismiss();
                }
            });
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.setCancelable(false);
            customDialog.show();
        }
    }

    @Override
    protected void onPause() {
        // Set before super so that no fragment dialog is shown once pausing has begun.
        isPaused = true;
        GlobalVariable.getInstance().umengOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Clears the pause flag, removes a waiting dialog left over from the pause, and shows any
        // post-reply dialog that arrived while paused, once.
        super.onResume();
        isPaused = false;
        GlobalVariable.getInstance().umengOnResume(this);

        //隐藏对话框
        dismissWaitingDialog();

        if (pendingReplyPositive != null) {
            AskPriceReplyBean.AskPriceReplyDataBean dataBean = replyBean.getData();
            showDoubleDialog(TAG_REPLY_DIALOG, dataBean.getTitle(), dataBean.getText(),
                    pendingReplyPositive, "以后再说");
            // Cleared so the deferred dialog is not shown again on the next resume.
            pendingReplyPositive = null;
        }
    }

    /**
     * Holds the demand list passed in, including any empty padding entry, which shows as a blank
     * cell; each row is inflated anew.
     */
    public class AskPriceDetailGridViewAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        private List<String> adapterData = new ArrayList<String>();

        public AskPriceDetailGridViewAdapter(Context context, List<String> data){
            this.mInflater = LayoutInflater.from(context);
            this.adapterData = data;
        }

        public int getCount() {
            return adapterData.size();
        }
        @Override
        public Object getItem(int position) {
            return adapterData.get(position);
        }
        @Override
        public long getItemId(int position){
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.askpricedetail_gridview_item, null);
            TextView demand_text = (TextView)view.findViewById(R.id.tt_demand_text);
            demand_text.setText(adapterData.get(position));
            return view;
        }
    }
}

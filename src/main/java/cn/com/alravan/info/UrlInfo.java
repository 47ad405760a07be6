/*
 * Maps each server endpoint the app calls to a full URL string by joining a fixed server prefix
 * with a relative path held in a private constant. Most public getters pass their path constant
 * through the private helper getUrl. The WAP_URL getters and getIpUrl concatenate the prefix
 * themselves, and the share-image getter joins the bare domain instead. Every getter resolves
 * against the testing host. The class holds only static final strings, so there is no mutable
 * state and the getters can be called in any order and from any thread.
 */
package cn.com.alravan.info;

public class UrlInfo {
    /**
     * Each domain constant is a scheme plus host with no trailing slash, and it feeds the matching
     * '/topsales' prefix declared a few lines below.
     */
    private static final String FORMAL_DOMAIN = "https://api.formal.example";
    /**
     * The getters build on this testing pair: TESTING_PREFIX for API and WAP paths, and this bare
     * domain for the share image, which therefore sits outside '/topsales'.
     */
    private static final String TESTING_DOMAIN = "https://api.testing.example";
    /**
     * These are compile-time constant expressions, so Java folds each prefix into a single
     * literal. Any path joined to a prefix must start with '/', because no separator is inserted.
     */
    private static final String FORMAL_PREFIX = FORMAL_DOMAIN + "/topsales";
    private static final String TESTING_PREFIX = TESTING_DOMAIN + "/topsales";

    private static final String URL_AUTH_PHONE = "/users/auth-phone";
    private static final String URL_CALL_SAVE = "/sales/sales-call";
    private static final String URL_SALES_PERFORMANCE = "/sales/performance";
    private static final String URL_SUBCITY = "/sales/subcity";
    private static final String URL_WITHDRAWS = "/sales/withdraws";
    private static final String URL_WITHDRAWS_DETAIL = "/sales/withdraws-detail";
    private static final String URL_APPLY_WITHDRAW = "/sales/apply-withdraw";
    private static final String URL_SEND_CODE_USE_APPLY_WITHDRAW = "/sales/send-code-use-apply-withdraw";
    private static final String URL_BALANCE = "/sales/balance";
    private static final String URL_UNREAL_REPLY_PRICE_RULE = "/unreal-reply-price/rule";
    private static final String URL_APPLY_COMPENSATION = "/bid-orders/apply-compensation";
    private static final String URL_BIDS_PAY_PAGE = "/bids/payment-page";
    private static final String URL_BIDS_PAY_ACTION = "/bids/pay-action";
    private static final String URL_ORDER_LIST = "/bid-orders/all";
    private static final String URL_MY_ORDER_TAKEN_CAR = "/bid-orders/taken-car";
    private static final String URL_MY_ORDER_DETAIL = "/bid-orders/detail";
    private static final String URL_BID_AGREE = "/bids/agree";
    private static final String URL_BID_REASON = "/bids/reason";
    /**
     * Field names here do not always match the path segments: several BID_ constants point under
     * '/bargain', '/bargain-solution' or '/bargain-order', so trace a server route by its path
     * string rather than by the constant name.
     */
    private static final String URL_BID_ABATE_LIST = "/bargain-solution/response-record";
    private static final String URL_BID_ORDER_DETAIL = "/bargain/transacted-detail";
    private static final String URL_BID_SOLUTION_PRICE = "/bargain-solution/response";
    private static final String URL_BID_SOLUTION_DETAIL = "/bargain-solution/detail";
    private static final String URL_BID_SOLUTION_LIST = "/bargain-order/detail";
    private static final String URL_BID_SOLUTION_REJECT = "/bargain/reject";
    private static final String URL_BID_SOLUTION_SUBMIT = "/bargain/solution";
    private static final String URL_BID_SOLUTION_ADD = "/bargain/solution-page";
    private static final String URL_BID_BARGAIN_DETAIL = "/bargain/detail";
    private static final String URL_BID_BARGAIN_ACCEPT = "/bargain-order/accept";
    private static final String URL_BID_BARGAIN_LIST = "/bargain/all";
    private static final String URL_ASK_PRICE_HISTORY = "/ask-price/history";
    private static final String URL_ASK_PRICE_DETAIL = "/ask-price/detail";
    private static final String URL_ASK_PRICE_REPLY = "/ask-price/reply";
    private static final String URL_ASK_PRICE_ADD_REPLY = "/ask-price/add-reply";
    private static final String URL_ASK_PRICE_TODAY = "/ask-price/today";
    private static final String URL_ACCOUNT_BONUS = "/sales/bonus";
    private static final String URL_ACCOUNT_INFO = "/sales/account-info";
    private static final String URL_ASK_REPLY = "/ask-price/quick-reply";
    private static final String URL_ASK_REPLY_EXTENSION = "/ask-price/reply-extension";
    private static final String URL_BARGAIN_CHAT_LIST = "/bargain/chat-list";
    private static final String URL_BARGAIN_EMOTICON_SEND = "/bargain/send-expression";
    private static final String URL_BARGAIN_GRAB_PACKET = "/bargain/grab-red";
    private static final String URL_BARGAIN_ORDER_LIST = "/bargain-order/all";
    private static final String URL_BARGAIN_USER = "/bargain/user";
    private static final String URL_BID_BARGAIN_TRANSACTED = "/bargain/transacted";
    private static final String URL_BID_LIST = "/bids/all";
    private static final String URL_BID_SOLUTION_TITLES = "/bargain-solution/titles";
    private static final String URL_CLUE_ACCEPT = "/trail/accept";
    private static final String URL_CLUE_DETAIL = "/clue-pool/detail";
    private static final String URL_CLUE_LIST = "/trail/all";
    private static final String URL_CLUE_RECORD = "/trail/records";
    private static final String URL_PACKET_CLICK = "/red-packet/click";
    private static final String URL_PACKET_LOAD = "/red-packet/load";
    private static final String URL_REPLY_MODEL_DETAIL = "/reply/model-detail";
    private static final String URL_REPLY_MODEL_LIST = "/reply/models";
    private static final String URL_REPLY_MODEL_SUBMIT = "/reply/submit";
    private static final String URL_REPLY_NO_PROMPT = "/reply/no-prompt";
    private static final String URL_REPLY_SERIES_LIST = "/reply/series";
    private static final String URL_TRAIL_DETAIL = "/trail/detail";
    /**
     * Holds the same path as URL_CAR_MODELS_LIST, so getCustomerGetBrandsUrl and
     * getCarModelsListUrl return equal strings. Editing one constant leaves the other getter's URL
     * unchanged.
     */
    private static final String URL_CUSTOMER_GET_BRANDS = "/sales/models";
    private static final String URL_CUSTOMER_MODIFY_MODEL = "/buyer/modify-drive-model";
    private static final String URL_CUSTOMER_MODIFY_PRICE = "/buyer/modify-transaction-price";
    private static final String URL_CUSTOMER_DEALER = "/buyer/modify-goto-dealer-date";
    private static final String URL_CUSTOMER_REMARK = "/buyer/modify-remark";
    private static final String URL_CUSTOMER_STATUS = "/buyer/modify-action-status";
    private static final String URL_CUSTOMER_DETAIL = "/buyer/detail";
    private static final String URL_CUSTOMER_STAR = "/buyer/set-important";
    private static final String URL_NEW_CUSTOMER = "/buyer/unread";
    private static final String URL_CUSTOMER_MAIN = "/buyer/all";
    private static final String URL_RESET_PASS = "/users/reset-password-using-phone";
    private static final String URL_SET_PASS = "/users/set-password";
    private static final String URL_LOGIN = "/users/login";
    private static final String URL_LOGOUT = "/users/logout";
    private static final String URL_SEND_CODE = "/users/send-code";
    private static final String URL_ACCOUNT = "/sales/account";
    private static final String URL_CAR_BRANDS_LIST = "/sales/brands";
    /**
     * Same value as URL_CUSTOMER_GET_BRANDS; the two are separate constants with identical text.
     */
    private static final String URL_CAR_MODELS_LIST = "/sales/models";
    private static final String URL_CAR_SERIES_LIST = "/sales/series";
    private static final String URL_SET_CAR_SERIES_LIST = "/sales/set-series";
    private static final String URL_APPLY_ACCOUNT = "/sales/apply";
    private static final String URL_CANCEL_ACCOUNT = "/sales/apply-cancel-sales";
    private static final String URL_ACTIVE_LIST = "/sales/actives";
    private static final String URL_NOTIFICATION_LIST = "/sales/notices";
    private static final String URL_SCHOOLS_LIST = "/sales/schools";
    private static final String URL_COMPLAINT_LIST = "/complaint/all";
    private static final String URL_COMPLAINT_DETAIL = "/complaint/detail";
    private static final String URL_CONSUME_LIST = "/consume/all";
    private static final String URL_PERSONAL_INFO = "/sales/personal-info";
    private static final String URL_FEEDBACK = "/feedback/add";
    private static final String URL_MODIFY_PASS = "/users/reset-password-using-old-password";
    private static final String URL_PROMOTION_TEMPLATE_LIST = "/promotion-template/all";
    private static final String URL_ADD_PROMOTION_TEMPLATE = "/promotion-template/add";
    private static final String URL_DELETE_PROMOTION_TEMPLATE = "/promotion-template/delete";
    private static final String URL_MODIFY_PROMOTION_TEMPLATE = "/promotion-template/modify";
    /**
     * Identical to URL_ASK_PRICE_ADD_REPLY, so getAddReplyPromotionTemplateUrl and
     * getAskPriceAddReplyUrl yield the same URL while reading two separate constants.
     */
    private static final String URL_ADD_REPLY_PROMOTION_TEMPLATE = "/ask-price/add-reply";
    private static final String URL_VERSION = "/version/index";
    private static final String URL_MODIFY_AVATAR = "/users/change-avatar";
    private static final String URL_ADD_APPLY_IDCARD = "/sales/add-apply-idcard";
    private static final String URL_OPEN_CITY = "/sales/open-city";
    private static final String URL_GIVE_GIFTS = "/gifts/share-by-phone";
    private static final String URL_GIFTS_LIST = "/gifts/all";
    private static final String URL_INTEGRAL_INDEX = "/integral/index";
    private static final String URL_INTEGRAL_MALL = "/integral/mall";
    private static final String URL_INTEGRAL_EXCHANGE = "/integral/exchange";
    private static final String URL_INTEGRAL_ORDERS = "/integral/orders";
    private static final String URL_INTEGRAL_DETAIL = "/integral/records";
    private static final String URL_SPECIAL_SWEEP = "/special/sweep";
    private static final String URL_SPECIAL_ORDER_POLL = "/special/order-poll";
    /**
     * URL_SPECIAL_MODIFY_CAR and URL_ORDER_MODIFY_CAR carry the same path text, so their getters
     * return equal strings. URL_GET_MODIFY_CARS is a different route.
     */
    private static final String URL_SPECIAL_MODIFY_CAR = "/special/modify-car";
    private static final String URL_GET_MODIFY_CARS = "/special/get-modify-car";
    private static final String URL_ORDER_MODIFY_CAR = "/special/modify-car";
    private static final String URL_SPECIAL_CAR_ORDER = "/special/order";
    private static final String URL_SMS_SWITCH ="/users/set-sms-power";
    private static final String URL_NOPUSH_SWITCH ="/users/set-push";

    private static final String WAP_URL_CREDIT = "/credits";
    private static final String WAP_URL_PLAN = "/reverse-bid/dealer-plan";
    private static final String WAP_URL_PAYINFO = "/reverse-bid/pay-bond";
    private static final String WAP_URL_BID_AGREEMENT = "/reverse-bid/agreement";
    private static final String WAP_URL_REGISTER_AGREEMENT = "/apply-notice";
    private static final String WAP_URL_LOGIN_AGREEMENT = "/agreement";
    private static final String URL_TENCENT_SHARE_IMAGE = "/assets/images/apps/topsales/ic_share.png";

    // All URLs are built against the testing server.
    private static String getUrl(String role){
        return TESTING_PREFIX + role;
    }

    public static String getIpUrl(){
        return TESTING_PREFIX;
    }

    /**
     * Built from the bare domain, so the asset path resolves from the host root rather than under
     * the API prefix.
     */
    public static String getTencentShareImageUrl(){
        return TESTING_DOMAIN + URL_TENCENT_SHARE_IMAGE;
    }

    public static String getLoginAgreeWapUrl() {
        return TESTING_PREFIX + WAP_URL_LOGIN_AGREEMENT;
    }

    public static String getRegisterAgreeWapUrl() {
        return TESTING_PREFIX + WAP_URL_REGISTER_AGREEMENT;
    }

    public static String getBidAgreeWapUrl() {
        return TESTING_PREFIX + WAP_URL_BID_AGREEMENT;
    }

    public static String getPayinfoWapUrl() {
        return TESTING_PREFIX + WAP_URL_PAYINFO;
    }

    public static String getPlanWapUrl() {
        return TESTING_PREFIX + WAP_URL_PLAN;
    }

    public static String getCreditWapUrl() {
        return TESTING_PREFIX + WAP_URL_CREDIT;
    }

    /**
     * From here on, each getter is a one-line wrapper that passes one path constant to getUrl. The
     * returned string carries no query parameters, so any request data has to be added to it
     * separately.
     */
    public static String getAskPriceTodayUrl() {
        return getUrl(URL_ASK_PRICE_TODAY);
    }

    public static String getAskPriceHistoryUrl() {
        return getUrl(URL_ASK_PRICE_HISTORY);
    }

    public static String getAskPriceDetailUrl() {
        return getUrl(URL_ASK_PRICE_DETAIL);
    }

    public static String getAskPriceReplyUrl() {
        return getUrl(URL_ASK_PRICE_REPLY);
    }

    /**
     * Returns the same URL as getAddReplyPromotionTemplateUrl, because both constants hold
     * '/ask-price/add-reply'.
     */
    public static String getAskPriceAddReplyUrl() {
        return getUrl(URL_ASK_PRICE_ADD_REPLY);
    }

    /**
     * Resolves to '/bargain/all'. getBargainOrderListUrl targets '/bargain-order/all', which is a
     * different route despite the similar name.
     */
    public static String getBidBargainListUrl() {
        return getUrl(URL_BID_BARGAIN_LIST);
    }

    public static String getBidBargainDetailUrl() {
        return getUrl(URL_BID_BARGAIN_DETAIL);
    }

    public static String getBidBargainAcceptUrl() {
        return getUrl(URL_BID_BARGAIN_ACCEPT);
    }

    public static String getBidSolutionAddUrl() {
        return getUrl(URL_BID_SOLUTION_ADD);
    }

    public static String getBidSolutionSubmitUrl() {
        return getUrl(URL_BID_SOLUTION_SUBMIT);
    }

    public static String getBidSolutionRejectUrl() {
        return getUrl(URL_BID_SOLUTION_REJECT);
    }

    /**
     * Despite SOLUTION in its name, this resolves to '/bargain-order/detail'.
     * getBidSolutionDetailUrl is the getter that reaches '/bargain-solution/detail'.
     */
    public static String getBidSolutionListUrl() {
        return getUrl(URL_BID_SOLUTION_LIST);
    }

    public static String getBidSolutionDetailUrl() {
        return getUrl(URL_BID_SOLUTION_DETAIL);
    }

    public static String getBidSolutionPriceUrl() {
        return getUrl(URL_BID_SOLUTION_PRICE);
    }

    /**
     * Resolves to '/bargain/transacted-detail', not a '/bid-orders' path. getMyOrderDetailUrl is
     * the one that reaches '/bid-orders/detail'.
     */
    public static String getBidOrderDetailUrl() {
        return getUrl(URL_BID_ORDER_DETAIL);
    }

    public static String getBidAbateListUrl() {
        return getUrl(URL_BID_ABATE_LIST);
    }

    public static String getBidReasonUrl() {
        return getUrl(URL_BID_REASON);
    }

    public static String getBidAgreeUrl() {
        return getUrl(URL_BID_AGREE);
    }

    public static String getMyOrderDetailUrl() {
        return getUrl(URL_MY_ORDER_DETAIL);
    }

    public static String getMyOrderTakenCarUrl() {
        return getUrl(URL_MY_ORDER_TAKEN_CAR);
    }

    public static String getOrderListUrl() {
        return getUrl(URL_ORDER_LIST);
    }

    /**
     * This getter and the next share the '/bids' segment and differ only in the last segment:
     * '/bids/pay-action' here versus '/bids/payment-page'.
     */
    public static String getBidsPayActionUrl() {
        return getUrl(URL_BIDS_PAY_ACTION);
    }

    public static String getBidsPayPageUrl() {
        return getUrl(URL_BIDS_PAY_PAGE);
    }

    public static String getApplyCompensationUrl() {
        return getUrl(URL_APPLY_COMPENSATION);
    }

    public static String getUnrealReplyPriceRuleUrl() {
        return getUrl(URL_UNREAL_REPLY_PRICE_RULE);
    }

    public static String getBalanceUrl() {
        return getUrl(URL_BALANCE);
    }

    /**
     * Resolves to '/sales/send-code-use-apply-withdraw', a separate route from getSendCodeUrl,
     * which goes to '/users/send-code'.
     */
    public static String getSendCodeUseApplyWithdrawUrl() {
        return getUrl(URL_SEND_CODE_USE_APPLY_WITHDRAW);
    }

    public static String getApplyWithdrawUrl() {
        return getUrl(URL_APPLY_WITHDRAW);
    }

    public static String getWithdrawsDetailUrl() {
        return getUrl(URL_WITHDRAWS_DETAIL);
    }

    public static String getWithdrawsUrl() {
        return getUrl(URL_WITHDRAWS);
    }

    public static String getSubcityUrl() {
        return getUrl(URL_SUBCITY);
    }

    public static String getSalesPerformanceUrl() {
        return getUrl(URL_SALES_PERFORMANCE);
    }

    public static String getCallSaveUrl() {
        return getUrl(URL_CALL_SAVE);
    }

    public static String getCustomerMainUrl() {
        return getUrl(URL_CUSTOMER_MAIN);
    }

    public static String getNewCustomerUrl() {
        return getUrl(URL_NEW_CUSTOMER);
    }

    public static String getCustomerStarUrl() {
        return getUrl(URL_CUSTOMER_STAR);
    }

    public static String getCustomerDetailUrl() {
        return getUrl(URL_CUSTOMER_DETAIL);
    }

    public static String getCustomerStatusUrl() {
        return getUrl(URL_CUSTOMER_STATUS);
    }

    public static String getCustomerRemarkUrl() {
        return getUrl(URL_CUSTOMER_REMARK);
    }

    public static String getCustomerDealerUrl() {
        return getUrl(URL_CUSTOMER_DEALER);
    }

    public static String getCustomerModifyPriceUrl() {
        return getUrl(URL_CUSTOMER_MODIFY_PRICE);
    }

    public static String getCustomerModifyModelUrl() {
        return getUrl(URL_CUSTOMER_MODIFY_MODEL);
    }

    public static String getCustomerGetBrandsUrl() {
        return getUrl(URL_CUSTOMER_GET_BRANDS);
    }

    public static String getSendCodeUrl() {
        return getUrl(URL_SEND_CODE);
    }

    public static String getLoginUrl() {
        return getUrl(URL_LOGIN);
    }

    public static String getAuthPhoneUrl() {
        return getUrl(URL_AUTH_PHONE);
    }

    /**
     * Resolves to '/users/reset-password-using-phone'. getModifyPassUrl reaches the sibling
     * '/users/reset-password-using-old-password', so the two must not be swapped.
     */
    public static String getResetPassUrl() {
        return getUrl(URL_RESET_PASS);
    }

    public static String getSetPassUrl() {
        return getUrl(URL_SET_PASS);
    }

    public static String getLogoutUrl() {
        return getUrl(URL_LOGOUT);
    }

    public static String getAccountUrl() {
        return getUrl(URL_ACCOUNT);
    }

    public static String getPersonalInfoUrl() {
        return getUrl(URL_PERSONAL_INFO);
    }

    public static String getCarBrandsListUrl() {
        return getUrl(URL_CAR_BRANDS_LIST);
    }

    /**
     * Equal to the result of getCustomerGetBrandsUrl, since both read a '/sales/models' constant.
     */
    public static String getCarModelsListUrl() {
        return getUrl(URL_CAR_MODELS_LIST);
    }

    public static String getCarSeriesListUrl() {
        return getUrl(URL_CAR_SERIES_LIST);
    }

    public static String getSetCarSeriesListUrl() {
        return getUrl(URL_SET_CAR_SERIES_LIST);
    }

    public static String getCancelAccountUrl() {
        return getUrl(URL_CANCEL_ACCOUNT);
    }

    public static String getActiveListUrl() {
        return getUrl(URL_ACTIVE_LIST);
    }

    public static String getNotificationListUrl() {
        return getUrl(URL_NOTIFICATION_LIST);
    }

    public static String getSchoolsListUrl() {
        return getUrl(URL_SCHOOLS_LIST);
    }

    public static String getComplaintListUrl() {
        return getUrl(URL_COMPLAINT_LIST);
    }

    public static String getComplaintDetailUrl() {
        return getUrl(URL_COMPLAINT_DETAIL);
    }

    public static String getConsumeListUrl() {
        return getUrl(URL_CONSUME_LIST);
    }

    public static String getApplyAccountUrl() {
        return getUrl(URL_APPLY_ACCOUNT);
    }

    public static String getFeedbackUrl() {
        return getUrl(URL_FEEDBACK);
    }

    public static String getModifyPassUrl() {
        return getUrl(URL_MODIFY_PASS);
    }

    public static String getPromotionTemplateListUrl() {
        return getUrl(URL_PROMOTION_TEMPLATE_LIST);
    }

    public static String getAddPromotionTemplateUrl() {
        return getUrl(URL_ADD_PROMOTION_TEMPLATE);
    }

    public static String getDeletePromotionTemplateUrl() {
        return getUrl(URL_DELETE_PROMOTION_TEMPLATE);
    }

    public static String getModifyPromotionTemplateUrl() {
        return getUrl(URL_MODIFY_PROMOTION_TEMPLATE);
    }

    public static String getAddReplyPromotionTemplateUrl() {
        return getUrl(URL_ADD_REPLY_PROMOTION_TEMPLATE);
    }

    public static String getVersionUrl() {
        return getUrl(URL_VERSION);
    }

    public static String getModifyAvatarUrl() {
        return getUrl(URL_MODIFY_AVATAR);
    }

    public static String getAddApplyIdcardUrl() {
        return getUrl(URL_ADD_APPLY_IDCARD);
    }

    public static String getOpenCityUrl() {
        return getUrl(URL_OPEN_CITY);
    }

    public static String getGiveGiftsUrl() {
        return getUrl(URL_GIVE_GIFTS);
    }

    public static String getGiftsListUrl() {
        return getUrl(URL_GIFTS_LIST);
    }

    public static String getIntegralIndexUrl() {
        return getUrl(URL_INTEGRAL_INDEX);
    }

    public static String getIntegralMallUrl() {
        return getUrl(URL_INTEGRAL_MALL);
    }

    public static String getIntegralExchangeUrl() {
        return getUrl(URL_INTEGRAL_EXCHANGE);
    }

    public static String getIntegralOrdersUrl() {
        return getUrl(URL_INTEGRAL_ORDERS);
    }

    public static String getIntegralDetailUrl() {
        return getUrl(URL_INTEGRAL_DETAIL);
    }

    public static String getSpecialSweepUrl() {
        return getUrl(URL_SPECIAL_SWEEP);
    }

    public static String getSpecialOrderPollUrl() {
        return getUrl(URL_SPECIAL_ORDER_POLL);
    }

    /**
     * Returns the same URL as getOrderModifyCarUrl, since both constants hold
     * '/special/modify-car'.
     */
    public static String getSpecialModifyCarUrl() {
        return getUrl(URL_SPECIAL_MODIFY_CAR);
    }

    public static String getGetModifyCarsUrl() {
        return getUrl(URL_GET_MODIFY_CARS);
    }

    /**
     * Same string as getSpecialModifyCarUrl. getGetModifyCarsUrl is the different route
     * '/special/get-modify-car'.
     */
    public static String getOrderModifyCarUrl() {
        return getUrl(URL_ORDER_MODIFY_CAR);
    }

    public static String getSpecialCarOrderUrl() {
        return getUrl(URL_SPECIAL_CAR_ORDER);
    }

    public static String getSmsSwitchUrl() {
        return getUrl(URL_SMS_SWITCH);
    }

    public static String getNopushSwitchUrl() {
        return getUrl(URL_NOPUSH_SWITCH);
    }

    public static String getAccountBonusUrl() {
        return getUrl(URL_ACCOUNT_BONUS);
    }

    public static String getAccountInfoUrl() {
        return getUrl(URL_ACCOUNT_INFO);
    }

    /**
     * Resolves to '/ask-price/quick-reply', a separate route from '/ask-price/reply', which
     * getAskPriceReplyUrl returns.
     */
    public static String getAskReplyUrl() {
        return getUrl(URL_ASK_REPLY);
    }

    public static String getAskReplyExtensionUrl() {
        return getUrl(URL_ASK_REPLY_EXTENSION);
    }

    /**
     * Bargain chat, expression sending and red-packet grabbing all resolve under '/bargain':
     * '/bargain/chat-list', '/bargain/send-expression' and '/bargain/grab-red'.
     */
    public static String getBargainChatListUrl() {
        return getUrl(URL_BARGAIN_CHAT_LIST);
    }

    public static String getBargainEmoticonSendUrl() {
        return getUrl(URL_BARGAIN_EMOTICON_SEND);
    }

    public static String getBargainGrabPacketUrl() {
        return getUrl(URL_BARGAIN_GRAB_PACKET);
    }

    public static String getBargainOrderListUrl() {
        return getUrl(URL_BARGAIN_ORDER_LIST);
    }

    public static String getBargainUserUrl() {
        return getUrl(URL_BARGAIN_USER);
    }

    public static String getBidBargainTransactedUrl() {
        return getUrl(URL_BID_BARGAIN_TRANSACTED);
    }

    public static String getBidListUrl() {
        return getUrl(URL_BID_LIST);
    }

    /**
     * Resolves under '/bargain-solution', alongside getBidSolutionDetailUrl and
     * getBidSolutionPriceUrl.
     */
    public static String getBidSolutionTitlesUrl() {
        return getUrl(URL_BID_SOLUTION_TITLES);
    }

    /**
     * The clue getters span two path roots: accept, list and records use '/trail', while
     * getClueDetailUrl uses '/clue-pool/detail'.
     */
    public static String getClueAcceptUrl() {
        return getUrl(URL_CLUE_ACCEPT);
    }

    public static String getClueDetailUrl() {
        return getUrl(URL_CLUE_DETAIL);
    }

    public static String getClueListUrl() {
        return getUrl(URL_CLUE_LIST);
    }

    public static String getClueRecordUrl() {
        return getUrl(URL_CLUE_RECORD);
    }

    /**
     * Packet click and load resolve under '/red-packet', a different root from the
     * '/bargain/grab-red' route returned by getBargainGrabPacketUrl.
     */
    public static String getPacketClickUrl() {
        return getUrl(URL_PACKET_CLICK);
    }

    public static String getPacketLoadUrl() {
        return getUrl(URL_PACKET_LOAD);
    }

    /**
     * The reply getters share '/reply', for example '/reply/model-detail' here and '/reply/models'
     * for the list.
     */
    public static String getReplyModelDetailUrl() {
        return getUrl(URL_REPLY_MODEL_DETAIL);
    }

    public static String getReplyModelListUrl() {
        return getUrl(URL_REPLY_MODEL_LIST);
    }

    public static String getReplyModelSubmitUrl() {
        return getUrl(URL_REPLY_MODEL_SUBMIT);
    }

    public static String getReplyNoPromptUrl() {
        return getUrl(URL_REPLY_NO_PROMPT);
    }

    public static String getReplySeriesListUrl() {
        return getUrl(URL_REPLY_SERIES_LIST);
    }

    /**
     * The last wrapper resolves to '/trail/detail', the '/trail' sibling of the
     * '/clue-pool/detail' route that getClueDetailUrl returns.
     */
    public static String getTrailDetailUrl() {
        return getUrl(URL_TRAIL_DETAIL);
    }

}

/*
 * Turns each incoming push message into badge information for four tabs: ask, bargain, customer
 * and mine. config passes the message type to configRefresh, which recomputes all four refresh
 * flags. It then passes the type and the extra counters to configState, which updates the state
 * and count only of the tab whose type array contains the type. The refresh flags therefore
 * describe only the latest message. States and counts persist until a message of their own group
 * arrives. Callers read the results through the getters after calling config.
 */
package cn.com.alravan.model;

import java.util.Arrays;
import java.util.List;

/**
 * 用于处理推送是否显示
 */
public class PushMessageHelper {
    public static final String TAG = PushMessageHelper.class.getSimpleName();
    /**
     * Each array holds a group word from PushMessageBean plus its numeric codes. A type found in
     * none of them, such as "16" or "default", sets every refresh flag false and changes no state.
     */
    private static final String[] TYPE_ASK_ARRAY = {PushMessageBean.TYPE_ASK, PushMessageBean.TYPE_ASK_NEW,
            PushMessageBean.TYPE_ASK_APPEND};
    private static final String[] TYPE_BARGAIN_ARRAY = {PushMessageBean.TYPE_BARGAIN,
            PushMessageBean.TYPE_BARGAIN_ORDER_NEW, PushMessageBean.TYPE_BARGAIN_ORDER_LIST,
            PushMessageBean.TYPE_BARGAIN_NEW, PushMessageBean.TYPE_BARGAIN_LIST};
    private static final String[] TYPE_CUSTOMER_ARRAY = {PushMessageBean.TYPE_CUSTOMER,
            PushMessageBean.TYPE_CUSTOMER_LAST, PushMessageBean.TYPE_CUSTOMER_TODAY, PushMessageBean.TYPE_CUSTOMER_NEW};
    private static final String[] TYPE_MINE_ARRAY = {PushMessageBean.TYPE_MINE, PushMessageBean.TYPE_MINE_COMPLAIN,
            PushMessageBean.TYPE_MINE_ACTIVITIES, PushMessageBean.TYPE_MINE_ACCOUNT, PushMessageBean.TYPE_MINE_SPECIAL,
            PushMessageBean.TYPE_MINE_ACHIEVEMENT, PushMessageBean.TYPE_MINE_NOTIFICATION,
            PushMessageBean.TYPE_MINE_REPLY_SERIES};

    /**
     * 无
     */
    public static final int STATE_NOTHING = 0;
    /**
     * 红点
     */
    public static final int STATE_POINT = 1;
    /**
     * 气泡
     */
    public static final int STATE_BUBBLE = 2;

    /**
     * 是否可以刷新tab
     */
    private boolean askRefresh;
    /**
     * One flag per tab. Each is set true only when the latest non-null message type is in that
     * tab's array.
     */
    private boolean bargainRefresh;
    private boolean customerRefresh;
    private boolean mineRefresh;

    /**
     * tab状态，默认为0
     */
    private int askState = STATE_NOTHING;
    private int bargainState = STATE_NOTHING;
    /**
     * 用于控制新发布的砍价单
     */
    private boolean bargainNew = false;
    private int customerState = STATE_NOTHING;
    private int mineState = STATE_NOTHING;

    /**
     * 询价数量
     */
    private int askNum;
    /**
     * 砍价数量
     */
    private int bargainNum;
    /**
     * 最近用户
     */
    private int customerNum;
    /**
     * 我的
     */
    private int mineNum;

    /**
     * Replaced by the extra bean of the latest message that had one. Until then it is an empty
     * bean with zero counters.
     */
    private PushExtraBean pushExtraBean = new PushExtraBean();

    public PushExtraBean getPushExtraBean() {
        return pushExtraBean;
    }

    public void config(PushMessageBean pushMessageBean) {
        if (pushMessageBean != null) {
            String messageType = pushMessageBean.getMessageType();
            PushExtraBean pushExtraBean = pushMessageBean.getExtraBean();
            // Passed as PushMessageBean returns it, so it is null when the extra JSON was null or
            // empty.
            configRefresh(messageType);
            configState(messageType, pushExtraBean);
        }
    }

    /**
     * 配置是否可提示图标
     *
     * @param messageType
     */
    public void configRefresh(String messageType) {

        // A null type leaves all four flags at their previous values instead of clearing them.
        if (messageType != null) {
            configAskRefresh(messageType);
            configBargainRefresh(messageType);
            configCustomerRefresh(messageType);
            configMineRefresh(messageType);
        }

    }

    /**
     * 配置是否可提示图标
     *
     * @param messageType
     * @param pushExtraBean
     */
    public void configState(String messageType, PushExtraBean pushExtraBean) {
        // A null extra bean leaves the stored bean and every tab state unchanged, even when the
        // type matches a tab.
        if (pushExtraBean != null) {
            // Stored before the per-tab checks, so getPushExtraBean reflects this message even
            // when its type matches no tab.
            this.pushExtraBean = pushExtraBean;
            configAskState(messageType, pushExtraBean);
            configBargainState(messageType, pushExtraBean);
            configCustomerState(messageType, pushExtraBean);
            configMineState(messageType, pushExtraBean);
        }
    }

    /**
     * set askRefresh
     *
     * @param messageType
     */
    public void configAskRefresh(String messageType) {
        // contains compares with equals. A null type never matches, since no array holds null.
        List<String> asList = Arrays.asList(TYPE_ASK_ARRAY);
        if (asList.contains(messageType)) {
            askRefresh = true;
        } else {
            askRefresh = false;
        }
    }

    /**
     * set bargainRefresh
     *
     * @param messageType
     */
    public void configBargainRefresh(String messageType) {
        List<String> asList = Arrays.asList(TYPE_BARGAIN_ARRAY);
        if (asList.contains(messageType)) {
            bargainRefresh = true;
        } else {
            bargainRefresh = false;
        }
    }

    /**
     * set customerRefresh
     *
     * @param messageType
     */
    public void configCustomerRefresh(String messageType) {
        List<String> asList = Arrays.asList(TYPE_CUSTOMER_ARRAY);
        if (asList.contains(messageType)) {
            customerRefresh = true;
        } else {
            customerRefresh = false;
        }
    }

    /**
     * set mineRefresh
     *
     * @param messageType
     */
    public void configMineRefresh(String messageType) {
        List<String> asList = Arrays.asList(TYPE_MINE_ARRAY);
        if (asList.contains(messageType)) {
            mineRefresh = true;
        } else {
            mineRefresh = false;
        }
    }

    /**
     * set askState
     *
     * @param messageType
     * @param pushExtraBean
     */
    public void configAskState(String messageType, PushExtraBean pushExtraBean) {
        List<String> asList = Arrays.asList(TYPE_ASK_ARRAY);
        if (asList.contains(messageType)) {
            // Example: ask_cnt 2 gives askNum 2 and STATE_BUBBLE, while ask_cnt 0 gives
            // STATE_NOTHING. The ask tab never shows a point.
            askNum =  pushExtraBean.getAskCount();
            if (askNum > 0) {
                askState = STATE_BUBBLE;
            } else {
                askState = STATE_NOTHING;
            }

        }
    }

    /**
     * config bargainState
     *
     * @param messageType
     * @param pushExtraBean
     */
    public void configBargainState(String messageType, PushExtraBean pushExtraBean) {
        List<String> asList = Arrays.asList(TYPE_BARGAIN_ARRAY);
        if (asList.contains(messageType)) {
            bargainNum = pushExtraBean.getBargainCount();
            if (bargainNum < 3) {
                bargainState = STATE_POINT;
            } else {
                bargainState = STATE_NOTHING;
            }
            // Copied on every bargain-group message. A later bargain message whose extra lacks
            // "bargainNew" resets it to false.
            bargainNew = pushExtraBean.isBargainNew();
        }
    }

    /**
     * config customerState
     *
     * @param messageType
     * @param pushExtraBean
     */
    public void configCustomerState(String messageType, PushExtraBean pushExtraBean) {
        List<String> asList = Arrays.asList(TYPE_CUSTOMER_ARRAY);
        if (asList.contains(messageType)) {
            // The customer tab follows "contact_cnt" only: any positive count gives a bubble, and
            // zero or a negative count clears it.
            customerNum = pushExtraBean.getCustomerCount();
            if (customerNum > 0) {
                customerState = STATE_BUBBLE;
            } else {
                customerState = STATE_NOTHING;
            }
        }
    }

    /**
     * config mineState
     *
     * @param messageType
     * @param pushExtraBean
     */
    public void configMineState(String messageType, PushExtraBean pushExtraBean) {
        List<String> asList = Arrays.asList(TYPE_MINE_ARRAY);
        if (asList.contains(messageType)) {
            //处理我的
            mineNum = pushExtraBean.getComplaintCount() + pushExtraBean.getSpecialCount();
            // Used only as a fallback. With mineNum 0 and, for example, gift 1 and school 2,
            // pointNum is 3 and the tab shows STATE_POINT, while getMineNum stays 0.
            int pointNum = pushExtraBean.getNotifyCount() + pushExtraBean.getCashCount() +
                    pushExtraBean.getReplyCount() + pushExtraBean.getActiveCount() +
                    pushExtraBean.getGiftCount() + pushExtraBean.getSchoolCount();
            if (mineNum > 0) {
                mineState = STATE_BUBBLE;
            } else if (pointNum > 0) {
                mineState = STATE_POINT;
            } else {
                mineState = STATE_NOTHING;
            }
        }
    }

    /**
     * get askRefresh
     *
     * @return
     */
    public boolean isAskRefresh() {
        return askRefresh;
    }

    /**
     * get bargainRefresh
     *
     * @return
     */
    public boolean isBargainRefresh() {
        return bargainRefresh;
    }

    /**
     * get customerRefresh
     *
     * @return
     */
    public boolean isCustomerRefresh() {
        return customerRefresh;
    }

    /**
     * get mineRefresh
     *
     * @return
     */
    public boolean isMineRefresh() {
        return mineRefresh;
    }

    /**
     * get askState
     *
     * @return
     */
    public int getAskState() {
        return askState;
    }

    /**
     * get bargainState
     *
     * @return
     */
    public int getBargainState() {
        return bargainState;
    }

    /**
     * get customerState
     *
     * @return
     */
    public int getCustomerState() {
        return customerState;
    }

    /**
     * get mineState
     *
     * @return
     */
    public int getMineState() {
        return mineState;
    }

    /**
     * Each count is the value last read for its tab; counts are not summed across messages.
     */
    public int getAskNum() {
        return askNum;
    }

    public int getBargainNum() {
        return bargainNum;
    }

    public int getCustomerNum() {
        return customerNum;
    }

    public int getMineNum() {
        return mineNum;
    }

    public boolean isBargainNew() {
        return bargainNew;
    }


}

/*
 * Carries the bargain index response: three BargainTypeStateBean values for the bargaining,
 * transacted and no-deal states, two flags, the list of bargains, and optional navigation,
 * countdown and alert texts. It is typed as BaseBean.BaseData like the other payload classes here.
 * Gson fills the annotated fields from their named keys and the unannotated ones from keys spelled
 * exactly like their snake_case field names.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BargainIndexData implements BaseBean.BaseData {
    public static final String TAG = BargainIndexData.class.getSimpleName();

    @SerializedName("bargaining")
    private BargainTypeStateBean bargainingStateBean;
    @SerializedName("transaction")
    private BargainTypeStateBean transactionStateBean;
    @SerializedName("nodeal")
    private BargainTypeStateBean nodealStateBean;
    /**
     * Parsed from "agree_bid"; a missing key gives false, the same as an explicit false.
     */
    @SerializedName("agree_bid")
    private boolean isAgreeBargain;
    @SerializedName("show_dealer_plan")
    private boolean isShowPlan;

    /**
     * Null rather than empty when the key is absent, so iterate only after a null check.
     */
    @SerializedName("bargains")
    private List<BargainBean> bargainList;
    private String nav_message;
    private RemainingMessage remaining_time_message;
    private AlertMessage alert_message;
    private boolean show_new;

    public BargainTypeStateBean getBargainingStateBean() {
        return bargainingStateBean;
    }

    public void setBargainingStateBean(BargainTypeStateBean bargainingStateBean) {
        this.bargainingStateBean = bargainingStateBean;
    }

    public BargainTypeStateBean getTransactionStateBean() {
        return transactionStateBean;
    }

    public void setTransactionStateBean(BargainTypeStateBean transactionStateBean) {
        this.transactionStateBean = transactionStateBean;
    }

    public BargainTypeStateBean getNodealStateBean() {
        return nodealStateBean;
    }

    public void setNodealStateBean(BargainTypeStateBean nodealStateBean) {
        this.nodealStateBean = nodealStateBean;
    }

    public boolean isAgreeBargain() {
        return isAgreeBargain;
    }

    public void setAgreeBargain(boolean agreeBargain) {
        isAgreeBargain = agreeBargain;
    }

    public boolean isShowPlan() {
        return isShowPlan;
    }

    public void setShowPlan(boolean showPlan) {
        isShowPlan = showPlan;
    }

    public List<BargainBean> getBargainList() {
        return bargainList;
    }

    public void setBargainList(List<BargainBean> bargainList) {
        this.bargainList = bargainList;
    }

    public String getNav_message() {
        return nav_message;
    }

    public void setNav_message(String nav_message) {
        this.nav_message = nav_message;
    }

    public RemainingMessage getRemaining_time_message() {
        return remaining_time_message;
    }

    public void setRemaining_time_message(RemainingMessage remaining_time_message) {
        this.remaining_time_message = remaining_time_message;
    }

    public AlertMessage getAlert_message() {
        return alert_message;
    }

    public void setAlert_message(AlertMessage alert_message) {
        this.alert_message = alert_message;
    }

    public boolean isShow_new() {
        return show_new;
    }

    public void setShow_new(boolean show_new) {
        this.show_new = show_new;
    }

    /**
     * The countdown message: a title, a list of content strings and a footer, each null when its
     * key is missing. As a non-static inner class, code that builds one by hand needs an enclosing
     * instance (outer.new RemainingMessage()).
     */
    public class RemainingMessage {
        private List<String> contents;
        private String footer;
        private String title;

        public RemainingMessage() {

        }

        public List<String> getContents() {
            return contents;
        }

        public void setContents(List<String> contents) {
            this.contents = contents;
        }

        public String getFooter() {
            return footer;
        }

        public void setFooter(String footer) {
            this.footer = footer;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Same shape as RemainingMessage without the title and with one content string; also an inner
     * class, so manual creation needs an outer instance.
     */
    public class AlertMessage {
        private String content;
        private String footer;

        public AlertMessage() {
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFooter() {
            return footer;
        }

        public void setFooter(String footer) {
            this.footer = footer;
        }
    }
}

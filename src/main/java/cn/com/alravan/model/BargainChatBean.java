/*
 * Models one message in a bargaining chat as parsed by Gson: a message type, a block of display
 * data, ids linking it to a demand and a solution, and whether the current user sent it. The block
 * nests a content object, which may carry an emoticon, and it also embeds a full BargainBean and
 * several UserBean parties. The fields without SerializedName, or with Expose exclusions, hold
 * local state that callers update through setters: an invalid flag, plus the send time and send
 * status of an outgoing emoticon.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 咨价聊天列表
 */
public class BargainChatBean {

    /** 表情发送状态-发送中 */
    public static final int SEND_EMOTICON_STATUS_SENDING = 0;
    /** 表情发送状态-发送成功 */
    public static final int SEND_EMOTICON_STATUS_SUCCESS = 1;
    /** 表情发送状态-发送失败 */
    public static final int SEND_EMOTICON_STATUS_FAILED = -1;

    /** 意向单其他动作推送 */
    public static final int TYPE_OTHERS_ACTION = 1;
    /** 意向单提示 */
    public static final int TYPE_PROMPT = 2;
    /** 意向单买家报价 */
    public static final int TYPE_BUYER_OFFER_ADJUST = 5;
    /**
     * Sits between TYPE_BUYER_OFFER_ADJUST (5) and TYPE_SELLER_OFFER (7); the type field is
     * matched against these numbers, so each one must stay distinct.
     */
    public static final int TYPE_BUYER_OFFER = 6;
    /** 意向单商家报价 */
    public static final int TYPE_SELLER_OFFER = 7;
    /** 意向单已接受 */
    public static final int TYPE_ACCEPTED = 8;
    /** 意向单已成交 */
    public static final int TYPE_TRANSACTED = 9;
    /** 意向单买方填写成交车问卷 */
    public static final int TYPE_BUYER_SURVEY = 10;

    @SerializedName("id")
    private int id;
    /**
     * Holds one of this class's TYPE_* values. It is a different code from the contentType inside
     * blockBean, whose own TYPE_* constants reuse some of the same numbers, such as 5 and 6.
     */
    @SerializedName("type")
    private int type;// 消息的类型
    @SerializedName("block")
    private BargainChatBlockBean blockBean;
    @SerializedName("created_at")
    private long createTime;
    /**
     * solutionId and demandId come from the same JSON keys as the accepted ids in
     * BargainChatListData, so a message can be matched to the accepted pair by comparing these
     * values.
     */
    @SerializedName("bargain_solution_id")
    private int solutionId;
    @SerializedName("bargain_demand_id")
    private int demandId;
    @SerializedName("is_own")
    private boolean isSelf;// 是否为自己发的消息
    /** 是否失效 */
    @Expose(deserialize = false, serialize = false)
    private boolean isInvalid;
    /** 用于当发送表情时，记录当前时间 */
    private long sendEmoticonTime = 0;
    /** 用于当检测表情发送状态 发送中0,发送成功1,发送失败-1 */
    private int sendEmoticonStatus = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BargainChatBlockBean getBlockBean() {
        return blockBean;
    }

    public void setBlockBean(BargainChatBlockBean blockBean) {
        this.blockBean = blockBean;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getSolutionId() {
        return solutionId;
    }

    public void setSolutionId(int solutionId) {
        this.solutionId = solutionId;
    }

    public int getDemandId() {
        return demandId;
    }

    public void setDemandId(int demandId) {
        this.demandId = demandId;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    /**
     * Local state: the Expose flags keep isInvalid out of JSON only when the Gson instance honors
     * Expose annotations; otherwise a key named "isInvalid" would be read.
     */
    public boolean isInvalid() {
        return isInvalid;
    }

    public void setInvalid(boolean invalid) {
        isInvalid = invalid;
    }

    public long getSendEmoticonTime() {
        return sendEmoticonTime;
    }

    public void setSendEmoticonTime(long sendEmoticonTime) {
        this.sendEmoticonTime = sendEmoticonTime;
    }

    /**
     * sendEmoticonStatus defaults to 0, which equals SEND_EMOTICON_STATUS_SENDING, so a message
     * whose status is never set reads as still sending; success is 1 and failure -1.
     */
    public int getSendEmoticonStatus() {
        return sendEmoticonStatus;
    }

    public void setSendEmoticonStatus(int sendEmoticonStatus) {
        this.sendEmoticonStatus = sendEmoticonStatus;
    }

    /** 咨价聊天，每条消息中具体内容的bean类 */
    public class BargainChatContentBean {

        /** 价格(普通消息) */
        public static final int TYPE_NORMAL = 1;
        /** 电话号码(普通消息) */
        public static final int TYPE_PHONE = 2;
        /** 问题(普通消息) */
        public static final int TYPE_QUESTION = 3;
        /** 支付(普通消息) */
        public static final int TYPE_PAY = 4;
        /** 需求详情(系统消息) */
        public static final int TYPE_DEMAND = 5;
        /** 投诉(系统消息) */
        public static final int TYPE_COMPLAINT = 6;
        /** 红包(普通消息) */
        public static final int TYPE_PACKET = 7;
        /** 表情(普通消息) */
        public static final int TYPE_EMOTICON = 9;
        /** 红包抢到后的结果(系统消息) */
        public static final int TYPE_GRAB_PACKET = 10;
        /** 动作类型-默认 */
        public static final int ACTION_TYPE_DEFAULT = 1;

        /**
         * Compared with TYPE_NORMAL through TYPE_GRAB_PACKET. Whether emoticonBean or packetId is
         * filled depends on the payload, so either can be null.
         */
        @SerializedName("content_type")
        private int contentType;
        @SerializedName("content")
        private String content;
        @SerializedName("tips")
        private String tips;// 小提示
        @SerializedName("expression")
        private BargainChatContentEmoticonBean emoticonBean;
        @SerializedName("red_id")
        private String packetId;// 红包id
        /**
         * ACTION_TYPE_DEFAULT (1) is the only action defined here; a missing key leaves 0, which
         * matches no constant.
         */
        @SerializedName("action")
        private int actionType;// 意向单聊天里面点击行为：1- 默认

        public int getContentType() {
            return contentType;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public BargainChatContentEmoticonBean getEmoticonBean() {
            return emoticonBean;
        }

        public void setEmoticonBean(BargainChatContentEmoticonBean emoticonBean) {
            this.emoticonBean = emoticonBean;
        }

        public String getPacketId() {
            return packetId;
        }

        public void setPacketId(String packetId) {
            this.packetId = packetId;
        }

        public int getActionType() {
            return actionType;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }
    }

    /** 咨价聊天，用于界面显示各种消息的bean类 */
    public class BargainChatBlockBean {

        /** 分类-买家 */
        public static final int CATEGORY_BUYER = 1;
        /** 分类-卖家 */
        public static final int CATEGORY_SELLER = 2;

        /**
         * Compared with CATEGORY_BUYER (1) or CATEGORY_SELLER (2); a missing key leaves 0.
         */
        @SerializedName("category")
        private int category;
        /**
         * Reuses BargainBean, so each parsed block builds a full BargainBean whose startTime is
         * taken from SystemClock when it is constructed during parsing.
         */
        @SerializedName("demand")
        private BargainBean bargainBean;// 需求bean类
        /**
         * The three UserBean roles come from separate keys, "user", "buyer" and "sales", and any
         * absent one stays null.
         */
        @SerializedName("user")
        private UserBean userBean;// 用户bean类
        @SerializedName("buyer")
        private UserBean buyerBean;// 买家bean类
        @SerializedName("title")
        private String title;// 标题
        @SerializedName("content")
        private BargainChatContentBean contentBean;
        @SerializedName("sales")
        private UserBean sellerBean;

        public int getCategory() {
            return category;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public BargainChatContentBean getContentBean() {
            return contentBean;
        }

        public void setContentBean(BargainChatContentBean contentBean) {
            this.contentBean = contentBean;
        }

        public UserBean getUserBean() {
            return userBean;
        }

        public void setUserBean(UserBean userBean) {
            this.userBean = userBean;
        }

        public UserBean getBuyerBean() {
            return buyerBean;
        }

        public void setBuyerBean(UserBean buyerBean) {
            this.buyerBean = buyerBean;
        }

        public BargainBean getBargainBean() {
            return bargainBean;
        }

        public void setBargainBean(BargainBean bargainBean) {
            this.bargainBean = bargainBean;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public UserBean getSellerBean() {
            return sellerBean;
        }

        public void setSellerBean(UserBean sellerBean) {
            this.sellerBean = sellerBean;
        }
    }

    /** 咨价聊天，表情消息的bean类 */
    public class BargainChatContentEmoticonBean {
        /**
         * All three emoticon values are strings, and src holds the image link as received.
         */
        @SerializedName("id")
        private String id;
        @SerializedName("src")
        private String src;// jpg或者png的图片链接
        @SerializedName("no")
        private String no;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }
    }

}

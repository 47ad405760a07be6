/*
 * Tells which role the user has in a bargain and whether they may answer, plus the buyer and
 * seller user records; type and isAnswer are ints matched against the constants below.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

public class BargainUserData implements BaseBean.BaseData{
    public static final String TAG = BargainUserData.class.getSimpleName();

    /**
     * Values of type; any other number matches none of them, and a missing key reads as 0, the
     * same as TYPE_BUYER.
     */
    public static final int TYPE_BUYER = 0; //买家
    public static final int TYPE_SELLER_SELF = 1; //车源与自己一致的卖家
    public static final int TYPE_SELLER_OTHER = 2; //车源与自己不一致的卖家
    /**
     * Values of isAnswer; a missing key reads as 0, which equals ANSWER_TYPE_DISABLE.
     */
    public static final int ANSWER_TYPE_DISABLE = 0;
    public static final int ANSWER_TYPE_ENABLE = 1;

    @SerializedName("type")
    private int type; //买家身份 0 买家 1卖家自己 2卖家他人
    @SerializedName("is_answer")
    private int isAnswer; //是否可以回复
    @SerializedName("buyer")
    private UserBean buyerBean; //买家
    @SerializedName("sales")
    private UserBean sellerBean; //卖家

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(int isAnswer) {
        this.isAnswer = isAnswer;
    }

    public UserBean getBuyerBean() {
        return buyerBean;
    }

    public void setBuyerBean(UserBean buyerBean) {
        this.buyerBean = buyerBean;
    }

    public UserBean getSellerBean() {
        return sellerBean;
    }

    public void setSellerBean(UserBean sellerBean) {
        this.sellerBean = sellerBean;
    }
}

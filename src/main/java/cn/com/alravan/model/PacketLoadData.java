/*
 * Gson-mapped result of a packet load, with a status code, a text and tips; getMessage joins the
 * two texts that are not blank into one string.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.StringUtils;

public class PacketLoadData implements BaseBean.BaseData {

    public final static String TAG = PacketLoadData.class.getSimpleName();

    /**
     * Status constants share values across the two groups: 0 is SUCCESS and NO_PRIZE, 1 is FAILURE
     * and GET_PACKET, 2 is WINNING and NON_SALES, and 3 is RECEIVED and NO_WINNING. A status value
     * can therefore only be read against one group at a time.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 1;
    public static final int STATUS_WINNING = 2;
    public static final int STATUS_RECEIVED = 3;
    //stop sales
    public static final int STATUS_NON_SALES = 2;


    public static final int STATUS_GET_PACKET = 1;
    public final static int STATUS_NO_PRIZE = 0;
    public final static int STATUS_NO_WINNING = 3;
    public final static int STATUS_NO_CHANCE = 4;


    public final static String TYPE_BARGAIN = "bargain";
    public final static String TYPE_USER = "user";

    @SerializedName("status")
    private int status;

    @SerializedName("text")
    private String text;

    @SerializedName("tips")
    private String tips;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getMessage() {
        // Appends text and then tips with no separator, skipping parts that are null or only
        // whitespace. Text "Done" with tips " " gives "Done", and two blank parts give "".
        StringBuilder builder = new StringBuilder();
        if(StringUtils.isNotBlank(this.text))
            builder.append(text);
        if(StringUtils.isNotBlank(this.tips))
            builder.append(tips);
        return builder.toString();
    }
}

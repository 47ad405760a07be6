/*
 * Holds one mall item: name, picture, its cost in points (integral), a count (number), a creation
 * time and a status code, each with only a getter.
 */
package cn.com.alravan.beans;

/**
 * 积分商城的一件商品：status 1 可兑换，-1 积分不足，0 兑换结束；create_time 用作翻页游标
 */
public class GoodsDataBean {

    private String id;
    private String name;
    private String pic;
    /**
     * Both ints read 0 when the response omits them, and a caller cannot tell that apart from a
     * real zero.
     */
    private int integral;
    private int number;
    private long create_time;
    private int status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public int getIntegral() {
        return integral;
    }

    public int getNumber() {
        return number;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getStatus() {
        return status;
    }
}

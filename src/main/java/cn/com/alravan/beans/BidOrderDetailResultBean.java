package cn.com.alravan.beans;

/**
 * data of BidOrderDetailResultBaseBean. Nothing reads it, so it declares no fields.
 */
public class BidOrderDetailResultBean {

}

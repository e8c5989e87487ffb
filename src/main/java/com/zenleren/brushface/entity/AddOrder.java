/*
 * Gson target for a placed order: a success flag with a message, the new order's id and number,
 * and the payment fields as strings, all exposed read-only through getters.
 */
package com.zenleren.brushface.entity;

import com.google.gson.annotations.SerializedName;

// Answer of order/add and order/add_wx: the new order and, for WeChat Pay, the PayReq fields.
public class AddOrder {

    private boolean success;
    private String message;
    private int id;
    private String order_number;
    private String appid;
    private String partnerid;
    private String prepay_id;
    private String noncestr;
    private String timestamp;
    /**
     * "package" is a Java keyword, so the JSON key is mapped to the field packageX.
     */
    @SerializedName("package")
    private String packageX;
    private String sign;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getId() {
        return id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }
}

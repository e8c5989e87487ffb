/*
 * Flat reply that puts a status code, success flag and message beside token, user, order, key,
 * file, type, status and amount fields. Any field that is not set keeps the Java default of null,
 * 0 or false.
 */
package com.zenleren.brushface.entity;

public class BaseRes {

    public String code;
    public String total_amount;
    public boolean success;
    public String message;
    public String token;
    public int uid;
    public String avatar;
    public String nickname;
    public int order_id;
    public String order_number;
    public String key;
    public String file_name;
    public int type;
    public String status;
    public boolean received;
    public String amount;
}

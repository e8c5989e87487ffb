/*
 * Account reply with status, uid and amount strings; total_amount starts as "0.00" and no_receive
 * as 0.
 */
package com.zenleren.brushface.entity;

public class Account {
    public boolean success;
    public String message;
    public int uid;
    public String amount;
    public String total_amount="0.00";
    public String money;
    public int no_receive = 0;
}

/*
 * Gson result for a shipment: a success flag, carrier icon, tracking number, carrier name and
 * phone, delivery address, and the list of tracking steps in the order received.
 */
package com.zenleren.brushface.entity;

import java.util.List;

public class ExpressDetail {

    private boolean success;
    private String message;
    private String icon;
    private String ex_number;
    private Express express;
    private AddressItem address;
    private List<ExpressBean> order_express;

    public boolean isSuccess() {
        return success;
    }

    public String getIcon() {
        return icon;
    }

    public String getEx_number() {
        return ex_number;
    }

    public Express getExpress() {
        return express;
    }

    public AddressItem getAddress() {
        return address;
    }

    public List<ExpressBean> getOrder_express() {
        return order_express;
    }

    /**
     * Carrier's name and contact phone.
     */
    public static class Express {

        private String name;
        private String tel;

        public String getName() {
            return name;
        }

        public String getTel() {
            return tel;
        }
    }
}

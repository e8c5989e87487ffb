/*
 * Gson result of the order list: a success flag and the rows; message is parsed without a getter.
 */
package com.zenleren.brushface.entity;

import java.util.List;

public class OrderList {

    private boolean success;
    private String message;
    private List<ListBean> list;

    public boolean isSuccess() {
        return success;
    }

    public List<ListBean> getList() {
        return list;
    }

    /** A row of the order list: the order's own fields with its products. */
    public static class ListBean extends OrderDetail.OrderBean {

        /**
         * All of the order's products; the list row shows only the first.
         */
        private List<OrderProduct> products;

        public List<OrderProduct> getProducts() {
            return products;
        }
    }
}

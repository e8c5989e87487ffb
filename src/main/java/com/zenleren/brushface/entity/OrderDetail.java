/*
 * Gson result read by OrderDetailActivity: a success flag and message, the order itself, its
 * products and its helpers. OrderBean is also the base of OrderList.ListBean, so the list and
 * detail screens read the same order fields through OrderAdapter's shared helpers.
 */
package com.zenleren.brushface.entity;

import java.util.List;

public class OrderDetail {

    private boolean success;
    private String message;
    private long end_time;
    private OrderBean order;
    private List<OrderProduct> products;
    private List<Helper> helpers;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public long getEnd_time() {
        return end_time;
    }

    public OrderBean getOrder() {
        return order;
    }

    public List<OrderProduct> getProducts() {
        return products;
    }

    public List<Helper> getHelpers() {
        return helpers;
    }

    public static class OrderBean {

        private int id;
        private String order_number;
        /**
         * 1 marks an order that shows face prices and a helper grid, and offers help-pay while
         * unpaid.
         */
        private int type;
        /**
         * Indexes OrderAdapter's label table; 1 allows cancel, 3 allows tracking and receipt, 4
         * allows evaluation.
         */
        private int status;
        /**
         * Amount in fen; OrderAdapter.yuan divides it by 100 for display.
         */
        private int real_price;
        private String create_time;
        private AddressItem address;

        public int getId() {
            return id;
        }

        public String getOrder_number() {
            return order_number;
        }

        public int getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }

        public int getReal_price() {
            return real_price;
        }

        public String getCreate_time() {
            return create_time;
        }

        public AddressItem getAddress() {
            return address;
        }
    }

    /**
     * Someone listed on a help-pay order, with a name and avatar URL.
     */
    public static class Helper {

        private String name;
        private String avatar;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}

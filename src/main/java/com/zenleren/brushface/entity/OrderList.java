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

    public static class ListBean {

        private int id;
        private String order_number;
        private int type;
        private int status;
        private int real_price;
        private String create_time;
        private List<OrderProduct> products;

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

        public List<OrderProduct> getProducts() {
            return products;
        }
    }
}

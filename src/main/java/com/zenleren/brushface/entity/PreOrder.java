/*
 * Gson result of an order preview: a success flag and message, plus a data block. The block holds
 * the seller and shop ids, face and platform totals, and one line per SKU with its count, name,
 * cover image, prices and properties. The totals and prices stay strings as sent, so no arithmetic
 * happens here; only the ids and counts are integers.
 */
package com.zenleren.brushface.entity;

import java.util.List;

public class PreOrder {

    private boolean success;
    private String message;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int seller_id;
        private int shop_id;
        /**
         * Face-price total as a ready-made string.
         */
        private String face_total;
        private String platform_total;
        private List<SkuListBean> sku_list;

        public int getSeller_id() {
            return seller_id;
        }

        public int getShop_id() {
            return shop_id;
        }

        public String getFace_total() {
            return face_total;
        }

        public String getPlatform_total() {
            return platform_total;
        }

        public List<SkuListBean> getSku_list() {
            return sku_list;
        }

        /**
         * One SKU line of the preview: SKU id and product id, ordered count, name, cover image,
         * and face, platform and market prices, each as a string.
         */
        public static class SkuListBean {

            private int id;
            private int product_id;
            /**
             * Quantity of this SKU in the preview.
             */
            private int count;
            private String name;
            private String cover_img;
            private String face_price;
            private String platform_price;
            private String market_price;
            /**
             * The SKU's properties as one string, as the server sends them.
             */
            private String properties;

            public int getId() {
                return id;
            }

            public int getProduct_id() {
                return product_id;
            }

            public int getCount() {
                return count;
            }

            public String getName() {
                return name;
            }

            public String getCover_img() {
                return cover_img;
            }

            public String getFace_price() {
                return face_price;
            }

            public String getPlatform_price() {
                return platform_price;
            }

            public String getMarket_price() {
                return market_price;
            }

            public String getProperties() {
                return properties;
            }
        }
    }
}

/*
 * Carries one product's detail reply: a success flag and message, the product's shared fields, its
 * SKUs, and the property list that names each selectable attribute with its values. OrderDialog
 * builds its choice list from sku_properties. It finds the SKU being bought by matching the chosen
 * values, position by position, against each SKU's properties. The class has only getters and no
 * constructor, so every field keeps its default of false, 0 or null unless written directly.
 * Prices are strings throughout and are shown as given, never computed on.
 */
package com.zenleren.brushface.entity;

import java.util.List;

public class ProductDetail {

    private boolean success;
    private String message;
    private ProductBean product;
    /**
     * Each SKU's properties are read index by index against sku_properties, so a SKU with fewer
     * entries never matches a full choice.
     */
    private List<SkuListBean> sku_list;
    /**
     * One entry per selectable attribute; its size fixes how many values a choice needs, and with
     * none the first SKU counts as chosen at once.
     */
    private List<SkuPropertiesBean> sku_properties;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ProductBean getProduct() {
        return product;
    }

    public List<SkuListBean> getSku_list() {
        return sku_list;
    }

    public List<SkuPropertiesBean> getSku_properties() {
        return sku_properties;
    }

    public static class ProductBean {

        private String name;
        private int type;
        private int face_num;
        private String price;
        /**
         * Shown as the starting price for by-face orders until a SKU is chosen; price plays that
         * role for direct orders.
         */
        private String min_face_price;
        private String origin_price;
        private String content;
        private List<String> image_list;

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public int getFace_num() {
            return face_num;
        }

        public String getPrice() {
            return price;
        }

        public String getMin_face_price() {
            return min_face_price;
        }

        public String getOrigin_price() {
            return origin_price;
        }

        public String getContent() {
            return content;
        }

        public List<String> getImage_list() {
            return image_list;
        }
    }

    // One SKU; its properties follow the order of sku_properties.
    public static class SkuListBean {

        private int id;
        private int product_id;
        private int stock;
        private String platform_price;
        private String face_price;
        private String market_price;
        private String image;
        private List<PropertiesBean> properties;

        public int getId() {
            return id;
        }

        public int getProduct_id() {
            return product_id;
        }

        public int getStock() {
            return stock;
        }

        public String getPlatform_price() {
            return platform_price;
        }

        public String getFace_price() {
            return face_price;
        }

        public String getMarket_price() {
            return market_price;
        }

        public String getImage() {
            return image;
        }

        public List<PropertiesBean> getProperties() {
            return properties;
        }

        public static class PropertiesBean {

            private String property_value_name;

            public String getProperty_value_name() {
                return property_value_name;
            }
        }
    }

    public static class SkuPropertiesBean {

        private String property;
        private List<ValuesBean> values;

        public String getProperty() {
            return property;
        }

        public List<ValuesBean> getValues() {
            return values;
        }

        public static class ValuesBean {

            private String value;

            public String getValue() {
                return value;
            }
        }
    }
}

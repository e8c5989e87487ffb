/*
 * Holds one topic page's reply: a success flag, a message, a banner and its products, exposed by
 * getters only, so unset fields stay false or null.
 */
package com.zenleren.brushface.entity;

import java.util.List;

public class TopicDetail {

    private boolean success;
    private String message;
    private BannerItem banner;
    private List<ProductItem> product_list;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public BannerItem getBanner() {
        return banner;
    }

    public List<ProductItem> getProduct_list() {
        return product_list;
    }
}

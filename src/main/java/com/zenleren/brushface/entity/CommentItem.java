/*
 * One product review as parsed by Gson: the reviewer's avatar and nickname, a preformatted time,
 * two integer grades, the text, attached image URLs, and the reviewed SKU's image, name and spec.
 */
package com.zenleren.brushface.entity;

import java.util.List;

public class CommentItem {

    private String avatar;
    private String nickname;
    private String create_time_str;
    private int impress_grade;
    private int grade;
    private String content;
    /**
     * Gson leaves this null when the key is missing, so readers should check before iterating.
     */
    private List<String> image_arr;
    private String sku_image;
    private String product_name;
    private String sku;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCreate_time_str() {
        return create_time_str;
    }

    public int getImpress_grade() {
        return impress_grade;
    }

    public int getGrade() {
        return grade;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImage_arr() {
        return image_arr;
    }

    public String getSku_image() {
        return sku_image;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getSku() {
        return sku;
    }
}

/*
 * Serializable order line holding the product and SKU ids, a quantity, int prices beside
 * separately stored display strings, a product name, main image and SKU text, plus a set of face_
 * counters and a face price. The private fields are reached through plain getters and setters that
 * do no checks or conversion. saveMoney and qrcode are public and have no accessors.
 */
package com.zenleren.brushface.entity;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so the whole object goes through Java serialization. No
 * serialVersionUID is declared, so adding or removing fields changes the computed one, and
 * instances serialized earlier then fail to deserialize.
 */
public class OrderProduct implements Serializable {

    private int id;
    private int product_id;
    private int sku_id;
    private int number;
    /**
     * market_price and platform_price are kept apart from market_price_str and platform_price_str.
     * Nothing here derives one from the other, so setting one value leaves its pair unchanged.
     */
    private int market_price;
    private int platform_price;
    private String market_price_str;
    private String platform_price_str;
    private String product_name;
    private String image_main;
    private String sku;
    /**
     * face_price and face_price_str are split the same way. face_num, face_buy_num and
     * face_help_times are independent ints with no range checks.
     */
    private int face_num;
    private int face_price;
    private int face_buy_num;
    private int face_help_times;
    private String face_price_str;
    /**
     * These two are read and written directly, unlike the private fields above.
     */
    public String saveMoney;
    public String qrcode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getSku_id() {
        return sku_id;
    }

    public void setSku_id(int sku_id) {
        this.sku_id = sku_id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getMarket_price() {
        return market_price;
    }

    public void setMarket_price(int market_price) {
        this.market_price = market_price;
    }

    public int getPlatform_price() {
        return platform_price;
    }

    public void setPlatform_price(int platform_price) {
        this.platform_price = platform_price;
    }

    public String getMarket_price_str() {
        return market_price_str;
    }

    public void setMarket_price_str(String market_price_str) {
        this.market_price_str = market_price_str;
    }

    public String getPlatform_price_str() {
        return platform_price_str;
    }

    public void setPlatform_price_str(String platform_price_str) {
        this.platform_price_str = platform_price_str;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getImage_main() {
        return image_main;
    }

    public void setImage_main(String image_main) {
        this.image_main = image_main;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getFace_num() {
        return face_num;
    }

    public void setFace_num(int face_num) {
        this.face_num = face_num;
    }

    public int getFace_buy_num() {
        return face_buy_num;
    }

    public void setFace_buy_num(int face_buy_num) {
        this.face_buy_num = face_buy_num;
    }

    public int getFace_help_times() {
        return face_help_times;
    }

    public void setFace_help_times(int face_help_times) {
        this.face_help_times = face_help_times;
    }

    public String getFace_price_str() {
        return face_price_str;
    }

    public void setFace_price_str(String face_price_str) {
        this.face_price_str = face_price_str;
    }

    public int getFace_price() {
        return face_price;
    }

    public void setFace_price(int face_price) {
        this.face_price = face_price;
    }
}

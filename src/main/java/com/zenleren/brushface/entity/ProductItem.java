/*
 * One product list entry: ids, title, price figures held as Strings, coupon, stock and sales
 * counts, image and link, face_num, is_free and type codes.
 */
package com.zenleren.brushface.entity;

public class ProductItem {

    public int id;
    public String title;
    public String origin_price;
    public String price;
    public String face_price;
    public String coupon;
    public int product_type;
    public String image;
    public String url;
    public int stock;
    public int sales_volume;
    public int face_num;
    public boolean is_free;
    public int product_id;
    public int activity_id;
    public int type;
}

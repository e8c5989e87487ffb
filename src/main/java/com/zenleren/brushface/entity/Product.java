/*
 * Product reply holding two ProductItem lists, data and list, plus status fields.
 */
package com.zenleren.brushface.entity;

import java.util.List;

public class Product {

    public int code;
    public boolean success;
    public String message;
    public List<ProductItem> data;

    public List<ProductItem> list;
}

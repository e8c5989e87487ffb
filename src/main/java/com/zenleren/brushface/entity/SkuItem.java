/*
 * Plain serializable record of three public int fields, each defaulting to zero.
 */
package com.zenleren.brushface.entity;

import java.io.Serializable;

public class SkuItem implements Serializable{
    public int sku_id;
    public int product_id;
    public int count;
}

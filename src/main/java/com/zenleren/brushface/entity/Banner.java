/*
 * Banner reply: code, message, success flag and a list of BannerItem entries.
 */
package com.zenleren.brushface.entity;

import java.util.List;

public class Banner {

    public int code;
    public String message;
    public boolean success;
    public List<BannerItem> list;
}

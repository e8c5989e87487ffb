/*
 * One banner entry: ids, display text, link, image and activity name and id.
 */
package com.zenleren.brushface.entity;

public class BannerItem {

    public String id;
    public String name;
    public String desc;
    public String url;
    public String activity_name;
    public String image;
    public int activity_id;
}

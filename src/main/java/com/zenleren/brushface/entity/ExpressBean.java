/*
 * Holds a status text and its time, both kept as strings exactly as read.
 */
package com.zenleren.brushface.entity;

// One tracking step.
public class ExpressBean {

    private String status;
    private String time;

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }
}

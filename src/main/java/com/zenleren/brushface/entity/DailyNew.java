/*
 * Reply with code, success flag, message and two long values, update_time and now.
 */
package com.zenleren.brushface.entity;

public class DailyNew {

    public int code;
    public boolean success;
    public String message;
    public long update_time;
    public long now;
}

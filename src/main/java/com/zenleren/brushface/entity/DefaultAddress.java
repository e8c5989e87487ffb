/*
 * Reply carrying a code, success flag, message and one AddressItem as data.
 */
package com.zenleren.brushface.entity;

public class DefaultAddress {
    public int code;
    public boolean success;
    public String message;
    public AddressItem data;
}

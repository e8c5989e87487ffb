/*
 * Event object holding one int, orderType, and nothing else.
 */
package com.zenleren.brushface.entity;

public class OrderEvent {
    public int orderType;
}

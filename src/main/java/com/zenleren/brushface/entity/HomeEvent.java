/*
 * Event object whose only state is a single int, orderType.
 */
package com.zenleren.brushface.entity;

public class HomeEvent {
    public int orderType;
}

/*
 * Gson wrapper holding a success flag and a list of addresses; message is parsed but has no
 * getter.
 */
package com.zenleren.brushface.entity;

import java.util.List;

public class AddressList {

    private boolean success;
    private String message;
    private List<AddressItem> list;

    public boolean isSuccess() {
        return success;
    }

    public List<AddressItem> getList() {
        return list;
    }
}

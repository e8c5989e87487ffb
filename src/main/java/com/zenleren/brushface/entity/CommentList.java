/*
 * Gson wrapper holding a success flag and a list of reviews; message is parsed without a getter.
 */
package com.zenleren.brushface.entity;

import java.util.List;

public class CommentList {

    private boolean success;
    private String message;
    private List<CommentItem> list;

    public boolean isSuccess() {
        return success;
    }

    public List<CommentItem> getList() {
        return list;
    }
}

/*
 * Gson wrapper holding a success flag and a list of region entries, each an id with a name.
 */
package com.zenleren.brushface.entity;

import java.util.List;

public class Area {

    private boolean success;
    private String message;
    private List<AreaBean> list;

    public boolean isSuccess() {
        return success;
    }

    public List<AreaBean> getList() {
        return list;
    }

    /**
     * A single region: numeric id and display name.
     */
    public static class AreaBean {

        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}

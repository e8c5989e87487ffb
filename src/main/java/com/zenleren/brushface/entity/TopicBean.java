/*
 * Serves only to hold TopicListBean, a Serializable record of a topic's id, name and image that
 * can go into an Intent or Bundle as it is.
 */
package com.zenleren.brushface.entity;

import java.io.Serializable;

public class TopicBean {

    public static class TopicListBean implements Serializable {

        private int id;
        private String name;
        private String image;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}

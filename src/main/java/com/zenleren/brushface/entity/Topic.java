/*
 * Wraps a success flag, a message and the topic list; TopicItem adds nothing to
 * TopicBean.TopicListBean, so each item can go wherever the base type is taken.
 */
package com.zenleren.brushface.entity;

import java.util.List;

public class Topic {

    private boolean success;
    private String message;
    private List<TopicItem> topicList;

    public boolean isSuccess() {
        return success;
    }

    public List<TopicItem> getTopicList() {
        return topicList;
    }

    // The home grid's topic; the topic screen reads it as TopicBean.TopicListBean.
    public static class TopicItem extends TopicBean.TopicListBean {
    }
}

/*
 * Reply listing PacketBean records, each with ids, type, status, source, amount, receive time and
 * content.
 */
package com.zenleren.brushface.entity;

import java.util.List;

public class RedPacket {

    public String message;
    public boolean success;
    public List<PacketBean> list;

    /**
     * PacketBean is a non-static inner class, so each instance is tied to an enclosing RedPacket.
     */
    public class PacketBean {
        public int type;
        public int status;
        public int id;
        public int source;
        public String receive_time;
        public String amount;
        public int uid;
        public String content;
    }
}

/*
 * Lists red-packet records for a single status fixed at construction. Each row shows the content,
 * the amount followed by 元, and the receive time. Status 0 alone shows the receive marker and
 * makes a tap open RedPacketActivity with the packet's id and its type raised by one.
 */
package com.zenleren.brushface.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenleren.brushface.R;
import com.zenleren.brushface.activity.RedPacketActivity;
import com.zenleren.brushface.entity.RedPacket;
import com.zenleren.brushface.view.CommonViewHolder;

/**
 * Red-packet records. Status 0 rows are not received yet and lead to their claim screen.
 */
public class PacketAdapter extends BaseRecyclerAdapter<RedPacket.PacketBean> {

    /**
     * One status for the whole list; every row's marker and tap behaviour depend on it.
     */
    private final int status;

    public PacketAdapter(Context context, int status) {
        super(context);
        this.status = status;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        RedPacket.PacketBean packet = items.get(position);
        ((TextView) holder.findView(R.id.tv_content)).setText(packet.content);
        ((TextView) holder.findView(R.id.tv_amount)).setText(packet.amount + "元");
        ((TextView) holder.findView(R.id.tv_time)).setText(packet.receive_time);
        holder.findView(R.id.tv_receive).setVisibility(status == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(int position) {
        // For any status other than 0, taps do nothing.
        if (status != 0) {
            return;
        }
        RedPacket.PacketBean packet = items.get(position);
        Intent intent = new Intent(context, RedPacketActivity.class);
        // The type is passed one higher than stored: packet type 0 arrives as 1.
        intent.putExtra("type", packet.type + 1);
        intent.putExtra("id", packet.id);
        context.startActivity(intent);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.packet_item;
    }
}

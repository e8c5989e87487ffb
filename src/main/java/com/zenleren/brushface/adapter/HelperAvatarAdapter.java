/*
 * Shows an order's helpers as a grid of at most six tiles, where the tile count comes from
 * setItemCount rather than from the items list. A tile with a helper shows its avatar and name,
 * and a tile beyond the list shows a default avatar and a fixed prompt. When the wanted count
 * passes six, the sixth tile becomes a tile that opens a dialog with the helper list.
 */
package com.zenleren.brushface.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.brushface.R;
import com.zenleren.brushface.entity.OrderDetail;
import com.zenleren.brushface.util.ToastUtil;
import com.zenleren.brushface.view.CommonViewHolder;
import com.zenleren.brushface.view.HelperDialog;

public class HelperAvatarAdapter extends BaseRecyclerAdapter<OrderDetail.Helper> {

    /**
     * The number of tiles wanted, which may exceed items.size(). Setting it redraws the whole
     * grid.
     */
    private int itemCount;
    private String title;

    private HelperDialog moreDialog;
    private final int type;

    public HelperAvatarAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        notifyDataSetChanged();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getItemCount() {
        // Capped at six: an itemCount of 9 shows 6 tiles, and an itemCount of 4 shows 4.
        return itemCount <= 6 ? itemCount : 6;
    }

    @Override
    public int getItemLayout(int viewType) {
        // A type of 1 picks the order layout, and any other value picks the face-pay grid layout.
        return type == 1 ? R.layout.order_help_man_item : R.layout.face_pay_grid_item;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        TextView tvName = holder.findView(R.id.tv_name);
        RoundedImageView image = holder.findView(R.id.image);
        // Position 5 is the sixth and last tile. With more than six wanted, it becomes the more
        // tile, and positions 0 to 4 show helpers or placeholders.
        if (itemCount > 6) {
            if (position == 5) {
                Glide.with(context).load(R.mipmap.ic_look_more).into(image);
                tvName.setText("查看更多");
            } else {
                if (position < items.size()) {
                    OrderDetail.Helper data = items.get(position);
                    Glide.with(context).load(data.getAvatar()).into(image);
                    tvName.setText(data.getName());
                } else {
                    Glide.with(context).load(R.mipmap.ic_default_avatar).into(image);
                    tvName.setText("求帮忙");
                }
            }
        } else {
            if (position < items.size()) {
                OrderDetail.Helper data = items.get(position);
                Glide.with(context).load(data.getAvatar()).into(image);
                tvName.setText(data.getName());
            } else {
                Glide.with(context).load(R.mipmap.ic_default_avatar).into(image);
                tvName.setText("求帮忙");
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Only the more tile reacts to a click. With fewer than seven helpers loaded, a toast is
        // shown instead of the dialog.
        if (itemCount > 6 && position == 5) {
            if (items.size() < 7) {
                ToastUtil.show(context, "当前还没有更多帮付的人");
                return;
            }
            // The dialog is built and given items only on the first open, and later opens reuse
            // it.
            if (moreDialog == null) {
                moreDialog = new HelperDialog(context).build();
                moreDialog.setData(items);
            }
            moreDialog.show();
        }
    }

}

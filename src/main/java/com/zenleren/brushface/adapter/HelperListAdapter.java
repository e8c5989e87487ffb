/*
 * Lists helpers one per row, with each row's avatar and name taken in order from the items list
 * held by BaseRecyclerAdapter.
 */
package com.zenleren.brushface.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.brushface.R;
import com.zenleren.brushface.entity.OrderDetail;
import com.zenleren.brushface.view.CommonViewHolder;

public class HelperListAdapter extends BaseRecyclerAdapter<OrderDetail.Helper> {

    public HelperListAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        OrderDetail.Helper helper = items.get(position);
        final TextView userName = holder.findView(R.id.user_name);
        final RoundedImageView image = holder.findView(R.id.image);
        // The avatar loads without a placeholder, so the image view stays as it was until the load
        // completes.
        Glide.with(context).load(helper.getAvatar()).into(image);
        userName.setText(helper.getName());
    }

    @Override
    public int getItemLayout(int viewType) {
        // Every row uses the same layout, whatever the view type.
        return R.layout.face_pay_list_item;
    }
}

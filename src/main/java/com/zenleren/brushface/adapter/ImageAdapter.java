/*
 * Grid adapter for picked images plus an "add" slot. Items are cast to String paths for Glide, so
 * T must hold Strings in practice. Taps on the add slot go to onAddClick, taps on an image to
 * onPreviewClick, and taps on a delete icon to onDeleteClick. addImages and removeItem redraw the
 * whole grid, because the add slot can appear or disappear.
 */
package com.zenleren.brushface.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenleren.brushface.R;
import com.zenleren.brushface.view.CommonViewHolder;

import java.util.List;

public class ImageAdapter<T> extends BaseRecyclerAdapter<T> {

    /**
     * Every callback checks this for null, so the adapter works without a listener.
     */
    private OnImageActionListener listener;

    public ImageAdapter(Context context) {
        super(context);
    }

    // While fewer than 3 images are present, an extra "add" slot is shown.
    @Override
    public int getItemCount() {
        if (items.size() < 3) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public void bindItemView(CommonViewHolder holder, final int position) {
        ImageView imageView = holder.findView(R.id.iv_pic);
        ImageView deleteView = holder.findView(R.id.delete);
        // With no items, the only row is the add slot at position 0.
        if (items.size() == 0) {
            Glide.with(context)
                    .load(R.mipmap.ic_add_pic)
                    .into(imageView);
            deleteView.setVisibility(View.GONE);
        } else if (items.size() > 0 && items.size() < 3) {
            // With 2 images, positions 0 and 1 show images and position 2 shows the add slot.
            if (position < items.size()) {
                String path = (String) items.get(position);
                Glide.with(context)
                        .load(path)
                        .into(imageView);
                deleteView.setVisibility(View.VISIBLE);
            } else {
                Glide.with(context)
                        .load(R.mipmap.ic_add_pic)
                        .into(imageView);
                deleteView.setVisibility(View.GONE);
            }
        } else {
            // With 3 or more items there is no add slot, so every position maps to an image.
            String path = (String) items.get(position);
            Glide.with(context)
                    .load(path)
                    .into(imageView);
            deleteView.setVisibility(View.VISIBLE);
        }
        // Set on every row, including the add slot where the icon is hidden.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(position);
                }
            }
        });
    }

    public void addImages(List<T> images) {
        // Nothing caps the list here, so more than three images can be held; appending can also
        // remove the add slot, so a full refresh is used.
        if (items.addAll(images)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void removeItem(int index) {
        // A full refresh is needed because the add slot may come back and every later position
        // captured in listeners shifts.
        items.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        if (items.size() == 0) {
            if (listener != null) {
                listener.onAddClick(position);
            }
        } else if (items.size() > 0 && items.size() < 3) {
            // A position equal to the item count is the add slot; with 1 image that is position 1.
            if (position == items.size()) {
                if (listener != null) {
                    listener.onAddClick(position);
                }
            } else {
                if (listener != null) {
                    listener.onPreviewClick(position);
                }
            }
        } else {
            if (listener != null) {
                listener.onPreviewClick(position);
            }
        }
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.evaluate_image_item;
    }

    public interface OnImageActionListener {

        void onAddClick(int position);

        void onPreviewClick(int position);

        void onDeleteClick(int position);

    }

}

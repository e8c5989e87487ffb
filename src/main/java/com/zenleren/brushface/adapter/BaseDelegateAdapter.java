/*
 * Base for vlayout DelegateAdapter sections that keeps a list of items, a context and a fixed
 * LayoutHelper. RecyclerView create and bind calls are routed through newViewHolder and
 * bindViewHolder. Subclasses supply a layout per view type and a bindItemView body, and may
 * override onItemClick. The add, remove and clear helpers change the list and send the matching
 * change notifications.
 */
package com.zenleren.brushface.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.zenleren.brushface.view.CommonViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseDelegateAdapter<T> extends DelegateAdapter.Adapter {

    /**
     * Returned as-is from onCreateLayoutHelper, so vlayout places this section with the helper
     * given at construction.
     */
    final private LayoutHelper layoutHelper;
    public Context context;
    protected List<T> items = new ArrayList<>();

    public BaseDelegateAdapter(Context context, LayoutHelper layoutHelper) {
        this.context = context;
        this.layoutHelper = layoutHelper;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CommonViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the parent's layout params apply,
        // while the RecyclerView does the attaching itself.
        return new CommonViewHolder(LayoutInflater.from(context).inflate(getItemLayout(viewType), parent, false));
    }

    public void bindViewHolder(final CommonViewHolder holder, final int position) {
        // The click listener captures the position of this bind, so rows that move must be rebound
        // for clicks to report the right index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });
        bindItemView(holder, position);
    }

    public void addAll(Collection<T> collection) {
        int startPosition = items.size();
        // Notifies only when the list actually grew, so an empty collection sends nothing; adding
        // 3 items to 4 reports an insert of 3 at position 4.
        if (items.addAll(collection)) {
            notifyItemRangeInserted(startPosition, collection.size());
        }
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Removing position 2 from 5 items leaves 4, so rows 2 and 3 are rebound (count 2) to
        // refresh their captured positions; removing the last row skips this.
        if (position != items.size()) {
            notifyItemRangeChanged(position, items.size() - position);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public abstract void bindItemView(CommonViewHolder holder, int position);

    public abstract int getItemLayout(int viewType);

    public void onItemClick(int position) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

}

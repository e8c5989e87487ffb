/*
 * Base for plain RecyclerView adapters built on a public item list, a context and an inflater
 * obtained once from the system service. Create and bind calls go through newViewHolder and
 * bindViewHolder, which install a row click listener and then call the subclass's bindItemView.
 * Subclasses may override getItemCount, and removeItem reads that overridden count.
 */
package com.zenleren.brushface.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenleren.brushface.view.CommonViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    /**
     * Public, so callers can change it directly, but then they must send their own change
     * notifications.
     */
    public List<T> items = new ArrayList<>();
    public Context context;
    public LayoutInflater inflater;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // Single view type 0 unless a subclass overrides it.
        return 0;
    }

    public CommonViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new CommonViewHolder(inflater.inflate(getItemLayout(viewType), parent, false));
    }

    /**
     * Each bind replaces the click listener so it carries the position of this bind.
     */
    public void bindViewHolder(final CommonViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });
        bindItemView(holder, position);
    }

    public abstract void bindItemView(CommonViewHolder holder, int position);

    public abstract int getItemLayout(int viewType);

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addAll(Collection<T> collection) {
        int startPosition = items.size();
        // No notification is sent when the collection is empty.
        if (items.addAll(collection)) {
            notifyItemRangeInserted(startPosition, collection.size());
        }
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Uses the possibly overridden count. In AddressAdapter with 3 items, removing position 1
        // leaves a count of 3, so rows 1 and 2 are rebound, including the footer.
        if (position != getItemCount()) {
            notifyItemRangeChanged(position, getItemCount() - position);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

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

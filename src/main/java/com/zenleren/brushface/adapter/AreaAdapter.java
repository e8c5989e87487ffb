/*
 * Adapter for a ListView-style widget that lists area names. At most one row, the selected
 * position, is drawn in red, and all others are black. Row views are reused through a holder kept
 * in each view's tag.
 */
package com.zenleren.brushface.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenleren.brushface.R;
import com.zenleren.brushface.entity.Area;

import java.util.List;

public class AreaAdapter extends BaseAdapter {

    private final Context context;
    private List<Area.AreaBean> areas;
    /**
     * Positions start at 0, so -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    /**
     * The raw List is assigned to a typed field unchecked, so elements must really be
     * Area.AreaBean or getView fails when casting.
     */
    public AreaAdapter(Context context, List areas) {
        this.areas = areas;
        this.context = context;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        // Redrawing all rows moves the red highlight to the new position.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AreaViewHolder holder;
        // A fresh view is inflated and its holder stored in the tag; a recycled view reuses that
        // holder and skips the lookup.
        if (convertView == null) {
            holder = new AreaViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.area_list_item, parent, false);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (AreaViewHolder) convertView.getTag();
        }
        Area.AreaBean bean = areas.get(position);
        holder.nameView.setText(bean.getName());
        // Both colours are set explicitly because a recycled view keeps whatever colour it last
        // had.
        if (selectedPosition == position) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_red));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_black));
        }
        return convertView;
    }

    static class AreaViewHolder {
        TextView nameView;
    }

}

/*
 * ProductAdapter with product_grid_item cells; the two-column arrangement comes from the
 * layoutHelper the caller passes.
 */
package com.zenleren.brushface.adapter;

import android.content.Context;

import com.alibaba.android.vlayout.LayoutHelper;
import com.zenleren.brushface.R;

/**
 * Two-column product cells of the topic screen.
 */
public class TopicProductAdapter extends ProductAdapter {

    public TopicProductAdapter(Context context, LayoutHelper layoutHelper) {
        super(context, layoutHelper);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.product_grid_item;
    }
}

/*
 * ProductAdapter given a vlayout LinearLayoutHelper, so its product rows stack in one column;
 * binding and layout are inherited.
 */
package com.zenleren.brushface.adapter;

import android.content.Context;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;

/**
 * Recommended products on the pay-result screen, as product_item rows in a plain RecyclerView.
 */
public class PayResultProductAdapter extends ProductAdapter {

    public PayResultProductAdapter(Context context) {
        super(context, new LinearLayoutHelper());
    }
}

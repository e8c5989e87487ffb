/*
 * Caches the child views of one RecyclerView row by id, so repeated lookups skip findViewById, and
 * lets each row carry its own countdown timer and stopwatch.
 */
package com.zenleren.brushface.view;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.zenleren.brushface.util.Stopwatch;
import com.zenleren.brushface.util.TimeCountDownTimer;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> viewCache = new SparseArray<>();

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public  <T extends View> T findView(int id) {
        // A missed id is cached as null too, so an id absent from the row is searched again on
        // every call.
        View view = viewCache.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            viewCache.put(id, view);
        }
        return (T) view;
    }

    public TimeCountDownTimer countDownTimer;
    public Stopwatch stopwatch;
}

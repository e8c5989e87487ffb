/*
 * Shows the daily new-arrival timer in a vlayout section. The time gap is taken from DailyNew's
 * update_time and now, multiplied by 1000 to get milliseconds. A future update starts a countdown,
 * and a past one creates a stopwatch for the elapsed time. Either timer is stored on the view
 * holder and created once per holder. CountdownViewUpdater routes the timer callbacks to the hour,
 * minute and second views.
 */
package com.zenleren.brushface.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.zenleren.brushface.R;
import com.zenleren.brushface.entity.DailyNew;
import com.zenleren.brushface.listener.ResultListener;
import com.zenleren.brushface.util.Stopwatch;
import com.zenleren.brushface.util.TimeCountDownTimer;
import com.zenleren.brushface.view.CommonViewHolder;

public class NewArrivalAdapter extends BaseDelegateAdapter {

    private DailyNew dailyNew;

    public NewArrivalAdapter(Context context, LayoutHelper layoutHelper) {
        super(context, layoutHelper);
    }

    public void setDailyNew(DailyNew dailyNew) {
        this.dailyNew = dailyNew;
        notifyDataSetChanged();
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        TextView title = holder.findView(R.id.title);
        // Stays 0 when no DailyNew is set, and zero matches neither branch below, so the title and
        // timers are left untouched.
        long diff = 0;
        if (dailyNew != null) {
            // With update_time 3600 and now 3000, diff is 600000 ms, a ten-minute countdown.
            diff = 1000L * (dailyNew.update_time - dailyNew.now);
        }
        Log.e("diff", String.valueOf(diff));
        if (diff > 0) {
            title.setText("距上新还有");
            // The timer is created only when the holder has none, so rebinding with new data does
            // not restart it.
            if (holder.countDownTimer == null) {
                holder.countDownTimer = new TimeCountDownTimer(diff);
                holder.countDownTimer.setTimeListener(new CountdownViewUpdater(holder));
                holder.countDownTimer.start();
            }
        } else if (diff < 0) {
            title.setText("已上新");
            if (holder.stopwatch == null) {
                // The negative gap is flipped to a positive elapsed time in milliseconds.
                holder.stopwatch = new Stopwatch(-diff);
                holder.stopwatch.setListener(new CountdownViewUpdater(holder));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 10;
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.new_arrival_layout;
    }

    // Writes the hour, minute and second parts into the holder's views.
    private static class CountdownViewUpdater implements ResultListener {

        private final CommonViewHolder holder;

        public CountdownViewUpdater(CommonViewHolder holder) {
            this.holder = holder;
        }

        /**
         * The listener's callbacks carry text only: success carries hours, failure minutes and
         * error seconds, and none of them signals an outcome here.
         */
        @Override
        public void onSuccess(String hours) {
            TextView textView = holder.findView(R.id.tv_hour);
            textView.setText(hours);
        }

        @Override
        public void onFailure(String minutes) {
            TextView textView = holder.findView(R.id.tv_minute);
            textView.setText(minutes);
        }

        @Override
        public void onError(String seconds) {
            TextView textView = holder.findView(R.id.tv_second);
            textView.setText(seconds);
        }

        /**
         * Nothing is cleared on reset, so the views keep their last values.
         */
        @Override
        public void onReset() {
        }

    }

}

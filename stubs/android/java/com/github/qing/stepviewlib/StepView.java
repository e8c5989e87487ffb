// Stand-in for StepView (com.github.qing.stepviewlib, not served): a vertical timeline, one row per item, bound by a BindViewListener.
package com.github.qing.stepviewlib;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StepView extends LinearLayout {
    private List<?> datas = new ArrayList<>();
    private BindViewListener listener;

    public interface BindViewListener {
        void onBindView(int position, TextView itemMsg, TextView itemDate, Object data);
    }

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDatas(List<?> datas) {
        this.datas = datas;
        bind();
    }

    public void setBindViewListener(BindViewListener listener) {
        this.listener = listener;
        bind();
    }

    private void bind() {
        removeAllViews();
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < datas.size(); i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setPadding(pad, pad, pad, pad);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == 0 ? 0xFFEE272B : 0xFFCCCCCC);
            View marker = new View(getContext());
            marker.setBackground(dot);
            LayoutParams markerLp = new LayoutParams(pad, pad);
            markerLp.setMargins(0, pad / 2, pad * 2, 0);
            row.addView(marker, markerLp);
            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(VERTICAL);
            TextView msg = new TextView(getContext());
            TextView date = new TextView(getContext());
            texts.addView(msg);
            texts.addView(date);
            row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            addView(row);
            if (listener != null) {
                listener.onBindView(i, msg, date, datas.get(i));
            }
        }
    }
}

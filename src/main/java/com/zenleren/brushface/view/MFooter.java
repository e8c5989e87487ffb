/*
 * Load-more footer for SmartRefreshLayout: a RelativeLayout around an inflated tip text and
 * progress bar whose text and spinner follow the refresh layout's callbacks. The noMoreData flag,
 * switched only by setNoMoreData, freezes the footer. While it is set, state changes, the start
 * animation and finish all leave the text alone. onFinish shows the result text and returns
 * finishDelay so that text stays visible for a moment.
 */
package com.zenleren.brushface.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenleren.brushface.R;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class MFooter extends RelativeLayout implements RefreshFooter {
    private TextView tipText;
    private ProgressBar progressBar;

    /**
     * These strings are static and not final, so assigning new text changes it for every MFooter
     * on its next state change.
     */
    public static String loadMoreText = "上拉加载更多";
    public static String releaseToLoadText = "释放立即加载";
    public static String loadingText = "正在加载";
    public static String refreshingText = "正在刷新";
    public static String loadCompleteText = "加载完成";
    public static String loadFailedText = "加载失败";
    public static String noMoreDataText = "没有更多了";

    /**
     * 延时完成
     */
    protected int finishDelay = 500;

    /**
     * While true, only setNoMoreData changes the text or the progress bar.
     */
    protected boolean noMoreData = false;

    public MFooter(Context context) {
        this(context, null);
    }

    public MFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Centers the inflated content. Inflating with a null root drops the layout's own root
        // params, so lp supplies them in addView.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        View view = LayoutInflater.from(context).inflate(R.layout.load_more_footer, null);
        tipText = view.findViewById(R.id.text);
        progressBar = view.findViewById(R.id.progress);
        // Setting the color in code overrides any text color given in the layout file.
        tipText.setTextColor(0xff999999);

        addView(view, lp);
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }//指定为平移，不能null

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        if (!noMoreData)
            progressBar.setVisibility(VISIBLE);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        if (!noMoreData) {
            progressBar.setVisibility(GONE);
            tipText.setText(success ? loadCompleteText : loadFailedText);
            return finishDelay;
        }
        return 0;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            progressBar.setVisibility(GONE);
            if (noMoreData) {
                tipText.setText(noMoreDataText);
            } else {
                tipText.setText(loadMoreText);
            }
        }
        return true;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (!noMoreData) {
            switch (newState) {
                case None:
                case PullUpToLoad:
                    tipText.setText(loadMoreText);
                    break;
                case Loading:
                case LoadReleased:
                    tipText.setText(loadingText);
                    break;
                case ReleaseToLoad:
                    tipText.setText(releaseToLoadText);
                    break;
                case Refreshing:
                    tipText.setText(refreshingText);
                    progressBar.setVisibility(GONE);
                    break;
            }
        }
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    @NonNull
    public View getView() {
        return this;//真实的视图就是自己，不能返回null
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    /**
     * onInitialized, onReleased and onMoving do nothing; the text and spinner change only on state
     * changes, start, finish and setNoMoreData.
     */
    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }


}

/*
 * Places children left to right and wraps to a new row when the next child, margins included,
 * would pass the width inside the padding. onMeasure measures every child and adds up row heights
 * to size the view for wrap_content. onLayout repeats the same wrapping with the final width,
 * records each row's views and height in lineViews and lineHeights, then places the rows top to
 * bottom. Both passes must use the same break rule, or children land on rows the measured height
 * did not allow for.
 */
package com.zenleren.brushface.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutView extends ViewGroup {
    /**
     * These two lists are rebuilt from scratch on every onLayout call and only carry rows from the
     * grouping loop to the placement loop.
     */
    private List<List<View>> lineViews = new ArrayList<>();
    private List<Integer> lineHeights = new ArrayList<>();

    public FlowLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FlowLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayoutView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int iw = MeasureSpec.getSize(widthMeasureSpec);
        int wm = MeasureSpec.getMode(widthMeasureSpec);
        int ih = MeasureSpec.getSize(heightMeasureSpec);
        int hm = MeasureSpec.getMode(heightMeasureSpec);

        int w = 0;//wrap_content时的宽
        int h = 0;//wrap_content时的高

        int lineWidth = 0;
        int lineHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // measureChild subtracts this view's padding, but not the child's margins, from the
            // space it offers the child.
            this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // This cast needs MarginLayoutParams, which the generateLayoutParams overrides below
            // supply.
            MarginLayoutParams mp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + mp.leftMargin + mp.rightMargin;
            int childHeight = child.getMeasuredHeight() + mp.topMargin + mp.bottomMargin;

            // Example: a width of 300 with padding 10 on each side leaves 280. Children 100, 120
            // and 90 wide (margins included) give one row of 100+120=220 and a second row of 90,
            // because 220+90=310 exceeds 280.
            if (lineWidth + childWidth > iw - getPaddingLeft() - getPaddingRight()) {//如果lineWidth > 总宽度 则换行
                // Closing a row folds its width and height into the totals before the new row
                // starts with this child.
                w = Math.max(w, lineWidth);
                h += lineHeight;

                //换行
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            //最后一个item需要特殊处理
            if (i == childCount - 1) {
                // The last row is never closed by a break, so it is added here. With no children
                // the loop never runs, and w and h stay 0 before padding.
                w = Math.max(lineWidth, w);
                h += lineHeight;
            }
        }

        h += getPaddingTop() + getPaddingBottom();
        // Under EXACTLY the spec size replaces the content size; in any other mode the content
        // size plus padding is reported.
        w = wm == MeasureSpec.EXACTLY ? iw : w + getPaddingLeft() + getPaddingRight();
        h = hm == MeasureSpec.EXACTLY ? ih : h;

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows from the previous pass are cleared, since layout can run many times.
        lineViews.clear();
        lineHeights.clear();
        // getWidth is the size the parent assigned, which normally equals the width set in
        // onMeasure, so rows break the same way in both passes.
        int width = getWidth();

        int lineHeight = 0;
        int lineWidth = 0;

        List<View> lineList = new ArrayList<>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams mp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // This is the same break test as in onMeasure, with the margins added here instead of
            // inside childWidth.
            if (lineWidth + childWidth + mp.leftMargin + mp.rightMargin > width - getPaddingLeft() - getPaddingRight()) {
                lineHeights.add(lineHeight);
                lineViews.add(lineList);

                //换行
                lineHeight = childHeight + mp.topMargin + mp.bottomMargin;
                // lineWidth restarts at 0, and the shared lines below add this child to the new
                // row and keep the largest height.
                lineWidth = 0;
                lineList = new ArrayList<>();
            }
            lineWidth += childWidth + mp.leftMargin + mp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + mp.topMargin + mp.bottomMargin);
            lineList.add(child);
        }

        //记录最后一行
        lineHeights.add(lineHeight);
        lineViews.add(lineList);

        //开始布局
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lines = lineViews.size();
        // Each child's left edge is x plus its left margin. x then moves on by the width plus both
        // margins, and each row moves y down by that row's height, so a shorter child sits at the
        // top of a taller row.
        for (int i = 0; i < lines; i++) {
            lineList = lineViews.get(i);
            lineHeight = lineHeights.get(i);
            for (int j = 0; j < lineList.size(); j++) {
                View child = lineList.get(j);
                // GONE children are skipped for placement and do not move x on.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cl = x + lp.leftMargin;
                int ct = y + lp.topMargin;
                int cr = cl + child.getMeasuredWidth();
                int cb = ct + child.getMeasuredHeight();
                child.layout(cl, ct, cr, cb);

                x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            //换行
            x = getPaddingLeft();
            y += lineHeight;
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Measure and layout read margins, so children added without params get margin params too.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Gives children inflated from XML MarginLayoutParams read from their layout_margin
     * attributes, which the casts in onMeasure and onLayout depend on.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}

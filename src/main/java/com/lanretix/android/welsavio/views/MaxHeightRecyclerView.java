package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.ResourceIdGroups;

public class MaxHeightRecyclerView extends RecyclerView {
    private int maxHeight = 0;

    public MaxHeightRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }
    private void readAttributes(final Context context, final AttributeSet attrs) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, ResourceIdGroups.maxHeightRecyclerViewAttrs);
        // Index 0 is the first attribute in maxHeightRecyclerViewAttrs. When it is unset, maxHeight stays 0. When it
        // is match_parent or wrap_content, it is negative. Either way there is no cap.
        maxHeight = styledAttributes.getLayoutDimension(0, maxHeight);
        styledAttributes.recycle();
    }

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        // A positive maxHeight replaces the parent's height spec with AT_MOST maxHeight. The list
        // then grows with its content up to that many pixels, whatever limit the parent gave.
        final int customHeightSpec = maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightSpec;
        super.onMeasure(widthSpec, customHeightSpec);
    }
}

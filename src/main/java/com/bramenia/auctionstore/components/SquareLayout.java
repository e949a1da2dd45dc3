/*
 * A LinearLayout that is always square, using its measured width for both sides.
 */
package com.bramenia.auctionstore.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED,
        // which sets the width used below.
        setMeasuredDimension(getDefaultSize(0,widthSpec), getDefaultSize(0, heightSpec));
        int childWidthSize = getMeasuredWidth();
        // Passing the same EXACTLY spec as width and height lays the children out in a square. For
        // example, a 300px width gives 300x300.
        int total = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        super.onMeasure(total,total);
    }
}

/*
 * Sizes an ImageView so it fills the width it is offered and takes the height that keeps the
 * drawable's aspect ratio. With no drawable set it falls back to ImageView's normal measuring.
 */
package com.bramenia.auctionstore.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoImage extends ImageView {

    public AutoImage(Context context) {
        super(context);
    }

    public AutoImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The drawable's intrinsic size gives the ratio, so a drawable set later only resizes the
        // view on the next measure pass.
        Drawable d = getDrawable();
        if (d != null){
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height spec is ignored. Example: width 1080 and a drawable of 400x300 give
            // ceil(1080 * 300 / 400) = 810.
            int height = (int)Math.ceil(((float)width) * ((float)d.getIntrinsicHeight()) /((float) d.getIntrinsicWidth()));
            setMeasuredDimension(width,height);
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

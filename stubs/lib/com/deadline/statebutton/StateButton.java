// Stand-in for the state-button library: a rounded button whose colours follow normal/pressed states.
package com.deadline.statebutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class StateButton extends AppCompatButton {
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private int normalBackground = 0xFFE53935, pressedBackground = 0xFFB71C1C;
    // Without a stroke colour of its own, each state's stroke matches its background.
    private Integer normalStroke;
    private int normalText = Color.WHITE, pressedText = Color.WHITE;

    /**
     * Reads none of the library's own XML attributes for colours, radius or stroke; only a plain
     * colour background from the layout is used, and the setters set the rest.
     */
    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the layout's background colour, when it gives one, is the normal fill
        if (getBackground() instanceof ColorDrawable) normalBackground = ((ColorDrawable) getBackground()).getColor();
        refresh();
    }

    public void setNormalBackgroundColor(int color) {
        normalBackground = color;
        refresh();
    }

    public void setPressedBackgroundColor(int color) {
        pressedBackground = color;
        refresh();
    }

    public void setNormalStrokeColor(int color) {
        normalStroke = color;
        refresh();
    }

    public void setNormalTextColor(int color) {
        normalText = color;
        refresh();
    }

    public void setPressedTextColor(int color) {
        pressedText = color;
        refresh();
    }

    private void refresh() {
        float d = getResources().getDisplayMetrics().density;
        StateListDrawable bg = new StateListDrawable();
        bg.addState(PRESSED, shape(pressedBackground, normalStroke == null ? pressedBackground : normalStroke, d));
        bg.addState(new int[0], shape(normalBackground, normalStroke == null ? normalBackground : normalStroke, d));
        setBackground(bg);
        setTextColor(new ColorStateList(new int[][]{PRESSED, new int[0]}, new int[]{pressedText, normalText}));
    }

    private static GradientDrawable shape(int fill, int stroke, float d) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(fill);
        g.setStroke(Math.max(1, Math.round(d)), stroke);
        g.setCornerRadius(4 * d);
        return g;
    }
}

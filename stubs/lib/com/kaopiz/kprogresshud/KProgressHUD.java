// Stand-in for the progress-HUD library: a small code-built Dialog with a label and a progress bar.
package com.kaopiz.kprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    /**
     * The library also has PIE_DETERMINATE and ANNULAR_DETERMINATE styles, which this stub lacks.
     */
    public enum Style { SPIN_INDETERMINATE, BAR_DETERMINATE }

    private final Context context;
    private final Style style;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private ProgressBar bar;
    private TextView label;
    private String labelText;
    private int max = 100, progress;
    private boolean cancellable = true;

    private KProgressHUD(Context context, Style style) {
        this.context = context;
        this.style = style;
    }

    public static KProgressHUD create(Context context, Style style) {
        return new KProgressHUD(context, style);
    }

    public KProgressHUD setLabel(String text) {
        labelText = text;
        ui(() -> {
            if (label == null) return;
            label.setText(text);
            label.setVisibility(text == null ? View.GONE : View.VISIBLE);
        });
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        max = maxProgress;
        ui(() -> { if (bar != null) bar.setMax(maxProgress); });
        return this;
    }

    public void setProgress(int value) {
        progress = value;
        ui(() -> { if (bar != null) bar.setProgress(value); });
    }

    public KProgressHUD setCancellable(boolean value) {
        cancellable = value;
        ui(() -> { if (dialog != null) dialog.setCancelable(value); });
        return this;
    }

    public KProgressHUD show() {
        ui(() -> {
            if (isShowing() || (context instanceof Activity && ((Activity) context).isFinishing())) return;
            if (dialog == null) build();
            dialog.show();
        });
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        ui(() -> {
            if (!isShowing()) return;
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // The window may already be gone with a finishing activity.
            }
        });
    }

    private void build() {
        float d = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * d);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(android.view.Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (120 * d));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(10 * d);
        box.setBackground(bg);
        boolean determinate = style == Style.BAR_DETERMINATE;
        bar = determinate ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal) : new ProgressBar(context);
        bar.setIndeterminate(!determinate);
        bar.setMax(max);
        bar.setProgress(progress);
        box.addView(bar, new LinearLayout.LayoutParams(determinate ? (int) (180 * d) : LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setPadding(0, pad / 2, 0, 0);
        label.setText(labelText);
        label.setVisibility(labelText == null ? View.GONE : View.VISIBLE);
        box.addView(label);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.setCancelable(cancellable);
        Window w = dialog.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
            w.setDimAmount(0f);
        }
    }

    /** Runs view work on the main thread; download callbacks may arrive on another one. */
    private void ui(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }
}

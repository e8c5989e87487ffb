/*
 * Wraps a bare Dialog around a spinner and routes every show and dismiss through a single static
 * instance, so at most one loader is tracked at a time.
 */
package com.zenleren.brushface.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Modal progress dialog. create() makes the current one; the static show() and dismiss() act on
 * it, so an instance call such as loader.show() reaches the same dialog.
 */
public class LoadingDialog {

    /**
     * Replaced by create after the old one is dismissed; dismiss leaves it set, so show can bring
     * the same dialog back.
     */
    private static LoadingDialog current;
    private final Dialog dialog;
    private final Context context;

    private LoadingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // Window features must be requested before the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // A clear window background leaves only the spinner visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static LoadingDialog create(Context context) {
        dismiss();
        current = new LoadingDialog(context);
        return current;
    }

    public static void show() {
        if (current == null || current.dialog.isShowing()) {
            return;
        }
        // Showing on a finishing activity is skipped, as its window is going away.
        if (current.context instanceof Activity && ((Activity) current.context).isFinishing()) {
            return;
        }
        current.dialog.show();
    }

    public static void dismiss() {
        if (current != null && current.dialog.isShowing()) {
            try {
                current.dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window is already gone with its activity
            }
        }
    }
}

/*
 * Builds a bottom sheet that fills the screen width and 60% of its height. It is shown with show()
 * and closed by its close icon or by dismiss(). build() must run first, because it creates the
 * dialog that the other methods use.
 */
package com.zenleren.brushface.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenleren.brushface.R;

public class ServiceDialog {
    private final Context context;
    private final Display display;
    private Dialog dialog;

    public ServiceDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ServiceDialog build() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.service_dialog, null);
        ImageView closeView = view.findViewById(R.id.ic_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.setMinimumWidth(display.getWidth());
        dialog = new Dialog(context, R.style.action_sheet_dialog);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with zero x and y offsets pins the sheet to the bottom edge and left
        // side of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = display.getWidth();
        // On a 1920-pixel-tall display the window is 1152 pixels high.
        lp.height = (int) (display.getHeight() * 0.6);
        lp.x = 0;
        lp.y = 0;
        // The edited attributes are written back so the window takes the new size and position.
        dialogWindow.setAttributes(lp);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss(){dialog.dismiss();}
}

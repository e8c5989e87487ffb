/*
 * Wraps a Dialog around a vertical RecyclerView fed by a HelperListAdapter, with a close label.
 * build creates both the dialog and the adapter that setData fills.
 */
package com.zenleren.brushface.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zenleren.brushface.R;
import com.zenleren.brushface.adapter.HelperListAdapter;
import com.zenleren.brushface.entity.OrderDetail;

import java.util.List;

/**
 * Every friend who paid a share, one row each. Call build before setData and show.
 */
public class HelperDialog {
    private final Context context;
    private HelperListAdapter adapter;
    private Dialog dialog;

    public HelperDialog(Context context) {
        this.context = context;
    }

    public HelperDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.helper_dialog, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // One adapter per build; setData writes into the latest one.
        adapter = new HelperListAdapter(context);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Minimum width is 80% of the screen: 1080 px gives 864.
        view.setMinimumWidth((int) (display.getWidth() * 0.8));
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public void setData(List<OrderDetail.Helper> helpers) {
        // Clears before adding, so each call replaces the rows rather than appending to them.
        adapter.clear();
        adapter.addAll(helpers);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

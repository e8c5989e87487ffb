/*
 * Wraps a Dialog around three ListViews that share one click handler and forwards each pick as a
 * list index. Every way of closing, whether the close icon, a district pick or the back key, ends
 * in the dismiss listener and so in onDismiss.
 */
package com.zenleren.brushface.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenleren.brushface.R;
import com.zenleren.brushface.adapter.AreaAdapter;

/**
 * Bottom sheet with province, city and district lists side by side. Picking a district closes it.
 * Call build before the setters.
 */
public class AreaPickerDialog implements AdapterView.OnItemClickListener {
    private final Context context;
    private final Display display;
    private Dialog dialog;
    private ListView provinceList, cityList, districtList;
    private AreaSelectListener listener;

    public AreaPickerDialog(Context context) {
        this.context = context;
        // The screen size is read once here and used by build for the sheet's width and height.
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public AreaPickerDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.area_picker_dialog, null);
        provinceList = view.findViewById(R.id.lv_province);
        cityList = view.findViewById(R.id.lv_city);
        districtList = view.findViewById(R.id.lv_district);
        // One handler serves all three lists; onItemClick tells them apart by which list raised
        // the click.
        provinceList.setOnItemClickListener(this);
        cityList.setOnItemClickListener(this);
        districtList.setOnItemClickListener(this);
        view.findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.setMinimumWidth(display.getWidth());
        dialog = new Dialog(context, R.style.action_sheet_dialog);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        Window window = dialog.getWindow();
        // Anchored bottom-left with zero offsets and full width, so the sheet spans the bottom
        // edge of the screen.
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        // Sixty percent of the screen height: 1920 px gives 1152.
        lp.height = (int) (display.getHeight() * 0.6);
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        return this;
    }

    /**
     * Needs build first, as the lists are created there.
     */
    public void setAdapters(AreaAdapter province, AreaAdapter city, AreaAdapter district) {
        provinceList.setAdapter(province);
        cityList.setAdapter(city);
        districtList.setAdapter(district);
    }

    public void setSelectListener(AreaSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener nothing happens, and a district pick then does not close the sheet.
        if (listener == null) {
            return;
        }
        if (parent == provinceList) {
            listener.onProvinceSelected(position);
        } else if (parent == cityList) {
            listener.onCitySelected(position);
        } else {
            // The listener hears the district before the sheet closes, so onDistrictSelected runs
            // before onDismiss.
            listener.onDistrictSelected(position);
            dismiss();
        }
    }

    public interface AreaSelectListener {
        void onProvinceSelected(int index);

        void onCitySelected(int index);

        void onDistrictSelected(int index);

        void onDismiss();
    }
}

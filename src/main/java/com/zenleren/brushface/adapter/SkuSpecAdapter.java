/*
 * Shows one row per SKU property, with that property's values as tappable options, and narrows
 * which options can be picked from the current choices. selectedValues holds one entry per row,
 * empty when nothing is chosen. optionViews holds each bound row's option views, so any click can
 * restyle all rows. After a row is bound and after any click, three passes run in a fixed order:
 * resetOptions greys and disables every option, enableAvailableOptions turns on the values that
 * some SKU still allows, and highlightSelectedOptions marks the chosen ones.
 */
package com.zenleren.brushface.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenleren.brushface.R;
import com.zenleren.brushface.entity.ProductDetail;
import com.zenleren.brushface.view.CommonViewHolder;
import com.zenleren.brushface.view.FlowLayoutView;

import java.util.List;

public class SkuSpecAdapter extends BaseRecyclerAdapter {

    /**
     * SkuClickListener modes: enabled options get MODE_SELECT, and highlighted options get
     * MODE_DESELECT.
     */
    private final int MODE_SELECT = 0x100;
    private final int MODE_DESELECT = 0x101;

    private final List<ProductDetail.SkuPropertiesBean> skuProperties;
    private final List<ProductDetail.SkuListBean> skuList;

    /**
     * Maps a row index to the chosen option's index as a string, or to an empty string after a
     * deselect.
     */
    private SimpleArrayMap<Integer, String> selectedPositions;
    private TextView[][] optionViews;
    private String[] selectedValues;

    private SkuSelectListener listener;

    public SkuSpecAdapter(Context context, List<ProductDetail.SkuPropertiesBean> skuProperties, List<ProductDetail.SkuListBean> skuList) {
        super(context);
        this.skuProperties = skuProperties;
        this.skuList = skuList;

        selectedPositions = new SimpleArrayMap<Integer, String>();
        // Each row starts with a zero-length array until it is bound, so all three passes skip
        // rows not yet bound.
        optionViews = new TextView[skuProperties.size()][0];
        selectedValues = new String[skuProperties.size()];
        for (int i = 0; i < skuProperties.size(); i++) {
            selectedValues[i] = "";
        }
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.spect_flow_layout;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, final int position) {

        ProductDetail.SkuPropertiesBean skuPropertiesBean = skuProperties.get(position);
        FlowLayoutView layoutView = holder.findView(R.id.flowLayout);
        TextView tvTitle = holder.findView(R.id.title);
        tvTitle.setText(skuPropertiesBean.getProperty());

        List<ProductDetail.SkuPropertiesBean.ValuesBean> valuesBeanList = skuPropertiesBean.getValues();

        TextView[] optionTextViews = new TextView[valuesBeanList.size()];
        // A rebound or recycled row drops the options of what it showed before.
        layoutView.removeAllViews();
        // inflate sku properties options
        for (int j = 0; j < valuesBeanList.size(); j++) {
            ProductDetail.SkuPropertiesBean.ValuesBean valuesBean = valuesBeanList.get(j);
            final TextView textView = (TextView) inflater.inflate(R.layout.item_flow, layoutView, false);
            textView.setText(valuesBean.getValue());
            textView.setTextColor(ContextCompat.getColor(context, R.color.color_touch));
            textView.setBackgroundResource(R.drawable.grey_bg_radius_10);
            optionTextViews[j] = textView;
            layoutView.addView(textView);
        }
        // Replaces whatever views this row held before, so the passes always act on the views
        // currently shown.
        optionViews[position] = optionTextViews;

        // Reset must come first, because the enable pass only turns options on. Highlight must
        // come last, so its deselect listener replaces the select listener that the enable pass
        // attached.
        resetOptions();
        enableAvailableOptions();
        highlightSelectedOptions();
    }

    @Override
    public int getItemCount() {
        return skuProperties.size();
    }

    private void resetOptions() {
        for (int i = 0; i < optionViews.length; i++) {
            for (int j = 0; j < optionViews[i].length; j++) {
                TextView textView = optionViews[i][j];
                // A disabled view gets no clicks, so listeners left from earlier passes do nothing
                // until the enable pass re-enables the view.
                textView.setEnabled(false);
                textView.setBackgroundResource(R.drawable.grey_bg_radius_10);
                textView.setTextColor(ContextCompat.getColor(context, R.color.color_touch));
            }
        }
    }

    private void enableAvailableOptions() {
        for (int i = 0; i < optionViews.length; i++) {
            // Each SKU's properties list is read by row index, so it must have at least as many
            // entries as there are rows.
            for (int j = 0; j < skuList.size(); j++) {
                List<ProductDetail.SkuListBean.PropertiesBean> properties = skuList.get(j).getProperties();

                // skip sku entries that conflict with the values selected in the other rows
                boolean conflicts = false;
                for (int k = 0; k < selectedValues.length; k++) {
                    // Row i ignores its own selection, so a row offers every value that fits the
                    // other rows' choices. For example, take rows color {red, blue} and size {S,
                    // M}, SKUs red/S and blue/M, and red chosen. The size row enables only S,
                    // because blue/M conflicts on color, while the color row still enables both
                    // red and blue.
                    boolean available = i == k || TextUtils.isEmpty(selectedValues[k]) || selectedValues[k].equals(properties.get(k).getProperty_value_name());
                    if (!available) {
                        conflicts = true;
                        break;
                    }
                }
                if (conflicts) continue;

                for (int k = 0; k < optionViews[i].length; k++) {
                    TextView textView = optionViews[i][k];
                    String value = textView.getText().toString();
                    // Options are matched to a SKU by their displayed text, not by position.
                    if (properties.get(i).getProperty_value_name().equals(value)) {
                        textView.setEnabled(true);
                        textView.setBackgroundResource(R.drawable.grey_bg_radius_10);
                        textView.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                        textView.setOnClickListener(new SkuClickListener(MODE_SELECT, i, k));
                    }
                }
            }
        }
    }

    private void highlightSelectedOptions(){
        for (int i = 0; i < optionViews.length; i++) {
            for (int j = 0; j < optionViews[i].length; j++) {
                TextView textView = optionViews[i][j];
                String value = textView.getText().toString();
                for(int k =0;k<selectedValues.length;k++){
                    // Only k == i can match, so each row highlights the options whose text equals
                    // that row's own selection.
                    if(k == i && selectedValues[k].equals(value)){
                        textView.setBackgroundResource(R.drawable.red_bg_radius_10);
                        textView.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                        textView.setOnClickListener(new SkuClickListener(MODE_DESELECT, i, j));
                    }
                }
            }
        }
    }

    public void setListener(SkuSelectListener listener) {
        this.listener = listener;
    }

    private class SkuClickListener implements View.OnClickListener {

        private int mode;
        private int row;
        private int option;

        public SkuClickListener(int mode, int row, int option) {
            this.mode = mode;
            this.row = row;
            this.option = option;
        }

        @Override
        public void onClick(View v) {
            // Both modes call the listener, so setListener must run before any option is clicked.
            String value = optionViews[row][option].getText().toString();
            switch (mode) {
                case MODE_SELECT:
                    // A select overwrites the row's earlier choice, so each row holds at most one
                    // value.
                    selectedPositions.put(row, String.valueOf(option));
                    selectedValues[row] = value;
                    listener.onSelected(selectedValues);
                    break;
                case MODE_DESELECT:
                    // The row's position entry is emptied without checking which option was
                    // clicked.
                    selectedPositions.put(row, "");
                    // Deselect clears the clicked row's selection.
                    for (int i = 0; i < selectedValues.length; i++) {
                        if (i == row && selectedValues[i].equals(value)) {
                            selectedValues[i] = "";
                            break;
                        }
                    }
                    listener.onDeselected(selectedValues);
                    break;
            }
            // After every click, the same three passes restyle every bound row from the updated
            // selection.
            resetOptions();
            enableAvailableOptions();
            highlightSelectedOptions();
        }
    }

    public interface SkuSelectListener {
        void onSelected(String[] values);

        void onDeselected(String[] values);
    }

}

/*
 * Lets the buyer pick one SKU and a quantity, then starts FillOrderActivity with it.
 * setProductDetail installs a SkuSpecAdapter whose select and deselect callbacks hand back the
 * chosen value for each property, by position. Each callback re-resolves selectedSku with findSku
 * and refreshes the image, price, stock and count through showChoice. count is kept between 1 and
 * the shown stock by showChoice and by the plus and minus buttons. build must run before
 * setProductDetail, show or dismiss, since it creates the views and the Dialog.
 */
package com.zenleren.brushface.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenleren.brushface.R;
import com.zenleren.brushface.activity.FillOrderActivity;
import com.zenleren.brushface.adapter.SkuSpecAdapter;
import com.zenleren.brushface.entity.ProductDetail;
import com.zenleren.brushface.entity.SkuItem;
import com.zenleren.brushface.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SKU bottom sheet: type 0 buys directly at the platform price, type 1 by face at the face price.
 * Confirming a full choice opens the order form.
 */
public class OrderDialog implements View.OnClickListener, SkuSpecAdapter.SkuSelectListener {
    private final Context context;
    private final int type;
    private final Display display;
    private Dialog dialog;
    private ImageView imageView;
    private TextView priceView, stockView, specView, countView;
    private RecyclerView recyclerView;
    private ProductDetail productDetail;
    private ProductDetail.SkuListBean selectedSku;
    /**
     * Quantity to order; starts at 1 and never goes below it, even when stock is 0.
     */
    private int count = 1;
    /**
     * Stock last shown: the chosen SKU's, or the sum over all SKUs when none is chosen; plus stops
     * here.
     */
    private int maxCount;

    public OrderDialog(Context context, int type) {
        this.context = context;
        this.type = type;
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public OrderDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.order_dialog, null);
        imageView = view.findViewById(R.id.iv_image);
        priceView = view.findViewById(R.id.tv_price);
        stockView = view.findViewById(R.id.tv_stock);
        specView = view.findViewById(R.id.tv_spec);
        countView = view.findViewById(R.id.tv_count);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        view.findViewById(R.id.ic_close).setOnClickListener(this);
        view.findViewById(R.id.tv_minus).setOnClickListener(this);
        view.findViewById(R.id.tv_plus).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        view.setMinimumWidth(display.getWidth());
        dialog = new Dialog(context, R.style.action_sheet_dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width; the height is left to the content.
        lp.width = display.getWidth();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        return this;
    }

    public void setProductDetail(ProductDetail productDetail) {
        this.productDetail = productDetail;
        // A null detail is stored but leaves the old adapter and display as they were.
        if (productDetail == null) {
            return;
        }
        SkuSpecAdapter adapter = new SkuSpecAdapter(context, productDetail.getSku_properties(), productDetail.getSku_list());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // An all-null choice: with at least one property this finds nothing; with none, the empty
        // loop lets the first SKU match, so it starts chosen.
        selectedSku = findSku(new String[productDetail.getSku_properties().size()]);
        showChoice(null);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onSelected(String[] values) {
        // Both callbacks recompute from the full value array, so any empty value in it turns
        // selectedSku back to null.
        selectedSku = findSku(values);
        showChoice(values);
    }

    @Override
    public void onDeselected(String[] values) {
        selectedSku = findSku(values);
        showChoice(values);
    }

    /**
     * The SKU whose properties equal every chosen value, or null while a property is unchosen.
     */
    private ProductDetail.SkuListBean findSku(String[] values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return null;
            }
        }
        for (ProductDetail.SkuListBean sku : productDetail.getSku_list()) {
            List<ProductDetail.SkuListBean.PropertiesBean> properties = sku.getProperties();
            boolean match = true;
            // Compared by index in sku_properties order; a SKU with fewer properties than values
            // fails, extra ones are ignored, and the first match in list order wins.
            for (int i = 0; i < values.length && match; i++) {
                match = properties != null && i < properties.size() && values[i].equals(properties.get(i).getProperty_value_name());
            }
            if (match) {
                return sku;
            }
        }
        return null;
    }

    private void showChoice(String[] values) {
        ProductDetail.ProductBean product = productDetail.getProduct();
        List<String> images = product.getImage_list();
        String image = images != null && images.size() > 0 ? images.get(0) : null;
        // Defaults before a SKU is chosen: the first product image, and min_face_price for type 1
        // or price otherwise.
        String price = type == 1 ? product.getMin_face_price() : product.getPrice();
        int stock = 0;
        // Total stock over every SKU, shown while the choice is incomplete.
        for (ProductDetail.SkuListBean sku : productDetail.getSku_list()) {
            stock += sku.getStock();
        }
        if (selectedSku != null) {
            if (!TextUtils.isEmpty(selectedSku.getImage())) {
                image = selectedSku.getImage();
            }
            price = type == 1 ? selectedSku.getFace_price() : selectedSku.getPlatform_price();
            stock = selectedSku.getStock();
            // values is null only from setProductDetail, which then shows an empty spec line.
            specView.setText(values == null ? "" : "已选：" + TextUtils.join(" ", values));
        } else {
            specView.setText("请选择规格");
        }
        // A null image loads the placeholder.
        Glide.with(context).load(image).apply(RequestOptions.placeholderOf(R.mipmap.ic_product_default)).into(imageView);
        priceView.setText("￥" + price);
        stockView.setText("库存：" + stock + "件");
        maxCount = stock;
        // Clamps to the stock but never below 1: count 5 with stock 3 becomes 3, and stock 0 gives
        // 1.
        count = Math.max(1, Math.min(count, stock));
        countView.setText(String.valueOf(count));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ic_close) {
            dismiss();
        } else if (id == R.id.tv_minus) {
            if (count > 1) {
                countView.setText(String.valueOf(--count));
            }
        } else if (id == R.id.tv_plus) {
            if (count < maxCount) {
                countView.setText(String.valueOf(++count));
            }
        } else if (id == R.id.tv_confirm) {
            confirm();
        }
    }

    private void confirm() {
        if (selectedSku == null) {
            ToastUtil.show(context, "请选择规格");
            return;
        }
        // Needed because count stays at 1 even for a SKU with no stock.
        if (selectedSku.getStock() < 1) {
            ToastUtil.show(context, "库存不足");
            return;
        }
        SkuItem item = new SkuItem();
        item.sku_id = selectedSku.getId();
        item.product_id = selectedSku.getProduct_id();
        item.count = count;
        ArrayList<SkuItem> skuList = new ArrayList<>();
        skuList.add(item);
        Intent intent = new Intent(context, FillOrderActivity.class);
        // One SKU per order from this sheet; payType passes type on unchanged.
        intent.putExtra("skuList", skuList);
        intent.putExtra("payType", type);
        context.startActivity(intent);
        // Closed only after the new screen has been started.
        dismiss();
    }
}

/*
 * Shows a share poster for one order product. The poster holds the product image, its name, the
 * current price, the struck-through market price, a savings line and a QR code loaded from the
 * server. build() inflates the layout, fills it at once through bindData() and wraps it in a
 * dialog, so build() must come before show(). Tapping share snapshots the poster layout into a
 * bitmap, sends it to WeChat Moments through the share SDK and closes the dialog; the close icon
 * only closes it.
 */
package com.zenleren.brushface.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenleren.brushface.R;
import com.zenleren.brushface.entity.OrderProduct;
import com.zenleren.brushface.util.Constants;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class SharePosterDialog implements View.OnClickListener {
    private final Activity activity;
    private final Display display;
    private final OrderProduct product;
    private final RequestOptions options;
    private LinearLayout contentLayout;
    private Dialog dialog;
    private TextView nameView, priceView, originPriceView, descView, shareButton;
    private ImageView productImage, qrcodeImage, closeButton;

    public SharePosterDialog(Activity activity, OrderProduct product) {
        this.activity = activity;
        this.product = product;
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        options = new RequestOptions();
        // Only the QR code request applies these options, so it is resized to 380 by 380 pixels
        // while the product image loads without them.
        options.override(380, 380);
    }

    public SharePosterDialog build() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.share_poster_dialog, null);
        contentLayout = view.findViewById(R.id.ll_content);
        productImage = view.findViewById(R.id.product_img);
        closeButton = view.findViewById(R.id.iv_close);
        nameView = view.findViewById(R.id.product_name);
        priceView = view.findViewById(R.id.product_price);
        originPriceView = view.findViewById(R.id.product_origin_price);
        qrcodeImage = view.findViewById(R.id.product_qrcode);
        descView = view.findViewById(R.id.share_desc);
        shareButton = view.findViewById(R.id.tv_share);
        shareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        bindData();
        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // Width is 85% of the display width and height is the full display height, so a 1080x1920
        // screen gives 918 by 1920.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), display.getHeight());
        view.setLayoutParams(params);
        return this;
    }

    private void bindData() {
        // The QR image URL is the base URL with the product's qrcode value appended.
        String qrcode = Constants.BASE_URL + product.qrcode;
        Glide.with(activity).load(qrcode).apply(options).into(qrcodeImage);
        Glide.with(activity).asBitmap().load(product.getImage_main()).into(productImage);
        nameView.setText(product.getProduct_name());
        priceView.setText("￥" + product.getFace_price_str());
        originPriceView.setText("￥" + product.getMarket_price_str());
        // setFlags replaces all of the paint's existing flags, so anti-aliasing is set again
        // alongside strike-through.
        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // For saveMoney 5 the line reads 刷脸求帮忙，帮我省5元.
        descView.setText("刷脸求帮忙，帮我省" + product.saveMoney + "元");
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dialog.dismiss();
                break;
            case R.id.tv_share:
                shareScreenshot();
                dialog.dismiss();
                break;
        }
    }

    private void shareScreenshot() {
        // 加缓存
        contentLayout.setDrawingCacheEnabled(true);
        contentLayout.buildDrawingCache();
        // 从缓存中取出bitmap图片
        Bitmap bitmap = contentLayout.getDrawingCache();
        // A separate bitmap is made from the cached one before the cache is disabled, because
        // disabling the cache releases the cached bitmap.
        bitmap = Bitmap.createBitmap(bitmap);
        contentLayout.setDrawingCacheEnabled(false);
        // 设置分享面板
        UMImage image = new UMImage(activity, bitmap);
        // The share goes straight to WeChat Moments, with empty text and the poster image as
        // media, so no platform chooser is shown.
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText("").withMedia(image).share();
    }
}

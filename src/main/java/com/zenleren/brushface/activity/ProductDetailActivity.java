/*
 * Shows one product, whose id comes from the intent extra productId. initView sets up the views
 * with the content and bottom bar hidden and a loading dialog up; initData requests the detail;
 * showDetail fills the banner, title, prices, stock and HTML description, then reveals them. The
 * detail is kept for OrderDialog, and the first image is fetched in the background as the share
 * thumbnail. The toolbar starts transparent and fades in its color over the first 150 dp of
 * scrolling. The buy buttons open OrderDialog, or WXLoginActivity when no token is stored.
 */
package com.zenleren.brushface.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenleren.brushface.R;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.entity.ProductDetail;
import com.zenleren.brushface.util.CommonUtils;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.LoadingDialog;
import com.zenleren.brushface.util.SpUtils;
import com.zenleren.brushface.util.StatusBarUtils;
import com.zenleren.brushface.util.ToastUtil;
import com.zenleren.brushface.util.WeChatShare;
import com.zenleren.brushface.view.GlideImageLoader;
import com.zenleren.brushface.view.OrderDialog;
import com.zenleren.brushface.view.RoundBackgroundSpan;
import com.zenleren.brushface.view.ServiceDialog;
import com.youth.banner.Banner;

import java.util.List;

import okhttp3.RequestBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述: 商品详情
 */
public class ProductDetailActivity extends BaseActivity {
    private WebView webView;
    private Banner banner;
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private LinearLayout contentLayout, bottomLayout,ruleLayout;
    private TextView priceView,leftNumView, originPriceView,productTitleView,faceBuyView, directBuyView,productJudgeView;

    /**
     * Read in initView; it is 0 when the extra is missing and is still sent as product_id.
     */
    private int productId;
    /**
     * Scroll offset in px, clamped to the fade distance; it is the numerator of the toolbar alpha.
     */
    private int titleAlpha = 0;
    /**
     * Set only by showDetail; OrderDialog receives whatever is stored here at the time of the tap.
     */
    private ProductDetail productDetail;
    private String token;
    private String productName;
    /**
     * Stays null until Glide delivers the first product image to shareImageTarget; doShare passes
     * whatever is current.
     */
    private Bitmap shareBitmap;

    @Override
    public int getLayoutId() {
        return R.layout.activity_product;
    }

    @Override
    public void initView() {
        titleView.setText("");

        // Shown as soon as the views are set up, and dismissed by the detail request's callbacks.
        LoadingDialog.create(this);
        LoadingDialog.show();

        productId = getIntent().getIntExtra("productId", 0);

        scrollView = findViewById(R.id.scrollView);
        contentLayout = findViewById(R.id.ll_content);
        bottomLayout = findViewById(R.id.ll_bottom);
        ruleLayout = findViewById(R.id.ll_rule);
        // The content and bottom bar stay hidden until showDetail runs, so no unfilled fields
        // appear while loading.
        contentLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        priceView = findViewById(R.id.price);
        productTitleView = findViewById(R.id.title);
        banner = findViewById(R.id.banner);
        leftNumView = findViewById(R.id.left_num);
        productJudgeView = findViewById(R.id.product_jude);
        faceBuyView = findViewById(R.id.brush_face);
        directBuyView = findViewById(R.id.buy);

        webView = findViewById(R.id.webView);
        recyclerView = findViewById(R.id.recyclerView);
        originPriceView = findViewById(R.id.origin_price);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);

        webView.setFocusable(false);

        // The toolbar starts transparent; the scroll listener below gives it its color with a
        // growing alpha.
        toolbar.setBackgroundResource(R.color.color_translate);
        StatusBarUtils.setStatusBarColor(this, 0xFFEE272B);

        // 随滚动距离渐变标题栏背景的透明度
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            private int lastScrollY = 0;
            // Fade distance: 150 dp in pixels, for example 450 px at 3x density.
            private int maxOffset = CommonUtils.dp2px(getBaseContext(), 150);
            // Masking with 0xFFFFFF keeps only the RGB bits, so an alpha can be OR-ed into the top
            // byte.
            private int toolbarColor = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark) & 0xFFFFFF;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The color updates only while the previous stored position is below maxOffset.
                // Once a clamped position of maxOffset is stored, deeper scrolling leaves the bar
                // opaque. Fading resumes one event after a position below maxOffset is recorded.
                if (lastScrollY < maxOffset) {
                    scrollY = Math.min(maxOffset, scrollY);
                    titleAlpha = scrollY;
                    // The alpha is 255 times the fraction scrolled. With maxOffset 450 and scrollY
                    // 225 it is 255*225/450 = 127, which is shifted into bits 24 to 31 and
                    // combined with the RGB.
                    toolbar.setBackgroundColor(255 * titleAlpha / maxOffset << 24 | toolbarColor);
                }
                lastScrollY = scrollY;
            }
        });

    }

    @Override
    public void initData() {
        Log.e("id==", String.valueOf(productId));
        loadProductDetail();
    }

    private void loadProductDetail() {
        RequestBody requestBody = JsonBodyBuilder.getInstance(this).put("product_id", productId).build();
        Call<ProductDetail> call = ApiClient.getInstance(this).createService(ApiService.class).getProductDetail(requestBody);
        call.enqueue(new Callback<ProductDetail>() {
            @Override
            public void onResponse(Call<ProductDetail> call, Response<ProductDetail> response) {
                ProductDetail productDetail = response.body();
                // A body with success false shows the server's message; a null body only dismisses
                // the dialog.
                if (productDetail != null && productDetail.isSuccess()) {
                    showDetail(productDetail);
                } else if (productDetail != null) {
                    ToastUtil.show(getBaseContext(), productDetail.getMessage());
                }
                LoadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ProductDetail> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtil.show(getBaseContext(), "网络异常");
            }
        });
    }

    private void showDetail(ProductDetail productDetail) {
        this.productDetail = productDetail;
        List<ProductDetail.SkuListBean> skuList = productDetail.getSku_list();

        int totalStock = 0;
        // Stock is summed over every SKU: SKUs with stock 3 and 5 display as 8.
        for (int i = 0; i < skuList.size(); i++) {
            totalStock = totalStock + skuList.get(i).getStock();
        }
        leftNumView.setText("仅剩：" + totalStock + "件");
        ProductDetail.ProductBean productBean = productDetail.getProduct();
        if (productBean != null) {
            List<String> imgs = productBean.getImage_list();
            // The first banner image is also fetched as a bitmap for the share thumbnail; with no
            // images, shareBitmap is never set.
            if(imgs != null && !imgs.isEmpty())
                Glide.with(this).asBitmap().load(imgs.get(0)).into(shareImageTarget);
            banner.setImageLoader(new GlideImageLoader());
            banner.setImages(imgs);
            banner.setDelayTime(5000);
            banner.setBannerStyle(1);
            banner.start();

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            // Type 1 products get a face_num badge before the name and show the minimum face
            // price. All other types hide the rule section and the face-buy button and show the
            // regular price.
            if(productBean.getType() == 1){
                String faceStr = productBean.getFace_num()+"人帮付";
                productName = productBean.getName();
                SpannableStringBuilder builder = new SpannableStringBuilder(faceStr+" "+productBean.getName());
                RoundBackgroundSpan span = new RoundBackgroundSpan(this,R.drawable.red_stroke_3dp, 0xffff0000, 16);
                // Both spans cover only the badge text, not the space or the name after it.
                builder.setSpan(span, 0, faceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan badgeSizeSpan = new AbsoluteSizeSpan(30);
                builder.setSpan(badgeSizeSpan, 0, faceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                productTitleView.setText(builder);
                stringBuilder.append("￥"+productBean.getMin_face_price());

            }else{
                ruleLayout.setVisibility(View.GONE);
                productName = productBean.getName();
                productTitleView.setText(productBean.getName());
                stringBuilder.append("￥"+productBean.getPrice());
                faceBuyView.setVisibility(View.GONE);
            }
            AbsoluteSizeSpan currencySizeSpan = new AbsoluteSizeSpan(42);
            // The span from 0 to 1 sets only the leading currency sign to 42 px.
            stringBuilder.setSpan(currencySizeSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(stringBuilder);

            // Both button labels are set for every type; for products other than type 1, the
            // face-buy button is already hidden.
            directBuyView.setText("直接购买\n"+productBean.getPrice()+"元");
            faceBuyView.setText("刷脸购买\n"+productBean.getMin_face_price()+"元");

            originPriceView.setText("￥" + productBean.getOrigin_price());
            // setFlags replaces all paint flags, so anti-aliasing is set again together with the
            // strike-through.
            originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            String content = formatContent(productBean.getContent());
            // The description HTML is loaded directly as a string, after formatContent has resized
            // its images.
            webView.loadData(content, "text/html", "UTF-8");
        }
        // These are shown even when the response has no product, in which case the fields keep
        // their layout defaults.
        contentLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        LoadingDialog.dismiss();
    }

    public void goHome(View view) {
        finish();
    }

    public void showCustom(View view) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("请添加客服微信号：demo_service")
                .setCancelable(false)
                .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        copyService();
                    }
                }).setNegativeButton("取消", null)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        // The message and buttons are styled only after show(), because an AlertDialog's buttons
        // are only available once it is shown.
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(17);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(15);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#8C8C8C"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#EE272B"));
    }

    private void copyService() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the same ID that the dialog displays.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "demo_service"));
        ToastUtil.show(getBaseContext(), "客服微信号已复制");
    }

    private SimpleTarget<Bitmap> shareImageTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            // Scaled to a fixed 300 by 300, so non-square images are stretched.
            shareBitmap = Bitmap.createScaledBitmap(resource,300,300,true);
        }
    };

    public void doShare(View view) {
        // Mini-program path that carries the product id; productName and shareBitmap stay null
        // until the detail and the image have loaded.
        String path = "/pages/product/detail?product_id="+productId;
        WeChatShare.getInstance(this).shareMiniProgram(path,productName,shareBitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the banner's 5-second auto-play when the screen is destroyed.
        banner.stopAutoPlay();
    }

    public void directBuy(View view) {
        openOrder(0);
    }

    public void faceBuy(View view) {
        openOrder(1);
    }

    private void openOrder(int type){
        // The token is read on every tap, so after logging in on the login screen and returning,
        // the next tap opens the order dialog.
        token = SpUtils.getString(this, Constants.KEY_TOKEN, "");
        if (TextUtils.isEmpty(token)) {
            startActivity(new Intent(this, WXLoginActivity.class));
        } else {
            // Type 0 comes from directBuy and type 1 from faceBuy.
            OrderDialog orderDialog = new OrderDialog(this,type).build();
            orderDialog.setProductDetail(productDetail);
            orderDialog.show();
        }
    }

    public void clickService(View view) {
        new ServiceDialog(this).build().show();
    }

    // 让详情中的图片宽度自适应屏幕
    public static String formatContent(String html) {
        try {
            // Jsoup's toString output is a full document, so a fragment comes back wrapped in
            // html, head and body.
            Document document = Jsoup.parse(html);
            for (Element element : document.select("img")) {
                // Every img gets width 100% and height auto, replacing any values it already had.
                element.attr("width", "100%").attr("height", "auto");
            }
            return document.toString();
        } catch (Exception e) {
            return html;
        }
    }
}

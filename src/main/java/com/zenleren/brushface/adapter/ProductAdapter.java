/*
 * Binds product cards inside a vlayout section, showing the image, title, price, struck-out
 * original price and stock, and opens the product detail screen when a card is tapped. Products
 * with product_type 1 get a helper-count tag before the title, show face_price as the price and
 * use a different action label. All other products show the plain title and price.
 */
package com.zenleren.brushface.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenleren.brushface.R;
import com.zenleren.brushface.activity.ProductDetailActivity;
import com.zenleren.brushface.entity.ProductItem;
import com.zenleren.brushface.view.CommonViewHolder;
import com.zenleren.brushface.view.RoundBackgroundSpan;

public class ProductAdapter extends BaseDelegateAdapter<ProductItem> {

    /**
     * Shared placeholder options, set in the constructor and applied to every product image.
     */
    private final RequestOptions glideOptions = new RequestOptions();

    public ProductAdapter(Context context, LayoutHelper layoutHelper) {
        super(context, layoutHelper);
        glideOptions.placeholder(R.mipmap.ic_product_default);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        ProductItem productItem = items.get(position);
        TextView tvTitle = holder.itemView.findViewById(R.id.title);
        TextView tvFlag = holder.itemView.findViewById(R.id.tv_buyOrFace);
        TextView tvPrice = holder.itemView.findViewById(R.id.price);
        TextView tvOriginPrice = holder.itemView.findViewById(R.id.origin_price);
        TextView tvLeftNum = holder.itemView.findViewById(R.id.left_num);
        ImageView imageView = holder.itemView.findViewById(R.id.image);

        Glide.with(context).load(productItem.image).apply(glideOptions).into(imageView);

        final String price;
        // Only a product_type of 1 takes the tagged-title, face-price path. Any other value,
        // including 0, takes the plain path.
        if (productItem.product_type == 1) {
            setTitleWithHelperTag(tvTitle, productItem);
            price = productItem.face_price;
            tvFlag.setText("去刷脸");
        } else {
            tvTitle.setText(productItem.title);
            price = productItem.price;
            tvFlag.setText("去购买");
        }
        SpannableStringBuilder priceStyle = new SpannableStringBuilder("￥" + price);
        // Only the first character, the currency sign, is resized, to 40 px, since
        // AbsoluteSizeSpan without its dip flag measures in pixels. For example, with "￥99" only
        // "￥" changes size.
        priceStyle.setSpan(new AbsoluteSizeSpan(40), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrice.setText(priceStyle);
        tvOriginPrice.setText("￥" + productItem.origin_price);
        // setFlags replaces the paint's flags with exactly these two, so every bind draws the
        // original price struck through and anti-aliased.
        tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvLeftNum.setText("仅剩：" + productItem.stock + "件");
    }

    private void setTitleWithHelperTag(TextView tvTitle, ProductItem productItem) {
        // For example, a face_num of 5 gives "5" plus a three-character suffix, a tag of length 4.
        // Both spans then cover indexes 0 to 4, and the space and title after them stay plain.
        String tag = productItem.face_num + "人帮付";
        SpannableStringBuilder tagStyle = new SpannableStringBuilder(tag + " " + productItem.title);
        tagStyle.setSpan(new RoundBackgroundSpan(context, R.drawable.red_stroke_3dp, Color.RED, 16), 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tagStyle.setSpan(new AbsoluteSizeSpan(30), 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTitle.setText(tagStyle);
    }

    @Override
    public void onItemClick(int position) {
        ProductItem item = items.get(position);
        Intent intent = new Intent(context, ProductDetailActivity.class);
        // The detail screen receives the product's id under the extra key "productId".
        intent.putExtra("productId", item.product_id);
        context.startActivity(intent);
    }

    @Override
    public int getItemViewType(int position) {
        // All cards share one view type, so getItemLayout always gets 0.
        return 0;
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.product_item;
    }

}

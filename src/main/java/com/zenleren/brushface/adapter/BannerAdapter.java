/*
 * Supplies a vlayout section whose layout holds an image carousel. setBanners copies each banner's
 * image URL into a list and refreshes the section. Binding then configures the carousel with a
 * Glide loader, that URL list and a delay, and starts it.
 */
package com.zenleren.brushface.adapter;

import android.content.Context;

import com.alibaba.android.vlayout.LayoutHelper;
import com.zenleren.brushface.R;
import com.zenleren.brushface.entity.BannerItem;
import com.zenleren.brushface.view.CommonViewHolder;
import com.zenleren.brushface.view.GlideImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends BaseDelegateAdapter {

    /**
     * Kept in step with banners by setBanners and cleared first, so repeated calls replace the
     * URLs instead of appending.
     */
    private final List<String> imageUrls = new ArrayList<>();
    private List<BannerItem> banners;

    public BannerAdapter(Context context, LayoutHelper layoutHelper) {
        super(context, layoutHelper);
    }

    /**
     * The list must not be null, since its size is read directly.
     */
    public void setBanners(List<BannerItem> banners) {
        this.banners = banners;
        imageUrls.clear();
        for (int i = 0; i < banners.size(); i++) {
            imageUrls.add(banners.get(i).image);
        }
        notifyDataSetChanged();
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        // The inflated root is expected to be the Banner itself; any other root is left unbound.
        if (holder.itemView instanceof Banner) {
            Banner banner = (Banner) holder.itemView;
            banner.setBannerStyle(1);
            banner.setImageLoader(new GlideImageLoader());
            banner.setImages(imageUrls);
            // 5000 ms gives five seconds between pages.
            banner.setDelayTime(5000);
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // The index is the carousel page, which matches the position in banners
                    // because the URLs were copied in the same order.
                    BannerItem activity = banners.get(position);
                }
            });
            banner.start();
        }
    }

    @Override
    public int getItemCount() {
        // The section always has exactly one row, whatever the number of banners.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.banner_pager;
    }

}

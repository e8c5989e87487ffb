/*
 * Binds topic cells for the home DelegateAdapter: Glide loads the image behind a placeholder, and
 * the name is set. A tap starts TopicDetailActivity with the whole TopicItem as the "topic" extra.
 * The arrangement comes from the LayoutHelper the caller passes in.
 */
package com.zenleren.brushface.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenleren.brushface.R;
import com.zenleren.brushface.activity.TopicDetailActivity;
import com.zenleren.brushface.entity.Topic;
import com.zenleren.brushface.view.CommonViewHolder;

/**
 * Home topic grid cells; a tap opens the topic screen with the item as the "topic" extra.
 */
public class TopicAdapter extends BaseDelegateAdapter<Topic.TopicItem> {

    public TopicAdapter(Context context, LayoutHelper layoutHelper) {
        super(context, layoutHelper);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        Topic.TopicItem topic = items.get(position);
        ImageView imageView = holder.findView(R.id.image);
        Glide.with(context).load(topic.getImage())
                .apply(RequestOptions.placeholderOf(R.mipmap.ic_product_default)).into(imageView);
        ((TextView) holder.findView(R.id.tv_name)).setText(topic.getName());
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        // putExtra accepts the item only as Serializable or Parcelable, so TopicItem must stay one
        // of them.
        intent.putExtra("topic", items.get(position));
        context.startActivity(intent);
    }

    @Override
    public int getItemViewType(int position) {
        // Distinct from the other home sections' types: the DelegateAdapter shares types across them.
        return 2;
    }

    /**
     * Every position reports type 2, so viewType is always 2 here and every cell uses topic_item.
     */
    @Override
    public int getItemLayout(int viewType) {
        return R.layout.topic_item;
    }
}

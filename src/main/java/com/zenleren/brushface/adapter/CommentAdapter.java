/*
 * Binds each CommentItem to a review row: the author's avatar, name and time, an impression grade
 * shown as one checked radio button, a star rating, the text, up to three photos, and the reviewed
 * product's image, title and spec. Rows come from the items list kept by BaseRecyclerAdapter. Each
 * bind writes every view, so a recycled row keeps nothing from its previous item.
 */
package com.zenleren.brushface.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.brushface.R;
import com.zenleren.brushface.entity.CommentItem;
import com.zenleren.brushface.view.CommonViewHolder;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.List;

public class CommentAdapter extends BaseRecyclerAdapter<CommentItem> {

    /**
     * Product-image options, with the placeholder set once in the constructor and reused on every
     * bind. Avatars instead get a fresh options object with their own placeholder on each bind.
     */
    private final RequestOptions glideOptions = new RequestOptions();

    public CommentAdapter(Context context) {
        super(context);
        glideOptions.placeholder(R.mipmap.ic_product_default);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.koubei_item;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        CommentItem commentItem = items.get(position);
        RoundedImageView userImage = holder.findView(R.id.user_image);
        TextView userName = holder.findView(R.id.user_name);
        TextView time = holder.findView(R.id.time);
        RadioGroup radioGroup = holder.findView(R.id.radio_group);
        ScaleRatingBar ratingBar = holder.findView(R.id.ratingBar);
        TextView comment = holder.findView(R.id.comment);
        LinearLayout ll_image = holder.findView(R.id.ll_image);
        ImageView image1 = holder.findView(R.id.image1);
        ImageView image2 = holder.findView(R.id.image2);
        ImageView image3 = holder.findView(R.id.image3);
        ImageView productImage = holder.findView(R.id.product_img);
        TextView productTitle = holder.findView(R.id.product_title);
        TextView productSpec = holder.findView(R.id.tv_spec);

        // Glide is tied to the adapter's context, and the default avatar shows until the item's
        // avatar loads.
        Glide.with(context).load(commentItem.getAvatar()).apply(new RequestOptions().placeholder(R.mipmap.ic_default_avatar))
                .into(userImage);
        userName.setText(commentItem.getNickname());
        time.setText(commentItem.getCreate_time_str());

        // The grade from the item picks which radio button is checked in the group.
        int impressGrade = commentItem.getImpress_grade();
        // Grades 4 to 1 map to radio_btn1 to radio_btn4 in reverse order. Any other grade clears
        // the group's check.
        if (impressGrade == 4) {
            radioGroup.check(R.id.radio_btn1);
        } else if (impressGrade == 3) {
            radioGroup.check(R.id.radio_btn2);
        } else if (impressGrade == 2) {
            radioGroup.check(R.id.radio_btn3);
        } else if (impressGrade == 1) {
            radioGroup.check(R.id.radio_btn4);
        } else {
            // Clearing matters for recycled rows, which would otherwise keep the check from the
            // item they showed before.
            radioGroup.clearCheck();
        }

        ratingBar.setRating(commentItem.getGrade());
        comment.setText(commentItem.getContent());
        // A null or empty photo list hides the whole photo strip. Otherwise the strip is shown and
        // all three slots get a load call.
        List<String> imageList = commentItem.getImage_arr();
        if (imageList != null && imageList.size() > 0) {
            ll_image.setVisibility(View.VISIBLE);
            Glide.with(context).load(imageList.get(0)).into(image1);
            // Slots past the end of the list still get a load call, with an empty string as the
            // model. For example, a list of two photos fills image1 and image2, and image3 gets a
            // request for the empty string.
            Glide.with(context).load(imageList.size() > 1 ? imageList.get(1) : "").into(image2);
            Glide.with(context).load(imageList.size() > 2 ? imageList.get(2) : "").into(image3);
        } else {
            ll_image.setVisibility(View.GONE);
        }
        // The shared options give the product image the default product placeholder.
        Glide.with(context).load(commentItem.getSku_image()).apply(glideOptions).into(productImage);
        productTitle.setText(commentItem.getProduct_name());
        productSpec.setText(commentItem.getSku());
    }
}

/*
 * Shows a modal red-packet result dialog. The constructor reads the default display and sets an
 * avatar placeholder. build() inflates the layout and sizes it to the screen, bindData() fills the
 * avatar, title and amount, and show() displays it. build() must run before bindData(), show() or
 * dismiss(), because those use the views and the dialog it creates. The two action links open the
 * packet record list or the main screen.
 */
package com.zenleren.brushface.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.brushface.R;
import com.zenleren.brushface.activity.MainActivity;
import com.zenleren.brushface.activity.PacketRecordActivity;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.SpUtils;

public class RedPacketDialog implements View.OnClickListener {
    private final Context context;
    private final Display display;
    private final RequestOptions options;
    private TextView titleView,amountView;
    private RoundedImageView avatarView;
    private Dialog dialog;

    public RedPacketDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        options = new RequestOptions();
        // Glide shows this drawable in the avatar view while the image loads.
        options.placeholder(R.mipmap.ic_default_avatar);
    }

    public RedPacketDialog build() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.red_packet_dialog, null);
        avatarView = view.findViewById(R.id.user_avatar);
        titleView = view.findViewById(R.id.tv_title);
        amountView = view.findViewById(R.id.tv_amount);
        TextView lookRecordView = view.findViewById(R.id.look_record);
        TextView goHomeView = view.findViewById(R.id.go_home);
        lookRecordView.setOnClickListener(this);
        goHomeView.setOnClickListener(this);
        view.setMinimumWidth(display.getWidth());
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // Taps outside the dialog do not cancel it, so it stays open until a link or the back key
        // closes it.
        dialog.setCanceledOnTouchOutside(false);
        // The content is 85% of the display width and 60% of its height, truncated to int: a
        // 1080x1920 display gives 918 by 1152 pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), (int) (display.getHeight() * 0.6));
        view.setLayoutParams(params);
        return this;
    }

    public RedPacketDialog bindData(String title,String amount)
    {
        // The avatar URL comes from stored preferences and is an empty string when none was saved.
        String avatar = SpUtils.getString(context, Constants.KEY_AVATAR, "");
        Glide.with(context).load(avatar).apply(options).into(avatarView);
        titleView.setText(title);
        SpannableString spannableString = new SpannableString(amount + "元");
        // For amount "12.5" the text is "12.5元": characters 0–3 are bold, and only the trailing 元
        // gets the absolute 50-pixel size.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(50), amount.length(),spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountView.setText(spannableString);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss()
    {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Opens the record screen with status 1 and leaves this dialog showing.
            case R.id.look_record:
                Intent recordIntent = new Intent(context, PacketRecordActivity.class);
                recordIntent.putExtra("status",1);
                context.startActivity(recordIntent);
                break;
            case R.id.go_home:
                // Goes to the main screen and then closes the dialog.
                context.startActivity(new Intent(context, MainActivity.class));
                dismiss();
                break;
        }
    }
}

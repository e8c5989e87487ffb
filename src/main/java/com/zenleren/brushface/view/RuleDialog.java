/*
 * Shows one of two fixed title and text pairs in a dialog, chosen by type. build inflates the
 * layout, fills both texts, wires the close label to dismiss and wraps the view in a Dialog. show
 * and dismiss use that Dialog, so build must run first.
 */
package com.zenleren.brushface.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenleren.brushface.R;

/**
 * Help-pay texts: type 0 the notice, type 1 the face-pay rules. Call build before show.
 */
public class RuleDialog {
    private static final String[] TITLES = {"帮付须知", "刷脸规则"};
    private static final String[] TEXTS = {
            "1. 订单金额按帮付人数平均分摊，每位好友支付一份。\n"
                    + "2. 请在下单后24小时内邀请好友完成帮付。\n"
                    + "3. 超时未凑齐帮付人数，订单自动关闭，已付款项原路退回。\n"
                    + "4. 全部好友帮付完成后，商品即安排发货。",
            "1. 选择刷脸购买下单后，按商品规定的人数邀请微信好友帮忙支付。\n"
                    + "2. 每位好友支付一份，金额为订单实付金额除以帮付人数。\n"
                    + "3. 订单须在24小时内完成全部帮付，超时未完成的订单将关闭并退款。\n"
                    + "4. 全部好友支付完成后，商品即发货。"};

    private final Context context;
    private final int type;
    /**
     * Stays null until build runs.
     */
    private Dialog dialog;

    public RuleDialog(Context context, int type) {
        this.context = context;
        // Any value other than 1 falls back to 0, which keeps the array index in range; a type of
        // 5 shows the notice.
        this.type = type == 1 ? 1 : 0;
    }

    public RuleDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.rule_dialog, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(TITLES[type]);
        ((TextView) view.findViewById(R.id.tv_content)).setText(TEXTS[type]);
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The dialog is kept at least 80% of the display width; a 1080 px display gives 864.
        view.setMinimumWidth((int) (display.getWidth() * 0.8));
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

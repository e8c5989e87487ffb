/*
 * Exercises the red packet record list and the claim screen against the server. It covers a new
 * user's unclaimed list with its failing and finished paging, and the received list with its total
 * and time stamps. It also covers claiming the new-user packet (type 1) and the sign-in packet
 * (type 2) at most once each, and the packet that help-paying an order earns. Records are opened
 * with status 0 for unclaimed and 1 for claimed. A claim started from a record row also passes
 * that packet's id.
 */
package com.zenleren.brushface;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenleren.brushface.activity.MainActivity;
import com.zenleren.brushface.activity.PacketRecordActivity;
import com.zenleren.brushface.activity.RedPacketActivity;
import com.zenleren.brushface.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RedPacketTest extends ShopTestBase {

    @Test
    public void recordsShowNotReceivedAndReceivedPacketsPagedWithTheTotal() throws Exception {
        String token = login();
        // The first unclaimed packet's id, to compare with the id that the row's click passes on.
        int id = api("red_packet/list", token, "{status:0,page:1,page_size:20}").getAsJsonArray("list").get(0)
                .getAsJsonObject().get("id").getAsInt();
        PacketRecordActivity waiting = records(0);
        waitForText(waiting, "新人红包");
        assertEquals("未领取红包", waiting.titleView.getText().toString());
        // The total bar is hidden on the unclaimed list.
        assertEquals(View.GONE, waiting.findViewById(R.id.rl_amount).getVisibility());
        RecyclerView rows = waiting.findViewById(R.id.recyclerView);
        assertTrue(texts(rows).containsAll(Arrays.asList("10.00元", "领取")));
        SmartRefreshLayout refresh = waiting.findViewById(R.id.refreshLayout);
        // With the base pointed where nothing listens, a pull to load more fails and the footer
        // shows its failure text.
        answerFrom(OFFLINE);
        pull(refresh, true);
        waitForText(waiting, "加载失败");
        // Back on the server, load-more is called directly rather than by gesture; the user has a
        // single packet, so the footer reports the end and the list keeps one row.
        answerFrom(Constants.BASE_URL);
        waiting.onLoadMore(refresh);
        waitForText(waiting, "没有更多了");
        assertEquals(1, rows.getAdapter().getItemCount());
        // Tapping an unclaimed row starts the claim screen with type 1 and that packet's id.
        rows.getChildAt(0).performClick();
        Intent claim = started(waiting);
        assertEquals(RedPacketActivity.class.getName(), claim.getComponent().getClassName());
        assertEquals(1, claim.getIntExtra("type", 0));
        assertEquals(id, claim.getIntExtra("id", 0));

        // Claims the new-user packet through the server, so the received list has a row to show.
        api("new/red_packet", token, "{}");
        PacketRecordActivity received = records(1);
        waitForText(received, "新人红包");
        TextView total = received.findViewById(R.id.tv_amount);
        // The total comes from its own request and may fill in after the rows do.
        waitFor(() -> total.getText().toString().equals("10.00元"));
        assertEquals("红包明细", received.titleView.getText().toString());
        View row = ((RecyclerView) received.findViewById(R.id.recyclerView)).getChildAt(0);
        assertFalse(texts(row).contains("领取"));
        // Claimed rows show a time stamp in place of the claim button, and tapping them starts
        // nothing.
        assertTrue(texts(row).stream().anyMatch(t -> t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")));
        row.performClick();
        assertNull(started(received));
    }

    @Test
    public void newUserPacketIsClaimedOnceAndItsDialogLeadsToTheRecordsOrHome() throws Exception {
        String token = login();
        RedPacketActivity screen = claimScreen(1);
        // rl_content becomes visible once the screen has learned that the packet is unclaimed.
        waitFor(() -> screen.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE);
        assertTrue(texts(screen.getWindow().getDecorView()).contains("你的新人专享红包未领取"));
        claim(screen);
        List<String> shown = texts(dialog());
        assertTrue(shown.contains("恭喜你获得"));
        assertTrue(shown.contains("10.00元"));
        // Each dialog button starts its screen: look_record opens the claimed records (status 1),
        // and go_home opens MainActivity and also closes the dialog.
        dialog().findViewById(R.id.look_record).performClick();
        Intent records = started(screen);
        assertEquals(PacketRecordActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(1, records.getIntExtra("status", 0));
        dialog().findViewById(R.id.go_home).performClick();
        assertEquals(MainActivity.class.getName(), started(screen).getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The claim must reach the account: its total_amount now holds the packet.
        assertEquals("10.00", api("user/account/get", token, "{}").get("total_amount").getAsString());

        // A second claim from the same screen is refused by the server, and the refusal is shown
        // as a toast.
        view(screen.findViewById(R.id.rl_content), "立即领取").performClick();
        waitFor(() -> "新人红包不可重复领取".equals(toast()));
        // A fresh screen finds the packet already claimed: it shows the refusal and the amount in
        // a dialog and keeps rl_content invisible.
        RedPacketActivity again = claimScreen(1);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && texts(dialog()).contains("新人红包不可重复领取"));
        assertTrue(texts(dialog()).contains("10.00元"));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.rl_content).getVisibility());
    }

    @Test
    public void signInPacketIsClaimedOnceADay() throws Exception {
        String token = login();
        RedPacketActivity screen = claimScreen(2);
        waitFor(() -> screen.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE);
        assertTrue(texts(screen.getWindow().getDecorView()).contains("你今日的签到红包未领取"));
        claim(screen);
        // The sign-in amount is not fixed, so the test takes the account's amount field as the
        // packet amount the dialog must show.
        String amount = api("user/account/get", token, "{}").get("amount").getAsString();
        assertTrue(texts(dialog()).contains(amount + "元"));
        claimScreen(2);
        waitFor(() -> texts(dialog()).contains("签到红包不可重复领取"));
        assertTrue(texts(dialog()).contains(amount + "元"));
    }

    @Test
    public void helpPayEarnsTheHelperAndTheOwnerAPacketThatIsClaimedFromTheRecords() throws Exception {
        // The owner places a help-pay order (type 1) for SKU 61, and a second, new user pays it;
        // the helper is then given an unclaimed packet of type 2.
        String token = login(), helper = server.issueToken(newMobile());
        server.helpPay(order(token, addAddress(token), 61, 1), helper);
        JsonObject earned = api("red_packet/list", helper, "{status:0,page:1,page_size:20}").getAsJsonArray("list")
                .get(0).getAsJsonObject();
        assertEquals(2, earned.get("type").getAsInt());
        assertEquals("帮好友(支付)付款红包", earned.get("content").getAsString());

        PacketRecordActivity waiting = records(0);
        waitForText(waiting, "帮你支付的好友下单红包");
        row(waiting.findViewById(R.id.recyclerView), "帮你支付的好友下单红包").performClick();
        // The intent recorded from the row's click starts the claim screen, which must open with
        // rl_content already visible.
        RedPacketActivity screen = start(RedPacketActivity.class, started(waiting));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_content).getVisibility());
        assertTrue(texts(screen.getWindow().getDecorView()).contains("帮你支付的好友下单红包"));
        claim(screen);
        // After the claim, the packet is listed among the owner's claimed packets, and the owner's
        // unclaimed list holds exactly one entry.
        waitForText(records(1), "帮你支付的好友下单红包");
        assertEquals(1, api("red_packet/list", token, "{status:0,page:1,page_size:20}").getAsJsonArray("list").size());
    }

    private PacketRecordActivity records(int status) {
        return start(PacketRecordActivity.class, new Intent(app, PacketRecordActivity.class).putExtra("status", status));
    }

    private RedPacketActivity claimScreen(int type) {
        return start(RedPacketActivity.class, new Intent(app, RedPacketActivity.class).putExtra("type", type));
    }

    private static void claim(RedPacketActivity screen) throws Exception {
        view(screen.findViewById(R.id.rl_content), "立即领取").performClick();
        // The claim counts as done only when the latest dialog is showing its congratulation text.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && texts(dialog()).contains("恭喜你获得"));
    }
}

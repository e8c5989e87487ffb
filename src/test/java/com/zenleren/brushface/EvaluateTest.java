/*
 * Tests the review screen end to end. A helper places, pays, ships and receives an order, then
 * opens the screen for its product. The tests set the impression radio, the star rating, the text
 * and up to three pictures, and answer the image picker with ClipData of temp files. After
 * submitting, they read the review back from comment/list, download its images to compare bytes,
 * and check that the order status has moved on. Refusals are checked as one toast each, with the
 * screen still open.
 */
package com.zenleren.brushface;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.willy.ratingbar.BaseRatingBar;
import com.zenleren.brushface.activity.EvaluateActivity;
import com.zenleren.brushface.entity.OrderProduct;
import com.zenleren.brushface.util.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EvaluateTest extends ShopTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private int orderId;

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentWithPicturesReachesTheServerAndTheOrderMovesOn() throws Exception {
        String token = login();
        EvaluateActivity screen = open(orderWaitingForComment(token));
        // The first impression option is sent as impress_grade 4, and the fourth star as grade 4.
        screen.findViewById(R.id.radio_btn1).performClick();
        ((ViewGroup) screen.findViewById(R.id.ratingBar)).getChildAt(3).performClick();
        ((EditText) screen.findViewById(R.id.edit_comment)).setText("质量很好，物流也快");
        RecyclerView pictures = screen.findViewById(R.id.recyclerView);
        // Two small pictures and one 400 px wide, so only the large one is big enough to be
        // compressed.
        File a = picture("a.png", "png", 40), b = picture("b.jpg", "jpg", 40), c = picture("c.png", "png", 400);
        pick(screen, pictures, 0, a, b);
        pick(screen, pictures, 2, c);
        // Three pictures fill the list with no add slot left. Deleting one brings the add slot
        // back, so the count stays 3.
        assertEquals(3, pictures.getAdapter().getItemCount());
        pictures.getChildAt(1).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        ImageView shown = (ImageView) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        // The preview shows the picture at its own 40 px width.
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        preview.dismiss();
        // This deletes the first picture, so b and c remain to be uploaded.
        pictures.getChildAt(0).findViewById(R.id.delete).performClick();
        waitFor(() -> pictures.getAdapter().getItemCount() == 3 && pictures.getChildCount() == 3);

        answerFrom(MISSING);
        submit(screen);
        // A failed submit shows the network toast and closes the progress dialog, and the screen
        // stays open.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("网络异常~", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        answerFrom(Constants.BASE_URL);
        submit(screen);
        waitFor(screen::isFinishing);
        assertEquals("提交评价成功", toast());
        JsonObject comment = comment(token, "质量很好，物流也快");
        assertEquals(4, comment.get("grade").getAsInt());
        assertEquals(4, comment.get("impress_grade").getAsInt());
        Set<String> served = new HashSet<>();
        // ISO-8859-1 maps each byte to one char, so comparing strings compares the files byte for
        // byte.
        for (JsonElement url : comment.getAsJsonArray("image_arr")) {
            served.add(new String(new OkHttpClient().newCall(new Request.Builder().url(url.getAsString()).build())
                    .execute().body().bytes(), "ISO-8859-1"));
        }
        // The small jpg is uploaded unchanged. The other upload is c, re-encoded as JPEG at the
        // same 400 px width but smaller than the source file.
        assertTrue(served.remove(bytes(b)));
        BufferedImage compressed = ImageIO.read(new ByteArrayInputStream(served.iterator().next().getBytes("ISO-8859-1")));
        assertEquals(400, compressed.getWidth());
        assertTrue(served.iterator().next().length() < c.length() && served.iterator().next().startsWith("\u00FF\u00D8"));
        // Once reviewed, the order is expected to reach status 5.
        assertEquals(5, orderStatus(token));
    }

    @Test
    public void submitRefusesAMissingImpressionRatingOrTextAndSendsTheGradesChosen() throws Exception {
        String token = login();
        EvaluateActivity screen = open(orderWaitingForComment(token));
        EditText text = screen.findViewById(R.id.edit_comment);
        BaseRatingBar stars = screen.findViewById(R.id.ratingBar);
        submit(screen, "请选择平台印象分");
        // The third impression option is sent as impress_grade 2.
        screen.findViewById(R.id.radio_btn3).performClick();
        submit(screen, "请对商品进行评分");
        // Half a star counts as no rating, and 3.5 stars is sent as grade 3.
        stars.setRating(0.5f);
        submit(screen, "请对商品进行评分");
        stars.setRating(3.5f);
        text.setText("   ");
        submit(screen, "请填写评价内容");
        // Surrounding spaces are trimmed before sending.
        text.setText(" 一般般 ");
        submit(screen);
        waitFor(screen::isFinishing);
        JsonObject comment = comment(token, "一般般");
        assertEquals(3, comment.get("grade").getAsInt());
        assertEquals(2, comment.get("impress_grade").getAsInt());
        assertEquals(0, comment.getAsJsonArray("image_arr").size());
        assertEquals(5, orderStatus(token));
    }

    private static void submit(EvaluateActivity screen) {
        view((View) screen.findViewById(R.id.edit_comment).getParent(), "提交评价").performClick();
    }

    private static void submit(EvaluateActivity screen, String refusal) {
        submit(screen);
        assertEquals(refusal, toast());
        assertFalse(screen.isFinishing());
    }

    /** Places, pays, ships and receives an order; returns its product as the order list gives it. */
    private OrderProduct orderWaitingForComment(String token) throws Exception {
        String number = order(token, addAddress(token), 71, 0);
        server.confirmPay(number);
        server.ship(number);
        JsonObject line = api("order/list/status", token, "{status:3,page:1,page_size:20}").getAsJsonArray("list")
                .get(0).getAsJsonObject();
        // The order id is kept in a field because open passes it to the screen.
        orderId = line.get("id").getAsInt();
        assertTrue(api("order/receive", token, "{id:" + orderId + "}").get("success").getAsBoolean());
        return new Gson().fromJson(line.getAsJsonArray("products").get(0), OrderProduct.class);
    }

    private EvaluateActivity open(OrderProduct product) {
        return start(EvaluateActivity.class, new Intent(app, EvaluateActivity.class)
                .putExtra("orderId", orderId).putExtra("product", product));
    }

    /** Taps the slot, then answers the picker's pick intent with the files. */
    private void pick(Activity screen, RecyclerView pictures, int slot, File... files) throws Exception {
        // The slot's view may not be laid out yet, so the test waits for it.
        waitFor(() -> pictures.getChildCount() > slot);
        pictures.getChildAt(slot).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        ClipData clip = ClipData.newRawUri("pictures", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent answer = new Intent();
        answer.setClipData(clip);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        // The picked files load asynchronously, so the test waits until the list has laid out
        // every adapter item.
        int shown = pictures.getAdapter().getItemCount();
        waitFor(() -> pictures.getChildCount() == shown);
    }

    /** A picture of random pixels: at 400 wide it passes Luban's 100 KB floor and is compressed. */
    private File picture(String name, String format, int width) throws Exception {
        // Random pixels make the file hard to shrink; the height is 3/4 of the width, so 400 gives
        // 400×300.
        BufferedImage image = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
        Random random = new Random();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < width * 3 / 4; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        File file = tmp.newFile(name);
        ImageIO.write(image, format, file);
        return file;
    }

    private static String bytes(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    private static JsonObject comment(String token, String content) throws Exception {
        for (JsonElement c : api("comment/list", token, "{page:1,page_size:20}").getAsJsonArray("list")) {
            if (c.getAsJsonObject().get("content").getAsString().equals(content)) {
                return c.getAsJsonObject();
            }
        }
        throw new AssertionError("the server holds no comment " + content);
    }

    /**
     * Status -1 lists orders of every status; the first entry is taken as this test's order.
     */
    private int orderStatus(String token) throws Exception {
        return api("order/list/status", token, "{status:-1,page:1,page_size:20}").getAsJsonArray("list").get(0)
                .getAsJsonObject().get("status").getAsInt();
    }
}

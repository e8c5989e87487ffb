/*
 * Gives the shop tests one ShopServer on a loopback port and points the app's base URL at it. It
 * also provides helpers to start activities, to find views by their text, and to wait on the main
 * looper while network answers arrive from other threads. Users, addresses and orders are set up
 * by calling the server directly with a separate OkHttp client. Before each test the ApiClient and
 * EventBus singletons are cleared; after each test the app's calls are cancelled and drained and
 * Glide is torn down, so no callback reaches a later test.
 */
package com.zenleren.brushface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.youth.banner.Banner;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubs.shop.ShopServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's own classes under Robolectric against the stand-in shop server, started once on
 * loopback; each test gets a fresh Retrofit client, event bus and Glide, and logs in a new user if it needs one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class ShopTestBase {
    /**
     * Port 0 lets the system choose a free port; port() reports the one bound, and the server is
     * shared by every test class in the JVM.
     */
    protected static final ShopServer server = ShopServer.start(0);
    /**
     * Shared counter that makes each newMobile() call distinct within one run.
     */
    private static final AtomicInteger mobiles = new AtomicInteger();

    static {
        // Set in the static initializer, so the property is in place before any test builds a
        // client.
        System.setProperty("brushface.baseUrl", "http://localhost:" + server.port() + "/");
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik"); // Retrofit then answers on the main looper, as on a phone
        try {
            // Retrofit's Platform settles on a platform once, in its static initializer, so it is
            // loaded here while the VM name is faked; the finally block restores the real name for
            // everything else.
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Bases for answerFrom: one where nothing listens, so requests fail, and one the server answers 404, with no body. */
    protected static final String OFFLINE = "http://localhost:1/", MISSING = Constants.BASE_URL + "missing/";

    protected Context app;

    @Before
    public void freshClients() throws Exception {
        // Clearing these static singletons makes the next getInstance build fresh objects. A base
        // changed by answerFrom, or subscribers registered by earlier activities, therefore cannot
        // carry into this test.
        app = RuntimeEnvironment.getApplication();
        setStatic(ApiClient.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
    }

    /** Lets no answer cross into the next test: this test's requests and image loads end before Robolectric clears the main looper. */
    @After
    public void endRequests() throws Exception {
        ((OkHttpClient) ApiClient.getInstance(app).retrofit.callFactory()).dispatcher().cancelAll();
        // cancelAll does not stop calls that are already running at once, so the method waits for
        // them before Glide is torn down.
        awaitRequests();
        Glide.tearDown();
    }

    /** Waits until none of the app's requests is running; their answers are then posted to the main looper. */
    protected void awaitRequests() throws Exception {
        // Polls every 5 ms with no time limit; the app's own client is checked, not the one used
        // by api().
        Dispatcher requests = ((OkHttpClient) ApiClient.getInstance(app).retrofit.callFactory()).dispatcher();
        while (requests.runningCallsCount() > 0) {
            Thread.sleep(5);
        }
    }

    /** Sends the app's next requests to the base: OFFLINE, MISSING, or Constants.BASE_URL for the server again. */
    protected void answerFrom(String base) {
        ApiClient client = ApiClient.getInstance(app);
        // The copy keeps the client and converters and changes only the base URL; passing
        // Constants.BASE_URL points it at the server again.
        client.retrofit = client.retrofit.newBuilder().baseUrl(base).build();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // The fields are private, so access is opened; setting null leaves the singleton to be
        // built again on first use.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A mobile number no earlier test has used, so each test starts as a new user. */
    protected static String newMobile() {
        // Produces "139" followed by eight digits. For example, counter 3 and nanoTime % 1000 =
        // 427 give 3 + 4270000 = 4270003, which yields "13904270003". The counter separates calls
        // within a run, and the time part varies between runs.
        return String.format("139%08d", mobiles.incrementAndGet() + (System.nanoTime() % 1000) * 10000);
    }

    /** Stores a new user's login as the phone login does: the token and the uid (an int). */
    protected String login() {
        // The token comes from the server itself, and the same two preference keys are then
        // written that the app reads as its login.
        String token = server.issueToken(newMobile());
        SpUtils.saveString(app, Constants.KEY_TOKEN, token);
        SpUtils.saveInt(app, Constants.KEY_UID, server.uidOf(token));
        return token;
    }

    /** Calls the stand-in server directly, as another client would, to set up what a test starts from. */
    protected static JsonObject api(String path, String token, String json) throws Exception {
        // JsonParser parses leniently, which lets callers write unquoted keys and single-quoted
        // strings; the token, when given, is added to the body.
        JsonObject body = new JsonParser().parse(json).getAsJsonObject();
        if (token != null) {
            body.addProperty("token", token);
        }
        Request request = new Request.Builder().url(Constants.BASE_URL + "api/v1/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // Synchronous call on its own OkHttpClient, outside the app's dispatcher, so awaitRequests
        // and cancelAll never see it; an answer that is not a JSON object throws.
        return new JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so its views are
        // laid out and its first requests are sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The activity the given one asked to start last, or null. */
    protected static Intent started(Activity from) {
        // Each call removes the intent it returns, so repeated calls walk through the starts in
        // order, and a click that started nothing gives null.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Runs the main looper (advancing its clock) until the condition holds; the server answers on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds: each advances the looper clock 10 ms to run posted answers, checks
        // the condition, then sleeps 10 ms of real time. That gives the server's threads at least
        // about 10 s before the test fails.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for the app");
    }

    /** Waits until the screen shows the text. */
    protected static void waitForText(final Activity activity, final String text) throws Exception {
        // Matches when any shown text contains the given text, not only when it equals it.
        waitFor(() -> texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)));
    }

    protected static String toast() {
        // Text of the most recent toast shown in this test.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of every shown TextView under the view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown is false for a view inside a hidden or detached parent, so a hidden subtree adds
        // nothing even though its children are still walked.
        if (view.isShown() && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The shown view under root whose text is the given one, or null. */
    protected static View view(View root, String text) {
        // Depth-first in child order; the first exact, shown match wins, and a hidden match is
        // never returned.
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = view(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The views of the dialog shown last. */
    protected static View dialog() {
        // The latest dialog's views, even after that dialog has been dismissed; the tests use this
        // to read a dialog after pressing its buttons.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Adds a default address for the user through the server, as the edit-address screen does; returns its id. */
    protected static int addAddress(String token) throws Exception {
        // Returns the id that the server assigns to the new address.
        return api("address/add", token, "{name:'张三',tel:'13800138000',province:440000,city:440300,district:440305,"
                + "address:'科技园1号',is_default:true}").get("id").getAsInt();
    }

    /** Orders one unit of the SKU through the server as the order form does (type 0 WeChat Pay, 1 help-pay); returns its number. */
    protected static String order(String token, int addressId, int skuId, int type) throws Exception {
        // Returns the number the server assigns; PayResultTest and RedPacketTest pass it on to the
        // server's confirmPay and helpPay.
        return api("order/add", token, "{address_id:" + addressId + ",type:" + type + ",amount:0,products:[{sku_id:" + skuId
                + ",number:1}]}").get("order_number").getAsString();
    }

    /** Pulls the refresh layout down (refresh) or, scrolled to its end, up (load more), past the slop and the footer. */
    protected static void pull(ViewGroup layout, boolean up) throws Exception {
        View content = layout.getChildAt(0);
        // Scrolls the list to its last row to load more, or to its first row to refresh, then
        // waits until it can scroll no further that way. The layout only takes the drag once the
        // list is at its edge.
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).scrollToPosition(up ? ((RecyclerView) content).getAdapter().getItemCount() - 1 : 0);
        }
        waitFor(() -> !content.canScrollVertically(up ? 1 : -1));
        // The drag must pass the touch slop and then the larger of the last child's height and 60
        // dp. At this config's density of 2, a slop of 16 px and a 100 px last child give dy = 16
        // + 10 + max(100, 120) = 146.
        float dy = ViewConfiguration.get(layout.getContext()).getScaledTouchSlop() + 10
                + Math.max(layout.getChildAt(layout.getChildCount() - 1).getHeight(), 60 * layout.getResources().getDisplayMetrics().density);
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // DOWN at the centre, then MOVE and UP dy away from it, 20 ms apart. Loading more
            // moves the finger up (y - dy), and refreshing moves it down (y + dy).
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, i == 0 ? y : y + (up ? -dy : dy), 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The list row (a direct child of the RecyclerView) that shows the text. */
    protected static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled out of view is not found;
        // matching is by substring, and finding no row fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Waits until the list's banner row shows its first picture before any page turn; returns its pager. */
    protected static ViewPager banner(RecyclerView list) throws Exception {
        // Fails if the first row has no view holder yet. The Banner's first child is its
        // ViewPager, and the wait ends when page 0 has an ImageView whose picture has loaded.
        ViewPager pager = (ViewPager) ((Banner) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0);
        waitFor(() -> pager.getCurrentItem() == 0 && pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        return pager;
    }

    /** The text of the TextView with the id under root. */
    protected static String text(View root, int id) {
        // The view under root with that id must be a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

/*
 * Runs the app under Robolectric from launch to its main screen and records what that screen
 * shows. It starts ShopServer and sets the "brushface.baseUrl" property to its port, then builds
 * LaunchActivity and follows each activity intent the current screen starts. When no intent is
 * pending, it lets the looper run, moves any guide pager to its last page and clicks the entry
 * button. Once the screen is MainActivity, it runs eight more seconds of looper time, draws the
 * decor view to a PNG, prints the visible texts and stops the server.
 */
package com.zenleren.brushface;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenleren.brushface.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubs.shop.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the stand-in shop server, then FaceApplication and LaunchActivity under Robolectric, as a
 * new user goes on (splash, guide pages, entry button) to the main screen; it writes a screenshot of
 * what that screen shows to target/screenshot.png and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // The port comes from the "shop.port" system property and is 8090 when that is unset; the
        // URL below uses server.port() rather than the requested number.
        ShopServer server = ShopServer.start(Integer.getInteger("shop.port", 8090));
        // Set before the first activity is built, so the property already holds the server's port
        // by the time the app starts.
        System.setProperty("brushface.baseUrl", "http://localhost:" + server.port() + "/");
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik"); // Retrofit then answers on the main looper, as on a phone
        // Forces retrofit2.Platform's static initialisation while the VM name reads "Dalvik"; the
        // platform is chosen once at class load, so the real name can be put back straight after.
        Class.forName("retrofit2.Platform");
        System.setProperty("java.vm.name", vm);
        // setup() takes the activity through creation to a visible, resumed state.
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The loop ends only when the current screen's simple class name is MainActivity.
        while (!screen.getClass().getSimpleName().equals("MainActivity")) {
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed only once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                // No intent yet: the splash's timers and requests get 300 ms, then the loop looks
                // for the guide pager.
                idle(300);
                ViewPager pager = screen.findViewById(R.id.viewPager);
                if (pager != null && pager.getAdapter() != null) {
                    // The last page has index count - 1 (3 pages → page 2), where the entry button
                    // is; any activity the click starts is read on the next pass.
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                    idle(300);
                    screen.findViewById(R.id.btn_taste).performClick();
                }
                continue;
            }
            System.out.println("screen: " + next.getComponent().getShortClassName());
            // Builds the named class with the same intent, so its extras reach the new screen.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // 8000 ms is 160 rounds of idle(), time for the main screen's requests and images to land.
        idle(8000);
        View root = screen.getWindow().getDecorView();
        // Sized by the laid-out decor view; at xhdpi's density of 2, the 360dp width is 720
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist under the working
        // directory.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png; texts shown:");
        printTexts(root);
        server.stop();
    }

    /** Runs the main looper while the stand-in server and the image loads answer. */
    private static void idle(long millis) throws InterruptedException {
        // Each round advances the looper clock 50 ms and sleeps 50 ms of real time, so background
        // work can finish; 300 gives 6 rounds, and 120 rounds up to 3 (i = 0, 50, 100).
        for (long i = 0; i < millis; i += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /**
     * Walks the tree depth-first in child order and prints each non-empty TextView.
     */
    private static void printTexts(View view) {
        // isShown() is false when the view or any ancestor is not visible, so returning here skips
        // the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each text prints on one line.
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

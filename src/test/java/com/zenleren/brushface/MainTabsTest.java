/*
 * Tests MainActivity's bottom tabs and back key. The orders and mine tabs send a guest to
 * WXLoginActivity and show their fragments after login. The activity unregisters from EventBus
 * when destroyed, and two back presses end the process.
 */
package com.zenleren.brushface;

import android.widget.RadioGroup;

import com.zenleren.brushface.activity.MainActivity;
import com.zenleren.brushface.activity.WXLoginActivity;
import com.zenleren.brushface.fragment.MineFragment;
import com.zenleren.brushface.fragment.OrderTabFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MainTabsTest extends ShopTestBase {

    @Test
    public void ordersAndMineSendAGuestToLoginAndOpenForAUser() throws Exception {
        MainActivity main = start(MainActivity.class);
        RadioGroup tabs = main.findViewById(R.id.radio_group);
        for (int tab : new int[]{R.id.tab_order, R.id.tab_mine}) {
            // For a guest, the tab click starts login and the radio group stays on the home tab.
            main.findViewById(tab).performClick();
            assertEquals(WXLoginActivity.class.getName(), started(main).getComponent().getClassName());
            assertEquals(R.id.tab_home, tabs.getCheckedRadioButtonId());
        }
        login();
        main.findViewById(R.id.tab_order).performClick();
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OrderTabFragment && f.isVisible()));
        main.findViewById(R.id.tab_mine).performClick();
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MineFragment && f.isVisible()));
        // Once the user is logged in, neither tab starts another activity.
        assertEquals(null, started(main));
        // A separately built activity, run through its whole lifecycle, must not stay registered
        // with the default EventBus after destroy.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(closed.get()));
    }

    @Test
    public void backOnceWarnsAndBackTwiceExits() throws Exception {
        MainActivity main = start(MainActivity.class);
        main.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        // The second back press calls System.exit(0). A SecurityManager whose checkExit throws
        // turns that into an exception the test can catch instead of stopping the JVM. Its empty
        // checkPermission lets every other check through, including restoring the old manager.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            fail("the second back did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restoring in finally keeps later tests from running under the exit-blocking manager.
            System.setSecurityManager(before);
        }
        // finish() ran before the exit was stopped, since nothing after System.exit in
        // onBackPressed could run.
        assertTrue(main.isFinishing());
    }
}

package com.zenleren.brushface;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenleren.brushface.activity.GuideActivity;
import com.zenleren.brushface.activity.LaunchActivity;
import com.zenleren.brushface.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

public class StartTest extends ShopTestBase {

    @Test
    public void firstStartShowsTheGuideThenTheMainScreenLaterStartsGoStraightThere() throws Exception {
        LaunchActivity splash = start(LaunchActivity.class);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = started(splash);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = start(GuideActivity.class, next);
        View entry = guide.findViewById(R.id.btn_taste);
        assertEquals(View.INVISIBLE, entry.getVisibility());
        ((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(2);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        assertEquals(MainActivity.class.getName(), started(guide).getComponent().getClassName());

        LaunchActivity again = start(LaunchActivity.class);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
    }
}

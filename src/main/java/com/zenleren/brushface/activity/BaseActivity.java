/*
 * Base for the app's screens that fixes the setup order. onCreate registers the activity with
 * AppManager, inflates getLayoutId(), wires the optional toolbar, then runs initView followed by
 * initData, so initData can use the views that initView found. It reports page start and end to
 * AnalyticsUtil on resume and pause, and routes the toolbar up button through exitPage, which
 * subclasses may override.
 */
package com.zenleren.brushface.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenleren.brushface.R;
import com.zenleren.brushface.util.AnalyticsUtil;
import com.zenleren.brushface.util.AppManager;

public abstract class BaseActivity extends AppCompatActivity {

    public TextView titleView;
    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(getLayoutId());
        initToolbar();
        initView();
        initData();
    }

    /*加载标题*/
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // The title view is looked up even when there is no toolbar; subclasses call setText on
        // it, so their layouts need tv_title.
        titleView = findViewById(R.id.tv_title);
        // Layouts without a toolbar skip the action-bar setup.
        if (toolbar == null) {
            return;
        }
        // The built-in title is blanked on both the toolbar and the action bar, so only
        // titleView's text shows.
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void exitPage() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Going through exitPage lets a subclass, such as the edit screen, ask before closing.
            exitPage();
        }
        // Returns true for every item, so all menu selections are consumed here.
        return true;
    }

    public abstract void initView();

    public abstract void initData();

    public abstract int getLayoutId();

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtil.onPageStart(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtil.onPageEnd(this);
    }

}

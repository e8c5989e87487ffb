/*
 * Shows a full-screen pager of three guide images with no title bar, and reveals a button only on
 * the last page. Tapping the button opens MainActivity and closes this screen. The page listener
 * and the adapter both read guideImages, so the last-page check follows the list's size.
 */
package com.zenleren.brushface.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenleren.brushface.R;

import java.util.ArrayList;
import java.util.List;

/**
 * App引导页
 */

public class GuideActivity extends Activity {

    private AppCompatButton tasteButton;
    /**
     * Its order is the page order, and both the adapter and the page listener read it.
     */
    private ArrayList<Integer> guideImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView. The fullscreen flag hides the
        // status bar for the guide.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        initViews();
    }

    private void initViews() {
        ViewPager viewPager = findViewById(R.id.viewPager);
        tasteButton = findViewById(R.id.btn_taste);
        guideImages = new ArrayList<>();
        guideImages.add(R.mipmap.ic_guide_1);
        guideImages.add(R.mipmap.ic_guide_2);
        guideImages.add(R.mipmap.ic_guide_3);
        viewPager.setAdapter(new GuidePagerAdapter(guideImages));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With three images only position 2 shows the button. Swiping back hides it with
                // INVISIBLE, which keeps its layout space.
                if (position == guideImages.size() - 1) {
                    tasteButton.setVisibility(View.VISIBLE);
                } else {
                    tasteButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                // finish removes the guide from the back stack, so pressing Back in MainActivity
                // does not return here.
                finish();
            }
        });
    }

    /**
     * Each page is a plain ImageView, created when the pager asks for it and removed when the
     * pager drops it.
     */
    class GuidePagerAdapter extends PagerAdapter {

        private final List<Integer> images;

        public GuidePagerAdapter(List<Integer> list) {
            images = list;

        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(GuideActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Reads the outer guideImages rather than images; initViews passes that same list in,
            // so this lookup and getCount agree.
            imageView.setBackgroundResource(guideImages.get(position));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity check
            // matches a page to its view.
            return view == object;
        }
    }
}

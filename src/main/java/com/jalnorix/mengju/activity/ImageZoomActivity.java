/*
 * Full-screen pager for local images, built in code. Each page is a zoomable PhotoView loaded
 * through ImageDisplayer. A text overlay at the bottom shows the page as "current/total" and
 * updates on every page change. The pager and the indicator both read the path list from the
 * intent.
 */
package com.jalnorix.mengju.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.util.ImageDisplayer;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 可缩放地查看本地图片："image_list"是图片路径列表，从第"current_img_position"张开始
 */
public class ImageZoomActivity extends BaseActivity {

    private List<String> mDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be a serializable List of paths, such as an ArrayList. The adapter and
        // the indicator both read its size.
        mDataList = (List<String>) getIntent().getSerializableExtra("image_list");
        // Defaults to the first image when the extra is missing.
        int position = getIntent().getIntExtra("current_img_position", 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager);
        final TextView indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        indicator.setPadding(pad, pad, pad, pad);
        // FrameLayout stacks its children, so the indicator draws over the pager, centred at the
        // bottom.
        root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        pager.setAdapter(new ZoomPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions start at 0 but the text starts at 1. With 5 images, position 2 shows
                // "3/5".
                indicator.setText((position + 1) + "/" + mDataList.size());
            }
        });
        pager.setCurrentItem(position);
        // Set directly because for position 0 the pager's current item does not change, so
        // onPageSelected never fires.
        indicator.setText((position + 1) + "/" + mDataList.size());
    }

    class ZoomPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built per page. ViewPager keeps only the pages near the current one
            // and drops the rest through destroyItem.
            PhotoView imageView = new PhotoView(container.getContext());
            ImageDisplayer.getInstance(ImageZoomActivity.this).displayBmp(imageView, null, mDataList.get(position), false);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view itself serves as the page key, which isViewFromObject checks by identity.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}

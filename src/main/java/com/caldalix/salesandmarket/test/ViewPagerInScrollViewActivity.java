/*
 * A demo of a pager nested under a collapsing header inside a vertically scrolling layout. The
 * layout reports scroll offsets, which move the header image, and the pager takes its pages from
 * mFragmentList. The list must be filled before the adapter is attached, since getCount and
 * getItem read it directly.
 */
package com.caldalix.salesandmarket.test;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cpoopc.scrollablelayoutlib.ScrollableLayout;
import com.nineoldandroids.view.ViewHelper;
import com.caldalix.salesandmarket.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 垂直滑动ViewPager里面内容
 */

public class ViewPagerInScrollViewActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    private FragmentPagerAdapter mFragmentPagerAdapter;
    /**
     * The pager's page order is this list's order, and each entry is the very fragment instance
     * shown.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private ImageView imageHeader;
    private RelativeLayout mRlHead;
    private ScrollableLayout mScrollableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager_in_scroll_view);
        mScrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_paper);
        imageHeader = (ImageView) findViewById(R.id.imageHeader);
        mRlHead = (RelativeLayout) findViewById(R.id.rl_head);

        mScrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            // maxY is ignored, and at currentY 200 the header is translated down by 100 pixels.
            @Override
            public void onScroll(int currentY, int maxY) {
                // parallax: header moves at half the scroll speed
                ViewHelper.setTranslationY(imageHeader, (float) (currentY*0.5));
            }
        });


        // This is the only page added, so getCount returns 1 and getItem is only asked for
        // position 0.
        mFragmentList.add(new Fragment1());

        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public android.support.v4.app.Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        };
        mViewPager.setAdapter(mFragmentPagerAdapter);


    }
}

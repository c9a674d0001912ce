/*
 * Full-screen pager for a list of image URLs passed in the intent, opened at a given index. The
 * activity gives the URLs to ImagesViewPagerAdapter, which inflates one page layout per URL up
 * front, stores the URL in that layout's tag and loads the image with Glide only when the page is
 * instantiated. Tapping any photo finishes the activity, and a null or empty list finishes it
 * right away.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ImageUtil;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看所有图片的Activity
 */
public class PhotoViewImagesActivity extends BaseActivity {

    /**
     * Intent extra holding an ArrayList of image URL strings, read with getSerializableExtra.
     */
    public static final String EXTRA_IMG_URLS_ARRAY = "img_urls_array";
    public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position";

    /**
     * Index of the image to show first; it is only applied when it is within the list size.
     */
    private int position = 0;
    private ViewPager viewPager;
    private ArrayList<String> imgs = null;
    private TextView tvPicNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);

        position = getIntent().getIntExtra(EXTRA_CURRENT_IMG_POSITION, 0);

        tvPicNum = (TextView) findViewById(R.id.tvPicNum);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // The list is passed to the adapter before any null check; the adapter treats null as zero
        // pages.
        imgs = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_IMG_URLS_ARRAY);

        // The same tap listener is attached to every PhotoView, so a tap on any image closes the
        // viewer.
        ImagesViewPagerAdapter adapter = new ImagesViewPagerAdapter(this, new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
        adapter.setList(imgs);
        viewPager.setAdapter(adapter);

        // With three URLs and position 3 or more, no current item is set and the pager stays on
        // the first image.
        if (imgs == null || imgs.size() == 0) {
            finish();
        } else if (imgs.size() > position) {
            viewPager.setCurrentItem(position);
        }

        tvPicNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Keeps one pre-inflated page per URL and reuses it across instantiate and destroy calls, so
     * each page object is also the view itself.
     */
    class ImagesViewPagerAdapter extends PagerAdapter {

        /**
         * Built by setList in URL order, so index i in views matches index i in list.
         */
        private ArrayList<RelativeLayout> views;
        private PhotoViewAttacher.OnPhotoTapListener listener;
        private ArrayList<String> list;
        private Context context;

        /**
         * 构造函数
         *
         * @param context  上下文
         * @param listener 图片点击监听器
         */
        public ImagesViewPagerAdapter(Context context, PhotoViewAttacher.OnPhotoTapListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * 获取view的容量
         *
         * @return 图片数量
         */
        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * instantiateItem returns the page view itself as its key, so identity comparison is
         * enough here.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * 设置数据
         *
         * @param list 数据集合（string类型的list）
         */
        public void setList(ArrayList<String> list) {
            // Calling setList rebuilds the pages; with a null list, views is left as it was and
            // getCount reports 0.
            this.list = list;
            if (list == null) {
                return;
            }
            views = new ArrayList<>();
            for (int i = 0; i < this.list.size(); i++) {
                String url = this.list.get(i);
                // Inflated without a parent; the pager attaches it later in instantiateItem.
                RelativeLayout v = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.gallery_detail_list_item, null);
                v.setTag(url);
                views.add(v);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the pre-inflated layout for this index and reloads its image from the URL
            // stored in the tag each time the page comes back.
            RelativeLayout view = views.get(position);
            PhotoView imageview = view.findViewById(R.id.gallery_detail_list_item_imageview);
            imageview.setOnPhotoTapListener(listener);
            String image = (String) view.getTag();
            Glide.with(context).load(image).apply(ImageUtil.getGlideNewsOptions()).into(imageview);
            container.addView(view);
            return view;
        }

        /**
         * Detaches the page from the pager but keeps it in views, so the same layout is added
         * again when the page is next instantiated.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if ((views != null) && (position < views.size())) {
                container.removeView(views.get(position));
            }
        }

        /**
         * 根据位置获取图片地址
         *
         * @param position 索引位置
         * @return 图片地址，越界时为null
         */
        public String getItem(int position) {
            // Returns null for an index past the end; with three URLs, index 3 gives null and
            // index 2 gives the last URL.
            if (list == null || position > list.size() - 1) {
                return null;
            }
            return list.get(position);
        }
    }
}

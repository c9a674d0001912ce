/*
 * A banner page holder: createView builds one full-size ImageView with a click listener, and
 * UpdateUI loads the page image with Glide and stores the page data as a tag on that view. A click
 * reads the tag and opens PhotoViewImagesActivity with all of the page's image URLs. createView
 * has to run before UpdateUI, because UpdateUI writes into the view that createView made.
 */
package com.caldalix.salesandmarket.data.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.LessonPic;
import com.caldalix.salesandmarket.ui.PhotoViewImagesActivity;

public class LessonPicHolder implements Holder<LessonPic> {

    /**
     * Each holder instance keeps one view in this field, so one holder serves one banner page.
     */
    private ImageView mImageView;

    @Override
    public View createView(final Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is null until UpdateUI has run, and in that case a click does nothing.
                LessonPic data = (LessonPic) v.getTag(R.id.indexTag);
                if (data != null) {
                    Intent intent = new Intent(context, PhotoViewImagesActivity.class);
                    // The viewer always opens at the first URL in the list, not at a position
                    // derived from the page that was clicked.
                    intent.putExtra("current_img_position", 0);
                    intent.putStringArrayListExtra("img_urls_array", data.imgUrls);
                    context.startActivity(intent);
                }
            }
        });

        return mImageView;
    }

    @Override
    public void UpdateUI(Context context, int position, LessonPic data) {
        Glide.with(context)
                .load(data.imgUrl)
                .into(mImageView);
        // The click listener reads this tag, so it must be refreshed on every update to match the
        // image just loaded.
        mImageView.setTag(R.id.indexTag, data);
    }

}

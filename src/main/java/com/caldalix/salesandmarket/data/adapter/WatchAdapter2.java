/*
 * Binds question-and-answer entries through BaseQuickAdapter with the item_my_ask layout, showing
 * a teacher image, the question, the answer and the time. The action label depends on the answer
 * type. Tapping the label passes the item to a WatchIWatchFragment.OnWatchClickListener that the
 * host sets through setOnWatchClickListener.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Watch;
import com.caldalix.salesandmarket.ui.WatchIWatchFragment;

public class WatchAdapter2 extends BaseQuickAdapter<Watch, BaseViewHolder> {
    private WatchIWatchFragment.OnWatchClickListener mOnWatchClickListener;
    /**
     * Built once; teacher_default is shown while each teacher image loads.
     */
    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.teacher_default);

    public WatchAdapter2() {
        super(R.layout.item_my_ask, null);
    }

    public void setOnWatchClickListener(WatchIWatchFragment.OnWatchClickListener onWatchClickListener) {
        mOnWatchClickListener = onWatchClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Watch item) {
        // getView is cast to ImageView so Glide can target it.
        Glide.with(mContext).load(item.getSrc()).apply(mRequestOptions).into((ImageView) helper.getView(R.id.img_teacher));
        helper.setText(R.id.txt_ask, item.getAsk());
        helper.setText(R.id.txt_answer, item.getAnswer());
        helper.setText(R.id.txt_time, item.getTime());

        TextView txtSee = helper.getView(R.id.txt_see);
        // Answer type 1 gets "播放"; any other value gets "查看".
        if (item.getAnswerType() == 1) {
            txtSee.setText("播放");
        } else {
            txtSee.setText("查看");
        }

        // The listener is replaced on every convert, so a recycled view reports the item it
        // currently shows.
        txtSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set.
                if (mOnWatchClickListener != null) {
                    mOnWatchClickListener.onWatchClick(item);
                }
            }
        });
    }
}

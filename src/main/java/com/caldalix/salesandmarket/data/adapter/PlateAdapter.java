/*
 * Shows home-screen entries, each an icon and a label, and opens a screen when one is tapped. The
 * target is chosen by matching the entry's label text against fixed strings. Eight labels start a
 * dedicated activity, and two open a web page inside WebContentActivity using the label as its
 * title. A label that matches none of the cases does nothing when tapped.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Plate;
import com.caldalix.salesandmarket.data.holder.PlateViewHolder;
import com.caldalix.salesandmarket.ui.CourseActivity;
import com.caldalix.salesandmarket.ui.HomeAskActivity;
import com.caldalix.salesandmarket.ui.PPTActivity;
import com.caldalix.salesandmarket.ui.PeriodicalActivity;
import com.caldalix.salesandmarket.ui.SalesBooksActivity;
import com.caldalix.salesandmarket.ui.ShopListActivity;
import com.caldalix.salesandmarket.ui.StreamingActivity;
import com.caldalix.salesandmarket.ui.WebContentActivity;
import com.caldalix.salesandmarket.ui.WritersActivity;

import java.util.List;

public class PlateAdapter extends RecyclerView.Adapter<PlateViewHolder> {

    private List<Plate> mList;
    /**
     * Captured from the first parent view. It is used for inflating rows, loading icons and
     * starting the target screens.
     */
    private Context mContext;

    public PlateAdapter(List<Plate> list) {
        mList = list;
    }

    @Override
    public PlateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null)
            mContext = parent.getContext();
        return new PlateViewHolder(LayoutInflater
                .from(mContext).inflate(R.layout.item_plate, parent, false));
    }

    @Override
    public void onBindViewHolder(PlateViewHolder holder, int position) {
        Plate bean = mList.get(position);
        // Declared final so the click listener can read it. The label is also the routing key, so
        // renaming a label in the data changes where the entry leads.
        final String text = bean.getText();
        // The icon is a drawable resource id, loaded through Glide rather than set directly on the
        // view.
        Glide.with(mContext).load(bean.getDrawableId()).into(holder.img);
        holder.txt.setText(text);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Matching is exact and case-sensitive, so a label must equal one of these strings
                // character for character to open anything.
                switch (text) {
                    case "期刊":
                        intent = new Intent(mContext, PeriodicalActivity.class);
                        mContext.startActivity(intent);
                        break;

                    case "PPT":
                        intent = new Intent(mContext, PPTActivity.class);
                        mContext.startActivity(intent);
                        break;

                    case "课程":
                        intent = new Intent(mContext, CourseActivity.class);
                        mContext.startActivity(intent);
                        break;

                    case "书苑":
                        intent = new Intent(mContext, SalesBooksActivity.class);
                        mContext.startActivity(intent);
                        break;

                    case "直播":
                        intent = new Intent(mContext, StreamingActivity.class);
                        mContext.startActivity(intent);
                        break;

                    case "专栏":
                        intent = new Intent(mContext, WritersActivity.class);
                        mContext.startActivity(intent);
                        break;

                    case "问答":
                        intent = new Intent(mContext, HomeAskActivity.class);
                        mContext.startActivity(intent);
                        break;

                    case "商城":
                        intent = new Intent(mContext, ShopListActivity.class);
                        mContext.startActivity(intent);
                        break;

                    // These two entries open web pages instead of native screens. The second
                    // argument is the page address and the third is the title that is passed
                    // along.
                    case "全媒体":
                        WebContentActivity.Companion.show(mContext, "http://www.media-portal.example/info/new-media.html", "全媒体");
                        break;

                    case "数据库":
                        WebContentActivity.Companion.show(mContext, "https://www.media-data.example/cms/List", "数据库");
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}

/*
 * Shows PPT courses through the shared tab base with a single brand tab, so the indicator is
 * hidden. When the sort view is tapped, its chosen field and direction become request codes. These
 * codes are pushed to every PPTFragment, and each fragment then reloads.
 */
package com.caldalix.salesandmarket.ui;

import android.support.v4.app.Fragment;
import android.view.View;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.TabBaseActivity;
import com.caldalix.salesandmarket.ui.common.view.PPTSortView;
import com.caldalix.salesandmarket.util.constant.PPTType;
import com.caldalix.salesandmarket.util.constant.SortType;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class PPTActivity extends TabBaseActivity {
    protected MagicIndicator mIndicator;
    private PPTSortView mSort;

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.activity_ppt;
    }

    @Override
    protected void initData() {
        mTitleDataList.add("品牌");

        mIndicator = findViewById(R.id.magic_indicator);
        mIndicator.setVisibility(View.GONE);

        mFragmentList.add(PPTFragment.newInstance(PPTType.BRAND));
    }

    @Override
    protected void handleViews() {
        mTxtToolbar.setText("PPT");

        mSort = findViewById(R.id.sort);
        mSort.setOnSortViewClickListener(new PPTSortView.OnSortViewClickListener() {
            @Override
            public void onClick() {
                int sortType;
                // PRICE and PAGE map to their own codes; TIME and any other value fall back to
                // SortType.TIME.
                switch (mSort.getSortType()) {
                    case PRICE:
                        sortType = SortType.PRICE;
                        break;
                    case PAGE:
                        sortType = SortType.PAGE;
                        break;
                    case TIME:
                    default:
                        sortType = SortType.TIME;
                        break;
                }

                // Ascending is sent as 2 and descending as 1, matching the default of 1 in
                // PPTFragment.
                int ascDesc = mSort.isAsc() ? 2 : 1;

                // The cast holds because initData adds only PPTFragment pages.
                for (Fragment fragment : mFragmentList) {
                    PPTFragment pptFragment = (PPTFragment) fragment;
                    pptFragment.setSortType(sortType);
                    pptFragment.setIsEsc(ascDesc);
                    pptFragment.refresh();
                }
            }
        });
    }
}

/*
 * Shows a vertical list of learning items in a RecyclerView backed by LearnAdapter2. initView
 * finds the list, gives it a linear layout manager and attaches the adapter; getDataFromServer
 * then fills it with a locally built list of one summary row followed by two course rows.
 */
package com.caldalix.salesandmarket.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.LearnAdapter2;
import com.caldalix.salesandmarket.data.bean.Learn;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class LearnFragment extends BaseFragment {

    private List<Learn> mList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private LearnAdapter2 mAdapter;

    /**
     * Order matters: the RecyclerView must be found before a layout manager or adapter can be set
     * on it.
     */
    @Override
    protected void initView() {
        findViews();
        setLayoutManagers();
        setAdapters();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_learn;
    }

    @Override
    protected void getDataFromServer() {
        getLearns();
    }

    private void findViews() {
        mRecyclerView = mView.findViewById(R.id.recycler);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    private void setAdapters() {
        mAdapter = new LearnAdapter2();
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Requires setAdapters to have run, since it writes into mAdapter; rows are built in code with
     * layout types Learn.LAYOUT_SUMMARY and Learn.LAYOUT_COURSE and handed to the adapter in one
     * call.
     */
    private void getLearns() {
        List<Learn> list = new ArrayList<>();
        list.add(new Learn(Learn.LAYOUT_SUMMARY));
        list.add(new Learn(Learn.LAYOUT_COURSE,"06:30","http://ossweb-img.qq.com/images/lol/web201310/skin/big12000.jpg","品牌实战首席可","牛头酋长","阿利斯塔一直都是威名远扬的巨力勇士，他要为自己被屠杀的氏族向诺克萨斯帝国复仇。虽然他曾被奴役，并被迫成为斗兽场中的角斗士，但他坚不可摧的意志使他免于沦为真正的野兽。现在，挣脱了奴役枷锁的他继续以受苦之人和弱者的名义战斗。他的愤怒，还有犄角、蹄子和拳头，都是他的武器","1分1秒"));
        list.add(new Learn(Learn.LAYOUT_COURSE,"06:30","http://ossweb-img.qq.com/images/lol/web201310/skin/big12001.jpg","品牌实战首席可","暗黑灵魂","阿利斯塔一直都是威名远扬的巨力勇士，他要为自己被屠杀的氏族向诺克萨斯帝国复仇。虽然他曾被奴役，并被迫成为斗兽场中的角斗士，但他坚不可摧的意志使他免于沦为真正的野兽。现在，挣脱了奴役枷锁的他继续以受苦之人和弱者的名义战斗。他的愤怒，还有犄角、蹄子和拳头，都是他的武器","2分1秒"));
        mAdapter.setNewData(list);
    }
}

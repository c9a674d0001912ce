// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): BaseQuickAdapter.
// Written from this app's call sites; not the library's source. It covers item binding,
// an empty view, a load-more footer, and expand/collapse of AbstractExpandableItem rows.
package com.chad.library.adapter.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Binds the rows of mData through convert, with an optional empty view and a load-more footer.
 * Unlike the library, this stub has no header or footer views, so adapter positions equal indices
 * in mData, and the footer, when shown, is always at mData.size().
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int LOADING_VIEW = 0x00000222;
    public static final int EMPTY_VIEW = 0x00000555;

    private static final int LOAD_MORE_DEFAULT = 1;
    private static final int LOAD_MORE_LOADING = 2;
    private static final int LOAD_MORE_END = 3;
    private static final int LOAD_MORE_FAIL = 4;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;

    private FrameLayout mEmptyLayout;

    private RequestLoadMoreListener mRequestLoadMoreListener;
    private boolean mLoadMoreEnable = false;
    /** False once loadMoreEnd was called, until loadMoreComplete or new data re-arms it. */
    private boolean mNextLoadEnable = true;
    private boolean mLoadMoreEndGone = false;
    /** True from the moment the listener is asked for a page until the caller reports back. */
    private boolean mLoading = false;
    private int mLoadMoreStatus = LOAD_MORE_DEFAULT;

    private RecyclerView mRecyclerView;
    private Handler mMainHandler;

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    // ---- data ----

    @NonNull
    public List<T> getData() {
        return mData;
    }

    @Nullable
    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * Replaces the list (the given list itself is kept, not copied) and re-arms load-more.
     */
    public void setNewData(@Nullable List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        if (mRequestLoadMoreListener != null) {
            mNextLoadEnable = true;
            mLoadMoreEnable = true;
            mLoading = false;
            mLoadMoreStatus = LOAD_MORE_DEFAULT;
        }
        notifyDataSetChanged();
    }

    public void addData(@NonNull Collection<? extends T> newData) {
        boolean wasEmpty = mData.isEmpty();
        mData.addAll(newData);
        if (wasEmpty) {
            // The empty view (one row) gives way to the real rows.
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(mData.size() - newData.size(), newData.size());
        }
    }

    // ---- empty view ----

    /**
     * Shown as the only row while the list is empty. The view may come from any parent; it is
     * moved into the adapter's own container.
     */
    public void setEmptyView(View emptyView) {
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup.LayoutParams emptyParams = emptyView.getLayoutParams();
            if (emptyParams != null) {
                layoutParams.width = emptyParams.width;
                layoutParams.height = emptyParams.height;
            }
            mEmptyLayout.setLayoutParams(layoutParams);
        }
        if (mEmptyLayout.getChildCount() == 1 && mEmptyLayout.getChildAt(0) == emptyView) {
            return;
        }
        mEmptyLayout.removeAllViews();
        if (emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        mEmptyLayout.addView(emptyView);
        if (mData.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    private boolean isShowingEmpty() {
        return mEmptyLayout != null && mEmptyLayout.getChildCount() > 0 && mData.isEmpty();
    }

    // ---- load more ----

    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener) {
        int oldCount = getLoadMoreViewCount();
        mRequestLoadMoreListener = requestLoadMoreListener;
        mNextLoadEnable = true;
        mLoadMoreEnable = true;
        mLoading = false;
        if (oldCount != getLoadMoreViewCount()) {
            notifyDataSetChanged();
        }
    }

    public void setEnableLoadMore(boolean enable) {
        int oldCount = getLoadMoreViewCount();
        mLoadMoreEnable = enable;
        int newCount = getLoadMoreViewCount();
        if (oldCount == 1 && newCount == 0) {
            notifyItemRemoved(mData.size());
        } else if (oldCount == 0 && newCount == 1) {
            mLoadMoreStatus = LOAD_MORE_DEFAULT;
            notifyItemInserted(mData.size());
        }
    }

    /**
     * The page asked for has arrived; the footer waits to be reached again.
     */
    public void loadMoreComplete() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        mNextLoadEnable = true;
        mLoadMoreStatus = LOAD_MORE_DEFAULT;
        notifyItemChanged(mData.size());
    }

    /**
     * The page asked for failed; the footer says so and asks for it again when tapped.
     */
    public void loadMoreFail() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        mLoadMoreStatus = LOAD_MORE_FAIL;
        notifyItemChanged(mData.size());
    }

    /**
     * There are no more pages. With gone the footer disappears, otherwise it shows the end text.
     */
    public void loadMoreEnd(boolean gone) {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        mNextLoadEnable = false;
        mLoadMoreEndGone = gone;
        if (gone) {
            notifyItemRemoved(mData.size());
        } else {
            mLoadMoreStatus = LOAD_MORE_END;
            notifyItemChanged(mData.size());
        }
    }

    private int getLoadMoreViewCount() {
        if (mRequestLoadMoreListener == null || !mLoadMoreEnable) {
            return 0;
        }
        if (!mNextLoadEnable && mLoadMoreEndGone) {
            return 0;
        }
        if (mData.isEmpty()) {
            return 0;
        }
        return 1;
    }

    /**
     * Binding the footer row asks the listener for the next page once; the call is posted so the
     * caller may change the adapter freely.
     */
    private void autoLoadMore(int position) {
        if (getLoadMoreViewCount() == 0 || position < getItemCount() - 1) {
            return;
        }
        if (mLoadMoreStatus != LOAD_MORE_DEFAULT) {
            return;
        }
        mLoadMoreStatus = LOAD_MORE_LOADING;
        if (mLoading) {
            return;
        }
        mLoading = true;
        Runnable request = new Runnable() {
            @Override
            public void run() {
                if (mLoading && mLoadMoreEnable && mRequestLoadMoreListener != null) {
                    mRequestLoadMoreListener.onLoadMoreRequested();
                }
            }
        };
        if (mRecyclerView != null) {
            mRecyclerView.post(request);
        } else {
            if (mMainHandler == null) {
                mMainHandler = new Handler(Looper.getMainLooper());
            }
            mMainHandler.post(request);
        }
    }

    /**
     * The footer is a plain centred TextView built in code. The library instead uses a
     * LoadMoreView that inflates its own layout with a progress indicator and separate views for
     * the loading, fail and end states.
     */
    private TextView createLoadMoreView(ViewGroup parent) {
        Context context = parent.getContext();
        TextView view = new TextView(context);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setTextColor(Color.parseColor("#999999"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadMoreStatus == LOAD_MORE_FAIL) {
                    mLoadMoreStatus = LOAD_MORE_DEFAULT;
                    notifyItemChanged(mData.size());
                }
            }
        });
        return view;
    }

    private void bindLoadMoreView(TextView view) {
        if (mLoadMoreStatus == LOAD_MORE_END) {
            view.setText("没有更多数据");
        } else if (mLoadMoreStatus == LOAD_MORE_FAIL) {
            view.setText("加载失败，请点我重试");
        } else {
            view.setText("正在加载中...");
        }
    }

    // ---- expandable rows ----

    /**
     * Inserts the sub-items of the AbstractExpandableItem at position right after it.
     *
     * @return the number of rows inserted
     */
    @SuppressWarnings("unchecked")
    public int expand(int position, boolean animate) {
        T item = getItem(position);
        if (!(item instanceof AbstractExpandableItem)) {
            return 0;
        }
        AbstractExpandableItem<?> expandable = (AbstractExpandableItem<?>) item;
        if (expandable.isExpanded()) {
            return 0;
        }
        expandable.setExpanded(true);
        List<?> subItems = expandable.getSubItems();
        int count = subItems == null ? 0 : subItems.size();
        if (count > 0) {
            mData.addAll(position + 1, (Collection<? extends T>) subItems);
        }
        if (animate) {
            notifyItemChanged(position);
            notifyItemRangeInserted(position + 1, count);
        } else {
            notifyDataSetChanged();
        }
        return count;
    }

    /**
     * Removes the rows expand inserted after position, nested expanded rows included.
     *
     * @return the number of rows removed
     */
    public int collapse(int position, boolean animate) {
        T item = getItem(position);
        if (!(item instanceof AbstractExpandableItem)) {
            return 0;
        }
        AbstractExpandableItem<?> expandable = (AbstractExpandableItem<?>) item;
        if (!expandable.isExpanded()) {
            return 0;
        }
        int count = removeSubItems(position, expandable);
        expandable.setExpanded(false);
        if (animate) {
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, count);
        } else {
            notifyDataSetChanged();
        }
        return count;
    }

    private int removeSubItems(int parentPosition, AbstractExpandableItem<?> parent) {
        List<?> subItems = parent.getSubItems();
        if (subItems == null) {
            return 0;
        }
        int removed = 0;
        int next = parentPosition + 1;
        for (Object subItem : subItems) {
            if (next >= mData.size() || mData.get(next) != subItem) {
                continue;
            }
            if (subItem instanceof AbstractExpandableItem && ((AbstractExpandableItem<?>) subItem).isExpanded()) {
                removed += removeSubItems(next, (AbstractExpandableItem<?>) subItem);
                ((AbstractExpandableItem<?>) subItem).setExpanded(false);
            }
            mData.remove(next);
            removed++;
        }
        return removed;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        if (isShowingEmpty()) {
            return 1;
        }
        return mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowingEmpty()) {
            return EMPTY_VIEW;
        }
        if (position < mData.size()) {
            return getDefItemViewType(position);
        }
        return LOADING_VIEW;
    }

    protected int getDefItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @LayoutRes
    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        installSpanSizeLookup();
        switch (viewType) {
            case EMPTY_VIEW:
                if (mEmptyLayout.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mEmptyLayout.getParent()).removeView(mEmptyLayout);
                }
                return createBaseViewHolder(mEmptyLayout);
            case LOADING_VIEW:
                return createBaseViewHolder(createLoadMoreView(parent));
            default:
                View view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
                return createBaseViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        autoLoadMore(position);
        switch (holder.getItemViewType()) {
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                bindLoadMoreView((TextView) holder.itemView);
                break;
            default:
                convert(holder, mData.get(position));
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        mContext = recyclerView.getContext();
        installSpanSizeLookup();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mRecyclerView == recyclerView) {
            mRecyclerView = null;
        }
    }

    /**
     * In a grid the empty view and the footer take a whole row; other rows keep the span the
     * caller's own SpanSizeLookup gives them. The layout manager may be set after the adapter,
     * so this is checked again whenever rows are created; a lookup is never swapped in the middle
     * of a layout pass, but right after it, followed by a new layout.
     */
    private void installSpanSizeLookup() {
        final RecyclerView recyclerView = mRecyclerView;
        if (recyclerView == null || !needsSpanSizeLookup(recyclerView)) {
            return;
        }
        if (!recyclerView.isComputingLayout()) {
            swapSpanSizeLookup((GridLayoutManager) recyclerView.getLayoutManager());
            return;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView == recyclerView && needsSpanSizeLookup(recyclerView)) {
                    swapSpanSizeLookup((GridLayoutManager) recyclerView.getLayoutManager());
                    recyclerView.requestLayout();
                }
            }
        });
    }

    private boolean needsSpanSizeLookup(RecyclerView recyclerView) {
        if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
            return false;
        }
        GridLayoutManager.SpanSizeLookup current = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanSizeLookup();
        return !(current instanceof FullSpanLookup) || ((FullSpanLookup) current).owner != this;
    }

    private void swapSpanSizeLookup(GridLayoutManager manager) {
        GridLayoutManager.SpanSizeLookup current = manager.getSpanSizeLookup();
        if (current instanceof FullSpanLookup) {
            current = ((FullSpanLookup) current).inner;
        }
        manager.setSpanSizeLookup(new FullSpanLookup(this, manager, current));
    }

    private static final class FullSpanLookup extends GridLayoutManager.SpanSizeLookup {
        private final BaseQuickAdapter<?, ?> owner;
        private final GridLayoutManager manager;
        private final GridLayoutManager.SpanSizeLookup inner;

        FullSpanLookup(BaseQuickAdapter<?, ?> owner, GridLayoutManager manager,
                       GridLayoutManager.SpanSizeLookup inner) {
            this.owner = owner;
            this.manager = manager;
            this.inner = inner;
        }

        @Override
        public int getSpanSize(int position) {
            int type = owner.getItemViewType(position);
            if (type == EMPTY_VIEW || type == LOADING_VIEW) {
                return manager.getSpanCount();
            }
            return inner != null ? inner.getSpanSize(position) : 1;
        }
    }
}

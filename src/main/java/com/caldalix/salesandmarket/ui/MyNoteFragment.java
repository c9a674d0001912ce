/*
 * Shows the current user's notes in a swipe-to-refresh list loaded page by page from the server,
 * and lets each note be shared to WeChat or deleted through bottom dialogs. initView wires up the
 * views, layout manager, adapter and listeners. Loading starts from getDataFromServer in home
 * mode, or from onActivityCreated when the hosting intent says the fragment is not the home page.
 * refresh resets to page 1, and searchForMore fetches the current page; results are applied on the
 * UI thread only if that page is still current. A dot click stores the note in mNote, which the
 * action dialog, the delete call and the share request all read afterwards.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.NoteAdapter2;
import com.caldalix.salesandmarket.data.adapter.ShareAdapter;
import com.caldalix.salesandmarket.data.bean.Note;
import com.caldalix.salesandmarket.data.bean.Share;
import com.caldalix.salesandmarket.data.net.model.NoteModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.NoteResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MyNoteFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Number of notes asked for per page, sent as the page-size string to getNoteList.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Intent extra key read in onActivityCreated. A missing extra counts as home mode.
     */
    public static final String IS_HOME = "is_home";
    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    private NoteAdapter2 mAdapter;
    private View mNoDataView;
    private PageController mPageController = new PageController();
    /**
     * Starts true, so getDataFromServer loads in home mode until onActivityCreated reads the real
     * value from the intent.
     */
    private boolean mIsHome = true;
    private int mUserId;
    private IconTextView mIconBack;
    private TDialog mTDialog;
    private TDialog mTDialogShare;
    private ShareAdapter mShareAdapter;
    /**
     * The note whose dot was last clicked. onDotClick sets it, and the delete branch and
     * shareToWechat read it.
     */
    private Note mNote;
    /**
     * Set when a page after the first fails, so the next load-more request repeats that page
     * instead of advancing.
     */
    private boolean mLoadMoreFailed;
    private List<Share> mShareList = new ArrayList<>();

    @Override
    protected void initView() {
        // Order matters here. Views must be found before the layout manager, adapter and listeners
        // are attached to them, and setAdapters needs mNoDataView from findViews.
        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_note;
    }

    @Override
    protected void getDataFromServer() {
        if (mIsHome) {
            // Falls back to 0 when no user id is stored. The id is sent as a string to both the
            // list request and the delete request.
            mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);
            // The spinner is shown here because refresh does not show it; searchForMore clears it
            // when a current response arrives.
            mSrl.setRefreshing(true);
            refresh();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (null != activity) {
            Intent intent = activity.getIntent();
            if (null != intent) {
                // Reads the mode from the hosting activity's intent. When it is not home mode, the
                // first load starts here rather than in getDataFromServer.
                mIsHome = intent.getBooleanExtra(IS_HOME, true);
                if (!mIsHome) {
                    mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);
                    mSrl.setRefreshing(true);
                    refresh();
                }

                if (null != mIconBack) {
                    // In home mode the back icon is made INVISIBLE, so it keeps its layout space
                    // but cannot be seen. It is shown when the fragment runs in its own activity.
                    if (mIsHome) {
                        mIconBack.setVisibility(View.INVISIBLE);
                    } else {
                        mIconBack.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                // Closes the hosting activity, which is how the back icon leaves the non-home
                // screen.
                getActivity().finish();
                break;
        }
    }

    private void findViews() {
        mIconBack = mView.findViewById(R.id.icon_back);
        mSrl = mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = mView.findViewById(R.id.rv);
        // Inflated with the list's parent only for layout params and left unattached. setAdapters
        // hands it to the adapter as its empty view.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);

        // The two share targets fill a two-column grid inside the share dialog. Their labels also
        // act as the keys in the click switch below.
        mShareList.add(new Share(R.drawable.share_wechat, "微信"));
        mShareList.add(new Share(R.drawable.share_wechat_timeline, "微信朋友圈"));
        mShareAdapter = new ShareAdapter(mShareList);
        mShareAdapter.setOnClickListener(new ShareAdapter.OnClickListener() {
            @Override
            public void onClick(Share share) {
                if (null != mTDialogShare) {
                    mTDialogShare.dismiss();
                }
                // Matches on the label text, so these strings must equal the ones added to
                // mShareList. Type 1 maps to a chat session and type 2 to the timeline in
                // shareToWechat.
                switch (share.text) {
                    case "微信":
                        shareToWechat(1);
                        break;
                    case "微信朋友圈":
                        shareToWechat(2);
                        break;
                }
            }
        });

        // Both dialogs need an activity to size themselves to the screen width. Without one they
        // stay null, and the null checks before show() skip them.
        FragmentActivity activity = getActivity();
        if (null != activity) {
            // Reuses the change-avatar layout. In bindView, tv_open_camera is relabelled as share
            // and tv_open_album as delete, so the click ids below map to those two actions.
            mTDialog = new TDialog.Builder(getChildFragmentManager())
                    .setLayoutRes(R.layout.dialog_change_avatar)
                    .setScreenWidthAspect(activity, 1.0f)
                    .setGravity(Gravity.BOTTOM)
                    .setDimAmount(MyNumbers.DIM)
                    .addOnClickListener(R.id.tv_open_camera, R.id.tv_open_album, R.id.tv_cancel)
                    .setOnBindViewListener(new OnBindViewListener() {
                        @Override
                        public void bindView(BindViewHolder viewHolder) {
                            viewHolder.setText(R.id.tv_open_camera, R.string.share);
                            viewHolder.setText(R.id.tv_open_album, R.string.delete);
                        }
                    })
                    .setOnViewClickListener(new OnViewClickListener() {
                        @Override
                        public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                            switch (view.getId()) {
                                case R.id.tv_cancel:
                                    tDialog.dismiss();
                                    break;
                                case R.id.tv_open_album:
                                    if (null != mNote) {
                                        tDialog.dismiss();
                                        // Copied into a final local so the callback removes the
                                        // note selected now, even if mNote changes before the
                                        // server answers.
                                        final Note note = mNote;
                                        ApiUtil.deleteNote("" + note.getId(), "" + mUserId, new OnGsonObjListener() {
                                            @Override
                                            public void onGson(BaseResult result) {
                                                // The result is applied through runOnUiThread, and
                                                // it is skipped entirely when getActivity returns
                                                // null because the fragment is detached.
                                                FragmentActivity activity = getActivity();
                                                if (null != activity) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
                                                            if (result.result == ResponseResult.SUCCESS) {
                                                                List<Note> list = mAdapter.getData();
                                                                if (null != list && !list.isEmpty()) {
                                                                    // Looks the note up again because the list may have
                                                                    // changed since the dialog opened. A note that is no
                                                                    // longer present leaves the list untouched.
                                                                    int i = list.indexOf(note);
                                                                    if (i >= 0) {
                                                                        list.remove(note);
                                                                        // The removal is animated at the found index, and
                                                                        // then that index is rebound so the item that slid
                                                                        // into it refreshes.
                                                                        mAdapter.notifyItemRemoved(i);
                                                                        mAdapter.notifyItemRangeChanged(i, 1);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                    break;
                                case R.id.tv_open_camera:
                                    // The action dialog closes before the share dialog opens. The
                                    // share choice later reads mNote in shareToWechat, so the null
                                    // check here also protects that path.
                                    if (null != mNote) {
                                        tDialog.dismiss();

                                        if (null != mTDialogShare) {
                                            mTDialogShare.show();
                                        }
                                    }
                                    break;
                            }
                        }
                    })
                    .create();

            mTDialogShare = new TDialog.Builder(getChildFragmentManager())
                    .setLayoutRes(R.layout.dialog_share)
                    .setScreenWidthAspect(activity, 1.0f)
                    .setGravity(Gravity.BOTTOM)
                    .setDimAmount(MyNumbers.DIM)
                    .addOnClickListener(R.id.txt_cancel)
                    .setOnBindViewListener(new OnBindViewListener() {
                        @Override
                        public void bindView(BindViewHolder viewHolder) {
                            // The grid is built whenever the share dialog binds its view, reusing
                            // the single mShareAdapter and its click listener.
                            final RecyclerView recyclerView = viewHolder.getView(R.id.recycler);
                            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(mShareAdapter);
                        }
                    })
                    .setOnViewClickListener(new OnViewClickListener() {
                        @Override
                        public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                            switch (view.getId()) {
                                case R.id.txt_cancel:
                                    tDialog.dismiss();
                                    break;
                            }
                        }
                    })
                    .create();
        }
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Relies on mNote being non-null, which holds because the share dialog is only opened from the
     * action dialog after a dot click. It builds a webpage message pointing at the note's course
     * id, with the note title as both title and description. Type 1 posts to a chat session and
     * any other value posts to the timeline.
     */
    private void shareToWechat(int type) {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://app.example/product/classDetail?ondemandId=" + mNote.getCourseId();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mNote.getTitle();
        msg.description = mNote.getTitle();
        // The logo is JPEG-encoded at full quality into a byte array, because the message carries
        // its thumbnail as raw bytes in thumbData.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo_share);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        thumb.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        msg.thumbData = baos.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "writerdetailwebpage";
        req.message = msg;
        if (type == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }

    private void setAdapters() {
        mAdapter = new NoteAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request because searchForMore reads the current
                // page. After a failed load-more the same page is requested again.
                if (mLoadMoreFailed) {
                    mLoadMoreFailed = false;
                } else {
                    mPageController.nextPage();
                }
                searchForMore();
            }
        });
        // Remembers the clicked note before opening the action dialog, since both of its actions
        // work on mNote.
        mAdapter.setOnDotClickListener(new NoteAdapter2.OnDotClickListener() {
            @Override
            public void onDotClick(Note note) {
                mNote = note;

                if (null != mTDialog) {
                    mTDialog.show();
                }
            }
        });
        // The adapter shows this view whenever its data list is empty, for example after page 1
        // returns no notes.
        mAdapter.setEmptyView(mNoDataView);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
        mIconBack.setOnClickListener(this);
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

    /**
     * Resets to page 1 and clears any failed flag. Load-more stays disabled until a response shows
     * another page exists, so it cannot fire while the refresh is running.
     */
    private void refresh() {
        mPageController.firstPage();
        mLoadMoreFailed = false;
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void searchForMore() {
        // The page is captured now so the UI callbacks can tell whether the response is still
        // current.
        final int page = mPageController.getCurrentPage();
        ApiUtil.getNoteList("" + mUserId, "" + page,
                "" + PAGE_SIZE, new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult result) {
                        // Anything other than a successful NoteResult with a non-null data list
                        // falls through to the failure path below.
                        if (result.result == ResponseResult.SUCCESS && result instanceof NoteResult) {
                            final NoteResult noteResult = (NoteResult) result;
                            // Total pages are stored before the list is applied, so hasNextPage
                            // below sees the new count.
                            mPageController.setTotalPages(noteResult.totalPage);

                            List<NoteModel> data = noteResult.data;
                            if (null != data) {
                                final List<Note> beanList = DataMapper.notes(data);
                                FragmentActivity activity = getActivity();
                                if (null != activity) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Drops stale responses. Suppose a pull-to-refresh
                                            // resets the page to 1 while page 3 is still in
                                            // flight. The page 3 result then arrives with current
                                            // page 1 and is ignored, so the refresh result wins.
                                            if (page != mPageController.getCurrentPage()) {
                                                return;
                                            }
                                            mSrl.setRefreshing(false);

                                            // Page 1 replaces the list and later pages append to
                                            // it. For example, with totalPage 3, pages 1 and 2
                                            // re-enable load-more and page 3 ends it.
                                            if (page > 1) {
                                                mAdapter.addData(beanList);
                                            } else {
                                                mAdapter.setNewData(beanList);
                                            }

                                            // loadMoreComplete clears the loading state first.
                                            // Load-more is then re-enabled or ended, depending on
                                            // whether more pages remain.
                                            mAdapter.loadMoreComplete();
                                            if (mPageController.hasNextPage()) {
                                                mAdapter.setEnableLoadMore(true);
                                            } else {
                                                mAdapter.loadMoreEnd(false);
                                            }
                                        }
                                    });
                                }
                                return;
                            }
                        }
                        FragmentActivity activity = getActivity();
                        if (null != activity) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (page != mPageController.getCurrentPage()) {
                                        return;
                                    }
                                    mSrl.setRefreshing(false);
                                    // Only a failed later page sets the retry flag and shows the
                                    // adapter's failure state. A failed first page just stops the
                                    // spinner and keeps the current list.
                                    if (page > 1) {
                                        mLoadMoreFailed = true;
                                        mAdapter.loadMoreFail();
                                    }
                                }
                            });
                        }
                    }
                });
    }
}

/*
 * Lists a writer's questions page by page for the current user, lets the user pay to unlock one,
 * and plays or shows answers that are already unlocked. onCreate registers a local receiver, reads
 * the writer id from the intent and the user id from preferences, shows a loading dialog and calls
 * refresh. searchForMore sends a signed request and applies the response on the UI thread, and
 * load-more advances the shared PageController unless the previous load-more failed. Clicking an
 * unpaid question calls watchQuestion, which asks the server for a payment record and opens
 * PayActivity, and a later WATCH_QUESTION broadcast marks the remembered question as paid. Audio
 * answers share one MediaPlayer that is guarded by audio focus, prepared on a background thread
 * and released in onDestroy.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.WriterAskAdapter2;
import com.caldalix.salesandmarket.data.bean.WriterAsk;
import com.caldalix.salesandmarket.data.net.model.WatchQuestionModel;
import com.caldalix.salesandmarket.data.net.response.QuestionResult;
import com.caldalix.salesandmarket.data.net.response.WatchQuestionResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnWatchQuestionClickListener;
import com.timmy.tdialog.TDialog;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WriterAskListActivity extends BaseActivity {

    /**
     * Items per page; also sent and signed as pageSize.
     */
    private static final int PAGE_SIZE = 10;

    private RecyclerView mRecyclerView;
    /**
     * Loading dialog shown before the first request; both the success and failure handlers dismiss
     * it.
     */
    private TDialog mTDialog;
    /**
     * Playing animation dialog: startAnimating shows it, a delayed runnable closes it, and onPause
     * closes it early.
     */
    private TDialog mPlayingDialog;

    private PageController mPageController = new PageController();
    private int mWriterId;
    private int mUserId;
    private WriterAskAdapter2 mAdapter;
    private View mNoDataView;
    /**
     * Last clicked question, kept so the payment broadcast can mark that exact item as paid and
     * redraw its row.
     */
    private WriterAsk mWriterAsk;
    private BroadcastReceiver mReceiver;
    private MediaPlayer mediaPlayer;
    /**
     * URL currently loaded into mediaPlayer. It is cleared before a new source is loaded and set
     * only after prepare and start succeed, so a match means the player already holds that audio
     * and can resume without reloading.
     */
    private String mAnswerUrl;
    /**
     * Set when a load-more past page 1 fails. The next load-more then retries the current page
     * instead of advancing, e.g. page 3 fails, the flag is set, and the next request is for page 3
     * again.
     */
    private boolean mLoadMoreFailed;

    /**
     * Full focus gain restores volume 1.0 and resumes playback. Permanent or transient loss
     * pauses. A loss that allows ducking lowers the volume to 0.2, and a later gain raises it
     * back. Each call is wrapped because MediaPlayer throws IllegalStateException in states where
     * these calls are not allowed.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    try {
                        mediaPlayer.setVolume(1.0f, 1.0f);
                        mediaPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.setVolume(0.2f, 0.2f);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    private Handler mHandler = new Handler();
    private Runnable mStopPlayingDialogRunnable = new Runnable() {
        @Override
        public void run() {
            // A non-null fragment manager means the dialog is currently attached, so it is
            // dismissed only while it is showing.
            if (mPlayingDialog.getFragmentManager() != null) {
                mPlayingDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writer_ask_list);
        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));
        findViews();
        // Marks the selected question as paid once the payment broadcast arrives
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ignored until a question has been clicked, since there is no item to mark.
                if (mWriterAsk != null) {
                    mWriterAsk.setHasPaid(true);
                    List<WriterAsk> list = mAdapter.getData();
                    if (list==null || list.isEmpty()) {
                        return;
                    }
                    // Redraws only the row of the remembered question instead of the whole list.
                    mAdapter.notifyItemChanged(list.indexOf(mWriterAsk));
                }
            }
        };
        // Registered before any request and unregistered in onDestroy, so the receiver lives
        // exactly as long as the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                new IntentFilter("com.caldalix" + ".salesandmarket" + ".WATCH_QUESTION"));
        // Both ids default to 0 when missing and are sent as-is in every request.
        mWriterId = getIntent().getIntExtra("writer_id", 0);
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("user_id", 0);
        setLayoutManagers();
        setAdapters();
        setListeners();
        // The loading dialog is shown before refresh; searchForMore's success and failure handlers
        // dismiss it.
        mTDialog.show();
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop throws IllegalStateException if the player was never prepared; catching it lets
        // release still run. Focus is then abandoned for the same listener passed to
        // requestAudioFocus.
        if (mediaPlayer!=null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusChangeListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private void findViews() {
        mRecyclerView = findViewById(R.id.recycler);
        mTDialog = Utility.createTDialog(getSupportFragmentManager(), true);
        mPlayingDialog = Utility.createPlayingDialog(getSupportFragmentManager());
        // Inflated against the recycler's parent without attaching; it is installed as the
        // adapter's empty view only when the first page comes back empty.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup)
                mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new WriterAskAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // After a failed load-more the page is not advanced, so the same page is retried;
                // the flag is cleared so a later success moves on normally.
                if (!mLoadMoreFailed) {
                    mPageController.nextPage();
                }
                mLoadMoreFailed = false;
                searchForMore();
            }
        });
        mAdapter.setOnWatchQuestionClickListener(new OnWatchQuestionClickListener() {
            @Override
            public void onWatchQuestionClick(WriterAsk writerAsk) {
                mWriterAsk = writerAsk;
                // Paid questions show their answer at once; unpaid ones go through watchQuestion
                // to start payment.
                if (writerAsk.hasPaid()) {
                    switch (writerAsk.getAnswerType()) {
                        case WriterAsk.ANSWER_TEXT: {
                            AlertDialog dialog = new AlertDialog.Builder(WriterAskListActivity.this)
                                    .setMessage(writerAsk.getAnswer())
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    })
                                    .create();
                            dialog.show();
                            break;
                        }
                        case WriterAsk.ANSWER_SOUND: {
                            final String answerUrl = writerAsk.getMusicurl();
                            if (TextUtils.isEmpty(answerUrl)) {
                                Toast.makeText(WriterAskListActivity.this, "获取音频资源失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Tapping the question that is already playing pauses it, so the same
                            // item toggles between playing and paused.
                            if (mediaPlayer!=null && mediaPlayer.isPlaying()
                                    && answerUrl.equals(mAnswerUrl)) {
                                mediaPlayer.pause();
                                return;
                            }
                            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            // Focus is requested before every start so other apps' audio yields;
                            // if the request is denied nothing plays.
                            int result = am.requestAudioFocus(focusChangeListener,
                                    AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN);
                            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                                Toast.makeText(WriterAskListActivity.this, "获取音频焦点失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Created on the first audio tap and reused for every later answer.
                            if (mediaPlayer==null) {
                                mediaPlayer = new MediaPlayer();
                            }
                            // Same source as the last successful load, e.g. after a pause: resume
                            // without reset or another network fetch.
                            if (answerUrl.equals(mAnswerUrl)) {
                                startAnimating();
                                mediaPlayer.start();
                                return;
                            }
                            // reset returns the player to idle so setDataSource is allowed.
                            // mAnswerUrl is cleared first so a failed load does not leave the old
                            // URL marked as loaded.
                            mediaPlayer.reset();
                            mAnswerUrl = null;
                            startAnimating();
                            // prepare is synchronous and fetches the audio over the network, so it
                            // runs on a separate thread; only the error toast is posted back to
                            // the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mediaPlayer.setDataSource(answerUrl);
                                        mediaPlayer.prepare();
                                        mediaPlayer.start();
                                        mAnswerUrl = answerUrl;
                                    } catch (IOException | IllegalStateException e) {
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(WriterAskListActivity.this, "加载音频资源失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            })
                            .start();
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    watchQuestion(writerAsk);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

            }
        });
    }

    /**
     * Back to page 1 with load-more off; the response turns load-more back on only if more pages
     * exist.
     */
    private void refresh() {
        mPageController.firstPage();
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void searchForMore() {
        LinkedHashMap<String,String> map=new LinkedHashMap<>();
        // Parameters go into the URL and the ordered map together (teacherId, userId, type, page,
        // pageSize), and the sign appended last is the MD5 of that map. This endpoint names its
        // page parameter page.
        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/question/questionList",
                "teacherId", "" + mWriterId);
        map.put("teacherId",mWriterId+"");
        url = StringUtil.addURLParam(url, "userId", "" + mUserId);
        map.put("userId",mUserId+"");
        url = StringUtil.addURLParam(url, "type","0");
        map.put("type","0");
        url = StringUtil.addURLParam(url, "page", "" + mPageController.getCurrentPage());
        map.put("page",mPageController.getCurrentPage()+"");
        url = StringUtil.addURLParam(url, "pageSize", PAGE_SIZE + "");
        map.put("pageSize",PAGE_SIZE+"");
        url=StringUtil.addURLParam(url,"sign", EncryptUtil.Md5Data(map));
        LogUtil.w("QUESTION_LIST", url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onSearchFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                if (!Utility.isJson(responseText)) {
                    onSearchFailed();
                    return;
                }
                QuestionResult result = new Gson().fromJson(responseText,
                        QuestionResult.class);
                if (result.result != ResponseResult.SUCCESS) {
                    onSearchFailed();
                    return;
                }
                // Saved before the UI update so hasNextPage below reflects this response.
                mPageController.setTotalPages(result.totalPage);
                final List<WriterAsk> beanList = DataMapper.writerAsks(result.data,
                        false, mUserId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed on every successful response, including later pages where it
                        // is no longer showing.
                        mTDialog.dismiss();
                        // Page 1 replaces the data and sets the empty view only when it has no
                        // items; later pages append.
                        if (mPageController.getCurrentPage() > 1) {
                            mAdapter.addData(beanList);
                        } else {
                            mAdapter.setNewData(beanList);
                            if (beanList.size() == 0) {
                                mAdapter.setEmptyView(mNoDataView);
                            }
                        }
                        mAdapter.loadMoreComplete();
                        if (mPageController.hasNextPage()) {
                            mAdapter.setEnableLoadMore(true);
                        } else {
                            mAdapter.loadMoreEnd(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs from the OkHttp thread, so all UI work is posted. Only failures past page 1 set the
     * retry flag that keeps the load-more listener on the same page.
     */
    private void onSearchFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTDialog.dismiss();
                if (mPageController.getCurrentPage() > 1) {
                    mLoadMoreFailed = true;
                }
                mAdapter.loadMoreFail();
            }
        });
    }

    /**
     * Asks the server to unlock a question, sending its id, the user id, the question's price as
     * money and auditType 1, signed the same way as the list request. On success it opens
     * PayActivity with the returned amount and payLogId; otherwise it shows the server's message.
     */
    private void watchQuestion(final WriterAsk writerAsk) {
        LinkedHashMap<String,String> map=new LinkedHashMap<>();
        String url = "http://203.0.113.10:80/api/question/listenQuestion";
        url = StringUtil.addURLParam(url, "questionId",writerAsk.getId()+"");
        map.put("questionId",writerAsk.getId()+"");
        url = StringUtil.addURLParam(url, "userId", "" + mUserId);
        map.put("userId",mUserId+"");
        url = StringUtil.addURLParam(url, "money", writerAsk.getPrice() + "");
        map.put("money",writerAsk.getPrice()+"");
        url = StringUtil.addURLParam(url, "auditType", "1");
        map.put("auditType","1");
        url=StringUtil.addURLParam(url,"sign", EncryptUtil.Md5Data(map));
        LogUtil.w("WATCH_QUESTION", url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WriterAskListActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                // A non-JSON reply ends here with no message to the user.
                if (!Utility.isJson(responseText)) {
                    return;
                }
                final WatchQuestionResult result = new Gson().fromJson(responseText,
                        WatchQuestionResult.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the UI thread because both branches start an activity or show
                        // a toast.
                        if (result.result == ResponseResult.SUCCESS) {
                            WatchQuestionModel model = result.data;
                            Intent intent = new Intent(WriterAskListActivity.this,
                                    PayActivity.class);
                            intent.putExtra("amount", model.money);
                            intent.putExtra("entry", PayActivity.ENTRY_ASK_2);
                            intent.putExtra("pay_log_id", model.payLogId);
                            startActivity(intent);
                        } else {
                            Toast.makeText(WriterAskListActivity.this, result.msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending dismiss callback and closes the dialog now, so the delayed runnable
        // does not fire after the activity is paused.
        mHandler.removeCallbacks(mStopPlayingDialogRunnable);
        if (mPlayingDialog.getFragmentManager() != null) {
            mPlayingDialog.dismiss();
        }
    }

    private void startAnimating() {
        // The dialog stays up for the fixed PLAYING_ANIMATION_DURATION in milliseconds, not for
        // the length of the audio.
        mPlayingDialog.show();
        mHandler.postDelayed(mStopPlayingDialogRunnable, MyNumbers.PLAYING_ANIMATION_DURATION);
    }
}

/*
 * Shows the user's messages in a paged, pull-to-refresh list of 20 per page and lets each message
 * be deleted. A successful page load also clears the unread state: it resets
 * MyApplication.NOTIFICATION_ID, removes the launcher badge count with ShortcutBadger and sends a
 * local READ_MSG broadcast. Tapping a message of type 4 or 5 opens one of two ask screens chosen
 * by the stored user type, and other types do nothing. Both the toolbar's navigation button and
 * the back button launch the main activity before this screen finishes.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.MessageAdapter2;
import com.caldalix.salesandmarket.data.bean.Message;
import com.caldalix.salesandmarket.data.net.model.MessageModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.MessageResult;
import com.caldalix.salesandmarket.ui.common.activity.RefreshPagingBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.MyApplication;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.constant.UserType;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.caldalix.ui.ToastUtilsKt;
import com.timmy.tdialog.TDialog;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MessageCenter2Activity extends RefreshPagingBaseActivity {
    private int mUserId;
    /**
     * Stored user type, UserType.ORDINARY when none is stored; it decides which screen a message
     * tap opens.
     */
    private int mUserType;

    /**
     * Progress dialog shown while a delete request is pending.
     */
    private TDialog mTDialog;

    @Override
    protected void initData() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = sp.getInt("user_id", 0);
        mUserType = sp.getInt("user_type", UserType.ORDINARY);
        mPageSize = 20;
    }

    @Override
    protected void handleViews() {
        mTvToolbarTitle.setText(R.string.message_center);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main activity before finishing, the same way onBackPressed does.
                Utility.launchMainActivity(MessageCenter2Activity.this);
                finish();
            }
        });

        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);
    }

    @Override
    protected void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initAdapter() {
        mAdapter = new MessageAdapter2();
        ((MessageAdapter2) mAdapter).setOnMsgClickListener(new MessageAdapter2.OnMsgClickListener() {
            @Override
            public void onMsgClick(Message msg) {
                switch (msg.type) {
                    case 4:
                    case 5:
                        // the target screen depends on the user type
                        switch (mUserType) {
                            // Any user type other than ORDINARY or WRITER opens no screen.
                            case UserType.ORDINARY:
                                startActivity(new Intent(MessageCenter2Activity.this, MyAskOrdinaryActivity.class));
                                break;
                            case UserType.WRITER:
                                startActivity(new Intent(MessageCenter2Activity.this, MyAskWriterActivity.class));
                                break;
                        }
                        break;
                }
            }

            @Override
            public void onDeleteClick(Message msg) {
                deleteMsg(msg);
            }
        });
    }

    /**
     * Taps are handled by the adapter's OnMsgClickListener, so no touch listener is added here.
     */
    @Override
    protected void addOnRecyclerItemTouchListener() {

    }

    @Override
    protected void searchForMore() {
        ApiUtil.getMessageList(mUserId + "", mPageController.getCurrentPage() + "", mPageSize + "", new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                // The unread counters are cleared on every successful load, later pages included.
                if (result.result == ResponseResult.SUCCESS) {
                    // 把消息通知数量置0
                    MyApplication.NOTIFICATION_ID = 0;
                    ShortcutBadger.removeCount(MessageCenter2Activity.this);

                    // 把消息数量设置为0
                    LocalBroadcastManager.getInstance(MessageCenter2Activity.this).sendBroadcast(new Intent("com.caldalix.salesandmarket.READ_MSG"));

                    // Page data is read only from a MessageResult; any other successful result
                    // still clears the counters but shows no rows.
                    if (result instanceof MessageResult) {
                        MessageResult msgResult = (MessageResult) result;
                        mPageController.setTotalPages(msgResult.totalPage);
                        List<MessageModel> models = msgResult.data;
                        if (models != null) {
                            List<Message> messages = DataMapper.messages(models);
                            displayData(messages);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Utility.launchMainActivity(this);
        super.onBackPressed();
    }

    private void deleteMsg(final Message msg) {
        mTDialog.show();
        ApiUtil.deleteMessage(mUserId + "", msg.id + "", new OnGsonObjListener() {
            @Override
            public void onGson(final BaseResult result) {
                // Posted with runOnUiThread because it updates the dialog and the adapter.
                MessageCenter2Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                        // A null result only dismisses the dialog. Otherwise the server's message
                        // is shown whether or not the delete succeeded.
                        if (result != null) {
                            ToastUtilsKt.showToast(MessageCenter2Activity.this, result.msg);
                            if (result.result == ResponseResult.SUCCESS) {
                                // The index is taken before removal, so notifyItemRemoved gets the
                                // row's old position; e.g. deleting the third message notifies
                                // index 2 and the rows below it move up.
                                int position = mAdapter.getData().indexOf(msg);
                                mAdapter.getData().remove(msg);
                                mAdapter.notifyItemRemoved(position);
                            }
                        }
                    }
                });
            }
        });
    }
}

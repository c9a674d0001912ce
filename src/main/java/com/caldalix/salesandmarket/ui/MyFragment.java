/*
 * Builds and drives the user-center screen: a profile card with avatar, name and level, four count
 * tiles, a four-column grid of account entries and a vertical list of service entries. refresh()
 * starts three independent requests (profile, account details, unread-message count), and each
 * result is posted to the UI thread only while the fragment still has an activity. The server's
 * user type is kept in mUserType and also saved to the "user_type" preference; the grid's contents
 * and most click routes depend on it. Local broadcasts and pull-to-refresh re-run the load, and
 * refresh() relies on the views and adapters from initView already existing.
 */
package com.caldalix.salesandmarket.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.UserCenter1Adapter;
import com.caldalix.salesandmarket.data.adapter.UserCenter2Adapter;
import com.caldalix.salesandmarket.data.bean.UserCenter1;
import com.caldalix.salesandmarket.data.bean.UserCenter2;
import com.caldalix.salesandmarket.data.net.model.UserInfoModel;
import com.caldalix.salesandmarket.data.net.model.UserInfoModel2;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.LatestNewsCountResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.constant.UserType;
import com.caldalix.salesandmarket.util.myinterface.GetUserInfo;
import com.caldalix.salesandmarket.util.myinterface.GetUserInfo2;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored there.
     */
    private static final int REQUEST_CALL_PHONE = 1;
    private static final String TAG = "MyFragment";
    private TextView mViewNewMsg;
    private TextView mTxtLevel;

    private SwipeRefreshLayout mSrl;
    private IconTextView mImgMsg;
    private IconTextView mImgSetting;
    private View mViewCard;
    private CircleImageView mImgAvatar;
    private TextView mTxtUserName;
    private RecyclerView mRecycler1;
    private RecyclerView mRecycler2;
    private View mViewAskMask;
    private TextView mTxtQuestionCount;
    private View mViewWatchMask;
    private TextView mTxtWatchCount;
    private View mViewRewardMask;
    private TextView mTxtRewardCount;
    private View mViewFollowMask;
    private TextView mTxtFollowCount;

    private RequestOptions mRequestOptions = new RequestOptions()// New a RequestOptions
            .placeholder(R.drawable.avatar_default);// Display this avatar while the avatar is loading
    /**
     * Backing list handed to the grid adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference, and refresh() updates positions 1, 2, 3 and the last one by index.
     */
    private List<UserCenter1> mUserCenter1List = new ArrayList<>();
    private UserCenter1Adapter mUserCenter1Adapter;
    private List<UserCenter2> mUserCenter2List = new ArrayList<>();
    private UserCenter2Adapter mUserCenter2Adapter;
    /**
     * Built once in findViews and reused; shown when a user without the writer type taps a
     * writer-only grid entry, and its confirm button opens CertifyActivity.
     */
    private AlertDialog mAlertDialog;

    /**
     * Set from the account-details response and read by getUserCenter1 and the grid click handler;
     * the same value is mirrored into the "user_type" preference that onClick reads.
     */
    private int mUserType;
    private BroadcastReceiver mReceiver;
    /**
     * Null until a response carries a non-empty telephone, and only overwritten by non-empty
     * values, so an earlier number survives a later empty one.
     */
    private String mConsumerHotline;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected boolean prepareGetData() {
        return prepareGetData(true);
    }

    @Override
    protected void getDataFromServer() {
        // register the local broadcast receiver here
        // 此处注册本地广播接收器
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.caldalix.salesandmarket.RECHARGE_SUCCESS":
                        // refresh the data here
                        // 此处刷新数据
                        refresh();
                        break;
                    case "com.caldalix.salesandmarket.REDEMPTION_CODE":
                        refresh();
                        break;
                    case "com.caldalix.salesandmarket.READ_MSG":
                        // hide the new message indicator here
                        // 此处隐藏新消息指示器
                        displayNewMsg(0);
                        break;
                    case "com.caldalix.salesandmarket.ON_JPUSH_RECEIVED":
                        getLatestNewsCount();
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caldalix.salesandmarket.RECHARGE_SUCCESS");
        filter.addAction("com.caldalix.salesandmarket.READ_MSG");
        filter.addAction("com.caldalix.salesandmarket.ON_JPUSH_RECEIVED");
        filter.addAction("com.caldalix.salesandmarket.REDEMPTION_CODE");
        // LocalBroadcastManager delivers only broadcasts sent within this app's process; the
        // matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);
        // The first load starts here, once the receiver is in place.
        refresh();
    }

    // Initialize your views here
    @Override
    protected void initView() {
        // findViews must run first because every later step dereferences the views, and the
        // adapters must exist before any refresh calls notifyDataSetChanged on them.
        findViews();
        Utility.setRefreshColor(mSrl);
        setLayoutManagers();
        setAdapters();
        setListeners();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.view_ask_mask:
                // The type comes from the preference rather than mUserType; before any response
                // has been saved it defaults to ORDINARY, and a stored type other than ORDINARY or
                // WRITER opens nothing.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                int userType = sharedPreferences.getInt("user_type", UserType.ORDINARY);
                switch (userType) {
                    case UserType.ORDINARY:
                        intent = new Intent(mContext, MyAskOrdinaryActivity.class);
                        startActivity(intent);
                        break;
                    case UserType.WRITER:
                        intent = new Intent(mContext, MyAskWriterActivity.class);
                        startActivity(intent);
                }
                break;
            case R.id.view_card:
                intent = new Intent(mContext, EditInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.img_msg:
                intent = new Intent(mContext, MessageCenter2Activity.class);
                startActivity(intent);
                break;
            case R.id.img_setting:
                intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.view_watch_mask:
                intent = new Intent(mContext, WatchActivity.class);
                startActivity(intent);
                break;
            case R.id.view_reward_mask:
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                userType = sharedPreferences.getInt("user_type", UserType.ORDINARY);
                switch (userType) {
                    case UserType.ORDINARY:
                        intent = new Intent(mContext, RewardRecordOrdinaryActivity.class);
                        startActivity(intent);
                        break;
                    case UserType.WRITER:
                        intent = new Intent(mContext, RewardRecordWriterActivity.class);
                        startActivity(intent);
                }
                break;
            case R.id.view_follow_mask:
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                userType = sharedPreferences.getInt("user_type", UserType.ORDINARY);
                switch (userType) {
                    case UserType.ORDINARY:
                        intent = new Intent(mContext, MyFollowOrdinaryActivity.class);
                        startActivity(intent);
                        break;
                    case UserType.WRITER:
                        intent = new Intent(mContext, MyFollowWriterActivity.class);
                        startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Don't forget to unregister the local broadcast receiver
        // 别忘了注销本地广播接收器
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        // A denied request, or an empty result array when the permission dialog is dismissed,
        // leaves the call undone with no message.
        if (requestCode == REQUEST_CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callCustomer();
            }
        }
    }

    private void findViews() {
        mViewNewMsg = (TextView) mView.findViewById(R.id.view_new_msg);
        mTxtLevel = (TextView) mView.findViewById(R.id.txt_level);
        mSrl = (SwipeRefreshLayout) mView.findViewById(R.id.srl);
        mImgMsg = (IconTextView) mView.findViewById(R.id.img_msg);
        mImgSetting = (IconTextView) mView.findViewById(R.id.img_setting);
        mViewCard = mView.findViewById(R.id.view_card);
        mImgAvatar = (CircleImageView) mView.findViewById(R.id.img_avatar);
        mTxtUserName = (TextView) mView.findViewById(R.id.txt_user_name);
        mViewAskMask = mView.findViewById(R.id.view_ask_mask);
        mViewWatchMask = mView.findViewById(R.id.view_watch_mask);
        mViewRewardMask = mView.findViewById(R.id.view_reward_mask);
        mViewFollowMask = mView.findViewById(R.id.view_follow_mask);
        mRecycler1 = (RecyclerView) mView.findViewById(R.id.recycler_1);
        mRecycler2 = (RecyclerView) mView.findViewById(R.id.recycler_2);
        mTxtFollowCount = (TextView) mView.findViewById(R.id.txt_follow_count);
        mTxtRewardCount = (TextView) mView.findViewById(R.id.txt_reward_count);
        mTxtWatchCount = (TextView) mView.findViewById(R.id.txt_watch_count);
        mTxtQuestionCount = (TextView) mView.findViewById(R.id.txt_question_count);
        // A null negative listener means the cancel button only dismisses the dialog.
        mAlertDialog = new AlertDialog.Builder(mContext)
                .setMessage("请先进行认证")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(mContext, CertifyActivity.class));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void setLayoutManagers() {
        // With four columns, an ordinary user's nine grid entries fill 4 + 4 + 1 cells over three
        // rows, and a writer's eight fill two rows.
        mRecycler1.setLayoutManager(new GridLayoutManager(mContext, 4));
        mRecycler2.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager
                .VERTICAL, false));
        // Only the service list gets separators; the grid has none.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable
                .recycler_separator));
        mRecycler2.addItemDecoration(dividerItemDecoration);
    }

    private void setAdapters() {
        mUserCenter1Adapter = new UserCenter1Adapter(mUserCenter1List);
        // Clicks are routed by the entry's label text, so these cases must match the labels in
        // getUserCenter1 exactly; the balance and points labels have no case, so tapping them does
        // nothing.
        mUserCenter1Adapter.setOnUserCenter1ClickListener(new OnUserCenter1ClickListener() {
            @Override
            public void OnUserCenter1Click(String content) {
                Intent intent;
                switch (content) {
                    case "我的钱包":
                        mContext.startActivity(new Intent(mContext, MyWalletActivity.class));
                        break;
                    case "代金券":
                        mContext.startActivity(new Intent(mContext, MyVouchersActivity.class));
                        break;
                    case "优惠券":
                        mContext.startActivity(new Intent(mContext, MyCouponsActivity.class));
                        break;
                    case "专栏申请":
                        mContext.startActivity(new Intent(mContext, ColumnWorkbenchActivity.class));
                        break;
                    case "我要直播":
                        // Any type other than WRITER gets the certification dialog here.
                        if (mUserType == UserType.WRITER) {
                            mContext.startActivity(new Intent(mContext,
                                    WriterStreamingCourseListActivity.class));
                        } else {
                            mAlertDialog.show();
                        }
                        break;
                    case "我的课程":
                        // The writer's own stored user id is passed as writer_id; only ORDINARY
                        // gets the dialog, and any other type does nothing.
                        if (mUserType == UserType.WRITER) {
                            intent = new Intent(mContext, WriterCourseListActivity.class);
                            int userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);
                            intent.putExtra("writer_id", userId);
                            mContext.startActivity(intent);
                        } else if (mUserType == UserType.ORDINARY) {
                            mAlertDialog.show();
                        }
                        break;
                    case "销售记录":
                        if (mUserType == UserType.WRITER) {
                            mContext.startActivity(new Intent(mContext, SalesRecordsActivity.class));
                        } else {
                            mAlertDialog.show();
                        }
                        break;
                }
            }
        });
        mRecycler1.setAdapter(mUserCenter1Adapter);

        mUserCenter2Adapter = new UserCenter2Adapter(mUserCenter2List);
        mUserCenter2Adapter.setOnCustomerClickListener(new UserCenter2Adapter.OnCustomerClickListener() {
            @Override
            public void onCustomerClick() {
                // The hotline is checked before the permission request, so the user is never asked
                // for the phone permission when there is no number to call.
                if (TextUtils.isEmpty(mConsumerHotline)) {
                    Toast.makeText(mContext, "客服当前不可用", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 检查权限
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // The fragment's own requestPermissions is used so that the result comes back
                    // to this fragment's onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                } else {
                    callCustomer();
                }
            }
        });
        mRecycler2.setAdapter(mUserCenter2Adapter);
    }

    private void setListeners() {
        // Pull-to-refresh re-runs the whole load; the spinner is stopped only by the profile
        // callback in refresh().
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mImgMsg.setOnClickListener(this);
        mImgSetting.setOnClickListener(this);
        mViewCard.setOnClickListener(this);
        mViewAskMask.setOnClickListener(this);
        mViewWatchMask.setOnClickListener(this);
        mViewRewardMask.setOnClickListener(this);
        mViewFollowMask.setOnClickListener(this);
    }

    private void getUserCenter1() {
        // Clearing first keeps repeated refreshes from piling up duplicates; the values added here
        // are placeholders that refresh() overwrites.
        mUserCenter1List.clear();
        mUserCenter1List.add(new UserCenter1(UserCenter1.TYPE_ICON, R.drawable.wallet, "我的钱包", "",
                0));
        mUserCenter1List.add(new UserCenter1(UserCenter1.TYPE_VALUE, 0, "代金券", "0",
                R.color.grey_darker));
        mUserCenter1List.add(new UserCenter1(UserCenter1.TYPE_VALUE, 0, "优惠券", "0",
                R.color.grey_darker));
        mUserCenter1List.add(new UserCenter1(UserCenter1.TYPE_VALUE, 0, "余额", "0.00",
                R.color.orange));
        // The optional entry sits after index 3, so voucher, coupon and balance stay at indexes
        // 1–3 and points stay last: index 8 in an ordinary user's nine items, index 7 in a
        // writer's eight.
        if (mUserType == UserType.ORDINARY) {
            mUserCenter1List.add(new UserCenter1(UserCenter1.TYPE_ICON, R.drawable
                    .special_column_apply, "专栏申请", "", 0));
        }
        mUserCenter1List.add(new UserCenter1(UserCenter1.TYPE_ICON, R.drawable.go_live,
                "我要直播", "", 0));
        mUserCenter1List.add(new UserCenter1(UserCenter1.TYPE_ICON, R.drawable.courses,
                "我的课程", "", 0));
        mUserCenter1List.add(new UserCenter1(UserCenter1.TYPE_ICON, R.drawable.xxjl_biao,
                "销售记录", "", 0));
        mUserCenter1List.add(new UserCenter1(UserCenter1.TYPE_VALUE, 0, "总积分", "0", R.color.orange));
        mUserCenter1Adapter.notifyDataSetChanged();
    }

    private void getUserCenter2() {
        // Rebuilt with fixed content on every refresh; the favorites entry uses a literal size of
        // 16 where the others use MyNumbers constants.
        mUserCenter2List.clear();
        mUserCenter2List.add(new UserCenter2("{icon-coins}", MyNumbers.ICON_TEXT_SIZE_LARGE, "我的积分"));
        mUserCenter2List.add(new UserCenter2("{icon-order}", MyNumbers.ICON_TEXT_SIZE_NORMAL, "我的订单"));
        mUserCenter2List.add(new UserCenter2("{icon-favorite}", 16, "我的收藏"));
        mUserCenter2List.add(new UserCenter2("{icon-bookshelf}", MyNumbers.ICON_TEXT_SIZE_NORMAL, "我的宝贝"));
        mUserCenter2List.add(new UserCenter2("{icon-note}", MyNumbers.ICON_TEXT_SIZE_NORMAL, "我的笔记"));
        mUserCenter2List.add(new UserCenter2("{icon-contact-customer-service}", MyNumbers.ICON_TEXT_SIZE_NORMAL, "联系客服"));
        mUserCenter2List.add(new UserCenter2("{icon-share}", MyNumbers.ICON_TEXT_SIZE_NORMAL, "推荐销售与市场给好友"));
        mUserCenter2Adapter.notifyDataSetChanged();
    }

    private void refresh() {
        // The stored user id, or 0 if none was saved, is what all three requests send.
        int userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);
        getUserCenter2();
        // The profile request fills in the avatar and name, and it is the only place that stops
        // the refresh spinner, on success and on a null result alike.
        Utility.getUserInfo(userId, new GetUserInfo() {
            @Override
            public void getUserInfo(final UserInfoModel userInfo) {
                // getActivity returns null once the fragment is detached, and then the update is
                // dropped, so the spinner is left as it was.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    if (userInfo != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSrl.setRefreshing(false);
                                Glide.with(mContext).load("" + userInfo.userUrl).apply
                                        (mRequestOptions).into(mImgAvatar);
                                mTxtUserName.setText(userInfo.nickName);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSrl.setRefreshing(false);
                            }
                        });
                    }
                }
            }
        });
        // mUserType is set before posting to the UI thread because getUserCenter1, run inside the
        // posted runnable, builds the grid from it; an unrecognized type leaves the previous
        // value.
        Utility.getUserInfo2(userId, new GetUserInfo2() {
            @Override
            public void getUserInfo(final UserInfoModel2 userInfo2) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (userInfo2 != null) {
                    if (!TextUtils.isEmpty(userInfo2.telephone)) {
                        mConsumerHotline = userInfo2.telephone;
                    }
                    if (userInfo2.userType == UserType.ORDINARY) {
                        mUserType = UserType.ORDINARY;
                    } else if (userInfo2.userType == UserType.WRITER) {
                        mUserType = UserType.WRITER;
                    }
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The grid is rebuilt before the index-based updates below, so
                                // this call must come first.
                                getUserCenter1();
                                mTxtQuestionCount.setText(userInfo2.twCount + "人");
                                mTxtWatchCount.setText(userInfo2.ptCount + "人");
                                mTxtRewardCount.setText(userInfo2.rewardCount + "人");
                                mTxtFollowCount.setText(userInfo2.followCount + "人");
                                mTxtLevel.setText("LV" + userInfo2.vipGrade);
                                mUserCenter1List.get(1).setContent("" + userInfo2.voucher);
                                mUserCenter1List.get(2).setContent("" + userInfo2.coupon);
                                // A zero balance shows a bare "0" instead of the value's default
                                // string form.
                                mUserCenter1List.get(3).setContent(userInfo2.balance == 0 ? "0" : "" +
                                        userInfo2.balance);
                                // The last entry is always points, whatever the user type; the int
                                // cast drops any fractional part.
                                mUserCenter1List.get(mUserCenter1List.size() - 1).setContent("" +
                                        (int) userInfo2.accountJF);
                                mUserCenter1Adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    // A null response falls back to ORDINARY without touching the hotline or the
                    // views.
                    mUserType = UserType.ORDINARY;
                }
                // The type is saved even when the fragment is detached, so the preference reads in
                // onClick see the latest type.
                editor.putInt("user_type", mUserType);
                editor.apply();
            }
        });
        // Runs alongside the two user-info requests, with no ordering between their callbacks.
        getLatestNewsCount();
    }

    private void callCustomer() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The number goes straight into a tel: URI, and ACTION_CALL dials without a confirmation
        // screen, which is why the CALL_PHONE permission is needed.
        intent.setData(Uri.parse("tel:" + mConsumerHotline));
        // When no installed activity handles the call intent, nothing happens, which avoids an
        // ActivityNotFoundException from startActivity.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Builds a certification dialog with only a confirm button, which hands off to the given
     * listener; with a null listener, confirm just dismisses the dialog.
     */
    private AlertDialog createDialog(final OnConfirmClickListener onConfirmClickListener) {
        return new AlertDialog.Builder(mContext)
                .setMessage("请先进行认证")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onConfirmClickListener != null) {
                            onConfirmClickListener.onConfirmClick();
                        }
                    }
                })
                .create();
    }

    private void displayNewMsg(int newNewsCount) {
        // Counts above 99 are capped in the text: 150 shows "99+" and 5 shows "5".
        mViewNewMsg.setText(newNewsCount > 99 ? "99+" : String.valueOf(newNewsCount));
        // INVISIBLE, unlike GONE, keeps the badge's layout space when the count is zero or
        // negative.
        mViewNewMsg.setVisibility(newNewsCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void getLatestNewsCount() {
        int userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);
        ApiUtil.getLatestNewsCount("" + userId, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseResult) {
                // Non-success results, and success results of any other type, are ignored, so the
                // badge keeps its current state.
                if (baseResult.result == ResponseResult.SUCCESS) {
                    if (baseResult instanceof LatestNewsCountResult) {
                        final LatestNewsCountResult latestNewsCountResult = (LatestNewsCountResult)
                                baseResult;
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    displayNewMsg(latestNewsCountResult.data);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Confirm callback used by createDialog.
     */
    private interface OnConfirmClickListener {
        void onConfirmClick();
    }

    /**
     * Called with the label text of the tapped grid entry, which setAdapters uses to pick a
     * destination.
     */
    public interface OnUserCenter1ClickListener {
        void OnUserCenter1Click(String content);
    }
}

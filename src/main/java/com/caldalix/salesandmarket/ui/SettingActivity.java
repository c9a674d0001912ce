/*
 * Shows the signed-in user's settings as a vertical RecyclerView list and sends each row tap to a
 * dialog, another screen or a network call. onCreate reads the stored user type, builds the
 * dialogs and the adapter, then fills the row list and refreshes it. The row label strings act as
 * keys: setAdapters matches on the same text that onCreate puts into each Setting. The "检查新版本" row
 * shows a progress dialog and then asks the server for the latest version; logout clears the
 * stored user id and returns to MainActivity.
 */
package com.caldalix.salesandmarket.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.SettingAdapter;
import com.caldalix.salesandmarket.data.adapter.TimedOffAdapter;
import com.caldalix.salesandmarket.data.bean.Setting;
import com.caldalix.salesandmarket.data.bean.TimedOff;
import com.caldalix.salesandmarket.data.net.model.LatestVersionModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.GetLatestVersionResponse;
import com.caldalix.salesandmarket.test.TestActivity;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.constant.UserType;
import com.caldalix.salesandmarket.util.myinterface.ChangeUserInfo;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.caldalix.util.AppUtils;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.base.TBaseAdapter;
import com.timmy.tdialog.list.TListDialog;
import com.timmy.tdialog.listener.OnViewClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private SettingAdapter mAdapter;
    /**
     * Options for the "定时关闭" picker; only the first starts checked, and the click handler in
     * onCreate keeps exactly one of them checked.
     */
    private TimedOff[] data = {new TimedOff("不开启", true), new TimedOff("播完当前声音", false), new TimedOff("播完2集声音", false),
            new TimedOff("播完3集声音", false), new TimedOff("10分钟后", false), new TimedOff("20分钟后", false),
            new TimedOff("30分钟后", false)};
    private TDialog mTDialog;
    private TDialog mTDialogLogOut;
    private List<Setting> mList = new ArrayList<>();
    private TBaseAdapter mTBaseAdapter;
    private TListDialog mTListDialog;
    /**
     * Read once in onCreate from default SharedPreferences ("user_type", falling back to
     * UserType.ORDINARY); it decides whether the "专栏设置" row is added.
     */
    private int mUserType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mUserType = preferences.getInt("user_type", UserType.ORDINARY);

        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));
        findViews();
        // Arrays.asList gives a list backed by the data array, so the adapter and the click
        // handler below work on the same TimedOff objects.
        mTBaseAdapter = new TimedOffAdapter(R.layout.item_timed_off, Arrays.asList(data));
        mTListDialog = new TListDialog.Builder(getSupportFragmentManager())
                .setScreenHeightAspect(this, 0.4f)
                .setScreenWidthAspect(this, 1.0f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(MyNumbers.DIM)
                .setAdapter(mTBaseAdapter)
                .setOnAdapterItemClickListener(new TBaseAdapter.OnAdapterItemClickListener<TimedOff>() {
                    @Override
                    public void onItemClick(BindViewHolder holder, int position, TimedOff item, TDialog dialog) {
                        // Single selection by object identity: the tapped item is checked and
                        // every other option is unchecked, then the sheet closes.
                        for (TimedOff option : data) {
                            if (option == item)
                                option.setChecked(true);
                            else
                                option.setChecked(false);
                        }

                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                })
                .create();

        // Order matters: findViews must already have set mRecyclerView, because both calls below
        // use it; rows are added only after the adapter exists.
        setLayoutManagers();
        setAdapters();
        // Each label here must match a case string in setAdapters exactly, or tapping the row does
        // nothing.
        mList.add(new Setting(Setting.TYPE_ARROW, "定时关闭", true, ""));
        mList.add(new Setting(Setting.TYPE_ARROW, "修改密码", false, ""));
        mList.add(new Setting(Setting.TYPE_ARROW, "我的地址", false, ""));
        // Only writers see the column settings row, so list positions after it shift by one
        // depending on the user type.
        if (mUserType == UserType.WRITER)
            mList.add(new Setting(Setting.TYPE_ARROW, "专栏设置", true, ""));
        // TYPE_TEXT row carrying the installed version name as its value; no case in setAdapters
        // handles it.
        mList.add(new Setting(Setting.TYPE_TEXT, "版本号", false, AppUtils.getVersionName(this)));
        mList.add(new Setting(Setting.TYPE_ARROW, "检查新版本", false, ""));
        mList.add(new Setting(Setting.TYPE_ARROW, "用户注册协议", false, ""));
        mList.add(new Setting(Setting.TYPE_ARROW, "隐私政策", false, ""));
        mList.add(new Setting(Setting.TYPE_ARROW, "举报投诉", false, ""));
        mList.add(new Setting(Setting.TYPE_BUTTON, "退出登录", false, ""));
        // One refresh after all rows are in place, instead of one per add.
        mAdapter.notifyDataSetChanged();

        // Progress dialog shown while checkUpdate waits for the server; each result branch in
        // checkUpdate dismisses it.
        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);
    }

    private void findViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);

        // Bottom sheet asking the user to confirm logout; only the two views registered through
        // addOnClickListener reach the listener below.
        mTDialogLogOut = new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_log_out)
                .setScreenWidthAspect(this, 1.0f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(MyNumbers.DIM)
                .addOnClickListener(R.id.tv_open_camera, R.id.tv_cancel)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                        switch (view.getId()) {
                            // The view with id tv_open_camera acts as the confirm button: it logs
                            // out, which also finishes this activity, and then closes the sheet.
                            case R.id.tv_open_camera:
                                logout();
                                tDialog.dismiss();
                                break;
                            case R.id.tv_cancel:
                                tDialog.dismiss();
                                break;

                        }
                    }
                })
                .create();

    }


    private void setLayoutManagers() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    private void setAdapters() {
        mAdapter = new SettingAdapter(mList);
        // Routes row taps by the label string the adapter passes back; a label with no matching
        // case is ignored.
        mAdapter.setChangeUserInfo(new ChangeUserInfo() {
            @Override
            public void changeUserInfo(String item) {
                switch (item) {
                    case "定时关闭":
                        mTListDialog.show();
                        break;
                    case "修改密码":
                        startActivity(new Intent(SettingActivity.this, ChangePasswordActivity.class));
                        break;
                    case "我的地址":
                        startActivity(new Intent(SettingActivity.this, ManageAddressActivity.class));
                        break;
                    case "专栏设置":
                        startActivity(new Intent(SettingActivity.this, ColumnSettingActivity.class));
                        break;
                    case "检查新版本":
                        // Shows the progress dialog before the request so the user sees feedback
                        // until checkUpdate's callback dismisses it.
                        mTDialog.show();
                        checkUpdate();
                        break;
                    case "退出登录":
                        LogUtil.w("logout", "1");
                        mTDialogLogOut.show();
                        break;
                    case "用户注册协议":
                        // The two agreement rows open the same detail screen and differ only in
                        // the CONTENT_ID and title extras.
                        Intent intent1 = new Intent(SettingActivity.this, AgreeMentDetailActivity.class);
                        intent1.putExtra("CONTENT_ID", 394);
                        intent1.putExtra("CONTENT_TITLE", "用户注册协议");
                        startActivity(intent1);
                        break;
                    case "隐私政策":
                        Intent intent2 = new Intent(SettingActivity.this, AgreeMentDetailActivity.class);
                        intent2.putExtra("CONTENT_ID", 395);
                        intent2.putExtra("CONTENT_TITLE", "隐私政策");
                        startActivity(intent2);
                        break;
                    case "举报投诉":
                        startActivity(new Intent(SettingActivity.this, UserReportActivity.class));
                        break;
                    case "测试":
                        startActivity(new Intent(SettingActivity.this, TestActivity.class));
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void logout() {
        // The id is read before it is removed so the deregistration call below still has it; if no
        // id is stored, 0 is used and "0" is sent.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int userId = preferences.getInt("user_id", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("user_id");
        editor.apply();
        // MainActivity gets the "to_log_out" flag, and this screen is finished so that Back does
        // not return to a logged-out settings page.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("to_log_out", true);
        startActivity(intent);
        finish();

        // Fire-and-forget request made after navigation has started; the empty callback ignores
        // the result.
        ApiUtil.deletePhoneId(String.valueOf(userId), new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {

            }
        });
    }



    /**
     * Fetches the latest version record, compares it with the installed version code and reports
     * the result on the UI thread. Every dialog and Toast step is wrapped in runOnUiThread.
     */
    private void checkUpdate() {
        ApiUtil.getLatestVersion(new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                GetLatestVersionResponse response = (GetLatestVersionResponse) result;
                // A missing response, a non-success code or missing data just closes the progress
                // dialog without any message, so the user gets no feedback on failure.
                if (response == null || response.result != ResponseResult.SUCCESS || response.data == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialog.dismiss();
                        }
                    });
                    return;
                }
                if (response.result == ResponseResult.SUCCESS) {
                    final LatestVersionModel data = response.data;
                    if (data == null)
                        return;

                    // Strict comparison: a server versionCode of 12 against an installed 11 offers
                    // an update, while equal codes, 12 and 12, show "已是最新版本".
                    final boolean haveNewVersion = data.versionCode > Utility.getVersionCode(SettingActivity.this);
                    final boolean isForceUpdate = data.isForceUpdate;

                    if (haveNewVersion) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);

                                String buttonText;
                                // A forced update gives a non-cancelable dialog with only a
                                // positive button. An optional update can be cancelled and has a
                                // "以后再说" button that only closes the dialog.
                                if (isForceUpdate) {
                                    builder.setTitle("警告");
                                    builder.setMessage("请升级至最新版本");
                                    builder.setCancelable(false);
                                    buttonText = "确定";
                                } else {
                                    builder.setTitle("提示");
                                    builder.setMessage("发现新版本");
                                    builder.setCancelable(true);
                                    buttonText = "去升级";

                                    builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                }
                                builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // With no package URL the user only sees a Toast; on a
                                        // forced update the screen still finishes below.
                                        if (TextUtils.isEmpty(data.packageUrl)) {
                                            Toast.makeText(SettingActivity.this, "获取安装包失败", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Uri uri = Uri.parse(data.packageUrl);
                                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                            // If the link would open in the system chooser or
                                            // nothing, the intent is pointed at the stock browser
                                            // component instead.
                                            if (!hasPreferredApplication(SettingActivity.this, it)) {
                                                it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                                            }
                                            try {
                                                startActivity(it);
                                            } catch (ActivityNotFoundException e) {
                                                // The stock browser may not be installed, so the
                                                // pinned component is cleared and a chooser is shown
                                                // instead; with a null title the chooser uses its
                                                // default heading.
                                                it.setComponent(null);
                                                startActivity(Intent.createChooser(it, null));
                                            }

                                        }

                                        // On a forced update this screen closes after the download
                                        // link is handled, whether or not it succeeded.
                                        if (isForceUpdate)
                                            finish();
                                    }
                                });

                                // The progress dialog is dismissed right before the update dialog
                                // appears, so the two never show at the same time.
                                mTDialog.dismiss();
                                builder.show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTDialog.dismiss();
                                Toast.makeText(SettingActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the intent resolves with MATCH_DEFAULT_ONLY to an app other than the
     * framework. When several apps can handle the intent and none is set as default,
     * resolveActivity returns the system resolver, whose package is "android", so that case counts
     * as having no preferred app.
     */
    public boolean hasPreferredApplication(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        ResolveInfo ri = pm.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return ri != null && !"android".equals(ri.activityInfo.packageName);
    }

}

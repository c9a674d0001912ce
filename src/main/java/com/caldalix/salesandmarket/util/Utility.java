/*
 * Static helpers shared by the app's screens: action bar and refresh setup, two TDialog-based
 * dialogs, JSON detection, version lookup, gender id/label mapping and row margin toggling. The
 * three network helpers each start an asynchronous request and reduce its BaseResult to either the
 * payload or null before calling back, so callers only need a null check. Both user requests build
 * their url through userUrl, which puts userId into the query and also into the map that is
 * signed.
 */
package com.caldalix.salesandmarket.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.caldalix.salesandmarket.Config;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.controller.AccountController;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.LessonResult;
import com.caldalix.salesandmarket.data.net.response.UserInfoResult;
import com.caldalix.salesandmarket.data.net.response.UserInfoResult2;
import com.caldalix.salesandmarket.ui.MainActivity;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.GetUserInfo;
import com.caldalix.salesandmarket.util.myinterface.GetUserInfo2;
import com.caldalix.salesandmarket.util.myinterface.OnGetLessonsListener;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.timmy.tdialog.TDialog;

import java.util.LinkedHashMap;

public class Utility {

    /**
     * Large enough for every lesson of one course to come back on the first page.
     */
    private static final String ALL_LESSONS_PAGE_SIZE = "1000";
    /**
     * Raw pixel value written into MarginLayoutParams.topMargin by setTopMargin(ConstraintLayout);
     * resetTopMargin writes 0 instead.
     */
    private static final int ROW_TOP_MARGIN = 30;

    /**
     * The toolbar is installed only when it really is a support Toolbar; otherwise the activity's
     * existing action bar, if it has one, is the one configured. In both cases the title is hidden
     * and the up arrow shown.
     */
    public static void initActionBar(AppCompatActivity activity, View toolbar) {
        if (toolbar instanceof Toolbar) {
            activity.setSupportActionBar((Toolbar) toolbar);
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static void setRefreshColor(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setColorSchemeResources(R.color.yellow, R.color.orange);
    }

    /**
     * A centred loading dialog; cancelable decides whether back or a touch outside dismisses it.
     */
    public static TDialog createTDialog(FragmentManager fragmentManager, boolean cancelable) {
        TDialog dialog = new TDialog.Builder(fragmentManager)
                .setLayoutRes(R.layout.dialog_loading)
                .setGravity(Gravity.CENTER)
                .setDimAmount(0.2f)
                .setCancelableOutside(cancelable)
                .setTag("loading")
                .create();
        // The builder's flag covers touches outside; the dialog's own cancelable flag is set from
        // the same argument so both follow it.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Shown briefly when an answer starts playing.
     */
    public static TDialog createPlayingDialog(FragmentManager fragmentManager) {
        // Same layout as createTDialog, but with no dimming, its own tag, and always cancelable.
        TDialog dialog = new TDialog.Builder(fragmentManager)
                .setLayoutRes(R.layout.dialog_loading)
                .setGravity(Gravity.CENTER)
                .setDimAmount(0f)
                .setTag("playing")
                .create();
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Only text that parses as a JSON object or array gives true; null, blank text, a bare
     * primitive such as "42" and malformed text all give false.
     */
    public static boolean isJson(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() || element.isJsonArray();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Gives 0 if the package manager cannot find this app's own package.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Ids 1 and 2 give the two gender labels; every other id, 0 included, gives the "not
     * disclosed" label.
     */
    public static String getGenderById(byte genderId) {
        switch (genderId) {
            case 1:
                return "男";
            case 2:
                return "女";
            default:
                return "保密";
        }
    }

    /**
     * Inverse of getGenderById: the two known labels give 1 and 2, and anything else, null
     * included, gives 0, which maps back to the "not disclosed" label.
     */
    public static byte getGenderId(String gender) {
        if ("男".equals(gender)) {
            return 1;
        } else if ("女".equals(gender)) {
            return 2;
        }
        return 0;
    }

    /**
     * Fetches all lessons of a course. The listener is called off the UI thread with the lessons,
     * or with null when they cannot be had.
     */
    public static void getLessons(int courseId, int userId, final OnGetLessonsListener listener) {
        // Asks for page 1 with ALL_LESSONS_PAGE_SIZE, so one request stands for the full list; ids
        // are sent as strings. A null result, a result of another type or a non-success code all
        // reach the listener as null.
        ApiUtil.getLessonList("" + courseId, "" + userId, "1", ALL_LESSONS_PAGE_SIZE, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseResult) {
                if (baseResult instanceof LessonResult && baseResult.result == ResponseResult.SUCCESS) {
                    listener.onGetLessons(((LessonResult) baseResult).data);
                } else {
                    listener.onGetLessons(null);
                }
            }
        });
    }

    /**
     * Basic profile (account/selUserBasic); the callback gets null on failure.
     */
    public static void getUserInfo(int userId, final GetUserInfo callback) {
        // UserInfoResult is the type the answer is parsed into; a null result, any other type or a
        // non-success code reaches the callback as null.
        HttpUtil.sendGsonRequest("USER_INFO", userUrl(AccountController.ACTION_USER_INFO, userId),
                UserInfoResult.class, new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult baseResult) {
                        if (baseResult instanceof UserInfoResult && baseResult.result == ResponseResult.SUCCESS) {
                            callback.getUserInfo(((UserInfoResult) baseResult).data);
                        } else {
                            callback.getUserInfo(null);
                        }
                    }
                });
    }

    /**
     * Account details with balance and user type (account/getUserMsg); the callback gets null on
     * failure.
     */
    public static void getUserInfo2(int userId, final GetUserInfo2 callback) {
        // Same flow as getUserInfo, with the getUserInfo2 action and UserInfoResult2 as the parsed
        // type.
        HttpUtil.sendGsonRequest("USER_INFO2", userUrl(AccountController.ACTION_USER_INFO2, userId),
                UserInfoResult2.class, new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult baseResult) {
                        if (baseResult instanceof UserInfoResult2 && baseResult.result == ResponseResult.SUCCESS) {
                            callback.getUserInfo(((UserInfoResult2) baseResult).data);
                        } else {
                            callback.getUserInfo(null);
                        }
                    }
                });
    }

    /**
     * Opens the app's entry screen when the caller is the last screen of its task (it was opened
     * from a notification); otherwise going back already lands on the app.
     */
    public static void launchMainActivity(Context context) {
        // An activity opens the main screen only when it is its task's root. Any other context,
        // such as a service or the application, has no task of its own, so FLAG_ACTIVITY_NEW_TASK
        // is needed to start an activity from it.
        if (context instanceof Activity) {
            if (((Activity) context).isTaskRoot()) {
                context.startActivity(new Intent(context, MainActivity.class));
            }
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void setTopMargin(ConstraintLayout view) {
        setTopMargin(view, ROW_TOP_MARGIN);
    }

    public static void resetTopMargin(ConstraintLayout view) {
        setTopMargin(view, 0);
    }

    /**
     * Layouts whose params carry no margins are left unchanged. setLayoutParams is called again so
     * the parent lays the view out with the new margin.
     */
    private static void setTopMargin(View view, int margin) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = margin;
            view.setLayoutParams(params);
        }
    }

    /**
     * Builds API_URL plus action with userId added as a query parameter, then hands that url and a
     * map holding the same userId to EncryptUtil.addSignPara, whose result is the returned url.
     */
    private static String userUrl(String action, int userId) {
        LinkedHashMap<String, String> paraMap = new LinkedHashMap<>();
        String url = StringUtil.addURLParam(Config.API_URL + action, "userId", userId + "");
        paraMap.put("userId", userId + "");
        return EncryptUtil.addSignPara(url, paraMap);
    }
}

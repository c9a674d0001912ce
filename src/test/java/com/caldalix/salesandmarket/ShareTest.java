/*
 * Checks sharing from the app. A course is shared from its detail screen through four targets, and
 * the app itself is recommended from the user centre's poster. The list of friends who registered
 * through the user is checked too. answerFromWechat stands in for WeChat's reply: it builds the
 * response with the WeChat SDK's own sender and starts WXEntryActivity with it. A share counts
 * only once a row with the expected remark appears for the user in the server's shareLogs table.
 * The counts are taken under the lock of SERVER.state().
 */
package com.caldalix.salesandmarket;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.salesandmarket.stub.User;
import com.caldalix.salesandmarket.ui.AppPosterActivity;
import com.caldalix.salesandmarket.ui.CourseDetailActivity;
import com.caldalix.salesandmarket.ui.CoursePosterActivity;
import com.caldalix.salesandmarket.ui.FriendListActivity;
import com.caldalix.salesandmarket.ui.HomeFragment;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.MyFragment;
import com.caldalix.salesandmarket.ui.SearchActivity;
import com.caldalix.salesandmarket.ui.SearchDemandCourseFragment;
import com.caldalix.salesandmarket.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share a course (WeChat, poster, link) and recommend the app with a poster, then see
 * the friends who joined. WeChat is not installed here: the tests hand its answer back to the
 * app's WXEntryActivity as WeChat does.
 */
public class ShareTest extends AppTest {

    /**
     * The course name is both the search keyword and the remark its shares are logged with.
     */
    private static final String COURSE = "品牌营销实战十二讲";

    @Test
    public void shareCourseToWechatCopyLinkAndMakePoster() {
        User u = user("13800000001");
        Index index = logIn();
        CourseDetailActivity detail = openCourse(index, COURSE);
        // The detail screen fills its title asynchronously, so the test waits for it before
        // opening the share menu.
        waitFor(() -> COURSE.contentEquals(((TextView) detail.findViewById(R.id.txt_title)).getText()));

        RecyclerView targets = openShareDialog(detail);
        // The share dialog lists its four targets in this fixed order.
        assertEquals(Arrays.asList("微信", "微信朋友圈", "生成海报", "复制链接"), texts(targets));
        clickText(targets, "复制链接");
        assertEquals("已复制到剪贴板", toast());
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link must hold the user's id and the on-demand id 1.
        assertEquals("http://fm.example/product/classDetail/" + u.id + "?ondemandId=1",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Counting before and waiting for one more keeps the check valid when the seeded user
        // already has course shares from other tests.
        int courseShares = count(shareLogs(u.id), COURSE);
        clickText(openShareDialog(detail), "微信");
        answerFromWechat(BaseResp.ErrCode.ERR_OK);
        waitFor(() -> count(shareLogs(u.id), COURSE) == courseShares + 1);

        clickText(openShareDialog(detail), "生成海报");
        Intent posterIntent = nextStarted(detail);
        // The poster screen is started with the course id 1 under CoursePosterActivity.CLASS_ID. A
        // missing extra would read as 0.
        assertEquals(1, posterIntent.getIntExtra(CoursePosterActivity.CLASS_ID, 0));
        CoursePosterActivity poster = start(CoursePosterActivity.class, posterIntent);
        waitForPicture(poster);
        // The poster screen must have asked the server for the share data with this user, class 1
        // and isShare 1.
        assertTrue(SERVER.calls().stream().anyMatch(c -> c.startsWith("product/share?userId=" + u.id + "&classId=1&isShare=1")));

        // The storage permission is granted first so that saving the poster can succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(poster).clickMenuItem(R.id.save);
        assertEquals("保存成功", toast());

        int posterShares = count(shareLogs(u.id), "分享课程海报");
        click(poster, R.id.txtWeibo);
        // The Weibo target only has to show the failure toast here.
        assertEquals("分享失败", toast());
        click(poster, R.id.txtWechat);
        answerFromWechat(BaseResp.ErrCode.ERR_OK);
        waitFor(() -> count(shareLogs(u.id), "分享课程海报") == posterShares + 1);
    }

    /** A share the user cancels in WeChat is not logged; the next one that goes through is. */
    @Test
    public void cancelledWechatShareIsNotLogged() {
        // A fresh user has no share logs, so the exact comparison below sees only this test's
        // shares.
        User u = newUser("13900001711", "pass1711");
        Index index = logIn(u.telenumber, "pass1711");
        CourseDetailActivity detail = openCourse(index, COURSE);
        waitFor(() -> COURSE.contentEquals(((TextView) detail.findViewById(R.id.txt_title)).getText()));
        clickText(openShareDialog(detail), "微信朋友圈");
        // The cancelled answer must log nothing, and the second, accepted answer must log one
        // entry. The list holding a single course remark proves both.
        answerFromWechat(BaseResp.ErrCode.ERR_USER_CANCEL);
        clickText(openShareDialog(detail), "微信朋友圈");
        answerFromWechat(BaseResp.ErrCode.ERR_OK);
        waitFor(() -> !shareLogs(u.id).isEmpty());
        assertEquals(Arrays.asList(COURSE), shareLogs(u.id));
    }

    @Test
    public void recommendAppWithPosterAndSeeFriends() {
        User u = user("13800000001");
        Index index = logIn();
        View my = myPage(index);
        RecyclerView rows = my.findViewById(R.id.recycler_2);
        // The recommendation row sits in the user centre's second list.
        clickText(rows, "推荐销售与市场给好友");
        AppPosterActivity poster = start(AppPosterActivity.class, nextStarted(index));
        waitForPicture(poster);
        assertTrue(SERVER.calls().contains("account/share?userId=" + u.id));

        int appShares = count(shareLogs(u.id), "分享app海报");
        click(poster, R.id.txtWeibo);
        assertEquals("分享失败", toast());
        click(poster, R.id.txtWechatTimeline);
        answerFromWechat(BaseResp.ErrCode.ERR_OK);
        // The test first waits for any new app-poster log, then requires exactly one more, so a
        // duplicate log would fail.
        waitFor(() -> count(shareLogs(u.id), "分享app海报") > appShares);
        assertEquals(appShares + 1, count(shareLogs(u.id), "分享app海报"));

        shadowOf(poster).clickMenuItem(R.id.list);
        FriendListActivity friends = start(FriendListActivity.class, nextStarted(poster));
        RecyclerView list = friends.findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains("赵敏"));
        // Each friend shows four texts in order: name, join time, phone and registration source.
        // The list ends with the footer.
        assertEquals(Arrays.asList("赵敏", "2026-05-18 20:40:00", "13600000006", "注册来源：web",
                "刘洋", "2026-03-02 10:15:00", "13600000005", "注册来源：微信", "没有更多数据"), texts(list));
    }

    /** Nobody joined through a new user yet, so the list is empty. */
    @Test
    public void noFriendsYet() {
        User u = newUser("13900001712", "pass1712");
        Index index = logIn(u.telenumber, "pass1712");
        // The friend list is started directly with an explicit intent, not through the poster
        // menu.
        FriendListActivity friends = start(FriendListActivity.class, new Intent(index, FriendListActivity.class));
        // The screen must request the invite list for this user's id before the empty state is
        // checked.
        waitFor(() -> SERVER.calls().contains("account/shareuserList?userId=" + u.id));
        RecyclerView list = friends.findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains("暂无数据"));
        assertEquals(Arrays.asList("暂无数据"), texts(list));
    }

    /**
     * The server state object is the lock around every read or write of the shared test data.
     */
    private static User user(String phone) {
        synchronized (SERVER.state()) {
            return SERVER.state().userByPhone(phone);
        }
    }

    /**
     * Creates the account in the server state under the same lock the other helpers use.
     */
    private static User newUser(String phone, String password) {
        synchronized (SERVER.state()) {
            return SERVER.state().addUser(phone, password);
        }
    }

    /**
     * Rows match only when the stored userId equals a boxed Integer of the id. The remarks keep
     * table order.
     */
    private static List<String> shareLogs(int userId) {
        List<String> remarks = new ArrayList<>();
        synchronized (SERVER.state()) {
            for (Map<String, Object> row : SERVER.state().table("shareLogs")) {
                if (Integer.valueOf(userId).equals(row.get("userId"))) remarks.add((String) row.get("remark"));
            }
        }
        return remarks;
    }

    private static int count(List<String> remarks, String remark) {
        // Counts the remarks equal to the given one, comparing whole strings.
        return (int) remarks.stream().filter(remark::equals).count();
    }

    /** Finds the course with the home page's search and opens it from the on-demand results. */
    private static CourseDetailActivity openCourse(Index index, String name) {
        View home = null;
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            // When several HomeFragments are attached, the last one found is used.
            if (f instanceof HomeFragment) home = f.getView();
        }
        home.findViewById(R.id.input_keyword).performClick();
        SearchActivity search = start(SearchActivity.class, nextStarted(index));
        EditText box = search.findViewById(R.id.input_keyword);
        box.setText(name);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        // Search results open on the periodical tab, so the on-demand tab is chosen before reading
        // its list.
        findText(search.findViewById(R.id.magic_indicator2), "点播课程").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView results = null;
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchDemandCourseFragment) results = f.getView().findViewById(R.id.recycler);
        }
        RecyclerView list = results;
        waitFor(() -> texts(list).contains(name));
        // The row is opened with touch events rather than performClick, and the started intent
        // then builds the detail screen.
        tap(list, rowOf(list, name));
        return start(CourseDetailActivity.class, nextStarted(search));
    }

    private static View myPage(Index index) {
        // The fourth bottom button selects the user centre, and idling lets its fragment attach
        // before the scan.
        click(index, R.id.bottom_btn4);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) return f.getView();
        }
        throw new AssertionError("no user centre");
    }

    private static RecyclerView openShareDialog(CourseDetailActivity detail) {
        // Picking the share menu item must show a dialog, and the targets are read from that
        // dialog's list.
        shadowOf(detail).clickMenuItem(R.id.share);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.recycler);
    }

    /** WeChat's answer to the share, sent to the app's WXEntryActivity as WeChat sends it. */
    private static void answerFromWechat(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        // The wrapper reports WeChat's package name, so the SDK sender sees the message as coming
        // from WeChat.
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // The response is serialised into the bundle the SDK carries to the target activity.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        // The content names the app's WeChat id from Config, as a WeChat reply to this app does.
        args.content = "weixin://sendresp?appid=" + Config.WeChat_APP_ID;
        assertTrue(MMessageActV2.send(wechat, args));
        // The sender starts the activity through the application context, so the intent is taken
        // from the application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The token extra marks the intent as coming from WeChat before WXEntryActivity handles
        // it.
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Activity entry = start(WXEntryActivity.class, intent);
        // The entry activity handles the reply and finishes at once. Idling afterwards runs the
        // work it posted, such as logging the share.
        assertTrue(entry.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForPicture(Activity poster) {
        ImageView img = poster.findViewById(R.id.imgPoster);
        // The poster counts as ready once its image view holds a decoded bitmap.
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
    }

    private static void layOut(RecyclerView list) {
        // A 1080 by 20000 frame lets the list bind every row of a short list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    private static List<String> texts(RecyclerView list) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) collectTexts(list.getChildAt(i), texts);
        return texts;
    }

    private static View rowOf(RecyclerView list, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first row whose subtree shows the text, and throws when no row does.
            if (findText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** Clicks the row showing this text (the row's own click target). */
    private static void clickText(RecyclerView list, String text) {
        View view = findText(rowOf(list, text), text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap in the middle of the row. */
    private static void tap(RecyclerView list, View row) {
        // Takes the row's centre from its laid-out bounds, in the list's coordinates.
        float x = (row.getLeft() + row.getRight()) / 2f;
        float y = (row.getTop() + row.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Down and up share a point and are 50 ms apart, so the list reads them as a tap, not a
        // drag.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        // Both events go back to the pool once dispatched, and idling then runs the click the tap
        // posted.
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Robolectric tests that drive the home screen against the fake SERVER from AppTest. Each test
 * logs in to reach Index, usually waits until the home sections are filled, then clicks views and
 * checks which activity was started (nextStarted or startNext) and what text it shows. The helpers
 * flatten the visible TextViews under a view into one bracketed string, so a row is compared as a
 * whole. SERVER is a static member used by every test. Tests that change its catalogue put it back
 * in a finally block, and reads and writes of SERVER.state() hold that object's monitor.
 */
package com.caldalix.salesandmarket;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.caldalix.salesandmarket.player.LessonAudioPlayerActivity;
import com.caldalix.salesandmarket.player.PlayerService;
import com.caldalix.salesandmarket.ui.CourseActivity;
import com.caldalix.salesandmarket.ui.CourseDetailLessonsFragment;
import com.caldalix.salesandmarket.ui.HomeFragment;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.StartAdSlotSingleActivity;
import com.caldalix.salesandmarket.ui.WebContentActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /** Logs in and leaves the start ad that Index opens, back on the home page. */
    private static Index openHome(String phone, String password) {
        // Index starts the start-ad screen right after login. Only that intent is checked and the
        // ad activity is never created here, so Index stays the screen under test.
        Index index = logIn(phone, password);
        assertEquals(StartAdSlotSingleActivity.class.getName(), nextStarted(index).getComponent().getClassName());
        return index;
    }

    private static Index openHome() {
        // The default account. unreadBadgeFollowsTheMessages uses its own account so that its
        // messages stay separate.
        return openHome("13800000001", "123456");
    }

    private static HomeFragment home(Index index) {
        // Fails with an AssertionError instead of returning null, so callers can use the fragment
        // directly.
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
        }
        throw new AssertionError("no HomeFragment");
    }

    /** The home page once every section has answered (the spinner stops with the experts). */
    private static View loadedHome(Index index) {
        final View view = home(index).getView();
        final SwipeRefreshLayout srl = view.findViewById(R.id.srl);
        // Every listed section must be non-empty and the spinner stopped. Checking the spinner
        // alone could pass before a slower section has answered.
        waitFor(() -> !srl.isRefreshing() && count(view, R.id.recycler_news) > 0
                && count(view, R.id.recycler_book) > 0 && count(view, R.id.recycler_fast_course) > 0
                && count(view, R.id.recycler_horse) > 0 && count(view, R.id.recycler_course) > 0);
        return view;
    }

    private static int count(View root, int id) {
        // Assumes the RecyclerView has an adapter; if it has none, this throws a
        // NullPointerException.
        return ((RecyclerView) root.findViewById(id)).getAdapter().getItemCount();
    }

    /** Lays the list out and returns the shown texts of each row. */
    private static List<String> rows(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // A RecyclerView creates row views only when it is laid out, so without this measure and
        // layout getChildCount would be 0. Only rows that fit in the 2000 by 4000 box exist, which
        // is why callers scroll before they look for later items.
        rv.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 2000, 4000);
        List<String> rows = new ArrayList<>();
        // Row indexes here equal child indexes, so a caller can pass a found index straight to
        // getChildAt.
        for (int i = 0; i < rv.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(rv.getChildAt(i), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    private static void texts(View v, StringBuilder sb) {
        // Views that are not VISIBLE are skipped along with their whole subtree, so hidden text
        // never appears. For example, a row with a visible title "A", a hidden label and a visible
        // price "B" gives "[A][B]", in depth-first order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private static boolean shows(Activity activity, String text) {
        StringBuilder sb = new StringBuilder();
        texts(activity.getWindow().getDecorView(), sb);
        // The brackets make this match only a TextView whose whole text equals the given text, not
        // a longer text that merely contains it.
        return sb.toString().contains("[" + text + "]");
    }

    private static Activity startNext(Activity from) {
        Intent next = nextStarted(from);
        try {
            // The activity is started with the captured intent, so its extras reach it. A class
            // that cannot be found becomes a test failure.
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static int calls(String prefix) {
        int n = 0;
        // The server's call log keeps growing across requests, so callers read this count before
        // an action and compare it with the count after.
        for (String call : SERVER.calls()) {
            if (call.startsWith(prefix)) n++;
        }
        return n;
    }

    /** A downward drag on the pull-to-refresh layout, released past the trigger distance. */
    private static void pullDown(SwipeRefreshLayout srl) {
        // Every event shares the down time t. The drag goes down the horizontal middle of the
        // layout.
        long t = SystemClock.uptimeMillis();
        float x = srl.getWidth() / 2f;
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // This makes 50 moves in 30 px steps from y=30 to y=1500, so the layout sees a gradual
        // drag rather than a jump. The release comes at t+1600.
        for (int y = 30; y <= 1500; y += 30) {
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, 1500, 0));
    }

    /**
     * Robolectric draws no frames, so the view animations running under this layout are moved
     * past their end and the frames are drawn that end them as a screen would.
     */
    private static void playAnimations(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Animation animation = child.getAnimation();
            if (animation != null) {
                // Moving the start time back by the full duration plus 1 ms makes the next draw
                // find the animation finished. For example, with a drawing time of 5000 and a 300
                // ms duration, the start becomes 4699 and the elapsed 301 ms is past the end.
                animation.setStartTime(child.getDrawingTime() - animation.computeDurationHint() - 1);
            }
        }
        // The canvas is backed by a bitmap the size of the parent. Bitmap.createBitmap throws if
        // the width or height is 0, so the layout must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888));
        // The view is drawn twice, like two consecutive frames. The main looper is then idled so
        // that work posted when the animations end can run.
        parent.draw(canvas);
        parent.draw(canvas);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The home page's sections, and pulling it down loads them again.
    @Test
    public void homePageShowsItsSectionsAndRefreshes() {
        Index index = openHome();
        View home = loadedHome(index);

        // The order follows the depth-first order of the visible TextViews in the first course
        // row.
        assertEquals("[营销人成长合集][李华老师][李华 · 品牌营销专家][￥99.0][￥147.9]",
                rows(home, R.id.recycler_course).get(0));
        // Three courses come from the adapter, even if fewer rows fit on screen.
        assertEquals(3, count(home, R.id.recycler_course));
        assertEquals("[渠道管理与经销商激励][王磊]", rows(home, R.id.recycler_horse).get(0));
        assertEquals("[销售团队管理快课][陈静]", rows(home, R.id.recycler_fast_course).get(0));
        assertEquals("[书苑：《大客户销售》精读]", rows(home, R.id.recycler_book).get(0));
        List<String> writers = rows(home, R.id.recycler_writer);
        assertEquals(2, writers.size());
        assertTrue(writers.get(0).startsWith("[李华老师]"));
        assertTrue(writers.get(1).startsWith("[王磊老师]"));
        List<String> news = rows(home, R.id.recycler_news);
        assertEquals(2, news.size());
        assertTrue(news.get(0).contains("[如何打造一支高效的销售团队]"));
        assertTrue(news.get(1).contains("[2024年快消品渠道变革趋势]"));

        // The extra article is added before the pull, so a refresh that really asks the server
        // again will show it. The finally block removes it for the other tests.
        JsonObject article = new JsonObject();
        article.addProperty("contentId", 599);
        article.addProperty("catId", 1);
        article.addProperty("title", "直播电商的渠道冲突怎么解");
        article.addProperty("summary", "线上线下同价是第一步。");
        article.addProperty("createTime", "2025/1/2 09:00:00");
        SERVER.catalogue().add("news", article);
        try {
            // In-flight first-load requests are allowed to finish before the baseline is taken, so
            // they do not add to the banner count.
            waitForRequests();
            // The banner request is counted to prove that pulling down reloads the whole page, not
            // only the news.
            int bannerCalls = calls("product/banner?zoneID=4");
            SwipeRefreshLayout srl = home.findViewById(R.id.srl);
            pullDown(srl);
            playAnimations(srl);
            waitFor(() -> rows(home, R.id.recycler_news).get(0).contains("[直播电商的渠道冲突怎么解]"));
            waitFor(() -> !srl.isRefreshing());
            assertEquals(bannerCalls + 1, calls("product/banner?zoneID=4"));
            // The count is the two original articles plus the added one.
            assertEquals(3, count(home, R.id.recycler_news));
        } finally {
            SERVER.catalogue().list("news").remove(article);
        }
    }

    // Each carousel page opens what its JSON link names; after the last comes the first
    // again, without the expired banner.
    @Test
    public void bannerTapsFollowTheirLinks() {
        Index index = openHome();
        View home = loadedHome(index);
        ConvenientBanner banner = home.findViewById(R.id.banner);
        // The banner's first child is taken to be its ViewPager.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // Six taps are made across five distinct pages. The sixth entry repeats the first, which
        // shows the carousel wraps around after the fifth page.
        String[][] expected = {
                {"CourseDetailActivity", "品牌营销实战十二讲"},
                {"CollectionCourseDetailActivity", "营销人成长合集"},
                {"WriterDetailActivity", "李华老师"},
                {"CourseDetailActivity", "直播：新零售时代的门店增长"},
                {"MagazineDetailActivity", "销售与市场·管理版 2026年第2期"},
                {"CourseDetailActivity", "品牌营销实战十二讲"},
        };
        for (String[] page : expected) {
            View current = null;
            // The page on screen is the child whose left edge equals the pager's scroll offset. If
            // none matches, current stays null and performClick throws.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) current = pager.getChildAt(i);
            }
            current.performClick();
            Activity detail = startNext(index);
            assertEquals(page[0], detail.getClass().getSimpleName());
            waitFor(() -> shows(detail, page[1]));
            // Without smooth scrolling the scroll offset changes at once. Idling the looper then
            // lets the new page be laid out before the next lookup.
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Every entry tile opens its screen.
    @Test
    public void entryTilesOpenTheirScreens() {
        Index index = openHome();
        View home = loadedHome(index);
        RecyclerView plates = home.findViewById(R.id.recycler_plate);
        // Each entry gives the tile label, the simple name of the activity it must start, and a
        // text that activity must show. The last two tiles open the same activity with different
        // titles, so the tile decides the title.
        String[][] expected = {
                {"期刊", "PeriodicalActivity", "期刊"},
                {"课程", "CourseActivity", "课程"},
                {"PPT", "PPTActivity", "PPT"},
                {"书苑", "SalesBooksActivity", "销售书苑"},
                {"直播", "StreamingActivity", "直播"},
                {"问答", "HomeAskActivity", "问答"},
                {"专栏", "WritersActivity", "作者"},
                {"商城", "ShopListActivity", "所有商品"},
                {"全媒体", "WebContentActivity", "全媒体"},
                {"数据库", "WebContentActivity", "数据库"},
        };
        assertEquals(expected.length, plates.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            // The list is laid out, scrolled to tile i, then laid out again. Without the second
            // layout, tile i may have no view holder and findViewHolderForAdapterPosition returns
            // null.
            rows(home, R.id.recycler_plate);
            plates.scrollToPosition(i);
            rows(home, R.id.recycler_plate);
            View tile = plates.findViewHolderForAdapterPosition(i).itemView;
            StringBuilder label = new StringBuilder();
            texts(tile, label);
            // The tile must show exactly one visible text, its label.
            assertEquals("[" + expected[i][0] + "]", label.toString());
            tile.performClick();
            Activity screen = startNext(index);
            assertEquals(expected[i][1], screen.getClass().getSimpleName());
            String title = expected[i][2];
            waitFor(() -> shows(screen, title));
        }
    }

    // The web page screen loads the address it is given and keeps links inside it.
    @Test
    public void webPageOpensTheGivenAddress() {
        Index index = openHome();
        View home = loadedHome(index);
        RecyclerView plates = home.findViewById(R.id.recycler_plate);
        rows(home, R.id.recycler_plate);
        // Position 8 is the tenth tile in the expected list of entryTilesOpenTheirScreens.
        plates.findViewHolderForAdapterPosition(8).itemView.performClick();
        WebContentActivity page = (WebContentActivity) startNext(index);
        assertEquals("全媒体", ((TextView) page.findViewById(R.id.tv_toolbar_title)).getText().toString());
        WebView web = page.findViewById(R.id.webContent);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://www.media-portal.example/info/new-media.html", shadow.getLastLoadedUrl());
        // The loading dialog stays open until the page reports it has finished.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        finishLoading(web);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        final Uri link = Uri.parse("http://www.media-portal.example/info/2024.html");
        // Returning true means the client handled the link itself. The next assertion shows it did
        // so by loading the link in the same WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return link; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }));
        assertEquals(link.toString(), shadow.getLastLoadedUrl());
        finishLoading(web);
        // With a history entry behind the current page, back makes one goBack call, returns to the
        // first page and leaves the screen open.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals("http://www.media-portal.example/info/new-media.html", web.getUrl());
        assertFalse(page.isFinishing());
    }

    /** What the browser engine does when a page has loaded: a history entry, then onPageFinished. */
    private static void finishLoading(WebView web) {
        ShadowWebView shadow = shadowOf(web);
        // The history entry is what lets the WebView go back after a second page has loaded.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
    }

    // The message badge shows the unread count, follows pushes, and clears once read.
    @Test
    public void unreadBadgeFollowsTheMessages() {
        int userId;
        // A fresh user with 2 unread messages. The inserts hold the state's monitor, like every
        // other access to SERVER.state() in this test.
        synchronized (SERVER.state()) {
            userId = SERVER.state().addUser("13800000711", "711711").id;
            for (int i = 0; i < 2; i++) message(userId);
        }
        Index index = openHome("13800000711", "711711");
        View home = loadedHome(index);
        TextView badge = home.findViewById(R.id.view_new_msg);
        // The badge must be visible and read "2".
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));

        synchronized (SERVER.state()) {
            // 2 + 98 = 100 unread messages, which is more than 99.
            for (int i = 0; i < 98; i++) message(userId);
        }
        // A push broadcast sent only to this app's package. Its extras carry a message text and a
        // JSON body with a type and a count.
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        push.setPackage(BuildConfig.APPLICATION_ID);
        push.putExtra("cn.jpush.android.MESSAGE", "您有新的消息");
        push.putExtra("cn.jpush.android.EXTRA", "{\"type\":\"1\",\"newsCount\":\"98\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // 100 unread messages must be shown as "99+".
        waitFor(() -> "99+".equals(badge.getText().toString()));

        home.findViewById(R.id.img_msg).performClick();
        Activity messages = startNext(index);
        assertEquals("MessageCenter2Activity", messages.getClass().getSimpleName());
        // Opening the message centre must hide the badge. It becomes INVISIBLE, not GONE.
        waitFor(() -> badge.getVisibility() == View.INVISIBLE);
        final int id = userId;
        synchronized (SERVER.state()) {
            // Ids are compared through String.valueOf, so a number and a string holding the same
            // id match. No unread row may remain for the user.
            assertEquals(0, SERVER.state().count("messages",
                    r -> String.valueOf(id).equals(String.valueOf(r.get("userId")))
                            && !Boolean.TRUE.equals(r.get("isRead"))));
        }
    }

    private static void message(int userId) {
        Map<String, Object> row = new HashMap<>();
        row.put("userId", userId);
        row.put("fromUserId", 0);
        row.put("fromUserType", 0);
        row.put("type", 1);
        row.put("dataId", 0);
        row.put("dataType", 0);
        row.put("content", "系统通知");
        row.put("addTime", "2025-01-02 09:00:00");
        // Each inserted row starts unread, so it counts toward the badge.
        row.put("isRead", false);
        SERVER.state().insert("messages", row);
    }

    // The four tabs, and the centre button opens the courses until a lesson has been played.
    @Test
    public void tabsAndCentreButton() {
        Index index = openHome();
        ViewPager pager = index.findViewById(R.id.fragment_container);
        // The buttons are clicked in the order 2, 3, 4, 1, so page (i+1)%4 runs 1, 2, 3, then 0,
        // which ends back on home.
        int[] buttons = {R.id.bottom_btn2, R.id.bottom_btn3, R.id.bottom_btn4, R.id.bottom_btn1};
        int[] labels = {R.id.bottom_btn1_txt, R.id.bottom_btn2_txt, R.id.bottom_btn3_txt, R.id.bottom_btn4_txt};
        String[] pages = {"MyNoteFragment", "BoughtFragment", "MyFragment", "HomeFragment"};
        for (int i = 0; i < buttons.length; i++) {
            click(index, buttons[i]);
            int page = (i + 1) % 4;
            assertEquals(page, pager.getCurrentItem());
            List<String> shown = new ArrayList<>();
            for (Fragment f : index.getSupportFragmentManager().getFragments()) {
                // Exactly one fragment, the one on the current page, must have a true user-visible
                // hint.
                if (f.getUserVisibleHint()) shown.add(f.getClass().getSimpleName());
            }
            assertEquals(Collections.singletonList(pages[i]), shown);
            for (int j = 0; j < labels.length; j++) {
                // The label of the current page must be gold and every other label grey.
                assertEquals(j == page ? Color.parseColor("#EBAF35") : Color.parseColor("#747474"),
                        ((TextView) index.findViewById(labels[j])).getCurrentTextColor());
            }
        }

        click(index, R.id.bottom_center_btn);
        // No lesson has been played yet, so the centre button opens the course list.
        assertEquals(CourseActivity.class.getName(), nextStarted(index).getComponent().getClassName());

        View home = loadedHome(index);
        // This layout creates the view holder for the first fast course.
        rows(home, R.id.recycler_fast_course);
        ((RecyclerView) home.findViewById(R.id.recycler_fast_course)).findViewHolderForAdapterPosition(0)
                .itemView.performClick();
        Activity course = startNext(index);
        View lessons = null;
        for (Fragment f : ((FragmentActivity) course).getSupportFragmentManager().getFragments()) {
            if (f instanceof CourseDetailLessonsFragment) lessons = f.getView();
        }
        final View list = lessons;
        waitFor(() -> count(list, R.id.recycler) > 1);
        RecyclerView rv = list.findViewById(R.id.recycler);
        List<String> rows = rows(list, R.id.recycler);
        int trial = -1;
        for (int i = 0; i < rows.size(); i++) {
            // If no row matches, trial stays -1. getChildAt(-1) then returns null and the click
            // throws.
            if (rows.get(i).contains("[第一节 目标管理]")) trial = i;
        }
        rv.getChildAt(trial).performClick();
        Intent player = nextStarted(course);
        assertEquals(LessonAudioPlayerActivity.class.getName(), player.getComponent().getClassName());

        // The player plays the lesson through PlayerService, as the device runs it.
        Application app = RuntimeEnvironment.getApplication();
        // The storage permission is granted up front, so the player does not stop to ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The lesson's audio is registered as 600000 ms (10 minutes) long with no preparation
        // delay, so ShadowMediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SERVER.host() + "/files/lesson301.wav"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        // bindService for PlayerService is routed to this real instance's binder, so the player
        // talks to the same service as on a device.
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayerService.class),
                new ComponentName(app, PlayerService.class), service.onBind(null));
        ImageView centre = index.findViewById(R.id.bottom_center_btn);
        assertEquals(R.drawable.bottom_center, shadowOf(centre.getDrawable()).getCreatedFromResId());
        LessonAudioPlayerActivity playing = start(LessonAudioPlayerActivity.class, player);
        // Once playback starts, the centre drawable must switch to bottom_center_paused. Pressing
        // the play icon must switch it back to bottom_center.
        waitFor(() -> shadowOf(centre.getDrawable()).getCreatedFromResId() == R.drawable.bottom_center_paused);
        click(playing, R.id.icon_play);
        waitFor(() -> shadowOf(centre.getDrawable()).getCreatedFromResId() == R.drawable.bottom_center);

        // Now that a lesson has been played, the centre button opens the player instead of the
        // course list.
        click(index, R.id.bottom_center_btn);
        assertEquals(LessonAudioPlayerActivity.class.getName(), nextStarted(index).getComponent().getClassName());
    }

    // The start ad shows the zone-1 ad, logs its view, and skip returns to the home page.
    @Test
    public void startAdShowsAndLogsTheAd() {
        Index index = logIn();
        Intent intent = nextStarted(index);
        assertEquals(StartAdSlotSingleActivity.class.getName(), intent.getComponent().getClassName());
        // The baseline count of view logs for ad 1 and user 1001, taken before the screen starts.
        int views = adViews(1, 1001);
        StartAdSlotSingleActivity ad = start(StartAdSlotSingleActivity.class, intent);
        // The skip label counts down from 3.
        assertEquals("跳过 3", ((TextView) ad.findViewById(R.id.txt_skip)).getText().toString());
        ImageView img = ad.findViewById(R.id.img_ad);
        waitFor(() -> img.getDrawable() != null);
        // Showing the ad must add exactly one view log.
        waitFor(() -> adViews(1, 1001) == views + 1);
        click(ad, R.id.txt_skip);
        assertTrue(ad.isFinishing());
    }

    // Without an ad in zone 1 nothing is logged, and the screen closes itself after 3 s.
    @Test
    public void startAdWithoutAdClosesAfterThreeSeconds() {
        // The zone-1 banner is taken out of the catalogue and put back in the finally block.
        JsonElement startAd = null;
        JsonArray banners = SERVER.catalogue().list("banners");
        for (JsonElement b : banners) {
            if (b.getAsJsonObject().get("zoneID").getAsInt() == 1) startAd = b;
        }
        banners.remove(startAd);
        try {
            Index index = logIn();
            int asked = calls("product/banner?zoneID=1");
            StartAdSlotSingleActivity ad = start(StartAdSlotSingleActivity.class, nextStarted(index));
            // The wait lasts until the screen has asked for zone 1 again, so the later checks see
            // its answer handled.
            waitFor(() -> calls("product/banner?zoneID=1") > asked);
            int logs = calls("ad/insertViewLog");
            // After 2 s the label reads 1 and the screen is still open. One more second makes it
            // finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertEquals("跳过 1", ((TextView) ad.findViewById(R.id.txt_skip)).getText().toString());
            assertFalse(ad.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertTrue(ad.isFinishing());
            assertNull(((ImageView) ad.findViewById(R.id.img_ad)).getDrawable());
            // No view log is written when there is no ad.
            assertEquals(logs, calls("ad/insertViewLog"));
        } finally {
            banners.add(startAd);
        }
    }

    private static int adViews(int adId, int userId) {
        synchronized (SERVER.state()) {
            // Ids are compared through String.valueOf, so numeric and string values both match.
            // The count holds the state's monitor.
            return SERVER.state().count("adViews", r -> String.valueOf(adId).equals(String.valueOf(r.get("aDID")))
                    && String.valueOf(userId).equals(String.valueOf(r.get("userId"))));
        }
    }
}

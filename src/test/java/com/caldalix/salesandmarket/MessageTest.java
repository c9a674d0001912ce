/*
 * Drives the message centre and the news screens end to end under Robolectric against the shared
 * stub server. Tests seed rows straight into the server's State, log in, click through screens,
 * and then check both the views and the server tables. Every helper that reads or writes State
 * holds the State object's lock for the whole access. newUser gives each test a fresh account so
 * rows from other tests do not reach its lists. The static view helpers here are reused by
 * NoteTest.
 */
package com.caldalix.salesandmarket;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldalix.salesandmarket.data.adapter.NewsAdapter2;
import com.caldalix.salesandmarket.stub.State;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.MessageCenter2Activity;
import com.caldalix.salesandmarket.ui.MyAskOrdinaryActivity;
import com.caldalix.salesandmarket.ui.MyAskWriterActivity;
import com.caldalix.salesandmarket.ui.MyFragment;
import com.caldalix.salesandmarket.ui.NewsActivity;
import com.caldalix.salesandmarket.ui.NewsBaseFragment;
import com.caldalix.salesandmarket.ui.NewsDetailActivity;
import com.caldalix.salesandmarket.util.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre, and news by category with a news item in full. */
public class MessageTest extends AppTest {

    /**
     * The action a badge-capable launcher listens for; installBadgeLauncher registers a receiver
     * for it and lastBadgeCount picks the app's broadcasts out by it.
     */
    private static final String BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * Static, so it keeps counting across tests in the same run and newUser never tries a number
     * it has already handed out.
     */
    private static int sUsers;

    /**
     * The phone must belong to an existing user: userByPhone yields null otherwise, which the loop
     * in newUser relies on, and reading id would then throw.
     */
    private static int userId(String phone) {
        State s = SERVER.state();
        synchronized (s) {
            return s.userByPhone(phone).id;
        }
    }

    /** A new ordinary user (password 123456), so each test starts with its own messages, notes and follows; returns the phone. */
    static String newUser() {
        State s = SERVER.state();
        synchronized (s) {
            String phone;
            do {
                // The counter fills the last four digits, zero padded, so the first call ends in
                // 0001. A number already held by a user is skipped and the counter moves on, and
                // past 9999 the field widens to five digits.
                phone = String.format("1371600%04d", ++sUsers);
            } while (s.userByPhone(phone) != null);
            s.addUser(phone, "123456");
            return phone;
        }
    }

    /** A message as the server keeps it (table "messages"), unread. */
    private static int addMessage(int to, int from, int type, String content) {
        State s = SERVER.state();
        synchronized (s) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", to);
            row.put("fromUserId", from);
            // A sender id of 0 marks a system message with sender type 0; any other sender's type
            // is copied from that user's record, so the sender must exist.
            row.put("fromUserType", from == 0 ? 0 : s.users.get(from).userType);
            row.put("type", type);
            row.put("dataId", 0);
            row.put("dataType", 0);
            row.put("content", content);
            row.put("addTime", "2024-03-01 10:00:00");
            // Seeded unread, so the red dot, the badge and the unread count all start from these
            // rows.
            row.put("isRead", false);
            // insert returns the stored row, which carries the id the server assigned.
            return (Integer) s.insert("messages", row).get("id");
        }
    }

    private static int unread(int user) {
        State s = SERVER.state();
        synchronized (s) {
            // Counts the user's rows whose isRead is not true in string form, so a stored false or
            // any other value counts as unread.
            return s.count("messages", r -> is(r, "userId", user) && !is(r, "isRead", true));
        }
    }

    private static boolean hasMessage(int id) {
        State s = SERVER.state();
        synchronized (s) {
            return s.count("messages", r -> is(r, "id", id)) > 0;
        }
    }

    static boolean is(Map<String, Object> row, String field, Object value) {
        // Compares string forms, so an Integer 7 matches 7 or "7", and a missing field matches
        // only null or "null".
        return String.valueOf(row.get(field)).equals(String.valueOf(value));
    }

    /** A home screen whose launcher takes badge counts, so ShortcutBadger has somewhere to send them. */
    private static void installBadgeLauncher() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        // A home activity with MAIN, HOME and DEFAULT resolves as the launcher; the resolve info
        // below gives the badge action a receiver in that launcher's package.
        pm.addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, filter);
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = "com.example.launcher";
        receiver.activityInfo.name = "com.example.launcher.BadgeReceiver";
        pm.addResolveInfoForIntent(new Intent(BADGE_UPDATE), receiver);
    }

    /** The count of the last badge update the app broadcast, or -1. */
    private static int lastBadgeCount() {
        // Walks every broadcast in the order sent and keeps the last badge count, giving -1 when
        // none was sent or it lacked the extra.
        int count = -1;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BADGE_UPDATE.equals(i.getAction())) count = i.getIntExtra("badge_count", -1);
        }
        return count;
    }

    /** The row view of the adapter position, after laying the list out. */
    static View row(RecyclerView rv, int position) {
        // An exact 1080 by 4000 pixel measure and layout make the RecyclerView bind rows; without
        // it no view holder exists. A position that does not fit in 4000 pixels still has no
        // holder, and reading itemView then throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Forgets the activities started so far (the queue is shared by all activities). */
    static void drainStarted(Activity activity) {
        // Each call pops one started intent; the empty body repeats until the queue is empty, so
        // the next nextStarted sees only what the following click starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    /** The texts of the TextViews under the view, in layout order. */
    static List<String> texts(View view) {
        // Depth first, so texts come in child order; subclasses of TextView such as buttons are
        // collected too.
        List<String> list = new ArrayList<>();
        if (view instanceof TextView) {
            list.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) list.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return list;
    }

    /** The list of the pager's page i (its fragments are added in page order). */
    private static RecyclerView pageList(NewsActivity activity, int i) {
        // Relies on the fragment manager listing the pages in page order; a page the pager has not
        // yet created is absent and get(i) throws.
        List<NewsBaseFragment> pages = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsBaseFragment) pages.add((NewsBaseFragment) f);
        }
        return pages.get(i).getView().findViewById(R.id.recycler);
    }

    static String text(View row, int id) {
        // The id must name a TextView under row; otherwise the cast fails, or a missing view
        // throws.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void messageCentreListsOpensQuestionAndDeletes() {
        // A fresh user, so the red dot counts only the two messages added here.
        String phone = newUser();
        int me = userId(phone);
        int writer = userId("13800000002");
        int notice = addMessage(me, 0, 1, "您的订单已发货");
        addMessage(me, writer, 5, "李华老师回答了您的提问");
        // Installed before login, so badge updates sent from startup onward reach a receiver.
        installBadgeLauncher();
        Index index = logIn(phone, "123456");
        TextView dot = index.findViewById(R.id.view_new_msg);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        // The dot shows the unread count: one system notice plus one writer answer.
        assertEquals("2", dot.getText().toString());

        click(index, R.id.img_msg);
        Intent intent = nextStarted(index);
        assertEquals(MessageCenter2Activity.class.getName(), intent.getComponent().getClassName());
        MessageCenter2Activity centre = start(MessageCenter2Activity.class, intent);
        RecyclerView rv = centre.findViewById(R.id.recycler);
        // Also waiting for the dot to hide makes sure the centre has both loaded the list and
        // marked it read.
        waitFor(() -> rv.getAdapter().getItemCount() >= 2 && dot.getVisibility() != View.VISIBLE);
        // Opening the centre marks every message read on the server, clears the notification id
        // and sends a badge count of 0.
        assertEquals(0, unread(me));
        assertEquals(0, MyApplication.NOTIFICATION_ID);
        assertEquals(0, lastBadgeCount());

        // The writer's answer, added second, is row 0; the system notice is row 1 and shows a
        // fixed sender name instead of a user's.
        View answer = row(rv, 0);
        assertEquals("李华", text(answer, R.id.txt_name));
        assertEquals("李华老师回答了您的提问", text(answer, R.id.txt_comment));
        View noticeRow = row(rv, 1);
        assertEquals("销售与市场", text(noticeRow, R.id.txt_name));
        drainStarted(centre);
        // A system notice starts no screen.
        noticeRow.performClick();
        assertNull(shadowOf(centre).getNextStartedActivity());
        // An answer to this user's question opens the ordinary user's question screen.
        answer.performClick();
        assertEquals(MyAskOrdinaryActivity.class.getName(), nextStarted(centre).getComponent().getClassName());

        // The count before deleting lets the later check prove that exactly one row went.
        int before = rv.getAdapter().getItemCount();
        ShadowToast.reset();
        // A successful delete shows a toast, drops the row locally and removes the message from
        // the server table.
        noticeRow.findViewById(R.id.imgBtnDelete).performClick();
        assertEquals("删除成功", toast());
        assertEquals(before - 1, rv.getAdapter().getItemCount());
        assertFalse(hasMessage(notice));
    }

    @Test
    public void aWriterOpensAQuestionToThemAndAMessageDeletedElsewhere() {
        int writer = userId("13800000002");
        int asker = userId(newUser());
        int question = addMessage(writer, asker, 4, "向您提问：新品如何进入商超渠道？");
        int gone = addMessage(writer, 0, 1, "您的专栏申请已通过");
        Index index = logIn("13800000002", "654321");
        click(index, R.id.bottom_btn4);
        // Waits until the stored user type reads 2, the writer's type; the default of 1 keeps the
        // wait going while nothing is stored.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(index).getInt("user_type", 1) == 2);
        drainStarted(index);
        View my = null;
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) my = f.getView();
        }
        // The message icon in the user centre opens the same message centre as the one on the home
        // screen.
        my.findViewById(R.id.img_msg).performClick();
        MessageCenter2Activity centre = start(MessageCenter2Activity.class, nextStarted(index));
        RecyclerView rv = centre.findViewById(R.id.recycler);
        waitFor(() -> rv.getAdapter().getItemCount() >= 2);
        // In both message tests the message added last is row 0; here that is the notice.
        View noticeRow = row(rv, 0);
        View questionRow = row(rv, 1);
        assertEquals("您的专栏申请已通过", text(noticeRow, R.id.txt_comment));
        assertEquals("向您提问：新品如何进入商超渠道？", text(questionRow, R.id.txt_comment));

        drainStarted(centre);
        questionRow.performClick();
        // A question addressed to a writer opens the writer's question screen, unlike the answer
        // in the first test.
        assertEquals(MyAskWriterActivity.class.getName(), nextStarted(centre).getComponent().getClassName());

        synchronized (SERVER.state()) {
            // Deletes the notice on the server while the list still shows it, as a deletion made
            // elsewhere would.
            SERVER.state().table("messages").removeIf(r -> is(r, "id", gone));
        }
        int before = rv.getAdapter().getItemCount();
        ShadowToast.reset();
        noticeRow.findViewById(R.id.imgBtnDelete).performClick();
        // The server reports the message missing, the row stays, and the question message is
        // untouched.
        assertEquals("消息不存在", toast());
        assertEquals(before, rv.getAdapter().getItemCount());
        assertTrue(hasMessage(question));
    }

    @Test
    public void newsByCategoryAndNewsInFull() {
        Index index = logIn();
        click(index, R.id.txt_news_more);
        Intent intent = nextStarted(index);
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        NewsActivity news = start(NewsActivity.class, intent);
        ViewPager pager = news.findViewById(R.id.view_paper);
        // The pager has an adapter only once the categories arrive; two categories give two pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("行业资讯", "营销观察"), texts(news.findViewById(R.id.magic_indicator)));
        RecyclerView first = pageList(news, 0);
        // Each page loads its own list; the first category holds a single item.
        waitFor(() -> ((NewsAdapter2) first.getAdapter()).getData().size() > 0);
        assertEquals(1, ((NewsAdapter2) first.getAdapter()).getData().size());
        View row = row(first, 0);
        assertEquals("2024年快消品渠道变革趋势", text(row, R.id.txt1));

        // Moving to page 1 makes the pager create and load the second category's fragment.
        pager.setCurrentItem(1);
        RecyclerView second = pageList(news, 1);
        waitFor(() -> ((NewsAdapter2) second.getAdapter()).getData().size() > 0);
        assertEquals("如何打造一支高效的销售团队", ((NewsAdapter2) second.getAdapter()).getData().get(0).getTitle());

        drainStarted(news);
        // The row laid out on page 0 before the switch still opens the detail.
        row.performClick();
        intent = nextStarted(news);
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The news id travels in the CONTENT_ID extra.
        assertEquals(501, intent.getIntExtra(NewsDetailActivity.CONTENT_ID, 0));
        NewsDetailActivity detail = start(NewsDetailActivity.class, intent);
        View page = detail.getWindow().getDecorView();
        // The read-count label is filled only once the detail has loaded, so its prefix marks the
        // end of the wait.
        waitFor(() -> text(page, R.id.txtHits).startsWith("阅读量："));
        assertEquals("2024年快消品渠道变革趋势", text(page, R.id.txtTitle));
        assertEquals("王磊", text(page, R.id.txtAuthor));
        assertEquals("来源：销售与市场", text(page, R.id.txtSource));
        assertTrue(Integer.parseInt(text(page, R.id.txtHits).substring("阅读量：".length())) > 126);
    }
}

/*
 * Tests the app's push handling in Robolectric by sending broadcasts with the push library's
 * actions to the app's own package. It then checks the calls the fake server records, the
 * notifications posted, the badge-count broadcasts, and the unread badges on the home and profile
 * pages. Test users and unread messages are written into the server state while holding a lock on
 * that state. Each delivery idles the main looper, so receivers have run before any assertion.
 * lastBadgeCount reads the newest badge broadcast, and texts lays a message list out so its rows
 * exist and can be read.
 */
package com.caldalix.salesandmarket;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldalix.salesandmarket.stub.User;
import com.caldalix.salesandmarket.ui.HomeFragment;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.MessageCenter2Activity;
import com.caldalix.salesandmarket.ui.MyFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages. The push service is not rebuilt: the tests deliver its broadcasts with
 * the cn.jpush actions and extras, as the service does.
 */
public class PushTest extends AppTest {

    /**
     * Action of the badge broadcast: installLauncher gives it a receiver, and lastBadgeCount
     * filters sent intents on it and reads the count from the badge_count extra.
     */
    private static final String BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    @Test
    public void registrationIdIsSentAfterLogInAndWhenItChanges() {
        Application app = RuntimeEnvironment.getApplication();
        User u = newUser("13900001721", "pass1721");
        logIn(u.telenumber, "pass1721");
        String id = JPushInterface.getRegistrationID(app);
        // The id reaches the server after log-in rather than within it, so the test polls until
        // the server's user record holds it; the recorded call must also carry phoneType 2.
        waitFor(() -> id.equals(u.phoneId));
        assertTrue(SERVER.calls().contains("setting/getPhoneId?userId=" + u.id + "&phoneId=" + id + "&phoneType=2"));

        // A second registration broadcast with a new id arrives while the user is still logged in,
        // and it must replace the stored id without another log-in.
        deliver(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970af3b2c4d5e"));
        waitFor(() -> "1a0018970af3b2c4d5e".equals(u.phoneId));
    }

    /** Before anyone logs in, a registration id has no user to belong to and is not sent. */
    @Test
    public void registrationWithoutUserIsNotSent() {
        // Only calls recorded after this point are examined, so requests made before this test's
        // delivery cannot cause a false failure.
        int calls = SERVER.calls().size();
        deliver(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970af3b2c4d5f"));
        User u = newUser("13900001722", "pass1722");
        logIn(u.telenumber, "pass1722");
        // Waiting until the log-in's own id is stored means any request that would have carried
        // the earlier id has already been made.
        waitFor(() -> u.phoneId != null);
        for (String call : SERVER.calls().subList(calls, SERVER.calls().size())) {
            assertFalse(call, call.contains("1a0018970af3b2c4d5f"));
        }
    }

    @Test
    public void customMessageNotifiesAndOpensMessageCentre() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a home-screen app that resolves the badge broadcast, so there is a receiver
        // for the badge count.
        installLauncher(app);
        User u = newUser("13900001723", "pass1723");
        Index index = logIn(u.telenumber, "pass1723");
        TextView homeBadge = page(index, HomeFragment.class).findViewById(R.id.view_new_msg);
        click(index, R.id.bottom_btn4);
        // Idling lets the page switch finish and the profile fragment create its view before its
        // badge view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView myBadge = page(index, MyFragment.class).findViewById(R.id.view_new_msg);
        // Both pages have asked for the unread count (none yet) before the messages come.
        waitForRequests();
        assertTrue(SERVER.calls().contains("news/getLatestNewsCount?userId=" + u.id));
        assertEquals(View.INVISIBLE, myBadge.getVisibility());

        // The messages are put on the server before the push, because the push carries only one
        // text and a count; the message centre must fetch both rows itself.
        addMessage(u, "您的提问已有专家回答");
        addMessage(u, "新一期《销售与市场》已上架");
        deliver(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "新一期《销售与市场》已上架")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"1\",\"newsCount\":\"2\"}"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification is expected: the single push posts it, and nothing earlier in
        // the test posted one.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("MSG_CHANNEL_ID", notification.getChannelId());
        assertEquals("消息中心", shadowOf(notification).getContentTitle().toString());
        assertEquals("新一期《销售与市场》已上架", shadowOf(notification).getContentText().toString());
        // The newsCount of 2 from the extras must become both the launcher badge and the text of
        // each page's badge.
        assertEquals(2, lastBadgeCount(app));
        waitFor(() -> "2".contentEquals(myBadge.getText()) && myBadge.getVisibility() == View.VISIBLE);
        waitFor(() -> "2".contentEquals(homeBadge.getText()) && homeBadge.getVisibility() == View.VISIBLE);

        // The notification's pending intent is opened as a tap would open it, and it must target
        // the message centre.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageCenter2Activity.class.getName(), open.getComponent().getClassName());
        MessageCenter2Activity centre = start(MessageCenter2Activity.class, open);
        RecyclerView list = centre.findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains("新一期《销售与市场》已上架"));
        assertTrue(texts(list).contains("您的提问已有专家回答"));
        // Opening the centre is expected to mark the messages read, so both page badges hide and
        // the launcher badge drops to 0.
        waitFor(() -> myBadge.getVisibility() == View.INVISIBLE && homeBadge.getVisibility() == View.INVISIBLE);
        assertEquals(0, lastBadgeCount(app));
    }

    /** The badge shows the message's count, kept between 1 and 10; a message without a count shows 1. */
    @Test
    public void badgeCountIsClamped() {
        Application app = RuntimeEnvironment.getApplication();
        installLauncher(app);
        logIn();
        // A newsCount of 25 is above the upper bound, so the badge shows 10.
        deliver(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "a")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"2\",\"newsCount\":\"25\"}"));
        assertEquals(10, lastBadgeCount(app));
        // This message has no extras at all, so the count falls back to 1; the later total of two
        // notifications shows that each message gets its own.
        deliver(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "b"));
        assertEquals(1, lastBadgeCount(app));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    private static User newUser(String phone, String password) {
        // Holding the state's lock keeps the new user from being added while another holder of the
        // same lock is using the state.
        synchronized (SERVER.state()) {
            return SERVER.state().addUser(phone, password);
        }
    }

    /** An unread platform notice for the user, as the server keeps its messages. */
    private static void addMessage(User u, String content) {
        // A LinkedHashMap keeps the columns in this insertion order for the row.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", u.id);
        row.put("fromUserId", 0);
        row.put("fromUserType", 0);
        row.put("type", 1);
        row.put("dataId", 0);
        row.put("dataType", 0);
        row.put("content", content);
        row.put("addTime", "2026-12-01 09:00:00");
        // isRead set to false is what makes the row count as unread for the user.
        row.put("isRead", false);
        synchronized (SERVER.state()) {
            SERVER.state().insert("messages", row);
        }
    }

    /** Sends the push service's broadcast to the app (its package and category), as the service does. */
    private static void deliver(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the package and adding the package name as a category address the intent the
        // same way the push service does, so it reaches the app's receiver.
        intent.setPackage(app.getPackageName());
        intent.addCategory(app.getPackageName());
        app.sendBroadcast(intent);
        // Idling runs the receivers, and any work they post to the main thread, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A home screen that shows badges from the common badge-count broadcast. */
    private static void installLauncher(Application app) {
        // The home intent resolves to this launcher, so a home screen can be found for badge
        // updates.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ResolveInfo badges = new ResolveInfo();
        badges.activityInfo = new ActivityInfo();
        badges.activityInfo.packageName = "com.example.launcher";
        badges.activityInfo.name = "com.example.launcher.BadgeReceiver";
        // The badge receiver is in the same package as the home activity, so the badge broadcast
        // resolves to the launcher that is in use.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE_UPDATE), badges);
    }

    /** The count of the newest badge broadcast to the home screen. */
    private static int lastBadgeCount(Application app) {
        Intent last = null;
        // Scans every broadcast the application has sent and keeps the last one with the badge
        // action, so earlier counts are ignored; the result is -1 if that intent lacks the extra.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (BADGE_UPDATE.equals(sent.getAction())) last = sent;
        }
        assertTrue("no badge update", last != null);
        return last.getIntExtra("badge_count", -1);
    }

    /**
     * Returns the view of the first attached fragment of the given class in the index activity,
     * and fails the test if none is attached.
     */
    private static View page(Index index, Class<? extends Fragment> cls) {
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static List<String> texts(RecyclerView list) {
        // A RecyclerView creates rows only during layout, so the list is measured and laid out at
        // 1080 by 20000 pixels, leaving room to bind every message row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), texts);
        return texts;
    }

    /**
     * Walks the view tree depth first, collecting the text of each non-empty TextView in layout
     * order.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}

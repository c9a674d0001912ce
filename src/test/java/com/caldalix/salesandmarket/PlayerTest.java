/*
 * Robolectric tests that drive the lesson audio player end to end, from logging in and opening a
 * lesson through the course screens to playback, notes, comments, paid questions and settings.
 * setUp registers a media length for each lesson URL in SERVER's catalogue, then creates one
 * PlayerService and makes every bindService for it return that service's binder, so screens and
 * tests share one player. Commands the app sends with startService are not run by the framework
 * here; deliverCommands feeds them to the same service controller. Most checks poll with waitFor
 * and idle the main looper, because playback state, notifications and list rows change only after
 * posted work runs. The helpers lay out RecyclerViews at a fixed size before reading their rows,
 * since unmeasured lists bind no children.
 */
package com.caldalix.salesandmarket;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldalix.salesandmarket.player.LessonAudioPlayerActivity;
import com.caldalix.salesandmarket.player.LockAudioActivity;
import com.caldalix.salesandmarket.player.PlayerService;
import com.caldalix.salesandmarket.stub.State;
import com.caldalix.salesandmarket.stub.User;
import com.caldalix.salesandmarket.ui.CourseActivity;
import com.caldalix.salesandmarket.ui.CourseDetailActivity;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.PayActivity;
import com.caldalix.salesandmarket.ui.SettingActivity;
import com.caldalix.salesandmarket.util.download.DownloadUtil;
import com.caldalix.salesandmarket.util.icon.EcIcons;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A lesson's audio in the background, the lock-screen player, notes, comments, paid
 * questions, the lesson details tab and the sleep-timer list.
 */
public class PlayerTest extends AppTest {

    /**
     * Course and lesson titles as the course screens and the player show them; openLesson matches
     * rows against these texts, and the playlist tests compare titles in list order.
     */
    private static final String COURSE_1 = "品牌营销实战十二讲";
    private static final String LESSON_1 = "第一讲 品牌定位";
    private static final String LESSON_2 = "第二讲 品牌传播";
    private static final String LESSON_3 = "第三讲 品牌资产";
    private static final String LESSON_4 = "第四讲 案例复盘";

    /**
     * The play button is a text view showing an icon-font glyph, so its state is read as one
     * character: PLAY_ICON while paused, PAUSE_ICON while playing.
     */
    private static final String PLAY_ICON = String.valueOf(EcIcons.icon_play.character());
    private static final String PAUSE_ICON = String.valueOf(EcIcons.icon_paused.character());

    /**
     * Counter shared by all tests in the JVM, so each newUser call yields a different phone number
     * even within the same nanosecond bucket.
     */
    private static int sUsers;

    /**
     * The application every broadcast, permission and notification lookup goes through, fetched
     * once per test in setUp.
     */
    private Application mApp;
    /** PlayerService as the device runs it when the app starts or binds it. */
    private ServiceController<PlayerService> mService;

    @Before
    public void setUp() {
        // Read before anything else because the permission grant, the bind mapping and later
        // broadcasts are all registered on this application's shadow.
        mApp = RuntimeEnvironment.getApplication();
        // The user allowed storage once, as the player asks before it starts.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device plays the lesson files the stand-in serves (length from the catalogue).
        for (JsonElement e : SERVER.catalogue().list("lessons")) {
            // Each lesson entry carries its file path and its length as separate minute and second
            // fields.
            JsonObject l = e.getAsJsonObject();
            String url = l.get("videoUrl").getAsString();
            // Lessons with an empty path get no media entry; the shadow player only prepares
            // sources that were registered.
            if (url.isEmpty()) continue;
            // Length in milliseconds; a lesson of minute 10 and second 0 gives (10 * 60 + 0) *
            // 1000 = 600000, which the player shows as the total "10:00".
            int ms = (l.get("minute").getAsInt() * 60 + l.get("second").getAsInt()) * 1000;
            // The key is the full URL the service will hand to the media player, so it has to be
            // built from SERVER.host() exactly as the app builds it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SERVER.host() + url), new ShadowMediaPlayer.MediaInfo(ms, 0));
        }
        // create() runs onCreate only; start commands are delivered later, one by one, in
        // deliverCommands.
        mService = Robolectric.buildService(PlayerService.class).create();
        // Without this mapping a bindService from the player screen would find no service; with
        // it, the screen receives the binder of the service this test holds, so binder() and the
        // screen control the same player.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(mApp, PlayerService.class),
                new ComponentName(mApp, PlayerService.class), mService.get().onBind(null));
    }

    // ---- a lesson's audio in the background ----

    @Test
    public void playLessonAudioInTheBackground() {
        // A fresh user with a zero balance, so no test sees another test's notes, comments or
        // questions.
        Index index = logIn(newUser(0), "123456");
        ActivityController<LessonAudioPlayerActivity> screen = openLesson(index, 0, COURSE_1, LESSON_1);
        LessonAudioPlayerActivity player = screen.get();
        // Playback starts asynchronously after the screen binds and prepares the file, so the test
        // polls instead of asserting once.
        waitFor(() -> binder().isPlaying());
        waitFor(() -> "10:00".equals(text(player, R.id.txt_time_total)));
        assertEquals(PAUSE_ICON, text(player, R.id.icon_play));
        // The first lesson's file is a .wav while the others are .mp3, which lets the URL checks
        // tell lessons apart.
        assertEquals(SERVER.host() + "/files/lesson101.wav", binder().getMusicUrl());
        waitFor(() -> notification() != null);
        View notification = notification();
        assertEquals(LESSON_1, text(notification, R.id.tv_title));
        assertEquals("李华 · 品牌营销专家", text(notification, R.id.tv_artist));

        // 300000 ms is 300 seconds; the service's position is compared in whole seconds to drop
        // any sub-second offset.
        drag(player, 300000);
        assertEquals(300, binder().getPlayPosition() / 1000);
        // Three seconds of looper time pass, so the shown time should reach about 300 + 3 = 303.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertPlayedAbout(player, 303);

        click(player, R.id.icon_play);
        assertEquals(PLAY_ICON, text(player, R.id.icon_play));
        assertFalse(binder().isPlaying());
        // The notification is rebuilt on a posted update, so its button drawable is polled until
        // it switches to the play arrow.
        waitFor(() -> playButtonOf(notification()) == R.drawable.ic_play_arrow_black_36dp);

        click(player, R.id.icon_play);
        assertTrue(binder().isPlaying());
        waitFor(() -> playButtonOf(notification()) == R.drawable.ic_pause_black_36dp);

        // Leaving the screen leaves the lesson playing; the centre button brings the player back.
        player.onBackPressed();
        // Back finishes the screen; the controller is then driven through pause, stop and destroy
        // as the system would, and playback must survive all three.
        assertTrue(player.isFinishing());
        screen.pause().stop().destroy();
        // Another three seconds elapse with no screen, so the time shown on return is about 303 +
        // 3 = 306.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(binder().isPlaying());
        click(index, R.id.bottom_center_btn);
        // The centre button of the home page opens the player again for the lesson still in the
        // service.
        Intent again = nextScreen(index, LessonAudioPlayerActivity.class);
        LessonAudioPlayerActivity back = start(LessonAudioPlayerActivity.class, again);
        waitFor(() -> PAUSE_ICON.equals(text(back, R.id.icon_play)) && "10:00".equals(text(back, R.id.txt_time_total)));
        assertPlayedAbout(back, 306);
    }

    @Test
    public void notificationButtonsControlThePlayer() {
        LessonAudioPlayerActivity player = openLesson(logIn(newUser(0), "123456"), 0, COURSE_1, LESSON_1).get();
        // All three are polled together because the service, the notification and the details tab
        // update at different moments.
        waitFor(() -> binder().isPlaying() && notification() != null && LESSON_1.equals(detailTitle(player)));

        // btn_pre from the first lesson moves to the second one, so the notification's order runs
        // the opposite way to the playlist dialog, which lists the fourth lesson first.
        tapNotification(R.id.btn_pre);
        waitFor(() -> LESSON_2.equals(text(notification(), R.id.tv_title)));
        assertEquals(SERVER.host() + "/files/lesson102.mp3", binder().getMusicUrl());
        waitFor(() -> LESSON_2.equals(detailTitle(player)));
        tapNotification(R.id.btn_next);
        waitFor(() -> LESSON_1.equals(text(notification(), R.id.tv_title)));
        waitFor(() -> LESSON_1.equals(detailTitle(player)));
        // The notification's buttons go round the list: past the last lesson to the first, and back.
        tapNotification(R.id.btn_next);
        // From the first lesson, btn_next wraps to the fourth, the other end of the list.
        waitFor(() -> LESSON_4.equals(text(notification(), R.id.tv_title)) && LESSON_4.equals(detailTitle(player)));
        tapNotification(R.id.btn_pre);
        waitFor(() -> LESSON_1.equals(text(notification(), R.id.tv_title)) && LESSON_1.equals(detailTitle(player)));
        waitFor(() -> binder().isPlaying());

        // The start button toggles; its effect on the service and on the open screen is visible
        // right after tapNotification idles the looper.
        tapNotification(R.id.btn_start);
        assertFalse(binder().isPlaying());
        assertEquals(PLAY_ICON, text(player, R.id.icon_play));
        waitFor(() -> playButtonOf(notification()) == R.drawable.ic_play_arrow_black_36dp);
        tapNotification(R.id.btn_start);
        assertTrue(binder().isPlaying());
        assertEquals(PAUSE_ICON, text(player, R.id.icon_play));

        // Closing stops playback and cancels notification 1, so notification() returns null.
        tapNotification(R.id.btn_close);
        assertFalse(binder().isPlaying());
        assertEquals(PLAY_ICON, text(player, R.id.icon_play));
        assertNull(notification());
    }

    @Test
    public void playlistPreviousAndNextFollowTheList() {
        LessonAudioPlayerActivity player = openLesson(logIn(newUser(0), "123456"), 0, COURSE_1, LESSON_1).get();
        waitFor(() -> binder().isPlaying() && LESSON_1.equals(detailTitle(player)));

        // The list mask opens the playlist dialog; its RecyclerView is found by type in the
        // dialog's decor view.
        click(player, R.id.view_list_mask);
        RecyclerView list = find(shownDialog().getWindow().getDecorView(), RecyclerView.class);
        // The dialog lists lessons in reverse order, last lesson at the top.
        assertEquals(Arrays.asList(LESSON_4, LESSON_3, LESSON_2, LESSON_1), titles(list));
        // Adapter position 1 is the second row, so this picks LESSON_3, and picking a lesson
        // closes the dialog.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownDialog());
        assertPlaying(player, LESSON_3, "lesson103.mp3");

        // icon_previous moves one row up the dialog's order: from LESSON_3 to LESSON_4.
        click(player, R.id.icon_previous);
        assertPlaying(player, LESSON_4, "lesson104.mp3");
        // At the top row previous does nothing, unlike the notification, which wraps.
        click(player, R.id.icon_previous);
        assertPlaying(player, LESSON_4, "lesson104.mp3");
        // Each next moves one row down the dialog's list until the first lesson.
        for (String[] lesson : new String[][]{{LESSON_3, "lesson103.mp3"}, {LESSON_2, "lesson102.mp3"}, {LESSON_1, "lesson101.wav"}}) {
            click(player, R.id.icon_next);
            assertPlaying(player, lesson[0], lesson[1]);
        }
        // At the bottom row next stays on the first lesson.
        click(player, R.id.icon_next);
        assertPlaying(player, LESSON_1, "lesson101.wav");
    }

    @Test
    public void audioFocusAndUnpluggedHeadphonesPause() {
        LessonAudioPlayerActivity player = openLesson(logIn(newUser(0), "123456"), 0, COURSE_1, LESSON_1).get();
        waitFor(() -> binder().isPlaying());
        // The shadow of the service's own MediaPlayer, used to read the volume the service sets.
        ShadowMediaPlayer device = shadowOf(binder().getPlayer());
        // The listener the service passed with its last audio focus request; calling it directly
        // plays the part of the system granting or taking focus.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;

        // A duckable loss lowers the left volume to 0.2 but keeps playing.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.2f, device.getLeftVolume(), 0.001);
        assertTrue(binder().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(binder().isPlaying());
        waitFor(() -> playButtonOf(notification()) == R.drawable.ic_play_arrow_black_36dp);
        // Regaining focus after a transient loss resumes playback and restores full volume.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(binder().isPlaying());
        assertEquals(1f, device.getLeftVolume(), 0.001);
        waitFor(() -> playButtonOf(notification()) == R.drawable.ic_pause_black_36dp);

        // A lesson the user paused stays paused when the focus comes back.
        click(player, R.id.icon_play);
        // A user pause followed by a full loss and a gain leaves playback stopped, so only a pause
        // caused by focus loss is resumed.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(binder().isPlaying());

        click(player, R.id.icon_play);
        assertTrue(binder().isPlaying());
        // The unplugged-headphones broadcast pauses playback and both the screen and the
        // notification show play again.
        mApp.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binder().isPlaying());
        assertEquals(PLAY_ICON, text(player, R.id.icon_play));
        waitFor(() -> playButtonOf(notification()) == R.drawable.ic_play_arrow_black_36dp);
    }

    @Test
    public void aDownloadedLessonPlaysFromItsFile() throws IOException {
        String url = SERVER.host() + "/files/lesson101.wav";
        // The path the download code uses for the lesson's URL with course id 1 and lesson id 101;
        // the file is created there before the lesson is opened.
        File file = new File(DownloadUtil.getLessonFilePath(url, 1, 101));
        // mkdirs returns false when the folder already exists, so the directory check keeps the
        // assertion true on a second run.
        assertTrue(file.getParentFile().mkdirs() || file.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Four header bytes are enough for the file to exist and be non-empty; the shadow
            // player does not parse audio data.
            out.write(new byte[]{'R', 'I', 'F', 'F'});
        }
        // The local path needs its own media entry, 600000 ms like the remote file, or the shadow
        // player could not prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(600000, 0));

        openLesson(logIn(newUser(0), "123456"), 0, COURSE_1, LESSON_1);
        waitFor(() -> binder().isPlaying());
        // The media player was given the local file, while getMusicUrl still reports the remote
        // URL, so the lesson keeps its identity when played offline.
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(binder().getPlayer()).getDataSource());
        assertEquals(url, binder().getMusicUrl());
    }

    // ---- the lock-screen player ----

    @Test
    public void lockScreenPlayerControlsPlaybackAndSwipesAway() {
        LessonAudioPlayerActivity player = openLesson(logIn(newUser(0), "123456"), 0, COURSE_1, LESSON_1).get();
        waitFor(() -> binder().isPlaying());

        // screenOff returns null when no lock-screen player was started, so this asserts the app
        // opens one while a lesson plays.
        ActivityController<LockAudioActivity> lockScreen = screenOff();
        assertNotNull(lockScreen);
        LockAudioActivity lock = lockScreen.get();
        ImageView button = lock.findViewById(R.id.iv_play);
        // The lock-screen button shows the pause drawable while playing; the drawable is
        // identified by the resource it was created from.
        waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_play_btn_pause);

        // The lock screen controls the service through startService commands, so they must be
        // delivered before the service's state changes.
        button.performClick();
        deliverCommands();
        assertFalse(binder().isPlaying());
        assertEquals(R.drawable.ic_play_btn_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(PLAY_ICON, text(player, R.id.icon_play));
        button.performClick();
        waitFor(() -> binder().isPlaying());
        assertEquals(R.drawable.ic_play_btn_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(PAUSE_ICON, text(player, R.id.icon_play));

        // While it is up, the screen going off again opens no second one, and back does not close it.
        assertNull(screenOff());
        lock.onBackPressed();
        assertFalse(lock.isFinishing());

        // A right swipe across the screen dismisses the lock player; it finishes and is then
        // destroyed as the system would.
        swipeRight(lock);
        assertTrue(lock.isFinishing());
        lockScreen.pause().stop().destroy();
        deliverCommands();
        // Dismissing the lock player does not stop playback.
        assertTrue(binder().isPlaying());
        // After dismissal the next screen-off opens a lock player again.
        assertNotNull(screenOff());
    }

    // ---- notes ----

    @Test
    public void takeATimestampedNoteWhileListening() {
        String phone = newUser(0);
        LessonAudioPlayerActivity player = openLesson(logIn(phone, "123456"), 0, COURSE_1, LESSON_1).get();
        waitFor(() -> binder().isPlaying());
        // 125000 ms is second 125, which the saved note records as its timestamp.
        drag(player, 125000);

        // Opening the note dialog pauses playback.
        click(player, R.id.view_take_note_mask);
        assertFalse(binder().isPlaying());
        assertEquals(PLAY_ICON, text(player, R.id.icon_play));
        Dialog note = shownDialog();
        // Saving with an empty text keeps the dialog open and only shows a toast.
        note.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入内容", toast());
        assertTrue(note.isShowing());

        ((TextView) note.findViewById(R.id.editText)).setText("定位先找准目标用户");
        note.findViewById(R.id.btn_save).performClick();
        assertNull(shownDialog());
        // A successful save closes the dialog and resumes the playback the dialog paused.
        assertTrue(binder().isPlaying());
        assertEquals(PAUSE_ICON, text(player, R.id.icon_play));
        assertEquals("笔记已保存", toast());
        List<Map<String, Object>> notes = rowsOf("notes", SERVER.state().userByPhone(phone).id);
        assertEquals(1, notes.size());
        // The note is tied to lesson 101, the first lesson, and the app stores nodeTime in
        // milliseconds, hence the division by 1000.
        assertEquals(101, notes.get(0).get("hourId"));
        assertEquals("定位先找准目标用户", notes.get(0).get("content"));
        assertEquals(125, (int) notes.get(0).get("nodeTime") / 1000);

        click(player, R.id.view_take_note_mask);
        note = shownDialog();
        ((TextView) note.findViewById(R.id.editText)).setText(repeat('记', 501));
        note.findViewById(R.id.btn_save).performClick();
        assertEquals("内容不能超过500字", toast());
        assertEquals(1, rowsOf("notes", SERVER.state().userByPhone(phone).id).size());
    }

    // ---- comments ----

    @Test
    public void commentOnALessonAndReplyAnonymously() {
        String author = newUser(0);
        // The nickname is set on the server's user so the second user's comment list has a known
        // name to show.
        SERVER.state().userByPhone(author).nickName = "评论者甲";
        LessonAudioPlayerActivity player = openLesson(logIn(author, "123456"), 0, COURSE_1, LESSON_1).get();
        Dialog dialog = commentDialog(player);
        dialog.findViewById(R.id.btn).performClick();
        assertEquals("请输入内容", toast());
        EditText input = dialog.findViewById(R.id.editText);
        input.setText(repeat('评', 501));
        dialog.findViewById(R.id.btn).performClick();
        assertEquals("内容不能超过500字", toast());
        assertTrue(dialog.isShowing());
        // A rejected comment keeps all 501 characters in the input instead of trimming it.
        assertEquals(501, input.length());

        input.setText("第一讲的案例很实用");
        dialog.findViewById(R.id.btn).performClick();
        assertEquals("评论成功", toast());
        assertFalse(dialog.isShowing());
        // A posted comment clears the input and closes the dialog.
        assertEquals("", input.getText().toString());
        Map<String, Object> comment = rowsOf("comments", SERVER.state().userByPhone(author).id).get(0);
        assertEquals(101, comment.get("contentId"));
        // The first comment was left with the anonymous box unchecked, stored as 0.
        assertEquals(0, comment.get("isAnonymity"));

        String replier = newUser(0);
        Index index = logIn(replier, "123456");
        // A second user opens the same lesson and finds the first comment, which the list loads
        // asynchronously.
        LessonAudioPlayerActivity other = openLesson(index, 0, COURSE_1, LESSON_1).get();
        RecyclerView comments = commentList(other);
        waitFor(() -> commentRow(comments, "第一讲的案例很实用") != null);
        View row = commentRow(comments, "第一讲的案例很实用");
        assertEquals("评论者甲", text(row, R.id.txt_name));
        assertEquals("第一讲的案例很实用", text(row, R.id.txt_comment));
        row.findViewById(R.id.txt_reply).performClick();
        waitFor(() -> shownDialog() != null);
        Dialog reply = shownDialog();
        ((CheckBox) reply.findViewById(R.id.checkbox)).setChecked(true);
        ((EditText) reply.findViewById(R.id.editText)).setText("同意，受益匪浅");
        reply.findViewById(R.id.btn).performClick();
        assertEquals("回复成功", toast());
        Map<String, Object> saved = rowsOf("comments", SERVER.state().userByPhone(replier).id).get(0);
        // The reply is stored as a child of the first comment, and checking the box stores
        // isAnonymity as 1.
        assertEquals(comment.get("id"), saved.get("parentId"));
        assertEquals(1, saved.get("isAnonymity"));

        // Opened again from the centre button, the lesson's comments show the anonymous reply.
        click(index, R.id.bottom_center_btn);
        LessonAudioPlayerActivity again = start(LessonAudioPlayerActivity.class, nextScreen(index, LessonAudioPlayerActivity.class));
        RecyclerView list = commentList(again);
        waitFor(() -> commentRow(list, "第一讲的案例很实用") != null);
        // Replies sit in a nested RecyclerView inside the comment row, which also needs its own
        // layout pass.
        RecyclerView replies = commentRow(list, "第一讲的案例很实用").findViewById(R.id.recycler);
        layOut(replies);
        assertEquals(1, replies.getChildCount());
        // An anonymous reply shows a fixed anonymous label instead of the replier's name.
        assertEquals("匿名用户 :", find(replies.getChildAt(0), TextView.class).getText().toString());
    }

    // ---- paid questions to the lecturer ----

    @Test
    public void askTheLecturerAPaidQuestionAndPayWithTheBalance() {
        // A balance of 50 covers the 9.9 price; after paying, 50 - 9.9 = 40.1 remains.
        String phone = newUser(50);
        LessonAudioPlayerActivity player = openLesson(logIn(phone, "123456"), 0, COURSE_1, LESSON_1).get();
        Dialog dialog = commentDialog(player);
        // txt_ask switches the dialog from commenting to asking: the price appears and the send
        // button's label changes.
        dialog.findViewById(R.id.txt_ask).performClick();
        TextView price = dialog.findViewById(R.id.txt_price);
        assertEquals(View.VISIBLE, price.getVisibility());
        assertEquals("￥9.9", price.getText().toString());
        assertEquals("提问", ((TextView) dialog.findViewById(R.id.btn)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editText)).setText("新品牌如何做定位？");
        // With a price above zero, sending records an unpaid question and opens the pay screen.
        dialog.findViewById(R.id.btn).performClick();

        Intent pay = nextScreen(player, PayActivity.class);
        assertEquals(9.9, pay.getDoubleExtra("amount", 0), 0.001);
        Map<String, Object> question = rowsOf("questions", SERVER.state().userByPhone(phone).id).get(0);
        // The question goes to the lecturer of the course, and the course is ondemand 1.
        assertEquals(1002, question.get("teacherId"));
        assertEquals(1, question.get("ondemandId"));
        assertEquals(0, question.get("paystatus"));
        // The pay screen gets the question's order id as its payment log id, which links the
        // payment to this question.
        assertEquals(question.get("orderId"), pay.getIntExtra("pay_log_id", 0));

        PayActivity payment = start(PayActivity.class, pay);
        // payWithBalance chooses the balance method and waits for the pay screen to close.
        payWithBalance(payment);
        assertTrue(payment.isFinishing());
        // The same row read earlier now shows the question as paid.
        assertEquals(1, question.get("paystatus"));
        assertEquals(40.1, SERVER.state().userByPhone(phone).balance, 0.001);
    }

    @Test
    public void aFreeQuestionNeedsNoPaymentAndTheLecturerCannotAskHimself() {
        String phone = newUser(0);
        // Page 2 of the course list holds a course whose question price is 0.
        LessonAudioPlayerActivity player = openLesson(logIn(phone, "123456"), 2, "销售团队管理快课", "第一节 目标管理").get();
        Dialog dialog = commentDialog(player);
        dialog.findViewById(R.id.txt_ask).performClick();
        // A price of zero shows as "￥0.0".
        assertEquals("￥0.0", ((TextView) dialog.findViewById(R.id.txt_price)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editText)).setText("目标怎么拆解到人？");
        dialog.findViewById(R.id.btn).performClick();
        assertEquals("提问成功", toast());
        // A free question is stored as already paid and opens no pay screen.
        assertNoScreen(player, PayActivity.class);
        Map<String, Object> question = rowsOf("questions", SERVER.state().userByPhone(phone).id).get(0);
        assertEquals(1004, question.get("teacherId"));
        assertEquals(1, question.get("paystatus"));

        // The second log-in uses the account of COURSE_1's lecturer, so asking in that lesson is
        // refused with a toast and no payment starts.
        LessonAudioPlayerActivity own = openLesson(logIn("13800000002", "654321"), 0, COURSE_1, LESSON_1).get();
        Dialog ask = commentDialog(own);
        ask.findViewById(R.id.txt_ask).performClick();
        ((EditText) ask.findViewById(R.id.editText)).setText("自问自答");
        ask.findViewById(R.id.btn).performClick();
        assertEquals("不能向自己提问", toast());
        assertNoScreen(own, PayActivity.class);
    }

    // ---- the lesson details tab ----

    @Test
    public void lessonDetailsTabFollowsThePlayingLesson() {
        LessonAudioPlayerActivity player = openLesson(logIn(newUser(0), "123456"), 0, COURSE_1, LESSON_1).get();
        waitFor(() -> binder().isPlaying() && LESSON_1.equals(detailTitle(player)));
        // Page 0 of the player's pager is the details tab; its first row describes the playing
        // lesson.
        View details = pageOf(player, 0).getView();
        View row = ((RecyclerView) details.findViewById(R.id.recycler)).getChildAt(0);
        assertEquals("300次播放", text(row, R.id.txt_plays));
        assertEquals("2024-03-01 10:00:00", text(row, R.id.txt_date));
        WebView content = row.findViewById(R.id.txt_content);
        // The lesson text is loaded into a WebView, so the check reads the HTML last passed to
        // loadDataWithBaseURL.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("结合案例讲解品牌定位的方法与步骤"));
        View banner = details.findViewById(R.id.banner);
        // The banner appears only after its images arrive; the test expects two pages in its
        // pager.
        waitFor(() -> banner.getVisibility() == View.VISIBLE && find(banner, ViewPager.class).getAdapter().getCount() == 2);

        // Previous switches to LESSON_2, and the same details tab is reused for the new lesson's
        // play count and date.
        click(player, R.id.icon_previous);
        waitFor(() -> LESSON_2.equals(detailTitle(player)));
        // The row is read again because the list rebinds its first child for the new lesson.
        row = ((RecyclerView) details.findViewById(R.id.recycler)).getChildAt(0);
        assertEquals("260次播放", text(row, R.id.txt_plays));
        assertEquals("2024-03-02 10:00:00", text(row, R.id.txt_date));
    }

    // ---- the sleep-timer list ----

    @Test
    public void sleepTimerListInTheSettings() {
        Index index = logIn(newUser(0), "123456");
        // The fourth bottom tab holds the settings entry; idling lets the tab's fragment attach
        // before its button is clicked.
        click(index, R.id.bottom_btn4);
        shadowOf(Looper.getMainLooper()).idle();
        click(index, R.id.img_setting);
        SettingActivity settings = start(SettingActivity.class, nextScreen(index, SettingActivity.class));

        RecyclerView options = sleepTimerOptions(settings);
        // Seven options in a fixed order; the last one, at adapter position 6, is the 30-minute
        // timer.
        assertEquals(Arrays.asList("不开启", "播完当前声音", "播完2集声音", "播完3集声音", "10分钟后", "20分钟后", "30分钟后"),
                optionTexts(options, false));
        // With nothing chosen yet, only the first option, which turns the timer off, shows its
        // check mark.
        assertEquals(Arrays.asList("不开启"), optionTexts(options, true));
        // Choosing an option closes the dialog.
        options.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertNull(shownDialog());

        // Opening the list again shows the new choice checked, so the choice outlives the dialog.
        assertEquals(Arrays.asList("30分钟后"), optionTexts(sleepTimerOptions(settings), true));
    }

    // ---- helpers ----

    private static RecyclerView sleepTimerOptions(SettingActivity settings) {
        // The settings list is laid out first so the row with the sleep-timer label exists to be
        // clicked.
        RecyclerView list = settings.findViewById(R.id.recycler);
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.txt);
            if (label != null && "定时关闭".contentEquals(label.getText())) list.getChildAt(i).performClick();
        }
        // The options live in the dialog opened by that click and need their own layout pass
        // before rows can be read.
        RecyclerView options = find(shownDialog().getWindow().getDecorView(), RecyclerView.class);
        layOut(options);
        return options;
    }

    /** The options' texts, or only those showing the check mark. */
    private static List<String> optionTexts(RecyclerView options, boolean checkedOnly) {
        // A row counts as checked when its icon view is VISIBLE.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            if (!checkedOnly || row.findViewById(R.id.icon).getVisibility() == View.VISIBLE) texts.add(text(row, R.id.txt));
        }
        return texts;
    }

    /** The comment dialog, opened from the comment bar once the details tab has told the screen the question price. */
    private static Dialog commentDialog(Activity screen) {
        // The comment bar has to be on screen before it can be clicked.
        assertInWindow(screen.findViewById(R.id.input_comment));
        waitFor(() -> {
            // Clicking is retried until a dialog appears, as clicks made before the price is known
            // open nothing.
            click(screen, R.id.input_comment);
            return shownDialog() != null;
        });
        return shownDialog();
    }

    /** The row of the comment list showing this comment, or null. */
    static View commentRow(RecyclerView list, String comment) {
        // Rows are matched on the comment text; rows without a comment text view are passed over.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.txt_comment);
            if (tv != null && comment.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static RecyclerView commentList(FragmentActivity screen) {
        // Page 1 of the player's pager holds the comments.
        return pageOf(screen, 1).getView().findViewById(R.id.recycler);
    }

    static void payWithBalance(PayActivity payment) {
        RecyclerView methods = payment.findViewById(R.id.recycler);
        // The payment methods arrive from the server, so the list is polled until the adapter has
        // items.
        waitFor(() -> methods.getAdapter().getItemCount() > 0);
        layOut(methods);
        for (int i = 0; i < methods.getChildCount(); i++) {
            // Each row whose texts, gathered from all its TextViews, contain the balance label is
            // clicked.
            if (textsOf(methods.getChildAt(i)).contains("余额")) methods.getChildAt(i).performClick();
        }
        click(payment, R.id.btn);
        // Reading the toast here consumes the one the payment shows, so later toast checks in the
        // caller start clean.
        toast();
        waitFor(payment::isFinishing);
    }

    private static String textsOf(View root) {
        StringBuilder sb = new StringBuilder();
        // A TextView's own text is added before its children are walked, depth first.
        if (root instanceof TextView) sb.append(((TextView) root).getText());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) sb.append(textsOf(((ViewGroup) root).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The rows of this table of the stand-in's state that belong to the user. */
    static List<Map<String, Object>> rowsOf(String table, int userId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // Rows are collected while holding the state's lock, so the table cannot change during the
        // scan.
        synchronized (SERVER.state()) {
            for (Map<String, Object> row : SERVER.state().table(table)) {
                // Integer.valueOf makes the comparison with equals, which gives false instead of
                // failing when a row has no userId.
                if (Integer.valueOf(userId).equals(row.get("userId"))) rows.add(row);
            }
        }
        return rows;
    }

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(c);
        return sb.toString();
    }

    /** The screen goes off; returns the lock-screen player the app opens, or null. */
    private ActivityController<LockAudioActivity> screenOff() {
        // The screen-off broadcast makes the app send startService commands, which the service
        // only sees after deliverCommands.
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        deliverCommands();
        Intent next;
        // Started activities are drained until a LockAudioActivity intent is found; any other
        // intents read on the way are dropped.
        while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && LockAudioActivity.class.getName().equals(next.getComponent().getClassName())) {
                // setup() runs the lock screen through create, start and resume, and the commands
                // its start sends are then delivered.
                ActivityController<LockAudioActivity> lock = Robolectric.buildActivity(LockAudioActivity.class, next).setup();
                deliverCommands();
                return lock;
            }
        }
        return null;
    }

    /** The device hands the commands the app sent with startService to the running PlayerService. */
    private void deliverCommands() {
        // The first idle runs posted work so that any startService calls have been made before the
        // queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent command;
        while ((command = shadowOf(mApp).getNextStartedService()) != null) {
            if (PlayerService.class.getName().equals(command.getComponent().getClassName())) {
                // Every PlayerService intent goes to the one controller built in setUp, so
                // commands reach the same service the screens are bound to.
                mService.withIntent(command).startCommand(0, 1);
            }
        }
        // A second idle runs the work the commands posted, such as notification and screen
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger swipes from the left edge across the screen. */
    private static void swipeRight(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The swipe runs along the vertical middle of the window.
        float y = decor.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger goes down near the left edge at x = 10 and moves through 100 and 300 to 10
        // pixels short of the right edge.
        float[] xs = {10, 100, 300, decor.getWidth() - 10};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Each move is 20 ms after the previous, so the three moves land at 20, 40 and 60 ms,
            // before the up at 100 ms.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0);
            decor.dispatchTouchEvent(e);
            e.recycle();
        }
        MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0);
        decor.dispatchTouchEvent(up);
        up.recycle();
        // 400 ms of looper time lets the screen's reaction to the swipe finish before the caller
        // checks isFinishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The next screen of this class that is opened (passing over others, such as Index's start ad and permission prompts). */
    static Intent nextScreen(Activity activity, Class<? extends Activity> cls) {
        // A one-element array carries the found intent out of the lambda, which cannot assign a
        // local variable.
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Intents of other classes are consumed and dropped while searching, so a later call
            // will not see them again.
            while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** No screen of this class was opened. */
    static void assertNoScreen(Activity activity, Class<? extends Activity> cls) {
        // Idling first lets any screen start that was posted run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i;
        while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
            // Every started intent left on the activity is drained and checked, not just the next
            // one.
            assertFalse(i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()));
        }
    }

    /** The service plays this lesson's file and the notification and the details tab name it. */
    private void assertPlaying(LessonAudioPlayerActivity player, String title, String file) {
        // Idling first means the URL check right after a click reflects the switch already, while
        // the notification and details tab are polled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SERVER.host() + "/files/" + file, binder().getMusicUrl());
        waitFor(() -> binder().isPlaying() && title.equals(text(notification(), R.id.tv_title)));
        waitFor(() -> title.equals(detailTitle(player)));
    }

    /** The dialog on screen, or null. */
    static Dialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog counts only while showing, so a dismissed dialog reads as none.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static <T extends View> T find(View root, Class<T> cls) {
        // Depth-first search that returns the first view of the type, the root itself included, or
        // null.
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger taps this button of the player's notification. */
    private void tapNotification(int id) {
        // The notification view is inflated afresh by notification(), and the click on its button
        // runs only after the looper idles.
        notification().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lesson title the details tab shows. */
    private static String detailTitle(LessonAudioPlayerActivity player) {
        RecyclerView rv = pageOf(player, 0).getView().findViewById(R.id.recycler);
        layOut(rv);
        // An empty string while the list has no rows, so callers can poll with equals without a
        // null check.
        return rv.getChildCount() == 0 ? "" : text(rv.getChildAt(0), R.id.txt_title);
    }

    private PlayerService.PlayBinder binder() {
        // Each call asks the service for its binder and casts it to the service's PlayBinder,
        // whose methods the tests use to read and control playback.
        return (PlayerService.PlayBinder) mService.get().onBind(null);
    }

    /** The player's notification as the status bar draws it, or null when there is none. */
    private View notification() {
        shadowOf(Looper.getMainLooper()).idle();
        // The player's notification is posted with id 1.
        Notification n = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // The notification's contentView is inflated into a throwaway FrameLayout, giving a view
        // tree whose texts and buttons can be read and clicked.
        return n == null ? null : n.contentView.apply(mApp, new FrameLayout(mApp));
    }

    private static int playButtonOf(View notification) {
        // 0 means no notification, so polling with this helper waits rather than failing when the
        // notification is not posted yet.
        if (notification == null) return 0;
        ImageView button = notification.findViewById(R.id.btn_start);
        // The button's drawable is identified by the resource id it was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** The played time shows this second of the lesson (the screen refreshes it once a second). */
    private static void assertPlayedAbout(Activity player, int seconds) {
        String[] mmss = text(player, R.id.txt_time_played).split(":");
        // The shown time is mm:ss; "05:03" becomes 5 * 60 + 3 = 303 seconds.
        int shown = Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
        // The shown second may lag one behind the expected one because the screen refreshes once a
        // second, so for 303 both 302 and 303 pass.
        assertTrue("played " + shown, shown >= seconds - 1 && shown <= seconds);
    }

    /** A finger drags the seek bar to this position. */
    private static void drag(Activity player, int position) {
        SeekBar bar = player.findViewById(R.id.seekbar);
        // Setting the progress alone does not seek; the listener is then called with fromUser
        // true, as for a real drag, and the looper runs the seek.
        bar.setProgress(position);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, position, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String newUser(double balance) {
        State s = SERVER.state();
        synchronized (s) {
            // The number is 137 followed by eight digits: with sUsers becoming 3 and a nanoTime
            // remainder of 456, 3 + 456 * 1000 = 456003 gives 13700456003.
            String phone = String.format("137%08d", ++sUsers + (int) (System.nanoTime() % 1000) * 1000);
            // Every new user gets the password 123456, which the tests then log in with.
            User u = s.addUser(phone, "123456");
            u.balance = balance;
            return phone;
        }
    }

    /** From the home page's course link through the course list and the course's lessons to the player. */
    private static ActivityController<LessonAudioPlayerActivity> openLesson(Index index, int page, String course, String lesson) {
        // The home page's course link appears only after the page loads, so the looper is advanced
        // in 20 ms steps until it exists.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return index.findViewById(R.id.txt_fast_course_more) != null;
        });
        click(index, R.id.txt_fast_course_more);
        CourseActivity courses = start(CourseActivity.class, nextScreen(index, CourseActivity.class));
        // page chooses the course category tab whose list holds the course.
        RecyclerView list = pageOf(courses, page).getView().findViewById(R.id.recycler);
        waitFor(() -> rowWithText(list, course) >= 0);
        // The course lists react to touches, so the row is touched instead of clicked.
        touchRow(list, rowWithText(list, course));
        CourseDetailActivity detail = start(CourseDetailActivity.class, nextScreen(courses, CourseDetailActivity.class));
        // The course detail screen uses a different pager id; page 1 of it lists the lessons.
        RecyclerView lessons = pageOf(detail, R.id.vp_main_container, 1).getView().findViewById(R.id.recycler);
        waitFor(() -> rowWithText(lessons, lesson) >= 0);
        // The player reads the lecturer that the course details store when they arrive.
        waitForRequests();
        // The row is found by adapter position, which is what rowWithText returns.
        lessons.findViewHolderForAdapterPosition(rowWithText(lessons, lesson)).itemView.performClick();
        Intent intent = nextScreen(detail, LessonAudioPlayerActivity.class);
        // Toasts from the screens passed on the way are cleared, so toast checks in the tests see
        // only the player's.
        ShadowToast.reset();
        return Robolectric.buildActivity(LessonAudioPlayerActivity.class, intent).setup();
    }

    /** The fragment on this page of the screen's pager (view_paper, or the id given). */
    static Fragment pageOf(FragmentActivity activity, int page) {
        // Most screens use the view_paper pager, so this overload supplies that id.
        return pageOf(activity, R.id.view_paper, page);
    }

    static Fragment pageOf(FragmentActivity activity, int pagerId, int page) {
        ((ViewPager) activity.findViewById(pagerId)).setCurrentItem(page);
        final Fragment[] found = new Fragment[1];
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<item id>"; the
        // wait lasts until the fragment exists and has a view.
        waitFor(() -> (found[0] = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pagerId + ":" + page)) != null && found[0].getView() != null);
        return found[0];
    }

    /** Adapter position of the row showing this title, or -1. */
    static int rowWithText(RecyclerView rv, String text) {
        // Returns the adapter position, not the child index, so the result can go straight to
        // findViewHolderForAdapterPosition.
        layOut(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.txt_title);
            if (tv != null && text.contentEquals(tv.getText())) return rv.getChildAdapterPosition(rv.getChildAt(i));
        }
        return -1;
    }

    static List<String> titles(RecyclerView rv) {
        layOut(rv);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.txt_title);
            // Only rows with a title view are collected, in child order from the top.
            if (tv != null) list.add(tv.getText().toString());
        }
        return list;
    }

    static void layOut(RecyclerView rv) {
        // Without a measured size the list binds no children; 1080 by 4000 pixels, exact, is tall
        // enough for every list these tests read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
    }

    /** Taps a row as a finger does (the course lists listen to touches). */
    static void touchRow(RecyclerView rv, int position) {
        layOut(rv);
        // The row is touched at its centre, with the up 50 ms after the down.
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        // Events go to the RecyclerView, so its own touch handling sees them as it would a real
        // tap.
        rv.dispatchTouchEvent(down);
        rv.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    static String text(Activity activity, int id) {
        // Throws if the id is missing or not a TextView; callers only pass ids of text views.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        // Same lookup inside a view tree instead of an activity, used for notification views and
        // list rows.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

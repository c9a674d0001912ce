/*
 * Drives the app's live-course screens end to end under Robolectric: a viewer browsing the live
 * and on-demand lists, buying the live course, watching a lesson on air, counting down to one,
 * replaying a finished one, and a writer pushing a live lesson. Each test logs in, walks screens
 * through PlayerTest helpers such as nextScreen and pageOf, and checks views, toasts and rows in
 * the shared SERVER state. Tests that need extra lessons add them to SERVER's catalogue with
 * addLesson and remove them in a finally block, so later tests see the catalogue unchanged.
 * Catalogue edits and liveStatus reads all hold the SERVER.state() monitor.
 */
package com.caldalix.salesandmarket;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalix.salesandmarket.player.LessonAudioPlayerActivity;
import com.caldalix.salesandmarket.streaming.activity.LiveStreamingActivity;
import com.caldalix.salesandmarket.streaming.activity.NEVideoPlayerActivity;
import com.caldalix.salesandmarket.streaming.activity.StreamingPlaybackActivity;
import com.caldalix.salesandmarket.ui.ConfirmCourseOrderActivity;
import com.caldalix.salesandmarket.ui.CourseDetailActivity;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.PayActivity;
import com.caldalix.salesandmarket.ui.StreamingActivity;
import com.caldalix.salesandmarket.ui.WriterStreamingCourseListActivity;
import com.caldalix.salesandmarket.ui.WriterStreamingLessonListActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import static com.caldalix.salesandmarket.PlayerTest.find;
import static com.caldalix.salesandmarket.PlayerTest.layOut;
import static com.caldalix.salesandmarket.PlayerTest.newUser;
import static com.caldalix.salesandmarket.PlayerTest.nextScreen;
import static com.caldalix.salesandmarket.PlayerTest.pageOf;
import static com.caldalix.salesandmarket.PlayerTest.rowWithText;
import static com.caldalix.salesandmarket.PlayerTest.text;
import static com.caldalix.salesandmarket.PlayerTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Watching a live lesson, its replay, the live and on-demand lists, and a writer
 * broadcasting a live lesson.
 */
public class LiveTest extends AppTest {

    /**
     * Title of the live course; used to find its row in the live list and the writer's course
     * list, and by buy to know the course page has loaded.
     */
    private static final String LIVE_COURSE = "直播：新零售时代的门店增长";

    /**
     * The application under test; it holds the granted permissions, gives the telephony service
     * and receives the screen broadcasts.
     */
    private Application mApp;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with storage and phone-state permissions
        // already granted and adds camera and microphone itself when needed.
        mApp = RuntimeEnvironment.getApplication();
        // The user allowed storage (players and the writer's recording) and the phone state (calls pause a live stream).
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    // ---- the live and on-demand lists ----

    @Test
    public void browseTheLiveAndOnDemandLists() {
        // Index screen after logging in a new user; openStreaming taps the live tile to reach the
        // streaming lists.
        Index index = logIn(newUser(0), "123456");
        StreamingActivity streaming = openStreaming(index);

        // Page 0 of the streaming pager is the on-demand list and page 1 is the live list; each is
        // checked against the catalogue's courses with the matching classtype.
        RecyclerView onDemand = pageOf(streaming, 0).getView().findViewById(R.id.recycler);
        // The adapter fills the list later, so the test waits until a known course row is present
        // before it compares titles.
        waitFor(() -> rowWithText(onDemand, "品牌营销实战十二讲") >= 0);
        // Sets are compared, so row order and repeated titles do not matter, but a missing or
        // extra course fails.
        assertEquals(catalogueCourses(0), new HashSet<>(titles(onDemand)));
        // A set of one value means every on-demand row shows the same subscribe label, whatever
        // the row count.
        assertEquals(new HashSet<>(Arrays.asList("订阅")), new HashSet<>(texts(onDemand, R.id.txt_subscribe)));
        RecyclerView live = pageOf(streaming, 1).getView().findViewById(R.id.recycler);
        waitFor(() -> rowWithText(live, LIVE_COURSE) >= 0);
        assertEquals(catalogueCourses(1), new HashSet<>(titles(live)));
        // rowWithText gives a child index here, so getChildAt returns the laid-out row of the live
        // course.
        View row = live.getChildAt(rowWithText(live, LIVE_COURSE));
        assertEquals("订阅", text(row, R.id.txt_subscribe));
        assertEquals("￥29.0", text(row, R.id.txt_price));
        assertEquals("李华", text(row, R.id.txt_teacher));

        // A live course lists its lessons with their state.
        row.findViewById(R.id.constraint_container).performClick();
        // The live course must be opened with is_streaming_course true; the on-demand one below is
        // checked for false, with the opposite default so a missing extra fails both ways.
        Intent liveDetail = nextScreen(streaming, CourseDetailActivity.class);
        assertTrue(liveDetail.getBooleanExtra("is_streaming_course", false));
        RecyclerView lessons = lessonList(start(CourseDetailActivity.class, liveDetail), "第三场 会员复购");
        // labels reads the state label of each titled lesson in the order given, so the three
        // seeded lessons must show three different states in that order.
        assertEquals(Arrays.asList("已结束", "进行中", "未开始"), labels(lessons, R.id.txt_finished, "第一场 门店引流", "第二场 门店转化", "第三场 会员复购"));

        // An on-demand course keeps its download buttons and plays its trial lesson.
        pageOf(streaming, 0);
        // Returning to page 0 first brings the on-demand list back before one of its rows is
        // clicked.
        onDemand.getChildAt(rowWithText(onDemand, "品牌营销实战十二讲")).findViewById(R.id.constraint_container).performClick();
        Intent courseDetail = nextScreen(streaming, CourseDetailActivity.class);
        assertFalse(courseDetail.getBooleanExtra("is_streaming_course", true));
        CourseDetailActivity detail = start(CourseDetailActivity.class, courseDetail);
        RecyclerView courseLessons = lessonList(detail, "第一讲 品牌定位");
        View first = courseLessons.findViewHolderForAdapterPosition(rowWithText(courseLessons, "第一讲 品牌定位")).itemView;
        // An on-demand lesson hides the state label that live lessons show and keeps its download
        // icon.
        assertEquals(View.GONE, first.findViewById(R.id.txt_finished).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.icon_download).getVisibility());
        first.performClick();
        // Clicking the trial lesson must start the audio player; nextScreen fails the test
        // otherwise.
        nextScreen(detail, LessonAudioPlayerActivity.class);
    }

    // ---- watching a live lesson ----

    @Test
    public void watchALiveLessonOnAir() {
        // Buying first matters: lesson rows of the live course open the player only after the
        // subscription has been paid.
        CourseDetailActivity detail = liveCourse(logIn(newUser(100), "123456"));
        buy(detail);
        RecyclerView lessons = lessonList(detail, "第二场 门店转化");
        lessons.findViewHolderForAdapterPosition(rowWithText(lessons, "第二场 门店转化")).itemView.performClick();
        Intent intent = nextScreen(detail, NEVideoPlayerActivity.class);
        // The player receives the lesson's pull URL, taken from the seeded lesson with hourId 502.
        assertEquals("rtmp://v502.live.126.net/live/c502", intent.getStringExtra("videoPath"));
        // setup drives the activity through create, start and resume, so the player begins
        // connecting as soon as it returns.
        ActivityController<NEVideoPlayerActivity> screen = Robolectric.buildActivity(NEVideoPlayerActivity.class, intent).setup();
        NEVideoPlayerActivity live = screen.get();
        try {
            // mVideoView is read directly; the stream counts as started only when it reports
            // playing.
            waitFor(() -> live.mVideoView.isPlaying());
            assertEquals("c502", text(live, R.id.file_name));
            // Resolves to the find declared in this class, which takes precedence over the
            // statically imported one; it searches the whole window for a pause button.
            assertEquals("暂停", find(live.findViewById(R.id.video_view).getRootView(), ImageButton.class, "暂停").getContentDescription());
            // A lesson already on air shows no countdown and shows the banner instead.
            assertEquals(View.GONE, live.findViewById(R.id.countdown1).getVisibility());
            View banner = live.findViewById(R.id.banner);
            assertEquals(View.VISIBLE, banner.getVisibility());

            // A call stops the stream and it is joined again when the call ends; the screen going off does not stop it.
            TelephonyManager phone = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
            // A ringing call must stop the stream; idling the main looper lets the call-state
            // listener run before the check.
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(live.mVideoView.isPlaying());
            // Back to idle, the stream is joined again, which can take several looper turns, so
            // the test waits instead of asserting at once.
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
            waitFor(() -> live.mVideoView.isPlaying());
            // Screen off must leave the stream running; screen on is sent afterwards so the player
            // is not left believing the screen is off.
            mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(live.mVideoView.isPlaying());
            mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));

            // Questions to the lecturer go as in the audio player, at the lecturer's price.
            Dialog dialog = commentDialog(live);
            dialog.findViewById(R.id.txt_ask).performClick();
            // The question price shown in the dialog and the amount passed to PayActivity are both
            // 9.9; doubles are compared within 0.001.
            assertEquals("￥9.9", ((TextView) dialog.findViewById(R.id.txt_price)).getText().toString());
            ((EditText) dialog.findViewById(R.id.editText)).setText("直播里的案例能分享资料吗？");
            dialog.findViewById(R.id.btn).performClick();
            Intent pay = nextScreen(live, PayActivity.class);
            assertEquals(9.9, pay.getDoubleExtra("amount", 0), 0.001);

            // The exit button finishes the activity; finishing alone does not stop playback, which
            // is checked after destroy.
            click(live, R.id.player_exit);
            assertTrue(live.isFinishing());
        } finally {
            // Tears the player down in finally so a failed assertion does not leave a playing
            // activity behind for the next test.
            screen.pause().stop().destroy();
        }
        // After pause, stop and destroy the video view must no longer report playing.
        assertFalse(live.mVideoView.isPlaying());
    }

    @Test
    public void aLessonNotYetOnAirCountsDownToItsStart() {
        // 48 hours plus 60 minutes from now: 49 hours, or 176,400,000 ms; once a few seconds pass
        // the countdown reads 2 days, 0 hours, 59 minutes, which the checks below expect.
        long inTwoDays = System.currentTimeMillis() + (48 * 60 + 60) * 60 * 1000L;
        // Formatted in the JVM's default time zone, the same clock the app reads when it parses
        // the start time back.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(inTwoDays));
        // hourId 591 with type 0 and live status "0"; the start time two days ahead keeps it in
        // the not-started state.
        JsonObject lesson = addLesson(591, 0, "第四场 新店开业", "0", start);
        try {
            CourseDetailActivity detail = liveCourse(logIn(newUser(100), "123456"));
            buy(detail);
            RecyclerView lessons = lessonList(detail, "第四场 新店开业");
            // The seeded third session and the new fourth show the same not-started label in the
            // list.
            assertEquals(Arrays.asList("未开始", "未开始"), labels(lessons, R.id.txt_finished, "第三场 会员复购", "第四场 新店开业"));

            ActivityController<NEVideoPlayerActivity> screen = watch(detail, lessons, "第四场 新店开业");
            NEVideoPlayerActivity live = screen.get();
            View countdown = live.findViewById(R.id.countdown1);
            // Waiting for the minute field to read 59 means the countdown has started ticking; day
            // and hour are then read once.
            waitFor(() -> "59".equals(text(countdown, R.id.txt_minute_value)));
            assertEquals("02", text(countdown, R.id.txt_day_value));
            assertEquals("00", text(countdown, R.id.txt_hour_value));
            assertEquals(View.VISIBLE, countdown.getVisibility());
            // Before its start time the lesson must not be playing at all.
            assertFalse(live.mVideoView.isPlaying());
            // The first player is destroyed before the second opens, so only one stream is alive
            // at a time.
            screen.pause().stop().destroy();

            // The third session's start time has passed: its countdown ends at once and the stream starts.
            screen = watch(detail, lessons, "第三场 会员复购");
            NEVideoPlayerActivity started = screen.get();
            waitFor(() -> started.mVideoView.isPlaying());
            assertEquals(View.GONE, started.findViewById(R.id.countdown1).getVisibility());
            assertEquals(View.VISIBLE, started.findViewById(R.id.banner).getVisibility());
            screen.pause().stop().destroy();
        } finally {
            // Removing the added lesson in finally keeps the catalogue as other tests expect it,
            // even when an assertion fails.
            removeLesson(lesson);
        }
    }

    // ---- the replay of a finished lesson ----

    @Test
    public void watchTheReplayOfAFinishedLesson() {
        // The player is expected to load each segment from the server host joined with its
        // relative path.
        String first = SERVER.host() + "/files/lesson592-1.mp4";
        String second = SERVER.host() + "/files/lesson592-2.mp4";
        // Live status "4" makes the lesson show the same label as the seeded finished first
        // session, which routes it to the replay screen.
        JsonObject lesson = addLesson(592, 0, "第五场 复盘答疑", "4", "2024-04-22 19:00:00");
        // Two comma-separated relative paths become the two replay segments listed below.
        lesson.addProperty("videoUrl", "/files/lesson592-1.mp4,/files/lesson592-2.mp4");
        try {
            String phone = newUser(100);
            CourseDetailActivity detail = liveCourse(logIn(phone, "123456"));
            buy(detail);
            RecyclerView lessons = lessonList(detail, "第五场 复盘答疑");
            assertEquals(Arrays.asList("已结束", "已结束"), labels(lessons, R.id.txt_finished, "第一场 门店引流", "第五场 复盘答疑"));
            lessons.findViewHolderForAdapterPosition(rowWithText(lessons, "第五场 复盘答疑")).itemView.performClick();
            Intent intent = nextScreen(detail, StreamingPlaybackActivity.class);
            ActivityController<StreamingPlaybackActivity> screen = Robolectric.buildActivity(StreamingPlaybackActivity.class, intent).setup();
            StreamingPlaybackActivity replay = screen.get();
            JzvdStd video = replay.findViewById(R.id.video_player);

            RecyclerView segments = pageOf(replay, 0).getView().findViewById(R.id.recycler);
            // The first segment loads on its own; the player stays in the preparing state because
            // nothing is actually decoded in the test.
            waitFor(() -> first.equals(video.getCurrentUrl()));
            assertEquals(Jzvd.CURRENT_STATE_PREPARING, video.currentState);
            // Both segments are listed, and only the first has the chosen colour; after clicking
            // the second, only the second has it.
            assertEquals(Arrays.asList("第1段", "第2段"), segmentTexts(segments, false));
            assertEquals(Arrays.asList("第1段"), segmentTexts(segments, true));
            segments.getChildAt(1).performClick();
            waitFor(() -> second.equals(video.getCurrentUrl()));
            assertEquals(Jzvd.CURRENT_STATE_PREPARING, video.currentState);
            assertEquals(Arrays.asList("第2段"), segmentTexts(segments, true));

            // The details and comments tabs are those of the audio player.
            RecyclerView details = pageOf(replay, 1).getView().findViewById(R.id.recycler);
            // The details tab fills asynchronously, so the test waits for adapter rows, then lays
            // the list out before reading the first child.
            waitFor(() -> rowCount(details) > 0);
            layOut(details);
            assertEquals("第五场 复盘答疑", text(details.getChildAt(0), R.id.txt_title));
            Dialog dialog = commentDialog(replay);
            dialog.findViewById(R.id.txt_ask).performClick();
            assertEquals("￥9.9", ((TextView) dialog.findViewById(R.id.txt_price)).getText().toString());
            // Switching back to the comment tab after peeking at the ask price makes the send
            // button post a free comment instead of a paid question.
            dialog.findViewById(R.id.txt_comment).performClick();
            ((EditText) dialog.findViewById(R.id.editText)).setText("回放很清晰");
            dialog.findViewById(R.id.btn).performClick();
            assertEquals("评论成功", toast());
            // The comment is stored against the lesson, so its contentId equals the lesson's
            // hourId, 592.
            assertEquals(592, PlayerTest.rowsOf("comments", SERVER.state().userByPhone(phone).id).get(0).get("contentId"));
            // After a reply, a comment from the bar is a new comment again, not another reply.
            RecyclerView comments = pageOf(replay, 2).getView().findViewById(R.id.recycler);
            waitFor(() -> PlayerTest.commentRow(comments, "回放很清晰") != null);
            // Tapping reply on that comment opens a separate reply dialog from the comments tab.
            PlayerTest.commentRow(comments, "回放很清晰").findViewById(R.id.txt_reply).performClick();
            waitFor(() -> PlayerTest.shownDialog() != null);
            Dialog reply = PlayerTest.shownDialog();
            ((EditText) reply.findViewById(R.id.editText)).setText("补充一点");
            reply.findViewById(R.id.btn).performClick();
            assertEquals("回复成功", toast());
            Dialog again = commentDialog(replay);
            ((EditText) again.findViewById(R.id.editText)).setText("期待下一场");
            again.findViewById(R.id.btn).performClick();
            assertEquals("评论成功", toast());
            List<Map<String, Object>> mine = PlayerTest.rowsOf("comments", SERVER.state().userByPhone(phone).id);
            // The newest comment of this user has parentId 0, so the bar did not keep the reply
            // target from the previous step.
            assertEquals(0, mine.get(mine.size() - 1).get("parentId"));
            screen.pause().stop().destroy();
        } finally {
            removeLesson(lesson);
        }
    }

    // ---- a writer broadcasting a live lesson ----

    @Test
    public void aWriterBroadcastsALiveLesson() {
        // Type 0 is the video lesson and type 1 the sound-only one, as the pusher's layout checks
        // below show.
        JsonObject video = addLesson(593, 0, "第六场 视频直播", "0", "2024-05-01 19:00:00");
        JsonObject audio = addLesson(594, 1, "第七场 语音直播", "0", "2024-05-08 19:00:00");
        try {
            // Logs in the writer account, whose user centre offers the live entry.
            Index index = logIn("13800000002", "654321");
            click(index, R.id.bottom_btn4);
            Intent intent = writerLessons(index);
            // The lesson list is opened for course 5, the same ondemandId addLesson gives every
            // added lesson.
            assertEquals(5, intent.getIntExtra("COURSE_ID", 0));

            // Camera and microphone are asked for when the list opens; a lesson tapped before they are allowed does nothing.
            WriterStreamingLessonListActivity lessons = start(WriterStreamingLessonListActivity.class, intent);
            RecyclerView list = lessons.findViewById(R.id.recycler);
            waitFor(() -> rowWithLabel(list, "第七场 语音直播") != null);
            // Before permissions are answered, tapping a lesson shows a toast and opens no pusher.
            tapLesson(list, "第七场 语音直播");
            assertEquals("请先允许app所需要的权限", toast());
            assertNoLiveScreen(lessons);
            // A dismissed request is answered with no results and allows nothing.
            lessons.onRequestPermissionsResult(shadowOf(lessons).getLastRequestedPermission().requestCode, new String[0], new int[0]);
            tapLesson(list, "第七场 语音直播");
            assertNoLiveScreen(lessons);
            allowCameraAndMicrophone(lessons);

            // With permissions allowed, a lesson that has already ended is refused with a toast.
            tapLesson(list, "第一场 门店引流");
            assertEquals("直播课程已结束，请联系管理员进行修改", toast());

            // A sound-only lesson goes straight to the pusher.
            tapLesson(list, "第七场 语音直播");
            ActivityController<LiveStreamingActivity> pusher = Robolectric.buildActivity(LiveStreamingActivity.class,
                    nextScreen(lessons, LiveStreamingActivity.class)).setup();
            LiveStreamingActivity live = pusher.get();
            // A sound-only lesson runs in portrait, hides the camera preview and the filter
            // button, and shows the course image instead.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
            assertEquals(View.GONE, live.findViewById(R.id.live_preview).getVisibility());
            assertEquals(View.VISIBLE, live.findViewById(R.id.img_live_course).getVisibility());
            assertEquals(View.GONE, live.findViewById(R.id.btn_filter).getVisibility());
            // addLesson leaves endtime empty, so the time label ends right after the dash.
            assertEquals("直播时间：2024-05-08 19:00:00 - ", text(live, R.id.txt_live_time));
            click(live, R.id.btn_push);
            // Pushing switches the status label and the button text, and the server's live status
            // for hourId 594 becomes "3".
            assertEquals("直播中", text(live, R.id.txt_live_status));
            assertEquals("结束直播", text(live, R.id.btn_push));
            waitFor(() -> "3".equals(liveStatus(594)));
            click(live, R.id.btn_push);
            // Ending asks for confirmation; after confirming, the push button is disabled and the
            // server status becomes "4".
            confirm("结束后本节课将标记为已结束，确定结束直播吗？");
            assertEquals("已结束", text(live, R.id.txt_live_status));
            assertFalse(live.findViewById(R.id.btn_push).isEnabled());
            waitFor(() -> "4".equals(liveStatus(594)));
            pusher.pause().stop().destroy();

            // The list still shows the lesson as not started; pushing it again is refused by the server.
            tapLesson(list, "第七场 语音直播");
            pusher = Robolectric.buildActivity(LiveStreamingActivity.class, nextScreen(lessons, LiveStreamingActivity.class)).setup();
            // Clears the recorded toasts so the check below sees the refusal and not an earlier
            // message.
            ShadowToast.reset();
            click(pusher.get(), R.id.btn_push);
            assertEquals("直播已结束", toast());
            assertEquals("4", liveStatus(594));
            pusher.pause().stop().destroy();

            // A video lesson asks for the camera and the orientation first.
            tapLesson(list, "第六场 视频直播");
            // A video lesson first shows two dialogs in turn; their choices lead to a landscape
            // pusher.
            clickInDialog(R.id.tv_open_album);
            clickInDialog(R.id.tv_landscape);
            Intent videoIntent = nextScreen(lessons, LiveStreamingActivity.class);
            assertTrue(videoIntent.getBooleanExtra("IS_LANDSCAPE", false));
            pusher = Robolectric.buildActivity(LiveStreamingActivity.class, videoIntent).setup();
            live = pusher.get();
            // The landscape choice reaches the pusher as IS_LANDSCAPE and sets the requested
            // orientation.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
            assertEquals(View.VISIBLE, live.findViewById(R.id.live_preview).getVisibility());
            assertEquals(View.VISIBLE, live.findViewById(R.id.btn_switch_camera).getVisibility());
            click(live, R.id.btn_filter);
            // A filter chosen once is shown as checked when the dialog opens again, and is then
            // chosen a second time.
            chooseInDialog("美白");
            click(live, R.id.btn_filter);
            assertEquals("美白", chosenInDialog());
            chooseInDialog("美白");
            click(live, R.id.btn_push);
            waitFor(() -> "3".equals(liveStatus(593)));
            // Back while live asks before leaving; confirming finishes the screen and the server
            // status turns to "4".
            live.onBackPressed();
            confirm("正在直播，确定结束直播并退出吗？");
            assertTrue(live.isFinishing());
            waitFor(() -> "4".equals(liveStatus(593)));
            pusher.pause().stop().destroy();
        } finally {
            // Both added lessons are removed in finally, whatever failed above.
            removeLesson(video);
            removeLesson(audio);
        }
    }

    @Test
    public void aLessonWithoutAUsablePushAddressCannotBeBroadcast() {
        // An empty vcloudChannel gives this lesson no push address.
        JsonObject none = addLesson(595, 1, "第八场 无推流地址", "0", "2024-05-15 19:00:00");
        none.addProperty("vcloudChannel", "");
        JsonObject other = addLesson(596, 1, "第九场 外部推流地址", "0", "2024-05-22 19:00:00");
        // A channel whose pushUrl is not the kind addLesson builds, with no cid or pull URL; it is
        // expected to get a different toast from the empty one.
        other.addProperty("vcloudChannel", "{\"pushUrl\":\"rtmp://push.example.com/live/c596\"}");
        // Camera and microphone are granted ahead, so taps reach the push address checks instead
        // of the permission toast.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        try {
            Index index = logIn("13800000002", "654321");
            click(index, R.id.bottom_btn4);
            WriterStreamingLessonListActivity lessons = start(WriterStreamingLessonListActivity.class,
                    writerLessons(index));
            RecyclerView list = lessons.findViewById(R.id.recycler);
            waitFor(() -> rowWithLabel(list, "第九场 外部推流地址") != null);
            tapLesson(list, "第八场 无推流地址");
            // Each lesson gets its own message, and neither opens the pusher.
            assertEquals("无法获取推流地址", toast());
            tapLesson(list, "第九场 外部推流地址");
            assertEquals("请先设置正确的推流地址", toast());
            assertNoLiveScreen(lessons);
        } finally {
            removeLesson(none);
            removeLesson(other);
        }
    }

    // ---- helpers ----

    /** From the writer's user centre to the lesson list of the live course. */
    private static Intent writerLessons(Index index) {
        // The user centre's entry list is filled later, so the live entry is waited for before it
        // is clicked.
        RecyclerView entries = index.findViewById(R.id.recycler_1);
        waitFor(() -> rowWithLabel(entries, "我要直播") != null);
        rowWithLabel(entries, "我要直播").performClick();
        WriterStreamingCourseListActivity courses = start(WriterStreamingCourseListActivity.class,
                nextScreen(index, WriterStreamingCourseListActivity.class));
        RecyclerView courseList = courses.findViewById(R.id.recycler);
        waitFor(() -> rowWithLabel(courseList, LIVE_COURSE) != null);
        // The writer's course list must hold exactly the live course.
        assertEquals(Arrays.asList(LIVE_COURSE), labelsOf(courseList));
        rowWithLabel(courseList, LIVE_COURSE).findViewById(R.id.constraint_container).performClick();
        return nextScreen(courses, WriterStreamingLessonListActivity.class);
    }

    /** The system's answer to the permission request: the writer allows camera and microphone. */
    private void allowCameraAndMicrophone(WriterStreamingLessonListActivity lessons) {
        // Reads the permissions the lesson list asked for on opening and requires camera and
        // microphone among them.
        String[] asked = shadowOf(lessons).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));
        // Grants them to the application too, so later permission checks agree with the result
        // delivered below.
        shadowOf(mApp).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Answers with the same request code as the request, marking every asked permission
        // granted.
        lessons.onRequestPermissionsResult(shadowOf(lessons).getLastRequestedPermission().requestCode, asked, granted);
    }

    private static void tapLesson(RecyclerView list, String title) {
        // Clicks the row's container, not the row itself, since the list's click handler sits on
        // the container.
        rowWithLabel(list, title).findViewById(R.id.constraint_container).performClick();
        // Idles the main looper so toasts and screen starts posted by the click happen before the
        // test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNoLiveScreen(WriterStreamingLessonListActivity lessons) {
        // Fails if the lesson list started LiveStreamingActivity.
        PlayerTest.assertNoScreen(lessons, LiveStreamingActivity.class);
    }

    /** The row of the list whose view txt shows this label, or null. */
    private static View rowWithLabel(RecyclerView list, String label) {
        // Lays out the list first so its children match the adapter's current rows.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView txt = list.getChildAt(i).findViewById(R.id.txt);
            // getText returns a CharSequence, so contentEquals compares the text without needing a
            // String; rows with no txt view are skipped.
            if (txt != null && label.contentEquals(txt.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static List<String> labelsOf(RecyclerView list) {
        layOut(list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView txt = list.getChildAt(i).findViewById(R.id.txt);
            if (txt != null) labels.add(txt.getText().toString());
        }
        return labels;
    }

    /** The lesson's live status on the server. */
    private static String liveStatus(int hourId) {
        // Null when no row for the hour exists; if several rows match, the last one read wins.
        String status = null;
        // Holds the same monitor addLesson and removeLesson use, so the table is not edited by
        // them while it is read.
        synchronized (SERVER.state()) {
            for (Map<String, Object> row : SERVER.state().table("liveStatus")) {
                // Matches only when the stored hourId is an Integer equal to hourId; a Long of the
                // same value would not match.
                if (Integer.valueOf(hourId).equals(row.get("hourId"))) status = String.valueOf(row.get("liveStatus"));
            }
        }
        return status;
    }

    /** Confirms the alert showing this message. */
    private static void confirm(String message) {
        AlertDialog alert = (AlertDialog) PlayerTest.shownDialog();
        // Fails if the shown alert carries another message, so the wrong prompt is never
        // confirmed.
        assertEquals(message, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's work posted to the main looper run before the caller checks
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickInDialog(int id) {
        PlayerTest.shownDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView choices() {
        // The shown dialog must be an AlertDialog with a list; the filter choices are read from
        // it.
        return ((AlertDialog) PlayerTest.shownDialog()).getListView();
    }

    private static void chooseInDialog(String item) {
        ListView choices = choices();
        for (int i = 0; i < choices.getCount(); i++) {
            // Items are compared by their string value; every matching item is clicked, the loop
            // does not stop at the first.
            if (item.equals(String.valueOf(choices.getItemAtPosition(i)))) {
                choices.performItemClick(choices.getChildAt(i), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String chosenInDialog() {
        ListView choices = choices();
        // Returns the item at the list's checked position, as the dialog shows it when reopened.
        return String.valueOf(choices.getItemAtPosition(choices.getCheckedItemPosition()));
    }

    /** Names of the catalogue's courses of this class type (0 on demand, 1 live), collections included. */
    private static Set<String> catalogueCourses(int classtype) {
        Set<String> names = new HashSet<>();
        // Reads the catalogue directly, so the expected set follows whatever courses it holds,
        // collections included.
        for (JsonElement e : SERVER.catalogue().list("courses")) {
            JsonObject course = e.getAsJsonObject();
            if (course.get("classtype").getAsInt() == classtype) names.add(course.get("name").getAsString());
        }
        return names;
    }

    private static List<String> texts(RecyclerView list, int id) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a view of this id add nothing, so the result can be shorter than the
            // list.
            TextView tv = list.getChildAt(i).findViewById(id);
            if (tv != null) texts.add(tv.getText().toString());
        }
        return texts;
    }

    /** The replay's segments, or only the one shown as chosen. */
    private List<String> segmentTexts(RecyclerView segments, boolean chosenOnly) {
        layOut(segments);
        // A segment counts as chosen when its text colour equals the yellow colour resource.
        int chosen = mApp.getResources().getColor(R.color.yellow);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < segments.getChildCount(); i++) {
            // Each segment row must itself be a TextView; the cast fails otherwise.
            TextView row = (TextView) segments.getChildAt(i);
            if (!chosenOnly || row.getCurrentTextColor() == chosen) list.add(row.getText().toString());
        }
        return list;
    }

    private static int rowCount(RecyclerView rv) {
        // An empty or not yet attached adapter counts as zero rows.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Taps a lesson of the course page and opens the live screen it leads to. */
    private static ActivityController<NEVideoPlayerActivity> watch(CourseDetailActivity detail, RecyclerView lessons, String title) {
        // Taps the lesson row, then builds the player from the intent the course page started.
        lessons.findViewHolderForAdapterPosition(rowWithText(lessons, title)).itemView.performClick();
        return Robolectric.buildActivity(NEVideoPlayerActivity.class, nextScreen(detail, NEVideoPlayerActivity.class)).setup();
    }

    /** The comment dialog, opened from the comment bar once the details tab has told the screen the question price. */
    private static Dialog commentDialog(android.app.Activity screen) {
        waitFor(() -> {
            // The click happens inside the condition so that each retry taps the bar again until a
            // dialog shows.
            click(screen, R.id.input_comment);
            return PlayerTest.shownDialog() != null;
        });
        return PlayerTest.shownDialog();
    }

    /** The live course's page, opened from the live tile's list. */
    private static CourseDetailActivity liveCourse(Index index) {
        StreamingActivity streaming = openStreaming(index);
        // The live list is page 1 of the streaming pager, as in the browsing test.
        RecyclerView live = pageOf(streaming, 1).getView().findViewById(R.id.recycler);
        waitFor(() -> rowWithText(live, LIVE_COURSE) >= 0);
        live.getChildAt(rowWithText(live, LIVE_COURSE)).findViewById(R.id.constraint_container).performClick();
        return start(CourseDetailActivity.class, nextScreen(streaming, CourseDetailActivity.class));
    }

    /** Subscribes to the course shown: confirm the order and pay it with the balance. */
    private static void buy(CourseDetailActivity detail) {
        // Waits until the page shows the live course's title, so the subscribe button belongs to
        // that course.
        waitFor(() -> LIVE_COURSE.equals(text(detail, R.id.txt_title)));
        assertEquals("订阅", text(detail, R.id.txt_subscribe));
        click(detail, R.id.txt_subscribe);
        ConfirmCourseOrderActivity confirm = start(ConfirmCourseOrderActivity.class, nextScreen(detail, ConfirmCourseOrderActivity.class));
        RecyclerView items = confirm.findViewById(R.id.rv);
        // Submitting before the order lists its item would send an empty order, so the test waits
        // for at least one row.
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() >= 1);
        click(confirm, R.id.btn_submit);
        PlayerTest.payWithBalance(start(PayActivity.class, nextScreen(confirm, PayActivity.class)));
        // The subscription is done once the course page's subscribe label changes after payment.
        waitFor(() -> "已订阅".equals(text(detail, R.id.txt_subscribe)));
    }

    /** A lesson of the live course added to the catalogue for one test. */
    private static JsonObject addLesson(int hourId, int type, String title, String liveStatus, String start) {
        JsonObject lesson = new JsonObject();
        lesson.addProperty("hourId", hourId);
        // ondemandId 5 ties the lesson to the live course, the course the writer's lesson list
        // opens with.
        lesson.addProperty("ondemandId", 5);
        lesson.addProperty("title", title);
        // sort equals hourId, so added lessons sort by their ids.
        lesson.addProperty("sort", hourId);
        lesson.addProperty("type", type);
        lesson.addProperty("videoUrl", "");
        lesson.addProperty("minute", 30);
        lesson.addProperty("second", 0);
        lesson.addProperty("hits", 0);
        lesson.addProperty("IsAudition", 0);
        lesson.addProperty("abstracts", title);
        lesson.addProperty("addTime", "2024-04-20 10:00:00");
        lesson.addProperty("liveStatus", liveStatus);
        // The channel JSON is built from hourId: for 593 the cid is c593, and the push and pull
        // URL paths both end in that cid.
        lesson.addProperty("vcloudChannel", "{\"cid\":\"c" + hourId + "\",\"pushUrl\":\"rtmp://p" + hourId
                + ".live.126.net/live/c" + hourId + "?wsSecret=stub\",\"rtmpPullUrl\":\"rtmp://v" + hourId
                + ".live.126.net/live/c" + hourId + "\"}");
        lesson.addProperty("starttime", start);
        lesson.addProperty("endtime", "");
        // Catalogue edits hold the SERVER.state() monitor, the one liveStatus reads under.
        synchronized (SERVER.state()) {
            SERVER.catalogue().add("lessons", lesson);
        }
        // Returned so a test can change its fields and later pass it to removeLesson.
        return lesson;
    }

    private static void removeLesson(JsonObject lesson) {
        synchronized (SERVER.state()) {
            // Removes the lesson object from the catalogue's lessons list under the same lock.
            SERVER.catalogue().list("lessons").remove(lesson);
        }
    }

    static <T extends View> T find(View root, Class<T> cls, String description) {
        // A null content description counts as empty text, so an empty description matches views
        // that have none.
        if (cls.isInstance(root) && description.contentEquals(root.getContentDescription() == null ? "" : root.getContentDescription())) {
            return cls.cast(root);
        }
        // Depth-first search: children are tried in order and the first match found is returned,
        // otherwise null.
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), cls, description);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static StreamingActivity openStreaming(Index index) {
        RecyclerView plates = index.findViewById(R.id.recycler_plate);
        waitFor(() -> {
            // Advancing the main looper 20 ms on each check lets the plate list load while the
            // test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return plates.getAdapter() != null && plates.getAdapter().getItemCount() > 0;
        });
        layOut(plates);
        for (int i = 0; i < plates.getChildCount(); i++) {
            // Clicks every plate whose label is the live tile's text; nextScreen then takes the
            // StreamingActivity it started.
            if ("直播".equals(text(plates.getChildAt(i), R.id.txt))) plates.getChildAt(i).performClick();
        }
        return start(StreamingActivity.class, nextScreen(index, StreamingActivity.class));
    }

    /** The lessons tab of a course, once it shows this lesson. */
    private static RecyclerView lessonList(CourseDetailActivity detail, String lesson) {
        // Page 1 of the course page's pager is the lessons tab.
        RecyclerView lessons = pageOf(detail, R.id.vp_main_container, 1).getView().findViewById(R.id.recycler);
        waitFor(() -> rowWithText(lessons, lesson) >= 0);
        return lessons;
    }

    /** The text of view id in the rows of these lessons. */
    private static List<String> labels(RecyclerView lessons, int id, String... titles) {
        List<String> list = new ArrayList<>();
        for (String title : titles) {
            // Labels come back in the order of the titles given, whatever order the rows have in
            // the list.
            list.add(text(lessons.findViewHolderForAdapterPosition(rowWithText(lessons, title)).itemView, id));
        }
        return list;
    }
}

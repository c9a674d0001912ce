/*
 * Robolectric tests of the writer screens, run against the server kept by the test harness
 * (SERVER), checking both what each screen shows and the rows that server stores. Each test signs
 * in through enter, which yields the home screen. Robolectric records started activities without
 * launching them, so each test reads the Intent a screen started (startedOf) and launches that
 * activity itself with start. Expected figures such as follower, donor and lesson counts are
 * computed from the server's tables through rows and SERVER.catalogue rather than written as
 * constants. The private helpers drive the column settings edit-and-return flow and the share
 * menu, and they deliver a simulated WeChat answer to WXEntryActivity.
 */
package com.caldalix.salesandmarket;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldalix.salesandmarket.stub.User;
import com.caldalix.salesandmarket.ui.CertifyActivity;
import com.caldalix.salesandmarket.ui.ChangeUserInfoActivity;
import com.caldalix.salesandmarket.ui.ColumnSettingActivity;
import com.caldalix.salesandmarket.ui.ColumnWorkbenchActivity;
import com.caldalix.salesandmarket.ui.CourseDetailActivity;
import com.caldalix.salesandmarket.ui.DonateActivity;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.PayActivity;
import com.caldalix.salesandmarket.ui.RewardRecordRewardMeActivity;
import com.caldalix.salesandmarket.ui.SalesRecordsActivity;
import com.caldalix.salesandmarket.ui.SettingActivity;
import com.caldalix.salesandmarket.ui.WriterAskListActivity;
import com.caldalix.salesandmarket.ui.WriterCourseListActivity;
import com.caldalix.salesandmarket.ui.WriterDetailActivity;
import com.caldalix.salesandmarket.ui.WriterDetailAsksFragment;
import com.caldalix.salesandmarket.ui.WriterDetailCoursesFragment;
import com.caldalix.salesandmarket.ui.WriterDetailInfoFragment2;
import com.caldalix.salesandmarket.ui.WritersActivity;
import com.caldalix.salesandmarket.wxapi.WXEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.caldalix.salesandmarket.AskTest.clickText;
import static com.caldalix.salesandmarket.AskTest.dialogMessage;
import static com.caldalix.salesandmarket.AskTest.dialogView;
import static com.caldalix.salesandmarket.AskTest.enter;
import static com.caldalix.salesandmarket.AskTest.fragment;
import static com.caldalix.salesandmarket.AskTest.myTab;
import static com.caldalix.salesandmarket.AskTest.newUser;
import static com.caldalix.salesandmarket.AskTest.openWriter;
import static com.caldalix.salesandmarket.AskTest.payWithBalance;
import static com.caldalix.salesandmarket.AskTest.plate;
import static com.caldalix.salesandmarket.AskTest.row;
import static com.caldalix.salesandmarket.AskTest.rows;
import static com.caldalix.salesandmarket.AskTest.tap;
import static com.caldalix.salesandmarket.AskTest.text;
import static com.caldalix.salesandmarket.AskTest.texts;
import static com.caldalix.salesandmarket.AskTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Writers and their columns: the expert list, a writer's page with its tabs, follow,
 * share and donors, column application and settings, a writer's own courses and sales. 王磊
 * (13800000003) and 陈静 (13800000004) are writers; what a user sees follows the user_type that
 * the user centre saves.
 */
public class WriterTest extends AppTest {

    /**
     * User id of the first writer in the class comment; writer-page intents carry it as writer_id
     * and the server's rows carry it as teacherId.
     */
    private static final int WANG_LEI = 1003;

    @Test
    public void browseTheExperts() {
        Index index = enter(newUser(0), "123456");
        WritersActivity writers = start(WritersActivity.class, plate(index, "专栏", WritersActivity.class));
        RecyclerView list = writers.findViewById(R.id.recycler);
        // The list loads from the server asynchronously, so the test polls until the second
        // writer's card has arrived before it reads any texts.
        waitFor(() -> texts(list).contains("陈静老师"));
        List<String> shown = texts(list);
        // Checks the order the server gives: another writer's card must come before the card of
        // writer 1003.
        assertTrue(shown.indexOf("李华老师") < shown.indexOf("王磊老师"));
        // row picks the card that holds the given text, and the card's own texts must include the
        // bio line and the published course count of 2.
        assertTrue(texts(row(list, "王磊老师")).containsAll(Arrays.asList(
                "二十年快消品渠道管理经验，曾任多家知名企业销售总监。", "已发布课程 : 2")));
        // The footer saying there is no more data means the whole list arrived in one page.
        assertTrue(shown.contains("没有更多数据"));

        tap(list, row(list, "王磊老师"));
        // The default of 0 makes the assertion fail if the tap started the detail screen without a
        // writer_id extra.
        assertEquals(WANG_LEI, startedOf(writers, WriterDetailActivity.class).getIntExtra("writer_id", 0));
    }

    @Test
    public void aWritersPageShowsCoursesProfileAndQuestions() {
        Index index = enter(newUser(0), "123456");
        WriterDetailActivity detail = openWriter(index, "王磊老师");
        waitFor(() -> "王磊老师".equals(text(detail, R.id.txt_name)));
        // Follower text is derived from the follows rows with teacherId 1003, so three such rows
        // must give "粉丝 3".
        assertEquals("粉丝 " + rows("follows", "teacherId", WANG_LEI).size(), text(detail, R.id.txt_followers));
        // donors counts distinct giving users, not reward rows, so a user who tipped twice adds
        // one.
        assertEquals("已拥有" + donors(WANG_LEI) + "位打赏人", text(detail, R.id.txt_count));

        // The courses tab is the one shown first, and it lists only some of this writer's courses;
        // the third title must not appear on it.
        RecyclerView courses = fragment(detail, WriterDetailCoursesFragment.class).getView().findViewById(R.id.recycler);
        waitFor(() -> texts(courses).contains("渠道管理与经销商激励"));
        assertTrue(texts(courses).contains("书苑：《大客户销售》精读"));
        assertFalse(texts(courses).contains("品牌营销实战十二讲"));
        // 更多 must open the full course list for the same writer, checked through writer_id before
        // that screen is started.
        clickText(courses, "更多");
        Intent more = startedOf(detail, WriterCourseListActivity.class);
        assertEquals(WANG_LEI, more.getIntExtra("writer_id", 0));
        WriterCourseListActivity all = start(WriterCourseListActivity.class, more);
        RecyclerView allList = all.findViewById(R.id.recycler);
        waitFor(() -> texts(allList).contains("渠道管理与经销商激励"));
        // The course's card must show the number of catalogue lessons whose ondemandId is 2; with
        // four such lessons it reads 已更新4课时.
        assertTrue(texts(row(allList, "渠道管理与经销商激励")).contains("已更新" + lessons(2) + "课时"));

        // Tabs are switched by clicking their title inside magic_indicator, and each profile row
        // reads "label : value".
        clickText(detail.findViewById(R.id.magic_indicator), "资料");
        RecyclerView profile = fragment(detail, WriterDetailInfoFragment2.class).getView().findViewById(R.id.recycler);
        waitFor(() -> texts(profile).contains("性别 : 男"));
        assertTrue(texts(profile).containsAll(Arrays.asList("昵称 : 王磊老师", "学历 : 本科", "行业 : 快消品")));

        clickText(detail.findViewById(R.id.magic_indicator), "问答");
        RecyclerView asks = fragment(detail, WriterDetailAsksFragment.class).getView().findViewById(R.id.recycler);
        // Counts paid questions (paystatus 1) to writer 1003 whose answertype is not "0";
        // String.valueOf makes a stored number 0 and a string "0" compare alike.
        int answered = 0;
        for (Map<String, Object> q : rows("questions", "teacherId", WANG_LEI, "paystatus", 1)) {
            if (!"0".equals(String.valueOf(q.get("answertype")))) answered++;
        }
        String header = "问答(" + answered + ")";
        waitFor(() -> texts(asks).contains(header));
        // The tab shows at most three questions plus its header row, so 5 answered gives 4 items
        // and 2 answered gives 3.
        assertEquals(Math.min(3, answered) + 1, asks.getAdapter().getItemCount());
        // Tapping the header opens the full question list, which must show two of the writer's
        // questions and leave out a third.
        row(asks, header).performClick();
        WriterAskListActivity askList = start(WriterAskListActivity.class, startedOf(detail, WriterAskListActivity.class));
        RecyclerView askRows = askList.findViewById(R.id.recycler);
        waitFor(() -> texts(askRows).contains("课程里讲的渠道扁平化适合区域小品牌吗？"));
        assertTrue(texts(askRows).contains("经销商压货严重，怎样调整渠道库存？"));
        assertFalse(texts(askRows).contains("新人销售第一个月应该重点练什么？"));
    }

    @Test
    public void followAndUnfollowAWriter() {
        String phone = newUser(0);
        User me = user(phone);
        Index index = enter(phone, "123456");
        WriterDetailActivity detail = openWriter(index, "陈静老师");
        waitFor(() -> "陈静老师".equals(text(detail, R.id.txt_name)));
        // A new user starts out not following, so the button offers 关注.
        assertEquals("关注", text(detail, R.id.btn_follow));

        click(detail, R.id.btn_follow);
        assertEquals("关注成功", toast());
        assertEquals("已关注", text(detail, R.id.btn_follow));
        // Following adds exactly one follows row keyed by this user and teacherId 1004, the second
        // writer's user id.
        assertEquals(1, rows("follows", "userId", me.id, "teacherId", 1004).size());

        click(detail, R.id.btn_follow);
        assertEquals("已取消关注", toast());
        assertEquals("关注", text(detail, R.id.btn_follow));
        // Unfollowing must remove the row, not just flag it, since the count drops back to 0.
        assertEquals(0, rows("follows", "userId", me.id, "teacherId", 1004).size());
    }

    @Test
    public void aWriterOnHisOwnPageCannotFollowDonateOrAsk() {
        // Signs in as the first writer, so the page opened next is his own.
        Index index = enter("13800000003", "135790");
        WriterDetailActivity detail = openWriter(index, "王磊老师");
        // On his own page the follow and donate buttons are gone, but the ask button in the
        // questions tab still reacts, with a refusal toast.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_follow).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_donate).getVisibility());
        clickText(detail.findViewById(R.id.magic_indicator), "问答");
        detail.findViewById(R.id.constraint_ask_outer).findViewById(R.id.btn_ask).performClick();
        assertEquals("不能向自己提问", toast());
    }

    @Test
    public void shareAWriterToWechat() {
        String phone = newUser(0);
        User me = user(phone);
        Index index = enter(phone, "123456");
        WriterDetailActivity detail = openWriter(index, "王磊老师");
        waitFor(() -> "王磊老师".equals(text(detail, R.id.txt_name)));

        clickText(shareTargets(detail), "微信");
        // Picking 微信 only hands the share to WeChat; idling the main looper runs posted work, and
        // still no share log may exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows("shareLogs", "userId", me.id).size());
        // A cancelled answer from WeChat must not log a share.
        answerFromWechat(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(0, rows("shareLogs", "userId", me.id).size());

        clickText(shareTargets(detail), "微信朋友圈");
        answerFromWechat(BaseResp.ErrCode.ERR_OK);
        // A successful answer for the 朋友圈 target must log one share whose remark is the writer's
        // display name.
        waitFor(() -> rows("shareLogs", "userId", me.id, "remark", "王磊老师").size() == 1);
    }

    @Test
    public void donorsOfAWriter() {
        String phone = newUser(30);
        Index index = enter(phone, "123456");
        WriterDetailActivity detail = openWriter(index, "王磊老师");
        click(detail, R.id.btn_donate);
        DonateActivity donate = start(DonateActivity.class, startedOf(detail, DonateActivity.class));
        // Picks the ￥5 amount in the donate grid before adding a comment and paying.
        clickText(donate.findViewById(R.id.recycler), "￥5");
        type(donate, R.id.input_comment, "讲得透彻");
        click(donate, R.id.btn_donate);
        PayActivity pay = start(PayActivity.class, startedOf(donate, PayActivity.class));
        payWithBalance(pay);
        assertEquals("支付成功", toast());

        // After payment the pay screen returns to the writer page. The donor text is recomputed
        // from the rewards rows, so it rises only when this user had not tipped before.
        WriterDetailActivity again = start(WriterDetailActivity.class, startedOf(pay, WriterDetailActivity.class));
        waitFor(() -> ("已拥有" + donors(WANG_LEI) + "位打赏人").equals(text(again, R.id.txt_count)));
        click(again, R.id.viewDonators);
        Intent intent = startedOf(again, RewardRecordRewardMeActivity.class);
        // This screen's writer extra uses the key WRITER_ID, unlike the writer_id key used
        // elsewhere.
        assertEquals(WANG_LEI, intent.getIntExtra("WRITER_ID", 0));
        RewardRecordRewardMeActivity list = start(RewardRecordRewardMeActivity.class, intent);
        RecyclerView records = list.findViewById(R.id.recycler);
        waitFor(() -> texts(records).contains("讲得透彻"));
        // The record must show the donor's nickname and the amount formatted with one decimal
        // place.
        assertTrue(texts(row(records, "讲得透彻")).containsAll(Arrays.asList(user(phone).nickName, "5.0元")));
    }

    @Test
    public void anOrdinaryUserAppliesForAColumnAndWriterEntriesAskForCertification() {
        Index index = enter(newUser(0), "123456");
        RecyclerView grid = myTab(index).getView().findViewById(R.id.recycler_1);
        row(grid, "专栏申请").performClick();
        ColumnWorkbenchActivity workbench = start(ColumnWorkbenchActivity.class, startedOf(index, ColumnWorkbenchActivity.class));
        // An ordinary user is not certified, so the workbench offers 去认证 and tapping it starts
        // CertifyActivity.
        assertEquals("去认证", text(workbench, R.id.txt_certify));
        click(workbench, R.id.txt_certify);
        startedOf(workbench, CertifyActivity.class);

        // Both writer-only entries must refuse with the same dialog. Dismissing it means the next
        // iteration reads a fresh latest dialog, not the old one.
        for (String locked : new String[]{"我的课程", "销售记录"}) {
            row(grid, locked).performClick();
            assertEquals("请先进行认证", dialogMessage());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The dialog's positive button must lead to certification.
        row(grid, "我的课程").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        startedOf(index, CertifyActivity.class);
    }

    @Test
    public void aWritersWorkbenchShowsHisFigures() {
        Index index = enter("13800000003", "135790");
        RecyclerView grid = myTab(index).getView().findViewById(R.id.recycler_1);
        // A writer's grid has no column application entry, so the workbench is opened by a direct
        // intent instead.
        assertFalse(texts(grid).contains("专栏申请"));
        ColumnWorkbenchActivity workbench = start(ColumnWorkbenchActivity.class, new Intent(index, ColumnWorkbenchActivity.class));
        waitFor(() -> "王磊老师".equals(text(workbench, R.id.txt_user_name)));
        assertEquals("已认证", text(workbench, R.id.txt_certify));
        assertEquals("2", text(workbench, R.id.txt_question_count));
        assertEquals("0", text(workbench, R.id.txt_watch_count));
    }

    @Test
    public void columnSettingsOfAWriter() {
        // The settings saved from the app are read back through this catalogue object. The
        // original money element is kept so the finally block can put it back for later tests.
        JsonObject chenJing = writer(1004);
        JsonElement price = chenJing.get("money");
        try {
            Index index = enter("13800000004", "246800");
            myTab(index);
            click(index, R.id.img_setting);
            SettingActivity settings = start(SettingActivity.class, startedOf(index, SettingActivity.class));
            row(settings.findViewById(R.id.recycler), "专栏设置").performClick();
            ColumnSettingActivity column = start(ColumnSettingActivity.class, startedOf(settings, ColumnSettingActivity.class));
            RecyclerView list = column.findViewById(R.id.recycler);
            waitFor(() -> texts(list).contains("陈静"));
            // The question price starts at 0.0 and is shown with a ￥ prefix.
            assertTrue(texts(row(list, "问答价格 :")).contains("￥0.0"));

            // Each edit asserts its request code (9 here); a 17-digit ID number must be refused
            // with a toast while the edit screen stays open.
            ChangeUserInfoActivity change = edit(column, list, "身份证号 :", 9);
            type(change, R.id.input, "11010519491231002");
            shadowOf(change).clickMenuItem(R.id.save);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_enter_correct_id_card_no), toast());
            assertFalse(change.isFinishing());

            change = edit(column, list, "问答价格 :", 11);
            // The price editor is prefilled with the current value.
            assertEquals("0.0", text(change, R.id.input));
            type(change, R.id.input, "9.9");
            save(column, change);
            assertTrue(texts(row(list, "问答价格 :")).contains("￥9.9"));
            // The server stores the new price asynchronously, so the test polls the catalogue
            // until money equals 9.9.
            waitFor(() -> chenJing.get("money").getAsDouble() == 9.9);

            change = edit(column, list, "银行卡号 :", 12);
            type(change, R.id.input, "6222020200112233445");
            save(column, change);
            waitFor(() -> rows("columnSettings", "userId", 1004, "cardNo", "6222020200112233445").size() == 1);
            // Saving the bank card adds a columnSettings row and must leave the price saved before
            // it unchanged.
            assertEquals(9.9, chenJing.get("money").getAsDouble(), 0.001);
        } finally {
            // The restore locks SERVER.state(), so it cannot interleave with code that
            // synchronizes on the same object.
            synchronized (SERVER.state()) {
                chenJing.add("money", price);
            }
        }
    }

    @Test
    public void aWritersOwnCourses() {
        Index index = enter("13800000003", "135790");
        RecyclerView grid = myTab(index).getView().findViewById(R.id.recycler_1);
        row(grid, "我的课程").performClick();
        Intent intent = startedOf(index, WriterCourseListActivity.class);
        assertEquals(WANG_LEI, intent.getIntExtra("writer_id", 0));
        WriterCourseListActivity mine = start(WriterCourseListActivity.class, intent);
        RecyclerView list = mine.findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains("书苑：《大客户销售》精读"));
        assertTrue(texts(list).contains("渠道管理与经销商激励"));
        assertTrue(texts(list).contains("没有更多数据"));
        tap(list, row(list, "书苑：《大客户销售》精读"));
        // Tapping the course card must open its detail page with product_id 7.
        assertEquals(7, startedOf(mine, CourseDetailActivity.class).getIntExtra("product_id", 0));
    }

    @Test
    public void salesRecordsOfAWriter() {
        Index index = enter("13800000003", "135790");
        RecyclerView grid = myTab(index).getView().findViewById(R.id.recycler_1);
        row(grid, "销售记录").performClick();
        SalesRecordsActivity sales = start(SalesRecordsActivity.class, startedOf(index, SalesRecordsActivity.class));
        RecyclerView list = sales.findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains("书苑：《大客户销售》精读"));
        List<String> shown = texts(list);
        // The first texts are the column headers, and the course's row must show buyer, amount and
        // time.
        assertTrue(shown.containsAll(Arrays.asList("名称", "购买人", "金额", "时间")));
        assertTrue(texts(row(list, "书苑：《大客户销售》精读")).containsAll(Arrays.asList("赵敏", "15.0", "2024-05-20 11:00:00")));
    }

    /** Clicks a column setting row and returns the edit screen it opens for this request code. */
    private static ChangeUserInfoActivity edit(ColumnSettingActivity column, RecyclerView list, String title, int requestCode) {
        row(list, title).performClick();
        // The row click must start the editor for a result. Its request code must equal the byte
        // extra my_action, and the default of 0 makes a missing extra fail.
        ShadowActivity.IntentForResult started = shadowOf(column).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals((byte) requestCode, started.intent.getByteExtra("my_action", (byte) 0));
        return start(ChangeUserInfoActivity.class, started.intent);
    }

    /** Saves the edit screen and hands its result back to the column settings. */
    private static void save(ColumnSettingActivity column, ChangeUserInfoActivity change) {
        shadowOf(change).clickMenuItem(R.id.save);
        // Save must finish the editor. receiveResult then delivers its result code and intent to
        // the settings screen, as onActivityResult would, and idling lets the list redraw.
        assertTrue(change.isFinishing());
        ShadowActivity result = shadowOf(change);
        shadowOf(column).receiveResult(change.getIntent(), result.getResultCode(), result.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The share targets of the writer page's share menu. */
    private static RecyclerView shareTargets(WriterDetailActivity detail) {
        shadowOf(detail).clickMenuItem(R.id.share);
        // The share menu item opens a dialog fragment whose recycler lists the share targets.
        return dialogView(detail.getSupportFragmentManager()).findViewById(R.id.recycler);
    }

    /** WeChat's answer to the share, sent to the app's WXEntryActivity as WeChat sends it. */
    private static void answerFromWechat(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK's send reads the sender's package name, so this wrapper presents the call as
        // coming from WeChat's package.
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        // The content carries the app's WeChat app id, and send must report that it started an
        // activity.
        args.content = "weixin://sendresp?appid=" + Config.WeChat_APP_ID;
        assertTrue(MMessageActV2.send(wechat, args));
        Intent intent;
        // Skips other activities recorded on the application until the WXEntryActivity intent
        // appears.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!WXEntryActivity.class.getName().equals(intent.getComponent().getClassName()));
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Activity entry = start(WXEntryActivity.class, intent);
        // The entry activity must finish at once after handling the answer; idling then runs what
        // it posted.
        assertTrue(entry.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int donors(int writerId) {
        Set<Object> givers = new HashSet<>();
        // String.valueOf makes a userId stored as 5 and as "5" count once.
        for (Map<String, Object> r : rows("rewards", "teacherId", writerId)) givers.add(String.valueOf(r.get("userId")));
        return givers.size();
    }

    private static int lessons(int courseId) {
        int n = 0;
        for (JsonElement l : SERVER.catalogue().list("lessons")) {
            if (l.getAsJsonObject().get("ondemandId").getAsInt() == courseId) n++;
        }
        return n;
    }

    private static JsonObject writer(int userId) {
        for (JsonElement w : SERVER.catalogue().list("writers")) {
            if (w.getAsJsonObject().get("userId").getAsInt() == userId) return w.getAsJsonObject();
        }
        // Fails the test when no catalogue writer has this userId.
        throw new AssertionError("no writer " + userId);
    }
}

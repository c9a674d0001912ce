package com.caldalix.salesandmarket;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldalix.salesandmarket.data.holder.PaymentViewHolder;
import com.caldalix.salesandmarket.data.holder.PlateViewHolder;
import com.caldalix.salesandmarket.stub.State;
import com.caldalix.salesandmarket.stub.User;
import com.caldalix.salesandmarket.ui.AskActivity;
import com.caldalix.salesandmarket.ui.HomeAskActivity;
import com.caldalix.salesandmarket.ui.HomeAskExpertFragment;
import com.caldalix.salesandmarket.ui.HomeFragment;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.MyAskAskMeFragment;
import com.caldalix.salesandmarket.ui.MyAskIAskFragment;
import com.caldalix.salesandmarket.ui.MyAskOrdinaryActivity;
import com.caldalix.salesandmarket.ui.MyAskWriterActivity;
import com.caldalix.salesandmarket.ui.MyFragment;
import com.caldalix.salesandmarket.ui.PayActivity;
import com.caldalix.salesandmarket.ui.TextAnswerActivity;
import com.caldalix.salesandmarket.ui.VoiceAnswerActivity;
import com.caldalix.salesandmarket.ui.WatchActivity;
import com.caldalix.salesandmarket.ui.WatchIWatchFragment;
import com.caldalix.salesandmarket.ui.WatchWatchMeFragment;
import com.caldalix.salesandmarket.ui.WriterDetailActivity;
import com.caldalix.salesandmarket.ui.WriterDetailAsksFragment;
import com.caldalix.salesandmarket.ui.WritersActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Questions and answers: browse and listen in, ask an expert, my questions, answer
 * by text or voice, my listen-in records. The catalogue's questions go to 王磊 (13800000003) and
 * 陈静; 刘洋 (13800000005) and 赵敏 (13800000006) asked them. WriterTest uses the screen helpers
 * below too.
 */
public class AskTest extends AppTest {

    /**
     * Question texts exactly as the catalogue holds them; row() finds list rows by them.
     */
    private static final String VOICE_QUESTION = "经销商压货严重，怎样调整渠道库存？";
    /**
     * Relative path of the voice answer's file; players are expected to receive it with
     * SERVER.host() in front.
     */
    private static final String VOICE_ANSWER_URL = "/files/answer-wanglei-1.mp3";
    private static final String TEXT_QUESTION = "课程里讲的渠道扁平化适合区域小品牌吗？";
    private static final String TEXT_ANSWER = "适合。区域品牌渠道层级少，扁平化后能更快掌握终端，但要先评估自己的配送和服务能力。";
    private static final String FREE_QUESTION = "新人销售第一个月应该重点练什么？";
    private static final String FREE_ANSWER = "先练产品讲解和客户需求挖掘，每天复盘一次拜访记录。";
    private static final String WAITING_QUESTION = "大客户拜访前要准备哪些资料？";
    private static final String FOR_TEXT_ANSWER = "如何说服老板增加市场预算？";
    private static final String FOR_VOICE_ANSWER = "门店导购流失率高怎么办？";
    /**
     * User id of the writer that openWriter reaches by name; compared with the writer_id and
     * teacher_id extras and with userId in the catalogue's writers.
     */
    private static final int WANG_LEI = 1003;

    /**
     * Counter behind newUser's phone numbers. It is static, so numbers keep rising across the
     * tests of one run, and it is only changed under the state's lock.
     */
    private static int sUsers;

    @Test
    public void listenToAPaidVoiceAnswer() {
        // A balance of 50 pays the 1.0 fee and leaves 49.
        String phone = newUser(50);
        Index index = enter(phone, "123456");
        HomeAskActivity ask = start(HomeAskActivity.class, plate(index, "问答", HomeAskActivity.class));
        RecyclerView list = ask.findViewById(R.id.recycler);
        // Waits for more than one item before row() looks for the question.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        TextView price = row(list, VOICE_QUESTION).findViewById(R.id.txt_watcher_price);
        assertEquals("1.0元旁听", price.getText().toString());

        price.performClick();
        Intent payIntent = startedOf(ask, PayActivity.class);
        // The pay screen receives the fee as its amount extra.
        assertEquals(1.0, payIntent.getDoubleExtra("amount", 0), 0.001);
        payWithBalance(start(PayActivity.class, payIntent));
        assertEquals("支付成功", toast());
        User user = user(phone);
        assertEquals(49.0, user.balance, 0.001);
        // Paying leaves one watches row tying this user to question 1.
        assertEquals(1, rows("watches", "userId", user.id, "questionId", 1).size());

        // Found again after payment: the paid row now offers listening instead of a price.
        price = row(list, VOICE_QUESTION).findViewById(R.id.txt_watcher_price);
        assertEquals("点击旁听", price.getText().toString());
        // Installed before the click, so the player that the click creates is caught in player[0].
        ShadowMediaPlayer[] player = recordPlayers();
        price.performClick();
        waitFor(() -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(SERVER.host() + VOICE_ANSWER_URL), player[0].getDataSource());
        // The app adds a fragment tagged playing while the answer plays.
        assertNotNull(ask.getSupportFragmentManager().findFragmentByTag("playing"));
    }

    @Test
    public void expertTabFiltersByFieldAndAFreeAnswerShowsWithoutPaying() {
        Index index = enter(newUser(0), "123456");
        HomeAskActivity ask = start(HomeAskActivity.class, plate(index, "问答", HomeAskActivity.class));
        // Switches to the expert tab by its visible label.
        clickText(ask.getWindow().getDecorView(), "专家问答");
        View page = fragment(ask, HomeAskExpertFragment.class).getView();
        RecyclerView tabs = page.findViewById(R.id.recycler_tabs);
        RecyclerView list = page.findViewById(R.id.recycler);
        waitFor(() -> tabs.getAdapter().getItemCount() > 1 && list.getAdapter().getItemCount() > 1);
        // The first tab covers all fields; the others follow in the catalogue's order.
        assertEquals(Arrays.asList("全部", "品牌营销", "渠道管理", "销售管理"), texts(tabs));
        assertTrue(texts(list).containsAll(Arrays.asList(VOICE_QUESTION, FREE_QUESTION)));
        assertFalse(texts(list).contains(TEXT_QUESTION));

        clickText(tabs, "销售管理");
        // Choosing a field reloads the list, and the count line changes to one question, so the
        // wait ends only after the filtered list has arrived.
        waitFor(() -> texts(list).contains("共1条问答"));
        assertFalse(texts(list).contains(VOICE_QUESTION));
        TextView see = row(list, FREE_QUESTION).findViewById(R.id.txt_watcher_price);
        assertEquals("点击查看", see.getText().toString());
        // Pending loads are let finish first, so the call count taken next measures only what the
        // click sends.
        waitForRequests();
        int calls = SERVER.calls().size();
        see.performClick();
        assertEquals(FREE_ANSWER, dialogMessage());
        // A free answer is shown from what the list already holds: the server gets no new call.
        assertEquals(calls, SERVER.calls().size());
    }

    @Test
    public void payToReadATextAnswerOnTheWritersPage() {
        // A balance of 20; the 1.0 text answer leaves 19.
        String phone = newUser(20);
        Index index = enter(phone, "123456");
        WriterDetailActivity detail = openWriter(index, "王磊老师");
        // Opens the Q&A tab in the writer page's tab strip.
        clickText(detail.findViewById(R.id.magic_indicator), "问答");
        RecyclerView list = fragment(detail, WriterDetailAsksFragment.class).getView().findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains(TEXT_QUESTION));
        TextView price = row(list, TEXT_QUESTION).findViewById(R.id.txt_watcher_price);
        assertEquals("1.0元查看", price.getText().toString());

        price.performClick();
        payWithBalance(start(PayActivity.class, startedOf(detail, PayActivity.class)));
        assertEquals("支付成功", toast());
        price = row(list, TEXT_QUESTION).findViewById(R.id.txt_watcher_price);
        // After payment the same row offers the answer without a price.
        assertEquals("点击查看", price.getText().toString());
        price.performClick();
        assertEquals(TEXT_ANSWER, dialogMessage());
        assertEquals(19.0, user(phone).balance, 0.001);
    }

    @Test
    public void askAnExpertAndPayFromTheBalance() {
        // A balance of 100 covers the 19.90 price, so the question is paid from it: 100 - 19.9 =
        // 80.1.
        String phone = newUser(100);
        Index index = enter(phone, "123456");
        AskActivity ask = openAsk(openWriter(index, "王磊老师"));
        // Waits for the writer's price to load before asking.
        waitFor(() -> "￥19.90".equals(text(ask, R.id.txt_price)));
        type(ask, R.id.editText, "新品上市怎样做渠道铺货？");
        click(ask, R.id.btn);

        assertEquals("提问成功，已从余额支付", toast());
        // After asking, the app opens the writer's page again with his user id as writer_id.
        Intent back = startedOf(ask, WriterDetailActivity.class);
        assertEquals(WANG_LEI, back.getIntExtra("writer_id", 0));
        User user = user(phone);
        assertEquals(80.1, user.balance, 0.001);
        // Exactly one question from this user to this writer, holding the typed content.
        List<Map<String, Object>> asked = rows("questions", "userId", user.id, "teacherId", WANG_LEI);
        assertEquals(1, asked.size());
        assertEquals("新品上市怎样做渠道铺货？", asked.get(0).get("content"));
        // paystatus is compared as text, so a number and a string both match; a paid ask stores 1
        // here and an unpaid one 0 in the next test.
        assertEquals("1", String.valueOf(asked.get(0).get("paystatus")));
    }

    @Test
    public void askingWithTooLittleBalanceGoesToPaymentAndAnEmptyQuestionIsNotSent() {
        // A balance of 5 is below the 19.90 price, so asking must go to the payment screen.
        String phone = newUser(5);
        Index index = enter(phone, "123456");
        AskActivity ask = openAsk(openWriter(index, "王磊老师"));
        waitFor(() -> "￥19.90".equals(text(ask, R.id.txt_price)));
        waitForRequests();
        // Call count once all loads have settled; the empty ask must not add to it.
        int calls = SERVER.calls().size();
        click(ask, R.id.btn);
        assertEquals("请输入内容", toast());
        assertEquals(calls, SERVER.calls().size());

        type(ask, R.id.editText, "区域代理怎么定价？");
        click(ask, R.id.btn);
        Intent pay = startedOf(ask, PayActivity.class);
        // The pay screen receives the full price, the writer's id and the new question's order id
        // as pay_log_id.
        assertEquals(19.9, pay.getDoubleExtra("amount", 0), 0.001);
        assertEquals(WANG_LEI, pay.getIntExtra("teacher_id", 0));
        assertTrue(ask.isFinishing());
        User user = user(phone);
        List<Map<String, Object>> asked = rows("questions", "userId", user.id);
        assertEquals(1, asked.size());
        // The question is already stored with paystatus 0, and its orderId is the pay_log_id
        // handed to the pay screen.
        assertEquals("0", String.valueOf(asked.get(0).get("paystatus")));
        assertEquals(String.valueOf(asked.get(0).get("orderId")), String.valueOf(pay.getIntExtra("pay_log_id", -1)));
        // Nothing is taken from the balance before payment.
        assertEquals(5.0, user.balance, 0.001);
    }

    @Test
    public void theAskerHearsHisAnswerWithoutPaying() {
        // Logs in as a catalogue user who asked the voice question.
        Index index = enter("13800000005", "112233");
        HomeAskActivity ask = start(HomeAskActivity.class, plate(index, "问答", HomeAskActivity.class));
        RecyclerView list = ask.findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains(VOICE_QUESTION));
        // The asker's own voice answer plays without a price, while the text question still shows
        // one.
        assertEquals("点击旁听", ((TextView) row(list, VOICE_QUESTION).findViewById(R.id.txt_watcher_price)).getText().toString());
        assertEquals("1.0元查看", ((TextView) row(list, TEXT_QUESTION).findViewById(R.id.txt_watcher_price)).getText().toString());
    }

    @Test
    public void aQuestionPriceChangedMeanwhileIsRefused() {
        JsonObject wangLei = null;
        // Finds the catalogue writer whose userId is WANG_LEI; the loop keeps the last match.
        for (JsonElement w : SERVER.catalogue().list("writers")) {
            if (w.getAsJsonObject().get("userId").getAsInt() == WANG_LEI) wangLei = w.getAsJsonObject();
        }
        // Kept so that finally can put the original price back for later tests.
        JsonElement price = wangLei.get("money");
        String phone = newUser(50);
        try {
            AskActivity ask = openAsk(openWriter(enter(phone, "123456"), "王磊老师"));
            waitFor(() -> "￥19.90".equals(text(ask, R.id.txt_price)));
            synchronized (SERVER.state()) {
                // Raises the price on the server after the screen has shown 19.90, so the app asks
                // at a price the server no longer holds.
                wangLei.addProperty("money", 29.9);
            }
            type(ask, R.id.editText, "销售日报怎么写？");
            click(ask, R.id.btn);
            assertEquals("提问价格已变更，请刷新后重试", toast());
            // The refused ask stores no question and takes nothing from the balance.
            assertEquals(0, rows("questions", "userId", user(phone).id).size());
            assertEquals(50.0, user(phone).balance, 0.001);
        } finally {
            synchronized (SERVER.state()) {
                // add puts the saved element back under money, undoing the change even if an
                // assert failed.
                wangLei.add("money", price);
            }
        }
    }

    @Test
    public void myQuestionsShowTheirStateAndAnswers() {
        Index index = enter("13800000005", "112233");
        // The same view_ask_mask opens MyAskOrdinaryActivity here for an ordinary user, and
        // MyAskWriterActivity in writerAsks for the writer.
        myTab(index);
        click(index, R.id.view_ask_mask);
        MyAskOrdinaryActivity mine = start(MyAskOrdinaryActivity.class, startedOf(index, MyAskOrdinaryActivity.class));
        RecyclerView list = fragment(mine, MyAskIAskFragment.class).getView().findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains(WAITING_QUESTION));
        // Each row shows who was asked and its state: the unanswered one shows its waiting label,
        // and answered ones show their answer or a play label.
        assertTrue(texts(row(list, WAITING_QUESTION)).containsAll(Arrays.asList("陈静", "待回答")));
        assertTrue(texts(row(list, FREE_QUESTION)).containsAll(Arrays.asList("陈静", "查看", FREE_ANSWER)));
        assertTrue(texts(row(list, VOICE_QUESTION)).containsAll(Arrays.asList("王磊", "收听")));

        // The free text answer opens in a dialog; the voice answer starts the player on the
        // server's file.
        row(list, FREE_QUESTION).findViewById(R.id.txt_see).performClick();
        assertEquals(FREE_ANSWER, dialogMessage());
        ShadowMediaPlayer[] player = recordPlayers();
        row(list, VOICE_QUESTION).findViewById(R.id.txt_see).performClick();
        waitFor(() -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(SERVER.host() + VOICE_ANSWER_URL), player[0].getDataSource());
    }

    @Test
    public void aWriterAnswersByText() {
        MyAskWriterActivity asks = writerAsks();
        RecyclerView list = askedMe(asks);
        // An unanswered question put to this writer offers an answer button.
        TextView answer = row(list, FOR_TEXT_ANSWER).findViewById(R.id.txt_see);
        assertEquals("回答", answer.getText().toString());
        answer.performClick();
        // The answer choice is a TDialog in the tab fragment's child fragment manager; dialogView
        // finds its view there.
        clickText(dialogView(fragment(asks, MyAskAskMeFragment.class).getChildFragmentManager()), "文字回答");
        TextAnswerActivity text = start(TextAnswerActivity.class, startedOf(asks, TextAnswerActivity.class));

        waitForRequests();
        int calls = SERVER.calls().size();
        // Saving an empty answer is refused before anything is sent.
        shadowOf(text).clickMenuItem(R.id.save);
        assertEquals("请输入内容", toast());
        assertEquals(calls, SERVER.calls().size());

        type(text, R.id.input, "先算清投入产出，用小预算试点拿到数据再谈。");
        shadowOf(text).clickMenuItem(R.id.save);
        assertEquals("回答成功", toast());
        assertTrue(text.isFinishing());
        Map<String, Object> q = rows("questions", "content", FOR_TEXT_ANSWER).get(0);
        // A text answer stores answertype 2, and a voice answer stores 1 (next test); both are
        // compared as text.
        assertEquals("2", String.valueOf(q.get("answertype")));
        assertEquals("先算清投入产出，用小预算试点拿到数据再谈。", q.get("answer"));
        // The list reloads after the answer, and the row then offers viewing.
        waitFor(() -> texts(row(list, FOR_TEXT_ANSWER)).contains("查看"));
    }

    @Test
    public void aWriterAnswersByVoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front, so the recorder screen does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marks external storage as mounted, where sound.amr is written below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyAskWriterActivity asks = writerAsks();
        RecyclerView list = askedMe(asks);
        row(list, FOR_VOICE_ANSWER).findViewById(R.id.txt_see).performClick();
        clickText(dialogView(fragment(asks, MyAskAskMeFragment.class).getChildFragmentManager()), "语音回答");
        VoiceAnswerActivity voice = start(VoiceAnswerActivity.class, startedOf(asks, VoiceAnswerActivity.class));

        // Before any recording there is no file to send.
        shadowOf(voice).clickMenuItem(R.id.save);
        assertEquals("没有录音文件", toast());

        // Between the two icon_play clicks the test writes sound.amr into external storage itself,
        // with known bytes, so the upload can be checked byte for byte.
        click(voice, R.id.icon_play);
        byte[] recorded = "#!AMR\n recorded answer".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory().getCanonicalFile(), "sound.amr"))) {
            out.write(recorded);
        }
        click(voice, R.id.icon_play);
        shadowOf(voice).clickMenuItem(R.id.save);
        assertEquals("回答成功", toast());

        Map<String, Object> q = rows("questions", "content", FOR_VOICE_ANSWER).get(0);
        assertEquals("1", String.valueOf(q.get("answertype")));
        String url = String.valueOf(q.get("musicurl"));
        assertTrue(url, url.startsWith("/files/upload/"));
        // The stored musicurl lies under /files/upload/ and serves back exactly the bytes written.
        assertArrayEquals(recorded, download(SERVER.host() + url));
        // The file went up through the uploadPic call, with sound.amr as its picUrl part.
        assertTrue(SERVER.calls().stream().anyMatch(c -> c.startsWith("account/uploadPic") && c.contains("picUrl=<sound.amr>")));
        // The row switches to a play label once the list reloads.
        waitFor(() -> texts(row(list, FOR_VOICE_ANSWER)).contains("收听"));
    }

    @Test
    public void myListensPlayAndOthersListensToMineAreListed() {
        // Logs in as a catalogue user whose listen records include the voice question.
        Index index = enter("13800000006", "445566");
        myTab(index);
        click(index, R.id.view_watch_mask);
        WatchActivity watch = start(WatchActivity.class, startedOf(index, WatchActivity.class));
        RecyclerView mine = fragment(watch, WatchIWatchFragment.class).getView().findViewById(R.id.recycler);
        waitFor(() -> texts(mine).contains(VOICE_QUESTION));
        TextView play = row(mine, VOICE_QUESTION).findViewById(R.id.txt_see);
        assertEquals("播放", play.getText().toString());
        ShadowMediaPlayer[] player = recordPlayers();
        play.performClick();
        waitFor(() -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(SERVER.host() + VOICE_ANSWER_URL), player[0].getDataSource());

        // A second login, as the voice question's asker, whose other tab lists who listened to
        // that user's questions.
        Index asker = enter("13800000005", "112233");
        myTab(asker);
        click(asker, R.id.view_watch_mask);
        WatchActivity watch2 = start(WatchActivity.class, startedOf(asker, WatchActivity.class));
        clickText(watch2.getWindow().getDecorView(), "旁听我的");
        RecyclerView listened = fragment(watch2, WatchWatchMeFragment.class).getView().findViewById(R.id.recycler);
        waitFor(() -> texts(listened).contains(VOICE_QUESTION));
    }

    /** Logs in through the login screen and forgets its toast. */
    static Index enter(String phone, String password) {
        // logIn resets toasts after it has the login intent; this second reset also drops one that
        // arrived later.
        Index index = logIn(phone, password);
        ShadowToast.reset();
        return index;
    }

    /** Logs 王磊 (a writer) in and opens his questions from the user centre. */
    private static MyAskWriterActivity writerAsks() {
        // Logs in as the catalogue writer account.
        Index index = enter("13800000003", "135790");
        myTab(index);
        click(index, R.id.view_ask_mask);
        return start(MyAskWriterActivity.class, startedOf(index, MyAskWriterActivity.class));
    }

    /** The 提问我的 tab's list, loaded. */
    private static RecyclerView askedMe(MyAskWriterActivity asks) {
        clickText(asks.getWindow().getDecorView(), "提问我的");
        RecyclerView list = fragment(asks, MyAskAskMeFragment.class).getView().findViewById(R.id.recycler);
        // Waits for the voice question, which was put to this writer, as the sign that the list
        // has loaded.
        waitFor(() -> texts(list).contains(VOICE_QUESTION));
        return list;
    }

    /** Opens the user centre tab and waits until it knows the user's type. */
    static MyFragment myTab(Index index) {
        click(index, R.id.bottom_btn4);
        MyFragment my = fragment(index, MyFragment.class);
        RecyclerView grid = my.getView().findViewById(R.id.recycler_1);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        return my;
    }

    /** Opens the writer with this name from the home page's 专栏 tile. */
    static WriterDetailActivity openWriter(Index index, String name) {
        WritersActivity writers = start(WritersActivity.class, plate(index, "专栏", WritersActivity.class));
        RecyclerView list = writers.findViewById(R.id.recycler);
        waitFor(() -> texts(list).contains(name));
        // The writers list responds to touches, so the row gets a tap rather than performClick.
        tap(list, row(list, name));
        return start(WriterDetailActivity.class, startedOf(writers, WriterDetailActivity.class));
    }

    /** The 向TA提问 button of the writer's Q&A tab. */
    private static AskActivity openAsk(WriterDetailActivity detail) {
        clickText(detail.findViewById(R.id.magic_indicator), "问答");
        View bar = detail.findViewById(R.id.constraint_ask_outer);
        // The ask bar must be visible on this tab; its button starts AskActivity.
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.btn_ask).performClick();
        return start(AskActivity.class, startedOf(detail, AskActivity.class));
    }

    /** Chooses the balance on the payment screen and pays. */
    static void payWithBalance(PayActivity pay) {
        RecyclerView methods = pay.findViewById(R.id.recycler);
        // Payment methods load from the server; position 0, the balance, has a holder only after
        // layOut.
        waitFor(() -> methods.getAdapter().getItemCount() > 0);
        layOut(methods);
        ((PaymentViewHolder) methods.findViewHolderForAdapterPosition(0)).container.performClick();
        // Earlier toasts are dropped so the caller's toast() gets the payment result.
        ShadowToast.reset();
        click(pay, R.id.btn);
    }

    /** Media players made from now on are answered by a 3 s stand-in; element 0 becomes the last one made. */
    static ShadowMediaPlayer[] recordPlayers() {
        // Every source reports a length of 3000 ms, so prepare succeeds and the player can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Each new player replaces element 0, so after several, the last one made is kept.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        return player;
    }

    /** A new ordinary user with this balance and password 123456; returns the phone. */
    static String newUser(double balance) {
        State s = SERVER.state();
        synchronized (s) {
            String phone;
            do {
                // Counter 1 gives 13713140001, eleven digits; numbers already on the server are
                // skipped. Past 9999 the number grows to twelve digits.
                phone = String.format("1371314%04d", ++sUsers);
            } while (s.userByPhone(phone) != null);
            // The password is always 123456, which is what callers pass to enter.
            User u = s.addUser(phone, "123456");
            u.balance = balance;
            return phone;
        }
    }

    static User user(String phone) {
        State s = SERVER.state();
        synchronized (s) {
            return s.userByPhone(phone);
        }
    }

    /** The server table's rows whose fields hold these values (compared as text): rows(table, field, value, ...). */
    static List<Map<String, Object>> rows(String table, Object... fieldsAndValues) {
        State s = SERVER.state();
        synchronized (s) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> r : s.table(table)) {
                boolean match = true;
                // Arguments are field and value pairs, and a trailing odd one is ignored. Values
                // go through String.valueOf, so 7 and "7" match, and a missing field matches only
                // "null". With no pairs, every row matches.
                for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
                    match &= String.valueOf(fieldsAndValues[i + 1]).equals(String.valueOf(r.get((String) fieldsAndValues[i])));
                }
                // Copies of the rows are returned, so callers can read them after the lock is
                // released.
                if (match) found.add(new LinkedHashMap<>(r));
            }
            return found;
        }
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** Taps the home page's entry tile with this label and returns the activity of this class it starts. */
    static Intent plate(Index index, String label, Class<?> cls) {
        RecyclerView plates = fragment(index, HomeFragment.class).getView().findViewById(R.id.recycler_plate);
        waitFor(() -> plates.getAdapter().getItemCount() > 0);
        for (int i = 0; i < plates.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and laid out first, since only laid-out rows have a
            // holder; a null holder is passed over.
            plates.scrollToPosition(i);
            layOut(plates);
            PlateViewHolder h = (PlateViewHolder) plates.findViewHolderForAdapterPosition(i);
            if (h != null && label.contentEquals(h.txt.getText())) {
                h.container.performClick();
                // startedOf skips any other intents Index started and waits for one of cls.
                return startedOf(index, cls);
            }
        }
        throw new AssertionError("no tile " + label);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        // The looper is run so pending fragment transactions are done; only fragments that already
        // have a view are returned.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) return (T) f;
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The view of the TDialog showing in this fragment manager. */
    static View dialogView(android.support.v4.app.FragmentManager manager) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : manager.getFragments()) {
            // The first TDialog that has a view is taken.
            if (f instanceof com.timmy.tdialog.TDialog && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no dialog");
    }

    /** The message of the alert dialog showing now. */
    static String dialogMessage() {
        // Runs the looper so a dialog opened by the click is showing, then reads its message view.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the visible view under root that shows exactly this text. */
    static void clickText(View root, String text) {
        // A RecyclerView is laid out first so its rows exist as children.
        if (root instanceof RecyclerView) layOut((RecyclerView) root);
        View view = find(root, text);
        // The error lists the visible texts under root.
        if (view == null) throw new AssertionError("no " + text + " in " + texts(root));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        // Unlike AppTest.findText, a view that is not VISIBLE hides its whole subtree, so only
        // what the user can see is clicked.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row that shows this text (laid out first). */
    static View row(RecyclerView list, String text) {
        layOut(list);
        // Only children laid out within the 1080x5000 area are searched; a row further down is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (texts(child).contains(text)) return child;
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** A finger tap on the row, for lists that listen to touches. */
    static void tap(RecyclerView list, View row) {
        // The centre of the row in the list's coordinates, since the events are sent to the list.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // Up follows down by 50 ms at the same point, which makes a tap rather than a drag or a
        // long press.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        // The obtained events are recycled once dispatched.
        down.recycle();
        up.recycle();
    }

    static void layOut(RecyclerView rv) {
        // Exactly 1080 wide and 5000 tall, so a list binds many rows at once.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A RecyclerView is laid out first so its rows' texts are included.
        if (v instanceof RecyclerView) layOut((RecyclerView) v);
        collectVisible(v, out);
        return out;
    }
}

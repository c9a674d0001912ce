/*
 * Covers the user's notes, favourites and follows through their screens against the shared stub
 * server. Tests seed server tables with insert, given alternating keys and values, and log in as a
 * fresh user from MessageTest.newUser or as the LIHUA writer. They then act through the bottom
 * sheets that TDialog shows. dialog idles the main looper and searches the fragment tree for the
 * showing sheet, column and rowWith lay a list out and read its visible rows, and count checks
 * what the server kept afterwards.
 */
package com.caldalix.salesandmarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.data.adapter.NoteAdapter2;
import com.caldalix.salesandmarket.stub.State;
import com.caldalix.salesandmarket.stub.User;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.MagazineDetailActivity;
import com.caldalix.salesandmarket.ui.MyFavorite2Activity;
import com.caldalix.salesandmarket.ui.MyFollowFollowMeFragment;
import com.caldalix.salesandmarket.ui.MyFollowOrdinaryActivity;
import com.caldalix.salesandmarket.ui.MyFollowWriterActivity;
import com.caldalix.salesandmarket.ui.MyFragment;
import com.caldalix.salesandmarket.ui.MyNoteActivity;
import com.caldalix.salesandmarket.ui.MyNoteFragment;
import com.caldalix.salesandmarket.ui.WriterDetailActivity;
import com.timmy.tdialog.TDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.caldalix.salesandmarket.MessageTest.drainStarted;
import static com.caldalix.salesandmarket.MessageTest.is;
import static com.caldalix.salesandmarket.MessageTest.newUser;
import static com.caldalix.salesandmarket.MessageTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My notes, my favourites, my follows. */
public class NoteTest extends AppTest {

    /**
     * Phone of a seeded writer account; tests log in with it using 654321 or use its user as a
     * follow target.
     */
    private static final String LIHUA = "13800000002";

    private static User user(String phone) {
        // Takes the same lock as MessageTest's helpers; returns null when no user has the phone.
        synchronized (SERVER.state()) {
            return SERVER.state().userByPhone(phone);
        }
    }

    /**
     * kv alternates keys and values, so ("userId", 7, "hourId", 101) gives a two-field row in that
     * order. An odd length throws on the missing value, and a key that is not a String fails the
     * cast.
     */
    private static Map<String, Object> insert(String table, Object... kv) {
        State s = SERVER.state();
        synchronized (s) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], kv[i + 1]);
            return s.insert(table, row);
        }
    }

    private static int count(String table, Object... kv) {
        State s = SERVER.state();
        synchronized (s) {
            // A row counts only if every given pair matches by string form; with no pairs every
            // row of the table counts.
            return s.count(table, r -> {
                for (int i = 0; i < kv.length; i += 2) {
                    if (!is(r, (String) kv[i], kv[i + 1])) return false;
                }
                return true;
            });
        }
    }

    /** A note as account/createNode keeps it (table "notes"). */
    private static int note(String phone, int hourId, String title, String content) {
        // The user must exist, since its id and userUrl fill the row.
        User u = user(phone);
        // addTime is built from hourId: 101 gives day 01 and 102 gives day 02, so a later lesson
        // is also a later note. The day is a single well-formed digit only for hourId 101 to 109.
        return (Integer) insert("notes", "userId", u.id, "hourId", hourId, "ondemandId", 1, "title", title,
                "name", "品牌营销实战", "abstracts", "", "userUrl", u.userUrl, "content", content,
                "nodeTime", 60000, "addTime", "2024-05-0" + (hourId - 100) + " 20:00:00").get("id");
    }

    /**
     * Searches only the activity's own fragment manager, not child fragments, and returns the
     * first match.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The root view of the TDialog showing in the activity or one of its fragments, or null. */
    private static View openDialog(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            // A TDialog counts only while its Dialog is showing, so a dismissed sheet still held
            // by a manager is skipped.
            if (f instanceof TDialog && ((TDialog) f).getDialog() != null && ((TDialog) f).getDialog().isShowing()) {
                return f.getView();
            }
            // Recurses depth first, and only into the child managers of added fragments.
            if (f.isAdded()) {
                View v = openDialog(f.getChildFragmentManager().getFragments());
                if (v != null) return v;
            }
        }
        return null;
    }

    private static View dialog(FragmentActivity activity) {
        // DialogFragment.show commits a fragment transaction that runs later on the main looper;
        // idling runs it before the search.
        shadowOf(Looper.getMainLooper()).idle();
        View v = openDialog(activity.getSupportFragmentManager().getFragments());
        if (v == null) throw new AssertionError("no dialog");
        return v;
    }

    private static List<String> column(RecyclerView rv, int id) {
        // Lays the list out so its children exist. Only rows attached as children are read, in
        // child order, and rows without the id, such as a footer, are skipped.
        MessageTest.row(rv, 0);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            if (t != null) list.add(t.getText().toString());
        }
        return list;
    }

    private static View rowWith(RecyclerView rv, int id, String text) {
        // Returns the first attached row whose text matches exactly.
        MessageTest.row(rv, 0);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            if (t != null && text.equals(t.getText().toString())) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static Intent next(Activity from, Class<?> cls) {
        // Takes the next started intent off the queue and fails unless it targets cls.
        Intent intent = nextStarted(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Index's fourth tab, the user centre, once it has loaded the user's counters and kept the user type. */
    private static View userCentre(Index index) {
        click(index, R.id.bottom_btn4);
        View my = fragment(index, MyFragment.class).getView();
        TextView follows = my.findViewById(R.id.txt_follow_count);
        // Both conditions mark the centre as loaded: the follow counter gets its unit suffix once
        // counters arrive, and user_type appears in preferences once the type is kept.
        waitFor(() -> follows.getText().toString().endsWith("人")
                && PreferenceManager.getDefaultSharedPreferences(index).contains("user_type"));
        return my;
    }

    private static void openFromUserCentre(Index index, View my, String entry) {
        // Drains earlier intents so the caller's next() sees only what this entry starts.
        drainStarted(index);
        // Entries in recycler_2 are found by their label text.
        rowWith((RecyclerView) my.findViewById(R.id.recycler_2), R.id.txt, entry).performClick();
    }

    private static boolean sharedToWeChat() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            // A log line starting "sendReq failed" under the SDK's tag is taken as proof that a
            // share request was handed to the SDK.
            if (item.msg.startsWith("sendReq failed")) return true;
        }
        return false;
    }

    @Test
    public void myNotesListShareAndDelete() {
        String phone = newUser();
        int first = note(phone, 101, "第一讲 品牌定位", "定位要先于传播");
        int second = note(phone, 102, "第二讲 品牌传播", "传播要讲一个故事");
        Index index = logIn(phone, "123456");
        click(index, R.id.bottom_btn2);
        MyNoteFragment notes = fragment(index, MyNoteFragment.class);
        RecyclerView rv = notes.getView().findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() >= 2);
        // On the home tab the note list hides its back icon.
        assertEquals(View.INVISIBLE, notes.getView().findViewById(R.id.icon_back).getVisibility());
        // Newest first: the note from day 02 comes before the one from day 01.
        assertEquals(Arrays.asList("第二讲 品牌传播", "第一讲 品牌定位"), column(rv, R.id.txt_title));
        assertEquals(Arrays.asList("传播要讲一个故事", "定位要先于传播"), column(rv, R.id.txt_content));

        rowWith(rv, R.id.txt_title, "第二讲 品牌传播").findViewById(R.id.img_more).performClick();
        View sheet = dialog(index);
        // The row's more button opens a sheet; the later clicks use tv_open_camera as its first
        // item and tv_open_album as its second.
        assertEquals(Arrays.asList("分享", "删除", "取消"), texts(sheet));
        sheet.findViewById(R.id.tv_open_camera).performClick();
        View share = dialog(index);
        RecyclerView targets = share.findViewById(R.id.recycler);
        assertEquals(Arrays.asList("微信", "微信朋友圈"), texts(targets));
        ShadowLog.clear();
        // Picking the first target closes both sheets and sends a share request.
        MessageTest.row(targets, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(openDialog(index.getSupportFragmentManager().getFragments()));
        assertTrue(sharedToWeChat());

        ShadowToast.reset();
        rowWith(rv, R.id.txt_title, "第一讲 品牌定位").findViewById(R.id.img_more).performClick();
        dialog(index).findViewById(R.id.tv_open_album).performClick();
        // Only the chosen note is deleted; the other stays on screen and on the server.
        assertEquals("删除成功", toast());
        assertEquals(Arrays.asList("第二讲 品牌传播"), column(rv, R.id.txt_title));
        assertEquals(0, count("notes", "id", first));
        assertEquals(1, count("notes", "id", second));
    }

    @Test
    public void myNotesComeInPagesOfTen() {
        String phone = newUser();
        // All twelve notes share one addTime; the numbered contents show the order, with the last
        // one added first.
        for (int i = 1; i <= 12; i++) note(phone, 101, "第一讲 品牌定位", "第" + i + "条笔记");
        Index index = logIn(phone, "123456");
        click(index, R.id.bottom_btn2);
        RecyclerView rv = fragment(index, MyNoteFragment.class).getView().findViewById(R.id.rv);
        NoteAdapter2 adapter = (NoteAdapter2) rv.getAdapter();
        // The first request brings ten notes.
        waitFor(() -> adapter.getData().size() == 10);
        assertEquals("第12条笔记", adapter.getData().get(0).getContent());
        // Laying the list out reaches its end and loads the next page, which adds the remaining
        // two.
        MessageTest.row(rv, 0);
        waitFor(() -> adapter.getData().size() == 12);
        assertEquals("第1条笔记", adapter.getData().get(11).getContent());
        MessageTest.row(rv, 0);
        // After the last page the adapter adds a footer at position 12, one past the twelve notes,
        // saying there is no more data.
        TextView footer = (TextView) rv.findViewHolderForAdapterPosition(12).itemView;
        assertEquals("没有更多数据", footer.getText().toString());
    }

    @Test
    public void myNotesFromUserCentreAndANoteDeletedElsewhere() {
        String phone = newUser();
        int id = note(phone, 101, "第一讲 品牌定位", "定位要先于传播");
        Index index = logIn(phone, "123456");
        openFromUserCentre(index, userCentre(index), "我的笔记");
        Intent intent = next(index, MyNoteActivity.class);
        // When the screen is opened from the user centre, IS_HOME is false, so it shows its back
        // icon.
        assertEquals(false, intent.getBooleanExtra(MyNoteFragment.IS_HOME, true));
        MyNoteActivity activity = start(MyNoteActivity.class, intent);
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() > 0 && !column(rv, R.id.txt_title).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_back).getVisibility());
        assertEquals(Arrays.asList("第一讲 品牌定位"), column(rv, R.id.txt_title));

        synchronized (SERVER.state()) {
            // The note disappears on the server while the list still shows it.
            SERVER.state().table("notes").removeIf(r -> is(r, "id", id));
        }
        ShadowToast.reset();
        rowWith(rv, R.id.txt_title, "第一讲 品牌定位").findViewById(R.id.img_more).performClick();
        dialog(activity).findViewById(R.id.tv_open_album).performClick();
        // The server reports the note missing and the row stays.
        assertEquals("笔记不存在", toast());
        assertEquals(Arrays.asList("第一讲 品牌定位"), column(rv, R.id.txt_title));

        click(activity, R.id.icon_back);
        // The back icon finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myFavouritesOpenAndCancel() {
        String phone = newUser();
        int me = user(phone).id;
        // Favourite 101 is added a day before 103.
        insert("favorites", "userId", me, "dataId", 101, "dataType", 1, "favoriteType", 1, "addTime", "2024-05-01 09:00:00");
        insert("favorites", "userId", me, "dataId", 103, "dataType", 1, "favoriteType", 1, "addTime", "2024-05-02 09:00:00");
        Index index = logIn(phone, "123456");
        openFromUserCentre(index, userCentre(index), "我的收藏");
        MyFavorite2Activity favourites = start(MyFavorite2Activity.class, next(index, MyFavorite2Activity.class));
        RecyclerView rv = favourites.findViewById(R.id.recycler);
        waitFor(() -> column(rv, R.id.txt).size() == 2);
        // The later favourite, 103, is listed first; the titles come from the server's product
        // data, not from the rows seeded here.
        assertEquals(Arrays.asList("销售与市场·管理版 2025年第12期", "销售与市场·管理版 2026年第1期"), column(rv, R.id.txt));

        drainStarted(favourites);
        rowWith(rv, R.id.txt, "销售与市场·管理版 2026年第1期").findViewById(R.id.constraint).performClick();
        // Tapping a row's content opens the magazine detail with that product's id as extra.
        assertEquals(101, next(favourites, MagazineDetailActivity.class).getIntExtra("product_id", 0));

        ShadowToast.reset();
        // The row's down icon opens a sheet whose first item confirms the cancel.
        rowWith(rv, R.id.txt, "销售与市场·管理版 2025年第12期").findViewById(R.id.icon_down).performClick();
        dialog(favourites).findViewById(R.id.tv_open_camera).performClick();
        assertEquals("已取消收藏", toast());
        assertEquals(Arrays.asList("销售与市场·管理版 2026年第1期"), column(rv, R.id.txt));
        // Only the cancelled favourite is gone from the server.
        assertEquals(0, count("favorites", "userId", me, "dataId", 103));
        assertEquals(1, count("favorites", "userId", me, "dataId", 101));
    }

    @Test
    public void myFollowsOpenAWriterAndUnfollow() {
        String phone = newUser();
        int me = user(phone).id;
        int lihua = user(LIHUA).id;
        int wanglei = user("13800000003").id;
        insert("follows", "userId", me, "teacherId", lihua, "addTime", "2024-05-01 09:00:00");
        // This follow is added a day later and is listed first.
        insert("follows", "userId", me, "teacherId", wanglei, "addTime", "2024-05-02 09:00:00");
        Index index = logIn(phone, "123456");
        View my = userCentre(index);
        // The centre counts both follows.
        assertEquals("2人", ((TextView) my.findViewById(R.id.txt_follow_count)).getText().toString());
        drainStarted(index);
        // For this ordinary user the follow area opens the ordinary follow list.
        my.findViewById(R.id.view_follow_mask).performClick();
        MyFollowOrdinaryActivity follows = start(MyFollowOrdinaryActivity.class, next(index, MyFollowOrdinaryActivity.class));
        RecyclerView rv = follows.findViewById(R.id.recycler);
        waitFor(() -> column(rv, R.id.txt_name).size() == 2);
        assertEquals(Arrays.asList("王磊", "李华"), column(rv, R.id.txt_name));

        drainStarted(follows);
        rowWith(rv, R.id.txt_name, "李华").performClick();
        // A row opens the writer's detail with the followed user's id as writer_id.
        assertEquals(lihua, next(follows, WriterDetailActivity.class).getIntExtra("writer_id", 0));

        ShadowToast.reset();
        // The amount label on a row opens the unfollow sheet, whose second item confirms.
        rowWith(rv, R.id.txt_name, "王磊").findViewById(R.id.txt_amount).performClick();
        dialog(follows).findViewById(R.id.tv_open_album).performClick();
        assertEquals("已取消关注", toast());
        assertEquals(Arrays.asList("李华"), column(rv, R.id.txt_name));
        // Only the cancelled follow is gone.
        assertEquals(0, count("follows", "userId", me, "teacherId", wanglei));
        assertEquals(1, count("follows", "userId", me, "teacherId", lihua));
    }

    @Test
    public void aWriterSeesWhoFollowsThem() {
        String phone = newUser();
        insert("follows", "userId", user(phone).id, "teacherId", user(LIHUA).id, "addTime", "2024-05-03 09:00:00");
        // Logged in as the writer being followed.
        Index index = logIn(LIHUA, "654321");
        View my = userCentre(index);
        drainStarted(index);
        my.findViewById(R.id.view_follow_mask).performClick();
        // For a writer the same area opens a two-tab screen: one tab for the writer's own follows
        // and one for followers.
        MyFollowWriterActivity follows = start(MyFollowWriterActivity.class, next(index, MyFollowWriterActivity.class));
        assertEquals(Arrays.asList("我的关注", "关注我的"), texts(follows.findViewById(R.id.magic_indicator)));
        ((ViewPager) follows.findViewById(R.id.view_paper)).setCurrentItem(1);
        // The pager is moved to the second tab first, so its fragment exists and loads the
        // followers.
        RecyclerView followMe = fragment(follows, MyFollowFollowMeFragment.class).getView().findViewById(R.id.recycler);
        waitFor(() -> !column(followMe, R.id.txt_name).isEmpty());
        // The follower is listed by nickname.
        assertEquals(user(phone).nickName, column(followMe, R.id.txt_name).get(0));
    }
}

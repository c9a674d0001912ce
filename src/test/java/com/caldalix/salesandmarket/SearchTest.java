/*
 * Drives the search screen against the test server. Each test logs in, opens search from the home
 * page's keyword box and runs a query through a hot word, a history entry or the keyboard's search
 * action. It then reads what each result tab's list shows. Every helper follows the same order:
 * act on a view, idle the main looper so posted work runs, then lay the list out and collect its
 * texts. Server calls recorded by SERVER are checked for the query parameters each tab sent.
 */
package com.caldalix.salesandmarket;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.caldalix.salesandmarket.ui.HomeFragment;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.SearchActivity;
import com.caldalix.salesandmarket.ui.SearchDemandCourseFragment;
import com.caldalix.salesandmarket.ui.SearchLiveCourseFragment;
import com.caldalix.salesandmarket.ui.SearchPeriodicalFragment;
import com.caldalix.salesandmarket.ui.SearchProductFragment;
import com.caldalix.salesandmarket.ui.SearchWriterFragment;
import com.caldalix.salesandmarket.ui.ShopProductDetailActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search with the hot words and the local history, over the periodical, on-demand, live,
 * expert and product tabs.
 */
public class SearchTest extends AppTest {

    @Test
    public void searchByHotWordAcrossTabs() {
        Index index = logIn();
        SearchActivity search = openSearch(index);
        RecyclerView hot = search.findViewById(R.id.recycler_hot_search);
        // The hot-word list fills in later, so the comparison waits until exactly five entries are
        // shown. A fresh search screen for this user has an empty history.
        waitFor(() -> texts(hot).size() == 5);
        assertEquals(Arrays.asList("品牌营销", "渠道管理", "李华", "管理版", "新零售"), texts(hot));
        assertTrue(texts(search.findViewById(R.id.recycler_search_history)).isEmpty());

        // Tapping a hot word both puts it in the box and runs the search, which makes the tab
        // pager visible.
        clickText(hot, "李华");
        assertEquals("李华", keywordBox(search).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.view_paper).getVisibility());

        List<String> periodicals = results(search, SearchPeriodicalFragment.class);
        // With no periodical matching, the list holds only the zero-count header and the
        // end-of-list footer.
        assertEquals(Arrays.asList("共0条结果", "没有更多数据"), periodicals);

        openTab(search, "点播课程");
        List<String> onDemand = results(search, SearchDemandCourseFragment.class);
        // The first text is the count header. The named on-demand courses must appear, and the
        // live course and the other course must not.
        assertEquals("共3条结果", onDemand.get(0));
        assertTrue(onDemand.containsAll(Arrays.asList("品牌营销实战十二讲", "营销人成长合集")));
        assertFalse(onDemand.contains("直播：新零售时代的门店增长"));
        assertFalse(onDemand.contains("渠道管理与经销商激励"));

        openTab(search, "直播课程");
        List<String> live = results(search, SearchLiveCourseFragment.class);
        assertEquals("共1条结果", live.get(0));
        assertTrue(live.contains("直播：新零售时代的门店增长"));

        openTab(search, "专家");
        List<String> experts = results(search, SearchWriterFragment.class);
        assertEquals("共1条结果", experts.get(0));
        // The expert row's second text must equal the nickname the server state holds for that
        // user, read while holding the state's lock.
        synchronized (SERVER.state()) {
            assertEquals(SERVER.state().userByPhone("13800000002").nickName, experts.get(1));
        }
        // The expert request must carry IsRecommend 0, page 1, pageSize 20 and the hot word as
        // searchName.
        assertTrue(SERVER.calls().contains("teacher/expertList?IsRecommend=0&page=1&pageSize=20&searchName=李华"));
    }

    /** A new keyword typed into the box reruns every tab; the history keeps each keyword once, newest first. */
    @Test
    public void typedSearchRefreshesTabsAndKeepsHistory() {
        Index index = logIn();
        SearchActivity search = openSearch(index);
        searchFor(search, "管理版");
        List<String> periodicals = results(search, SearchPeriodicalFragment.class);
        // Accepts any count from 1 up, written without a leading zero.
        assertTrue(periodicals.get(0).matches("共[1-9]\\d*条结果"));
        assertTrue(periodicals.contains("销售与市场·管理版 2026年第1期"));
        assertFalse(periodicals.contains("销售与市场·营销版 2024年第6期"));

        // Only calls made after this index count, so a request left over from the first keyword
        // cannot satisfy the wait.
        int before = SERVER.calls().size();
        searchFor(search, "营销版");
        waitFor(() -> SERVER.calls().subList(before, SERVER.calls().size()).stream()
                .anyMatch(c -> c.startsWith("product/choiceMagazines") && c.contains("searchName=营销版")));
        // The condition rereads the results because results() returns as soon as a header is
        // shown, which can still be the previous keyword's list.
        waitFor(() -> results(search, SearchPeriodicalFragment.class).contains("销售与市场·营销版 2024年第6期"));
        assertEquals("共1条结果", results(search, SearchPeriodicalFragment.class).get(0));

        // Repeating the first keyword moves it to the front of the history. The blank keyword is
        // not recorded, since the reopened history holds just two entries.
        searchFor(search, "管理版");
        searchFor(search, "   ");
        search.finish();

        // Reopening a new search screen shows that the history outlives the finished activity.
        SearchActivity again = openSearch(index);
        RecyclerView history = again.findViewById(R.id.recycler_search_history);
        assertEquals(Arrays.asList("管理版", "营销版"), texts(history));
        // Tapping a history entry fills the box and runs that search, as the periodical list
        // afterwards shows.
        clickText(history, "营销版");
        assertEquals("营销版", keywordBox(again).getText().toString());
        assertTrue(results(again, SearchPeriodicalFragment.class).contains("销售与市场·营销版 2024年第6期"));
    }

    /** The product tab lists the shop's products whose name or title holds the word, or the empty state. */
    @Test
    public void searchProducts() {
        SearchActivity search = openSearch(logIn());
        searchFor(search, "销售与市场");
        openTab(search, "商品");
        // The list is found by scanning the attached fragments, then copied into a final local so
        // the lambdas can use it.
        RecyclerView list = null;
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchProductFragment) list = f.getView().findViewById(R.id.recycler);
        }
        RecyclerView products = list;
        // Product results arrive later, so the test waits for the canvas-bag row before reading
        // the list.
        waitFor(() -> texts(products).contains("销售与市场帆布袋"));
        List<String> shown = texts(products);
        assertTrue(shown.containsAll(Arrays.asList("销售与市场定制笔记本", "300", "销售与市场帆布袋", "销售价：￥29.00")));
        assertFalse(shown.contains("《营销实战手册》"));
        // The product request must send the keyword as search, with empty type and payType, page
        // 1, pageSize 20 and sort 1.
        assertTrue(SERVER.calls().contains("realThing/partList?type=&page=1&pageSize=20&search=销售与市场&payType=&sort=1"));

        for (int i = 0; i < products.getChildCount(); i++) {
            // The click goes to the whole row holding the text, and the started intent must carry
            // PRODUCT_ID 504. A missing extra would read as 0.
            if (findText(products.getChildAt(i), "销售与市场帆布袋") != null) products.getChildAt(i).performClick();
        }
        assertEquals(504, nextStarted(search).getIntExtra("PRODUCT_ID", 0));

        searchFor(search, "没有这个商品");
        // A keyword with no match replaces the rows with the single empty-state text.
        waitFor(() -> texts(products).equals(Arrays.asList("暂无数据")));
    }

    /**
     * Clicking the home page's keyword box starts SearchActivity, and start() builds the screen
     * from that exact intent. The method fails when no HomeFragment is attached.
     */
    private static SearchActivity openSearch(Index index) {
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                f.getView().findViewById(R.id.input_keyword).performClick();
                return start(SearchActivity.class, nextStarted(index));
            }
        }
        throw new AssertionError("no home page");
    }

    private static EditText keywordBox(SearchActivity search) {
        return search.findViewById(R.id.input_keyword);
    }

    /** Types the keyword and presses the keyboard's search key. */
    private static void searchFor(SearchActivity search, String keyword) {
        EditText box = keywordBox(search);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idling runs the search work the editor action posted before the caller reads any list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void openTab(SearchActivity search, String title) {
        View tabs = search.findViewById(R.id.magic_indicator2);
        TextView tab = findText(tabs, title);
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the tab's list once its first answer has arrived (the count header comes first). */
    private static List<String> results(SearchActivity search, Class<? extends Fragment> tab) {
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                RecyclerView list = f.getView().findViewById(R.id.recycler);
                // A one-element array lets the lambda keep the last texts it read, because a
                // lambda cannot assign a local variable.
                List<String>[] shown = new List[1];
                waitFor(() -> {
                    shown[0] = texts(list);
                    // Keeps waiting while the list is empty or its first text is not the count
                    // header.
                    return !shown[0].isEmpty() && shown[0].get(0).startsWith("共");
                });
                return shown[0];
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static List<String> texts(RecyclerView list) {
        // A 1080 by 20000 frame gives the list room to bind far more rows than a screen holds, so
        // short lists are read in full.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) collectTexts(list.getChildAt(i), texts);
        return texts;
    }

    private static void clickText(RecyclerView list, String text) {
        // The list is laid out first so its rows exist before findText searches them.
        texts(list);
        TextView view = findText(list, text);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Robolectric tests for browsing and buying periodicals against the test server held in SERVER;
 * each test uses a fresh user made with its own balance and a default address. A test logs in with
 * logInAs, reaches the periodical list from Index and opens a detail with openDetail. Tests that
 * buy walk the buy dialog, confirm and pay screens through buyNow, then check lists, dialogs,
 * toasts and server rows. Screens are chained by taking the intent an activity started (next) and
 * starting the target with it. Row helpers lay a RecyclerView out at a fixed size first, so only
 * rows that fit become children.
 */
package com.caldalix.salesandmarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.caldalix.salesandmarket.stub.State;
import com.caldalix.salesandmarket.stub.User;
import com.caldalix.salesandmarket.ui.AlbumActivity;
import com.caldalix.salesandmarket.ui.Cart2Activity;
import com.caldalix.salesandmarket.ui.ChoiceMagazineActivity;
import com.caldalix.salesandmarket.ui.ConfirmPeriodicalOrderActivity;
import com.caldalix.salesandmarket.ui.EBookContentDetailActivity;
import com.caldalix.salesandmarket.ui.EBookContentTableActivity;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.MagazineDetailActivity;
import com.caldalix.salesandmarket.ui.MyOrderActivity;
import com.caldalix.salesandmarket.ui.MyPreciousPeriodicalCollectionActivity;
import com.caldalix.salesandmarket.ui.PayActivity;
import com.caldalix.salesandmarket.ui.PeriodicalActivity;
import com.caldalix.salesandmarket.ui.StartAdSlotSingleActivity;
import com.timmy.tdialog.TDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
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

/** Periodicals by year, selected magazines, periodical detail, favourites, sharing, bought e-books and collections. */
public class PeriodicalTest extends AppTest {

    /**
     * The product ids asserted below pair these titles: 101 is ISSUE_1, 102 ISSUE_2, 103
     * ISSUE_2512 and 201 HALF_YEAR.
     */
    private static final String ISSUE_1 = "销售与市场·管理版 2026年第1期";
    private static final String ISSUE_2 = "销售与市场·管理版 2026年第2期";
    private static final String ISSUE_2512 = "销售与市场·管理版 2025年第12期";
    private static final String HALF_YEAR = "销售与市场·管理版 2026年上半年";
    private static final String FULL_YEAR = "销售与市场·管理版 2026年全年";

    /**
     * Counter for generated phone numbers; it is static, so numbers keep rising across the tests
     * of one run.
     */
    private static int sUsers;

    @Test
    public void browsePeriodicalsByYearWithCartBadge() {
        // Years are listed newest first; of the four titles only the two packages show a version
        // label, so rowTexts returns two labels.
        Index index = logInAs(newUser(0));
        PeriodicalActivity list = openPeriodicals(index);
        assertEquals(Arrays.asList("2026", "2025", "2024"), texts(list.findViewById(R.id.magic_indicator)));
        assertEquals(Arrays.asList(HALF_YEAR, FULL_YEAR, ISSUE_1, ISSUE_2), titles(list));
        assertEquals(Arrays.asList("合辑", "合辑"), rowTexts(list.findViewById(R.id.recycler), R.id.txt_version));
        TextView badge = list.findViewById(R.id.view_new_msg);
        // A new user's cart is empty, so the badge starts hidden.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // Sorting by sales puts ISSUE_1 ahead of both packages.
        list.findViewById(R.id.txt_sales).performClick();
        waitFor(() -> titles(list).equals(Arrays.asList(ISSUE_1, HALF_YEAR, FULL_YEAR, ISSUE_2)));
        clickText(list.findViewById(R.id.magic_indicator), "2025");
        waitFor(() -> titles(list).equals(Arrays.asList(ISSUE_2512)));

        MagazineDetailActivity detail = openDetail(list, ISSUE_2512);
        // Buying from the detail adds one copy to the cart, and the list's badge, still on screen,
        // updates to 1.
        click(detail, R.id.btn);
        dialogView(detail).findViewById(R.id.btn_dialog_add_to_cart).performClick();
        assertEquals("已加入购物车", toast());
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        click(list, R.id.imgBtnCart);
        next(list, Cart2Activity.class);
    }

    @Test
    public void selectedMagazinesByReleaseTimeOrBySales() {
        // Buyer counts are a fixed base plus the copies sold by earlier tests, since every test
        // shares one server.
        Index index = logInAs(newUser(0));
        click(index, R.id.txt_magazine_more);
        ChoiceMagazineActivity choice = start(ChoiceMagazineActivity.class, next(index, ChoiceMagazineActivity.class));
        ViewGroup pager = choice.findViewById(R.id.view_paper);
        waitFor(() -> rowTexts(pageList(pager, 0), R.id.txt).size() == 3);
        RecyclerView byTime = pageList(pager, 0);
        assertEquals(Arrays.asList(ISSUE_1, HALF_YEAR, ISSUE_2512), rowTexts(byTime, R.id.txt));
        assertEquals(Arrays.asList("管理版  2026年度", "管理版  2026年度", "管理版  2025年度"), rowTexts(byTime, R.id.txtVersion));
        assertEquals(Arrays.asList("￥15.00", "￥28.00", "￥15.00"), rowTexts(byTime, R.id.txtPrice));
        assertEquals(Arrays.asList((326 + soldWhileRunning(101)) + "人付款", (158 + soldWhileRunning(201)) + "人付款",
                (512 + soldWhileRunning(103)) + "人付款"), rowTexts(byTime, R.id.txtPerson));

        clickText(choice.findViewById(R.id.magic_indicator), "按销量");
        waitFor(() -> rowTexts(pageList(pager, 1), R.id.txt).size() == 3);
        RecyclerView bySales = pageList(pager, 1);
        // By sales the order is ISSUE_2512, ISSUE_1, HALF_YEAR, and the first row opens product
        // 103.
        assertEquals(Arrays.asList(ISSUE_2512, ISSUE_1, HALF_YEAR), rowTexts(bySales, R.id.txt));

        tapRow(bySales, 0);
        assertEquals(103, next(choice, MagazineDetailActivity.class).getIntExtra("product_id", 0));
    }

    @Test
    public void periodicalDetailWithPaperOrEVersionAndPackages() {
        Index index = logInAs(newUser(0));
        PeriodicalActivity list = openPeriodicals(index);
        MagazineDetailActivity detail = openDetail(list, ISSUE_1);
        assertEquals(ISSUE_1, text(detail, R.id.tv_toolbar));
        // ISSUE_1 costs 15 on paper and 6 as an e-book.
        assertEquals("纸质书 : ￥15.0", text(detail, R.id.txt_price_paper));
        assertEquals("电子书 : ￥6.0", text(detail, R.id.txt_price_elec));
        assertEquals("累计销售 " + (326 + soldWhileRunning(101)), text(detail, R.id.txt_sales));
        assertEquals("销售价：￥15.00", text(detail, R.id.txt_price2));

        click(detail, R.id.btn_buy);
        View dialog = dialogView(detail);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_paper_version).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_e_version).getVisibility());
        assertEquals(Arrays.asList("单期", "上半年", "全年"), texts(dialog.findViewById(R.id.recycler_package)));
        assertEquals("￥15.00", text(dialog, R.id.txt_price));
        // The half-year package costs 28; plus raises the count to 2, so the price becomes 56.
        clickText(dialog.findViewById(R.id.recycler_package), "上半年");
        assertEquals("￥28.00", text(dialog, R.id.txt_price));
        dialog.findViewById(R.id.btn_plus).performClick();
        assertEquals("￥56.00", text(dialog, R.id.txt_price));

        // Switching to the e-version resets the price to 6.00 and caps the count at 1: plus is
        // refused with a toast and the count stays 1.
        dialog.findViewById(R.id.txt_e_version).performClick();
        assertEquals("￥6.00", text(dialog, R.id.txt_price));
        dialog.findViewById(R.id.btn_plus).performClick();
        assertEquals("亲，该宝贝不能购买更多哦", toast());
        assertEquals("1", text(dialog, R.id.et_count));
    }

    @Test
    public void detailOfAPaperOnlyIssueAndOfAPackageWithAGift() {
        Index index = logInAs(newUser(0));
        PeriodicalActivity list = openPeriodicals(index);
        // The oldest year tab holds one issue sold only on paper: the e-version option is hidden
        // and only the single package is offered.
        clickText(list.findViewById(R.id.magic_indicator), "2024");
        waitFor(() -> titles(list).equals(Arrays.asList("销售与市场·营销版 2024年第6期")));
        MagazineDetailActivity paperOnly = openDetail(list, "销售与市场·营销版 2024年第6期");
        click(paperOnly, R.id.btn_buy);
        View dialog = dialogView(paperOnly);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_paper_version).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.txt_e_version).getVisibility());
        assertEquals(Arrays.asList("单期"), texts(dialog.findViewById(R.id.recycler_package)));

        clickText(list.findViewById(R.id.magic_indicator), "2026");
        waitFor(() -> titles(list).contains(FULL_YEAR));
        // The full-year package shows its gift text where a price goes, and its dialog offers only
        // the full-year package.
        MagazineDetailActivity pkg = openDetail(list, FULL_YEAR);
        assertEquals("订阅全年赠《营销实战手册》电子书", text(pkg, R.id.txt_price));
        click(pkg, R.id.btn_buy);
        assertEquals(Arrays.asList("全年"), texts(dialogView(pkg).findViewById(R.id.recycler_package)));
    }

    @Test
    public void favouriteAndUnfavouriteAPeriodical() {
        // Favouriting is checked both through the toolbar icon's resource and through the server's
        // favorites rows for product 102.
        String phone = newUser(0);
        Index index = logInAs(phone);
        PeriodicalActivity list = openPeriodicals(index);
        MagazineDetailActivity detail = openDetail(list, ISSUE_2);
        assertEquals(R.drawable.icon_favorite, favouriteIcon(detail));
        clickFavourite(detail);
        assertEquals("收藏成功", toast());
        assertEquals(R.drawable.icon_favorite_solid, favouriteIcon(detail));
        assertEquals(1, favourites(phone, 102));

        // Reopening the detail shows the solid icon stored on the server, and clicking again
        // removes the row.
        MagazineDetailActivity again = openDetail(list, ISSUE_2);
        assertEquals(R.drawable.icon_favorite_solid, favouriteIcon(again));
        clickFavourite(again);
        assertEquals("已取消收藏", toast());
        assertEquals(R.drawable.icon_favorite, favouriteIcon(again));
        assertEquals(0, favourites(phone, 102));
    }

    @Test
    public void shareToWeChatWithoutTheWeChatApp() {
        Index index = logInAs(newUser(0));
        PeriodicalActivity list = openPeriodicals(index);
        MagazineDetailActivity detail = openDetail(list, ISSUE_1);
        shadowOf(detail).clickMenuItem(R.id.share);
        View dialog = dialogView(detail);
        assertEquals(Arrays.asList("微信", "微信朋友圈"), texts(dialog.findViewById(R.id.recycler)));

        // Log and toast state is cleared first, so the checks below see only what this click
        // caused.
        ShadowLog.clear();
        ShadowToast.reset();
        clickText(dialog.findViewById(R.id.recycler), "微信");
        // Idling the main looper lets posted work run before checking that no dialog, toast or
        // screen appeared and the detail is still open.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(openDialog(detail));
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.isFinishing());
        // With the app absent, the only trace of the share is the SDK's failed-send log line.
        boolean refused = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            refused |= item.msg.startsWith("sendReq failed");
        }
        assertTrue(refused);
    }

    @Test
    public void readABoughtEBook() {
        String phone = newUser(50);
        Index index = logInAs(phone);
        PeriodicalActivity list = openPeriodicals(index);
        // Not bought yet: the issue opens its detail page, where it is bought.
        MagazineDetailActivity detail = openDetail(list, ISSUE_1);
        buyNow(detail, true);
        // The e-version of ISSUE_1 costs 6, so 50 − 6 leaves 44.
        assertEquals(44.0, user(phone).balance, 0.001);

        PeriodicalActivity again = openPeriodicals(index);
        // Once bought, the same row opens the contents table instead of the detail, passing
        // publication id 2601.
        tapRow(again.findViewById(R.id.recycler), titles(again).indexOf(ISSUE_1));
        Intent intent = next(again, EBookContentTableActivity.class);
        assertEquals(2601, intent.getIntExtra("PUB_ID", 0));
        EBookContentTableActivity contents = start(EBookContentTableActivity.class, intent);
        RecyclerView articles = contents.findViewById(R.id.recycler);
        // The table has 3 adapter items but only two rows show a visible txt1, and rowTexts skips
        // the rest.
        waitFor(() -> articles.getAdapter().getItemCount() == 3);
        assertEquals(ISSUE_1, text(contents, R.id.tv_toolbar_title));
        assertEquals(Arrays.asList("卷首语：渠道没有终点", "即时零售重塑快消品渠道"), rowTexts(articles, R.id.txt1));

        rowWithText(articles, "即时零售重塑快消品渠道").performClick();
        Intent open = next(contents, EBookContentDetailActivity.class);
        // The article id 260102 is passed on; the article page is loaded into the WebView as data
        // and checked for its author and a sentence of its body.
        assertEquals(260102, open.getIntExtra("DOC_ID", 0));
        EBookContentDetailActivity article = start(EBookContentDetailActivity.class, open);
        waitFor(() -> "即时零售重塑快消品渠道".equals(text(article, R.id.tv_toolbar_title)));
        String page = shadowOf((WebView) article.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("王磊"));
        assertTrue(page.contains("即时零售的核心，是以门店为仓、以骑手为链。"));
    }

    @Test
    public void anUnboughtEBookOpensTheDetailAndABoughtPackageOpensItsAlbum() {
        String phone = newUser(50);
        Index index = logInAs(phone);
        PeriodicalActivity list = openPeriodicals(index);
        MagazineDetailActivity detail = openDetail(list, HALF_YEAR);
        buyNow(detail, true);
        // The e-version half-year package costs 10, so 50 − 10 leaves 40.
        assertEquals(40.0, user(phone).balance, 0.001);

        click(index, R.id.bottom_btn3);
        ViewGroup bought = index.findViewById(R.id.view_paper);
        // The bought pager has no children until its tab is shown; page 1 is the e-books list.
        waitFor(() -> bought.getChildCount() > 0);
        clickText(index.findViewById(R.id.magic_indicator), "电子书刊");
        waitFor(() -> rowTexts(pageList(bought, 1), R.id.txt_summary).equals(Arrays.asList(HALF_YEAR)));
        tapRow(pageList(bought, 1), 0);
        // A bought package opens an album of its two issues rather than a contents table.
        AlbumActivity album = start(AlbumActivity.class, next(index, AlbumActivity.class));
        RecyclerView issues = album.findViewById(R.id.recycler);
        waitFor(() -> issues.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList(ISSUE_1, ISSUE_2), rowTexts(issues, R.id.txt_summary));
        assertEquals(Arrays.asList("2026年第1期", "2026年第2期"), rowTexts(issues, R.id.txt_people));

        rowWithText(issues, ISSUE_2).performClick();
        Intent intent = next(album, EBookContentTableActivity.class);
        assertEquals(2602, intent.getIntExtra("PUB_ID", 0));
        EBookContentTableActivity contents = start(EBookContentTableActivity.class, intent);
        RecyclerView articles = contents.findViewById(R.id.recycler);
        // Issue 2602's table has 2 items, of which one row shows txt1.
        waitFor(() -> articles.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("大客户销售的七个关键节点"), rowTexts(articles, R.id.txt1));

        // The package covers 2026 issues only: the 2025 issue is still sold, not opened.
        clickText(list.findViewById(R.id.magic_indicator), "2025");
        waitFor(() -> titles(list).equals(Arrays.asList(ISSUE_2512)));
        tapRow(list.findViewById(R.id.recycler), 0);
        assertEquals(103, next(list, MagazineDetailActivity.class).getIntExtra("product_id", 0));
    }

    @Test
    public void openABoughtPeriodicalCollection() {
        String phone = newUser(60);
        Index index = logInAs(phone);
        PeriodicalActivity list = openPeriodicals(index);
        MagazineDetailActivity detail = openDetail(list, HALF_YEAR);
        // The paper half-year package is bought (no e-version), so it appears on page 0 of the
        // bought pager.
        buyNow(detail, false);

        click(index, R.id.bottom_btn3);
        ViewGroup bought = index.findViewById(R.id.view_paper);
        waitFor(() -> bought.getChildCount() > 0 && rowTexts(pageList(bought, 0), R.id.txt_summary).equals(Arrays.asList(HALF_YEAR)));
        // 2026年第1期 has come out and is sent at once; 第2期 follows when it comes out.
        assertEquals(Arrays.asList("卖家已发货"), rowTexts(pageList(bought, 0), R.id.txt_state));
        // Tapping the package row opens its collection (id 201), whose rows each open the magazine
        // detail of their issue.
        rowWithText(pageList(bought, 0), HALF_YEAR).performClick();
        Intent intent = next(index, MyPreciousPeriodicalCollectionActivity.class);
        assertEquals(201, intent.getIntExtra("COLLECTION_ID", 0));
        MyPreciousPeriodicalCollectionActivity collection = start(MyPreciousPeriodicalCollectionActivity.class, intent);
        RecyclerView issues = collection.findViewById(R.id.recycler);
        waitFor(() -> issues.getAdapter().getItemCount() == 2);
        assertEquals("合集", text(collection, R.id.tv_toolbar_title));
        assertEquals(Arrays.asList(ISSUE_1, ISSUE_2), rowTexts(issues, R.id.txt_people));

        rowWithText(issues, ISSUE_2).performClick();
        assertEquals(102, next(collection, MagazineDetailActivity.class).getIntExtra("product_id", 0));
    }

    /** A new ordinary user with this balance and a default address, so each test buys on its own; returns the phone. */
    private static String newUser(double balance) {
        // Draws numbers from the counter and skips any already on the server, so each call makes a
        // new account; the address is marked default so confirm screens show it without a choice.
        State s = SERVER.state();
        synchronized (s) {
            String phone;
            do {
                // %04d pads the counter to four digits, so the third call ends in 0003.
                phone = String.format("1371100%04d", ++sUsers);
            } while (s.userByPhone(phone) != null);
            User u = s.addUser(phone, "123456");
            u.balance = balance;
            Map<String, Object> address = new LinkedHashMap<>();
            address.put("userId", u.id);
            address.put("receiver", "林晓");
            address.put("phone", phone);
            address.put("province", "广东省");
            address.put("city", "深圳市");
            address.put("county", "南山区");
            address.put("detailedAddress", "科技园路1号");
            address.put("isDefault", 1);
            s.insert("addresses", address);
            return phone;
        }
    }

    /** Logs in through the login screen and lets Index finish its start (update check, start ad). */
    private static Index logInAs(String phone) {
        // Waits past the start ad Index launches, then clears toasts so that later toast checks
        // see only the test's own.
        Index index = logIn(phone, "123456");
        next(index, StartAdSlotSingleActivity.class);
        ShadowToast.reset();
        return index;
    }

    /** Copies of a periodical sold by earlier tests of this run. */
    private static int soldWhileRunning(int magazineId) {
        // Sums the count of each magazine sales row for this id; ids are compared as text so
        // numeric and string values match alike.
        synchronized (SERVER.state()) {
            int n = 0;
            for (Map<String, Object> r : SERVER.state().table("sales")) {
                if ("magazine".equals(r.get("kind")) && String.valueOf(magazineId).equals(String.valueOf(r.get("productId")))) {
                    n += ((Number) r.get("count")).intValue();
                }
            }
            return n;
        }
    }

    /**
     * Reads under the state's lock, as each access to the shared server state in this class does.
     */
    private static User user(String phone) {
        synchronized (SERVER.state()) {
            return SERVER.state().userByPhone(phone);
        }
    }

    private static MenuItem favouriteItem(Activity detail) {
        // The favourite item is looked up on the toolbar's menu, where the detail puts it.
        return ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.favorite);
    }

    private static void clickFavourite(Activity detail) {
        // Calls the activity's menu handler directly instead of clicking the toolbar.
        detail.onOptionsItemSelected(favouriteItem(detail));
    }

    private static int favouriteIcon(Activity detail) {
        // Returns the resource the icon was created from, so the outline and solid icons can be
        // told apart.
        return shadowOf(favouriteItem(detail).getIcon()).getCreatedFromResId();
    }

    private static int favourites(String phone, int magazineId) {
        // The user id is read before the count; both ids are compared as text to match either
        // type.
        int userId = user(phone).id;
        synchronized (SERVER.state()) {
            return SERVER.state().count("favorites", r -> String.valueOf(userId).equals(String.valueOf(r.get("userId")))
                    && String.valueOf(magazineId).equals(String.valueOf(r.get("dataId"))));
        }
    }

    /** From the home page's periodical banner to the list of the newest year. */
    private static PeriodicalActivity openPeriodicals(Index index) {
        // The banner's intent is captured and started, and the wait makes sure titles have loaded
        // before callers index into them.
        click(index, R.id.cb_magazine);
        PeriodicalActivity list = start(PeriodicalActivity.class, next(index, PeriodicalActivity.class));
        waitFor(() -> titles(list).size() > 0);
        return list;
    }

    private static MagazineDetailActivity openDetail(PeriodicalActivity list, String title) {
        // Taps by the title's current position in the list; the wait on the detail's title
        // confirms that the right product loaded.
        tapRow(list.findViewById(R.id.recycler), titles(list).indexOf(title));
        MagazineDetailActivity detail = start(MagazineDetailActivity.class, next(list, MagazineDetailActivity.class));
        waitFor(() -> title.equals(text(detail, R.id.txt_title)));
        return detail;
    }

    /** Buy now, confirm the order and pay it with the balance. */
    private static void buyNow(MagazineDetailActivity detail, boolean eVersion) {
        // Opens the buy dialog, switches to the e-version if asked and confirms from the dialog.
        click(detail, R.id.btn_buy);
        View dialog = dialogView(detail);
        if (eVersion) dialog.findViewById(R.id.txt_e_version).performClick();
        dialog.findViewById(R.id.btn_dialog_add_to_cart).performClick();
        ConfirmPeriodicalOrderActivity confirm = start(ConfirmPeriodicalOrderActivity.class,
                next(detail, ConfirmPeriodicalOrderActivity.class));
        // Submitting waits until the confirm screen shows an address and at least one item; the
        // balance row is then chosen and paid, and the helper returns once the pay screen starts
        // my orders.
        waitFor(() -> !text(confirm, R.id.text_address).isEmpty()
                && ((RecyclerView) confirm.findViewById(R.id.rv)).getAdapter().getItemCount() > 0);
        click(confirm, R.id.btn_submit);
        PayActivity pay = start(PayActivity.class, next(confirm, PayActivity.class));
        RecyclerView methods = pay.findViewById(R.id.recycler);
        waitFor(() -> methods.getAdapter().getItemCount() > 0);
        rowWithText(methods, "余额支付").performClick();
        click(pay, R.id.btn);
        assertEquals("支付成功", toast());
        next(pay, MyOrderActivity.class);
    }

    /** Waits for the activity to start one of this class (skipping others, such as the start ad) and returns that intent. */
    private static Intent next(Activity activity, Class<?> cls) {
        // A one-slot array lets the lambda pass the match out. Each started intent is taken off
        // the queue while searching, so one that does not match is dropped and a later call cannot
        // find it.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> titles(PeriodicalActivity list) {
        return rowTexts(list.findViewById(R.id.recycler), R.id.txt);
    }

    /** The list of a ViewPager page (page fragments are laid out as the pager's children). */
    private static RecyclerView pageList(ViewGroup pager, int page) {
        // Checks every top fragment of the pager's activity, and their children, for the fragment
        // that sits under this pager and is the adapter's item at this page.
        for (Fragment f : ((AppCompatActivity) pager.getContext()).getSupportFragmentManager().getFragments()) {
            RecyclerView rv = pageList(f, pager, page);
            if (rv != null) return rv;
        }
        throw new AssertionError("no page " + page);
    }

    private static RecyclerView pageList(Fragment f, ViewGroup pager, int page) {
        // A fragment matches only if its view's direct parent is this pager and the pager's
        // FragmentPagerAdapter returns it for this page.
        if (f.getView() != null && f.getView().getParent() == pager
                && ((android.support.v4.view.ViewPager) pager).getAdapter() != null
                && ((android.support.v4.app.FragmentPagerAdapter) ((android.support.v4.view.ViewPager) pager).getAdapter()).getItem(page) == f) {
            return f.getView().findViewById(R.id.recycler);
        }
        for (Fragment child : f.getChildFragmentManager().getFragments()) {
            RecyclerView rv = pageList(child, pager, page);
            if (rv != null) return rv;
        }
        return null;
    }

    /** The text of view id in each row, in order. */
    private static List<String> rowTexts(RecyclerView rv, int id) {
        // Only visible TextViews are collected, so the result can be shorter than the row count,
        // as with two version labels for four titles.
        layOut(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i).findViewById(id);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static View rowWithText(RecyclerView rv, String text) {
        layOut(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // A row matches on an exact visible text or on one that starts with it, so 余额支付 finds
            // the balance row whatever amount follows.
            if (texts(rv.getChildAt(i)).contains(text) || texts(rv.getChildAt(i)).stream().anyMatch(t -> t.startsWith(text))) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(rv));
    }

    /** Clicks the view showing this text, or the clickable view around it. */
    private static void clickText(View root, String text) {
        // Lays a list out first so its rows exist as children to search.
        if (root instanceof RecyclerView) layOut((RecyclerView) root);
        View v = find(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + texts(root));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        // The click lands on the nearest clickable ancestor of the text view, and the main looper
        // is then idled so the click's posted work runs.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        // Searches depth first, and the first exact match in child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The visible texts under a view, in order. */
    private static List<String> texts(View v) {
        // A list is laid out first so that its rows' texts are present.
        if (v instanceof RecyclerView) layOut((RecyclerView) v);
        List<String> out = new ArrayList<>();
        collectVisible(v, out);
        return out;
    }

    private static View dialogView(AppCompatActivity a) {
        // Idles first so that a dialog shown by posted work is attached before the search.
        shadowOf(Looper.getMainLooper()).idle();
        View v = openDialog(a);
        if (v == null) throw new AssertionError("no dialog");
        return v;
    }

    private static View openDialog(AppCompatActivity a) {
        // Only a TDialog fragment whose dialog is showing counts; its fragment view is the
        // dialog's content.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof TDialog && f.getView() != null && ((TDialog) f).getDialog() != null
                    && ((TDialog) f).getDialog().isShowing()) {
                return f.getView();
            }
        }
        return null;
    }

    private static void layOut(RecyclerView rv) {
        // Fixed bounds of 1080 × 4000 pixels; rows that fall below 4000 pixels are not laid out
        // and stay invisible to these helpers.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
    }

    /** Taps the row at this adapter position as a finger does (these lists listen to touches). */
    private static void tapRow(RecyclerView rv, int position) {
        layOut(rv);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        // The touch goes to the row's centre in the list's coordinates, with a 50 ms gap between
        // down and up.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        rv.dispatchTouchEvent(down);
        rv.dispatchTouchEvent(up);
        // The events came from obtain, so they are recycled after dispatch.
        down.recycle();
        up.recycle();
    }
}

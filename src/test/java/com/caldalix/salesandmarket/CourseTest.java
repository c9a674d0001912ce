/*
 * Drives the app's course screens end to end under Robolectric against a test server. Each test
 * logs in a user made for it, taps through browsing, detail, ordering, payment, playback, download
 * and history screens, and checks the texts, intents, toasts, LitePal rows and server records that
 * result. Server state is read and changed only inside a block synchronized on SERVER.state(), and
 * catalogue rows added by addCourses are taken out again in a finally block. Tests that play or
 * download call startDevices first, which makes the lesson media playable and hooks up the player
 * and download services; player() and mDevice need it. The helpers lay lists out at a fixed size
 * before reading rows, tap rows with synthetic touches, and pick the wanted activity out of the
 * intents a screen starts.
 */
package com.caldalix.salesandmarket;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.caldalix.salesandmarket.data.bean.DemandCourseHome;
import com.caldalix.salesandmarket.data.db.DownloadedLessonDb;
import com.caldalix.salesandmarket.data.db.PlayHistoryDb;
import com.caldalix.salesandmarket.data.holder.PlateViewHolder;
import com.caldalix.salesandmarket.player.LessonAudioPlayerActivity;
import com.caldalix.salesandmarket.player.PlayerService;
import com.caldalix.salesandmarket.stub.State;
import com.caldalix.salesandmarket.stub.User;
import com.caldalix.salesandmarket.ui.BoughtDemandCourseFragment;
import com.caldalix.salesandmarket.ui.BoughtFragment;
import com.caldalix.salesandmarket.ui.CollectionCourseDetailActivity;
import com.caldalix.salesandmarket.ui.CollectionCourseDetailCollectionListFragment;
import com.caldalix.salesandmarket.ui.ConfirmCourseOrderActivity;
import com.caldalix.salesandmarket.ui.CourseActivity;
import com.caldalix.salesandmarket.ui.CourseDetailActivity;
import com.caldalix.salesandmarket.ui.CourseDetailIntroFragment;
import com.caldalix.salesandmarket.ui.CourseDetailLessonsFragment;
import com.caldalix.salesandmarket.ui.CourseDetailMenuFragment;
import com.caldalix.salesandmarket.ui.DownloadListActivity;
import com.caldalix.salesandmarket.ui.DownloadedListFragment;
import com.caldalix.salesandmarket.ui.DownloadingListFragment;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.LessonDetailFragment2;
import com.caldalix.salesandmarket.ui.LessonDocumentActivity;
import com.caldalix.salesandmarket.ui.ListeningPeriodicalListActivity;
import com.caldalix.salesandmarket.ui.PPTActivity;
import com.caldalix.salesandmarket.ui.PayActivity;
import com.caldalix.salesandmarket.ui.PhotoViewImagesActivity;
import com.caldalix.salesandmarket.ui.PlayHistoryListActivity;
import com.caldalix.salesandmarket.ui.RecommendedCourseListActivity;
import com.caldalix.salesandmarket.ui.SalesBooksActivity;
import com.caldalix.salesandmarket.ui.SelectAddressActivity;
import com.caldalix.salesandmarket.ui.SelectPaymentMethodDialog;
import com.caldalix.salesandmarket.ui.WriterDetailActivity;
import com.caldalix.salesandmarket.util.download.DownloadService;
import com.caldalix.salesandmarket.util.download.DownloadUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.list.TListDialog;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Courses by category, recommended courses, books, PPT, audio periodicals, course and
 * collection details, buying a course, trial lessons, a lesson's document and pictures,
 * downloads, play history and studying a bought course. Each test buys with a new user of its
 * own, since the stand-in's state lasts the whole run.
 */
public class CourseTest extends AppTest {

    /**
     * Counter shared by all tests of the run; newBuyer raises it once per attempt so each new
     * phone number gets a distinct thousands block.
     */
    private static int sBuyers;

    /**
     * Set only by startDevices; player() reads the binder through it, so tests that use player()
     * must call startDevices before.
     */
    private ServiceController<PlayerService> mPlayer;
    /**
     * Also set only by startDevices; its binder is what the app receives when it binds the
     * download service.
     */
    private ServiceController<DownloadService> mDownloads;
    /** The MediaPlayer of the player service. */
    private ShadowMediaPlayer mDevice;

    // ---- courses by category, sorted ----

    @Test
    public void browseCoursesByCategoryAndSort() {
        // A new user per test, so purchases made by other tests never show as already subscribed
        // here.
        Index index = logIn(newBuyer(0), "123456");
        click(index, R.id.bottom_center_btn);
        CourseActivity courses = start(CourseActivity.class, opened(index, CourseActivity.class));

        // Tab 0 of the course list; pageList switches the pager to it before handing back its
        // RecyclerView.
        RecyclerView experts = pageList(courses, 0);
        waitFor(() -> size(experts) == 2);
        assertEquals(Arrays.asList("营销人成长合集", "品牌营销实战十二讲"), texts(experts, R.id.txt_title));
        assertEquals(Arrays.asList("订阅", "订阅"), texts(experts, R.id.txt_subscribe));

        // The first tap on the popularity header puts the second course first; the second tap
        // restores the first order, so each tap flips the sort.
        click(courses, R.id.txt_popularity);
        waitFor(() -> texts(experts, R.id.txt_title).get(0).equals("品牌营销实战十二讲"));
        click(courses, R.id.txt_popularity);
        waitFor(() -> texts(experts, R.id.txt_title).get(0).equals("营销人成长合集"));

        // Tabs 1 and 2 each hold one course, checked by title before a row is opened.
        RecyclerView horse = pageList(courses, 1);
        waitFor(() -> size(horse) == 1);
        assertEquals(Arrays.asList("渠道管理与经销商激励"), texts(horse, R.id.txt_title));
        RecyclerView fast = pageList(courses, 2);
        waitFor(() -> size(fast) == 1);
        assertEquals(Arrays.asList("销售团队管理快课"), texts(fast, R.id.txt_title));

        // tapRow, not performClick, because these lists react to touches; tapping the only row of
        // tab 2 must open the detail with product_id 3.
        tapRow(fast, 0);
        Intent detail = opened(courses, CourseDetailActivity.class);
        assertEquals(3, detail.getIntExtra("product_id", 0));
    }

    // ---- recommended courses, books, PPT, audio periodicals ----

    @Test
    public void recommendedCourses() {
        // homeWithList logs in a new user and taps the given "more" link on the home screen.
        Index index = homeWithList(R.id.txt_course_more);
        RecommendedCourseListActivity list = start(RecommendedCourseListActivity.class,
                opened(index, RecommendedCourseListActivity.class));
        assertEquals("推荐", text(list, R.id.toolbar_title));
        RecyclerView rv = list.findViewById(R.id.recycler);
        waitFor(() -> size(rv) == 4);
        assertEquals(Arrays.asList("营销人成长合集", "直播：新零售时代的门店增长", "渠道管理与经销商激励", "品牌营销实战十二讲"),
                texts(rv, R.id.txt_title));
        // Row 2's price is shown with one decimal and no "销售价" prefix, unlike the detail screen's
        // two-decimal form.
        assertEquals("￥49.0", texts(rv, R.id.txt_price).get(2));
        // Row 3 of the recommended list opens product 1, the course that tab 0 also lists.
        tapRow(rv, 3);
        Intent detail = opened(list, CourseDetailActivity.class);
        assertEquals(1, detail.getIntExtra("product_id", 0));
    }

    /**
     * Only one course appears under the books list; tapping it must open product 7.
     */
    @Test
    public void salesBooks() {
        Index index = homeWithList(R.id.txt_book_more);
        SalesBooksActivity books = start(SalesBooksActivity.class, opened(index, SalesBooksActivity.class));
        assertEquals("销售书苑", text(books, R.id.tv_toolbar_title));
        RecyclerView rv = books.findViewById(R.id.recycler);
        waitFor(() -> size(rv) == 1);
        assertEquals(Arrays.asList("书苑：《大客户销售》精读"), texts(rv, R.id.txt));
        tapRow(rv, 0);
        Intent detail = opened(books, CourseDetailActivity.class);
        assertEquals(7, detail.getIntExtra("product_id", 0));
    }

    /**
     * Sorting by price needs several prices: two copies of course 8 are added as 801 with
     * presentPrice 25.0 and 802 with 9.0, beside the catalogue course itself.
     */
    @Test
    public void pptCoursesSortByPrice() {
        // The returned Runnable removes the copies; it runs in finally so a failed assertion does
        // not leave them for later tests.
        Runnable cleanUp = addCourses(8, 801, 2, "presentPrice", 25.0, 9.0);
        try {
            Index index = logIn(newBuyer(0), "123456");
            RecyclerView plates = index.findViewById(R.id.recycler_plate);
            // The home plate grid is laid out first so the holder for adapter position 2 exists
            // before it is fetched.
            layOut(plates);
            PlateViewHolder tile = (PlateViewHolder) plates.findViewHolderForAdapterPosition(2);
            assertEquals("PPT", tile.txt.getText().toString());
            tile.container.performClick();
            PPTActivity ppt = start(PPTActivity.class, opened(index, PPTActivity.class));
            RecyclerView rv = ppt.findViewById(R.id.recycler);
            waitFor(() -> size(rv) == 3);
            // Before any sort, the catalogue course comes first, then copy 2, then copy 1, which
            // has the oldest createTime.
            assertEquals(Arrays.asList("品牌策划PPT精讲", "品牌策划PPT精讲2", "品牌策划PPT精讲1"), texts(rv, R.id.txt_title));

            // First price tap: copy 1 at 25.00 leads, then copy 2, then the catalogue course.
            click(ppt, R.id.txt_price);
            waitFor(() -> texts(rv, R.id.txt_title).get(0).equals("品牌策划PPT精讲1"));
            assertEquals(Arrays.asList("品牌策划PPT精讲1", "品牌策划PPT精讲2", "品牌策划PPT精讲"), texts(rv, R.id.txt_title));
            // Second tap reverses the order, so the 9.00 copy moves to the second row, as its
            // price text shows.
            click(ppt, R.id.txt_price);
            waitFor(() -> texts(rv, R.id.txt_title).get(0).equals("品牌策划PPT精讲"));
            assertEquals("销售价：￥9.00", texts(rv, R.id.txt_price).get(1));
        } finally {
            cleanUp.run();
        }
    }

    /**
     * Ten copies of course 4 (401 to 410) plus the original make 11 periodicals, one more than the
     * first page shows.
     */
    @Test
    public void audioPeriodicalsLoadPageByPage() {
        Runnable cleanUp = addCourses(4, 401, 10, null);
        try {
            Index index = homeWithList(R.id.txt_listening_periodical_more);
            ListeningPeriodicalListActivity list = start(ListeningPeriodicalListActivity.class,
                    opened(index, ListeningPeriodicalListActivity.class));
            assertEquals("听刊", text(list, R.id.toolbar_title));
            RecyclerView rv = list.findViewById(R.id.recycler);
            // The first page stops at 10 rows, so the eleventh has to come from a second load.
            waitFor(() -> size(rv) == 10);
            assertEquals("听刊：《销售与市场》2024年第3期", texts(rv, R.id.txt_title).get(0));

            // Scrolling to position 10 reaches the load-more footer; the wait lays the list out
            // again on each check so the footer binds and asks for the next page.
            rv.scrollToPosition(10);
            waitFor(() -> {
                layOut(rv);
                return size(rv) == 11;
            });
            // Names are read from the adapter's data, not from views, so rows that do not fit in
            // the laid-out area are still counted.
            List<String> names = new ArrayList<>();
            for (Object o : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) names.add(((DemandCourseHome) o).getName());
            // Eleven distinct names show that the second page added no row of the first again.
            assertEquals(11, new HashSet<>(names).size());
            // The last row is copy 1, whose createTime is the oldest, so it sorts last.
            assertEquals("听刊：《销售与市场》2024年第3期1", names.get(10));
        } finally {
            cleanUp.run();
        }
    }

    // ---- course and collection details ----

    @Test
    public void courseDetailShowsIntroLessonsAndMenu() {
        // Course detail for tab 0, row 1: product 1, the twelve-part branding course.
        Index index = logIn(newBuyer(0), "123456");
        CourseDetailActivity detail = openCourse(index, 0, 1);
        assertEquals("品牌营销实战十二讲", text(detail, R.id.txt_title));
        assertEquals("销售价：￥128.00", text(detail, R.id.txt_price));
        // Original price shows as a bare number, while the current price carries the "销售价：￥"
        // prefix and two decimals.
        assertEquals("1280", text(detail, R.id.txt_original_price));
        assertEquals("播放量:1280", text(detail, R.id.txtPlayCount));
        assertEquals("订阅", text(detail, R.id.txt_subscribe));

        // The intro and menu tabs load HTML through loadDataWithBaseURL, so webText reads the last
        // data given to each WebView.
        WebView intro = fragment(detail, CourseDetailIntroFragment.class).getView().findViewById(R.id.txt_content);
        waitFor(() -> webText(intro).contains("本课程结合国内外品牌案例"));
        WebView menu = fragment(detail, CourseDetailMenuFragment.class).getView().findViewById(R.id.txt_content);
        waitFor(() -> webText(menu).contains("<p>第四讲 案例复盘</p>"));

        // Four lessons plus the status row at position 0, which lessons() counts in its wait.
        RecyclerView lessons = lessons(detail, 4);
        assertEquals(Arrays.asList("课程已完成"), texts(lessons, R.id.txt_status));
        assertEquals(Arrays.asList("第四讲 案例复盘", "第三讲 品牌资产", "第二讲 品牌传播", "第一讲 品牌定位"),
                texts(lessons, R.id.txt_title));
        assertEquals("19:51", texts(lessons, R.id.txt_time).get(0));
        // Row 1 (the newest lesson, shown first) has no trial label; row 4, the first lesson,
        // does.
        assertEquals(View.GONE, row(lessons, 1).findViewById(R.id.txt_try).getVisibility());
        assertEquals(View.VISIBLE, row(lessons, 4).findViewById(R.id.txt_try).getVisibility());

        // The toggle in the status row reverses the lesson order, oldest lesson first.
        row(lessons, 0).findViewById(R.id.toggle1).performClick();
        assertEquals(Arrays.asList("第一讲 品牌定位", "第二讲 品牌传播", "第三讲 品牌资产", "第四讲 案例复盘"),
                texts(lessons, R.id.txt_title));
    }

    /**
     * Tab 0, row 0 is a collection, so tapping it opens the collection detail rather than a course
     * detail.
     */
    @Test
    public void collectionDetailListsItsCourses() {
        Index index = logIn(newBuyer(0), "123456");
        click(index, R.id.bottom_center_btn);
        CourseActivity courses = start(CourseActivity.class, opened(index, CourseActivity.class));
        RecyclerView rv = pageList(courses, 0);
        waitFor(() -> size(rv) == 2);
        tapRow(rv, 0);
        Intent intent = opened(courses, CollectionCourseDetailActivity.class);
        CollectionCourseDetailActivity collection = start(CollectionCourseDetailActivity.class, intent);
        TextView title = collection.findViewById(R.id.txt_title);
        waitFor(() -> "营销人成长合集".equals(title.getText().toString()));
        // Follower count is 45 plus every "bought" row of product 6 with product type 4 or 8 made
        // so far in the run; with two earlier buyers it reads 47人订阅.
        assertEquals((45 + buyers(6)) + "人订阅", text(collection, R.id.txt_followers));
        assertEquals("￥99.0", text(collection, R.id.txt_price));
        assertEquals("订阅", text(collection, R.id.txt_subscribe));
        WebView intro = fragment(collection, CourseDetailIntroFragment.class).getView().findViewById(R.id.txt_content);
        waitFor(() -> webText(intro).contains("订阅合集即可学习全部课程"));

        ((ViewPager) collection.findViewById(R.id.view_paper)).setCurrentItem(1);
        // Page 1 of the collection's pager lists the courses in the collection.
        RecyclerView members = fragment(collection, CollectionCourseDetailCollectionListFragment.class).getView()
                .findViewById(R.id.recycler);
        waitFor(() -> size(members) == 2);
        assertEquals(Arrays.asList("品牌营销实战十二讲", "销售团队管理快课"), texts(members, R.id.txt_title));
        // The second member opens product 3, the same course as tab 2 of the course list.
        tapRow(members, 1);
        Intent course = opened(collection, CourseDetailActivity.class);
        assertEquals(3, course.getIntExtra("product_id", 0));

        // The teacher link carries the id of a seed user, read from server state so it need not be
        // fixed here.
        click(collection, R.id.txt_teacher);
        Intent writer = opened(collection, WriterDetailActivity.class);
        assertEquals(user("13800000002").id, writer.getIntExtra("writer_id", 0));
    }

    /**
     * Ordering a collection opened from the home banner; the user gets a default address so the
     * confirm screen can fill in a name.
     */
    @Test
    public void collectionFromTheBannerIsOrderedAtItsPrice() {
        String phone = newBuyer(0);
        // isDefault 1 makes the copied address the user's default one.
        giveCopy(phone, "addresses", "isDefault", 1, 1);
        Index index = logIn(phone, "123456");
        // The carousel's second page opens the collection with blank name and price; the detail fills them in.
        ConvenientBanner<?> banner = index.findViewById(R.id.banner);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);
        // Moves the carousel one page on without smooth scrolling, so getScrollX lands at once on
        // the new page's left edge.
        pages.setCurrentItem(pages.getCurrentItem() + 1, false);
        // Measures and lays out the banner at 1080 by 400 so its pages get positions and the page
        // showing can be found by its left edge.
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 1080, 400);
        // Clicks only the child whose left edge equals the pager's scroll position, which is the
        // page in view; the other cached pages are skipped.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) pages.getChildAt(i).performClick();
        }
        CollectionCourseDetailActivity collection = start(CollectionCourseDetailActivity.class,
                opened(index, CollectionCourseDetailActivity.class));
        TextView title = collection.findViewById(R.id.txt_title);
        waitFor(() -> "营销人成长合集".equals(title.getText().toString()));
        // The price filled in by the detail screen is the collection's own 99.0, not the blank
        // value the banner sent.
        assertEquals("￥99.0", text(collection, R.id.txt_price));

        click(collection, R.id.txt_subscribe);
        ConfirmCourseOrderActivity confirm = start(ConfirmCourseOrderActivity.class,
                opened(collection, ConfirmCourseOrderActivity.class));
        RecyclerView products = confirm.findViewById(R.id.rv);
        waitFor(() -> size(products) == 1);
        assertEquals(Arrays.asList("营销人成长合集"), texts(products, R.id.tv_title));
        assertEquals("现金:￥99.00", text(confirm, R.id.txt_value_payment_method));
        // Waits for the default address's name so the order can be submitted without choosing an
        // address.
        waitFor(() -> "张晓明".equals(text(confirm, R.id.text_name)));
        click(confirm, R.id.btn_submit);
        PayActivity pay = start(PayActivity.class, opened(confirm, PayActivity.class));
        // The pay screen shows the collection price with two decimals.
        assertEquals("￥99.00", text(pay, R.id.txt_amount));
    }

    // ---- subscribing to (buying) a course ----

    @Test
    public void buyCourseWithCouponAndVoucherPayingWithBalance() {
        // Balance 200, enough for the 128.00 course less discounts.
        String phone = newBuyer(200);
        // A coupon of template 2 and a voucher of template 1, copied unused from the seed user's
        // rows.
        giveCopy(phone, "coupons", "templateId", 2, 0);
        giveCopy(phone, "vouchers", "templateId", 1, 0);
        Index index = logIn(phone, "123456");
        CourseDetailActivity detail = openCourse(index, 0, 1);
        // The subscribe button must be inside the window before it is tapped.
        assertInWindow(detail.findViewById(R.id.txt_subscribe));
        click(detail, R.id.txt_subscribe);
        ConfirmCourseOrderActivity confirm = start(ConfirmCourseOrderActivity.class,
                opened(detail, ConfirmCourseOrderActivity.class));
        // This course ships nothing, so the address row is hidden.
        assertEquals(View.GONE, confirm.findViewById(R.id.linear_address).getVisibility());
        RecyclerView products = confirm.findViewById(R.id.rv);
        waitFor(() -> size(products) == 1);
        assertEquals(Arrays.asList("品牌营销实战十二讲"), texts(products, R.id.tv_title));
        assertEquals("现金:￥128.00", text(confirm, R.id.txt_value_payment_method));
        assertEquals("￥128.00", text(confirm, R.id.tv_total_price));

        // Choosing the first coupon lowers the total from 128.00 to 108.00, a 20.00 discount.
        pickInListDialog(confirm, R.id.constraint_coupon, 0);
        assertEquals("￥108.00", text(confirm, R.id.tv_total_price));
        // Choosing the first voucher takes 5.00 more: 108.00 to 103.00.
        pickInListDialog(confirm, R.id.constraint_voucher, 0);
        assertEquals("￥103.00", text(confirm, R.id.tv_total_price));

        click(confirm, R.id.btn_submit);
        // payWithBalance checks the pay screen shows the discounted 103.00 before paying.
        PayActivity pay = payWithBalance(opened(confirm, PayActivity.class), "￥103.00");
        assertEquals("支付成功", toast());
        waitFor(pay::isFinishing);
        // The detail screen that started the flow shows the subscribed state once payment
        // finishes.
        assertEquals("已订阅", text(detail, R.id.txt_subscribe));
        // Balance after paying: 200 - 103 = 97.
        assertEquals(97.0, user(phone).balance, 0.001);
        // Exactly one bought row for product 1, and each copied coupon and voucher is now marked
        // used.
        assertEquals(1, count("bought", phone, "productId", 1));
        assertEquals(1, count("coupons", phone, "used", true));
        assertEquals(1, count("vouchers", phone, "used", true));
    }

    /**
     * Buying with points only: 1500 points cover the 1280-point price, so no money is due.
     */
    @Test
    public void buyCourseWithPointsNeedsNoPayment() {
        String phone = newBuyer(0);
        setPoints(phone, 1500);
        Index index = logIn(phone, "123456");
        CourseDetailActivity detail = openCourse(index, 0, 1);
        click(detail, R.id.txt_subscribe);
        ConfirmCourseOrderActivity confirm = start(ConfirmCourseOrderActivity.class,
                opened(detail, ConfirmCourseOrderActivity.class));
        waitFor(() -> size(confirm.findViewById(R.id.rv)) == 1);

        click(confirm, R.id.constraint_payment_method);
        // Lets pending work run so the payment method dialog fragment is attached before it is
        // looked up.
        waitFor(() -> true);
        SelectPaymentMethodDialog dialog = fragment(confirm, SelectPaymentMethodDialog.class);
        dialog.getView().findViewById(R.id.txtScore).performClick();
        // The points method prices the course at 1280 points and hides the coupon row.
        assertEquals("积分:1280积分", text(confirm, R.id.txt_value_payment_method));
        assertEquals(View.GONE, confirm.findViewById(R.id.constraint_coupon).getVisibility());
        assertEquals("1280积分 + ￥0.00", text(confirm, R.id.tv_total_price));

        click(confirm, R.id.btn_submit);
        Intent intent = opened(confirm, PayActivity.class);
        // A pay_log_id of 0 here means no payment record was made, and the pay screen finishes at
        // once.
        assertEquals(0, intent.getIntExtra("pay_log_id", -1));
        PayActivity pay = start(PayActivity.class, intent);
        assertEquals("购买成功", toast());
        assertTrue(pay.isFinishing());
        assertEquals("已订阅", text(detail, R.id.txt_subscribe));
        // Points left: 1500 - 1280 = 220.
        assertEquals(220, user(phone).accountJF, 0.001);
        assertEquals(1, count("bought", phone, "productId", 1));
    }

    /**
     * Course with a mailed gift: an address and postage are required before payment.
     */
    @Test
    public void courseWithMailedGiftNeedsAnAddressAndPostage() {
        String phone = newBuyer(100);
        // isDefault 0, so the confirm screen starts without an address and asks for one.
        giveCopy(phone, "addresses", "isDefault", 0, 0);
        Index index = logIn(phone, "123456");
        // Tab 1, row 0: the channel management course, whose detail shows the gift line.
        CourseDetailActivity detail = openCourse(index, 1, 0);
        assertEquals("订阅即赠《销售与市场》2024年第3期纸质版", text(detail, R.id.txt_promotion));
        click(detail, R.id.txt_subscribe);
        ConfirmCourseOrderActivity confirm = start(ConfirmCourseOrderActivity.class,
                opened(detail, ConfirmCourseOrderActivity.class));
        TextView name = confirm.findViewById(R.id.text_name);
        waitFor(() -> "请选择收货地址".equals(name.getText().toString()));
        RecyclerView products = confirm.findViewById(R.id.rv);
        // Two products on the order: the course and the printed magazine sent with it.
        waitFor(() -> size(products) == 2);
        assertEquals(Arrays.asList("渠道管理与经销商激励", "《销售与市场》2024年第3期（纸质版）"), texts(products, R.id.tv_title));
        // Submitting without an address is refused with a toast and nothing is opened.
        click(confirm, R.id.btn_submit);
        assertEquals("请选择收货地址", toast());

        click(confirm, R.id.linear_address);
        Intent pick = opened(confirm, SelectAddressActivity.class);
        SelectAddressActivity select = start(SelectAddressActivity.class, pick);
        RecyclerView addresses = select.findViewById(R.id.recycler);
        waitFor(() -> size(addresses) == 1);
        tapRow(addresses, 0);
        waitFor(select::isFinishing);
        // Robolectric does not hand results back between activities by itself, so the address
        // screen's result is delivered to the confirm screen by hand.
        shadowOf(confirm).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // Postage of 8.00 appears once the address is known.
        waitFor(() -> "￥8.00".equals(text(confirm, R.id.txt_value_freight)));
        assertEquals("张晓明", name.getText().toString());
        // Total is the 49.00 course plus 8.00 postage: 57.00.
        assertEquals("￥57.00", text(confirm, R.id.tv_total_price));

        click(confirm, R.id.btn_submit);
        PayActivity pay = payWithBalance(opened(confirm, PayActivity.class), "￥57.00");
        assertEquals("支付成功", toast());
        waitFor(pay::isFinishing);
        // Balance after paying: 100 - 57 = 43.
        assertEquals(43.0, user(phone).balance, 0.001);
    }

    // ---- trial lessons, a lesson's document and pictures ----

    @Test
    public void onlyTrialLessonsPlayUntilTheCourseIsBought() {
        // Makes lesson audio playable and the player service bindable before any lesson is tapped.
        startDevices();
        // Balance 50 covers the 19.90 course bought later in the test.
        Index index = logIn(newBuyer(50), "123456");
        CourseDetailActivity detail = openCourse(index, 2, 0);
        // Tab 2, row 0: the team management course with three lessons.
        RecyclerView lessons = lessons(detail, 3);
        assertEquals(Arrays.asList("第三节 激励机制", "第二节 过程管理", "第一节 目标管理"), texts(lessons, R.id.txt_title));

        // Row 2 is not a trial lesson, so before buying, tapping it and its download icon only
        // show toasts.
        row(lessons, 2).performClick();
        assertEquals("您还没有订阅此课程，去听试听课吧~", toast());
        row(lessons, 2).findViewById(R.id.icon_download).performClick();
        assertEquals("您还没有订阅此课程", toast());

        // Row 3 is the trial lesson, which plays its wav file from the test server before the
        // course is bought.
        row(lessons, 3).performClick();
        LessonAudioPlayerActivity trial = start(LessonAudioPlayerActivity.class,
                opened(detail, LessonAudioPlayerActivity.class));
        waitFor(() -> player().isPlaying());
        assertEquals(SERVER.host() + "/files/lesson301.wav", player().getMusicUrl());
        // Taps the play control on the trial screen before the purchase.
        click(trial, R.id.icon_play);

        // After buying at 19.90, the non-trial row 2 plays its own mp3 file.
        buy(detail, "￥19.90");
        row(lessons, 2).performClick();
        start(LessonAudioPlayerActivity.class, opened(detail, LessonAudioPlayerActivity.class));
        waitFor(() -> player().isPlaying() && (SERVER.host() + "/files/lesson302.mp3").equals(player().getMusicUrl()));
    }

    /**
     * A lesson's document: row 3 is the second lesson, id 102, whose HTML notes show in a WebView.
     */
    @Test
    public void lessonDocument() {
        Index index = logIn(newBuyer(0), "123456");
        CourseDetailActivity detail = openCourse(index, 0, 1);
        RecyclerView lessons = lessons(detail, 4);
        row(lessons, 3).findViewById(R.id.icon_detail).performClick();
        Intent intent = opened(detail, LessonDocumentActivity.class);
        // The extra key is upper case here, unlike the product_id extra used for courses.
        assertEquals(102, intent.getIntExtra("LESSON_ID", 0));
        LessonDocumentActivity document = start(LessonDocumentActivity.class, intent);
        WebView web = document.findViewById(R.id.web);
        waitFor(() -> webText(web).contains("<p>第二讲 品牌传播</p><p>本节要点：结合案例讲解品牌传播的方法与步骤。</p>"));
    }

    /**
     * Lesson pictures: the first lesson's banner has two pictures that open full screen.
     */
    @Test
    public void lessonPicturesFullScreen() {
        startDevices();
        Index index = logIn(newBuyer(0), "123456");
        CourseDetailActivity detail = openCourse(index, 0, 1);
        // Row 4 is the first lesson, id 101; playing it opens the player screen with the lesson
        // detail fragment.
        row(lessons(detail, 4), 4).performClick();
        LessonAudioPlayerActivity player = start(LessonAudioPlayerActivity.class,
                opened(detail, LessonAudioPlayerActivity.class));
        ConvenientBanner<?> banner = fragment(player, LessonDetailFragment2.class).getView().findViewById(R.id.banner);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        // Measures and lays out the banner at 1080 by 600 so its pages exist as children that can
        // be clicked.
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 1080, 600);
        pages.getChildAt(0).performClick();

        Intent intent = opened(player, PhotoViewImagesActivity.class);
        // The viewer receives both picture URLs in order, and opens on the first.
        assertEquals(Arrays.asList(SERVER.host() + "/files/lesson101-pic1.png", SERVER.host() + "/files/lesson101-pic2.png"),
                intent.getStringArrayListExtra("img_urls_array"));
        PhotoViewImagesActivity photos = start(PhotoViewImagesActivity.class, intent);
        ViewPager viewer = photos.findViewById(R.id.viewPager);
        assertEquals(2, viewer.getAdapter().getCount());
        assertEquals(0, viewer.getCurrentItem());
        // Paging to the second picture checks the viewer's adapter holds both.
        viewer.setCurrentItem(1);
        assertEquals(1, viewer.getCurrentItem());
    }

    // ---- downloads, play history, a bought course ----

    @Test
    public void downloadLessonPlayItOfflineAndDeleteIt() {
        // Devices first: downloads need the storage permission and the service that startDevices
        // sets up.
        startDevices();
        Index index = logIn(newBuyer(50), "123456");
        CourseDetailActivity detail = openCourse(index, 2, 0);
        // Only a bought course can be downloaded; buying first lets the download icon start a
        // download.
        buy(detail, "￥19.90");
        RecyclerView lessons = lessons(detail, 3);
        row(lessons, 2).findViewById(R.id.icon_download).performClick();
        // The completion toast names the lesson; the start toast must have been shown before it.
        waitFor(() -> ShadowToast.showedToast("第二节 过程管理 下载完成"));
        assertTrue(ShadowToast.showedToast("开始下载"));
        String url = SERVER.host() + "/files/lesson302.mp3";
        // The file path is derived from the URL, course id 3 and lesson id 302; the file must be
        // non-empty.
        File file = new File(DownloadUtil.getLessonFilePath(url, 3, 302));
        assertTrue(file.length() > 0);
        // Exactly one LitePal row for lesson 302 records the finished download.
        assertEquals(1, DataSupport.where("lessonId = ?", "302").find(DownloadedLessonDb.class).size());

        click(index, R.id.img_download);
        DownloadListActivity downloads = start(DownloadListActivity.class, opened(index, DownloadListActivity.class));
        RecyclerView done = fragment(downloads, DownloadedListFragment.class).getView().findViewById(R.id.recycler);
        waitFor(() -> size(done) == 1);
        // The downloaded list names the course and the lesson in one title.
        assertEquals(Arrays.asList("销售团队管理快课 第二节 过程管理"), texts(done, R.id.txt_title));
        ((ViewPager) downloads.findViewById(R.id.view_paper)).setCurrentItem(1);
        RecyclerView downloading = fragment(downloads, DownloadingListFragment.class).getView().findViewById(R.id.recycler);
        // Nothing is left in the downloading tab once the download has finished.
        waitFor(() -> size(downloading) == 0);
        ((ViewPager) downloads.findViewById(R.id.view_paper)).setCurrentItem(0);

        // ShadowMediaPlayer only plays sources it knows, so the local file is registered with a
        // duration of 797000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(797000, 0));
        row(done, 0).performClick();
        start(LessonAudioPlayerActivity.class, opened(downloads, LessonAudioPlayerActivity.class));
        waitFor(() -> player().isPlaying());
        // The player reports the remote URL while the MediaPlayer actually reads the local file,
        // as the data source check shows.
        assertEquals(url, player().getMusicUrl());
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), mDevice.getDataSource());

        row(done, 0).findViewById(R.id.icon_delete).performClick();
        // The delete icon opens a confirm dialog inside the list fragment's child fragment
        // manager.
        confirmInDialog(fragment(downloads, DownloadedListFragment.class).getChildFragmentManager());
        waitFor(() -> size(done) == 0);
        assertTrue(DataSupport.where("lessonId = ?", "302").find(DownloadedLessonDb.class).isEmpty());
        // Deleting removes the list row, the LitePal row and the file itself.
        assertFalse(file.exists());
    }

    /**
     * Play history: saved on pause, replayed from its position, then deleted.
     */
    @Test
    public void playHistorySavedOnPauseResumedAndDeleted() {
        startDevices();
        Index index = logIn(newBuyer(0), "123456");
        click(index, R.id.bottom_center_btn);
        CourseActivity courses = start(CourseActivity.class, opened(index, CourseActivity.class));
        // Opens product 1 from the course list kept here, so a second course can be opened from
        // the same list later.
        CourseDetailActivity detail = openCourse(courses, 0, 1);
        row(lessons(detail, 4), 4).performClick();
        LessonAudioPlayerActivity screen = start(LessonAudioPlayerActivity.class,
                opened(detail, LessonAudioPlayerActivity.class));
        waitFor(() -> player().isPlaying());
        SeekBar bar = screen.findViewById(R.id.seekbar);
        // setProgress alone may not count as a user seek, so the listener is also called directly
        // with fromUser true.
        bar.setProgress(150000);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 150000, true);
        // Waits until the player has actually moved to 150000 ms or beyond.
        waitFor(() -> player().getPlayPosition() >= 150000);
        click(screen, R.id.icon_play);
        // Pausing saves the history entry; the wait checks its lesson title, not just that some
        // row exists.
        waitFor(() -> !DataSupport.findAll(PlayHistoryDb.class).isEmpty()
                && "第一讲 品牌定位".equals(DataSupport.findAll(PlayHistoryDb.class).get(0).getLessonTitle()));
        PlayHistoryDb saved = DataSupport.findAll(PlayHistoryDb.class).get(0);
        // The saved entry belongs to lesson 101 and holds the position reached before pausing.
        assertEquals(101, saved.getMId());
        assertTrue(saved.getCurrentPosition() >= 150000);

        // Another lesson plays meanwhile.
        CourseDetailActivity other = openCourse(courses, 2, 0);
        // Plays the trial lesson of another course, which is not paused and so adds no history
        // entry.
        row(lessons(other, 3), 3).performClick();
        start(LessonAudioPlayerActivity.class, opened(other, LessonAudioPlayerActivity.class));
        waitFor(() -> player().isPlaying() && player().getMusicUrl().endsWith("/files/lesson301.wav"));

        click(index, R.id.img_clock);
        PlayHistoryListActivity history = start(PlayHistoryListActivity.class,
                opened(index, PlayHistoryListActivity.class));
        RecyclerView rv = history.findViewById(R.id.recycler);
        // Only the paused lesson is listed; its course shows as title and its lesson in the
        // teacher field.
        waitFor(() -> size(rv) == 1);
        assertEquals(Arrays.asList("品牌营销实战十二讲"), texts(rv, R.id.txt_title));
        assertEquals(Arrays.asList("第一讲 品牌定位"), texts(rv, R.id.txt_teacher));
        // The percentage played derives from the saved position against the lesson's length.
        assertEquals(Arrays.asList("已播 : 25%"), texts(rv, R.id.txt_has_played_percent));

        row(rv, 0).performClick();
        start(LessonAudioPlayerActivity.class, opened(history, LessonAudioPlayerActivity.class));
        // Tapping the entry replays lesson 101 from at least the saved position, replacing the
        // other lesson.
        waitFor(() -> player().isPlaying() && player().getMusicUrl().endsWith("/files/lesson101.wav")
                && player().getPlayPosition() >= saved.getCurrentPosition());

        row(rv, 0).findViewById(R.id.icon_delete).performClick();
        // The history screen's confirm dialog is in the activity's own fragment manager.
        confirmInDialog(history.getSupportFragmentManager());
        waitFor(() -> size(rv) == 0);
        // Deleting the entry also empties the PlayHistoryDb table.
        assertTrue(DataSupport.findAll(PlayHistoryDb.class).isEmpty());
    }

    @Test
    public void studyABoughtCourse() {
        startDevices();
        Index index = logIn(newBuyer(50), "123456");
        // Buys course 3 with a balance of 50 so it appears among bought courses.
        buy(openCourse(index, 2, 0), "￥19.90");
        // The third bottom button shows the bought fragment, whose pager has a tab for courses.
        click(index, R.id.bottom_btn3);
        BoughtFragment bought = fragment(index, BoughtFragment.class);
        ViewPager tabs = bought.getView().findViewById(R.id.view_paper);
        waitFor(() -> tabs.getAdapter() != null);
        // Tab 2 of the bought pager; waitFor(() -> true) then lets its fragment attach before it
        // is looked up.
        tabs.setCurrentItem(2);
        waitFor(() -> true);
        RecyclerView rv = fragment(bought.getChildFragmentManager(), BoughtDemandCourseFragment.class).getView().findViewById(R.id.recycler);
        waitFor(() -> size(rv) == 1);
        assertEquals(Arrays.asList("销售团队管理快课"), texts(rv, R.id.txt_summary));
        assertEquals(Arrays.asList("学习"), texts(rv, R.id.txt_state));

        // Tapping the state text starts study: the first lesson's URL is stored in preferences
        // before the player screen starts.
        row(rv, 0).findViewById(R.id.txt_state).performClick();
        Intent intent = opened(index, LessonAudioPlayerActivity.class);
        assertEquals(SERVER.host() + "/files/lesson301.wav", pref("AUDIO_URL"));
        start(LessonAudioPlayerActivity.class, intent);
        // Playback of the bought course begins with its first lesson's wav.
        waitFor(() -> player().isPlaying() && (SERVER.host() + "/files/lesson301.wav").equals(player().getMusicUrl()));
    }

    // ---- helpers ----

    /** A new ordinary user with this balance; returns the phone (password 123456). */
    static String newBuyer(double balance) {
        // Every read and write of server state happens inside synchronized (s), as in the other
        // helpers.
        State s = SERVER.state();
        synchronized (s) {
            String phone;
            // Builds "1392" plus seven digits from the counter times 1000 plus the clock's last
            // three digits, for example counter 3 and 417 give 13920003417; it loops while the
            // number is taken.
            do {
                phone = String.format(Locale.ROOT, "1392%07d", ++sBuyers * 1000 + (int) (System.nanoTime() % 1000));
            } while (s.userByPhone(phone) != null);
            // The password is always 123456, which every test passes to logIn.
            User u = s.addUser(phone, "123456");
            u.balance = balance;
            return phone;
        }
    }

    static void setPoints(String phone, double points) {
        State s = SERVER.state();
        synchronized (s) {
            // accountJF holds the user's points, as the points purchase test reads back.
            s.userByPhone(phone).accountJF = points;
        }
    }

    /**
     * Hands back the live User object from server state, so its balance and points can be read
     * after payments.
     */
    static User user(String phone) {
        State s = SERVER.state();
        synchronized (s) {
            return s.userByPhone(phone);
        }
    }

    /**
     * Gives the user a copy of a row that the seed user 13800000001 has in the table: a coupon or
     * voucher of a template (unused, still valid), or an address (isDefault as given).
     */
    static void giveCopy(String phone, String table, String field, Object value, int isDefault) {
        // Today as yyyy.MM.dd; endTime strings in that form compare as text in date order.
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.ROOT).format(new Date());
        State s = SERVER.state();
        synchronized (s) {
            // Rows are copied from the seed user's rows, matched on userId and the given field.
            int seedUser = s.userByPhone("13800000001").id;
            for (Map<String, Object> row : s.table(table)) {
                if (!same(row.get("userId"), seedUser) || !same(row.get(field), value)) continue;
                // Used rows and rows whose endTime is before today are skipped, so the copy is
                // usable.
                if (Boolean.TRUE.equals(row.get("used"))) continue;
                if (row.containsKey("endTime") && String.valueOf(row.get("endTime")).compareTo(today) < 0) continue;
                // A LinkedHashMap copy keeps the seed row's field order; removing id lets insert
                // give the copy its own.
                Map<String, Object> copy = new LinkedHashMap<>(row);
                copy.remove("id");
                copy.put("userId", s.userByPhone(phone).id);
                // Only rows that have isDefault (addresses) get the given value; coupons and
                // vouchers are left as they were.
                if (copy.containsKey("isDefault")) copy.put("isDefault", isDefault);
                s.insert(table, copy);
                // Stores the map's id value under the key Id as well.
                copy.put("Id", copy.get("id"));
                return;
            }
        }
        // No matching seed row means the test's setup cannot be met, so the test fails here.
        throw new AssertionError("no seed row in " + table);
    }

    static int count(String table, String phone, String field, Object value) {
        State s = SERVER.state();
        synchronized (s) {
            int id = s.userByPhone(phone).id;
            // Counts rows of the user matching the field; values compare as strings, so Integer 1
            // and Long 1 match.
            return s.count(table, r -> same(r.get("userId"), id) && same(r.get(field), value));
        }
    }

    /** How many have bought the course (other tests of the run may have). */
    static int buyers(int courseId) {
        State s = SERVER.state();
        synchronized (s) {
            // Counts every bought row of the course across the run, of product type 4 or 8, not
            // just this test's.
            return s.count("bought", r -> same(r.get("productId"), courseId)
                    && (same(r.get("productType"), 4) || same(r.get("productType"), 8)));
        }
    }

    private static boolean same(Object a, Object b) {
        // String comparison makes numbers of different boxed types equal when they print the same;
        // null matches only null or "null".
        return String.valueOf(a).equals(String.valueOf(b));
    }

    /** Copies of a catalogue course under new ids and older dates, named with a number; the action takes them out again. */
    static Runnable addCourses(int fromId, int firstId, int count, String field, Object... values) {
        // Takes the last catalogue course whose ondemandId equals fromId as the model.
        JsonArray courses = SERVER.catalogue().list("courses");
        JsonObject model = null;
        for (JsonElement e : courses) {
            if (e.getAsJsonObject().get("ondemandId").getAsInt() == fromId) model = e.getAsJsonObject();
        }
        List<JsonElement> added = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each copy gets id firstId + i, the model's name with i + 1 appended, and createTime
            // day i + 1 of a fixed month, before the model's own.
            JsonObject copy = model.deepCopy();
            copy.addProperty("ondemandId", firstId + i);
            copy.addProperty("name", model.get("name").getAsString() + (i + 1));
            copy.addProperty("createTime", String.format(Locale.ROOT, "2023-01-%02d 10:00:00", i + 1));
            // When field is given, values[i] is set on copy i, so values needs at least count
            // entries.
            if (field != null) copy.add(field, new Gson().toJsonTree(values[i]));
            SERVER.catalogue().add("courses", copy);
            added.add(copy);
        }
        // The Runnable removes the added objects from the array that list returned.
        return () -> {
            for (JsonElement e : added) courses.remove(e);
        };
    }

    /**
     * The device's part: storage allowed, the stand-in's lesson files playable by the
     * MediaPlayer, and the player and download services running when the app binds them.
     */
    private void startDevices() {
        // Grants storage write permission so downloads can write their files.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers every lesson with a non-empty videoUrl as playable media, its duration (minute
        // * 60 + second) * 1000 ms; for example 19 minutes 51 seconds gives 1191000.
        for (JsonElement e : SERVER.catalogue().list("lessons")) {
            JsonObject l = e.getAsJsonObject();
            String url = l.get("videoUrl").getAsString();
            if (url.isEmpty()) continue;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SERVER.host() + url), new ShadowMediaPlayer.MediaInfo(
                    (l.get("minute").getAsInt() * 60 + l.get("second").getAsInt()) * 1000, 0));
        }
        // Keeps the shadow of the most recently made MediaPlayer, which the download test reads
        // for its data source.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> mDevice = shadow);
        // Creates each service and registers its binder so that bindService from the app returns
        // this instance.
        mPlayer = Robolectric.buildService(PlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayerService.class),
                new ComponentName(app, PlayerService.class), mPlayer.get().onBind(null));
        mDownloads = Robolectric.buildService(DownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadService.class),
                new ComponentName(app, DownloadService.class), mDownloads.get().onBind(null));
    }

    /**
     * Gets the binder from the service created in startDevices; calling it earlier fails because
     * mPlayer is unset.
     */
    private PlayerService.PlayBinder player() {
        return (PlayerService.PlayBinder) mPlayer.get().onBind(null);
    }

    static String pref(String key) {
        // Reads the default shared preferences; an absent key reads as "".
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    /**
     * Waits until the screen starts an activity of this class and returns its intent; screens
     * started meanwhile by others (Index opens the start ad when its version check answers) are
     * passed over.
     */
    static Intent opened(Activity from, Class<?> cls) {
        // Reads started intents one by one until one targets the class; intents without a
        // component are skipped too.
        while (true) {
            Intent intent = nextStarted(from);
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) return intent;
        }
    }

    private static Index homeWithList(int moreId) {
        // Logs in a new user and taps the given link on the home screen.
        Index index = logIn(newBuyer(0), "123456");
        click(index, moreId);
        return index;
    }

    /** The course at this row of this tab of the course list opened from the centre button. */
    static CourseDetailActivity openCourse(Index index, int page, int position) {
        // The centre bottom button opens the course list; the detail is then opened from it.
        click(index, R.id.bottom_center_btn);
        return openCourse(start(CourseActivity.class, opened(index, CourseActivity.class)), page, position);
    }

    static CourseDetailActivity openCourse(CourseActivity courses, int page, int position) {
        // Waits until the tab holds more rows than the position, so the row exists.
        RecyclerView rv = pageList(courses, page);
        waitFor(() -> size(rv) > position);
        tapRow(rv, position);
        CourseDetailActivity detail = start(CourseDetailActivity.class, opened(courses, CourseDetailActivity.class));
        TextView subscribe = detail.findViewById(R.id.txt_subscribe);
        // The detail has loaded once subscribe has a click listener or already reads as
        // subscribed.
        waitFor(() -> subscribe.hasOnClickListeners() || "已订阅".equals(subscribe.getText().toString()));
        return detail;
    }

    /** Shows this tab of the course list and returns its list. */
    private static RecyclerView pageList(CourseActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.view_paper);
        // Switches tab, then lets pending work run so the page's fragment has a view.
        pager.setCurrentItem(page);
        waitFor(() -> true);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.recycler);
    }

    /** The lesson tab of a course detail, once it lists this many lessons (below its status row). */
    static RecyclerView lessons(CourseDetailActivity detail, int count) {
        ((ViewPager) detail.findViewById(R.id.vp_main_container)).setCurrentItem(1);
        // Page 1 of the detail pager holds the lessons fragment.
        RecyclerView rv = fragment(detail, CourseDetailLessonsFragment.class).getView().findViewById(R.id.recycler);
        // The adapter counts the status row as well, so four lessons mean five items.
        waitFor(() -> rv.getAdapter().getItemCount() == count + 1);
        return rv;
    }

    /** Subscribes to the course shown, paying its price with the balance. */
    static void buy(CourseDetailActivity detail, String amount) {
        // Goes through confirm and pay screens, then waits for the detail screen to show
        // subscribed.
        click(detail, R.id.txt_subscribe);
        ConfirmCourseOrderActivity confirm = start(ConfirmCourseOrderActivity.class,
                opened(detail, ConfirmCourseOrderActivity.class));
        // At least one product must be listed before submitting.
        waitFor(() -> size(confirm.findViewById(R.id.rv)) >= 1);
        click(confirm, R.id.btn_submit);
        PayActivity pay = payWithBalance(opened(confirm, PayActivity.class), amount);
        assertEquals("支付成功", toast());
        waitFor(pay::isFinishing);
        // Buying changes the detail screen's subscribe text, which callers rely on.
        waitFor(() -> "已订阅".equals(text(detail, R.id.txt_subscribe)));
    }

    /** Opens PayActivity with this intent and pays the amount it shows with the balance. */
    static PayActivity payWithBalance(Intent intent, String amount) {
        PayActivity pay = start(PayActivity.class, intent);
        // The shown amount must equal the expected string exactly, such as "￥19.90".
        assertEquals(amount, text(pay, R.id.txt_amount));
        RecyclerView methods = pay.findViewById(R.id.recycler);
        // Waits for three payment methods, the first showing the balance as available.
        waitFor(() -> methods.getAdapter().getItemCount() == 3 && texts(methods, R.id.txt).get(0).contains("可用"));
        row(methods, 0).performClick();
        // Clears earlier toasts so the next toast() reads only the payment result.
        ShadowToast.reset();
        click(pay, R.id.btn);
        return pay;
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        // Looks only in the activity's support fragment manager, not in child managers.
        return fragment(activity.getSupportFragmentManager(), cls);
    }

    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> cls) {
        // Returns the first fragment that is an instance of the class.
        for (Fragment f : manager.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Confirms in the confirm dialog (a TDialog) now showing. */
    static void confirmInDialog(FragmentManager manager) {
        // Lets pending work run so the dialog just asked for is attached.
        waitFor(() -> true);
        for (Fragment f : manager.getFragments()) {
            // Picks the TDialog that is added and has the tv_open_camera view, and taps that view.
            if (f instanceof TDialog && f.isAdded() && f.getView() != null
                    && f.getView().findViewById(R.id.tv_open_camera) != null) {
                f.getView().findViewById(R.id.tv_open_camera).performClick();
                return;
            }
        }
        throw new AssertionError("no confirm dialog");
    }

    /** Taps the row (again while its list is still loading) until its list dialog shows, then taps an item. */
    static void pickInListDialog(FragmentActivity activity, int rowId, int position) {
        // Taps the row only while no list dialog is showing, so a tap made while data was loading
        // is repeated until the dialog opens.
        waitFor(() -> {
            if (showingList(activity) == null) click(activity, rowId);
            return showingList(activity) != null;
        });
        row(showingList(activity), position).performClick();
        // Tapping an item closes the dialog; the wait makes the next step see the updated total.
        waitFor(() -> showingList(activity) == null);
    }

    private static RecyclerView showingList(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Searches the first added TListDialog with a view for its list.
            if (f instanceof TListDialog && f.isAdded() && f.getView() != null) return findList(f.getView());
        }
        return null;
    }

    private static RecyclerView findList(View view) {
        // Depth-first search that returns the first RecyclerView found, the view itself included.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView rv = findList(((ViewGroup) view).getChildAt(i));
                if (rv != null) return rv;
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        // The view must be a TextView; its text is read as a String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String webText(WebView web) {
        // Empty string when nothing has been loaded yet, so contains() checks keep waiting.
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    /** Rows of data in the list (without its empty view or load-more footer). */
    static int size(RecyclerView rv) {
        // For BaseQuickAdapter the data list is counted, leaving out headers, empty views and
        // load-more footers; -1 when no adapter is set yet, so waits for 0 do not pass too early.
        if (rv.getAdapter() instanceof BaseQuickAdapter) return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    static void layOut(RecyclerView rv) {
        // Exact 1080 by 4000 measure so rows are laid out and bound before they are read or
        // tapped.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
    }

    /** Lays the list out and returns the text of view id in each row that has it. */
    static List<String> texts(RecyclerView rv, int id) {
        // Only rows laid out as children are read, and rows without the view add nothing, so the
        // list can be shorter than the adapter.
        layOut(rv);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(id);
            if (tv != null) list.add(tv.getText().toString());
        }
        return list;
    }

    static View row(RecyclerView rv, int position) {
        layOut(rv);
        // Lays out first so the holder for the adapter position is attached.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row at this adapter position as a finger does (these lists listen to touches). */
    static void tapRow(RecyclerView rv, int position) {
        // Builds a down and an up event at the row's centre, 50 ms apart, as a finger tap does.
        View row = row(rv, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        // Dispatched to the RecyclerView, which routes them to the row at that point.
        rv.dispatchTouchEvent(down);
        rv.dispatchTouchEvent(up);
        // MotionEvents come from a pool, so they are recycled after use.
        down.recycle();
        up.recycle();
    }
}

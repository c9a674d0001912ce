// Writer endpoints of the API server stand-in: a writer's page and courses, the column workbench and settings, sales records.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A writer is a user of userType 2 with an entry in catalogue "writers" (money = question price).
 * Column settings are rows of table "columnSettings" {userId, realname, identitynumber, cardNo};
 * the question price they set goes to the writer's catalogue entry, which every price reader uses.
 * A writer earns from paid orders: course orders of their courses (the sales records), and
 * orders of kind "question", "listen" and "donate" that name them as teacherId. Catalogue
 * "courseSales" {userId, ondemandId, payTime} seeds paid course orders.
 */
final class WriterApi {

    static final int COURSES_ON_DEMAND = 1;
    static final int COURSES_LIVE = 2;
    static final int COURSES_ALL = 3;
    static final int DONOR_AVATARS = 10;
    static final double QUESTION_PRICE_MAX = 10000;

    private static final Pattern ID_NUMBER = Pattern.compile("\\d{17}[\\dXx]");
    private static final Pattern CARD_NO = Pattern.compile("\\d{12,19}");

    private WriterApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("teacher/selTeaContent", WriterApi::detail);
        routes.put("teacher/getOndemandList", WriterApi::courses);
        routes.put("teacher/specialColumnApply", WriterApi::workbench);
        routes.put("teacher/getMySaleLog", WriterApi::sales);
        routes.put("setting/getSpecialSetMsg", WriterApi::columnSettings);
        routes.put("setting/addSpecialSetMsg", WriterApi::saveColumnSettings);
    }

    static void seed(State s, Catalogue cat) {
        for (JsonObject sale : cat.items("courseSales")) {
            JsonObject course = Courses.course(cat, Courses.num(sale, "ondemandId"));
            int userId = Courses.num(sale, "userId");
            if (course == null || !s.users.containsKey(userId)) continue;
            double price = Courses.money(course, "presentPrice");
            List<Map<String, Object>> items = new ArrayList<>();
            items.add(Orders.item(s, Courses.productType(course), Courses.id(course), Courses.text(course, "name"),
                    Courses.text(course, "picUrl"), 1, price, Courses.money(course, "originalPrice"), 0));
            String time = Courses.text(sale, "payTime");
            Map<String, Object> order = Orders.create(s, userId, "course", items, price, 0,
                    Reply.obj("count", 1, "createTime", time));
            order.put("paystatus", 1);
            order.put("payTime", time);
            order.put("methodName", "余额");
            order.put("status", Orders.FINISHED);
            order.put("deliverstatus", 3);
            Orders.addBought(s, userId, Courses.productType(course), Courses.id(course));
        }
    }

    /** The writer named by the parameter; refuses anyone else. */
    private static User writer(Call c, String param) {
        int id = c.integer(param, 0);
        User u = c.state.users.get(id);
        if (u == null || u.userType != 2 || Courses.writer(c.catalogue, id) == null) throw new ApiError("专家不存在");
        return u;
    }

    /** The signed-in user when a writer; others have not opened a column yet. */
    private static User columnist(Call c) {
        User u = c.user();
        if (u.userType != 2 || Courses.writer(c.catalogue, u.id) == null) throw new ApiError("您还未开通专栏，请先认证");
        return u;
    }

    /** WriterDetailResult; Isfoolow tells whether myUserId follows the writer, userurl holds the latest donors. */
    private static Map<String, Object> detail(Call c) {
        final User w = writer(c, "userId");
        JsonObject entry = Courses.writer(c.catalogue, w.id);
        final int me = c.integer("myUserId", 0);
        List<Map<String, Object>> rewards = new ArrayList<>(c.state.table("rewards"));
        Collections.reverse(rewards);
        Set<Integer> donors = new HashSet<>();
        List<Object> avatars = new ArrayList<>();
        for (Map<String, Object> r : rewards) {
            if (Orders.num(r, "teacherId") != w.id || !donors.add(Orders.num(r, "userId"))) continue;
            User donor = c.state.users.get(Orders.num(r, "userId"));
            if (donor != null && avatars.size() < DONOR_AVATARS) avatars.add(Reply.obj("userUrl", donor.userUrl));
        }
        return Reply.ok(Reply.obj("nickName", w.nickName, "realname", Courses.text(entry, "realname"),
                "money", Courses.money(entry, "money"), "synopsis", w.synopsis, "industry", w.industry,
                "education", w.education, "userurl", avatars, "sex", w.sex == 1 ? "男" : w.sex == 2 ? "女" : "保密",
                "teacherUrl", Courses.text(entry, "teacherUrl"), "rewardNum", donors.size(),
                "followNum", c.state.count("follows", r -> State.is(r, "userId", w.id)),
                "Isfoolow", me > 0 && c.state.count("follows", r -> State.is(r, "userId", me) && State.is(r, "teacherId", w.id)) > 0 ? 1 : 0,
                "fansNum", c.state.count("follows", r -> State.is(r, "teacherId", w.id))));
    }

    /** WriterCourseResult: the writer's courses (type 1 on demand, 2 live, 3 all; not collections), newest first. */
    private static Map<String, Object> courses(Call c) {
        User w = writer(c, "userId");
        int type = c.integer("type", COURSES_ALL);
        if (type != COURSES_ON_DEMAND && type != COURSES_LIVE && type != COURSES_ALL) throw new ApiError("参数错误：type");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject course : c.catalogue.items("courses")) {
            if (Courses.num(course, "teacherId") != w.id || Courses.isCollection(course)) continue;
            if (type == COURSES_ON_DEMAND && Courses.isLive(course) || type == COURSES_LIVE && !Courses.isLive(course)) continue;
            list.add(course);
        }
        list.sort((a, b) -> Long.compare(Courses.millis(Courses.text(b, "createTime")),
                Courses.millis(Courses.text(a, "createTime"))));
        Page<JsonObject> page = c.page(list, 10);
        List<Object> data = new ArrayList<>();
        for (JsonObject course : page.items) {
            data.add(Reply.obj("ondemandId", Courses.id(course), "picUrl", Courses.text(course, "picUrl"),
                    "name", Courses.text(course, "name"), "classtype", Courses.num(course, "classtype"),
                    "count", Courses.lessons(c.catalogue, course).size(), "display", 1,
                    "studentNum", Courses.studentNum(c, course), "hits", Courses.num(course, "hits"), "status", 2,
                    "IsGratis", Courses.num(course, "IsGratis"), "IsRecommend", Courses.num(course, "IsRecommend")));
        }
        return Courses.pageReply(page, data, "totalPage", "pageNow");
    }

    /** A paid order's earnings for the writer as {name, nickName (the payer), totalprice, addtime}; null when none. */
    private static Map<String, Object> earning(Call c, Map<String, Object> order, int writerId) {
        if (!Orders.paid(order) || Orders.status(order) == Orders.CANCELED) return null;
        String kind = Orders.str(order, "kind");
        String name = null;
        double money = Orders.money(order, "amount");
        if ("course".equals(kind)) {
            for (Map<String, Object> item : Orders.viewItems(c.catalogue, order)) {
                JsonObject course = Courses.course(c.catalogue, Orders.num(item, "productid"));
                if (course != null && Courses.num(course, "teacherId") == writerId) name = Courses.text(course, "name");
            }
            money -= Orders.money(order, "postage");
        } else if (Orders.num(order, "teacherId") == writerId) {
            if ("question".equals(kind)) name = "付费提问";
            if ("listen".equals(kind)) name = "付费旁听";
            if ("donate".equals(kind)) name = "打赏";
        }
        if (name == null) return null;
        return Reply.obj("name", name, "nickName", Courses.nickName(c.state, Orders.num(order, "userId")),
                "totalprice", Orders.round(Math.max(0, money)), "addtime", Orders.str(order, "payTime"));
    }

    private static List<Map<String, Object>> earnings(Call c, int writerId, boolean coursesOnly) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> order : c.state.table("orders")) {
            if (coursesOnly && !"course".equals(order.get("kind"))) continue;
            Map<String, Object> e = earning(c, order, writerId);
            if (e != null) list.add(e);
        }
        Collections.sort(list, (a, b) -> Long.compare(Courses.millis(Orders.str(b, "addtime")),
                Courses.millis(Orders.str(a, "addtime"))));
        return list;
    }

    /** WorkbenchResult: the writer's works, live courses and earnings (this month and in all). */
    private static Map<String, Object> workbench(Call c) {
        User u = columnist(c);
        String month = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date());
        double total = 0;
        double thisMonth = 0;
        for (Map<String, Object> e : earnings(c, u.id, false)) {
            double money = Orders.money(e, "totalprice");
            total += money;
            if (Orders.str(e, "addtime").startsWith(month)) thisMonth += money;
        }
        int works = 0;
        int live = 0;
        for (JsonObject course : c.catalogue.items("courses")) {
            if (Courses.num(course, "teacherId") != u.id) continue;
            works++;
            if (Courses.isLive(course)) live++;
        }
        return Reply.ok(Reply.obj("userUrl", u.userUrl, "vipGrade", u.vipGrade(), "sumMoney", Orders.round(total),
                "mothNowPrice", Orders.round(thisMonth), "worksCount", works, "liveCount", live,
                "nickName", u.nickName, "realname", Courses.realname(c.catalogue, u.id)));
    }

    /** SalesRecordResult: sales of the writer's courses, newest first. */
    private static Map<String, Object> sales(Call c) {
        User u = columnist(c);
        return c.page(earnings(c, u.id, true), 10).reply("currentPage", "totalPage");
    }

    private static Map<String, Object> settingsRow(Call c, User u) {
        for (Map<String, Object> row : c.state.table("columnSettings")) {
            if (State.is(row, "userId", u.id)) return row;
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", u.id);
        row.put("realname", Courses.realname(c.catalogue, u.id));
        row.put("identitynumber", "");
        row.put("cardNo", "");
        return c.state.insert("columnSettings", row);
    }

    /** ColumnSettingResult. */
    private static Map<String, Object> columnSettings(Call c) {
        User u = columnist(c);
        Map<String, Object> row = settingsRow(c, u);
        return Reply.ok(Reply.obj("realname", row.get("realname"), "identitynumber", row.get("identitynumber"),
                "questionPrice", Courses.money(Courses.writer(c.catalogue, u.id), "money"), "cardNo", row.get("cardNo")));
    }

    /** Saves all four settings; empty texts clear them. */
    private static Map<String, Object> saveColumnSettings(Call c) {
        User u = columnist(c);
        String identity = c.str("identitynumber").toUpperCase(Locale.ROOT);
        if (!identity.isEmpty() && !ID_NUMBER.matcher(identity).matches()) throw new ApiError("身份证号格式不正确");
        String cardNo = c.str("cardNo");
        if (!cardNo.isEmpty() && !CARD_NO.matcher(cardNo).matches()) throw new ApiError("银行卡号格式不正确");
        double price = c.decimal("questionPrice", 0);
        if (price < 0 || price > QUESTION_PRICE_MAX) throw new ApiError("问答价格应在0至" + (int) QUESTION_PRICE_MAX + "元之间");
        Map<String, Object> row = settingsRow(c, u);
        row.put("realname", c.str("realname"));
        row.put("identitynumber", identity);
        row.put("cardNo", cardNo);
        Courses.writer(c.catalogue, u.id).addProperty("money", Orders.round(price));
        return Reply.ok("保存成功", null);
    }
}

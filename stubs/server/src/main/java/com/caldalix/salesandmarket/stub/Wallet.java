// Money, points, coupons and vouchers of the API server stand-in's users, and the wallet seeds of the catalogue.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tables: "accountLogs" {userId, money, types, status 1 income / 0 expense, paystatus 1 done / 0
 * failed or pending, iostype, num, time, orderId}; "integralLogs" {userId, money, status 1 gained /
 * 0 spent, remark, time}; "coupons" {userId, templateId, name, couponType, dingxiang*, pinleiGoodsType,
 * manprice, jianprice, startTime, endTime "yyyy.MM.dd", used, productTypes}; "vouchers" {userId,
 * templateId, name, price, couponType, ..., startTime, endTime, used, productTypes}; "redeemed"
 * {userId, code}; "rewards" {userId (giver), teacherId (writer), money, remark, inputDate, orderId}.
 * A coupon or voucher applies to the order lines whose product type is in its productTypes.
 */
final class Wallet {

    private Wallet() {
    }

    static String day(int offsetDays) {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.add(Calendar.DAY_OF_MONTH, offsetDays);
        return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(cal.getTime());
    }

    static String today() {
        return day(0);
    }

    static void accountLog(State s, int userId, double money, String types, int status, int paystatus, int orderId) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", userId);
        row.put("money", Orders.round(money));
        row.put("types", types);
        row.put("status", status);
        row.put("paystatus", paystatus);
        row.put("iostype", 0);
        row.put("time", Orders.now());
        row.put("orderId", orderId);
        s.insert("accountLogs", row);
        row.put("num", tradeNo(row));
    }

    /** "T" + the day of the record + its id, e.g. T20261217000006. */
    private static String tradeNo(Map<String, Object> row) {
        String day = Orders.str(row, "time").replaceAll("\\D", "");
        if (day.length() < 8) day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        return "T" + day.substring(0, 8) + String.format("%06d", Orders.num(row, "id"));
    }

    static void pointsLog(State s, int userId, double points, int status, String remark) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", userId);
        row.put("money", points);
        row.put("status", status);
        row.put("remark", remark);
        row.put("time", Orders.now());
        s.insert("integralLogs", row);
    }

    /** The pending top-up log of this order becomes a done one. */
    static void rechargePaid(State s, int orderId) {
        for (Map<String, Object> row : s.table("accountLogs")) {
            if (Orders.num(row, "orderId") == orderId && "充值".equals(row.get("types"))) row.put("paystatus", 1);
        }
    }

    /** A paid donation: the writer gets the money and the reward is on record for both sides. */
    static void donationPaid(Call c, Map<String, Object> order) {
        int writerId = Orders.num(order, "teacherId");
        double money = Orders.money(order, "amount");
        User writer = c.state.users.get(writerId);
        if (writer != null) {
            writer.balance = Orders.round(writer.balance + money);
            accountLog(c.state, writerId, money, "收到打赏", 1, 1, Orders.num(order, "id"));
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", order.get("userId"));
        row.put("teacherId", writerId);
        row.put("money", money);
        row.put("remark", order.get("remark"));
        row.put("inputDate", Orders.now());
        row.put("orderId", order.get("id"));
        c.state.insert("rewards", row);
    }

    static boolean expired(Map<String, Object> row) {
        return Orders.str(row, "endTime").compareTo(today()) < 0;
    }

    static boolean usable(Map<String, Object> row) {
        return !Boolean.TRUE.equals(row.get("used")) && !expired(row)
                && Orders.str(row, "startTime").compareTo(today()) <= 0;
    }

    /** "1" usable, "2" used, "0" expired (unused), as getCoupons and getVoucher filter. */
    static boolean inState(Map<String, Object> row, String type) {
        switch (type) {
            case "2":
                return Boolean.TRUE.equals(row.get("used"));
            case "0":
                return !Boolean.TRUE.equals(row.get("used")) && expired(row);
            default:
                return usable(row);
        }
    }

    static boolean covers(Map<String, Object> row, int productType) {
        Object types = row.get("productTypes");
        if (!(types instanceof List) || ((List<?>) types).isEmpty()) return true;
        for (Object t : (List<?>) types) {
            if ((int) Double.parseDouble(String.valueOf(t)) == productType) return true;
        }
        return false;
    }

    /** Cash of the lines ({producttypes, count, buyprice, paytype}) a coupon or voucher applies to. */
    static double eligibleCash(Map<String, Object> row, List<Map<String, Object>> lines) {
        double cash = 0;
        for (Map<String, Object> line : lines) {
            if (Orders.num(line, "paytype") != CourseOrderApi.PAY_CASH) continue;
            if (covers(row, Orders.num(line, "producttypes"))) {
                cash += Orders.money(line, "buyprice") * Orders.num(line, "count");
            }
        }
        return cash;
    }

    static Map<String, Object> own(State s, String table, int userId, int id, String what) {
        for (Map<String, Object> row : s.table(table)) {
            if (Orders.num(row, "id") == id && Orders.num(row, "userId") == userId) return row;
        }
        throw new ApiError(what + "不存在");
    }

    /** The discount of a coupon on these lines; refuses one that is not the user's, used, expired or off-scope. */
    static double couponDiscount(State s, int userId, int couponId, List<Map<String, Object>> lines) {
        Map<String, Object> coupon = own(s, "coupons", userId, couponId, "优惠券");
        if (!usable(coupon)) throw new ApiError("优惠券不可用");
        double cash = eligibleCash(coupon, lines);
        if (cash <= 0) throw new ApiError("该优惠券不适用于所选商品");
        if (cash + 1e-9 < Orders.money(coupon, "manprice")) {
            throw new ApiError("未满" + Orders.money(coupon, "manprice") + "元，不能使用该优惠券");
        }
        return Math.min(cash, Orders.money(coupon, "jianprice"));
    }

    static double voucherDiscount(State s, int userId, int voucherId, List<Map<String, Object>> lines) {
        Map<String, Object> voucher = own(s, "vouchers", userId, voucherId, "代金券");
        if (!usable(voucher)) throw new ApiError("代金券不可用");
        double cash = eligibleCash(voucher, lines);
        if (cash <= 0) throw new ApiError("该代金券不适用于所选商品");
        return Math.min(cash, Orders.money(voucher, "price"));
    }

    static void setUsed(State s, String table, int id, boolean used) {
        for (Map<String, Object> row : s.table(table)) {
            if (Orders.num(row, "id") == id) row.put("used", used);
        }
    }

    static Map<String, Object> grant(State s, String table, int userId, JsonObject template, int startOffset) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", userId);
        row.put("templateId", template.get("id").getAsInt());
        for (Map.Entry<String, JsonElement> e : template.entrySet()) {
            String k = e.getKey();
            if (k.equals("id") || k.equals("validDays")) continue;
            JsonElement v = e.getValue();
            if (v.isJsonArray()) {
                List<Integer> list = new ArrayList<>();
                for (JsonElement x : v.getAsJsonArray()) list.add(x.getAsInt());
                row.put(k, list);
            } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                row.put(k, v.getAsDouble() == Math.rint(v.getAsDouble()) && !k.endsWith("price") ? (Object) v.getAsInt() : v.getAsDouble());
            } else if (!v.isJsonNull()) {
                row.put(k, v.getAsString());
            }
        }
        int valid = template.has("validDays") ? template.get("validDays").getAsInt() : 30;
        row.put("startTime", day(startOffset));
        row.put("endTime", day(startOffset + valid));
        row.put("used", false);
        s.insert(table, row);
        row.put("Id", row.get("id"));
        return row;
    }

    static JsonObject template(Catalogue cat, String list, int id) {
        JsonObject t = cat.find(list, "id", String.valueOf(id));
        if (t == null) throw new IllegalStateException("catalogue " + list + " has no id " + id);
        return t;
    }

    /**
     * The catalogue's "walletSeeds": per seed user (telenumber) addresses, coupons and vouchers
     * ({templateId, state: available / used / expired}), accountLogs and pointsLogs history, and
     * paid orders of periodicals or shop products (paid before the server started).
     */
    static void seed(State s, Catalogue cat) {
        for (JsonObject seed : cat.items("walletSeeds")) {
            User u = s.userByPhone(seed.get("telenumber").getAsString());
            if (u == null) continue;
            for (JsonElement e : array(seed, "addresses")) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("userId", u.id);
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    row.put(f.getKey(), f.getValue().isJsonPrimitive() && f.getValue().getAsJsonPrimitive().isNumber()
                            ? (Object) f.getValue().getAsInt() : f.getValue().getAsString());
                }
                s.insert("addresses", row);
            }
            seedTickets(s, cat, u, array(seed, "coupons"), "coupons", "couponTemplates");
            seedTickets(s, cat, u, array(seed, "vouchers"), "vouchers", "voucherTemplates");
            for (JsonElement e : array(seed, "accountLogs")) {
                JsonObject o = e.getAsJsonObject();
                accountLog(s, u.id, o.get("money").getAsDouble(), o.get("types").getAsString(),
                        o.get("status").getAsInt(), o.has("paystatus") ? o.get("paystatus").getAsInt() : 1, 0);
                List<Map<String, Object>> logs = s.table("accountLogs");
                Map<String, Object> log = logs.get(logs.size() - 1);
                if (o.has("time")) log.put("time", o.get("time").getAsString());
                log.put("num", tradeNo(log));
            }
            for (JsonElement e : array(seed, "pointsLogs")) {
                JsonObject o = e.getAsJsonObject();
                pointsLog(s, u.id, o.get("money").getAsDouble(), o.get("status").getAsInt(), o.get("remark").getAsString());
                List<Map<String, Object>> logs = s.table("integralLogs");
                if (o.has("time")) logs.get(logs.size() - 1).put("time", o.get("time").getAsString());
            }
            for (JsonElement e : array(seed, "orders")) {
                seedOrder(s, cat, u, e.getAsJsonObject());
            }
        }
    }

    private static void seedTickets(State s, Catalogue cat, User u, JsonArray list, String table, String templates) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            JsonObject t = template(cat, templates, o.get("templateId").getAsInt());
            String state = o.has("state") ? o.get("state").getAsString() : "available";
            int valid = t.has("validDays") ? t.get("validDays").getAsInt() : 30;
            Map<String, Object> row = grant(s, table, u.id, t, "expired".equals(state) ? -valid - 10 : -1);
            if ("used".equals(state)) row.put("used", true);
        }
    }

    /** A paid order of catalogue lines [{productType, productId, count, version}], shipped as far as released. */
    private static void seedOrder(State s, Catalogue cat, User u, JsonObject o) {
        List<Map<String, Object>> items = new ArrayList<>();
        double cash = 0;
        for (JsonElement e : array(o, "items")) {
            JsonObject line = e.getAsJsonObject();
            Map<String, Object> l = CartApi.line(cat, line.get("productType").getAsInt(), line.get("productId").getAsInt(),
                    0, line.has("count") ? line.get("count").getAsInt() : 1);
            items.add(CartApi.orderItem(s, l));
            cash += Orders.money(l, "buyprice") * Orders.num(l, "count");
        }
        List<Map<String, Object>> addresses = new ArrayList<>();
        for (Map<String, Object> a : s.table("addresses")) {
            if (Orders.num(a, "userId") == u.id) addresses.add(a);
        }
        double postage = o.has("postage") ? o.get("postage").getAsDouble() : 0;
        Map<String, Object> extra = Orders.addressSnapshot(addresses.isEmpty() ? null : addresses.get(0));
        extra.put("postage", postage);
        extra.put("totalprice", Orders.round(cash + postage));
        Map<String, Object> order = Orders.create(s, u.id, o.has("kind") ? o.get("kind").getAsString() : "periodical",
                items, cash + postage, 0, extra);
        String time = o.has("createTime") ? o.get("createTime").getAsString() : Orders.now();
        order.put("createTime", time);
        order.put("payTime", time);
        order.put("paystatus", 1);
        order.put("methodName", o.has("methodName") ? o.get("methodName").getAsString() : "余额支付");
        for (Map<String, Object> item : items) {
            Orders.addBought(s, u.id, Orders.num(item, "producttypes"), Orders.num(item, "productid"));
        }
        if (Orders.hasPhysical(order)) {
            Orders.ship(s, cat, order);
        } else {
            order.put("status", Orders.FINISHED);
            order.put("deliverstatus", 3);
        }
    }

    private static JsonArray array(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}

// Wallet endpoints of the API server stand-in: top-ups, transaction and points history, coupons, vouchers, rewards.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Uses the tables Wallet describes; top-ups and donations are orders (kind "recharge" / "donate") paid through ondemand/confirmPay. */
final class WalletApi {

    private WalletApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("account/addMoney", WalletApi::topUp);
        routes.put("account/getUserAccountLog", WalletApi::accountLog);
        routes.put("account/getUserIntegralLog", WalletApi::pointsLog);
        routes.put("account/getCoupons", WalletApi::coupons);
        routes.put("account/getVoucher", WalletApi::vouchers);
        routes.put("account/exchangeVouchercode", WalletApi::redeem);
        routes.put("account/getCouponsByType", WalletApi::couponsFor);
        routes.put("account/getVoucherByType", WalletApi::vouchersFor);
        routes.put("account/getReardlog", WalletApi::donate);
        routes.put("account/rewardlog", WalletApi::rewards);
    }

    /** RechargeResult: data is the pay log (order) id; the pending top-up shows in the history as 充值失败 until paid. */
    private static Map<String, Object> topUp(Call c) {
        User u = c.user();
        double price = c.decimal("price", 0);
        if (price <= 0) throw new ApiError("请选择充值金额");
        if (price > 50000) throw new ApiError("单次充值金额不能超过50000元");
        Map<String, Object> order = Orders.create(c.state, u.id, "recharge", new ArrayList<Map<String, Object>>(),
                price, 0, null);
        Wallet.accountLog(c.state, u.id, price, "充值", 1, 0, Orders.num(order, "id"));
        return Reply.ok("提交成功", order.get("id"));
    }

    private static List<Map<String, Object>> rowsOf(State s, String table, int userId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : s.table(table)) {
            if (Orders.num(r, "userId") == userId) rows.add(r);
        }
        Collections.reverse(rows);
        return rows;
    }

    /** "2026-12-17 10:00:00" → "2026年12月". */
    private static String month(Object time) {
        String t = String.valueOf(time);
        String[] p = t.split("\\D+");
        if (p.length < 2) return t;
        return p[0] + "年" + Integer.parseInt(p[1]) + "月";
    }

    /** Rows grouped by month, newest month first. */
    private static Map<String, List<Map<String, Object>>> byMonth(List<Map<String, Object>> rows) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, (a, b) -> {
            int t = Orders.str(b, "time").compareTo(Orders.str(a, "time"));
            return t != 0 ? t : Orders.num(b, "id") - Orders.num(a, "id");
        });
        Map<String, List<Map<String, Object>>> months = new LinkedHashMap<>();
        for (Map<String, Object> r : sorted) {
            String m = month(r.get("time"));
            if (!months.containsKey(m)) months.put(m, new ArrayList<Map<String, Object>>());
            months.get(m).add(r);
        }
        return months;
    }

    /** TransactionResult: months (TransactionRecordMonthModel) of balance changes, paged by month; tatalPage as the app spells it. */
    private static Map<String, Object> accountLog(Call c) {
        User u = c.user();
        List<Map<String, Object>> months = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : byMonth(rowsOf(c.state, "accountLogs", u.id)).entrySet()) {
            double income = 0;
            double spent = 0;
            double failed = 0;
            List<Map<String, Object>> records = new ArrayList<>();
            for (Map<String, Object> r : e.getValue()) {
                double money = Orders.money(r, "money");
                if (Orders.num(r, "status") == 1) {
                    income += money;
                    if (Orders.num(r, "paystatus") == 0) failed += money;
                } else {
                    spent += money;
                }
                records.add(Reply.obj("money", money, "time", r.get("time"), "num", r.get("num"),
                        "Id", r.get("id"), "iostype", Orders.num(r, "iostype"), "userId", u.id,
                        "paystatus", Orders.num(r, "paystatus"), "status", Orders.num(r, "status"),
                        "types", r.get("types")));
            }
            months.add(Reply.obj("year", e.getKey(), "consumTotal", Orders.round(spent),
                    "incomeTotal", Orders.round(income), "failMoney", Orders.round(failed), "data", records));
        }
        Page<Map<String, Object>> page = c.page(months, 10);
        Map<String, Object> m = page.reply("pageNow");
        m.put("tatalPage", page.totalPage);
        return m;
    }

    /** GetUserIntegralLogResult: months of points gained (status 1) and spent (status 0, money negative: the app tells spending by the sign), paged by month. */
    private static Map<String, Object> pointsLog(Call c) {
        User u = c.user();
        List<Map<String, Object>> months = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : byMonth(rowsOf(c.state, "integralLogs", u.id)).entrySet()) {
            double gained = 0;
            double spent = 0;
            List<Map<String, Object>> records = new ArrayList<>();
            for (Map<String, Object> r : e.getValue()) {
                double points = Orders.money(r, "money");
                if (Orders.num(r, "status") == 1) {
                    gained += points;
                } else {
                    spent += points;
                }
                records.add(Reply.obj("money", Orders.num(r, "status") == 1 ? points : -points, "time", r.get("time"), "Id", r.get("id"),
                        "status", Orders.num(r, "status"), "remark", r.get("remark")));
            }
            months.add(Reply.obj("incomeTotal", gained, "year", e.getKey(), "consumTotal", spent, "data", records));
        }
        Page<Map<String, Object>> page = c.page(months, 10);
        Map<String, Object> m = page.reply();
        m.put("tatalPage", page.totalPage);
        return m;
    }

    /** CouponModel. */
    private static Map<String, Object> couponModel(Map<String, Object> r) {
        return Reply.obj("Id", r.get("id"), "couponType", Orders.num(r, "couponType"), "name", r.get("name"),
                "dingxiangGoodsType", Orders.num(r, "dingxiangGoodsType"), "pinleiGoodsType", Orders.str(r, "pinleiGoodsType"),
                "dingxiangGoodsName", Orders.str(r, "dingxiangGoodsName"), "manprice", Orders.money(r, "manprice"),
                "jianprice", Orders.money(r, "jianprice"), "startTime", r.get("startTime"), "endTime", r.get("endTime"));
    }

    /** VoucherModel. */
    static Map<String, Object> voucherModel(Map<String, Object> r) {
        return Reply.obj("Id", r.get("id"), "name", r.get("name"), "startTime", r.get("startTime"),
                "endTime", r.get("endTime"), "price", Orders.money(r, "price"), "couponType", Orders.num(r, "couponType"),
                "dingxiangGoodsType", Orders.num(r, "dingxiangGoodsType"), "pinleiGoodsType", Orders.str(r, "pinleiGoodsType"),
                "dingxiangGoodsName", Orders.str(r, "dingxiangGoodsName"));
    }

    /** CouponResult; type "1" usable, "2" used, "0" expired. */
    private static Map<String, Object> coupons(Call c) {
        User u = c.user();
        String type = c.has("type") ? c.str("type") : "1";
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : rowsOf(c.state, "coupons", u.id)) {
            if (Wallet.inState(r, type)) list.add(couponModel(r));
        }
        return c.page(list, 10).reply("totalPage", "pageNow");
    }

    /** GetVoucherResponse; type "1" usable, "2" used, "0" expired. */
    private static Map<String, Object> vouchers(Call c) {
        User u = c.user();
        String type = c.has("type") ? c.str("type") : "1";
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : rowsOf(c.state, "vouchers", u.id)) {
            if (Wallet.inState(r, type)) list.add(voucherModel(r));
        }
        return c.page(list, 10).reply("totalPage", "pageNow");
    }

    /** Product types of the type code the confirm pages send: 1 shop, 2 periodicals, 3 courses. */
    private static int[] productTypes(Call c) {
        switch (c.str("type")) {
            case "1":
                return new int[]{Products.SHOP};
            case "2":
                return new int[]{Products.PAPER, Products.EBOOK};
            case "3":
                return new int[]{Products.COURSE, Products.LIVE};
            default:
                throw new ApiError("商品类型错误");
        }
    }

    private static boolean coversAny(Map<String, Object> row, int[] types) {
        for (int t : types) {
            if (Wallet.covers(row, t)) return true;
        }
        return false;
    }

    /** AvailableCouponResult ("lists"): usable coupons for the type whose threshold the price reaches. */
    private static Map<String, Object> couponsFor(Call c) {
        User u = c.user();
        int[] types = productTypes(c);
        double price = c.decimal("price", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : rowsOf(c.state, "coupons", u.id)) {
            if (!Wallet.usable(r) || !coversAny(r, types)) continue;
            if (price + 1e-9 < Orders.money(r, "manprice")) continue;
            list.add(couponModel(r));
        }
        Map<String, Object> m = Reply.ok(null);
        m.put("lists", list);
        return m;
    }

    /** GetVoucherByTypeResponse ("lists"): usable vouchers for the type. */
    private static Map<String, Object> vouchersFor(Call c) {
        User u = c.user();
        int[] types = productTypes(c);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : rowsOf(c.state, "vouchers", u.id)) {
            if (Wallet.usable(r) && coversAny(r, types)) list.add(voucherModel(r));
        }
        Map<String, Object> m = Reply.ok(null);
        m.put("lists", list);
        return m;
    }

    /** The catalogue's "redeemCodes" {code, voucherTemplateId}: each code gives its voucher once per user. */
    private static Map<String, Object> redeem(Call c) {
        User u = c.user();
        String code = c.required("code", "请输入您的兑换码").toUpperCase();
        JsonObject found = null;
        for (JsonObject r : c.catalogue.items("redeemCodes")) {
            if (r.get("code").getAsString().equalsIgnoreCase(code)) found = r;
        }
        if (found == null) throw new ApiError("兑换码无效");
        String key = found.get("code").getAsString();
        if (c.state.count("redeemed", r -> State.is(r, "userId", u.id) && State.is(r, "code", key)) > 0) {
            throw new ApiError("您已使用过该兑换码");
        }
        JsonObject template = Wallet.template(c.catalogue, "voucherTemplates", found.get("voucherTemplateId").getAsInt());
        Map<String, Object> voucher = Wallet.grant(c.state, "vouchers", u.id, template, 0);
        voucher.put("code", key);
        c.state.insert("redeemed", Reply.obj("userId", u.id, "code", key, "time", Orders.now()));
        return Reply.ok("兑换成功，获得" + Orders.str(voucher, "name"), null);
    }

    /** A donation order to a writer; DonateResult reads its id from data. */
    private static Map<String, Object> donate(Call c) {
        User u = c.user();
        int writerId = c.integer("contentId", 0);
        User writer = c.state.users.get(writerId);
        if (writer == null || writer.userType != 2) throw new ApiError("被打赏人不存在");
        if (writer.id == u.id) throw new ApiError("不能打赏自己");
        double money = c.decimal("money", 0);
        if (money < 1) throw new ApiError("打赏金额不能少于1元");
        if (money > 10000) throw new ApiError("打赏金额不能超过10000元");
        String msg = c.required("rewardMsg", "请评价");
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("teacherId", writer.id);
        extra.put("remark", msg);
        Map<String, Object> order = Orders.create(c.state, u.id, "donate", new ArrayList<Map<String, Object>>(),
                money, 0, extra);
        return Reply.ok("提交成功", String.valueOf(order.get("id")));
    }

    /** MyDonateResult; type 1 what the user gave, 2 what the user (a writer) received; realname and userUrl name the other side. */
    private static Map<String, Object> rewards(Call c) {
        User u = c.user();
        boolean given = c.integer("type", 1) == 1;
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> rows = new ArrayList<>(c.state.table("rewards"));
        Collections.reverse(rows);
        for (Map<String, Object> r : rows) {
            if (Orders.num(r, given ? "userId" : "teacherId") != u.id) continue;
            User giver = c.state.users.get(Orders.num(r, "userId"));
            User writer = c.state.users.get(Orders.num(r, "teacherId"));
            User other = given ? writer : giver;
            list.add(Reply.obj("id", r.get("id"), "nickName", giver == null ? "" : giver.nickName,
                    "money", Orders.money(r, "money"), "remark", r.get("remark"),
                    "realname", given ? OrderApi.writerName(c, Orders.num(r, "teacherId")) : (giver == null ? "" : giver.nickName),
                    "userUrl", other == null ? "" : other.userUrl, "inputDate", r.get("inputDate")));
        }
        return c.page(list, 10).reply("currentPage", "totalPage");
    }
}

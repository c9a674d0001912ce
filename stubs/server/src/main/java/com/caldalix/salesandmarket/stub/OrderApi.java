// My-orders endpoints of the API server stand-in: lists, detail, cancel, delete, shipments, bought items.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the tables Orders describes. Shipments are rows of table "invoices" {orderId, userId,
 * expressname, expressNum, status 0 shipped / 1 received, items [{key, id, name, picture, count}]}.
 * Gifts of a bought course to friends are rows of table "courseGifts" {fromUserId, classId, toUserId}.
 */
final class OrderApi {

    private OrderApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("order/getUserOrderList", OrderApi::list);
        routes.put("order/orderDetail", OrderApi::detail);
        routes.put("order/delUserOrder", OrderApi::delete);
        routes.put("order/sureReceived", OrderApi::setStatus);
        routes.put("order/getInvoiceList", OrderApi::invoices);
        routes.put("order/orderConfirm", OrderApi::confirmReceipt);
        routes.put("order/getOrders", OrderApi::bought);
        routes.put("product/shareUserCount", OrderApi::shareUserCount);
    }

    /** Goods orders (not top-ups or donations) of the user, newest first; deleted ones only when asked (what they bought stays bought). */
    private static List<Map<String, Object>> goodsOrders(State s, Catalogue cat, int userId, boolean withDeleted) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : s.table("orders")) {
            if (Orders.num(o, "userId") != userId) continue;
            if (!withDeleted && Boolean.TRUE.equals(o.get("deleted"))) continue;
            if ("recharge".equals(o.get("kind")) || "donate".equals(o.get("kind"))) continue;
            if (Orders.viewItems(cat, o).isEmpty()) continue;
            list.add(o);
        }
        Collections.reverse(list);
        return list;
    }

    /** OrderResult; orderStatus -1 (or absent) for all, else one OrderStatus code. */
    private static Map<String, Object> list(Call c) {
        User u = c.user();
        int status = c.integer("orderStatus", -1);
        List<Map<String, Object>> models = new ArrayList<>();
        for (Map<String, Object> o : goodsOrders(c.state, c.catalogue, u.id, false)) {
            if (status != -1 && Orders.status(o) != status) continue;
            models.add(Orders.orderModel(c, o));
        }
        return c.page(models, 10).reply("totalPage");
    }

    /** OrderDetailResult: a list holding the one order. */
    private static Map<String, Object> detail(Call c) {
        User u = c.user();
        Map<String, Object> o = Orders.mine(c.state, u.id, c.integer("orderId", 0));
        List<Map<String, Object>> data = new ArrayList<>();
        data.add(Orders.detailModel(c, o));
        return Reply.ok(data);
    }

    private static Map<String, Object> delete(Call c) {
        User u = c.user();
        Map<String, Object> o = Orders.mine(c.state, u.id, c.integer("orderId", 0));
        int status = Orders.status(o);
        if (status == Orders.UNPAID) throw new ApiError("请先取消订单");
        if (status != Orders.FINISHED && status != Orders.CANCELED) throw new ApiError("订单尚未完成，不能删除");
        o.put("deleted", true);
        return Reply.ok("删除成功", null);
    }

    /** orderStatus 6 cancels an unpaid order (its coupon and voucher come back); 4 or 5 confirms receipt of all shipments. */
    private static Map<String, Object> setStatus(Call c) {
        User u = c.user();
        Map<String, Object> o = Orders.mine(c.state, u.id, c.integer("orderId", 0));
        int wanted = c.integer("orderStatus", 0);
        int status = Orders.status(o);
        if (wanted == Orders.CANCELED) {
            if (status == Orders.CANCELED) throw new ApiError("订单已取消");
            if (Orders.paid(o)) throw new ApiError("订单已支付，不能取消");
            o.put("status", Orders.CANCELED);
            if (Orders.num(o, "couponId") > 0) Wallet.setUsed(c.state, "coupons", Orders.num(o, "couponId"), false);
            if (Orders.num(o, "voucherId") > 0) Wallet.setUsed(c.state, "vouchers", Orders.num(o, "voucherId"), false);
            return Reply.ok("订单已取消", null);
        }
        if (wanted == 4 || wanted == Orders.FINISHED) {
            if (status != Orders.SHIPPED || Orders.num(o, "deliverstatus") != 1) throw new ApiError("订单尚未全部发货");
            for (Map<String, Object> inv : Orders.invoices(c.state, Orders.num(o, "id"))) inv.put("status", 1);
            Orders.updateDelivery(c.state, c.catalogue, o);
            return Reply.ok("确认收货成功", null);
        }
        throw new ApiError("不支持的订单状态");
    }

    private static List<Map<String, Object>> paidOrdersOf(Call c, User u, int orderId) {
        List<Map<String, Object>> orders = new ArrayList<>();
        if (orderId > 0) {
            orders.add(Orders.mine(c.state, u.id, orderId));
        } else {
            for (Map<String, Object> o : goodsOrders(c.state, c.catalogue, u.id, false)) orders.add(o);
        }
        List<Map<String, Object>> paid = new ArrayList<>();
        for (Map<String, Object> o : orders) {
            if (Orders.paid(o)) paid.add(o);
        }
        return paid;
    }

    /**
     * status 0: shipments awaiting receipt (ShippingBillResult); 1: received goods and 2: goods not
     * shipped yet (ReceptionProductResult). An orderId of 0 covers all the user's orders.
     */
    private static Map<String, Object> invoices(Call c) {
        User u = c.user();
        String status = c.has("status") ? c.str("status") : "0";
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> o : paidOrdersOf(c, u, c.integer("orderId", 0))) {
            int orderId = Orders.num(o, "id");
            if ("2".equals(status)) {
                for (Map<String, Object> unit : Orders.units(c.catalogue, o)) {
                    if (!Orders.shippedKey(c.state, orderId, Orders.str(unit, "key"))) data.add(reception(unit));
                }
                continue;
            }
            for (Map<String, Object> inv : Orders.invoices(c.state, orderId)) {
                if ("1".equals(status)) {
                    if (Orders.num(inv, "status") != 1) continue;
                    for (Map<String, Object> unit : Orders.invoiceItems(inv)) data.add(reception(unit));
                } else if (Orders.num(inv, "status") == 0) {
                    List<Map<String, Object>> products = new ArrayList<>();
                    for (Map<String, Object> unit : Orders.invoiceItems(inv)) {
                        products.add(Reply.obj("name", unit.get("name"), "picture", unit.get("picture"),
                                "count", unit.get("count"), "invoiceId", inv.get("id"),
                                "expressname", inv.get("expressname"), "expressNum", inv.get("expressNum")));
                    }
                    data.add(Reply.obj("list", products, "invoicInfo", Reply.obj("invoiceId", inv.get("id"),
                            "expressname", inv.get("expressname"), "expressNum", inv.get("expressNum"))));
                }
            }
        }
        return Reply.ok(data);
    }

    /** ReceptionProductModel. */
    private static Map<String, Object> reception(Map<String, Object> unit) {
        return Reply.obj("id", unit.get("id"), "name", unit.get("name"), "picture", unit.get("picture"),
                "count", unit.get("count"));
    }

    private static Map<String, Object> confirmReceipt(Call c) {
        User u = c.user();
        int orderId = c.integer("orderId", 0);
        String ids = c.required("invoiceId", "请选择发货单");
        List<Map<String, Object>> chosen = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            Map<String, Object> found = null;
            for (Map<String, Object> inv : c.state.table("invoices")) {
                if (String.valueOf(inv.get("id")).equals(id.trim()) && Orders.num(inv, "userId") == u.id
                        && (orderId <= 0 || Orders.num(inv, "orderId") == orderId)) found = inv;
            }
            if (found == null) throw new ApiError("发货单不存在");
            if (Orders.num(found, "status") == 1) throw new ApiError("该发货单已确认收货");
            chosen.add(found);
        }
        if (chosen.isEmpty()) throw new ApiError("请选择发货单");
        for (Map<String, Object> inv : chosen) {
            inv.put("status", 1);
            inv.put("confirmTime", Orders.now());
            Map<String, Object> o = Orders.find(c.state, Orders.num(inv, "orderId"));
            if (o != null) Orders.updateDelivery(c.state, c.catalogue, o);
        }
        return Reply.ok("确认收货成功", null);
    }

    private static Object field(Map<String, Object> item, String a, String b) {
        return item.containsKey(a) ? item.get(a) : item.get(b);
    }

    /**
     * ProductResult: the items of the user's paid orders of one product type (1 shop, 2 paper, 4
     * on-demand, 8 live, 16 e-book), newest first. For paper and e-books desc holds the pubIds; a
     * course collection gets subType 2, which the bought list reads as a collection.
     */
    private static Map<String, Object> bought(Call c) {
        User u = c.user();
        int type = c.integer("producttype", 0);
        List<Map<String, Object>> models = new ArrayList<>();
        for (Map<String, Object> o : goodsOrders(c.state, c.catalogue, u.id, true)) {
            if (!Orders.paid(o)) continue;
            for (Map<String, Object> item : Orders.viewItems(c.catalogue, o)) {
                Object itemType = field(item, "producttypes", "productType");
                if (itemType == null || (int) Double.parseDouble(String.valueOf(itemType)) != type) continue;
                int productId = (int) Double.parseDouble(String.valueOf(field(item, "productid", "productId")));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", Orders.num(item, "itemId") > 0 ? item.get("itemId") : item.get("id"));
                m.put("productid", productId);
                m.put("productname", field(item, "productname", "name"));
                m.put("desc", Orders.str(item, "desc"));
                m.put("productpic", field(item, "productpic", "picUrl"));
                m.put("year", Orders.num(item, "years") > 0 ? String.valueOf(Orders.num(item, "years")) : "");
                m.put("price", Orders.money(item, "yuanjia"));
                m.put("buyprice", Orders.money(item, "buyprice"));
                m.put("producttype", type);
                m.put("orderId", o.get("id"));
                m.put("orderstatus", Orders.status(o));
                m.put("isPresentSign", 0);
                m.put("subType", Orders.num(item, "subType") > 0 ? Orders.num(item, "subType") : 1);
                m.put("issue", Orders.str(item, "names"));
                m.put("periodicalName", field(item, "productname", "name"));
                m.put("realname", "");
                if (type == Products.COURSE || type == Products.LIVE) {
                    JsonObject course = Products.course(c.catalogue, productId);
                    if (course != null) {
                        m.put("subType", Products.integer(course, "isSum") > 0 ? 2 : 1);
                        m.put("realname", writerName(c, Products.integer(course, "teacherId")));
                        if (m.get("productpic") == null) m.put("productpic", Products.text(course, "picUrl"));
                    }
                }
                models.add(m);
            }
        }
        return c.page(models, 10).reply("totalPage", "currentPage");
    }

    static String writerName(Call c, int userId) {
        JsonObject writer = c.catalogue.find("writers", "userId", String.valueOf(userId));
        if (writer != null && writer.has("realname")) return writer.get("realname").getAsString();
        User u = c.state.users.get(userId);
        return u == null ? "" : u.nickName;
    }

    /** ShareUserCountResult: how many friends may still get the bought course for free. */
    private static Map<String, Object> shareUserCount(Call c) {
        User u = c.user();
        int classId = c.integer("classId", 0);
        JsonObject course = Products.course(c.catalogue, classId);
        if (course == null) throw new ApiError("课程不存在");
        if (!Courses.bought(c, u, course)) throw new ApiError("购买课程后才能赠送好友");
        int max = Integer.parseInt(c.catalogue.setting("courseGiftMax", "5"));
        int days = Integer.parseInt(c.catalogue.setting("courseGiftDays", "7"));
        int given = c.state.count("courseGifts", r -> State.is(r, "fromUserId", u.id) && State.is(r, "classId", classId));
        Map<String, Object> m = Reply.ok(null);
        m.put("hasZengcount", given);
        m.put("maxUserCount", max);
        m.put("surplusUser", Math.max(0, max - given));
        m.put("days", days);
        return m;
    }
}

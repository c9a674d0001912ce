// Orders of the API server stand-in: making them, paying them, shipping them, and showing them as the app's models.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Table "orders": id, userId, kind ("periodical", "shop", "course", "recharge", "donate", ...;
 * copied to "type"), productType and productId of the first item, items (rows of table
 * "orderItems", each with itemId = its id), amount (cash still to pay), jifen (points to pay),
 * totalprice (goods cash + postage), postage, coupon and voucher ids and discounts, the address
 * snapshot, paystatus 0/1, status (OrderStatus: 1 unpaid, 2 paid, 3 shipped, 5 finished, 6
 * cancelled), deliverstatus (0 none, 1 all shipped, 2 part shipped, 3 received), createTime,
 * payTime, methodName, deleted. The pay log id the app passes to ondemand/confirmPay is the order id.
 * <p>
 * Paying adds table "bought" rows {userId, productType, productId} for each item (or, for an order
 * of another area without items, for its productType with productId or productIds), ships the
 * released paper issues and shop products as rows of table "invoices", and runs the hook that
 * another area registered for the order's kind with {@link #whenPaid}.
 */
final class Orders {

    static final int UNPAID = 1;
    static final int PAID = 2;
    static final int SHIPPED = 3;
    static final int FINISHED = 5;
    static final int CANCELED = 6;

    interface PaidHook {
        void paid(Call c, Map<String, Object> order);
    }

    private static final Map<String, PaidHook> HOOKS = new HashMap<>();

    private Orders() {
    }

    /** Lets an area act when one of its orders is paid (e.g. a question becomes visible). */
    static synchronized void whenPaid(String kind, PaidHook hook) {
        HOOKS.put(kind, hook);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static int num(Map<String, Object> row, String field) {
        Object v = row.get(field);
        if (v == null) return 0;
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return (int) Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double money(Map<String, Object> row, String field) {
        Object v = row.get(field);
        if (v == null) return 0;
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Map<String, Object> row, String field) {
        Object v = row.get(field);
        return v == null ? "" : String.valueOf(v);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** An order line, kept in table "orderItems" (its id is the app's itemId). */
    static Map<String, Object> item(State s, int productType, int productId, String name, String pic, int count,
                                    double buyprice, double yuanjia, int paytype) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("productid", productId);
        item.put("producttypes", productType);
        item.put("productname", name);
        item.put("productpic", pic);
        item.put("count", count);
        item.put("buyprice", buyprice);
        item.put("yuanjia", yuanjia);
        item.put("paytype", paytype);
        item.put("subType", 1);
        item.put("goodsType", goodsType(productType));
        s.insert("orderItems", item);
        item.put("itemId", item.get("id"));
        return item;
    }

    static String goodsType(int productType) {
        switch (productType) {
            case Products.SHOP:
                return "商品";
            case Products.COURSE:
                return "点播课程";
            case Products.LIVE:
                return "直播课程";
            case Products.EBOOK:
                return "电子书";
            default:
                return "期刊";
        }
    }

    /** Adds an unpaid order; extra holds the optional fields (postage, coupon, address, ...). */
    static Map<String, Object> create(State s, int userId, String kind, List<Map<String, Object>> items,
                                      double amount, int jifen, Map<String, Object> extra) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("userId", userId);
        o.put("kind", kind);
        o.put("type", kind);
        if (!items.isEmpty()) {
            o.put("productType", items.get(0).get("producttypes"));
            o.put("productId", items.get(0).get("productid"));
        }
        o.put("items", items);
        o.put("amount", round(amount));
        o.put("jifen", jifen);
        o.put("totalprice", round(amount));
        o.put("postage", 0.0);
        o.put("paystatus", 0);
        o.put("status", UNPAID);
        o.put("deliverstatus", 0);
        o.put("createTime", now());
        o.put("deleted", false);
        if (extra != null) o.putAll(extra);
        s.insert("orders", o);
        o.put("orderno", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
                + String.format("%05d", num(o, "id")));
        for (Map<String, Object> item : items) item.put("orderId", o.get("id"));
        return o;
    }

    static Map<String, Object> find(State s, int id) {
        for (Map<String, Object> o : s.table("orders")) {
            if (num(o, "id") == id) return o;
        }
        return null;
    }

    /** The user's own order; refuses another user's, a deleted or an unknown one. */
    static Map<String, Object> mine(State s, int userId, int id) {
        Map<String, Object> o = find(s, id);
        if (o == null || num(o, "userId") != userId || Boolean.TRUE.equals(o.get("deleted"))) {
            throw new ApiError("订单不存在");
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> items(Map<String, Object> order) {
        Object items = order.get("items");
        return items instanceof List ? (List<Map<String, Object>>) items : new ArrayList<Map<String, Object>>();
    }

    /** The order's OrderStatus code; orders of other areas that keep only paystatus read as unpaid or finished. */
    static int status(Map<String, Object> order) {
        int status = num(order, "status");
        if (status >= 1 && status <= 7) return status;
        return num(order, "paystatus") == 1 ? FINISHED : UNPAID;
    }

    static boolean paid(Map<String, Object> order) {
        return num(order, "paystatus") == 1;
    }

    /**
     * Marks the order paid: takes its points, and its cash from the balance when byBalance, adds
     * what it bought, ships what can be shipped and runs its area's hook. Checks come first, so a
     * refusal leaves everything unchanged.
     */
    static void settle(Call c, Map<String, Object> order, String methodName, boolean byBalance) {
        User u = c.state.users.get(num(order, "userId"));
        if (u == null) throw new ApiError("用户不存在");
        double amount = money(order, "amount");
        int jifen = num(order, "jifen");
        if (jifen > 0 && u.accountJF < jifen) throw new ApiError("积分不足");
        if (byBalance && amount > 0 && u.balance + 1e-9 < amount) throw new ApiError("余额不足");
        String kind = str(order, "kind");
        if (jifen > 0) {
            u.accountJF -= jifen;
            Wallet.pointsLog(c.state, u.id, jifen, 0, "积分兑换：" + title(order));
        }
        if (byBalance && amount > 0) {
            u.balance = round(u.balance - amount);
            Wallet.accountLog(c.state, u.id, amount, typeLabel(kind), 0, 1, num(order, "id"));
        }
        order.put("paystatus", 1);
        order.put("payTime", now());
        order.put("methodName", methodName);
        List<Map<String, Object>> items = items(order);
        if (items.isEmpty()) {
            addBoughtFrom(c.state, order);
        }
        for (Map<String, Object> item : items) {
            int type = num(item, "producttypes");
            int id = num(item, "productid");
            addBought(c.state, u.id, type, id);
            if (type == Products.PAPER || type == Products.EBOOK || type == Products.SHOP) {
                Map<String, Object> sale = new LinkedHashMap<>();
                sale.put("kind", type == Products.SHOP ? "shop" : "magazine");
                sale.put("productId", id);
                sale.put("count", num(item, "count"));
                c.state.insert("sales", sale);
            }
        }
        if (hasPhysical(order)) {
            ship(c.state, c.catalogue, order);
        } else {
            order.put("status", FINISHED);
            order.put("deliverstatus", 3);
        }
        if ("recharge".equals(kind)) {
            if (!byBalance) u.balance = round(u.balance + amount);
            Wallet.rechargePaid(c.state, num(order, "id"));
        } else if ("donate".equals(kind)) {
            Wallet.donationPaid(c, order);
        }
        PaidHook hook;
        synchronized (Orders.class) {
            hook = HOOKS.get(kind);
        }
        if (hook != null) hook.paid(c, order);
    }

    private static String typeLabel(String kind) {
        switch (kind) {
            case "donate":
                return "打赏";
            case "question":
                return "提问";
            case "listen":
                return "旁听";
            default:
                return "购买";
        }
    }

    static String title(Map<String, Object> order) {
        List<Map<String, Object>> items = items(order);
        if (items.isEmpty()) return "订单" + str(order, "orderno");
        String name = str(items.get(0), "productname");
        return items.size() > 1 ? name + "等" + items.size() + "件" : name;
    }

    static void addBought(State s, int userId, int productType, int productId) {
        if (Products.owns(s, userId, productType, productId)) return;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", userId);
        row.put("productType", productType);
        row.put("productId", productId);
        s.insert("bought", row);
    }

    /** Orders of other areas name their product as productType with productId or productIds. */
    private static void addBoughtFrom(State s, Map<String, Object> order) {
        int type = num(order, "productType");
        if (type <= 0) return;
        int userId = num(order, "userId");
        Object ids = order.get("productIds");
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) addBought(s, userId, type, (int) Double.parseDouble(String.valueOf(id)));
        } else if (ids != null && !String.valueOf(ids).trim().isEmpty()) {
            for (String id : String.valueOf(ids).split(",")) {
                if (!id.trim().isEmpty()) addBought(s, userId, type, Integer.parseInt(id.trim()));
            }
        } else if (num(order, "productId") > 0) {
            addBought(s, userId, type, num(order, "productId"));
        }
    }

    static boolean hasPhysical(Map<String, Object> order) {
        for (Map<String, Object> item : items(order)) {
            int type = num(item, "producttypes");
            if (type == Products.PAPER || type == Products.SHOP) return true;
        }
        return false;
    }

    /** What the order ships, one entry per issue or shop product: key, name, picture, count, released. */
    static List<Map<String, Object>> units(Catalogue cat, Map<String, Object> order) {
        List<Map<String, Object>> units = new ArrayList<>();
        for (Map<String, Object> item : items(order)) {
            int type = num(item, "producttypes");
            int count = num(item, "count");
            if (type == Products.PAPER) {
                for (String pub : str(item, "desc").split(",")) {
                    if (pub.trim().isEmpty()) continue;
                    JsonObject issue = Products.issue(cat, Integer.parseInt(pub.trim()));
                    if (issue == null) continue;
                    units.add(Reply.obj("key", "pub:" + pub.trim(), "id", Products.integer(issue, "id"),
                            "name", Products.text(issue, "name"), "picture", Products.text(issue, "picture"),
                            "count", count, "released", issue.has("released") && issue.get("released").getAsBoolean()));
                }
            } else if (type == Products.SHOP) {
                units.add(Reply.obj("key", "shop:" + num(item, "productid"), "id", num(item, "productid"),
                        "name", str(item, "productname"), "picture", str(item, "productpic"),
                        "count", count, "released", true));
            }
        }
        return units;
    }

    static List<Map<String, Object>> invoices(State s, int orderId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> inv : s.table("invoices")) {
            if (num(inv, "orderId") == orderId) list.add(inv);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> invoiceItems(Map<String, Object> invoice) {
        return (List<Map<String, Object>>) invoice.get("items");
    }

    static boolean shippedKey(State s, int orderId, String key) {
        for (Map<String, Object> inv : invoices(s, orderId)) {
            for (Map<String, Object> u : invoiceItems(inv)) {
                if (key.equals(u.get("key"))) return true;
            }
        }
        return false;
    }

    /** Sends every released, unshipped unit of a paid order in one new invoice, then updates its status. */
    static void ship(State s, Catalogue cat, Map<String, Object> order) {
        int orderId = num(order, "id");
        List<Map<String, Object>> batch = new ArrayList<>();
        for (Map<String, Object> unit : units(cat, order)) {
            if (Boolean.TRUE.equals(unit.get("released")) && !shippedKey(s, orderId, str(unit, "key"))) {
                batch.add(unit);
            }
        }
        if (!batch.isEmpty()) {
            Map<String, Object> inv = new LinkedHashMap<>();
            inv.put("orderId", orderId);
            inv.put("userId", order.get("userId"));
            inv.put("expressname", cat.setting("expressName", "顺丰速运"));
            inv.put("status", 0);
            inv.put("items", batch);
            inv.put("createTime", now());
            s.insert("invoices", inv);
            inv.put("expressNum", "SF" + String.format("%010d", 1000000000L + orderId * 1000L + num(inv, "id")));
        }
        updateDelivery(s, cat, order);
    }

    /** Status and deliverstatus of a paid order with physical goods, from its invoices. */
    static void updateDelivery(State s, Catalogue cat, Map<String, Object> order) {
        if (!paid(order) || status(order) == CANCELED) return;
        int orderId = num(order, "id");
        List<Map<String, Object>> units = units(cat, order);
        int shipped = 0;
        for (Map<String, Object> u : units) {
            if (shippedKey(s, orderId, str(u, "key"))) shipped++;
        }
        boolean allConfirmed = true;
        for (Map<String, Object> inv : invoices(s, orderId)) {
            if (num(inv, "status") != 1) allConfirmed = false;
        }
        if (shipped == 0) {
            order.put("status", PAID);
            order.put("deliverstatus", 0);
        } else if (shipped < units.size()) {
            order.put("status", SHIPPED);
            order.put("deliverstatus", 2);
        } else if (!allConfirmed) {
            order.put("status", SHIPPED);
            order.put("deliverstatus", 1);
        } else {
            order.put("status", FINISHED);
            order.put("deliverstatus", 3);
        }
    }

    /** Items of an order of another area that keeps only productType/productId, described from the catalogue. */
    static List<Map<String, Object>> viewItems(Catalogue cat, Map<String, Object> order) {
        List<Map<String, Object>> items = items(order);
        if (!items.isEmpty() || num(order, "productType") <= 0) return items;
        List<Map<String, Object>> list = new ArrayList<>();
        int type = num(order, "productType");
        int id = num(order, "productId");
        JsonObject course = type == Products.COURSE || type == Products.LIVE ? Products.course(cat, id) : null;
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("itemId", 0);
        item.put("productid", id);
        item.put("producttypes", type);
        item.put("productname", course == null ? title(order) : Products.text(course, "name"));
        item.put("productpic", course == null ? "" : Products.text(course, "picUrl"));
        item.put("count", Math.max(1, num(order, "count")));
        item.put("buyprice", course == null ? money(order, "amount") : Products.decimal(course, "presentPrice"));
        item.put("yuanjia", course == null ? money(order, "amount") : Products.decimal(course, "originalPrice"));
        item.put("paytype", num(order, "jifen") > 0 ? 1 : 0);
        item.put("subType", 1);
        item.put("goodsType", goodsType(type));
        list.add(item);
        return list;
    }

    private static final String[] ITEM_FIELDS = {"itemId", "productid", "productname", "productpic", "count",
            "yuanjia", "buyprice", "paytype", "subType", "producttypes", "goodsType", "minQici", "maxQici", "years"};

    /** OrderProductModel. */
    static Map<String, Object> itemModel(State s, Map<String, Object> order, Map<String, Object> item) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : ITEM_FIELDS) {
            if (item.containsKey(f)) m.put(f, item.get(f));
        }
        m.put("itemImg", item.get("productpic"));
        int type = num(item, "producttypes");
        boolean shipped = (type == Products.PAPER || type == Products.SHOP) && !invoices(s, num(order, "id")).isEmpty();
        m.put("isHasInvoice", shipped ? 1 : 0);
        m.put("inviter", 0);
        m.put("buySendList", new ArrayList<Object>());
        return m;
    }

    /** OrderModel, as order/getUserOrderList lists it. */
    static Map<String, Object> orderModel(Call c, Map<String, Object> order) {
        List<Map<String, Object>> items = viewItems(c.catalogue, order);
        List<Map<String, Object>> itemModels = new ArrayList<>();
        int count = 0;
        for (Map<String, Object> item : items) {
            itemModels.add(itemModel(c.state, order, item));
            count += num(item, "count");
        }
        return Reply.obj("orderId", order.get("id"), "orderno", order.get("orderno"),
                "isHasInvoice", invoices(c.state, num(order, "id")).isEmpty() ? 0 : 1,
                "totalprice", money(order, "totalprice"), "postage", money(order, "postage"),
                "payprice", money(order, "amount"), "jifen", num(order, "jifen"),
                "orderstatus", status(order), "paystatus", num(order, "paystatus"),
                "itemCount", count, "deliverstatus", num(order, "deliverstatus"),
                "payLogId", order.get("id"), "itemList", itemModels);
    }

    /** OrderDetailModel. */
    static Map<String, Object> detailModel(Call c, Map<String, Object> order) {
        List<Map<String, Object>> invoices = invoices(c.state, num(order, "id"));
        Map<String, Object> lastInvoice = invoices.isEmpty() ? null : invoices.get(invoices.size() - 1);
        List<Map<String, Object>> itemModels = new ArrayList<>();
        for (Map<String, Object> item : viewItems(c.catalogue, order)) {
            Map<String, Object> m = itemModel(c.state, order, item);
            m.put("period", num(item, "period"));
            if (lastInvoice != null && (num(item, "producttypes") == Products.PAPER || num(item, "producttypes") == Products.SHOP)) {
                m.put("delivername", lastInvoice.get("expressname"));
                m.put("expressNum", lastInvoice.get("expressNum"));
            }
            itemModels.add(m);
        }
        return Reply.obj("id", order.get("id"), "orderno", order.get("orderno"),
                "name", order.get("couponName"), "price", money(order, "totalprice") - money(order, "postage"),
                "totalprice", money(order, "totalprice"), "postage", money(order, "postage"),
                "payprice", money(order, "amount"), "jifen", num(order, "jifen"),
                "orderstatus", status(order), "ordertype", num(order, "productType"),
                "addtime", order.get("createTime"), "methodName", order.get("methodName"),
                "payTime", order.get("payTime"), "isHasInvoice", invoices.isEmpty() ? 0 : 1,
                "receivername", order.get("receivername"), "receiverphone", order.get("receiverphone"),
                "receiverProvince", order.get("receiverProvince"), "receiverCity", order.get("receiverCity"),
                "receiverCounty", order.get("receiverCounty"), "receiverAddress", order.get("receiverAddress"),
                "payLogId", order.get("id"), "voucherPrice", money(order, "voucherPrice"),
                "voucherName", order.get("voucherName"), "paystatus", num(order, "paystatus"),
                "itemList", itemModels);
    }

    /** The address snapshot an order keeps, from a row of table "addresses". */
    static Map<String, Object> addressSnapshot(Map<String, Object> address) {
        if (address == null) return new LinkedHashMap<>();
        return Reply.obj("addressId", address.get("id"), "receivername", address.get("receiver"),
                "receiverphone", address.get("phone"), "receiverProvince", address.get("province"),
                "receiverCity", address.get("city"), "receiverCounty", address.get("county"),
                "receiverAddress", address.get("detailedAddress"));
    }
}

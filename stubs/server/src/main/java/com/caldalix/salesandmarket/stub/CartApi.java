// Cart and periodical checkout endpoints of the API server stand-in (order/*ShopCart*, order/getPostage, product/addOrderInfo).
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table "cart": {userId, productid, producttype (2 paper, 16 e-book, 1 shop product), subType,
 * paytype (0 cash, 1 points), desc (the pubIds), count, buyNow, addTime}. A "buy now" row (type 1
 * of createCardShop) is hidden from the cart and used only by the order it leads to. Prices are
 * always taken from the catalogue, never from the request.
 */
final class CartApi {

    private CartApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("order/createCardShop", CartApi::add);
        routes.put("order/getShopCart", CartApi::list);
        routes.put("order/getShopCartCounts", CartApi::count);
        routes.put("order/changeShopCart", CartApi::changeCount);
        routes.put("order/deleteCarItem", CartApi::delete);
        routes.put("order/getShopCartByIds", CartApi::byIds);
        routes.put("order/getVoucherprice", CartApi::voucherPrice);
        routes.put("order/getPostage", CartApi::postage);
        routes.put("product/addOrderInfo", CartApi::placeOrder);
    }

    /**
     * One line of a product at today's catalogue price: productid, producttype(s), subType, desc,
     * productname, productpic, names, count, paytype, buyprice (unit cash, or unit points when
     * paytype is 1), price (original unit cash), unitCash, unitPoints, period, years, minQici, maxQici.
     */
    static Map<String, Object> line(Catalogue cat, int productType, int productId, int paytype, int count) {
        Map<String, Object> l = new LinkedHashMap<>();
        double cash;
        double yuan;
        int points;
        if (productType == Products.PAPER || productType == Products.EBOOK) {
            JsonObject m = Products.magazineOrFail(cat, productId);
            boolean paper = productType == Products.PAPER;
            if (paper && !Products.sellsPaper(m)) throw new ApiError("该期刊暂不销售纸质版");
            if (!paper && !Products.sellsEbook(m)) throw new ApiError("该期刊暂无电子版");
            cash = Products.decimal(m, paper ? "paperPrice" : "ebookPrice");
            yuan = Products.decimal(m, paper ? "yuanPaperPrice" : "yuanEbookPrice");
            points = Products.integer(m, paper ? "jifen" : "ebookjifen");
            List<Integer> pubs = Products.pubIds(m);
            JsonObject first = pubs.isEmpty() ? null : Products.issue(cat, pubs.get(0));
            JsonObject last = pubs.isEmpty() ? null : Products.issue(cat, pubs.get(pubs.size() - 1));
            l.put("subType", Products.subType(m));
            l.put("desc", Products.pubIdText(m));
            l.put("productname", Products.text(m, "name"));
            l.put("productpic", Products.text(m, "picture"));
            l.put("names", Products.termLabel(cat, m) + (paper ? " 纸质版" : " 电子版"));
            l.put("period", pubs.isEmpty() ? 0 : pubs.get(0));
            l.put("years", Products.integer(m, "year"));
            l.put("minQici", first == null ? "" : "第" + Products.integer(first, "issue") + "期");
            l.put("maxQici", last == null ? "" : "第" + Products.integer(last, "issue") + "期");
            if (!paper && count != 1) throw new ApiError("电子版只能购买一份");
        } else if (productType == Products.SHOP) {
            JsonObject p = Products.shopProductOrFail(cat, productId);
            cash = Products.integer(p, "paytype") == 1 ? Products.decimal(p, "presentPrice") : 0;
            yuan = Products.decimal(p, "originalPrice");
            points = Products.integer(p, "jifen");
            l.put("subType", 1);
            l.put("desc", "");
            l.put("productname", Products.text(p, "name"));
            l.put("productpic", Products.text(p, "picUrl"));
            l.put("names", Products.text(p, "title"));
            l.put("years", 0);
        } else {
            throw new ApiError("不支持的商品类型");
        }
        if (paytype == CourseOrderApi.PAY_POINTS && points <= 0) throw new ApiError("该商品不支持积分兑换");
        if (paytype == CourseOrderApi.PAY_CASH && cash <= 0) throw new ApiError("该商品仅支持积分兑换");
        if (count < 1) throw new ApiError("购买数量不能小于1");
        l.put("productid", productId);
        l.put("producttype", productType);
        l.put("producttypes", productType);
        l.put("count", count);
        l.put("paytype", paytype);
        l.put("unitCash", cash);
        l.put("unitPoints", points);
        l.put("buyprice", paytype == CourseOrderApi.PAY_POINTS ? (double) points : cash);
        l.put("price", yuan > 0 ? yuan : cash);
        return l;
    }

    static Map<String, Object> line(Catalogue cat, Map<String, Object> cartRow) {
        Map<String, Object> l = line(cat, Orders.num(cartRow, "producttype"), Orders.num(cartRow, "productid"),
                Orders.num(cartRow, "paytype"), Orders.num(cartRow, "count"));
        l.put("id", cartRow.get("id"));
        return l;
    }

    /** The order line of a cart line, kept in table "orderItems". */
    static Map<String, Object> orderItem(State s, Map<String, Object> l) {
        Map<String, Object> item = Orders.item(s, Orders.num(l, "producttype"), Orders.num(l, "productid"),
                Orders.str(l, "productname"), Orders.str(l, "productpic"), Orders.num(l, "count"),
                Orders.money(l, "buyprice"), Orders.money(l, "price"), Orders.num(l, "paytype"));
        for (String f : new String[]{"subType", "desc", "period", "years", "minQici", "maxQici", "names"}) {
            if (l.containsKey(f)) item.put(f, l.get(f));
        }
        return item;
    }

    /** CartProductModel / ConfirmProductModel. */
    private static Map<String, Object> model(Map<String, Object> l) {
        return Reply.obj("id", l.get("id"), "productid", l.get("productid"), "productname", l.get("productname"),
                "desc", l.get("desc"), "productpic", l.get("productpic"), "count", l.get("count"),
                "buyprice", l.get("buyprice"), "subType", l.get("subType"), "producttype", l.get("producttype"),
                "price", l.get("price"), "paytype", l.get("paytype"), "names", l.get("names"),
                "buySendList", new ArrayList<Object>());
    }

    private static List<Map<String, Object>> visibleRows(State s, int userId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : s.table("cart")) {
            if (Orders.num(r, "userId") == userId && !Boolean.TRUE.equals(r.get("buyNow"))) rows.add(r);
        }
        Collections.reverse(rows);
        return rows;
    }

    /** The user's cart rows named by a comma-separated id list, in that order; refuses an unknown one. */
    static List<Map<String, Object>> rows(State s, int userId, String ids) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            Map<String, Object> found = null;
            for (Map<String, Object> r : s.table("cart")) {
                if (String.valueOf(r.get("id")).equals(id.trim()) && Orders.num(r, "userId") == userId) found = r;
            }
            if (found == null) throw new ApiError("购物车商品不存在");
            if (!rows.contains(found)) rows.add(found);
        }
        if (rows.isEmpty()) throw new ApiError("请选择商品");
        return rows;
    }

    private static List<Map<String, Object>> lines(Call c, List<Map<String, Object>> rows) {
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> r : rows) lines.add(line(c.catalogue, r));
        return lines;
    }

    /** Adds to the cart (type 0) or makes a hidden "buy now" row (type 1); data is the row id. */
    private static Map<String, Object> add(Call c) {
        User u = c.user();
        int type = c.integer("producttype", 0);
        int productId = c.integer("productid", 0);
        if (productId <= 0) throw new ApiError("请选择商品");
        int paytype = c.integer("paytype", 0) == 1 ? 1 : 0;
        int count = c.integer("count", 1);
        Map<String, Object> l = line(c.catalogue, type, productId, paytype, count);
        if (c.has("desc") && type != Products.SHOP && !c.str("desc").equals(l.get("desc"))) {
            throw new ApiError("所选期次与套餐不符");
        }
        if (c.has("subType") && type != Products.SHOP && c.integer("subType", 0) != Orders.num(l, "subType")) {
            throw new ApiError("所选套餐不存在");
        }
        if (type == Products.EBOOK) {
            JsonObject m = Products.magazine(c.catalogue, productId);
            if (Products.ownedIssues(c.state, c.catalogue, u.id, Products.EBOOK).containsAll(Products.pubIds(m))) {
                throw new ApiError("您已购买该电子版，请在已购中阅读");
            }
        }
        boolean buyNow = c.integer("type", 0) == 1;
        if (!buyNow) {
            for (Map<String, Object> r : visibleRows(c.state, u.id)) {
                if (Orders.num(r, "productid") == productId && Orders.num(r, "producttype") == type
                        && Orders.num(r, "paytype") == paytype) {
                    if (type == Products.EBOOK) throw new ApiError("该电子版已在购物车中");
                    line(c.catalogue, type, productId, paytype, Orders.num(r, "count") + count);
                    r.put("count", Orders.num(r, "count") + count);
                    return Reply.ok("已加入购物车", r.get("id"));
                }
            }
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", u.id);
        row.put("productid", productId);
        row.put("producttype", type);
        row.put("subType", l.get("subType"));
        row.put("paytype", paytype);
        row.put("desc", l.get("desc"));
        row.put("count", count);
        row.put("buyNow", buyNow);
        row.put("addTime", Orders.now());
        c.state.insert("cart", row);
        return Reply.ok(buyNow ? "成功" : "已加入购物车", row.get("id"));
    }

    /** CartProductResult: one page of the cart, newest first. */
    private static Map<String, Object> list(Call c) {
        User u = c.user();
        List<Map<String, Object>> models = new ArrayList<>();
        for (Map<String, Object> r : visibleRows(c.state, u.id)) models.add(model(line(c.catalogue, r)));
        return c.page(models, 10).reply("totalPage");
    }

    private static Map<String, Object> count(Call c) {
        User u = c.user();
        return Reply.ok(visibleRows(c.state, u.id).size());
    }

    /** The app sends only the row id and the new count. */
    private static Map<String, Object> changeCount(Call c) {
        int id = c.integer("shopCartId", 0);
        int count = c.integer("ncount", 0);
        Map<String, Object> row = null;
        for (Map<String, Object> r : c.state.table("cart")) {
            if (Orders.num(r, "id") == id) row = r;
        }
        if (row == null) throw new ApiError("购物车商品不存在");
        if (count < 1) throw new ApiError("购买数量不能小于1");
        if (count > 99) throw new ApiError("购买数量不能超过99");
        if (Orders.num(row, "producttype") == Products.PAPER) {
            JsonObject m = Products.magazine(c.catalogue, Orders.num(row, "productid"));
            if (m != null && m.has("stock") && count > Products.integer(m, "stock")) throw new ApiError("库存不足");
        }
        line(c.catalogue, Orders.num(row, "producttype"), Orders.num(row, "productid"), Orders.num(row, "paytype"), count);
        row.put("count", count);
        return Reply.ok("修改成功", null);
    }

    private static Map<String, Object> delete(Call c) {
        User u = c.user();
        List<Map<String, Object>> rows = rows(c.state, u.id, c.required("ids", "请选择要删除的商品"));
        c.state.table("cart").removeAll(rows);
        return Reply.ok("删除成功", null);
    }

    /** ConfirmProductResult: {"list": [...]} for the order confirmation page. */
    private static Map<String, Object> byIds(Call c) {
        User u = c.user();
        List<Map<String, Object>> models = new ArrayList<>();
        for (Map<String, Object> l : lines(c, rows(c.state, u.id, c.required("ids", "请选择商品")))) {
            models.add(model(l));
        }
        return Reply.ok(Reply.obj("list", models));
    }

    /** The user's address of this id, or null for an empty or 0 id. */
    static Map<String, Object> address(Call c, User u, String name) {
        int id = c.integer(name, 0);
        if (id <= 0) return null;
        for (Map<String, Object> a : c.state.table("addresses")) {
            if (Orders.num(a, "id") == id && Orders.num(a, "userId") == u.id) return a;
        }
        throw new ApiError("收货地址不存在");
    }

    /**
     * The catalogue's "postage" rules: per group ("periodical" for paper, "shop" for shop products)
     * a fee unless that group's cash reaches freeOver, plus remoteFee for an address in one of
     * remoteProvinces. E-books ship nothing.
     */
    static double postageOf(Catalogue cat, List<Map<String, Object>> lines, Map<String, Object> address) {
        JsonElement configured = cat.settings().get("postage");
        JsonObject rules = configured != null && configured.isJsonObject() ? configured.getAsJsonObject() : new JsonObject();
        double total = 0;
        boolean physical = false;
        for (String group : new String[]{"periodical", "shop"}) {
            int type = group.equals("shop") ? Products.SHOP : Products.PAPER;
            boolean has = false;
            double cash = 0;
            for (Map<String, Object> l : lines) {
                if (Orders.num(l, "producttype") != type) continue;
                has = true;
                if (Orders.num(l, "paytype") == CourseOrderApi.PAY_CASH) cash += Orders.money(l, "buyprice") * Orders.num(l, "count");
            }
            if (!has) continue;
            physical = true;
            JsonObject rule = rules.has(group) ? rules.getAsJsonObject(group) : new JsonObject();
            double freeOver = rule.has("freeOver") ? rule.get("freeOver").getAsDouble() : Double.MAX_VALUE;
            if (cash + 1e-9 < freeOver) total += rule.has("fee") ? rule.get("fee").getAsDouble() : 0;
        }
        if (physical && address != null && rules.has("remoteProvinces")) {
            String province = Orders.str(address, "province");
            for (JsonElement p : rules.getAsJsonArray("remoteProvinces")) {
                if (!province.isEmpty() && (province.startsWith(p.getAsString()) || p.getAsString().startsWith(province))) {
                    total += rules.has("remoteFee") ? rules.get("remoteFee").getAsDouble() : 0;
                    break;
                }
            }
        }
        return Orders.round(total);
    }

    private static Map<String, Object> postage(Call c) {
        User u = c.user();
        List<Map<String, Object>> lines = lines(c, rows(c.state, u.id, c.required("shopCartIds", "请选择商品")));
        return Reply.ok(postageOf(c.catalogue, lines, address(c, u, "addressId")));
    }

    private static Map<String, Object> voucherPrice(Call c) {
        User u = c.user();
        List<Map<String, Object>> lines = lines(c, rows(c.state, u.id, c.required("shopCartIds", "请选择商品")));
        int voucherId = c.integer("voucherId", 0);
        if (voucherId <= 0) throw new ApiError("请选择代金券");
        double cash = 0;
        for (Map<String, Object> l : lines) {
            if (Orders.num(l, "paytype") == CourseOrderApi.PAY_CASH) cash += Orders.money(l, "buyprice") * Orders.num(l, "count");
        }
        double coupon = 0;
        if (c.has("couponId")) coupon = Wallet.couponDiscount(c.state, u.id, c.integer("couponId", 0), lines);
        double discount = Wallet.voucherDiscount(c.state, u.id, voucherId, lines);
        return Reply.ok(Orders.round(Math.min(discount, Math.max(0, cash - coupon))));
    }

    /**
     * Makes the order of the chosen cart rows: cash = lines paid in cash − coupon − voucher +
     * postage, points = lines paid in points. An order with no cash to pay is paid at once (its
     * points are taken). MakeOrderResult reads orderId and totalPrice beside result.
     */
    private static Map<String, Object> placeOrder(Call c) {
        User u = c.user();
        List<Map<String, Object>> rows = rows(c.state, u.id, c.required("shopCartIds", "请选择商品"));
        List<Map<String, Object>> lines = lines(c, rows);
        boolean physical = false;
        boolean allShop = true;
        double cash = 0;
        int points = 0;
        for (Map<String, Object> l : lines) {
            int type = Orders.num(l, "producttype");
            if (type == Products.PAPER || type == Products.SHOP) physical = true;
            if (type != Products.SHOP) allShop = false;
            if (type == Products.EBOOK) {
                JsonObject m = Products.magazine(c.catalogue, Orders.num(l, "productid"));
                if (Products.ownedIssues(c.state, c.catalogue, u.id, Products.EBOOK).containsAll(Products.pubIds(m))) {
                    throw new ApiError("您已购买《" + Products.text(m, "name") + "》电子版");
                }
            }
            if (Orders.num(l, "paytype") == CourseOrderApi.PAY_POINTS) {
                points += Orders.num(l, "unitPoints") * Orders.num(l, "count");
            } else {
                cash += Orders.money(l, "unitCash") * Orders.num(l, "count");
            }
        }
        Map<String, Object> address = address(c, u, "addressId");
        if (physical && address == null) throw new ApiError("请选择收货地址");
        if (points > u.accountJF) throw new ApiError("积分不足");
        double coupon = 0;
        double voucher = 0;
        int couponId = c.integer("couponId", 0);
        int voucherId = c.integer("voucherId", 0);
        if (couponId > 0) coupon = Wallet.couponDiscount(c.state, u.id, couponId, lines);
        if (voucherId > 0) voucher = Math.min(Wallet.voucherDiscount(c.state, u.id, voucherId, lines), Math.max(0, cash - coupon));
        double postage = postageOf(c.catalogue, lines, address);
        double amount = Orders.round(Math.max(0, cash - coupon - voucher) + postage);

        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> l : lines) items.add(orderItem(c.state, l));
        Map<String, Object> extra = physical ? Orders.addressSnapshot(address) : new LinkedHashMap<String, Object>();
        extra.put("postage", postage);
        extra.put("totalprice", Orders.round(cash + postage));
        extra.put("remark", c.str("remark"));
        if (couponId > 0) {
            extra.put("couponId", couponId);
            extra.put("couponPrice", Orders.round(coupon));
            extra.put("couponName", Orders.str(Wallet.own(c.state, "coupons", u.id, couponId, "优惠券"), "name"));
        }
        if (voucherId > 0) {
            extra.put("voucherId", voucherId);
            extra.put("voucherPrice", Orders.round(voucher));
            extra.put("voucherName", Orders.str(Wallet.own(c.state, "vouchers", u.id, voucherId, "代金券"), "name"));
        }
        Map<String, Object> order = Orders.create(c.state, u.id, allShop ? "shop" : "periodical", items, amount, points, extra);
        if (couponId > 0) Wallet.setUsed(c.state, "coupons", couponId, true);
        if (voucherId > 0) Wallet.setUsed(c.state, "vouchers", voucherId, true);
        for (Iterator<Map<String, Object>> it = c.state.table("cart").iterator(); it.hasNext(); ) {
            if (rows.contains(it.next())) it.remove();
        }
        String msg = "下单成功";
        if (amount <= 0) {
            Orders.settle(c, order, points > 0 ? "积分兑换" : "无需支付", false);
            msg = points > 0 ? "兑换成功" : "购买成功";
        }
        Map<String, Object> m = Reply.ok(msg, null);
        m.put("orderId", order.get("id"));
        m.put("totalPrice", amount);
        return m;
    }
}

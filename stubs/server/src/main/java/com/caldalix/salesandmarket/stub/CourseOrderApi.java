// Course buy-now endpoints of the API server stand-in: gifts, postage and the order of a course or collection.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders are made with {@link Orders#create} (kind "course", one item of product type 4 or 8) and
 * paid by ondemand/confirmPay; one with no cash to pay is settled at once, which takes its points
 * and puts the course in table "bought". Coupons and vouchers follow {@link Wallet}; addresses are
 * the user's rows of table "addresses" (see {@link AddressApi}). ShopApi answers the same paths for
 * shop products and hands course calls on to these.
 */
final class CourseOrderApi {

    static final int PAY_CASH = 0;
    static final int PAY_POINTS = 1;
    /** isHasMaizeng productType: the goods type ConfirmCourseOrderActivity maps course 4 to 3 and live 8 to 4. */
    static final int GOODS_ON_DEMAND = 3;
    static final int GOODS_STREAMING = 4;

    private CourseOrderApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("order/isHasMaizeng", CourseOrderApi::gifts);
        routes.put("ondemand/getPostageByOndemand", CourseOrderApi::postage);
        routes.put("ondemand/buyOndemand", CourseOrderApi::buy);
    }

    private static boolean stillOffered(JsonObject gift) {
        long end = gift.has("endTime") ? gift.get("endTime").getAsLong() : 0;
        return end <= 0 || end >= System.currentTimeMillis();
    }

    /** Whether buying the course mails a gift, so the order needs an address. */
    static boolean mailsGift(JsonObject course) {
        for (JsonElement e : Courses.array(course, "gifts")) {
            if (stillOffered(e.getAsJsonObject())) return true;
        }
        return false;
    }

    /** IsHasMaizengResult: the gifts (MaizengModel) still offered with a course (productId, goods productType 3/4); none for other goods. */
    private static Map<String, Object> gifts(Call c) {
        int goodsType = c.integer("productType", 0);
        List<Object> data = new ArrayList<>();
        if (goodsType != GOODS_ON_DEMAND && goodsType != GOODS_STREAMING) return Reply.ok(data);
        JsonObject course = Courses.requireCourse(c.catalogue, c.integer("productId", 0));
        int expected = goodsType == GOODS_ON_DEMAND ? Courses.PRODUCT_ON_DEMAND : Courses.PRODUCT_STREAMING;
        if (Courses.productType(course) != expected) throw new ApiError("商品类型错误");
        for (JsonElement e : Courses.array(course, "gifts")) {
            JsonObject g = e.getAsJsonObject();
            if (stillOffered(g)) {
                data.add(Reply.pick(g, "productid", "productname", "productpic", "price", "jifen", "paytype", "productType"));
            }
        }
        return Reply.ok(data);
    }

    /** The course named by productId and producttype (4 on demand, 8 live). */
    private static JsonObject orderedCourse(Call c) {
        int productType = c.integer("producttype", 0);
        if (productType != Courses.PRODUCT_ON_DEMAND && productType != Courses.PRODUCT_STREAMING) {
            throw new ApiError("商品类型错误");
        }
        JsonObject course = Courses.requireCourse(c.catalogue, c.integer("productId", 0));
        if (Courses.productType(course) != productType) throw new ApiError("商品类型错误");
        return course;
    }

    /** An order line of a course in the shape of {@link CartApi#line}: paytype 0 cash, 1 points. */
    static Map<String, Object> courseLine(JsonObject course, int paytype, int count) {
        double cash = Courses.num(course, "paytype") == 2 ? 0 : Courses.money(course, "presentPrice");
        int points = Courses.num(course, "jifen");
        if (count < 1) throw new ApiError("购买数量不能小于1");
        if (paytype == PAY_POINTS && points <= 0) throw new ApiError("该课程不支持积分兑换");
        if (paytype == PAY_CASH && cash <= 0 && points > 0) throw new ApiError("该课程仅支持积分兑换");
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("productid", Courses.id(course));
        l.put("producttype", Courses.productType(course));
        l.put("producttypes", Courses.productType(course));
        l.put("productname", Courses.text(course, "name"));
        l.put("productpic", Courses.text(course, "picUrl"));
        l.put("count", count);
        l.put("paytype", paytype);
        l.put("unitCash", cash);
        l.put("unitPoints", points);
        l.put("buyprice", paytype == PAY_POINTS ? (double) points : cash);
        double yuan = Courses.money(course, "originalPrice");
        l.put("price", yuan > 0 ? yuan : cash);
        return l;
    }

    /** Postage of a course order: the course's when it mails a gift to a chosen address, else 0. */
    private static double coursePostage(JsonObject course, Map<String, Object> address) {
        return mailsGift(course) && address != null ? Courses.money(course, "postage") : 0;
    }

    /** GetPostageByOndemandResponse: the postage (data) of buying course productId (producttype 4/8) to addressId. */
    private static Map<String, Object> postage(Call c) {
        User u = c.user();
        Map<String, Object> address = CartApi.address(c, u, "addressId");
        return Reply.ok(coursePostage(orderedCourse(c), address));
    }

    /**
     * SubscribeResult: buys a course or collection (productId, producttype 4/8) now, count copies,
     * paid in cash (paytype 0, with couponId / voucherId) or points (paytype 1). data.paylogId is
     * "0" when nothing is left to pay (the order is then settled), else the order id for
     * PayActivity; data.totalPrice is the cash to pay.
     */
    private static Map<String, Object> buy(Call c) {
        User u = c.user();
        JsonObject course = orderedCourse(c);
        int paytype = c.integer("paytype", PAY_CASH);
        if (paytype != PAY_CASH && paytype != PAY_POINTS) throw new ApiError("支付方式错误");
        int count = c.integer("count", 1);
        if (Courses.num(course, "teacherId") == u.id) throw new ApiError("不能购买自己的课程");
        if (Courses.bought(c, u, course)) throw new ApiError("您已购买过该课程");
        if (course.has("saleAlone") && Courses.num(course, "saleAlone") == 0) throw new ApiError("该课程仅在合集中销售");
        Map<String, Object> address = CartApi.address(c, u, "addressId");
        if (mailsGift(course) && address == null) throw new ApiError("请选择收货地址");
        Map<String, Object> line = courseLine(course, paytype, count);
        List<Map<String, Object>> lines = Collections.singletonList(line);
        double postage = coursePostage(course, address);
        int points = paytype == PAY_POINTS ? Orders.num(line, "unitPoints") * count : 0;
        if (points > u.accountJF) throw new ApiError("积分不足");
        double cash = paytype == PAY_CASH ? Orders.money(line, "unitCash") * count : 0;
        int couponId = paytype == PAY_CASH ? c.integer("couponId", 0) : 0;
        int voucherId = paytype == PAY_CASH ? c.integer("voucherId", 0) : 0;
        double coupon = couponId > 0 ? Wallet.couponDiscount(c.state, u.id, couponId, lines) : 0;
        double voucher = voucherId > 0
                ? Math.min(Wallet.voucherDiscount(c.state, u.id, voucherId, lines), Math.max(0, cash - coupon)) : 0;
        double amount = Orders.round(Math.max(0, cash - coupon - voucher) + postage);

        Map<String, Object> extra = address != null ? Orders.addressSnapshot(address) : new LinkedHashMap<String, Object>();
        extra.put("postage", postage);
        extra.put("totalprice", Orders.round(cash + postage));
        extra.put("remark", c.str("remark"));
        extra.put("count", count);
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
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(CartApi.orderItem(c.state, line));
        Map<String, Object> order = Orders.create(c.state, u.id, "course", items, amount, points, extra);
        if (couponId > 0) Wallet.setUsed(c.state, "coupons", couponId, true);
        if (voucherId > 0) Wallet.setUsed(c.state, "vouchers", voucherId, true);
        boolean settled = amount <= 0;
        if (settled) Orders.settle(c, order, points > 0 ? "积分兑换" : "无需支付", false);
        return Reply.ok(settled ? (points > 0 ? "兑换成功" : "购买成功") : "下单成功", Reply.obj(
                "isSum", Courses.num(course, "isSum"),
                "paylogId", settled ? "0" : String.valueOf(order.get("id")),
                "success", true,
                "name", Courses.text(course, "name"),
                "picUrl", Courses.text(course, "picUrl"),
                "presentPrice", Orders.money(line, "unitCash"),
                "originalPrice", Orders.money(line, "price"),
                "totalPrice", amount));
    }
}

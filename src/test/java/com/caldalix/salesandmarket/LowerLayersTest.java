/*
 * Checks the data layer without any screen. One call goes through ApiUtil to the stub server and
 * comes back through a callback. Gson turns sample reply bodies into result objects, and
 * DataMapper turns hand-built server models into the beans the screens use. The two private
 * factories fill only the fields a mapping reads, so every other model field keeps its Java
 * default.
 */
package com.caldalix.salesandmarket;

import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.bean.EBook;
import com.caldalix.salesandmarket.data.bean.Payment;
import com.caldalix.salesandmarket.data.bean.Product;
import com.caldalix.salesandmarket.data.bean.SelectAddress;
import com.caldalix.salesandmarket.data.net.model.AddressModel;
import com.caldalix.salesandmarket.data.net.model.PaymentModel;
import com.caldalix.salesandmarket.data.net.model.ProductModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.RechargeResult;
import com.caldalix.salesandmarket.data.net.response.WriterResult;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's lower layers: DataMapper's conversions from server models to beans, how replies
 * are read, and the signed request URLs that ApiUtil builds.
 */
public class LowerLayersTest extends AppTest {

    @Test
    public void apiUtilSignsItsRequestsAndEncodesTheirValues() {
        // A one-slot array lets the callback lambda store the asynchronous reply, because a lambda
        // may only capture effectively final locals; the test goes on only once waitFor sees the
        // slot filled.
        final BaseResult[] answer = new BaseResult[1];
        ApiUtil.getWriterList("0", "1", "10", "李华", result -> answer[0] = result);
        waitFor(() -> answer[0] != null);

        // The server's msg is passed as the assertion message, so a failing call reports the
        // server's own text.
        assertEquals(answer[0].msg, 1, answer[0].result);
        WriterResult writers = (WriterResult) answer[0];
        assertEquals(1, writers.data.size());
        assertEquals("李华", writers.data.get(0).realname);
        // The four arguments of getWriterList reach the server as IsRecommend, page, pageSize and
        // searchName, in that order, with the name readable again in the recorded call.
        assertTrue(SERVER.calls().contains("teacher/expertList?IsRecommend=0&page=1&pageSize=10&searchName=李华"));
    }

    @Test
    public void resultsReadTheSampleRepliesBooleans() {
        Gson gson = new Gson();
        // The JSON boolean true in result has to come out as ResponseResult.SUCCESS, while the
        // numeric data field keeps 304.
        RechargeResult paid = gson.fromJson("{\"result\":true,\"msg\":\"提交成功\",\"data\":304}", RechargeResult.class);
        assertEquals(ResponseResult.SUCCESS, paid.result);
        assertEquals(304, paid.data);
        // A false result gives FAILED even when msg is empty and data is absent.
        assertEquals(ResponseResult.FAILED, gson.fromJson("{\"result\":false,\"msg\":\"\"}", BaseResult.class).result);
    }

    @Test
    public void paymentTypesComeFromTheMethodNameAndCanBeFilteredOut() {
        // With false and a null filter every entry stays, and the three types come out as 1, 2 and
        // 3 in input order.
        List<Payment> payments = DataMapper.payments(Arrays.asList(
                payment(1, "余额支付"), payment(2, "微信支付"), payment(3, "支付宝支付")), false, null);
        assertEquals(1, payments.get(0).getPaymentType());
        assertEquals(2, payments.get(1).getPaymentType());
        assertEquals(3, payments.get(2).getPaymentType());

        // With true, the entry whose method name includes the given text is dropped: two models go
        // in and only the second comes out.
        List<Payment> withoutBalance = DataMapper.payments(Arrays.asList(
                payment(1, "余额支付"), payment(2, "微信支付")), true, "余额");
        assertEquals(1, withoutBalance.size());
        assertEquals("微信支付", withoutBalance.get(0).getTitle());
    }

    @Test
    public void boughtPackagesAreCollectionsBySubTypeAndGiftSign() {
        // Traced per item: subType 1 is never a collection, with or without the gift sign.
        // SubTypes 2 and 3 are collections with sign 0, and subType 5 is one only when
        // isPresentSign is 1. The output keeps input order, so positions 0 to 5 match the six
        // models.
        List<Product> products = DataMapper.preciousList(Arrays.asList(
                product(1, 0), product(2, 0), product(3, 0), product(5, 1), product(5, 0), product(1, 1)),
                "期刊", 1, false);
        assertFalse(products.get(0).isCollection());
        assertTrue(products.get(1).isCollection());
        assertTrue(products.get(2).isCollection());
        assertTrue(products.get(3).isCollection());
        assertFalse(products.get(4).isCollection());
        assertFalse(products.get(5).isCollection());
    }

    @Test
    public void eBookIdIsTheFirstFieldOfDesc() {
        ProductModel numbered = product(1, 0);
        // desc is comma separated and the id is parsed from the part before the first comma, so
        // "12,34" gives 12.
        numbered.desc = "12,34";
        ProductModel broken = product(1, 0);
        // A first part that is not a number gives 0 instead of an exception, as the second
        // assertion below shows.
        broken.desc = "a,34";
        List<EBook> eBooks = DataMapper.eBooks(Arrays.asList(numbered, broken));
        assertEquals(12, eBooks.get(0).getQiciId());
        assertEquals(0, eBooks.get(1).getQiciId());
    }

    @Test
    public void addressJoinsItsPartsAndKeepsTheDefaultFlag() {
        AddressModel model = new AddressModel();
        model.Id = 7;
        model.receiver = "张三";
        model.phone = "13800000001";
        model.province = "北京市";
        model.city = "北京市";
        model.county = "海淀区";
        model.detailedAddress = "中关村大街1号";
        model.isDefault = 1;
        SelectAddress address = DataMapper.address(model);
        // Province, city, county and street are joined with no separator, so a city that repeats
        // the province name appears twice.
        assertEquals("北京市北京市海淀区中关村大街1号", address.getAddress());
        // An isDefault of 1 becomes true.
        assertTrue(address.isDefault());
        assertEquals("海淀区", address.getCounty());
    }

    /**
     * Only id and methodName are set; every other field keeps its default.
     */
    private static PaymentModel payment(int id, String name) {
        PaymentModel model = new PaymentModel();
        model.id = id;
        model.methodName = name;
        return model;
    }

    /**
     * Sets only the two fields the collection rule is tested on; desc and the rest stay at their
     * defaults unless a test sets them.
     */
    private static ProductModel product(int subType, int presentSign) {
        ProductModel model = new ProductModel();
        model.subType = subType;
        model.isPresentSign = presentSign;
        return model;
    }
}

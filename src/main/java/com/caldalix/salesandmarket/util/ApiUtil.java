/*
 * Wraps each server endpoint the app calls in a static method that builds a request URL, signs it
 * and hands it off for JSON decoding. Every method starts from its own endpoint string and adds
 * each argument to the URL with StringUtil.addURLParam. It records the same key and value in a
 * LinkedHashMap, passes the URL and map to EncryptUtil.addSignPara, usually logs the result under
 * a tag, and calls HttpUtil.sendGsonRequest with the response class the listener will receive. The
 * map mirrors the URL's parameters in the order they were added, because it is what the signing
 * step is given alongside the URL. No state is shared between calls: each method builds its own
 * string and map, returns nothing, and delivers its outcome only through the OnGsonObjListener
 * passed in.
 */
package com.caldalix.salesandmarket.util;

import com.caldalix.salesandmarket.data.net.response.AddToCartResult;
import com.caldalix.salesandmarket.data.net.response.AlbumEBookResult;
import com.caldalix.salesandmarket.data.net.response.AskResult;
import com.caldalix.salesandmarket.data.net.response.AvailableCouponResult;
import com.caldalix.salesandmarket.data.net.response.BannerResult;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.CartProductResult;
import com.caldalix.salesandmarket.data.net.response.CouponResult;
import com.caldalix.salesandmarket.data.net.response.CourseDetailResult;
import com.caldalix.salesandmarket.data.net.response.CourseResult;
import com.caldalix.salesandmarket.data.net.response.DefaultAddressResult;
import com.caldalix.salesandmarket.data.net.response.EBookContentDetailResult;
import com.caldalix.salesandmarket.data.net.response.ForgetPasswordResponse;
import com.caldalix.salesandmarket.data.net.response.GetClassHourPicurlResponse;
import com.caldalix.salesandmarket.data.net.response.GetEBookByPubIdResponse;
import com.caldalix.salesandmarket.data.net.response.GetLatestVersionResponse;
import com.caldalix.salesandmarket.data.net.response.GetMagazinesByIdResponse;
import com.caldalix.salesandmarket.data.net.response.GetPostageByOndemandResponse;
import com.caldalix.salesandmarket.data.net.response.GetPostageResponse;
import com.caldalix.salesandmarket.data.net.response.GetShopCartCountResponse;
import com.caldalix.salesandmarket.data.net.response.GetSumByIdResult;
import com.caldalix.salesandmarket.data.net.response.GetUserIntegralLogResult;
import com.caldalix.salesandmarket.data.net.response.GetVoucherByTypeResponse;
import com.caldalix.salesandmarket.data.net.response.GetVoucherResponse;
import com.caldalix.salesandmarket.data.net.response.GetVoucherpriceResponse;
import com.caldalix.salesandmarket.data.net.response.GoodsDetailResult;
import com.caldalix.salesandmarket.data.net.response.GoodsTypeResult;
import com.caldalix.salesandmarket.data.net.response.HomeCourseResult;
import com.caldalix.salesandmarket.data.net.response.HotSearchResult;
import com.caldalix.salesandmarket.data.net.response.IsHasMaizengResult;
import com.caldalix.salesandmarket.data.net.response.LatestNewsCountResult;
import com.caldalix.salesandmarket.data.net.response.LessonHourDetailResult;
import com.caldalix.salesandmarket.data.net.response.LessonResult;
import com.caldalix.salesandmarket.data.net.response.MagazineResult;
import com.caldalix.salesandmarket.data.net.response.MessageResult;
import com.caldalix.salesandmarket.data.net.response.MyDonateResult;
import com.caldalix.salesandmarket.data.net.response.NewsContentResult;
import com.caldalix.salesandmarket.data.net.response.NewsListResult;
import com.caldalix.salesandmarket.data.net.response.NewsTypeResult;
import com.caldalix.salesandmarket.data.net.response.NoteResult;
import com.caldalix.salesandmarket.data.net.response.OrderDetailResult;
import com.caldalix.salesandmarket.data.net.response.OrderResult;
import com.caldalix.salesandmarket.data.net.response.PartListResult;
import com.caldalix.salesandmarket.data.net.response.PeriodResult;
import com.caldalix.salesandmarket.data.net.response.ProductResult;
import com.caldalix.salesandmarket.data.net.response.ProductShareurlResult;
import com.caldalix.salesandmarket.data.net.response.ReceptionProductResult;
import com.caldalix.salesandmarket.data.net.response.RegisterResult;
import com.caldalix.salesandmarket.data.net.response.SendTextMessageResponse;
import com.caldalix.salesandmarket.data.net.response.ShareUserCountResult;
import com.caldalix.salesandmarket.data.net.response.ShareUserListResult;
import com.caldalix.salesandmarket.data.net.response.ShippingBillResult;
import com.caldalix.salesandmarket.data.net.response.SubscribeResult;
import com.caldalix.salesandmarket.data.net.response.WriterCourseResult;
import com.caldalix.salesandmarket.data.net.response.WriterDetailResult;
import com.caldalix.salesandmarket.data.net.response.WriterResult;
import com.caldalix.salesandmarket.util.constant.CouponState;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.LinkedHashMap;

/**
 * Holds only static request builders and no fields, so callers need no instance or setup. Most
 * arguments arrive as strings and are sent unchanged; getOrderDetail and getMyCouponList take ints
 * and convert them first. Parameter keys differ from argument names in many methods, so check the
 * key, not the argument name, when matching a call to the server.
 */
public class ApiUtil {
    /**
     * Calls the product getSumById endpoint for one album, sent as ondemandId, with the viewing
     * user and paging. Paging goes out under pageNow here, while getLessonList sends the same four
     * arguments to its endpoint as page and pageSize, so copying a parameter between the two also
     * means changing its key. The reply is decoded as GetSumByIdResult.
     */
    public static void getSumById(String albumId, String userId, String page, String pageSize, OnGsonObjListener onGsonListener){
        String tag = "GET_SUM_BY_ID";
        // Each method holds its full endpoint string, host and port included, rather than reading
        // a shared constant, so a change of server touches every method in the class.
        String url = "http://203.0.113.10:80/api/product/getSumById";
        // LinkedHashMap keeps keys in insertion order, so the map lists parameters in exactly the
        // order they were appended to the URL. Each put below follows its addURLParam with the
        // same key and value to keep the two in step.
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "ondemandId", albumId);
        paraMap.put("ondemandId", albumId);
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "pageNow", page);
        paraMap.put("pageNow", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        // Signing runs only after every parameter has gone into both the URL and the map. A
        // parameter appended to the URL after this call would not be in the map the signer was
        // given.
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, GetSumByIdResult.class, onGsonListener);
    }

    /**
     * Logs in with a phone number and a code, sent as telenumber and code, and decodes the reply
     * as RegisterResult rather than a login-specific type. The same two keys are sent by
     * forgetPassword, and telenumber also by sendTextMessage.
     */
    public static void quickLogin(String phoneNo, String code, OnGsonObjListener onGsonListener){
        String tag = "QUICK_LOGIN";
        String url = "http://203.0.113.10:80/api/account/quickLogin";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "telenumber", phoneNo);
        paraMap.put("telenumber", phoneNo);
        url = StringUtil.addURLParam(url, "code", code);
        paraMap.put("code", code);
        url = EncryptUtil.addSignPara(url, paraMap);
        // Only a fixed text is logged here instead of the URL, so the phone number and code in the
        // URL do not reach the log output. forgetPassword does the same.
        LogUtil.w(tag, "request sent");
        HttpUtil.sendGsonRequest(tag, url, RegisterResult.class, onGsonListener);
    }

    /**
     * Fetches one page of lessons for an album from getClassHourList, sending albumId as
     * ondemandId and paging as page and pageSize, not pageNow as in getSumById. The reply is
     * decoded as LessonResult.
     */
    public static void getLessonList(String albumId, String userId, String page, String pageSize, OnGsonObjListener onGsonListener){
        String tag = "CLASS_HOUR_LIST";
        String url = "http://203.0.113.10:80/api/product/getClassHourList";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "ondemandId", albumId);
        paraMap.put("ondemandId", albumId);
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "page", page);
        paraMap.put("page", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, LessonResult.class, onGsonListener);
    }

    /**
     * Lists a writer's courses from the teacher getOndemandList endpoint. The writer's id travels
     * under the userId key, so this request carries no id for the signed-in user. courseType goes
     * out as type, and paging goes out as pageNow and pageSize.
     */
    public static void getWriterCourseList(String writerId, String courseType, String page, String pageSize, OnGsonObjListener onGsonListener){
        String tag = "WRITER_COURSE_LIST";
        String url = "http://203.0.113.10:80/api/teacher/getOndemandList";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", writerId);
        paraMap.put("userId", writerId);
        url = StringUtil.addURLParam(url, "type", courseType);
        paraMap.put("type", courseType);
        url = StringUtil.addURLParam(url, "pageNow", page);
        paraMap.put("pageNow", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, WriterCourseResult.class, onGsonListener);
    }

    /**
     * Confirms receipt of one invoice within an order for the given user by calling orderConfirm.
     * All three ids are sent as given, and the reply is decoded as the shared BaseResult type,
     * like the other calls here that change server data.
     */
    public static void confirmReception(String userId, String invoiceId, String orderId, OnGsonObjListener onGsonListener){
        String tag = "CONFIRM_RECEPTION";
        String url = "http://203.0.113.10:80/api/order/orderConfirm";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "invoiceId", invoiceId);
        paraMap.put("invoiceId", invoiceId);
        url = StringUtil.addURLParam(url, "orderId", orderId);
        paraMap.put("orderId", orderId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, BaseResult.class, onGsonListener);
    }

    /**
     * Lists the invoices of one order for a user, sending the type argument under the status key.
     * The same type string also decides which class the reply is decoded into on the send line, so
     * the server value and the decoding choice always come from one argument.
     */
    public static void getInvoiceList(String userId, String orderId, String type, OnGsonObjListener onGsonListener){
        String tag = "GET_INVOICE_LIST";
        String url = "http://203.0.113.10:80/api/order/getInvoiceList";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "orderId", orderId);
        paraMap.put("orderId", orderId);
        url = StringUtil.addURLParam(url, "status", type);
        paraMap.put("status", type);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        // The reply class depends on an exact string match. A type of "0" decodes as
        // ShippingBillResult, and any other value, for example "1", "00" or "", decodes as
        // ReceptionProductResult. A null type has already been put into the map by this point and
        // then throws NullPointerException here, before sendGsonRequest is called.
        HttpUtil.sendGsonRequest(tag, url, type.equals("0") ? ShippingBillResult.class : ReceptionProductResult.class, onGsonListener);
    }

    /**
     * Asks for the latest news count for one user, with userId as the only parameter before
     * signing. The reply is decoded as LatestNewsCountResult.
     */
    public static void getLatestNewsCount(String userId, OnGsonObjListener onGsonListener){
        String tag = "GET_LATEST_NEWS_COUNT";
        String url = "http://203.0.113.10:80/api/news/getLatestNewsCount";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, LatestNewsCountResult.class, onGsonListener);
    }

    /**
     * Asks the server to send a text message to a phone number, with type passed through
     * unchanged. Unlike quickLogin and forgetPassword, this method writes the full URL, phone
     * number included, to the log.
     */
    public static void sendTextMessage(String phoneNo, String type, OnGsonObjListener onGsonListener){
        String tag = "SEND_TEXT_MESSAGE";
        String url = "http://203.0.113.10:80/api/account/sendMessage";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "telenumber", phoneNo);
        paraMap.put("telenumber", phoneNo);
        url = StringUtil.addURLParam(url, "type", type);
        paraMap.put("type", type);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, SendTextMessageResponse.class, onGsonListener);
    }

    /**
     * Deletes notes for a user. The noteId argument is sent under the key nodeIds to the delNode
     * path. takeNote and getNoteList use the same node spelling in their paths and keys, so keep
     * it when editing any of the three.
     */
    public static void deleteNote(String noteId, String userId, OnGsonObjListener onGsonListener){
        String tag = "DELETE_NOTE";
        String url = "http://203.0.113.10:80/api/account/delNode";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "nodeIds", noteId);
        paraMap.put("nodeIds", noteId);
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, BaseResult.class, onGsonListener);
    }

    /**
     * Fetches one page of recommended courses from selRecommend, with recommend passed through
     * unchanged. The reply is decoded as HomeCourseResult, while the tag is COURSES.
     */
    public static void getRecommendedCourseList(String page, String pageSize, String recommend, OnGsonObjListener onGsonListener){
        String tag = "COURSES";
        String url = "http://203.0.113.10:80/api/product/selRecommend";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "page", page);
        paraMap.put("page", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = StringUtil.addURLParam(url, "recommend", recommend);
        paraMap.put("recommend", recommend);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, HomeCourseResult.class, onGsonListener);
    }

    /**
     * Posts a question to a teacher about an album. Several arguments are renamed on the wire:
     * albumId becomes classId, isAnonymous becomes isAnonymity and donateCount becomes money. The
     * tag MAKE_COMMENT is shared with makeComment, so log lines from the two calls can be told
     * apart only by their URL.
     */
    public static void askQuestion(String content, String type, String userId, String albumId, String teacherId, String isAnonymous, String donateCount, OnGsonObjListener onGsonListener){
        String tag = "MAKE_COMMENT";
        String url = "http://203.0.113.10:80/api/question/addQuestions";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "content", content);
        paraMap.put("content", content);
        url = StringUtil.addURLParam(url, "type", type);
        paraMap.put("type", type);
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "classId", albumId);
        paraMap.put("classId", albumId);
        url = StringUtil.addURLParam(url, "teacherId", teacherId);
        paraMap.put("teacherId", teacherId);
        url = StringUtil.addURLParam(url, "isAnonymity", isAnonymous);
        paraMap.put("isAnonymity", isAnonymous);
        url = StringUtil.addURLParam(url, "money", donateCount);
        paraMap.put("money", donateCount);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, AskResult.class, onGsonListener);
    }

    /**
     * Adds a comment to a piece of content, sending replyId as parentId and isAnonymous as
     * isAnonymity, the same anonymity key askQuestion uses. The commentType argument is passed
     * through unchanged, and the reply is decoded as BaseResult.
     */
    public static void makeComment(String userId, String content, String isAnonymous, String contentId, String commentType, String replyId, OnGsonObjListener onGsonListener){
        String tag = "MAKE_COMMENT";
        String url = "http://203.0.113.10:80/api/product/addComment";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "content", content);
        paraMap.put("content", content);
        url = StringUtil.addURLParam(url, "isAnonymity", isAnonymous);
        paraMap.put("isAnonymity", isAnonymous);
        url = StringUtil.addURLParam(url, "contentId", contentId);
        paraMap.put("contentId", contentId);
        url = StringUtil.addURLParam(url, "commentType", commentType);
        paraMap.put("commentType", commentType);
        url = StringUtil.addURLParam(url, "parentId", replyId);
        paraMap.put("parentId", replyId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, BaseResult.class, onGsonListener);
    }

    /**
     * Takes no arguments, so the map stays empty and the signing step is given no parameters. Any
     * query parameters on the final URL come from addSignPara alone.
     */
    public static void getHotSearchWords(OnGsonObjListener onGsonListener){
        String tag = "GET_HOT_SEARCH_WORDS";
        String url = "http://203.0.113.10:80/api/setting/getHotSearchWords";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, HotSearchResult.class, onGsonListener);
    }

    /**
     * Fetches a page of chosen magazines with six parameters in fixed order. The search text is
     * sent as searchName, the same key getWriterList and the first getCourseList overload use. The
     * reply is decoded as MagazineResult, the same type getPeriodicalList uses.
     */
    public static void getChoiceMagazineList(String page, String pageSize, String orderType, String isTop, String userId, String search, OnGsonObjListener onGsonListener){
        String tag = "CHOICE_MAGAZINES";
        String url = "http://203.0.113.10:80/api/product/choiceMagazines";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "page", page);
        paraMap.put("page", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = StringUtil.addURLParam(url, "orderType", orderType);
        paraMap.put("orderType", orderType);
        url = StringUtil.addURLParam(url, "isTop", isTop);
        paraMap.put("isTop", isTop);
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "searchName", search);
        paraMap.put("searchName", search);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, MagazineResult.class, onGsonListener);
    }

    /**
     * Pages through one user's messages using the news getNewsList path, with paging under page
     * rather than pageNow. The reply is decoded as MessageResult. deleteMessage works on the same
     * news path family.
     */
    public static void getMessageList(String userId, String page, String pageSize, OnGsonObjListener onGsonListener){
        String tag = "GET_MESSAGE_LIST";
        String url = "http://203.0.113.10:80/api/news/getNewsList";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "page", page);
        paraMap.put("page", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, MessageResult.class, onGsonListener);
    }

    /**
     * Lists writers from expertList. The key IsRecommend starts with a capital I, unlike the
     * lower-case recommend key in getRecommendedCourseList, and keys are sent exactly as written.
     */
    public static void getWriterList(String isRecommend, String page, String pageSize, String search, OnGsonObjListener onGsonListener){
        String tag = "WRITER_LIST";
        String url = "http://203.0.113.10:80/api/teacher/expertList";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "IsRecommend", isRecommend);
        paraMap.put("IsRecommend", isRecommend);
        url = StringUtil.addURLParam(url, "page", page);
        paraMap.put("page", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = StringUtil.addURLParam(url, "searchName", search);
        paraMap.put("searchName", search);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, WriterResult.class, onGsonListener);
    }

    /**
     * Lists courses from the ondemand endpoint with a search term sent as searchName. This
     * overload and the next share a name, endpoint, tag COURSE_LIST and reply class CourseResult,
     * and differ only in their trailing strings: six strings here and seven there. Passing the
     * sort pair therefore selects the other overload. classType goes out as classtype, all lower
     * case.
     */
    public static void getCourseList(String userId, String classType, String type, String page, String pageSize, String search, OnGsonObjListener onGsonListener){
        String tag = "COURSE_LIST";
        String url = "http://203.0.113.10:80/api/product/ondemand";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "classtype", classType);
        paraMap.put("classtype", classType);
        url = StringUtil.addURLParam(url, "type", type);
        paraMap.put("type", type);
        url = StringUtil.addURLParam(url, "page", page);
        paraMap.put("page", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = StringUtil.addURLParam(url, "searchName", search);
        paraMap.put("searchName", search);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, CourseResult.class, onGsonListener);
    }

    /**
     * Uses the same endpoint and first five parameters as the overload above, but sends sortType
     * and isEsc in place of searchName. A single call through either overload can therefore carry
     * a search term or a sort, but not both.
     */
    public static void getCourseList(String userId, String classType, String type, String page, String pageSize, String sortType, String isEsc, OnGsonObjListener onGsonListener){
        String tag = "COURSE_LIST";
        String url = "http://203.0.113.10:80/api/product/ondemand";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "classtype", classType);
        paraMap.put("classtype", classType);
        url = StringUtil.addURLParam(url, "type", type);
        paraMap.put("type", type);
        url = StringUtil.addURLParam(url, "page", page);
        paraMap.put("page", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = StringUtil.addURLParam(url, "sortType", sortType);
        paraMap.put("sortType", sortType);
        url = StringUtil.addURLParam(url, "isEsc", isEsc);
        paraMap.put("isEsc", isEsc);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, CourseResult.class, onGsonListener);
    }

    /**
     * Pages through magazines via getMoreMagazines with paging under pageNow.
     * getChoiceMagazineList uses page instead, although both decode to MagazineResult. type and
     * isTop are passed through unchanged.
     */
    public static void getPeriodicalList(String type, String page, String pageSize, String isTop, String userId, OnGsonObjListener onGsonListener){
        String tag = "PERIODICAL_LIST";
        String url = "http://203.0.113.10:80/api/product/getMoreMagazines";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "type", type);
        paraMap.put("type", type);
        url = StringUtil.addURLParam(url, "pageNow", page);
        paraMap.put("pageNow", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = StringUtil.addURLParam(url, "isTop", isTop);
        paraMap.put("isTop", isTop);
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, MagazineResult.class, onGsonListener);
    }

    /**
     * Loads one lesson's content for the viewing user, sending lessonId as hourId. The same key is
     * used by takeNote, getClassHourPicurl and changeLiveStatus. The reply is decoded as
     * LessonHourDetailResult.
     */
    public static void getLessonDetail(String lessonId, String userId, OnGsonObjListener onGsonListener){
        String tag = "CLASS_HOUR_DETAIL";
        String url = "http://203.0.113.10:80/api/product/getHourContent";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "hourId", lessonId);
        paraMap.put("hourId", lessonId);
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, LessonHourDetailResult.class, onGsonListener);
    }

    /**
     * Asks which coupons apply to one product at a given price, sending courseType as type and
     * courseId as productId. The price string is passed through unchanged, so a value such as
     * "19.90" reaches the server exactly as the caller formatted it.
     */
    public static void getAvailableCouponList(String userId, String courseType, String courseId, String price, OnGsonObjListener onGsonListener){
        String tag = "GET_AVAILABLE_COUPON_LIST";
        String url = "http://203.0.113.10:80/api/account/getCouponsByType";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "type", courseType);
        paraMap.put("type", courseType);
        url = StringUtil.addURLParam(url, "productId", courseId);
        paraMap.put("productId", courseId);
        url = StringUtil.addURLParam(url, "price", price);
        paraMap.put("price", price);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, AvailableCouponResult.class, onGsonListener);
    }

    /**
     * Pages through the user's coupons in one state. Unlike most methods here, the state arrives
     * as an int holding one of the CouponState constants. It is turned into the string the server
     * takes before any parameter is added.
     */
    public static void getMyCouponList(String userId,int type, String page, String pageSize, OnGsonObjListener onGsonListener){
        String tag = "GET_MY_COUPON_LIST";
        // Starts empty and the switch below has no default branch, so any int other than the three
        // handled constants is sent as an empty type value instead of failing.
        String t = "";
        // Case labels must be compile-time constants, so the CouponState values used here are int
        // constants. The mapping is AVAILABLE to "1", USED to "2" and EXPIRED to "0", so the
        // string codes do not follow the order of the cases.
        switch (type){
            case CouponState.AVAILABLE:
                t = "1";
                break;
            case CouponState.USED:
                t = "2";
                break;
            case CouponState.EXPIRED:
                t = "0";
                break;
        }
        String url = "http://203.0.113.10:80/api/account/getCoupons";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "type", t);
        paraMap.put("type", t);
        url = StringUtil.addURLParam(url, "pageNow", page);
        paraMap.put("pageNow", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, CouponResult.class, onGsonListener);
    }

    /**
     * Lists the user's donation records from rewardlog. The status argument is sent under the key
     * type, and paging under page and pageSize. The reply is decoded as MyDonateResult.
     */
    public static void getDonateList(String userId, String status, String page, String pageSize, OnGsonObjListener onGsonListener){
        String tag = "DONATE_LIST";
        String url = "http://203.0.113.10:80/api/account/rewardlog";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "type", status);
        paraMap.put("type", status);
        url = StringUtil.addURLParam(url, "page", page);
        paraMap.put("page", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, MyDonateResult.class, onGsonListener);
    }

    /**
     * Lists the e-books in one album, sending albumId as itemId to an order path rather than a
     * product path. The reply is decoded as AlbumEBookResult.
     */
    public static void getEbookListById(String albumId, OnGsonObjListener onGsonListener){
        String tag = "GET_EBOOK_LIST_BY_ID";
        String url = "http://203.0.113.10:80/api/order/getEbookListById";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "itemId", albumId);
        paraMap.put("itemId", albumId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, AlbumEBookResult.class, onGsonListener);
    }

    /**
     * Fetches one e-book's content by document id under the key DocID, with that exact
     * capitalisation. The reply is decoded as EBookContentDetailResult.
     */
    public static void getEbookByDocId(String docId, OnGsonObjListener onGsonListener){
        String tag = "GET_EBOOK_BY_DOC_ID";
        String url = "http://203.0.113.10:80/api/product/getEbookByDocId";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "DocID", docId);
        paraMap.put("DocID", docId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, EBookContentDetailResult.class, onGsonListener);
    }

    /**
     * Requests the getQiciListByType list for an album, sending albumId as productid in lower
     * case, plus type and subType unchanged. The reply is decoded as PeriodResult.
     */
    public static void getQiciListByType(String albumId, String type, String subType, OnGsonObjListener onGsonListener){
        String tag = "GET_QICI_LIST_BY_TYPE";
        String url = "http://203.0.113.10:80/api/product/getQiciListByType";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "productid", albumId);
        paraMap.put("productid", albumId);
        url = StringUtil.addURLParam(url, "type", type);
        paraMap.put("type", type);
        url = StringUtil.addURLParam(url, "subType", subType);
        paraMap.put("subType", subType);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, PeriodResult.class, onGsonListener);
    }

    /**
     * Answers a question by id, sending text as answer, type as answertype and musicUrl as
     * musicurl. Both text and musicUrl are put into the map on every call, so the caller chooses
     * what to pass for whichever one a given answer type does not use.
     */
    public static void answerQuestion(String questionId, String text, String type, String musicUrl, String userId, OnGsonObjListener onGsonListener){
        String tag = "ANSWER_QUESTION";
        String url = "http://203.0.113.10:80/api/question/answerQuestion";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "id", questionId);
        paraMap.put("id", questionId);
        url = StringUtil.addURLParam(url, "answer", text);
        paraMap.put("answer", text);
        url = StringUtil.addURLParam(url, "answertype", type);
        paraMap.put("answertype", type);
        url = StringUtil.addURLParam(url, "musicurl", musicUrl);
        paraMap.put("musicurl", musicUrl);
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, BaseResult.class, onGsonListener);
    }

    /**
     * Loads a writer's profile. The writer's id is sent as userId and the viewer's own id as
     * myUserId, so swapping the two arguments would ask for the viewer's profile instead. The
     * reply is decoded as WriterDetailResult.
     */
    public static void getWriterDetail(String writerId, String myUserId, OnGsonObjListener onGsonListener){
        String tag = "WRITER_DETAIL";
        String url = "http://203.0.113.10:80/api/teacher/selTeaContent";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", writerId);
        paraMap.put("userId", writerId);
        url = StringUtil.addURLParam(url, "myUserId", myUserId);
        paraMap.put("myUserId", myUserId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, WriterDetailResult.class, onGsonListener);
    }

    /**
     * Pages through a user's notes via getNodeList, with paging under pageNow and pageSize. The
     * reply is decoded as NoteResult.
     */
    public static void getNoteList(String userId, String page, String pageSize, OnGsonObjListener onGsonListener){
        String tag = "NOTE_LIST";
        String url = "http://203.0.113.10:80/api/account/getNodeList";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "pageNow", page);
        paraMap.put("pageNow", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, NoteResult.class, onGsonListener);
    }

    /**
     * Creates a note on a lesson, sending lessonId as hourId, text as content and time as
     * nodeTime. The time string is passed through unchanged, in whatever form the caller built it.
     */
    public static void takeNote(String userId, String lessonId, String text, String time, OnGsonObjListener onGsonListener){
        String tag = "TAKE_NOTE";
        String url = "http://203.0.113.10:80/api/account/createNode";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "hourId", lessonId);
        paraMap.put("hourId", lessonId);
        url = StringUtil.addURLParam(url, "content", text);
        paraMap.put("content", text);
        url = StringUtil.addURLParam(url, "nodeTime", time);
        paraMap.put("nodeTime", time);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, BaseResult.class, onGsonListener);
    }

    /**
     * Adds a product to the cart with ten parameters, the longest list in this class. Names change
     * on the wire: courseId becomes productid, courseType producttype, coverImg productpic,
     * courseTitle productname, periodIds desc and payType paytype. count, type and subType keep
     * their names. The reply is decoded as AddToCartResult.
     */
    public static void addToCart(String courseId, String userId, String count, String courseType, String coverImg, String courseTitle, String periodIds, String type, String subType, String payType, OnGsonObjListener onGsonListener){
        String tag = "ADD_TO_CART";
        String url = "http://203.0.113.10:80/api/order/createCardShop";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "productid", courseId);
        paraMap.put("productid", courseId);
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "count", count);
        paraMap.put("count", count);
        url = StringUtil.addURLParam(url, "producttype", courseType);
        paraMap.put("producttype", courseType);
        url = StringUtil.addURLParam(url, "productpic", coverImg);
        paraMap.put("productpic", coverImg);
        url = StringUtil.addURLParam(url, "productname", courseTitle);
        paraMap.put("productname", courseTitle);
        url = StringUtil.addURLParam(url, "desc", periodIds);
        paraMap.put("desc", periodIds);
        url = StringUtil.addURLParam(url, "type", type);
        paraMap.put("type", type);
        url = StringUtil.addURLParam(url, "subType", subType);
        paraMap.put("subType", subType);
        url = StringUtil.addURLParam(url, "paytype", payType);
        paraMap.put("paytype", payType);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, AddToCartResult.class, onGsonListener);
    }

    /**
     * Loads one order's detail. Both ids arrive as ints and become decimal strings by string
     * concatenation, so userId 42 and orderId 7 are sent as "42" and "7". Because the parameters
     * are primitive ints, a null id cannot reach this request, unlike the string-based methods.
     */
    public static void getOrderDetail(int userId, int orderId, OnGsonObjListener onGsonListener){
        String tag = "ORDER_DETAIL";
        String url = "http://203.0.113.10:80/api/order/orderDetail";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        // The same concatenation runs separately for the URL and for the map, and gives equal
        // strings in both places.
        url = StringUtil.addURLParam(url, "userId", userId + "");
        paraMap.put("userId", userId + "");
        url = StringUtil.addURLParam(url, "orderId", orderId + "");
        paraMap.put("orderId", orderId + "");
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, OrderDetailResult.class, onGsonListener);
    }

    /**
     * Places a purchase for a single product id rather than a set of cart ids. It carries coupon,
     * voucher, address, pay type, count and remark, and the reply is decoded as SubscribeResult
     * under the tag SUBSCRIBE. getPostageByOndemand takes the same userId, productId, producttype,
     * addressId and count keys, so matching values can be reused between the two calls.
     */
    public static void buyOndemand(String userId, String productId, String courseType, String couponId, String voucherId, String addressId, String payType, String count, String remark, OnGsonObjListener onGsonListener){
        String tag = "SUBSCRIBE";
        String url = "http://203.0.113.10:80/api/ondemand/buyOndemand";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "productId", productId);
        paraMap.put("productId", productId);
        url = StringUtil.addURLParam(url, "producttype", courseType);
        paraMap.put("producttype", courseType);
        url = StringUtil.addURLParam(url, "couponId", couponId);
        paraMap.put("couponId", couponId);
        url = StringUtil.addURLParam(url, "voucherId", voucherId);
        paraMap.put("voucherId", voucherId);
        url = StringUtil.addURLParam(url, "addressId", addressId);
        paraMap.put("addressId", addressId);
        url = StringUtil.addURLParam(url, "paytype", payType);
        paraMap.put("paytype", payType);
        url = StringUtil.addURLParam(url, "count", count);
        paraMap.put("count", count);
        url = StringUtil.addURLParam(url, "remark", remark);
        paraMap.put("remark", remark);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, SubscribeResult.class, onGsonListener);
    }

    /**
     * Calls isHasMaizeng for one product id and type. The keys productId and productType keep
     * camel case, unlike the lower-case producttype sent by addToCart and buyOndemand. The reply
     * is decoded as IsHasMaizengResult.
     */
    public static void isHasMaizeng(String productId, String productType, OnGsonObjListener onGsonListener){
        String tag = "IS_HAS_MAIZENG";
        String url = "http://203.0.113.10:80/api/order/isHasMaizeng";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "productId", productId);
        paraMap.put("productId", productId);
        url = StringUtil.addURLParam(url, "productType", productType);
        paraMap.put("productType", productType);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, IsHasMaizengResult.class, onGsonListener);
    }

    /**
     * Requests postage for cart items at a delivery address. shopCartIds arrives as one string and
     * is sent unchanged. The tag GET_POSTAGE is shared with getPostageByOndemand, so log lines are
     * told apart only by URL.
     */
    public static void getPostage(String shopCartIds, String userId, String addressId, OnGsonObjListener onGsonListener){
        String tag = "GET_POSTAGE";
        String url = "http://203.0.113.10:80/api/order/getPostage";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "shopCartIds", shopCartIds);
        paraMap.put("shopCartIds", shopCartIds);
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "addressId", addressId);
        paraMap.put("addressId", addressId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, GetPostageResponse.class, onGsonListener);
    }

    /**
     * Requests postage for a single product id, using the same product keys as buyOndemand. The
     * reply is decoded as GetPostageByOndemandResponse, and the tag GET_POSTAGE is the same as
     * getPostage's.
     */
    public static void getPostageByOndemand(String userId, String productId, String courseType, String addressId, String count, OnGsonObjListener onGsonListener){
        String tag = "GET_POSTAGE";
        String url = "http://203.0.113.10:80/api/ondemand/getPostageByOndemand";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "productId", productId);
        paraMap.put("productId", productId);
        url = StringUtil.addURLParam(url, "producttype", courseType);
        paraMap.put("producttype", courseType);
        url = StringUtil.addURLParam(url, "addressId", addressId);
        paraMap.put("addressId", addressId);
        url = StringUtil.addURLParam(url, "count", count);
        paraMap.put("count", count);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, GetPostageByOndemandResponse.class, onGsonListener);
    }

    /**
     * Changes a password by sending the old one, the new one and a repeat under confirmNewPwd.
     * Nothing in this method compares newPwd with rePwd, so both go to the server exactly as
     * given.
     */
    public static void updatePwd(String userId, String oldPwd, String newPwd, String rePwd, OnGsonObjListener onGsonListener){
        String tag = "CHANGE_PASSWORD";
        String url = "http://203.0.113.10:80/api/account/updatePwd";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "oldPwd", oldPwd);
        paraMap.put("oldPwd", oldPwd);
        url = StringUtil.addURLParam(url, "newPwd", newPwd);
        paraMap.put("newPwd", newPwd);
        url = StringUtil.addURLParam(url, "confirmNewPwd", rePwd);
        paraMap.put("confirmNewPwd", rePwd);
        url = EncryptUtil.addSignPara(url, paraMap);
        // This method makes no LogUtil call, so the URL, which holds all three password values, is
        // not written to the log, unlike most requests in this class.
        HttpUtil.sendGsonRequest(tag, url, BaseResult.class, onGsonListener);
    }

    /**
     * Sends telenumber and code, the same pair as quickLogin, to the fogotPassword path, which is
     * spelled that way in the endpoint string. The reply is decoded as ForgetPasswordResponse.
     */
    public static void forgetPassword(String phoneNo, String code, OnGsonObjListener onGsonListener){
        String tag = "FORGET_PASSWORD";
        String url = "http://203.0.113.10:80/api/account/fogotPassword";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "telenumber", phoneNo);
        paraMap.put("telenumber", phoneNo);
        url = StringUtil.addURLParam(url, "code", code);
        paraMap.put("code", code);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, "request sent");
        HttpUtil.sendGsonRequest(tag, url, ForgetPasswordResponse.class, onGsonListener);
    }

    /**
     * Asks for the latest version record with no caller input. The type value "1" is fixed in
     * code, so every call sends the same parameter before signing.
     */
    public static void getLatestVersion(OnGsonObjListener onGsonListener){
        String tag = "GET_LATEST_VERSION";
        String url = "http://203.0.113.10:80/api/version/getLatestVersion";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "type", "1");
        paraMap.put("type", "1");
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, GetLatestVersionResponse.class, onGsonListener);
    }

    /**
     * Asks for vouchers usable on one product at a price. countMoney is sent as price, the same
     * key getAvailableCouponList uses. The tag GET_VOUCHER is shared with getVoucher.
     */
    public static void getVoucherByType(String userId, String type, String productId, String countMoney, OnGsonObjListener onGsonListener){
        String tag = "GET_VOUCHER";
        String url = "http://203.0.113.10:80/api/account/getVoucherByType";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "type", type);
        paraMap.put("type", type);
        url = StringUtil.addURLParam(url, "productId", productId);
        paraMap.put("productId", productId);
        url = StringUtil.addURLParam(url, "price", countMoney);
        paraMap.put("price", countMoney);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, GetVoucherByTypeResponse.class, onGsonListener);
    }

    /**
     * Sends cart ids, user, voucher and address to getVoucherprice. Three of its keys,
     * shopCartIds, userId and addressId, match getPostage, so the same strings can be passed to
     * both calls. The reply is decoded as GetVoucherpriceResponse.
     */
    public static void getVoucherprice(String shopCartIds, String userId, String voucherId, String addressId, OnGsonObjListener onGsonListener){
        String tag = "VOUCHER_PRICE";
        String url = "http://203.0.113.10:80/api/order/getVoucherprice";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "shopCartIds", shopCartIds);
        paraMap.put("shopCartIds", shopCartIds);
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "voucherId", voucherId);
        paraMap.put("voucherId", voucherId);
        url = StringUtil.addURLParam(url, "addressId", addressId);
        paraMap.put("addressId", addressId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, GetVoucherpriceResponse.class, onGsonListener);
    }

    /**
     * Loads one magazine by id for the given user. The reply is decoded as
     * GetMagazinesByIdResponse.
     */
    public static void getMagazinesById(String id, String userId, OnGsonObjListener onGsonListener){
        String tag = "GET_MAGAZINES";
        String url = "http://203.0.113.10:80/api/product/getMagazinesById";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "id", id);
        paraMap.put("id", id);
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, GetMagazinesByIdResponse.class, onGsonListener);
    }

    /**
     * Pages through the user's vouchers of one type under pageNow. Unlike getMyCouponList, the
     * type here is a plain string passed through with no mapping.
     */
    public static void getVoucher(String userId, String type, String pageNow, String pageSize, OnGsonObjListener onGsonListener){
        String tag = "GET_VOUCHER";
        String url = "http://203.0.113.10:80/api/account/getVoucher";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "type", type);
        paraMap.put("type", type);
        url = StringUtil.addURLParam(url, "pageNow", pageNow);
        paraMap.put("pageNow", pageNow);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, GetVoucherResponse.class, onGsonListener);
    }

    /**
     * Fetches the picture URLs for one lesson, sending lessonId as hourId. The tag is LESSON_PICS,
     * and the reply is decoded as GetClassHourPicurlResponse.
     */
    public static void getClassHourPicurl(String lessonId, OnGsonObjListener onGsonListener){
        String tag = "LESSON_PICS";
        String url = "http://203.0.113.10:80/api/classHour/getClassHourPicurl";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "hourId", lessonId);
        paraMap.put("hourId", lessonId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, GetClassHourPicurlResponse.class, onGsonListener);
    }

    /**
     * Looks up e-books under the key pubId. The reply is decoded as GetEBookByPubIdResponse, a
     * different type from the other e-book lookups.
     */
    public static void getEBookByPubId(String id, OnGsonObjListener onGsonListener){
        String tag = "GET_EBOOK_BY_PUB_ID";
        String url = "http://203.0.113.10:80/api/product/getEbookByPubId";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "pubId", id);
        paraMap.put("pubId", id);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, GetEBookByPubIdResponse.class, onGsonListener);
    }

    /**
     * Loads one course by id, sending it as classId together with the viewer's userId. The reply
     * is decoded as CourseDetailResult.
     */
    public static void courseDetails(String id, String userId, OnGsonObjListener onGsonListener){
        String tag = "COURSE_DETAIL";
        String url = "http://203.0.113.10:80/api/product/courseDetails";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "classId", id);
        paraMap.put("classId", id);
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, CourseDetailResult.class, onGsonListener);
    }

    /**
     * Fetches banners for one zone, sending the id under zoneID, with a capital ID. The reply is
     * decoded as BannerResult.
     */
    public static void banner(String id, OnGsonObjListener onGsonListener){
        String tag = "BANNER_LIST";
        String url = "http://203.0.113.10:80/api/product/banner";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "zoneID", id);
        paraMap.put("zoneID", id);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, BannerResult.class, onGsonListener);
    }

    /**
     * Sends a device id for a user as phoneId, with phoneType fixed to "2" in code. deletePhoneId
     * calls delPhoneId with only the userId.
     */
    public static void getPhoneId(String userId, String deviceId, OnGsonObjListener onGsonListener){
        String tag = "GET_PHONE_ID";
        String url = "http://203.0.113.10:80/api/setting/getPhoneId";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "phoneId", deviceId);
        paraMap.put("phoneId", deviceId);
        url = StringUtil.addURLParam(url, "phoneType", "2");
        paraMap.put("phoneType", "2");
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, BaseResult.class, onGsonListener);
    }

    /**
     * Sets a status value for a lesson within an album, sending lessonId as hourId, albumId as
     * ondemandId and liveStatus as status. No userId is sent, unlike most calls here that change
     * server data.
     */
    public static void changeLiveStatus(String lessonId, String albumId, String liveStatus, OnGsonObjListener onGsonListener){
        String tag = "CHANGE_LIVE_STATUS";
        String url = "http://203.0.113.10:80/api/product/changeLiveStatus";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "hourId", lessonId);
        paraMap.put("hourId", lessonId);
        url = StringUtil.addURLParam(url, "ondemandId", albumId);
        paraMap.put("ondemandId", albumId);
        url = StringUtil.addURLParam(url, "status", liveStatus);
        paraMap.put("status", liveStatus);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, BaseResult.class, onGsonListener);
    }

    /**
     * Lists share users for one user id. The reply is decoded as ShareUserListResult.
     */
    public static void shareuserList(String userId, OnGsonObjListener onGsonListener){
        String tag = "SHARE_USER_LIST";
        String url = "http://203.0.113.10:80/api/account/shareuserList";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, ShareUserListResult.class, onGsonListener);
    }

    /**
     * Fetches goods categories. Like getHotSearchWords and newsType it takes no parameters, so an
     * empty map goes to signing.
     */
    public static void goodsType(OnGsonObjListener onGsonListener) {
        String tag = "ACTION_GOODS_TYPE";
        String url = "http://203.0.113.10:80/api/realThing/goodsType";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, GoodsTypeResult.class, onGsonListener);
    }


    /**
     * Pages through goods in one type with search, pay type and sort. The search key here is
     * search, not searchName as in the product and writer lists. payType keeps camel case, unlike
     * paytype in addToCart and buyOndemand.
     */
    public static void partList(String type, String page,String pageSize, String search, String payType, String sort, OnGsonObjListener onGsonListener) {
        String tag = "ACTION_PART_LIST";
        String url = "http://203.0.113.10:80/api/realThing/partList";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "type", type);
        paraMap.put("type", type);
        url = StringUtil.addURLParam(url, "page", page);
        paraMap.put("page", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = StringUtil.addURLParam(url, "search", search);
        paraMap.put("search", search);
        url = StringUtil.addURLParam(url, "payType", payType);
        paraMap.put("payType", payType);
        url = StringUtil.addURLParam(url, "sort", sort);
        paraMap.put("sort", sort);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, PartListResult.class, onGsonListener);
    }

    /**
     * Loads one goods item. Its id goes out under ondemandId, the same key the course and lesson
     * methods use for album ids.
     */
    public static void goodsDetail(String id, OnGsonObjListener onGsonListener) {
        String tag = "ACTION_GOODS_DETAIL";
        String url = "http://203.0.113.10:80/api/realThing/goodsDetail";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "ondemandId", id);
        paraMap.put("ondemandId", id);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, GoodsDetailResult.class, onGsonListener);
    }

    /**
     * Adds a share log entry for a user, with the remark text passed through unchanged. The reply
     * is decoded as BaseResult.
     */
    public static void addShareLog(String userId, String remark, OnGsonObjListener onGsonListener) {
        String tag = "ACTION_ADD_SHARE_LOG";
        String url = "http://203.0.113.10:80/api/share/addShareLog";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "remark", remark);
        paraMap.put("remark", remark);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, BaseResult.class, onGsonListener);
    }

    /**
     * Pages through a user's integral log under pageNow and pageSize. The reply is decoded as
     * GetUserIntegralLogResult.
     */
    public static void getUserIntegralLog(String userId, String pageNow,String pageSize, OnGsonObjListener onGsonListener) {
        String tag = "ACTION_GET_USER_INTEGRAL_LOG";
        String url = "http://203.0.113.10:80/api/account/getUserIntegralLog";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "pageNow", pageNow);
        paraMap.put("pageNow", pageNow);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, GetUserIntegralLogResult.class, onGsonListener);
    }

    /**
     * Calls the ad insertViewLog endpoint for a user. The ad id key is aDID, with exactly that mix
     * of cases.
     */
    public static void insertViewLog(String adId, String userId, OnGsonObjListener onGsonListener) {
        String tag = "ACTION_INSERT_VIEW_LOG";
        String url = "http://203.0.113.10:80/api/ad/insertViewLog";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "aDID", adId);
        paraMap.put("aDID", adId);
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, BaseResult.class, onGsonListener);
    }

    /**
     * Requests a share URL for a class, with isShare passed through unchanged. The reply is
     * decoded as ProductShareurlResult.
     */
    public static void productShareurl(String userId, String classId, String isShare, OnGsonObjListener onGsonListener) {
        String tag = "ACTION_SHARE_URL";
        String url = "http://203.0.113.10:80/api/product/shareurl";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "classId", classId);
        paraMap.put("classId", classId);
        url = StringUtil.addURLParam(url, "isShare", isShare);
        paraMap.put("isShare", isShare);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, ProductShareurlResult.class, onGsonListener);
    }

    /**
     * Pages through a user's orders of one product type, sent as producttype. Its tag
     * ACTION_PRECIOUS_LIST and reply type ProductResult differ from getOrderList, which calls
     * getUserOrderList and decodes OrderResult.
     */
    public static void getOrders(String userId, String productType, String page, String pageSize, OnGsonObjListener onGsonListener) {
        String tag = "ACTION_PRECIOUS_LIST";
        String url = "http://203.0.113.10:80/api/order/getOrders";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "producttype", productType);
        paraMap.put("producttype", productType);
        url = StringUtil.addURLParam(url, "page", page);
        paraMap.put("page", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, ProductResult.class, onGsonListener);
    }

    /**
     * Requests the share user count for a user and class. The reply is decoded as
     * ShareUserCountResult.
     */
    public static void shareUserCount(String userId, String classId, OnGsonObjListener onGsonListener) {
        String tag = "ACTION_SHARE_USER_COUNT";
        String url = "http://203.0.113.10:80/api/product/shareUserCount";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "classId", classId);
        paraMap.put("classId", classId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, ShareUserCountResult.class, onGsonListener);
    }

    /**
     * Pages through news in one category, catId, on the new path, which newsType and newsContent
     * also use. The message methods use the news path instead.
     */
    public static void newsList(String catId, String page, String pageSize, OnGsonObjListener onGsonListener) {
        String tag = "ACTION_NEWS_LIST";
        String url = "http://203.0.113.10:80/api/new/newsList";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "catId", catId);
        paraMap.put("catId", catId);
        url = StringUtil.addURLParam(url, "page", page);
        paraMap.put("page", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, NewsListResult.class, onGsonListener);
    }

    /**
     * Fetches news categories. It takes no parameters, so an empty map goes to signing.
     */
    public static void newsType(OnGsonObjListener onGsonListener) {
        String tag = "ACTION_NEWS_TYPE";
        String url = "http://203.0.113.10:80/api/new/newsType";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, NewsTypeResult.class, onGsonListener);
    }

    /**
     * Loads one news article by contentId. The reply is decoded as NewsContentResult.
     */
    public static void newsContent(String contentId, OnGsonObjListener onGsonListener) {
        String tag = "ACTION_NEWS_CONTENT";
        String url = "http://203.0.113.10:80/api/new/selNewsContent";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "contentId", contentId);
        paraMap.put("contentId", contentId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, NewsContentResult.class, onGsonListener);
    }

    /**
     * Fetches a user's address with isDefault passed through as given. The reply is decoded as
     * DefaultAddressResult.
     */
    public static void getDefaultAddress(String userId, String isDefault, OnGsonObjListener onGsonListener) {
        String tag = "ACTION_GET_DEFAULT_ADDRESS";
        String url = "http://203.0.113.10:80/api/account/getDefaultAddress";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "isDefault", isDefault);
        paraMap.put("isDefault", isDefault);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, DefaultAddressResult.class, onGsonListener);
    }

    /**
     * Pages through a user's orders. The type argument is sent under orderStatus, and paging under
     * page and pageSize.
     */
    public static void getOrderList(String userId, String type, String page, String pageSize, OnGsonObjListener onGsonListener) {
        String tag = "ACTION_ORDER_LIST";
        String url = "http://203.0.113.10:80/api/order/getUserOrderList";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "orderStatus", type);
        paraMap.put("orderStatus", type);
        url = StringUtil.addURLParam(url, "page", page);
        paraMap.put("page", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, OrderResult.class, onGsonListener);
    }

    /**
     * Removes the device id record for a user by sending only userId. No device id is needed to
     * undo what getPhoneId sent.
     */
    public static void deletePhoneId(String userId, OnGsonObjListener onGsonListener) {
        String tag = "DELETE_PHONE_ID";
        String url = "http://203.0.113.10:80/api/setting/delPhoneId";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, BaseResult.class, onGsonListener);
    }

    /**
     * Pages through the user's cart with pageNow. The reply is decoded as CartProductResult.
     */
    public static void getShopCart(String userId, String page, String pageSize, OnGsonObjListener onGsonListener) {
        String tag = "CART_PRODUCT_LIST";
        String url = "http://203.0.113.10:80/api/order/getShopCart";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "pageNow", page);
        paraMap.put("pageNow", page);
        url = StringUtil.addURLParam(url, "pageSize", pageSize);
        paraMap.put("pageSize", pageSize);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, CartProductResult.class, onGsonListener);
    }

    /**
     * Asks for the user's cart count. The path getShopCartCounts ends in s while the method name
     * does not, so search by path when tracing this call.
     */
    public static void getShopCartCount(String userId, OnGsonObjListener onGsonListener) {
        String tag = "SHOP_CART_COUNT";
        String url = "http://203.0.113.10:80/api/order/getShopCartCounts";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, GetShopCartCountResponse.class, onGsonListener);
    }

    /**
     * Removes cart items for a user. ids is one string and is sent unchanged. The reply is decoded
     * as BaseResult.
     */
    public static void deleteCartItem(String userId, String ids, OnGsonObjListener onGsonListener) {
        String tag = "DELETE_CART";
        String url = "http://203.0.113.10:80/api/order/deleteCarItem";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "ids", ids);
        paraMap.put("ids", ids);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, BaseResult.class, onGsonListener);
    }

    /**
     * Sets a cart line's quantity, sending id as shopCartId and count as ncount. No userId is
     * sent, so the cart line is picked out by its id alone.
     */
    public static void changeShopCartProductCount(String id, String count, OnGsonObjListener onGsonListener) {
        String tag = "PRODUCT_COUNT";
        String url = "http://203.0.113.10:80/api/order/changeShopCart";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "shopCartId", id);
        paraMap.put("shopCartId", id);
        url = StringUtil.addURLParam(url, "ncount", count);
        paraMap.put("ncount", count);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, BaseResult.class, onGsonListener);
    }

    /**
     * Deletes one of a user's messages, sending messageId as newsId to the news delUsernews path.
     */
    public static void deleteMessage(String userId, String messageId, OnGsonObjListener onGsonListener) {
        String tag = "DELETE_MESSAGE";
        String url = "http://203.0.113.10:80/api/news/delUsernews";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "newsId", messageId);
        paraMap.put("newsId", messageId);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, BaseResult.class, onGsonListener);
    }

    /**
     * Exchanges a voucher code for a user by sending userId and code. The reply is decoded as
     * BaseResult.
     */
    public static void exchangeVouchercode(String userId, String code, OnGsonObjListener onGsonListener) {
        String tag = "VOUCHER_CODE";
        String url = "http://203.0.113.10:80/api/account/exchangeVouchercode";
        LinkedHashMap<String, String> paraMap = new LinkedHashMap();
        url = StringUtil.addURLParam(url, "userId", userId);
        paraMap.put("userId", userId);
        url = StringUtil.addURLParam(url, "code", code);
        paraMap.put("code", code);
        url = EncryptUtil.addSignPara(url, paraMap);
        LogUtil.w(tag, url);
        HttpUtil.sendGsonRequest(tag, url, BaseResult.class, onGsonListener);
    }
}

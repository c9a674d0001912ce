/*
 * Holds the product endpoint paths for courses, class hours, comments, magazines, ebooks, orders
 * and sharing as string constants. Every ACTION literal starts with NAME and a slash, and none is
 * derived from NAME, so the prefix is repeated by hand in each. Constant names and path segments
 * often differ, so check the string itself before reusing a constant.
 */
package com.caldalix.salesandmarket.data.net.controller;

public class ProductController {

    public static final String NAME = "product";

    /**
     * Shares the addQuestions segment with QuestionController.ACTION_ADD_QUESTION; only the
     * controller prefix differs.
     */
    public static final String ACTION_ASK_QUESTION = "product/addQuestions";

    public static final String ACTION_BANNER_LIST = "product/banner";

    public static final String ACTION_CHANGE_LIVE_STATUS = "product/changeLiveStatus";

    public static final String ACTION_CHOICE_MAGAZINES = "product/choiceMagazines";

    public static final String ACTION_CLASS_HOUR_DETAIL = "product/getHourContent";

    public static final String ACTION_CLASS_HOUR_LIST = "product/getClassHourList";

    public static final String ACTION_COMMENT_LIST = "product/getClassComment";

    /**
     * ACTION_COURSES maps to selRecommend and ACTION_COURSE_LIST maps to ondemand, so the names
     * don't echo the segments word for word.
     */
    public static final String ACTION_COURSES = "product/selRecommend";

    public static final String ACTION_COURSE_DETAIL = "product/courseDetails";

    public static final String ACTION_COURSE_LIST = "product/ondemand";

    public static final String ACTION_GENERATE_ORDER = "product/addOrderInfo";

    public static final String ACTION_GET_EBOOK_BY_DOC_ID = "product/getEbookByDocId";

    public static final String ACTION_GET_EBOOK_BY_PUB_ID = "product/getEbookByPubId";

    public static final String ACTION_GET_MAGAZINES_BY_ID = "product/getMagazinesById";

    /**
     * Adds ByType to the getQiciList segment that ACTION_PERIOD_LIST uses.
     */
    public static final String ACTION_GET_QICI_LIST_BY_TYPE = "product/getQiciListByType";

    public static final String ACTION_GET_SUM_BY_ID = "product/getSumById";

    public static final String ACTION_GET_YEARS = "product/getYears";

    public static final String ACTION_MAKE_COMMENT = "product/addComment";

    public static final String ACTION_PERIODICAL_DETAIL = "product/getMagazinesContent";

    public static final String ACTION_PERIODICAL_LIST = "product/getMoreMagazines";

    public static final String ACTION_PERIOD_ID = "product/buyPeriodicalIdPage";

    public static final String ACTION_PERIOD_LIST = "product/getQiciList";

    public static final String ACTION_PERIOD_YEAR_LIST = "product/buyPeriodicalIdPage";

    /**
     * ACTION_SHARE, ACTION_SHARE_URL and ACTION_SHARE_USER_COUNT are three distinct product paths.
     * AccountController also declares an ACTION_SHARE under account, so a reference must name the
     * class.
     */
    public static final String ACTION_SHARE = "product/share";

    public static final String ACTION_SHARE_URL = "product/shareurl";
    public static final String ACTION_SHARE_USER_COUNT = "product/shareUserCount";
}

/*
 * Collects the account endpoint paths as string constants, so request code refers to names instead
 * of repeating literals. Every ACTION value is a complete literal of the form NAME, a slash, then
 * an action segment. None is built from NAME, so renaming the controller means editing each
 * constant by hand. Keep each segment exactly as written, spelling included, since any changed
 * character yields a different path.
 */
package com.caldalix.salesandmarket.data.net.controller;

public class AccountController {

    /**
     * Bare controller name, without the slash that prefixes each ACTION path below.
     */
    public static final String NAME = "account";

    public static final String ACTION_ADD_ADDRESS = "account/addAddress";

    public static final String ACTION_ADD_TO_FAVORITE = "account/addCollect";

    public static final String ACTION_ASK_LIST = "account/getInterlocutionList";

    public static final String ACTION_CERTIFY = "account/authentication";

    public static final String ACTION_CHANGE_PASSWORD = "account/updatePwd";

    public static final String ACTION_DEFAULT_ADDRESS = "account/defaultAddress";

    public static final String ACTION_DELETE_ADDRESS = "account/address_delete";

    public static final String ACTION_DELETE_NOTE = "account/delNode";

    public static final String ACTION_FAVORITE_LIST = "account/favoriteList";

    public static final String ACTION_FORGET_PASSWORD = "account/fogotPassword";

    public static final String ACTION_GET_DEFAULT_ADDRESS = "account/getDefaultAddress";

    public static final String ACTION_GET_VOUCHER = "account/getVoucher";

    public static final String ACTION_GET_VOUCHER_BY_TYPE = "account/getVoucherByType";

    public static final String ACTION_GET_MY_COUPON_LIST = "account/getCoupons";

    public static final String ACTION_GET_USER_INTEGRAL_LOG = "account/getUserIntegralLog";

    public static final String ACTION_EXCHANGE_VOUCHER_CODE = "account/exchangeVouchercode";

    /**
     * Despite the constant's name, the path is getCouponsByType; it sits beside
     * ACTION_GET_MY_COUPON_LIST, whose path ends in getCoupons.
     */
    public static final String ACTION_GET_AVAILABLE_COUPON_LIST = "account/getCouponsByType";

    public static final String ACTION_LOGIN = "account/login";

    public static final String ACTION_NOTE_LIST = "account/getNodeList";

    public static final String ACTION_QUICK_LOGIN = "account/quickLogin";

    public static final String ACTION_REGISTER = "account/register";

    public static final String ACTION_REMOVE_FROM_FAVORITE = "account/cancelCollect";

    public static final String ACTION_SEND_TEXT_MESSAGE = "account/sendMessage";

    public static final String ACTION_TAKE_NOTE = "account/createNode";

    public static final String ACTION_TRANSACTION_RECORDS = "account/getUserAccountLog";

    public static final String ACTION_UPDATE_USER_INFO = "account/updateBasic";

    public static final String ACTION_USER_INFO = "account/selUserBasic";

    /**
     * This is a second user-info path, distinct from ACTION_USER_INFO's selUserBasic, so the two
     * constants are not interchangeable.
     */
    public static final String ACTION_USER_INFO2 = "account/getUserMsg";

    public static final String ACTION_ADDRESS_LIST = "account/address_list";

    /**
     * ACTION_DONATE and ACTION_DONATE_LIST are different paths, so swapping them reaches the other
     * endpoint.
     */
    public static final String ACTION_DONATE = "account/getReardlog";

    public static final String ACTION_DONATE_LIST = "account/rewardlog";

    public static final String ACTION_WATCH_LIST = "account/getMyAuditList";

    public static final String ACTION_FOLLOW_LIST = "account/getFollowList";

    public static final String ACTION_UPLOAD_IMG = "account/uploadPic";

    public static final String ACTION_SHARE = "account/share";

    public static final String ACTION_SHARE_USER_LIST = "account/shareuserList";

    public static final String ACTION_RECHARGE = "account/addMoney";
}

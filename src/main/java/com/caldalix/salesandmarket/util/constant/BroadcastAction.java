/*
 * Action strings that name app events such as playback and music control, payment, cart, order and
 * account changes. Each value is the package prefix com.caldalix.salesandmarket, then a dot, then
 * the constant's own name, which keeps every value distinct. A new constant should follow the same
 * pattern. The values are plain strings, so changing the text of one affects any code that
 * compares against it.
 */
package com.caldalix.salesandmarket.util.constant;

public class BroadcastAction {
    /**
     * Course playback controls: switching the playing course, playing an answer, play, previous
     * and next.
     */
    public static final String PLAYING_COURSE_SWITCHED = "com.caldalix.salesandmarket.PLAYING_COURSE_SWITCHED";
    public static final String PLAY_ANSWER = "com.caldalix.salesandmarket.PLAY_ANSWER";
    public static final String PLAY = "com.caldalix.salesandmarket.PLAY";
    public static final String PREVIOUS = "com.caldalix.salesandmarket.PREVIOUS";
    public static final String NEXT = "com.caldalix.salesandmarket.NEXT";
    public static final String RESEARCH = "com.caldalix.salesandmarket.RESEARCH";
    public static final String LOCK_SCREEN_ACTION = "com.caldalix.salesandmarket.LOCK_SCREEN_ACTION";
    public static final String WATCH_QUESTION = "com.caldalix.salesandmarket.WATCH_QUESTION";
    public static final String ASKS_ASK_ME_REFRESH = "com.caldalix.salesandmarket.ASKS_ASK_ME_REFRESH";
    /**
     * Music player events and commands. The HOME variants of play and pause have their own
     * strings, separate from PLAY_MUSIC and PAUSE_MUSIC.
     */
    public static final String MUSIC_PREPARED = "com.caldalix.salesandmarket.MUSIC_PREPARED";
    public static final String STOP_MUSIC = "com.caldalix.salesandmarket.STOP_MUSIC";
    public static final String PLAY_MUSIC = "com.caldalix.salesandmarket.PLAY_MUSIC";
    public static final String PAUSE_MUSIC = "com.caldalix.salesandmarket.PAUSE_MUSIC";
    public static final String PLAY_HOME_MUSIC = "com.caldalix.salesandmarket.PLAY_HOME_MUSIC";
    public static final String PAUSE_HOME_MUSIC = "com.caldalix.salesandmarket.PAUSE_HOME_MUSIC";
    public static final String NEXT_MUSIC = "com.caldalix.salesandmarket.NEXT_MUSIC";
    public static final String PREV_MUSIC = "com.caldalix.salesandmarket.PREV_MUSIC";
    public static final String RESET_PLAYLIST = "com.caldalix.salesandmarket.RESET_PLAYLIST";
    public static final String STREAMING_PLAYBACK = "com.caldalix.salesandmarket.STREAMING_PLAYBACK"; //有维播直播课程播放过视频
    public static final String REPLY_COMMENT = "com.caldalix.salesandmarket.REPLY_COMMENT"; //回复留言
    public static final String ON_SUBSCRIBED = "com.caldalix.salesandmarket.ON_SUBSCRIBED"; //订阅成功
    public static final String ON_JPUSH_RECEIVED = "com.caldalix.salesandmarket.ON_JPUSH_RECEIVED"; //极光推送收到消息
    public static final String DOWNLOAD_SUCCESS = "com.caldalix.salesandmarket.DOWNLOAD_SUCCESS"; //下载成功
    public static final String WX_PAY_SUCCESS = "com.caldalix.salesandmarket.WX_PAY_SUCCESS"; //微信支付成功
    public static final String READ_MSG = "com.caldalix.salesandmarket.READ_MSG"; //已读信息
    public static final String LESSON_DETAIL = "com.caldalix.salesandmarket.LESSON_DETAIL"; //课程详情
    public static final String RECHARGE_SUCCESS = "com.caldalix.salesandmarket.RECHARGE_SUCCESS"; //充值成功
    public static final String SHARE_SUCCESS = "com.caldalix.salesandmarket.SHARE_SUCCESS"; //分享成功
    public static final String CHANGE_CART_PRODUCT_COUNT = "com.caldalix.salesandmarket.CHANGE_CART_PRODUCT_COUNT"; //购物车商品数量变化
    public static final String REFRESH_CART = "com.caldalix.salesandmarket.REFRESH_CART"; //购物车刷新
    /**
     * The ACTION_ prefix is part of the constant name, so the value ends in .ACTION_SERIAL_STATE,
     * not .SERIAL_STATE.
     */
    public static final String ACTION_SERIAL_STATE= "com.caldalix.salesandmarket.ACTION_SERIAL_STATE";
    public static final String SORT_COURSE = "com.caldalix.salesandmarket.SORT_COURSE"; //课程排序
    /**
     * Order events: goods received, order deletion, order cancellation and the order list refresh
     * after payment.
     */
    public static final String ON_GOODS_RECEIVED = "com.caldalix.salesandmarket.ON_GOODS_RECEIVED"; //收货
    public static final String ORDER_DELETED = "com.caldalix.salesandmarket.ORDER_DELETED"; //订单被删除
    public static final String ORDER_CANCELLED = "com.caldalix.salesandmarket.ORDER_CANCELLED"; //订单被取消
    public static final String REFRESH_ORDER_LIST_AFTER_PAYMENT = "com.caldalix.salesandmarket.REFRESH_ORDER_LIST_AFTER_PAYMENT"; //支付成功后
    /**
     * MyStrings.LOG_OUT has the same name but holds display text instead. Qualify this one as
     * BroadcastAction.LOG_OUT wherever both classes are in scope.
     */
    public static final String LOG_OUT = "com.caldalix.salesandmarket.LOG_OUT"; //退出登录
    public static final String REDEMPTION_CODE = "com.caldalix.salesandmarket.REDEMPTION_CODE"; //兑换码



}

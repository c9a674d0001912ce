/*
 * Integer codes for question state: closed is 0, unanswered 1, answered 2.
 */
package com.caldalix.salesandmarket.util.constant;

public class AnswerState {
    public static final int CLOSED = 0; //问题已关闭的状态
    public static final int UNANSWERED = 1; //未被回答的状态
    public static final int ANSWERED = 2; //已经被回答的状态
}

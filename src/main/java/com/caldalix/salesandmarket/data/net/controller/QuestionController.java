/*
 * Groups the question endpoint paths; each ACTION literal begins with NAME and a slash.
 */
package com.caldalix.salesandmarket.data.net.controller;

public class QuestionController {


    public static final String NAME = "question";

    /**
     * Shares the addQuestions segment with ProductController.ACTION_ASK_QUESTION; only the prefix
     * differs.
     */
    public static final String ACTION_ADD_QUESTION = "question/addQuestions";

    public static final String ACTION_ANSWER_QUESTION = "question/answerQuestion";

    public static final String ACTION_EXPERT_ASK_TABS = "question/getMeetTypeList";

    public static final String ACTION_QUESTION_LIST = "question/questionList";

    public static final String ACTION_WATCH_QUESTION = "question/listenQuestion";
}

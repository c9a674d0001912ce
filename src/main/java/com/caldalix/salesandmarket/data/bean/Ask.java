/*
 * Question record holding its source, title, question text, answer, time, an audio URL and two
 * status codes. Every field is set once in the constructor and read only through getters.
 */
package com.caldalix.salesandmarket.data.bean;

public class Ask {

    private int id;
    private String src;
    private String title;
    private String ask;
    private String answer;
    private String time;
    /**
     * answerState and answerType stay raw ints; no code values are defined or checked here, so
     * callers decide what each number means.
     */
    private int answerState;
    /**
     * Stored as passed; no check is made that it is present or a valid URL.
     */
    private String musicUrl;
    private int answerType;


    public Ask(int id, String src, String title, String ask, String answer, String time, int answerState, String musicUrl, int answerType) {
        this.id = id;
        this.src = src;
        this.title = title;
        this.ask = ask;
        this.answer = answer;
        this.time = time;
        this.answerState = answerState;
        this.musicUrl = musicUrl;
        this.answerType = answerType;
    }

    public int getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public String getTitle() {
        return title;
    }

    public String getAsk() {
        return ask;
    }

    public String getAnswer() {
        return answer;
    }

    public String getTime() {
        return time;
    }

    public int getAnswerState() {
        return answerState;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public int getAnswerType() {
        return answerType;
    }
}

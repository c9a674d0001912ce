/*
 * Read-only question-and-answer entry with id, src, ask, answer, time, answerType and audioUrl,
 * all fixed by the constructor.
 */
package com.caldalix.salesandmarket.data.bean;

public class Watch {
    private int id;
    private String src;
    private String ask;
    private String answer;
    private String time;
    /**
     * answerType is a raw int stored as given. The class does not tie it to whether answer or
     * audioUrl is set, and either may be null.
     */
    private int answerType;
    private String audioUrl;

    public Watch(int id, String src, String ask, String answer, String time, int answerType, String audioUrl) {
        this.id = id;
        this.src = src;
        this.ask = ask;
        this.answer = answer;
        this.time = time;
        this.answerType = answerType;
        this.audioUrl = audioUrl;
    }

    public int getId() {
        return id;
    }

    public String getSrc() {
        return src;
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

    public int getAnswerType() {
        return answerType;
    }

    public String getAudioUrl() {
        return audioUrl;
    }
}

/*
 * A row model for a multi-type list that holds a question, its text answer or audio URL, and the
 * answering teacher. The constructor turns the incoming answerType into the stored answerType and
 * layoutType, and getItemType returns layoutType so the adapter can pick a row layout from it. The
 * constructor also sets hasPaid to true when watcherPrice is zero, and setHasPaid is the only way
 * to change any field after that.
 */
package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class WriterAsk implements MultiItemEntity {

    /**
     * Answer types and layout types are separate numberings that reuse the same small values;
     * ANSWER_TEXT and LAYOUT_MORE are both 1, so a value from one set should never be compared
     * against the other.
     */
    public static final int ANSWER_TEXT = 1;
    public static final int ANSWER_SOUND = 2;

    public static final int LAYOUT_MORE = 1;
    public static final int LAYOUT_SOUND = 2;
    public static final int LAYOUT_TEXT = 3;

    /**
     * This default survives only when the constructor gets an answerType other than 1 or 2.
     */
    private int layoutType = LAYOUT_MORE;
    private int id;
    private String name;
    private int watcherCount;
    private String content;
    private String src;
    private double watcherPrice;
    private boolean isButtonVisible;
    private int answerType = ANSWER_SOUND;
    private double price;
    private boolean hasPaid;
    private String answer;
    private String musicurl;
    private String teacherName;
    private int teacherId;

    /**
     * The incoming answerType is not stored as given. 1 is stored as 2 with layout LAYOUT_SOUND, and 2 is
     * stored as 1 with layout LAYOUT_TEXT. Any other value keeps ANSWER_SOUND with layout LAYOUT_MORE.
     */
    public WriterAsk(int id, String name, int watcherCount, String content, String src, double watcherPrice, boolean isButtonVisible, int answerType, double price, boolean hasPaid, String answer, String musicurl, String teacherName, int teacherId) {
        this.id = id;
        this.name = name;
        this.watcherCount = watcherCount;
        this.content = content;
        this.src = src;
        this.watcherPrice = watcherPrice;
        this.isButtonVisible = isButtonVisible;
        if (answerType == ANSWER_TEXT) {
            this.answerType = ANSWER_SOUND;
            this.layoutType = LAYOUT_SOUND;
        } else if (answerType == ANSWER_SOUND) {
            this.answerType = ANSWER_TEXT;
            this.layoutType = LAYOUT_TEXT;
        } else {
            this.layoutType = LAYOUT_MORE;
        }
        this.price = price;
        // This is an exact double comparison: watcherPrice 0.0 gives hasPaid true whatever was
        // passed in, while 0.01 keeps the passed flag.
        if (watcherPrice == 0) {
            this.hasPaid = true;
        } else {
            this.hasPaid = hasPaid;
        }
        this.answer = answer;
        this.musicurl = musicurl;
        this.teacherName = teacherName;
        this.teacherId = teacherId;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getWatcherCount() {
        return watcherCount;
    }

    public String getContent() {
        return content;
    }

    public String getSrc() {
        return src;
    }


    public double getWatcherPrice() {
        return watcherPrice;
    }

    public boolean isButtonVisible() {
        return isButtonVisible;
    }

    /**
     * This returns the converted value, so an object built with answerType 1 returns 2 here.
     */
    public int getAnswerType() {
        return answerType;
    }

    public double getPrice() {
        return price;
    }

    public boolean hasPaid() {
        return hasPaid;
    }

    /**
     * This can set the flag back to false even when watcherPrice is zero, which overrides the
     * constructor's rule.
     */
    public void setHasPaid(boolean hasPaid) {
        this.hasPaid = hasPaid;
    }

    public String getAnswer() {
        return answer;
    }

    public String getMusicurl() {
        return musicurl;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public int getTeacherId() {
        return teacherId;
    }

    /**
     * The adapter maps this value to a layout, so each of LAYOUT_MORE, LAYOUT_SOUND and LAYOUT_TEXT needs one.
     */
    @Override
    public int getItemType() {
        return layoutType;
    }
}

/*
 * An immutable holder for five profile strings, all set once in the constructor and read back
 * through getters. Null arguments are stored as they are.
 */
package com.caldalix.salesandmarket.data.bean;

public class WriterDetailInfo {

    private String nickname;
    private String gender;
    private String education;
    private String industry;
    private String summary;

    public WriterDetailInfo(String nickname, String gender, String education, String industry, String summary) {
        this.nickname = nickname;
        this.gender = gender;
        this.education = education;
        this.industry = industry;
        this.summary = summary;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getEducation() {
        return education;
    }

    public String getIndustry() {
        return industry;
    }

    public String getSummary() {
        return summary;
    }
}

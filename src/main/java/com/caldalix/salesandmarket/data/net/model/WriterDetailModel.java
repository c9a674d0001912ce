/*
 * Holds a writer's profile detail: names, money, profile text, a list of avatar models, and
 * follow, fan and reward counts.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

public class WriterDetailModel {
    public String nickName;
    public String realname;
    public double money;
    public String synopsis;
    public String industry;
    public String education;
    public List<AvatarUrlModel> userurl;
    /**
     * sex is text here, while the user models hold it as a byte.
     */
    public String sex;
    public String teacherUrl;
    public int rewardNum;
    public int followNum;
    //++ Isfoolow ： 0:未关注，1：已关注，-1 操作失败
    public int Isfoolow;
    public int fansNum;

}

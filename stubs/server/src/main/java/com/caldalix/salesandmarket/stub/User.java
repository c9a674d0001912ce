// An account of the API server stand-in; the field names follow UserInfoModel / UserInfoModel2.
package com.caldalix.salesandmarket.stub;

public final class User {
    public final int id;
    public final String telenumber;
    /** null for an account made by quick login, which has not set a password yet. */
    public String password;
    public String nickName;
    public byte sex;
    public String userUrl = "/files/avatar-default.png";
    public String birthDate = "";
    public String industry = "";
    public String occupation = "";
    public String education = "";
    public String synopsis = "";
    /** 1 ordinary user, 2 writer. */
    public int userType = 1;
    public double balance;
    public double accountJF;
    /** Push registration id sent by setting/getPhoneId, cleared by setting/delPhoneId. */
    public String phoneId;
    public String phoneType;
    /** Set by account/fogotPassword: the next account/updatePwd may omit the old password. */
    public boolean resetAllowed;

    User(int id, String telenumber) {
        this.id = id;
        this.telenumber = telenumber;
        this.nickName = "用户" + telenumber.substring(telenumber.length() - 4);
    }

    public int vipGrade() {
        return 1 + (int) (accountJF / 500);
    }
}

/*
 * Holds one user's profile fields as plain public values for the network layer to fill and callers
 * to read.
 */
package com.caldalix.salesandmarket.data.net.model;

public class UserInfoModel {
    public int userId;
    public String userUrl ;
    public String nickName ;
    public byte sex ;
    public String birthDate ;
    public String industry ;
    public String occupation ;
    public String education ;
    public String synopsis ;
}

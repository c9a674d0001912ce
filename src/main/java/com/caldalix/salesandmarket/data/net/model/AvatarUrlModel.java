package com.caldalix.salesandmarket.data.net.model;

/**
 * Wraps a single userUrl string that stays null until assigned.
 */
public class AvatarUrlModel {
    public String userUrl;
}

package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Row model whose getItemType returns layoutType, which is expected to be LAYOUT_I_FOLLOW or LAYOUT_FOLLOW_ME. id and
 * followeeId are stored separately and are not derived from each other.
 */
public class Follow implements MultiItemEntity{
    public static final int LAYOUT_I_FOLLOW = 1;
    public static final int LAYOUT_FOLLOW_ME = 2;

    private int id;
    private String imgUrl;
    private String name;
    private String signature;
    private int layoutType;
    private int followeeId;

    public Follow(int layoutType, int id, String imgUrl, String name, String signature, int followeeId) {
        this.layoutType = layoutType;
        this.id = id;
        this.imgUrl = imgUrl;
        this.name = name;
        this.signature = signature;
        this.followeeId = followeeId;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public String getSignature() {
        return signature;
    }

    public int getFolloweeId() {
        return followeeId;
    }

    @Override
    public int getItemType() {
        return layoutType;
    }

    /**
     * Both callbacks receive the clicked Follow itself, so the handler can read its ids directly.
     */
    public interface OnMyFollowClickListener{
        void onSeeFollowClick(Follow follow);
        void onMyFollowClick(Follow follow);
    }
}

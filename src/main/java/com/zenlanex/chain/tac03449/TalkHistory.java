/*
 * Mutable holder for one entry of the recent-talk list, set through setters and read by
 * TalkHistoryListAdapter. A row shows shopName and unreadCount, where 0 hides the badge, and the
 * delete button passes talkId on.
 */
package com.zenlanex.chain.tac03449;

/**
 * 最近のトーク一覧の1件
 */
public class TalkHistory {
    private String shopName;
    private int shopId;
    private int talkId;
    private int unreadCount;

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getTalkId() {
        return talkId;
    }

    public void setTalkId(int talkId) {
        this.talkId = talkId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}

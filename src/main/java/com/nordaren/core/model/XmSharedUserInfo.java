/*
 * Holds one user a device is shared with. Only the user name can change after construction. The
 * share id and remark stay fixed, and the no-argument constructor leaves them 0 and null.
 */
package com.nordaren.core.model;

/**
 * 设备分享用户信息，shareId即删除分享时使用的分享消息ID
 */
public class XmSharedUserInfo {
    private int shareId;
    private String username;
    private String remark;

    public XmSharedUserInfo() {

    }

    public XmSharedUserInfo(int shareId, String username, String remark) {
        this.shareId = shareId;
        this.username = username;
        this.remark = remark;
    }

    public int getShareId() {
        return shareId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRemark() {
        return remark;
    }
}

/*
 * Bundles the action, account and optional device that each rule in a permission chain inspects.
 * There are no setters, so the values are fixed once it is built.
 */
package com.nordaren.core.permission;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmPermissonAction;

public class PermissionRequest {
    private XmPermissonAction action;
    private XmAccount account;
    private XmDevice device;

    /**
     * Leaves all three fields null, and DemoRule reads the account without checking for null.
     */
    public PermissionRequest() {

    }

    /**
     * The device stays null, and OwnerTypeRule lets any request with no device through.
     */
    public PermissionRequest(XmPermissonAction action, XmAccount account) {
        this.action = action;
        this.account = account;
    }

    public PermissionRequest(XmPermissonAction action, XmAccount account, XmDevice device) {
        this.action = action;
        this.account = account;
        this.device = device;
    }

    public XmPermissonAction getAction() {
        return action;
    }

    public XmAccount getAccount() {
        return account;
    }

    public XmDevice getDevice() {
        return device;
    }
}

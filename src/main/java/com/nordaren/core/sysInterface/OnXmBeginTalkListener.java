/*
 * Listener handed to IXmTalkManager.xmBeginTalk, with one callback for success and four for other
 * outcomes.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Description: 设备开始对讲回调
 */
public interface OnXmBeginTalkListener {
    void onIPCIsTalking();
    void onOpenTalkErr(XmErrInfo err);
    void onAlreadyTalking();
    void onNoRecordPermission();
    void onSuc();
}

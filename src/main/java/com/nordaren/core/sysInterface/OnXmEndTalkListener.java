/*
 * Listener passed to IXmTalkManager.xmEndTalk, with separate callbacks for already closed,
 * closing, error and success.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Description: 设备结束对讲回调
 */
public interface OnXmEndTalkListener {
    void onAlreadyClosed();
    void onTalkClosing();
    void onCloseTalkErr(XmErrInfo err);
    void onSuc();
}

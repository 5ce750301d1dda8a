/*
 * Callbacks passed to IXmAccountManager.xmCheckVerifyCode: one for success, one for error and two
 * distinct rejection outcomes.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Description: 验证码校验回调监听
 */
public interface OnCheckVerifyCodeListener {
    void onErr(XmErrInfo err);
    void onSuc();
    void onCodeNotExist();
    void onCodeNotCorrect();
}

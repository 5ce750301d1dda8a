package com.nordaren.core.sysInterface;

/**
 * Description: 验证码有效期倒计时监听，每秒回调一次
 */
public interface OnXmVerifyCodeTimeLimitListener {
    /**
     * @param account 获取验证码的账号
     * @param remaining 剩余秒数
     */
    void onTimeChange(String account, int remaining);
}

package com.nordaren.core.sysInterface;

import android.support.annotation.NonNull;

/**
 * Description: 账号管理接口
 */
public interface IXmAccountManager {
    /**
     * 使用旧密码修改密码
     * @param account 注册账号(邮箱或电话)
     * @param newPsw 新密码
     * @param oldPsw 旧密码
     * @param listener 回调，其中{@link OnXmSimpleListener#onSuc}可以获知修改是否成功
     * @return 方法是否调用成功
     */
    boolean xmResetPswByOldPsw(@NonNull String account, @NonNull String newPsw,@NonNull String oldPsw,
                               @NonNull OnXmSimpleListener listener);

    /**
     * 通过验证码重置密码
     * @param account 注册账号
     * @param newPsw 新密码
     * @param verifycode 验证码
     * @param listener 回调，其中{@link OnXmSimpleListener#onSuc}可以获知修改是否成功
     * @return 方法是否调用成功
     */
    boolean xmResetPswByVerifycode(@NonNull String account, String newPsw,@NonNull String verifycode,
                                   @NonNull OnXmSimpleListener listener);

    /**
     * 获取验证码
     * @param account 注册账号
     * @param listener 回调，其中{@link OnXmSimpleListener#onSuc}可以获知获取是否成功
     * @return 方法是否调用成功
     */
    boolean xmGetVerifycode(@NonNull String account, @NonNull OnXmSimpleListener listener);

    /**
     * 校验验证码
     * @param account 注册账号
     * @param verifycode 验证码
     * @param listener 回调，其中{@link OnCheckVerifyCodeListener#onSuc}可以获知校验是否成功
     * @return 方法是否调用成功
     */
    boolean xmCheckVerifyCode(@NonNull String account, @NonNull String verifycode, @NonNull OnCheckVerifyCodeListener listener);

    /**
     * 检测账号是否已经存在
     * @param account 注册账号
     * @param listener 回调，其返回值boolean可以获知账户是否存在
     * @return 方法是否调用成功
     */
    boolean xmCheckAccountExist(@NonNull String account, @NonNull OnXmListener<Boolean> listener);

    /**
     * 注册账号
     * @param account 注册账号
     * @param password 密码
     * @param verifycode 验证码
     * @param listener 回调，其中{@link OnXmSimpleListener#onSuc}可以获知注册是否成功
     * @return 方法是否调用成功
     */
    boolean xmRegisterAccount(@NonNull String account, @NonNull String password, @NonNull String verifycode,
                              @NonNull OnXmSimpleListener listener);

    /**
     * 设置验证码发送间歇监听器
     * @param listener 监听器
     */
    void setOnVerifyCodeTimeLimitListener(@NonNull OnXmVerifyCodeTimeLimitListener listener);
}

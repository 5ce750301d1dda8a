/*
 * Checked exception carrying only a message, so callers must declare or catch it.
 */
package com.nordaren.core.exception;

/**
 * 已有其他账号登录时调用登录抛出，需先退出当前账号
 */
public class AnotherUserLoginedException extends Exception {
    public AnotherUserLoginedException(String message) {
        super(message);
    }
}

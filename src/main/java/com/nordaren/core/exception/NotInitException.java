/*
 * Checked exception holding only its message, handled by callers at compile time.
 */
package com.nordaren.core.exception;

/**
 * 系统未初始化时调用抛出
 */
public class NotInitException extends Exception {
    public NotInitException(String message) {
        super(message);
    }
}

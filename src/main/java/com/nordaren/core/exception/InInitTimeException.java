/*
 * Checked exception with just a message, which callers must catch or declare.
 */
package com.nordaren.core.exception;

/**
 * 系统正在初始化(等待初始化超时)时调用抛出
 */
public class InInitTimeException extends Exception {
    public InInitTimeException(String message) {
        super(message);
    }
}

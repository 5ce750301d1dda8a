/*
 * Four overloads let callers pass zero, one, two or any number of arguments to a format.
 */
package com.nordaren.core.log;

/**
 * Logging side of a logger. A format marks each argument with "{}".
 */
public interface IXmLogger {
    void log(String msg);

    void log(String format, Object arg);

    void log(String format, Object arg1, Object arg2);

    void log(String format, Object... arguments);
}

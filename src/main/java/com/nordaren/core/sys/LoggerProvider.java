package com.nordaren.core.sys;

import com.nordaren.core.log.IXmLogger;

/**
 * function: 日志输出器提供者接口
 */

public interface LoggerProvider {
    //返回日志输出器
    IXmLogger getLogger();
}

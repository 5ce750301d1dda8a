package com.nordaren.core.log;

/**
 * Configuration side of a logger. setFileName and registerOnLogListener return the config itself,
 * so calls can be chained.
 */
public interface IXmLogConfig {

    /**
     * 自定义日志文件名
     *
     * @param fileName 需要修改的日志文件名称
     * @return 该配置本身
     */
    IXmLogConfig setFileName(String fileName);

    String getLogFilename();

    /**
     * @param listener 日志记录监听器对象
     */
    IXmLogConfig registerOnLogListener(OnLoggerListener listener);

    /**
     * @param listener 需要注销的监听器对象
     */
    void unregisterOnLogListener(OnLoggerListener listener);

}

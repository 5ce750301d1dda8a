package com.nordaren.core.sysInterface;

/**
 * Description: 平台连接状态变化监听
 */
public interface OnXmMgrConnectStateChangeListener {
    /**
     * @param connected true: 已连接平台   false: 与平台断开
     */
    void onChange(boolean connected);
}

/*
 * Argument-free single-method callback that a lambda can implement.
 */
package com.nordaren.core.sysInterface;

/**
 * Description: 收到第一个I帧(视频流到达)时回调
 */
public interface OnGetStreamListener {
    void onGetStream();
}

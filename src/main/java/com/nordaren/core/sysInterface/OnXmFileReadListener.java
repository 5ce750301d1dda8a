package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmFileReadEvent;

/**
 * Description: 文件播放读取事件监听，由native层回调
 */
public interface OnXmFileReadListener {
    /**
     * @param event 读取事件，类型见{@link XmFileReadEvent}的EventType常量
     */
    void onFileReadEvent(XmFileReadEvent event);
}

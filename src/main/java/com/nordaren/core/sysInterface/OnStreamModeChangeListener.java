package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmStreamMode;

/**
 * Description: 清晰度变化监听
 */
public interface OnStreamModeChangeListener {
    /**
     * @param mode 当前清晰度
     */
    void onStreamModeChange(XmStreamMode mode);
}

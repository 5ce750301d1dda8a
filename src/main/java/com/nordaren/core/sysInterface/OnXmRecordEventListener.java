package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Description: 录像事件监听，由native层在录像出错时回调
 */
public interface OnXmRecordEventListener {
    /**
     * 录像出错，录像已停止
     * @param err 错误信息
     */
    void onErr(XmErrInfo err);
}

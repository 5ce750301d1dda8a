package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Description: 无返回值的通用回调监听
 */
public interface OnXmSimpleListener {
    /**
     * 调用成功
     */
    void onSuc();

    /**
     * 调用失败
     * @param err 错误信息
     */
    void onErr(XmErrInfo err);
}

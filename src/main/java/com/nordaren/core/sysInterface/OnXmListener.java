package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Description: 带返回值的通用回调监听
 */
public interface OnXmListener<T> {
    /**
     * 调用成功
     * @param obj 返回的结果
     */
    void onSuc(T obj);

    /**
     * 调用失败
     * @param err 错误信息
     */
    void onErr(XmErrInfo err);
}

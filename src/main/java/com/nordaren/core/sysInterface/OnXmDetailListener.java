/*
 * T types the success result and S the failing sender, so one interface fits many calls.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Description: 回调监听，失败时同时给出出错的对象(如设备uuid)
 */
public interface OnXmDetailListener<T, S> {
    void onSuc(T obj);

    /**
     * @param sender 出错的对象
     * @param err 错误信息
     */
    void onErr(S sender, XmErrInfo err);
}

/*
 * Splits the outcome of an alarm picture download into success, two known absences and all other
 * errors, each with its own callback.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Description: 报警图片下载回调
 */
public interface OnXmAlarmDownloadListener {
    /**
     * 图片下载成功
     */
    void onSuccess();

    /**
     * 设备上不存在该报警图片
     */
    void onPicNotExist();

    /**
     * 设备没有TF卡
     */
    void onTfCardNotExist();

    void onErr(XmErrInfo err);
}

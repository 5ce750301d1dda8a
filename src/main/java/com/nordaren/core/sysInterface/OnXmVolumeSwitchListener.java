/*
 * Success hands over two maps keyed by XmVolume enums: an on/off flag per tip sound, and integer
 * levels per volume kind.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVolume;

import java.util.HashMap;

/**
 * Description: 设备提示音开关及音量获取回调
 */
public interface OnXmVolumeSwitchListener {
    /**
     * @param switches 各提示音的开关状态
     * @param values 提示音音量与对讲音量
     */
    void onSuc(HashMap<XmVolume.TipVolumeType, Boolean> switches, HashMap<XmVolume.VolumeValueType, Integer> values);

    void onErr(XmErrInfo err);
}

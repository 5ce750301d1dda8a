package com.nordaren.core.sysInterface;

import android.support.annotation.NonNull;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;

import java.util.HashMap;
import java.util.List;

/**
 * Description: 设备信息管理接口
 */
public interface IXmInfoManager {
    /**
     * 获取设备音量开关状态
     * @param listener 回调
     * @return 方法是否调用成功
     */
    boolean xmGetVolumeState(@NonNull OnXmVolumeSwitchListener listener);

    /**
     * 设置设备音量开关状态
     * @param listener 回调，其中{@link OnXmSimpleListener#onSuc}可以获知修改是否成功
     * @param volumeType 音量类型，详见 {@link com.nordaren.core.model.XmVolume.TipVolumeType}
     * @param isOpen 开关状态
     * @return 方法是否调用成功
     */
    boolean xmSetVolumeSwitch(@NonNull OnXmSimpleListener listener,
                              @NonNull XmVolume.TipVolumeType volumeType,
                              boolean isOpen);

    /**
     * 设置设备音量开关状态
     * @param listener 回调，其中{@link OnXmSimpleListener#onSuc}可以获知修改是否成功
     * @param volumeSwitches 音量类型和开关状态的映射表
     * @return 方法是否调用成功
     */
    boolean xmSetVolumeSwitch(@NonNull OnXmSimpleListener listener,
                              @NonNull HashMap<XmVolume.TipVolumeType, Boolean> volumeSwitches);

    /**
     * 获取呼吸灯的开关状态
     * @param listener 回调，其返回值boolean可以获知呼吸灯是否开启
     * @return 方法是否调用成功
     */
    boolean xmGetBreathLightState(@NonNull OnXmListener<Boolean> listener);

    /**
     * 设置呼吸灯的开关状态
     * @param listener 回调，其中{@link OnXmSimpleListener#onSuc}可以获知修改是否成功
     * @param isOpen 开关状态
     * @return 方法是否调用成功
     */
    boolean xmSetBreathLightState(@NonNull OnXmSimpleListener listener, boolean isOpen);

    /**
     * 设置音量值
     * @param listener 回调,其中{@link OnXmSimpleListener#onSuc}可以获知修改是否成功
     * @param volumeValueType 音量类型，详见 {@link com.nordaren.core.model.XmVolume.VolumeValueType}
     * @param value 音量值
     * @return 方法是否调用成功
     */
    boolean xmSetVolumeValue(@NonNull OnXmSimpleListener listener,
                             @NonNull XmVolume.VolumeValueType volumeValueType,
                             int value);

    /**
     * 获取设备WIFI信息
     * @param listener 回调,其返回值{@link XmWifi}包含WIFI信息
     * @return 方法是否调用成功
     */
    boolean xmGetWifi(@NonNull OnXmListener<XmWifi> listener);

    /**
     * 获取设备的内存卡信息
     * @param listener 回调,其返回值List<{@link XmTFCard}>包含内存卡信息
     * @return 方法是否调用成功
     */
    boolean xmGetTFCard(@NonNull OnXmListener<List<XmTFCard>> listener);

    /**
     * 获取时区类型
     * @param listener 回调，其返回值{@link XmTimezone}包含时区数据
     * @return 方法是否调用成功
     */
    boolean xmGetTimezoneType(@NonNull OnXmListener<XmTimezone> listener);

    /**
     * 设置时区
     * @param listener 回调,其中{@link OnXmSimpleListener#onSuc}可以获知修改是否成功
     * @param timezone 时区数据，详见 {@link com.nordaren.core.model.XmTimezone}
     * @return 方法是否调用成功
     */
    boolean xmSetTimezoneType(@NonNull OnXmSimpleListener listener, @NonNull XmTimezone timezone);

    /**
     * 获取语言类型
     * @param listener 回调,其返回值{@link XmLanguage}包含语言数据
     * @return 方法是否调用成功
     */
    boolean xmGetLanguage(@NonNull OnXmListener<XmLanguage> listener);

    /**
     * 设置语言
     * @param listener 回调,其中{@link OnXmSimpleListener#onSuc}可以获知修改是否成功
     * @param language 语言类型数据
     * @return 方法是否调用成功
     */
    boolean xmSetLanguageType(@NonNull OnXmSimpleListener listener,
                              @NonNull XmLanguage language);

    /**
     * 获取设备安装状态
     * @param listener 回调,其返回值{@link XmInstallState}可以获知设备当前安装状态
     * @return 方法是否调用成功
     */
    boolean xmGetInstallState(@NonNull OnXmListener<XmInstallState> listener);

    /**
     * 设置设备安装状态
     * @param listener 回调,其中{@link OnXmSimpleListener#onSuc}可以获知修改是否成功
     * @param installState 安装状态
     * @return 方法是否调用成功
     */
    boolean xmSetInstallState(@NonNull OnXmSimpleListener listener,
                              @NonNull XmInstallState installState);

    /**
     * 获取移动检测的信息
     * @param listener 回调,其返回值{@link XmMotionParam}包含移动检测相关数据
     * @return 方法是否调用成功
     */
    boolean xmGetMotionParams(@NonNull OnXmListener<XmMotionParam> listener);

    /**
     * 设置移动检测参数
     * @param listener 回调,其中{@link OnXmSimpleListener#onSuc}可以获知修改是否成功
     * @param motionParam 移动检测参数
     * @return 方法是否调用成功
     */
    boolean xmSetMotionParams(@NonNull OnXmSimpleListener listener,
                              @NonNull XmMotionParam motionParam);

    /**
     * 修改设备名字
     * @param devName 修改过后的设备名
     * @param listener 回调,其中{@link OnXmSimpleListener#onSuc}可以获知修改是否成功
     * @return 方法是否调用成功
     */
    boolean xmModifyDeviceName(@NonNull String devName, @NonNull OnXmSimpleListener listener);

    /**
     * 获取设备亮度值
     * @param listener 回调,其返回值{@link XmLedBright}包含亮度信息
     * @return 方法是否调用成功
     */
    boolean xmGetBrightness(@NonNull OnXmListener<XmLedBright> listener);

    /**
     * 设置设备亮度
     * @param brightness 亮度值
     * @param listener 回调,其中{@link OnXmSimpleListener#onSuc}可以获知修改是否成功
     * @return 方法是否调用成功
     */
    boolean xmSetBrightness(int brightness, @NonNull OnXmSimpleListener listener);

    /**
     * 设置亮度模式
     * @param mode 亮度模式
     * @param listener 回调,其中{@link OnXmSimpleListener#onSuc}可以获知修改是否成功
     * @return 方法是否调用成功
     */
    boolean xmSetBrightnessMode(int mode, @NonNull OnXmSimpleListener listener);

    /**
     * 设备固件升级
     * @param url 固件的下载地址
     * @param listener 回调,其中{@link OnXmSimpleListener#onSuc}可以获知是否成功
     * @return 方法是否调用成功
     */
    boolean xmStartUpgrade(@NonNull String url, @NonNull OnXmSimpleListener listener);

    /**
     * 停止设备固件升级
     * @param listener 回调,其中{@link OnXmSimpleListener#onSuc}可以获知是否成功
     * @return 方法是否调用成功
     */
    boolean xmStopUpgrade(@NonNull OnXmSimpleListener listener);

    /**
     * 下载报警图片等文件
     * @param savePath 文件保存路径
     * @param fileName 文件保存的名字
     * @param alarm 报警信息
     * @param listener 下载状态监听器
     * @return 方法是否调用成功
     */
    boolean xmDownloadAlarmPic(@NonNull String savePath, @NonNull String fileName,
                               @NonNull XmAlarm alarm, @NonNull OnXmAlarmDownloadListener listener);

    /**
     * 获取报警开关
     * @param type 报警开关类型
     * @param listener 回调监听,其返回值为报警开关的布尔数据
     * @return 方法是否调用成功
     */
    boolean xmGetAlarmSwitchState(int type, @NonNull OnXmListener<Boolean> listener);

    /**
     * 设置报警开关
     * @param type 报警开关类型
     * @param state 当前开关的开启状态
     * @param listener 回调监听其中{@link OnXmSimpleListener#onSuc}可以获知修改是否成功
     * @return 方法是否调用成功
     */
    boolean xmSetAlarmSwitchState(int type, boolean state, @NonNull OnXmSimpleListener listener);

    /**
     * 重置所有参数的缓存
     */
    void xmResetCacheStates();

    /**
     * 重置指定参数的缓存
     * @param cacheState 缓存参数类型
     */
    void xmResetCacheState(XmInfoCacheState cacheState);
    /**
     * IPC 校准命令
     * @param listener 回调,其中{@link OnXmSimpleListener#onSuc}可以获知校准命令下发是否成功
     * @return 方法是否调用成功
     */
    boolean xmIpcCalibrate(@NonNull OnXmSimpleListener listener);
}

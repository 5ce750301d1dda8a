package com.nordaren.core.permission;

import com.nordaren.core.model.XmDevice;

/**
 * Restricts actions by the device's owner type. Requests without a device pass.
 */
public class OwnerTypeRule extends PermissionRule {
    @Override
    protected boolean isAllowed(PermissionRequest request) {
        boolean allowed = true;
        // Device-less requests, such as those built with the two-argument constructor, allow every
        // action.
        if (null == request.getDevice()) {
            return true;
        }

        // A shared device blocks the actions below. Unlisted actions, and owner types other than
        // Share and Demo, stay allowed.
        if (request.getDevice().getmOwnerType() == XmDevice.Share) {
            switch (request.getAction()) {
                case Set_BreathLightState://1.设置呼吸灯
                case Set_VolumeSwitch://1.设置音量开关
                case Set_VolumeValue://1.设置音量大小
                case Set_LanguageType://1.设置语言
                case Set_TimezoneType://1.设置时区
                case Set_InstallState://1.设置安装状态
                case Set_ModifyDeviceName://1.修改设备名称
                case Set_Brightness://1.设置亮度
                case Ctrl_Upgrade://2.设备升级
                case Ctrl_DeleteDevice://2.删除设备
                case Ctrl_Playback://2.设备云录放
                case Device_setActions://4.相框添加
                case Device_ctrlActions://4.相框设备控制
                case Ctrl_Share://5.分享
                case Set_AlarmConfig:
                    allowed = false;
                    break;
            }
        } else if (request.getDevice().getmOwnerType() == XmDevice.Demo) {
            switch (request.getAction()) {
                case Set_BreathLightState://1.设置呼吸灯
                case Set_VolumeSwitch://1.设置音量开关
                case Set_VolumeValue://1.设置音量大小
                case Set_LanguageType://1.设置语言
                case Set_TimezoneType://1.设置时区
                case Set_InstallState://1.设置安装状态
                case Set_ModifyDeviceName://1.修改设备名称
                case Set_Brightness://1.设置亮度
                case Ctrl_Upgrade://2.设备升级
                case Ctrl_DeleteDevice://2.删除设备
                case Ctrl_Playback://2.设备云录放
                case Device_setActions://4.相框添加
                case Device_ctrlActions://4.相框设备控制
                case Ctrl_Share://5.分享
                case Set_AlarmConfig:
                case Ctrl_Talk://2.设置对讲
                case Ctrl_SwitchStream://2.切换码流
                case Ctrl_360Union:
                    allowed = false;
                    break;
            }
        }

        return allowed;
    }
}

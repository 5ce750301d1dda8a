package com.nordaren.core.model;

/**
 * 请针对单个摄像机作赋权判断
 */

public enum XmPermissonAction {

    //--设别行为相关基础权限

        /**
         * 设备行为相关基础权限
         */
        Device_setActions,
        /**
         * 设备控制行为基础权限
         */
        Device_ctrlActions,

        //--具体的权限操作
        /**
         * 声音开启
         */
        Set_VolumeSwitch,
        /**
         * 呼吸灯状态
         */
        Set_BreathLightState,
        /**
         * 音量大小
         */
        Set_VolumeValue,
        /**
         * 语言种类
         */
        Set_LanguageType,
        /**
         * 时区种类
         */
        Set_TimezoneType,
        /**
         * 安装角度
         */
        Set_InstallState,
        /**
         * 修改设别名称
         */
        Set_ModifyDeviceName,
        /**
         * 设置亮度
         */
        Set_Brightness,
        /**
         * 警报设置
         */
        Set_AlarmConfig,
        /**
         * 固件更新
         */
        Ctrl_Upgrade,
        /**
         * 对话功能
         */
        Ctrl_Talk,
        /**
         * 流切换
         */
        Ctrl_SwitchStream,
        /**
         * 回放
         */
        Ctrl_Playback,
        /**
         * 查询远端文件列表
         */
        Ctrl_SearchRemoteFile,
        /**
         * 删除设备
         */
        Ctrl_DeleteDevice,
        /**
         * 分享设备
         */
        Ctrl_Share,
        /**
         * 添加新的设备
         */
        Account_AddDev,
        /**
         * 修改账户密码
         */
        Account_ModifyPsw,
        /**
         * 360拼画
         */
        Ctrl_360Union





}

/*
 * Holds four ints for sound settings and defines two enums whose mType values are bit flags.
 */
package com.nordaren.core.model;

public class XmVolume {
    private int options;//声音开启值：0：按键和语音全部关闭 1：按键开启，语音全部关闭 2：语音播报开启，按键全部关闭 3：按键和语音全部开启
    private int values;//音量值
    private int volume;//0:AP设置音量，目前只支持AP〃 1:Amp设置音量，APP, mobile不支持 2:系统音量设置，APP, mobile不支持
    private int control;//对讲开关：0对讲过程，mobile不支持 1、摄像头返回对对讲过程，mobile不支持 2、摄像头返回开启对讲, mobile不支持 3、摄像头返回关闭对讲，mobile不支持

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public int getValues() {
        return values;
    }

    public void setValues(int values) {
        this.values = values;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public enum TipVolumeType {

        /**
         * Each entry sets one bit, from 1 for StreamType up to 512 for DhcpErr at bit 9, so
         * several tips can be ORed into one int.
         */
        StreamType(1<<0),//码流切换
        Welcome(1<<1),//欢迎语
        NetConnect(1<<2),//网络正常
        DingDong(1<<3),//布撤防
        SsidInput(1<<4),//入Wi-Fi名称
        PswErr(1<<5),//Wi-Fi密码错误
        UpgradeStart(1<<6),//升级开始
        NetConnectErr(1<<7),//网络故障
        UpgradeSuc(1<<8),//升级成功
        DhcpErr(1<<9),//动态获取IP失败

        /**
         * Sets two bits, 24 and 25, giving 1<<24|1<<25 = 50331648, unlike the single-bit entries
         * above.
         */
        BreathLightState(1<<24|1<<25);

        public int mType;

        TipVolumeType(int i) {
            mType = i;
        }
    }

    public enum VolumeValueType {
        /**
         * Bits 16 and 17 (65536 and 131072) lie outside the bits used by TipVolumeType, so values
         * from both enums can share one int without overlapping.
         */
        TipVolume(1<<16),//提示音音量
        IntercomVolume(1<<17);//对讲音量

        public int mType;
        VolumeValueType(int i) {
            mType = i;
        }
    }
}

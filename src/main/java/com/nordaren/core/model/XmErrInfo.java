/*
 * Carries one result of a signalling call as errId, errCode and discribe, and declares the numeric
 * codes that fill them. Per the class description, ERR_ID_ constants name the failed operation for
 * errId, running from 100 upward, with ERR_ID_Relocate at -100. ERR_NO_ constants give the reason
 * for errCode. The two families overlap in value, so a number can only be read together with the
 * field it came from.
 */
package com.nordaren.core.model;

/**
 * 调用信令以后，返回的执行结果错误信息反馈类型，errid包含方法信息，errcode包含错误原因，discribe给定错误信息的文字描述
 */
public class XmErrInfo {
    /////////////////////////////////////////////////////
    ////     XMP错误
    /////////////////////////////////////////////////////
    public long errId;
    /**
     * Codes are declared as int but stored in long fields, so comparisons such as errCode ==
     * ERR_NO_TIMEOUT widen the constant and work directly.
     */
    public long errCode;
    /**
     * Free text; nothing here derives it from the two codes.
     */
    public String discribe;

    /**
     * Leaves both codes at 0 and discribe null. 0 is not among the declared codes, so it cannot be
     * mistaken for a real one.
     */
    public XmErrInfo() {
    }

    /**
     * Arguments are stored as given, with no check that id and code belong to the matching
     * constant family.
     */
    public XmErrInfo(long id, long code, String discribe) {
        this.errId = id;
        this.errCode = code;
        this.discribe = discribe;
    }

    /**
     * 102 and 104 also equal ERR_ID_GET_DEVICES and ERR_ID_LOGOUT, so tests must name the field
     * they read.
     */
    public static final int ERR_NO_USER_NOTEXIST = 102;

    public static final int ERR_NO_USER_KEYERR = 104;//密码错误

    public static final int ERR_NO_USER_LOGINREPEAT = 1201;//account already login

    public static final int ERR_NO_USER_SEND_VERIFYCODE = 800;//验证码请求失败

    public static final int ERR_NO_USER_VERIFYCODE_NULL = 801;//验证码为空
    public static final int ERR_NO_USER_VERIFYCODE_WRONG = 802;//验证码错误

    public static final int ERR_NO_SHARE_TO_OWNER = 416;//分享给管理员
    public static final int ERR_NO_SHARE_COUNT_LIMIT = 417;//分享用户到达上限
    public static final int ERR_NO_SHARE_NOT_OWNER = 418;//你不是管理员(无分享权限)

    /**
     * 管理服务器未建立连接
     */
    public static final int ERR_NO_MGR_NOLINK = 11501;
    /**
     * 视频服务器未连接
     */
    public static final int ERR_NO_VIDEO_NOLINK = 11502;
    /**
     * IPC未连接(网络断开)
     */
    public static final int ERR_NO_IPC_NOLINK = 11503;
    /**
     * 登录服务未连接
     */
    public static final int ERR_NO_LOGIN_NOLINK = 11504;
    /**
     * IPC未分配IP
     */
    public static final int ERR_NO_IPC_NOIP = 11505;
    /**
     * IPC连接错误
     */
    public static final int ERR_NO_IPC_CONN = 11506;
    /**
     * 登录服务器连接错误
     */
    public static final int ERR_NO_LOGIN_CONN = 11507;
    /**
     * ipc is upgrading
     */
    public static final int ERR_NO_IPC_UPGRADEING = 11508;

    /**
     * SOCKET创建失败
     */
    public static final int ERR_NO_SOCKET_CREATE = 12000;
    /**
     * socket connect fail
     */
    public static final int ERR_NO_SOCKET_CONNECT = 12001;
    /**
     * socket bind fail
     */
    public static final int ERR_NO_SOCKET_BIND = 12002;
    /**
     * 发送数据失败
     */
    public static final int ERR_NO_SEND_FAILED = 12003;
    /**
     * IOTC底层数据不匹配 (IPC绑定或数据解析不正确)
     */
    public static final int ERR_NO_DATA_NOMATCH = 13000;
    /**
     * 传入不正常的参数
     */
    public static final int ERR_NO_ILLEGAL_PARAM = 14000;
    /**
     * 操作超时（请重试,有可能是IPC到服务器的网络问题）
     */
    public static final int ERR_NO_TIMEOUT = 15000;
    /**
     * 图片下载中...(重复请求)
     */
    public static final int ERR_NO_PICDOWNING = 16000;
    /**
     * xm device offline
     */
    public static final int ERR_NO_DEVICE_OFFLINE = 12005;
    //设备不存在 || 设备未绑定
    public static final int ERR_NO_DEVICE_NOT_EXIST = 50001;

    /**
     * Reasons fall into blocks by magnitude: 11501-11508, 12000-12005, 13000, 14000, 15000, 16000,
     * 30001, 40002-40003, 50001, 500000-500010 and 600010. A new reason should take an unused
     * value in the fitting block.
     */
    public static final int ERR_NO_INIT_PARSEIP = 30001;
    /**
     * check permission
     */
    public static final int ERR_NO_PERMISSION_DENIED = 40002;

    public static final int ERR_NO_FEATURE_DENIED = 40003;//机型对应的功能被禁用

    /**
     * 服务未初始化
     */
    public static final int ERR_NO_NOT_INITED = 500002;//服务未初始化
    /**
     * 设备号已存在
     */
    public static final int ERR_NO_SAME_SERVERCODE = 500003;
    /**
     * device not found in the server
     */
    public static final int ERR_NO_NOTFOUND_DEV = 500004;//device not found
    /**
     * SDK有新版本 若使用sdkMeta登录
     */
    public static final int ERR_NO_NOSDKMETA = 500005;

    /**
     * 验证超限
     */
    public static final int ERR_NO_VERIFY_LIMIT = 500006;//Verification exceeded

    /**
     * PTZ错误
     */
    public static final int ERR_NO_PTZ_PATH_ERR = 500007;//PTZ错误
    public static final int ERR_NO_PTZ_EXEC_ERR = 500008;//PTZ错误
    public static final int ERR_NO_PTZ_EXEC_ALREADY_RUNING = 500009;//PTZ错误

    /**
     * illegalState
     */
    public static final int ERR_NO_ILLEGAL_STATE = 500000;

    /**
     * TASK ALREADY RUNNING
     */
    public static final int ERR_NO_TASK_ALREADY_RUNNING = 500001;

    public static final int ERR_NO_HAVE_NO_MEMERY = 600010;

    /**
     * The 500000 block is not declared in numeric order: 500000 and 500001 appear after 500002 to
     * 500009. Check the whole block when adding a code, so that no value is reused.
     */
    public static final int ERR_NO_BIND_CHECK_ERR = 500010;

    /**
     * relocate error
     */
    public static final int ERR_ID_Relocate = -100;

    /*
     XMP流程错误码(正数)
    */
    /**
     * 接口调用错误ID(初始化失败)
     */
    public static final int ERR_ID_INIT = 100;
    /**
     * 接口调用错误ID(获取设备文件列表失败)
     */
    public static final int ERR_ID_SEARCH_FILE = 101;
    /**
     * 接口调用错误ID(查询设备列表失败)
     */
    public static final int ERR_ID_GET_DEVICES = 102;
    /**
     * 接口调用错误ID(登录失败)
     */
    public static final int ERR_ID_LOGIN = 103;
    /**
     * 接口调用错误ID(注销失败)
     */
    public static final int ERR_ID_LOGOUT = 104;
    /**
     * 接口调用错误ID(系统登录失败:网络或账户服务器错误、账号、密码有误)
     */
    public static final int ERR_ID_MGR_SIGNIN = 105;

    /* 设备控制流程错误码（正数） */
    /**
     * 接口调用错误ID(查询设备在线状态失败)
     */
    public static final int ERR_ID_ONLINE_QUERY = 106;
    /**
     * 接口调用错误ID(锁定回放设备状态失败<未知设备，无权限(该设备已被他人登录)等>)
     */
    public static final int ERR_ID_PLAYBACK_LOCK = 107;
    /**
     * 接口调用错误ID(解锁回放设备状态失败)
     */
    public static final int ERR_ID_PLAYBACK_UNLOCK = 108;
    /**
     * 接口调用错误ID(打开关闭回放状态失败)
     */
    public static final int ERR_ID_PLAYBACK_PLAY = 109;
    /**
     * 接口调用错误ID(锁定实时预览设备状态失败<未知设备，无权限(该设备已被他人登录)等>)
     */
    public static final int ERR_ID_REAL_LOCK = 110;
    /**
     * 接口调用错误ID(解锁实时预览设备状态失败)
     */
    public static final int ERR_ID_REAL_UNLOCK = 111;
    /**
     * 接口调用错误ID(打开实时预览状态失败)
     */
    public static final int ERR_ID_REAL_PLAY = 112;
    /**
     * 接口调用错误ID(关闭实时预览状态失败)
     */
    public static final int ERR_ID_REAL_STOP = 113;
    /**
     * 接口调用错误ID(切换视频流失败)
     */
    public static final int ERR_ID_REAL_SWITCH_STREAM = 114;
    /**
     * 接口调用错误ID(修改设备密码失败<网络错误、无此用户、权限错误、设备忙，不可修改、新旧密码相同，不允许修改、密码太长，非法的密码>)
     */
    public static final int ERR_ID_RESET_PSW = 115;
    /**
     * 接口调用错误ID(修改账户密码失败<插件最新版本seq号与最新版本uuid号不一致>)
     */
    public static final int ERR_ID_RESET_PSW_EX = 116;
    /**
     * 接口调用错误ID(获取验证码失败)
     */
    public static final int ERR_ID_GetVerifyCode = 117;
    /**
     * 接口调用错误ID(核查验证码错误)
     */
    public static final int ERR_ID_CheckVerifyCode = 118;
    /**
     * 接口调用错误ID(核实邮箱或者手机号是否存在)
     */
    public static final int ERR_ID_CheckAccountExist = 119;
    /**
     * 接口调用错误ID(注册用户账号失败)
     */
    public static final int ERR_ID_RegisterAccount = 120;

    public static final int ERR_ID_AlarmPicDownload = 121;
    /**
     * 接口调用错误ID(获取对讲状态失败)
     */
    public static final int ERR_ID_TalkState = 122;
    /**
     * 接口调用错误ID(操作开启或关闭对讲失败)
     */
    public static final int ERR_ID_CtrlTalk = 123;
    /**
     * 接口调用错误ID(发送对讲数据失败)
     */
    public static final int ERR_ID_SendTalkData = 124;
    /**
     * 接口调用错误ID(设置摄像机亮度开关失败)
     */
    public static final int ERR_ID_CtrlBright = 125;
    /**
     * 接口调用错误ID(设置摄像机亮度值失败)
     */
    public static final int ERR_ID_Brightness = 126;
    /**
     * 接口调用错误ID(获取设置摄像机喇叭及麦克风音量值、大小)
     */
    public static final int ERR_ID_GetVolume = 127;
    /**
     * 接口调用错误ID(设置摄像机喇叭及麦克风音量开关及大小)
     */
    public static final int ERR_ID_SetVolume = 128;
    /**
     * 接口调用错误ID(获取设备WIFI列表或是已配置wifi名)
     */
    public static final int ERR_ID_GetWifi = 129;
    /**
     * 接口调用错误ID(获取设备TF卡信息)
     */
    public static final int ERR_ID_GetTFCard = 130;
    /**
     * 接口调用错误ID(获取设备时区)
     */
    public static final int ERR_ID_GetTimezone = 131;
    /**
     * 接口调用错误ID(设置设备时区)
     */
    public static final int ERR_ID_SetTimezone = 132;
    /**
     * 接口调用错误ID(获取设备语言)
     */
    public static final int ERR_ID_GetLanguage = 133;
    /**
     * 接口调用错误ID(设置设备语言)
     */
    public static final int ERR_ID_SetLanguage = 134;
    /**
     * 接口调用错误ID(获取设备侦测报警开关状态)
     */
    public static final int ERR_ID_GetAlarmSwitch = 135;
    /**
     * 接口调用错误ID(设置设备侦测报警开关)
     */
    public static final int ERR_ID_SetAlarmSwitch = 136;
    /**
     * 接口调用错误ID(修改设备昵称)
     */
    public static final int ERR_ID_ModifyDevname = 137;
    /**
     * 接口调用错误ID(小盒子二维码绑定,获取设备是否被绑定状态)
     */
    public static final int ERR_ID_GetBindstate = 138;
    /**
     * 接口调用错误ID(de切换视频和云台抖动补偿时，跟模块联调获取CameraId)
     */
    public static final int ERR_ID_GetCameraId = 139;

    public static final int ERR_ID_GetUuidBySsid = 140;
    /**
     * 接口调用错误ID(用户分享摄像机)
     */
    public static final int ERR_ID_ShareDev = 141;
    /**
     * 接口调用错误ID(用户取消分享摄像机)
     */
    public static final int ERR_ID_DeleteShareDev = 142;
    /**
     * 接口调用错误ID(用户删除摄像机)
     */
    public static final int ERR_ID_DeleteDev = 143;

    /**
     * get app version
     */
    public static final int ERR_ID_GetAppVersion = 144;
    /**
     * get device version
     */
    public static final int ERR_ID_GetDeviceVersion = 145;
    public static final int ERR_ID_LoginDemoAccount = 146;

    /**
     * 接口调用错误ID(绑定设备)
     */
    public static final int ERR_ID_BindDev = 147;


    /**
     * start upgrade
     */
    public static final int ERR_ID_StartUpgrade = 148;


    /**
     * stop upgrade
     */
    public static final int ERR_ID_StopUpgrade = 149;

    /**
     * set install
     */
    public static final int ERR_ID_SetInstallState = 150;


    /**
     * get install
     */
    public static final int ERR_ID_GetInstallState = 151;

    /**
     * ERR_ID_ values form an unbroken run from 100 to 156. The last one, ERR_ID_Calibrate, jumps
     * to 163, so a new operation id should be checked against both.
     */
    public static final int ERR_ID_GetDevUsers = 152;


    /**
     * capture picture
     */
    public static final int ERR_ID_Capture = 153;


    /**
     * config alarm area
     */
    public static final int ERR_ID_SetMotionParam = 154;


    /**
     * get alarm area
     */
    public static final int ERR_ID_GetMotionParam = 155;


    /**
     * PTZ
     */
    public static final int ERR_ID_PTZ = 156;


    /**
     * calibrate
     */
    public static final int ERR_ID_Calibrate = 163;


}

/*
 * Holds the integer status codes the SDK reports, grouped by comments into success, local,
 * platform, common and call sections, in a class that cannot be instantiated. Several names share
 * one value: CONNECTTING and CONNECTING are 100, NON_GROUPMEMBER and NON_GROUP_MEMBER are 560072,
 * and REMOTE_CALL_DECLINED and REMOUNT_CALL_BUSY are both 175603. Code that checks these values
 * cannot tell a pair apart, and a switch cannot use both names of a pair as case labels.
 * NOT_SUPPORT_FUNC is 171005, outside the 170000-170999 span its section heading names.
 */
package com.yuntongxun.ecsdk;

public final class SdkErrorCode {


    /**
     * Success; every error code below is at least 170000, so a value under that is either this or
     * the connecting code 100.
     */
    public static final int REQUEST_SUCCESS = 200;

    ////////////// 回调错误类型 //////////////////////////////////////////////
    public static final int CONNECTTING = 100;
    /**
     * Same value as CONNECTTING above, so comparisons treat the two names as one code.
     */
    public static final int CONNECTING = 100;

    ////////////// 本地错误类型  170000-170999 //////////////////////////////////////////////
    // 未初始化
    public static final int SDK_NOT_INIT = 170000;
    //文本长度超出限制
    public static final int SDK_TEXT_LENGTH_LIMIT = 170001;
    //参数为空
    public static final int PARAMETER_EMPTY = 170002;
    //未登录
    public static final int SDK_NOT_LOGIN = 170003;
    //消息发送失败
    public static final int SENDMSG_FAILED = 170004;
    //正在录音中
    public static final int SDK_IS_RECORDING = 170005;
    //录音超时
    public static final int RECORD_TIMEOUT = 170006;
    //录音结束
    public static final int RECORD_STOPED = 170007;
    // 录音时间太短
    public static final int RECORD_TIME_TOO_SHORT = 170008;
    //未知错误
    public static final int SDK_UNKNOWN_ERROR = 170009;
    //录音异常
    public static final int RECORD_ERROR = 170010;
    //文件不存在
    public static final int FILE_NOT_EXIST = 170011;
    //格式错误
    public static final int TYPES_WRONG = 170012;
    //接口调用异常
    public static final int SDK_INTERFACE_ACCESS_ERROR = 170013;
    //对端SDK版本太低
    public static final int REMOUTE_SDK_UNSUPPORT = 170014;
    //无呼叫ID
    public static final int NO_CALLID = 170015;
    //没有配置文件
    public static final int SDK_NO_CONFIGFILE = 170016;
    //不支持的功能
    public static final int NOT_SUPPORT_FUNC = 171005;
    //呼叫频繁
    public static final int SDK_CALL_FREQUENTLY = 170020;
    //请求频繁
    public static final int SDK_REQUEST_FREQUENTLY = 170021;


    ////////////// 网络平台错误 520000-529999 ///////////////////////////////////////////
    //内部异常
    public static final int AUTH_SERVER_EXCEPTION = 529999;
    //time参数为空
    public static final int TIMESTAMP_EMPTY = 520004;
    //md5Token参数为空
    public static final int MD5_TOKEN_EMPTY = 520003;
    //appToken参数为空
    public static final int APPTOKEN_EMPTY = 520005;
    //md5Token无效
    public static final int MD5_TOKEN_INVALID = 520008;
    //md5Token时间无效
    public static final int MD5_TOKEN_TIME_INVALID = 520007;
    //验证失败
    public static final int TOKEN_AUTH_FAILED = 520016;


    ///////////// 公共错误 ///////////////////////////////////////////
    //组件内部异常
    public static final int CONNECTOR_SERVER_EXCEPTION = 559999;
    //不是群组成员
    public static final int NON_GROUPMEMBER = 560072;
    /**
     * Same value as NON_GROUPMEMBER, 560072.
     */
    public static final int NON_GROUP_MEMBER = 560072;
    // 群组发言文件超过限制
    public static final int SPEAK_LIMIT_FILE = 560073;

    //群组不存在
    public static final int GROUP_NON_EXISTENT = 590010;

    //成员已经存在
    public static final int MEMBER_ALREADY_EXIST = 590017;
    // 群组发言文本超过上限
    public static final int SPEAK_LIMIT_TEXT = 580010;


    ////////////// 呼叫类  175000-175999//////////////////////////////////////////////
    //呼叫未响应
    public static final int NO_RESPONSE = 175001;
    // 多端踢人
    public static final int SDK_KICKED_OFF = 175004;
    //远端离线
    public static final int REMOTE_OFFLINE = 175404;
    // 呼叫未响应超时
    public static final int CALL_TIMEOUT = 175408;
    //呼叫未接通
    public static final int CALL_MISSED = 175409;
    //已离开
    public static final int SDK_GONE = 175410;

    //暂时无法接听
    public static final int TEMPORARILY_NOT_AVAILABLE = 175480;
    //忙
    public static final int REMOTE_CALL_BUSY = 175486;
    //拒接
    public static final int REMOTE_CALL_DECLINED = 175603;
    //占线
    public static final int REMOUNT_CALL_BUSY = 175603;


    /// SDK 内部使用码
    //忙
    public static final int SDK_CALL_BUSY = 170486;

    //变声失败
    public static final int VOICE_CHANGE_FAIL = 170022;

    /**
     * The private constructor keeps the class from being instantiated; every member is a static
     * constant.
     */
    private SdkErrorCode() {

    }

}

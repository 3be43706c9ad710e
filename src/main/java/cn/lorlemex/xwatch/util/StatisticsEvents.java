package cn.lorlemex.xwatch.util;

/**
 * Analytics event IDs. The string value is the event's identity: renaming a constant is harmless,
 * but changing a value makes it a new event.
 */
public class StatisticsEvents {
    // [a]xwatch手机app_公共事件
    public static final String FEEDBACK_CLICK = "feedback_click"; // 意见反馈 - 公共 - 意见反馈
    /**
     * Values here are matched exactly, case included. Mixed styles ("feedback_click",
     * "Login_Interface_PV") must be kept as they are.
     */
    public static final String SETTING_SHARE_CLICK = "setting_share_click";// 分享 - 公共 - 分享给好友
    public static final String LOGOUT_CLICK = "logout_click"; // 点击 - 公共 - 退出登录
    // [c]xwatch手机app_登录事件
    public static final String LOGIN_INTERFACE_PV = "Login_Interface_PV";// 手机号登录界面 => 浏览 - 手机号登录 - 浏览页面
    public static final String REGISTER_INTERFACE_PV = "Register_Interface_PV"; // 验证码注册界面 => 浏览 - 验证码注册 - 浏览页面
    // [d]xwatch手机app_配对事件
    public static final String DEVICE_CONNECT_FAILED = "device_connect_failed"; // 配对 - 配对失败
    public static final String DEVICE_CONNECT_SUCCEED = "device_connect_succeed"; // 配对 - 配对成功
    public static final String DEVICE_LOGIN_SUCCEED = "device_login_succeed"; // 配对 - 登录成功
    public static final String DEVICE_ONBOARDING_FAILED = "device_onboarding_failed"; // 配对 - 配网失败
    // [e]xwatch手机app_登录事件
    public static final String LOGIN_SUCCESS = "Login_Success";
    /**
     * [f]地图页面事件
     */
    // 首页 => 点击 - 首页 - 退至后台
    public static final String GO_WHERE = "Go_Where";
    // 地图模式-正常模式
    public static final String LOCATINGSTRATEGY_NORMAL = "LocatingStrategy_Normal";
    // 地图模式-省电穿戴
    public static final String LOCATINGSTRATEGY_POWERSAVING = "LocatingStrategy_PowerSaving";
    // 地图模式-超清高频
    public static final String LOCATINGSTRATEGY_HIGHFREQUENCY = "LocatingStrategy_HighFrequency";
    // 首页安全区域 => 首页安全区域
    public static final String HOME_SAFEAREA_CLICK = "Home_SafeArea_Click";
    // 其他安全区域 => 其他安全区域
    public static final String OTHER_SAFEAREA_CLICK = "Other_SafeArea_Click";
    // 学校安全区域 => 学校安全区域
    public static final String SCHOOL_SAFEAREA_CLICK = "School_SafeArea_Click";
    // 添加安全区域成功 => 成功 - 行为地点 - 添加成功
    public static final String ADD_SAFEAREA_SUCCESS = "Add_SafeArea_Success";
    // 修改安全区域成功 => 成功 - 行为地点 - 修改成功
    public static final String CHANGE_SAFEAREA_NAME_SUCCESS = "Change_SafeArea_Name_Success";


    /**
     * [g]watch界面
     */
    // 联系人 => 点击 - 首页 - 联系人
    public static final String WATCH_LIANXIREN = "Watch_Lianxiren";
    // 设置 => 点击 - 首页 - 设置
    public static final String WATCH_SETTING = "Watch_Setting";
    // 购表领取豆 => 点击 - 我的页面 - 购表领取豆
    public static final String BUY_WATCH = "Buy_Watch";

    /**
     * The constants from here on carry no group marker. Their trailing comments give action, page
     * and element.
     */
    public static final String CLOCK_CLICK = "Clock_Click"; // 点击 - 主页 - 闹铃
    public static final String MAIN_LOCATION_BTN = "Main_Location_Btn"; // 点击 - 地图主页 - 定位手表
    public static final String MAIN_MAP_CLICK = "Main_Map_Click"; // 点击 - 地图主页 - 轨迹
    public static final String DETAIL_MAP_HISTORY = "Detail_Map_History"; // 点击 - 地图详情 - 历史
    public static final String ANNATIONVIEW = "AnnationView"; // 点击 - 安全区域、轨迹 - 气泡
    public static final String DETAIL_MAP_PHONE_LOCATE = "Detail_Map_Phone_Locate"; // 点击 - 地图详情 - 显示手机
    public static final String DETAIL_MAP_WATCH_LOCATE = "Detail_Map_Watch_Locate"; // 点击 - 地图详情 - 显示手表
    public static final String LOCATION_MODEL = "Location_Model"; // 空间 - 地图界面 - 定位模式
    public static final String CLEAR_ALL_MESSAGE = "Clear_All_Message"; // 点击 - 界面显示 - 清空所有消息
    public static final String PV_MENU_LEFT = "pv_menu_left"; // 浏览 - 首页 - 侧边栏
    public static final String PV_DEVICE_MANAGER = "pv_device_manager"; // 浏览 - 侧边栏 - 设备管理
    public static final String PV_DEVICE_INFO = "pv_device_info"; // 浏览 - 设备管理 - 重要信息
    public static final String PV_DEVICE_CONNECT = "pv_device_connect"; // 浏览 - 设备管理 - 登录设备
    public static final String PV_DEVICE_AUTH = "pv_device_auth"; // 浏览 - 设备管理 - 设备认证
    public static final String PV_DEVICE_ADD = "pv_device_add"; //浏览 - 设备管理 - 添加设备
    public static final String PV_BUY = "pv_buy";// 浏览 - 首页 - 购表
    /**
     * The pv_ prefix is not limited to page views: these four and the switch events below are
     * marked as clicks.
     */
    public static final String PV_PLAN_TIMER_EDIT = "pv_plan_timer_edit"; // 点击 - 电话手表设置 - 计划时间设置编辑
    public static final String PV_PLAN_TIMER_ADD = "pv_plan_timer_add"; // 点击 - 电话手表设置 - 计划时间设置添加
    public static final String PV_DELAY_TIMER_EDIT = "pv_delay_timer_edit"; // 点击 - 电话手表设置 - 延时时间设置 - 编辑
    public static final String PV_DELAY_TIMER_ADD = "pv_delay_timer_add"; // 点击 - 电话手表设置 - 延时时间设置 - 添加
    /**
     * The value is not derived from the constant name. PV_NIGHTMODE_ON maps to "pv_night_mode_on",
     * with an extra underscore.
     */
    public static final String PV_NIGHTMODE_ON = "pv_night_mode_on"; // 点击 - 电话手表设置 - 夜间模式 - 打开
    public static final String PV_NIGHTMODE_OFF = "pv_night_mode_off"; // 点击 - 电话手表设置 - 夜间模式 - 关闭
    public static final String PV_DELAY_SWITCH_ON = "pv_delay_switch_on"; // 点击 - 电话手表设置 - 延时开关 - 打开
    public static final String PV_DELAY_SWITCH_OFF = "pv_delay_switch_off"; // 点击 - 电话手表设置 - 延时开关 - 关闭
    public static final String MAIN_MOREFUN_CLICK = "Main_MoreFun_Click"; // 点击 - 地图主页 - 更多功能
    public static final String PV_SETTING = "pv_setting"; // 浏览 - 设置
    public static final String APP_SETTING= "App_Setting"; // 设置 - 用户 - 用户已添加手表
    public static final String RIGHT_MESSAGE_CLICK= "Right_Message_Click"; // 点击 - 消息页面 - 消息按钮
    public static final String LEFT_ICON_CLICK= "Left_Icon_Click"; // 点击 - 消息页面 - 三条杠按钮
    public static final String PRAISE = "praise"; // 点击 - 设置 - 给我们点赞
    public static final String MAKE_CALL = "Make_Call"; // 点击 - 地图显示 - 一键呼叫电话
    public static final String FIVE_SCORE = "Five_Score"; // 点击 - 首页 - 预约五分好评
    /**
     * The value spells "AutoMatic_Call" with a capital M. Do not normalise it, or it becomes a
     * separate event.
     */
    public static final String AUTOMATIC_CALL = "AutoMatic_Call"; // 表自动打电话
    public static final String SOS_ADDRESS = "SOS_address"; // 紧急呼叫气泡点击
    public static final String YUANCHENGGUANJI = "YuanChengGuanji"; // 远程关机
    public static final String SUIXING = "Suixing"; // 随行监控
    public static final String JIANTING = "JianTing"; // 监听
    public static final String HISTORY_CALENDAR = "History_Calendar"; // 轨迹历史日历
    public static final String COMMON_QUESTION = "Common_Question"; // 常见问题
    public static final String MAP_HISTORY_CLICK = "Map_History_Click"; // 点击 - 首页 - 地图，轨迹
    public static final String SHANGKEJINYONG = "ShangKeJinYong"; // 上课禁用
    public static final String LOCATION_MODE_CLICK = "Location_Mode_Click"; // 设置 - 用户 - 定位模式
    //分享
    public static final String SHARE_APP = "Share_App"; // 分享 - app
}

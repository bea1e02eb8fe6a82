/*
 * Defines the string tags that label analytics events (EVENT_ constants) and screens or page
 * sections (PAGE_ and LIVE_ constants), and fills in the device and app identity that the
 * framework's AbstractClientInfo base needs. Each identity hook is a thin override. The MAC
 * address comes from DeviceUtil, the app name from Config.CLIENT_TAG and the version from the
 * BullApplication instance, and no special header is supplied. The constants are plain strings, so
 * code that passes them on hands over only the string values and never the field names. Several
 * fields share one value.
 */
package com.jx.android.elephant;

import android.content.Context;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.AbstractClientInfo;
import com.belvilor.android.framework.utils.DeviceUtil;

/**
 * 客户端统计分析信息.
 ***/
public class AnalyticsInfo extends AbstractClientInfo {

    /**
     * Holds the same string as EVENT_O_C_PL further down. Editing only one of the two makes them
     * diverge, and until then they cannot be told apart by value.
     */
    public static final String EVENT_BTN_CLICK = "btncli";

    // 启动APP
    public static final String EVENT_LAUNCH = "lh";
    // 关于和设置页面
    public static final String EVENT_SETTINGS = "esetting";
    // 退出登录
    public static final String EVENT_LOGOUT = "lgout";
    // 点击发送评论按钮
    public static final String EVENT_SEND_COMMENT = "comm";
    // 关注和取消关注
    public static final String EVENT_FOLLOW_USER = "lp";
    /**
     * Counterpart of EVENT_FOLLOW_USER. The two values differ only by the leading "u".
     */
    public static final String EVENT_UNFOLLOW_USER = "ulp";
    // 点赞
    public static final String EVENT_USER_PRAISE = "vp";
    // 搜索
    public static final String EVENT_SEARCH = "search";
    /**
     * Kept separate from EVENT_SEARCH so the two are logged under different tags.
     */
    public static final String EVENT_SEARCH_RESULT = "sr";
    // 分享视频
    public static final String EVENT_SHARE = "share";

    // 点击其他操作（收藏，下载，缓存，删除）
    public static final String EVENT_OP_CLICK = "opcli";
    // 广告统计
    public static final String EVENT_AD_DISPLAY_IDS = "addis";// 广告显示次数
    public static final String EVENT_AD_CLCK = "adcli";// 广告点击次数
    // 广告预加载
    public static final String EVENT_AD_PRE_GET = "adreq";// 广告预加载数目

    public static final String EVENT_AD_GET = "adget";// 广告加载数目
    public static final String EVENT_SKIP_AD_CLCK = "adskip";// 点击广告跳过

    /**
     * Go by the values, not by how short they look: the stop tag is "st" and the start tag is
     * "stp".
     */
    public static final String EVENT_STOP_PLAY = "st";
    public static final String EVENT_START_PLAY = "stp";
    public static final String EVENT_PLAY_WAIT = "plw";
    public static final String EVENT_PLAY_VIDEO_FAILURE = "pvf";// 播放失败

    /**
     * Same value as EVENT_BTN_CLICK, so anything keyed on the value treats both constants as one
     * event.
     */
    public static final String EVENT_O_C_PL = "btncli";

    //卡片点击统计
    public static final String EVENT_CARD_CHIPPS = "chipps"; // 卡片点击统计

    /**
     * The value "ldw" is a prefix of EVENT_VIDEO_CLICK's "ldwc", so prefix matching on these
     * values would catch both.
     */
    public static final String EVENT_LIST_DISPLAY_WIDS = "ldw";// 首页客户端接口显示的视频id
    public static final String EVENT_LIST_DISPLAY_LIVES = "ldl"; // 直播列表接口返回的直播房间数

    public static final String EVENT_SHARE_SUCCESS = "share_suc"; // 分享成功

    // 推送提示用户，之后的统计
    public static final String EVENT_SEND_NOTIFY = "slv";
    public static final String EVENT_CLICK_NOTIFY = "clv";
    // 推送提示次数，App共计发出的提示次数
    public static final String EVENT_SEND_NOTIFY_HIT = "snh";

    // 直播更新源
    public static final String EVENT_LIST_LIVE_INFO_SUCCESS = "lls";
    public static final String EVENT_LIVE_VIDEO_STREAM = "llsv";
    public static final String EVENT_LIVE_SOUND_STREAM = "llsa";
    /**
     * Its value extends EVENT_LIST_DISPLAY_LIVES ("ldl") by one letter. Only exact comparison
     * keeps the two apart.
     */
    public static final String EVENT_LIST_DISPLAY_LIVE_CLICK = "ldlc"; //直播点击
    public static final String EVENT_LIVE_END = "elive";

    public static final String EVENT_FEEDBACK_SEND_CLICK = "fsc";

    public static final String EVENT_VIDEO_CLICK = "ldwc";// 视频点击按钮统计

    // 用户能打开的页面.
    public static final String PAGE_FLAG_LAUNCH = "plaunch"; // 启动页
    public static final String PAGE_FLAG_SEARCH = "psearch"; // 搜索页
    public static final String PAGE_FLAG_INVITE_FRIEND = "friends";
    public static final String PAGE_FLAG_SETTINGS = "psettings"; // 关于和设置页

    // 某一块统计
    public static final String PAGE_FLAG_FEEDBACK = "pfb"; // 意见反馈
    public static final String PAGE_FLAG_FEEDBACK_COMMON = "pfcommon"; // 意见反馈常见问题
    public static final String PAGE_FLAG_FEEDBACK_SESSION = "pfbs"; // 意见反馈对话统计
    public static final String PAGE_FLAG_FEEDBACK_POINT = "pfpoint"; // 意见反馈意见统计

    public static final String PAGE_FLAG_POLLING_MESSAGE = "ppm"; // 推送信息
    public static final String PAGE_FLAG_VIDEO_RECORD = "shoot"; // 视频录制页
    public static final String PAGE_FLAG_VIDEO_CROP = "vcrop"; // 视频裁剪页
    public static final String PAGE_FLAG_VIDEO_IMAGE_CROP = "vicrop"; // 图片转视频

    public static final String PAGE_FLAG_CLASSIFY_MUSIC = "choose_music"; //选择音乐页面

    public static final String PAGE_HOME_HOT = "phome";
    public static final String PAGE_HOME_ATTENTION = "phome_like"; // 发现，关注页面
    public static final String PAGE_VIDEO_DETAIL = "pv_detail";
    public static final String PAGE_VIDEO_COMMENT = "pv_comment"; // 传播，收藏，精彩评论
    public static final String PAGE_USER_HEADER = "puh"; // 个人中心
    public static final String PAGE_HOME_RECOMMEND = "phome_recommend"; // 首页推荐
    public static final String PAGE_HOME_LIVE = "phome_live"; // 直播列表
    public static final String PAGE_LIVE = "plive"; // 直播详情页
    public static final String PAGE_CLOSE_LIVE = "plive_end"; // 直播结束页
    /**
     * "follow" is also the value of PAGE_USER_FOLLOWING, so the live follow list and the user
     * following page carry the same tag.
     */
    public static final String PAGE_LIVE_ATTEND = "follow"; // 直播关注列表
    /**
     * Shares "fans" with PAGE_USER_FOLLOWER, so the two pages are indistinguishable by value.
     */
    public static final String PAGE_LIVE_FANS = "fans"; // 直播粉丝列表
    public static final String PAGE_LIVE_LIST_MEMBER = "paudience"; // 直播成员列表
    public static final String PAGE_LIVE__AGENT_LIST_MEMBER = "pbroker"; // 直播中间人成员列表
    public static final String PAGE_LIVE_KICK_MEMBER = "kick_list"; // 踢出成员名单
    public static final String PAGE_LIVE_LEAVE = "plive_wait"; //直播等待页
    public static final String PAGE_COMMENT_MSG_LIST = "pmsg_comm"; // 消息列表-评论
    public static final String PAGE_COMMUNITION_MSG_LIST = "pmsg_sys"; // 消息列表-系统
    public static final String PAGE_VOTE_MSG_LIST = "pmsg_vote"; // 消息列表-评论点赞
    public static final String PAGE_FOLLOW_MSG_LIST = "pmsg_fans"; // 消息列表-评论关注
    public static final String PAGE_DIVIDEND_MSG_LIST = "pmsg_dividend"; // 消息列表-分红
    public static final String PAGE_GIFT_MSG_LIST = "pmsg_gift"; // 消息列表-直播礼物
    public static final String PAGE_LIVE_MSG_LIST = "pmsg_live"; // 消息列表-直播留言
    public static final String PAGE_FORBID_LIST = "p_forbid";
    public static final String PAGE_SITE_PARSER_VIDEO = "p_parser";
    public static final String PAGE_INCOME_TICKET_WALLET = "fti_wallet";
    public static final String PAGE_CONSUME_DETAIL = "fti_detail"; // 收益明细
    public static final String PAGE_LIVE_KICK = "live_kick";
    public static final String PAGE_LIVE_KICK_FOREVER = "live_kick_forever";
    public static final String PAGE_LIVE_PORTRAIT_DIALOG = "puser_dia";
    public static final String PAGE_EDIT_PROFILE = "pedit_p"; // 获取个人资料
    /**
     * Same value as LIVE_TOP_FF ("fire_list"), and the next line matches LIVE_TOP_FT ("ft_list").
     * Changing one of a pair leaves its twin unchanged.
     */
    public static final String PAGE_LIVE_TOP_FIRE_FLAME = "fire_list"; // 礼物贡献
    public static final String PAGE_LIVE_TOP_FIRE_TICKET = "ft_list"; // 捧场贡献
    public static final String PAGE_INVITE_LIVE = "clive"; // 创建直播间
    public static final String PAGE_LIVE_INCOME_FIRE = "fire_bill"; // 火种收益
    public static final String PAGE_LIVE_INCOME_TICKET = "ft_bill"; // 门票收益
    public static final String PAGE_LIVE_FORBID = "mute_list"; // 禁止发送消息的列表
    public static final String PAGE_FORBID_SPEAKING_LIST = "pforid_speak";//禁言列表

    public static final String PAGE_DRAFT_BOX = "draft_b"; // 草稿箱
    /**
     * The value keeps the "p_" prefix used by PAGE_FORBID_LIST and PAGE_SITE_PARSER_VIDEO, while
     * most other PAGE_ values join "p" to the word directly.
     */
    public static final String PAGE_MEDIA_FILE_VIDEO = "p_mfv";// 上传文件视频
    // 首页上面的‘用户钻石排行榜’，‘报名参加toptalk’；
    public static final String PAGE_USER_DIAMOND = "pmining";
    // 个人中心
    public static final String PAGE_USER_FOLLOWING = "follow";
    public static final String PAGE_USER_FOLLOWER = "fans";
    public static final String PAGE_USER_NEWS = "pmessage";
    public static final String PAGE_USER_SHARE = "puser_share";
    public static final String PAGE_USER_VOTE = "puser_praise";
    public static final String PAGE_USER_PUBLISH = "puser_pub";
    public static final String PAGE_ME_SHARE = "pmy_share";
    public static final String PAGE_ME_VOTE = "pmy_praise";
    public static final String PAGE_ME_PUBLISH = "pmy_pub";
    // 用户钱包
    public static final String PAGE_USER_WALLET = "mywallet";
    public static final String PAGE_FB_WALLET = "fb_wallet"; // 萤火虫

    public static final String PAGE_CASH_WALLET = "cny_wallet"; // 余额

    public static final String PAGE_PUBLISH_MEDIA = "pb_media"; // 发布视频
    public static final String PAGE_PAY = "recharge"; // 支付
    public static final String PAGE_PLAY_VIDEO = "pplays"; // 播放视频

    public static final String PAGE_VIP_BLUE_AUTH = "pauth_blue"; // 蓝V
    public static final String PAGE_VIP_YELLOW_AUTH = "pauth_yellow"; // 黄V
    public static final String PAGE_VIP_ORIGINAL_AUTH = "pauth_original"; // 职能机构

    /**
     * The trailing comment continues onto the next line, where "webview" completes it; the
     * constant after that is a separate field.
     */
    public static final String PAGE_FLAG_COMMON_WEBVIEW = "pcwv"; // 公用的
    // webview
    public static final String PAGE_EXCHANGE_TICKET = "p_exchange_ticket"; // 兑换门票页
    public static final String PAGE_RECHARGE_DETAIL_LIST = "p_recharge_detail"; // 兑换记录页
    public static final String PAGE_KICK_LIVE_MEMBER = "kick_member"; // 踢出直播成员弹窗
    public static final String PAGE_BULL_TASK = "task_center"; // 任务中心
    public static final String PAGE_CHOOSE_LIVE_COVER = "pcover"; // 选择直播封面
    public static final String PAGE_DIAMOND_TIPS = "ptips";



    public static final String PAGE_GET_COUNTRY_CODE = "get_country_code";//获取区域性编码
    //直播礼物
    public static final String LIVE_TOP_FF = "fire_list";
    /**
     * Duplicates PAGE_LIVE_TOP_FIRE_TICKET, just as LIVE_TOP_FF duplicates
     * PAGE_LIVE_TOP_FIRE_FLAME.
     */
    public static final String LIVE_TOP_FT = "ft_list";

    /**
     * Unlike the event and page groups, these two field names carry no EVENT_ or PAGE_ prefix.
     * Their values share the "live_" start instead.
     */
    public static final String LIVE_RENDER_TIME = "live_rdt";
    public static final String LIVE_BUFFERING_TIME = "live_buft";

    /**
     * Keeps no state of its own and hands the context straight to AbstractClientInfo. Every value
     * below is produced on demand by the overrides.
     */
    public AnalyticsInfo(Context context) {
        super(context);
    }

    @Override
    protected String getMacAddress() {
        // Delegates to DeviceUtil on each call, with no caching here, so whatever DeviceUtil
        // returns, including null or an empty string, reaches the base class as is.
        return DeviceUtil.getMacAddress();
    }

    @Override
    protected String getAppName() {
        // The app name is the framework-wide Config.CLIENT_TAG constant rather than anything
        // defined in this package, so it changes only when that constant does.
        return Config.CLIENT_TAG;
    }

    @Override
    protected String getAppVersion() {
        // Reads the version from the running BullApplication instance at call time, not from
        // BuildConfig.VERSION_NAME. The base class must therefore ask for it only once
        // getInstance() can return that application object.
        return BullApplication.getInstance().getVersionName();
    }

    @Override
    protected String getSpecialHeaderInfo() {
        // Returns null to supply no extra header. How null is handled is left entirely to
        // AbstractClientInfo.
        return null;
    }
}

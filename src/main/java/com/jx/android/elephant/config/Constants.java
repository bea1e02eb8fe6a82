/*
 * Holds only compile-time constants shared across the app: string keys for broadcast actions,
 * intent extras, URL settings and stored flags, plus int codes for share targets, request and
 * result codes, upload and parse states, and a few size and duration limits. There are no methods
 * and no state; callers match on these values, so editing a value changes the key or code that
 * every user sends or compares, while renaming a constant alone changes nothing at runtime.
 * Several int groups reuse the same numbers, so a value means something only together with the
 * group it came from. UPLOAD_LIVE_PATH and FLAG_UPLOAD_LIVE_PATH hold the same string, so both
 * name one and the same key.
 */
package com.jx.android.elephant.config;

/**
 * 基础参数
 */
public class Constants {

	/**登录 or 注册成功*/
	public static final String ACTION_WX_LOGIN_SUCCESS = "action_wx_login_success";

	/** 登录取消 */
	public static final String ACTION_WX_LOGIN_CANCEL = "action_wx_login_cancel";

	/**
	 * Unlike its neighbours this key has no action_ prefix; callers compare the value, so keep it
	 * exactly as written.
	 */
	public static final String AD_CONTROLLER_RESPONSE = "ad_controller_response";
	
	/** 充值成功 */
	public static final String ACTION_WX_PAY_SUCCESS = "action_wx_pay_success";

	/** 充值失败 */
	public static final String ACTION_WX_PAY_FAIL = "action_wx_pay_fail";

	/** 充值取消 */
	public static final String ACTION_WX_PAY_CANCEL = "action_wx_pay_cancel";
	
	/** 充值宝充成功 */
	public static final String ACTION_ALIPAY_SUCCESS = "action_alipay_success";

	/** 充值宝充失败 */
	public static final String ACTION_ALIPAY_FAIL = "action_alipay_fail";
	
	/** 等待支付结果 */
	public static final String ACTION_ALIPAY_WAITING = "action_alipay_waiting";

	/** 充值宝充取消 */
	public static final String ACTION_ALIPAY_CANCEL = "action_alipay_cancel";

	/** 分享成功 */
	public static final String ACTION_SHARE_SUCCESS = "action_share_success";

	/** 分享失败 */
	public static final String ACTION_SHARE_FAIL = "action_share_fail";
	
	/** im接收到网络消息改变 */
	public static final String ACTION_IM_MESSAGE_CHANGE = "action_im_message_change";
	
	/** im接收语音消息 */
	public static final String ACTION_IM_VOICE_START = "action_im_voice_start";
	/** im语音播放停止 */
	public static final String ACTION_IM_VOICE_STOP = "action_im_voice_stop";

	/**
	 * Friend, edit and music actions follow the same action_ prefix pattern as the keys above, and
	 * each value differs from every other action string in this class.
	 */
	public static final String ACTION_CANCEL_FRIEND = "action_cancel_friend";

	public static final String ACTION_CLOSE_VIDEO_EDIT = "action_close_video_edit";
	public static final String ACTION_UNFAV_MUSIC = "action_unfav_music";
	
	public static final String ACTION_APPLY_FRIEND = "action_apply_friend";
	public static final String ACTION_APPLY_COUNT_CHANGE = "action_apply_count_change";
	
	/** 应用参数 */
	public static final String EXTRA_LIVE="extra_live";
	/**
	 * Each extra key is distinct and shares the extra_ prefix, so one bundle can carry several of
	 * them at once.
	 */
	public static final String EXTRA_VIDEO="extra_video";
	public static final String EXTRA_ANCHOR="extra_anchor";
	public static final String EXTRA_MESSAGE="extra_message";
	public static final String EXTRA_IM_USER="extra_im_user";

	/** URL相关 */
	public static final String URL_WAQU_API = "url_waqu_api";
	/**
	 * These are keys that name URL settings, not URLs; each value is the constant name in lower
	 * case.
	 */
	public static final String URL_WAP_API = "url_wap_api";
	public static final String URL_STATIC_API = "url_static_api";
	public static final String URL_IMG_API = "url_img_api";
	public static final String URL_M_API = "url_m_api";
	public static final String URL_FEEDBACK_API = "url_feedback_api";
	public static final String URL_STAT_API = "url_stat_api";
	public static final String URL_PICSTAT_API = "url_picstat_api";
	public static final String URL_OP_API = "url_op_api";
	
	public static final String URL_APP_UPDATE_API = "url_app_update_api";
	
	/**
	 * The first five share keys here and the two size keys below have values without the flag_
	 * prefix that the rest of this block uses, so lookups must use the exact string.
	 */
	public static final String FLAG_BASE_WECHAT_HOST_SHARE_URL = "base_wechat_host_share_url";
	public static final String FLAG_BASE_QQ_HOST_SHARE_URL = "base_qq_host_share_url";
	public static final String FLAG_BASE_SINA_HOST_SHARE_URL = "base_sina_host_share_url";
	public static final String FLAG_BASE_SHARE_VIDEO_DES = "base_share_video_des";
	public static final String FLAG_BASE_HOST_SHARE_URL = "base_host_share_url";
	public static final String FLAG_BASE_SHARE_URL = "flag_base_share_url";
	public static final String FLAG_FIRST_CLICK_MSG = "flag_first_click_msg";
	public static final String FLAG_UPDATE_PRAISE_MSG_COUNT = "flag_update_praise_msg_count";
	public static final String FLAG_UPDATE_COMMENT_MSG_COUNT = "flag_update_comment_msg_count";
	public static final String FLAG_UPDATE_DYNAMIC_MSG_COUNT = "flag_update_dynamic_msg_count";
	public static final String FLAG_INVITE_COUNT = "flag_invite_count";
	public static final String FLAG_MSG_LIVE = "flag_msg_live";
	public static final String FLAG_CURRENT_SIZE = "current_size";
	public static final String FLAG_TOTAL_SIZE = "total_size";
	public static final String FLAG_WX_GROUP = "flag_wx_group";
	public static final String FLAG_WY_SDKAUTH = "flag_wy_sdkauth";
	public static final String FLAG_LOCK_PWD = "flag_lock_pwd";
	public static final String FLAG_REMAIN_VOTE_COUNT = "flag_remain_vote_count";
	/**
	 * The value is flag_vote_count, not flag_vote_msg_count; the string, not the constant name, is
	 * what gets matched.
	 */
	public static final String FLAG_VOTE_MSG_COUNT = "flag_vote_count";
	public static final String FLAG_REMAIN_FLAME_COUNT = "flag_remain_flame_count";
	/**
	 * Restore and cooldown keys come in plain and flame variants; all four strings differ, so a
	 * plain value and a flame value never share an entry.
	 */
	public static final String FLAG_RESTORE_SECONDS = "flag_restore_seconds";
	public static final String FLAG_FLAME_RESTORE_SECONDS = "flag_flame_restore_seconds";
	public static final String FLAG_COLDDOWN_SECONDS = "flag_colddown_seconds";
	public static final String FLAG_FLAME_COLDDOWN_SECONDS = "flag_flame_colddown_seconds";
	public static final String FLAG_QQ_GROUP = "flag_qq_group";
	public static final String FLAG_LIVE_SHARE_COUNT = "flag_live_share_count";
	public static final String FLAG_LIVE_ROLE_SWITCH = "flag_live_role_switch";
	public static final String FLAG_LIVE_AUTO_CITY = "flag_live_auto_city";
	public static final String FLAG_MSG_GET_GIFT = "flag_msg_get_gift";
	public static final String FLAG_COMMENT_COUNT = "flag_comment_count";
	public static final String FLAG_BLACK_PKGS = "flag_black_pkgs";
	public static final String FLAG_APP_LAUNCH_COUNT = "flag_app_launch_count";
	public static final String FLAG_NEED_SHOW_GIFT_TIP = "flag_need_show_gift_tip";
	public static final String FLAG_SHARE_LIVE_LSID = "flag_share_live_lsid";
	public static final String FLAG_BIND_WECHAT_NAME = "flag_bind_wechat_name";
	public static final String FLAG_BIND_ALIPAY_NAME = "flag_bind_alipay_name";
	public static final String FLAG_BANK_ACCOUNT = "flag_bank_account";
	public static final String FLAG_BANK_ACCOUNT_NAME = "flag_bank_account_name";
	public static final String FLAG_SHARE_TARGET = "flag_share_target";
	public static final String FLAG_SHARE_TYPE = "flag_share_type";
	/**
	 * The value is flag_share_money, without the msg part of the constant name.
	 */
	public static final String FLAG_MSG_SHARE_MONEY = "flag_share_money";
	/**
	 * The string says switch where the constant says disable; lookups go by the string.
	 */
	public static final String FLAG_DISABLE_HARD_CODE = "flag_switch_hard_code";
	public static final String FLAG_SHARE_VIDEO_WID = "flag_share_video_wid";
	/**
	 * Six level keys and the mirror key that follows, one distinct string each.
	 */
	public static final String FLAG_LIVE_FACE_LEVEL = "flag_live_face_level";
	public static final String FLAG_LIVE_WHITEN_LEVEL = "flag_live_whiten_level";
	public static final String FLAG_LIVE_REDDEN_LEVEL = "flag_live_redden_level";
	public static final String FLAG_LIVE_SHRINK_LEVEL = "flag_live_shrink_level";
	public static final String FLAG_LIVE_EYE_LEVEL = "flag_live_eye_level";
	public static final String FLAG_LIVE_BEAUTY_LEVEL = "flag_live_beauty_level";
	public static final String FLAG_LIVE_MIRROR = "flag_live_mirror";
	
	public static final String FLAG_FOLLOWS_COUNT = "flag_follows_count";
	public static final String FLAG_ATTENTION_SUBSCRIBES = "flag_attention_subscribes";
	public static final String FLAG_FEEDBACK_CONTACT = "flag_feedback_contact";
	public static final String FLAG_FETCH_FEEDBACK_INFO = "flag_fetch_feedback_info";
	
	public static final String FLAG_NOTICE_COUNT = "flag_notice_count";
	/** 房间号 */
	public static final String LIVE_LSID = "live_lsid";

	public static final String ACTION_ATTEND_RECEIVER = "attend_receiver";

	/**
	 * Share codes form two overlapping groups: content kinds (SHARE_APP_TYPE 0, SHARE_VIDEO_TYPE
	 * 1, SHARE_COMMON_TYPE 3, SHARE_LIVE_TYPE 6, SHARE_START_LIVE_TYPE 8,
	 * SHARE_COMMON_CALLBACK_TYPE 9, SHARE_INVITE_USER_FRIEND 10) and targets SHARE_TYPE_* from 0
	 * to 16 with 5 unused. Numbers repeat across the groups, for example 10 is both
	 * SHARE_INVITE_USER_FRIEND and SHARE_TYPE_DOUBAN, so one switch cannot list both as cases;
	 * keep values from the two groups in separate variables.
	 */
	public final static int SHARE_VIDEO_TYPE = 1;
	public final static int SHARE_COMMON_TYPE = 3;
	public final static int SHARE_TYPE_BIYONG = 16;
	public final static int SHARE_TYPE_TELEGRAM = 15;
	public final static int SHARE_TYPE_PUPIL = 14;
	public final static int SHARE_TYPE_FACE = 13;
	public final static int SHARE_TYPE_GROUP = 12;
	public final static int SHARE_TYPE_COPY_URL = 11;
	public final static int SHARE_INVITE_USER_FRIEND = 10;
	public final static int SHARE_TYPE_DOUBAN = 10;
	public final static int SHARE_TYPE_TIEBA = 9;
	public final static int SHARE_COMMON_CALLBACK_TYPE = 9;
	public final static int SHARE_START_LIVE_TYPE = 8;
	public final static int SHARE_TYPE_SMS = 8;
	public final static int SHARE_TYPE_BLUTOOTH = 7;
	public final static int SHARE_LIVE_TYPE = 6;
	public final static int SHARE_TYPE_TENCENT_WEIBO = 6;
	public final static int SHARE_TYPE_QZONE = 4;
	public final static int SHARE_TYPE_SINA_WEIBO = 3;
	public final static int SHARE_TYPE_QQ = 2;
	public final static int SHARE_TYPE_WX_FRIEND = 1;
	public final static int SHARE_TYPE_WX = 0;
	public final static int SHARE_APP_TYPE = 0;
	public final static int DEFAULT_MIN_DURATION = 3000;
	public final static int DEFAULT_VIDEO_WIDTH = 540;
	/**
	 * Java string equality is case-sensitive, so offmic, onMic and grapMic must keep their exact
	 * casing.
	 */
	public static final String TYPE_OFF_MIC = "offmic";
	public static final String LIVE_MIC_ROLE = "micro";
	/**
	 * LIVE_HOST_ROLE's value is user and LIVE_HOST_HIGH_ROLE's is userHigh; refer to the
	 * constants, since the strings don't contain host.
	 */
	public static final String LIVE_HOST_ROLE = "user";
	public static final String LIVE_HOST_HIGH_ROLE = "userHigh";
	public static final String LIVE_GUEST_ROLE = "watch";
	public static final String ON_MIC = "onMic";
	public static final String GRAP_MIC = "grapMic";
	public static final String TYPE_SINGLE = "single";
	/**
	 * Two different one-character separators, # and ~; because they differ, text joined with one
	 * can contain the other without being split on it.
	 */
	public static final String ANALY_CTAG_SPLIT = "#";
	public static final String ANALY_WID_SPLIT = "~";
	public static final long VIDEO_EDIT_DELAY_PLAY = 500;

	public static final String SP_LAST_HOME_TAB = "sp_last_home_tab";
	/**
	 * The value is the longer no_focus_show_hand_second_interval, not the constant name in lower
	 * case.
	 */
	public static final String FOCUS_SHOW_INTERVAL = "no_focus_show_hand_second_interval";
	public static final String FLAG_PUSH_NUMBER = "flag_push_number";
	public static final String FLAG_PUSH_INTERVAL_TIME = "flag_push_interval_time";
	public static final String FLAG_HAS_SHOW_WALLET_TIP = "flag_has_show_wallet_tip";

	public static final String VIDEO_TYPE_SITE = "site";
	public static final String VIDEO_TYPE_CROP = "local";
	public static final String VIDEO_TYPE_CAMERA = "camera";
	/**
	 * 999999999 is nine nines, below Integer.MAX_VALUE of 2147483647, so it fits in this int; a
	 * tenth digit would not.
	 */
	public static final int PRICE_MAX = 999999999;
	public static final String PUSH_IDENTIFIER_BINDED = "push_identifier_binded";
	/**
	 * The value adds a _value suffix that the constant name lacks.
	 */
	public static final String PUSH_BIND_CID = "push_bind_cid_value";
	
	public static final String SP_VERIFY_OPEN = "sp_verify_open";
	/**
	 * The value is sp_flag_check_video_share, so the name and the string differ.
	 */
	public static final String SP_FLAG_VIDEO_SHARE_TEXT = "sp_flag_check_video_share";
	public static final String SP_FLAG_CHECK_TICKET = "sp_flag_check_ticket";
	public static final String SP_APPLY_PRICE = "sp_apply_price";
	public static final String SP_APPLY_COUNT = "sp_apply_count";
	public static final String SP_FLAG_RECORD_SECOND = "sp_flag_record_second";
	public static final String SP_FORCE_ACCOUNT = "sp_force_account";
	/**
	 * The constant name mixes case as SP_PUll, while the value is all lower case.
	 */
	public static final String SP_PUll_HOUR_OF_DAY = "sp_pull_hour_of_day";
	public static final String SP_RECORD_HARDWARE = "sp_record_hardware";

	/** 默认最大30秒 */
	public final static int DEFAULT_SHOOT_MAX_DURATION = 30*1000;
	/**
	 * This is a bare 60 with no multiplier, unlike DEFAULT_SHOOT_MAX_DURATION, which is 30*1000 =
	 * 30000; the two are not on the same scale, so check units at the call sites before comparing
	 * them.
	 */
	public final static int DEFAULT_RECORD_MAX_DURATION = 60;

	/**
	 * Request codes 101 and 152 to 158 are all distinct and lie outside both 137 to 139 and the
	 * 0x81 to 0x88 block below, so one handler can tell each of them apart.
	 */
	public static final int REQUEST_FLAG_SETTINGS = 101;
	public static final int REQUEST_FLAG_WITHDRAW_MONEY = 152;
	public static final int REQUEST_FLAG_WEBVIEW = 153;
	public static final int REQUEST_FLAG_LOCK_SETTING = 154;
	public static final int REQUEST_FLAG_LOCK_CHECKING = 155;
	public static final int REQUEST_FLAG_INDETIFY = 156;
	public static final int REQUEST_FLAG_FEEDBACK_CENTER = 157;
	public static final int REQUEST_FLAG_USER_REGISTER = 158;
	
	public static final String FIRST_LAUNCH = "first_launch";
	
	public static final String FIRST_DOWN_WAQU_SHOW = "first_download_waqu_show";
	public static final int MAX_TEXT_MSG_LENGTH = 1024;

	public static final int TEXT_MSG_FAILED_FOR_TOO_LOGNG = 85;
	public static final int SEND_MSG_FAILED_FOR_PEER_NOT_LOGIN = 6011;// 目前不支持离线消息发送
	/**
	 * The value keeps the with spelling of the name: sp_default_max_video_with.
	 */
	public static final String SP_DEFAULT_MAX_VIDEO_WITH = "sp_default_max_video_with";

	/** 视频上传 */
	public static final String UPLOAD_LIVE_PATH = "upload_live_path";
	/** 视频路径 */
	public static final String FLAG_UPLOAD_LIVE_PATH = "upload_live_path";
	/** 解析状态 */
	public static final int PARSER_URL_NULL = 10000;
	/**
	 * Parse states run 10000 to 10002, one apart, above every other int code in this class.
	 */
	public static final int PARSER_FAIL = 10001;
	public static final int PARSER_SUCCESS = 10002;
	/** 收到评论是否自动展开第一条 */
	public static final String SHOW_TOP_COMMENT = "show_top_comment";
	/** 选择照相标记 */
	public static final int SELECT_CAMER = 0x82;
	/** 选择照片标记 */
	public static final int CHOOSE_PHOTO_TAG = 0x81;
	/** 裁剪后的返回值 */
	public static final int PHOTO_RESULT = 0X83;
	/**
	 * 0x84 is 132, inside the 0x81 to 0x88 block (129 to 136) shared by the photo and upload
	 * codes, and no two values in that block repeat.
	 */
	public static final int RETURN_PHOTO = 0X84;
	/** 上传进度 */
	public static final int UPLOAD_PROGRESS = 0X85;
	/** 上传失败 */
	public static final int UPLOAD_FAIL = 0X86;
	/** 上传成功 */
	public static final int UPLOAD_SUCCESS = 0X87;
	/** 等待上传 */
	public static final int UPLOAD_WAITING = 0X88;
	/**
	 * 138 and 139 sit just past 0x88 = 136, with SNAP_RECORD 137 between them, so none of the
	 * three collides with the hex block.
	 */
	public static final int REQUEST_FLAG_PAY_FROM_LIVE = 138;
	public static final int SNAP_RECORD = 137;
	public static final int REQUEST_FLAG_PAY_FROM_WALLET = 139;
}

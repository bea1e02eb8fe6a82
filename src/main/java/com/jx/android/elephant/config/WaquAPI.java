/*
 * Holds the app's server endpoint table: one lazily created shared object whose fields are full
 * URLs, each built at construction by joining a base host with a path. Hosts come from common
 * preferences keyed per service, with built-in defaults passed as fallbacks. The main host can
 * also switch between online, offline and staging by a preference unless logging is closed. Two
 * helpers turn request parameter lists into either a JSON object string or a GET URL carrying a
 * timestamp and an "ak" value. Field order matters, since endpoint initializers call getHost(),
 * which reads the base-URL fields declared above them.
 */
package com.jx.android.elephant.config;

import com.jx.android.elephant.BullApplication;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Instance fields initialize in declaration order during construction, so every URL string below
 * is fixed when getInstance() first builds the object. Later preference changes only show up
 * through direct calls to the get...Host() methods.
 */
public class WaquAPI{

	/**
	 * Shared object returned by getInstance(). It is public and not final, so code that sets it to
	 * null makes the next getInstance() call build a fresh object, which re-reads every
	 * preference.
	 */
	public static WaquAPI instance;

	/**
	 * Built-in base hosts, each passed as the fallback value for its preference key. They must
	 * stay declared above every field that calls a host getter, or those calls would see null
	 * here.
	 */
	public String BASE_WAQU_API_IP = "http://api.example/";
	public String BASE_FEEDBACK_API_IP = "http://api.example/";
	public String BASE_OP_API_IP = "http://api.example/";
	public String BASE_IMG_API_IP = "http://api.example/";
	public String BASE_STATIC_API_IP = "http://api.example/";
	public String BASE_STAT_API_IP = "http://api.example/";
	public String BASE_PICSTAT_API_IP = "http://api.example/";
	public String BASE_APP_UPDATE_API_IP = "http://api.example/";
	public String BASE_M_API_IP = "http://api.example/";
	public String BASE_WAP_API_IP = "http://api.example/";

	/**
	 * Read once at construction from the "url_waqu_api" key, unlike the other hosts, which are
	 * looked up on each getter call. It relies on BASE_WAQU_API_IP being initialized on an earlier
	 * line.
	 */
	private String BASE_ONLINE_URL = PrefsUtil.getCommonStringPrefs("url_waqu_api", BASE_WAQU_API_IP);
	/**
	 * The offline and staging hosts have no preference override, and getHost() picks them only
	 * when logging is open.
	 */
	public String BASE_OFFLINE_URL = "http://api.example/";
	public String BASE_STAGING_URL = "http://api.example/";

	public String getFeedBackHost() {
		return PrefsUtil.getCommonStringPrefs("url_feedback_api", BASE_FEEDBACK_API_IP);
	}

	/**
	 * Chooses the main API host. Example trace: with Config.LOG_CLOSED false and "app_common_host"
	 * unset, the default "offline" yields BASE_OFFLINE_URL. If the key is set to "online", it
	 * yields BASE_ONLINE_URL. Any other value, such as "staging" or an empty string, falls through
	 * to BASE_STAGING_URL.
	 */
	public String getHost() {
		//日志关闭（正式包）时直接使用线上地址
		if (Config.LOG_CLOSED) {
			return BASE_ONLINE_URL;
		}

		// The comparisons below put the literal first, so a null returned here falls through to
		// the staging host rather than throwing.
		String host = PrefsUtil.getCommonStringPrefs("app_common_host", "offline");
		if ("offline".equals(host)) {
			return BASE_OFFLINE_URL;
		} else {
			if ("online".equals(host)) {
				return BASE_ONLINE_URL;
			}else {
				return BASE_STAGING_URL;
			}
		}
	}

	/**
	 * Like the other per-service getters below, this looks the key up on every call and passes the
	 * built-in host as the fallback. It therefore reflects preference changes that the
	 * already-built URL fields do not.
	 */
	public String getOpHost() {
		return PrefsUtil.getCommonStringPrefs("url_op_api", BASE_OP_API_IP);
	}

	public String getStaticHost() {
		return PrefsUtil.getCommonStringPrefs("url_static_api", BASE_STATIC_API_IP);
	}

	/**
	 * Uses its own key, "url_picstat_api", separate from getStatHost()'s "url_stat_api", so
	 * picture statistics and general statistics can point at different hosts.
	 */
	public String getPicStatHost() {
		return PrefsUtil.getCommonStringPrefs("url_picstat_api", BASE_PICSTAT_API_IP);
	}

	public String getStatHost() {
		return PrefsUtil.getCommonStringPrefs("url_stat_api", BASE_STAT_API_IP);
	}

	public String getImgHost() {
		return PrefsUtil.getCommonStringPrefs("url_img_api", BASE_IMG_API_IP);
	}

	/**
	 * Among the fields here, only UPDATE_URL is built on this host.
	 */
	public String getAppUpdateHost() {
		return PrefsUtil.getCommonStringPrefs("url_app_update_api", BASE_APP_UPDATE_API_IP);
	}

	public String getMHost() {
		return PrefsUtil.getCommonStringPrefs("url_m_api", BASE_M_API_IP);
	}

	public String getWapHost() {
		return PrefsUtil.getCommonStringPrefs("url_wap_api", BASE_WAP_API_IP);
	}

	/**
	 * 搜索歌曲
	 */
	public String SEARCH_MUSIC = getHost() + "api/v1/music/search.json";

	/**
	 * 收藏/取消收藏音乐
	 */
	public String COLLECT_MUSIC = getHost() + "api/v1/music/collect.json";

	/**
	 * 店铺设置页
	 */
	public String SHOP_SETTING_URL = getHost() + "static/firebull/shop/setting.html?mallId=%s";

	/**
	 * 商品管理页
	 */
	public String SHOP_MANAGER_URL = getHost() + "static/firebull/shop/manager.html?mallId=%s";

	/**
	 * 意见反馈
	 */
	public String FEEDBACK = getFeedBackHost() + "send.json";

	/**
	 * Built from the feedback host rather than getHost(), so it follows "url_feedback_api" and
	 * ignores the online/offline/staging switch. The same holds for the other feedback-host
	 * fields, such as FEEDBACK_SESSION and REPORT_ROOM.
	 */
	public String REPORT = getFeedBackHost() + "video/report";

	/***版本更新**/
	public String UPDATE_URL = getAppUpdateHost() + "m/and";

	/***意见反馈**/
	public String POLLING_MSG = getFeedBackHost() + "lm.json";
	public String FEEDBACK_SESSION = getFeedBackHost() + "user_msg.json";
	/**
	 * Unlike its neighbours, this page sits on the op host, taken from "url_op_api".
	 */
	public String FEEDBACK_QA = getOpHost() + "shenjianji/h5/qa";
	public String FETCH_FEEDBACK_INFO = getFeedBackHost() + "fetch_new_count.json";

	/**
	 * push 相关
	 */
	public String PUSH_CONFIG = getHost() + "api/v1/user/uploadPushInfo.json";//上报cid、tag
	/**
	 * Marked final, so other code cannot overwrite it the way it can the non-final URL fields.
	 * Both kinds are still computed only once per instance.
	 */
	public final String APP_AD_CONFIG = getHost() + "api/v1/ad/config.json";//广告配置
	public String SERVICE_CONFIG = getHost() + "api/v1/app/config.json";

	public String COUNTRY_CODE_URL = getHost() + "lian/country/listCountrys.json";

	public String GET_FIRE_DIAMOND_LIST_URL = getHost() + "api/v1/mining/list.json";

	public String COLLECT_FIRE_DIAMOND_URL = getHost() + "api/v1/mining/collect.json";

	/**
	 * The agreement pages here are HTML documents on the main host, so they switch environment
	 * together with the JSON endpoints.
	 */
	public String FIRE_BULL_COMMUNITY_URL = getHost() + "hb/agreement/Pack.html";

	public String FIRE_BULL_AGREEMENT_URL = getHost() + "hb/agreement/User.html";

	public String FIRE_BULL_PAY_AGREEMENT_URL = getHost() + "hb/agreement/Private.html";

	public String GET_SEARCH_RECOM_USER_URL = getHost() + "api/v1/search/recom.json";

	public String GET_SEARCH_USER_URL = getHost() + "api/v1/search/query.json";

	public String HOT_SNAP_LIST = getHost() + "api/v1/video/hot.json";

	public String LIKE_SNAP_LIST = getHost() + "api/v1/video/subscribe.json";

	public String LIVE_RECOMM_LIST = getHost() + "api/v1/live/session/list.json";

	public String LIVE_FOCUS_LIST = getHost() + "api/v1/live/session/focous.json";

	public String USER_PUBLISH_VIDEOS = getHost() + "api/v1/user/publish/videos.json";

	public String USER_VOTE_VIDEOS = getHost() + "api/v1/user/vote/videos.json";

	public String USER_SHARE_VIDEOS = getHost() + "api/v1/user/share/videos.json";

	public String USER_INFO = getHost() + "api/v1/user/info.json";

	public String UPDATE_INFO = getHost() + "api/v1/user/update.json";

	public String VIDEO_DELETE = getHost() + "api/v1/video/delete.json";

	/*** 视频相关 **/

	public String VIDEO_VOTE = getHost() + "api/v1/video/vote.json";

	public String COMMENT_LIST = getHost() + "api/v1/comment/list.json";

	public String COMMENT_SEND = getHost() + "api/v1/comment/publish.json";

	public String COMMENT_DELETE = getHost() + "api/v1/comment/delete.json";


	/*** 钱包相关***/
	public String WALLET_INCOME = getHost() + "api/v1/account/income.json";

	public String RECHARGE_INCOME = getHost() + "api/v1/firePay/rechargeDetail.json";

	public String WALLET_EXPENSE = getHost() + "api/v1/account/expand.json";

	public String WITHDRAW_CNY_INFO = getHost() + "api/v1/pocket/cashWithdrawInfo.json";

	public String WITHDRAW = getHost() + "api/v1/pocket/withdraw.json";

	/***消息相关接口***/
	public String REFRESH_MSG_COUNT = getHost() + "api/v1/app/indicator.json";

	public String GET_SYS_MESSAGE_URL = getHost() + "api/v1/message/system/list.json";

	public String GET_DIVIDEND_MSG_URL = getHost() + "api/v1/message/account/list.json";

	public String GET_LIVE_MSG_URL = getHost() + "api/v1/message/live/list.json";

	public String GET_DIVIDEND_LIST_URL = getHost() + "api/v1/account/list.json";

	public String COLLECT_DIVIDEND_URL = getHost() + "api/v1/pocket/collectDividend.json";

	public String GET_VOTE_MESSAGE_URL = getHost() + "api/v1/message/votes/list.json";

	public String GET_FOLLOW_ME_MESSAGE_URL = getHost() + "api/v1/message/follows/list.json";

	public String GET_COMMENT_MESSAGE_URL = getHost() + "api/v1/message/comments/list.json";

	public String GET_GIFT_MESSAGE_URL = getHost() + "api/v1/message/account/gift.json";

	public String GET_CONSULTANTS_LIST_URL = getHost() + "api/v1/app/introduce.json";
	
	public String GET_VIDEO_DIAMOND_LIST_URL = getHost() + "api/v1/video/reward/detail.json";
	
	/**
	 * 获取视频信息
	 */
	public String GET_VIDEO_INFO = getHost() + "api/v1/video/getPlayInfo.json";
	
	/**
	 * 记录分享视频
	 */
	public String RECORD_SHARE_VIDEO = getHost() + "api/v1/video/share.json"; 
	
	/**
	 * 直播分享统计
	 */
	public String RECORD_SHARE_LIVE = getHost() + "api/v1/live/session/share.json"; 

	public String GET_SHARE_VIDEO_URL = getHost() + "api/v1/app/shareInfo.json";

	public String GET_SETTING_NOTIFY = getHost() + "api/v1/user/getNotifySetting.json";

	public String SYNC_SETTING_NOTIFY = getHost() + "api/v1/user/updateNotifySetting.json";

	public String GET_ALIPAY_AUTH_INFO = getHost() + "api/v1/pocket/getAlipayAuthUrl.json";
	
	public String GET_APPLY_VIP_INFO = getHost() + "api/v1/user/getVipInfo.json";
	
	public final String ORDER_FIRE_TICKET = getHost() + "api/v1/firePay/buyTicket.json";

	public final String GET_FIRE_PRODUCT_LIST = getHost() + "api/v1/firePay/listNew.json";

	public final String CHECK_PAY_RESULT = getHost() + "api/v1/firePay/orderPaymentStatus.json";

	public final String GET_EXCHANGE_TICKET_URL = getHost() + "api/v1/firePay/exchangeInfo.json";

	public final String GET_LIVE_INCOME_LIST_URL = getHost() + "api/v1/live/session/getLiveBill.json";

	public final String EXCHANGE_TICKET_URL = getHost() + "api/v1/firePay/exchangeTicket.json";

	public final String CHECK_LOCK_PWD_URL = getHost() + "api/v1/user/checkPasswd.json";

	public final String SET_LOCK_PWD_URL = getHost() + "api/v1/user/setPasswd.json";

	public final String UPDATE_LOCK_PWD_URL = getHost() + "api/v1/user/updatePasswd.json";

	public String VIDEO_SUPPORT_SITE = getHost() + "api/v1/app/videoSupport.json";


	/**
	 * 获取连续剧解析地址
	 */
	public String PARSE_SITE_URL = getHost() + "script2.js";

	/**
	 * 发布视频
	 */
	public String PUBLISH_VIDEO = getHost() + "api/v1/video/publish.json";

	/*新登陆接口*/

	/**
	 * 快捷登陆
	 */
	public String USER_LOGIN = getHost() + "v4/user/login.json";

	/**
	 * 获取图形图片验证码
	 */
	public String USER_CAPTCHA = getHost() + "api/v1/user/captcha.json";

	/**
	 * 退出登录
	 */
	public String USER_LOGOUT = getHost() + "v4/user/logout.json";

	/**
	 * 绑定手机，修改昵称，头像
	 */
	public String USER_BIND_PROFILE = getHost() + "v4/user/updateprofile.json";

	/**
	 * 获取登录验证码
	 */
	public final String USER_GET_LOGIN_CODE = getHost() + "api/v1/user/getCheckCode.json";

	/**
	 * 登录
	 */
	public final String USER_MOBILE_LOGIN = getHost() + "api/v1/user/login.json";


	/**
	 * 重置登录密码
	 */
	public final String USER_RESET_PWD = getHost() + "api/v1/user/resetLoginPwd.json";

	/**
	 * 注册
	 */
	public final String USER_REGIST_LOGIN = getHost() + "api/v1/user/register.json";
	public String GET_FOLLOWER = getHost() + "api/v1/user/fans.json";

	public String GET_FOLLOWING = getHost() + "api/v1/user/follows.json";

	/**
	 * 关注
	 */
	public String FOLLOW = getHost() + "api/v1/user/follow.json";

	public String UN_FOLLOW = getHost() + "api/v1/user/unfollow.json";

	public String GET_INVITE_LIST_URL = getHost() + "api/v1/user/invitation.json";

	public String UPLOAD_LIVE_STS = getHost() + "api/v1/upload/create.json";

	/**
	 * Sensitive-word list from the static host, read via "url_static_api". It is the only field
	 * here built on getStaticHost().
	 */
	public String FORBIDEN_WORD = getStaticHost() + "live/sensitive_word.json";

	/**
	 * 获取任务列表
	 */
	public String GET_TASK =  getHost() + "api/v1/task/getTasks.json";

	/**
	 * 申请成为认证主播
	 */
	public String APPLY_VIP =  getHost() + "api/v1/user/applyVip.json";

	/**
	 * 主播招募说明
	 */
	public String ANCHOR_RECRUIT = getHost() + "static/firebull/live/anchorRecruit.html";


	/**
	 * 绑定支付宝账户
	 */
	public String BIND_ALIPAY = getHost() + "api/v1/pocket/bindAlipay.json";

	/**
	 * 绑定微信
	 */
	public String BIND_WEIXIN = getHost() + "api/v1/user/bindWechatWithCode.json";


	/**
	 * 邀请好友
	 */
	public String TASK_INVITE_FRIEND = getHost() + "hb/juxiang/Yaoqing.html?roomId=%s";


	/**
	 * 签到
	 */
	public String TASK_SIGNIN = getHost() + "api/v1/task/signin.json";

	/**
	 * 领钻石
	 */
	public String TASK_GET_DIMOND =  getHost() + "hb/juxiang/Join.html";

	/**
	 * 你问我答
	 */
	public String TASK_GUIDE_FIRE =  getHost() + "hb/juxiang/Daily.html";

	/**
	 * 如何申请认证主播
	 */
	public String APPLY_VIP_STANDARD =  getHost() + "/hb/agreement/Rz.html";

	/**
	 * 发起直播
	 */
	public final String CREATE_SESSION =   getHost() + "api/v1/live/session/create.json";

	/**
	 * 结束直播
	 */
	public final String CLOSE_LIVE =   getHost() + "api/v1/live/session/endLive.json";

	/**
	 * 获取直播信息
	 */
	public final String LIVE_INFO = getHost() + "api/v1/live/session/getLiveInfo.json";

	/**
	 * 打赏礼物
	 */
	public final String DONATE_GIFT = getHost() + "api/v1/live/gift/giveTicket.json";

	/**
	 * 打赏钻石
	 */
	public final String DONATE_FIRE = getHost() + "api/v1/live/gift/giveFire.json";

	/**
	 * 结束礼物连击
	 */
	public final String END_GIFT_COMBO = getHost() + "api/v1/live/gift/endGiftCombo.json";

	/**
	 * 获取直播间礼物列表
	 */
	public final String LIVE_GIFT_LIST = getHost() + "api/v1/live/gift/listTabs.json";

	/**
	 * 获取直播间用户信息
	 */
	public final String LIVE_USER_INFO = getHost() + "api/v1/live/user/info.json";

	/**
	 * 获取群成员列表
	 */
	public final String GROUP_MEMBER_LIST = getHost() + "api/v1/live/group/listUser.json";

	/**
	 * 火榜
	 */
	public final String LIVE_TOP_FLAME = getHost() + "static/firebull/live/rank/fireRank.html?";

	/**
	 * 票榜
	 */
	public final String LIVE_TOP_TICKET = getHost() + "static/firebull/live/rank/huopiaoRank.html?";

	/**
	 * 贡献榜
	 */
	public final String LIVE_TOP_CONTRIBUTE = getHost() + "static/firebull/live/rank/contributeRank.html?";

	/**
	 * 解除禁言或踢人
	 */
	public final String UNBAN_KICK_MEMBER = getHost() + "api/v1/live/group/unBan.json";

	/**
	 * 解除禁言
	 */
	public final String UNSILENT_USER = getHost() + "api/v1/live/group/unsilent.json";

	/**
	 * 删除直播海报
	 */
	public final String LIVE_DELETE_POSTERS = getHost() + "api/v1/live/poster/delete.json";

	/**
	 * 获取可用的海报
	 */
	public final String LIVE_POSTER_AVAILABLE = getHost() + "api/v1/live/poster/list.json";

	/**
	 * 上报直播间信息
	 */
	public final String LIVE_RECORD_CHAT = getHost() + "api/v1/live/session/recordChat.json";

	public final String GET_LIVE_RECOMMOND_LIVES = getHost() + "api/v1/live/session/postRecom.json";

	/**
	 * 投诉直播间
	 */
	public final String REPORT_ROOM = getFeedBackHost() + "live/report";

	public final String LIVE_BEFORE = getHost() + "api/v1/live/session/beforeLive.json";

	/**
	 * 禁言
	 */
	public final String SILENT_USER =  getHost() + "api/v1/live/group/silent.json";

	/**
	 * 禁言列表
	 */
	public final String FORBID_LIST = getHost() + "api/v1/live/group/getForbidUserInfos.json";

	/**
	 * Its path sits directly under "live/" on the main host, with no "api/v1/" prefix.
	 */
	public final String LIVE_REGISTER_OLD_INFO = getHost() + "live/register/old_info.json";

	/**
	 * 踢人
	 */
	public final String KICK_MEMBER = getHost() + "api/v1/live/group/kickUser.json";

	/**
	 * 被踢用户列表
	 */
	public final String KICK_MEMBER_LIST = getHost() + "api/v1/live/group/getKickedList.json";


	/**
	 * 上墙
	 */
	public final String SEND_DANMU = getHost() + "api/v1/live/gift/sendDanmu.json";

	/**
	 * 领取红包
	 */
	public final String GRAB_RED_PACK = getHost() + "api/v1/live/gift/grabRedpack.json";


	/**
	 * 钻钻乐游戏状态
	 */
	public final String ZUANZUANLE_STATU = getHost() + "api/v1/bigwinner/gameStatus.json";

	/**
	 * 加入钻钻乐游戏
	 */
	public final String ZUANZUANLE_JOIN = getHost() + "api/v1/bigwinner/join.json";

	/**
	 * 火球游戏状态
	 */
	public final String WINFB_STATU = getHost() + "api/v1/winfb/gameStatus.json";

	/**
	 * 加入火球游戏
	 */
	public final String WINFB_JOIN = getHost() + "api/v1/winfb/join.json";
	
	/**
	 * 头部列表h5地址
	 */
	public final String OP_URL = getHost() + "api/v1/op/opList.json";


	/**
	 * 获取直播分区歌曲
	 */
	public String GET_CLASSIFY_MUSIC = getHost() + "dp/creation/listMusics.json";
	
	/**
	 * 获取送礼vgift
	 */
	public String GET_GIFTS = getHost() + "api/v1/fireTicket/getGifts.json";
	
	/**
	 * 点亮火票
	 */
	public String DONATE_TICKET = getHost() + "api/v1/fireTicket/giveFireTicket.json";

	/**
	 * 上麦
	 */
	public final String ACTION_ON_MIC_URL = getHost() + "api/v1/live/mic/onMic.json";

	/**
	 * 下麦
	 */
	public final String ACTION_OFF_MIC_URL = getHost() + "api/v1/live/mic/offMic.json";

	/**
	 * 禁麦
	 */
	public final String ACTION_BAN_MIC_URL = getHost() + "api/v1/live/mic/banMic.json";

	/**
	 * 解除禁麦
	 */
	public final String ACTION_UNBAN_MIC_URL = getHost() + "api/v1/live/mic/unBanMic.json";

	/**
	 * 麦上说话状态
	 */
	public final String SET_MIC_SPEAKING_URL = getHost() + "api/v1/live/mic/speak.json";

	/**
	 * 获取麦位设置
	 */
	public final String GET_MIC_SETTING_URL = getHost() + "api/v1/live/mic/getSetting.json";

	/**
	 * 修改麦位设置
	 */
	public final String SET_MIC_SETTING_URL = getHost() + "api/v1/live/mic/setSetting.json";

	/**
	 * 麦位信息
	 */
	public final String GET_MIC_INFO_URL = getHost() + "api/v1/live/mic/info.json";

	/**
	 * 用户等级中心
	 */
	public final String USER_LEVEL_CENTER_URL = getHost() + "static/firebull/live/level/userLevel.html";

	/**
	 * 主播等级中心
	 */
	public final String ANCHOR_LEVEL_CENTER_URL = getHost() + "static/firebull/live/level/anchorLevel.html";

	/**
	 * Builds the object on the first call and returns that same object afterwards. Construction
	 * evaluates every URL field, and each one reads preferences, so the first call carries all of
	 * that work.
	 */
	public static WaquAPI getInstance(){
		if(instance == null){
			instance = new WaquAPI();
		}
		return instance;
	}

	/**
	 * Serializes the pairs as a flat JSON object string, in list order. Example:
	 * [("uid","7"),("n","x")] gives {"uid":"7","n":"x"}. Values are always emitted as JSON
	 * strings, never numbers, and repeated names are written twice rather than merged.
	 */
	public String parseBackJsonValue(List<NameValuePair> params){
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// An empty list, as judged by CommonUtil.isEmpty, yields "{}".
		if(CommonUtil.isEmpty(params)) {
			sb.append("}");
			return sb.toString();
		}  		
		int size = params.size(); 

		for(int i = 0;i < size;i++){
			NameValuePair param = params.get(i);
			// String.valueOf turns a null value into the text null, which quote() then wraps as
			// the string "null" rather than a JSON null. quote() also escapes quotes and control
			// characters in names and values.
			sb.append(JSONObject.quote(param.getName())).append(":").append(JSONObject.quote(String.valueOf(param.getValue())));
			// A comma goes after every pair except the last, so no trailing comma appears.
			if(i != size-1){
				sb.append(",");
			} 
		} 
		sb.append("}");
		return sb.toString();
	}

	public String parseGetUrl(List<NameValuePair> params,String baseUrl){
		StringBuilder sb = new StringBuilder();
		String url = "";
		if(!StringUtil.isNull(baseUrl)) {
			sb.append(baseUrl);
		}
		// With no parameters nothing is added, so the bare base URL is returned without ts or ak.
		// If baseUrl is null, the result is an empty string.
		if(CommonUtil.isEmpty(params)) {
			url = sb.toString();
		} else {
			//附加时间戳和签名参数
			try {
				// Only the path goes into the ak computation, e.g. "/api/v1/a.json" for the base
				// above. The host and any existing query are left out.
				URL url2 = new URL(baseUrl);
				String path = url2.getPath();
				// Seconds since the epoch: 1234567 ms becomes 1234 after integer division.
				long ts = System.currentTimeMillis()/1000;
				String packageName = BullApplication.getInstance().getPackageName();
				// Both pairs go to the end of the list, so they appear after the caller's own
				// parameters in the query.
				params.add(new BasicNameValuePair("ts", String.valueOf(ts)));
				params.add(new BasicNameValuePair("ak",
						CoreUtil.as(ts, DeviceUtil.getMacAddress(), Config.PLATFORM, Config.getVn(), Config.CLIENT_TAG, packageName, path)));
			} catch (MalformedURLException e) {
				// If baseUrl cannot be parsed, the error is logged and the URL is still built from
				// the caller's parameters alone, without ts or ak.
				LogUtil.e(e);
			}

			int size = params.size();
			for(int i = 0 ; i < size ; i++){
				NameValuePair param = params.get(i);
				// The "?" is written at index 0 before the skip check, so it is present whenever
				// the list holds any pair.
				if(i == 0){
					sb.append("?");
				}
				// Pairs whose name or value StringUtil.isNull flags are left out of the query.
				if(StringUtil.isNull(param.getName()) || StringUtil.isNull(param.getValue())){
					continue;
				}
				if(i != 0){
					sb.append("&");
				}
				// Only the value is URL-encoded, using the single-argument URLEncoder.encode,
				// which applies the platform default charset. Names are appended unescaped, so
				// they must already be URL-safe.
				sb.append(param.getName()).append("=").append(URLEncoder.encode(param.getValue()));
			}
			url = sb.toString();
			LogUtil.d("request url ------> " + url);
		}
		return url;
	}

}

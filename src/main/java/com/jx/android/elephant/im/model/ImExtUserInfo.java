/*
 * Payload model for the app's custom IM element. The type constants name the kinds of event or
 * message carried, and the @Expose fields hold the sender, the target and event-specific data such
 * as gift, red pack, game or mic details. The static builders go the other way: they turn the
 * current session user and an optional target into a UTF-8 JSON custom element for sending.
 * isCombo, isLeftInGift and isSameUser answer questions about a parsed instance.
 */
package com.jx.android.elephant.im.model;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.im.content.UserFaceContent;
import com.jx.android.elephant.live.model.OnLineMic;
import com.jx.android.elephant.live.model.RedPack;
import com.jx.android.elephant.live.model.ZuanzuanLe;
import com.tencent.TIMCustomElem;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class ImExtUserInfo implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;

	/**
	 * Values compared against the type field (donate_type for gift and flame); ImMessageUtil and
	 * the builders below match on them.
	 */
	public static final String ENTER = "enter";

	public static final String QUIT = "quit";
	
	public static final String FORBID = "forbid";
	
	public static final String UNFORBID = "unforbid";

	public static final String NOTICE = "notice";

	public static final String LIKE = "like";

	public static final String DANMAKU = "danmaku";
	
    public static final String DONATE_TYPE_GIFT="gift";
	
	public static final String DONATE_TYPE_FLAME="flame";
	
	public static final String WIN_FB_GAME="win_fb_game";
	
	public static final String LIVE_EXCEPTION="live_error";
	
	public static final String ADD_ATTEND_FRIEND = "add_attend_friend";
	
	public static final String FLOAT_NOTICE="float_notice";
	
	//对聊-好友红包类型
	public static final String RED_PACK="redpack";
	
	public static final String MSG_CHAT_WEB="message_chat_web";
	
	public static final String DONATE = "donate";
	
	//主播红牌
	public static final String C_FORBID_LIVE = "c_red_card";
	
	//主播黄牌警告
	public static final String C_WARNING_LIVE = "c_yellow_card";
	
	//主播白牌
	public static final String C_WHITE_CARD = "c_white_card";
	
	//钻钻乐
	public static final String ZUAN_ZUAN_LE = "big_winner_game";
	
	//开宝箱
	public static final String FB_DRAW = "fb_draw";
	
	public static final String SHARE_LIVE = "share_live";
	
    //本人分享直播
	public static final String SHARE = "share";
	
    //发送者信息
    @Expose
	public UserInfo fromUser;
	
    @Expose
	public UserInfo toUser;
	
	@Expose
	public String type;
	
	@Expose
	public String donate_type;
	
	@Expose
	public int comboTime;
	
	@Expose
	public long seq;
	
	@Expose
	public int priority;
	
	@Expose
	public String resourceUrl;
	
	//前端展示类型：礼物名称
	@Expose
	public String giftName;
	
	@Expose
	public int num;
	
	@Expose
	public String data;
	
	@Expose
	public boolean isForbid;
	
	//前端展示类型：礼物图片地址
	@Expose
	public String giftPic;
	
	@Expose
	public long ticketAmount = 0;
	
	@Expose
	public String lsid;
	
	@Expose
	public List<UserInfo> toUsers;
	
	//主播信息
	@Expose
	public String anchorNickName;
	
	@Expose
	public int onlineCount;
	
	@Expose
	public int fansCount;
	
	/**
	 * 3000 remains when the payload omits lastDuration.
	 */
	@Expose
	public int lastDuration = 3000;
	
	@Expose
	public ImAsset asset;
	
	@Expose
	public ZuanzuanLe bigWinner;
	
	@Expose
	public ZuanzuanLe fbGame;
	
	@Expose
	public String forbidReason;
	
	@Expose
	public boolean isKicked;
	
	@Expose
	public long fireAmount;

	@Expose
	public UserFaceContent headUserFaces;
	
	@Expose
	public RedPack redpack;
	
	@Expose
	public OnLineMic mic;
	
	/**
	 * Builds an element with only fromUser and, if given, toUser. A failure during encoding is
	 * logged, and the element is then returned without data.
	 */
	public static TIMCustomElem getCustomExtElem(UserInfo toUser){
		TIMCustomElem customElem = new TIMCustomElem();
		try {
			JSONObject data = getUserBasicData(toUser);
			customElem.setData(data.toString().getBytes("utf-8"));
		}catch (Exception e) {
			LogUtil.e(e);
		}
		
		return customElem;
	}
	
	/**
	 * Same sender block with no target, plus type "notice" and the notice text under data.
	 */
	public static TIMCustomElem getCustomNoticeElem(String notice){
		TIMCustomElem customElem = new TIMCustomElem();
		try {
			JSONObject data = getUserBasicData(null);
			data.put("type", "notice");
			data.put("data",  notice);
			customElem.setData(data.toString().getBytes("utf-8"));
		} catch (Exception e) {
			LogUtil.e(e);
		}
		
		return customElem;
	}
	
	/**
	 * Adds the caller's type. For add_attend_friend it also sets a fixed data text, which
	 * ImMessageUtil.getMsgContent later shows as the preview.
	 */
	public static TIMCustomElem getFriendExtElem(String type, UserInfo toUser){
		TIMCustomElem customElem = new TIMCustomElem();
		try {
			JSONObject data = getUserBasicData(toUser);
			data.put("type", type);
			if (ADD_ATTEND_FRIEND.equals(type)) {
				data.put("data", "你们已互相关注了");
			}
			customElem.setData(data.toString().getBytes("utf-8"));
		} catch (Exception e) {
			LogUtil.e(e);
		}
		
		return customElem;
	}
	
	/**
	 * fromUser comes from the session's current user and is filled before toUser, which is added
	 * only when non-null. If no user is logged in, reading its fields throws; the exception is
	 * logged and an empty object is returned, so callers then add only type and data.
	 */
	private static JSONObject getUserBasicData(UserInfo toUser){
		JSONObject data = new JSONObject();	
		try {
			//用户基本信息 ，必需项
			UserInfo loginUser = Session.getInstance().getCurUserInfo();
			JSONObject fromUser = new JSONObject();
			fromUser.put("uid", loginUser.uid);
			fromUser.put("nickName", loginUser.nickName);
			fromUser.put("picAddress", loginUser.picAddress);
			data.put("fromUser", fromUser);
		
			if (toUser != null) {	
				//目标用户的基本信息
				JSONObject toUserInfo = new JSONObject();
				toUserInfo.put("uid", toUser.uid);
				toUserInfo.put("nickName", toUser.nickName);
				toUserInfo.put("picAddress", toUser.picAddress);
				data.put("toUser", toUserInfo);
			}
			
		}catch (Exception e) {
			LogUtil.e(e);
		}
		
		return data;
	}
	
	public boolean isCombo(){
		// True only for a gift donation with positive comboTime and seq. type "donate",
		// donate_type "gift", comboTime 3 and seq 1 gives true; donate_type "flame" gives false.
		return isLeftInGift()  && comboTime > 0 && seq > 0;
	}
	
	
	public boolean isLeftInGift(){
		return DONATE.equals(type) && DONATE_TYPE_GIFT.equals(donate_type);
	}
	
	/**
	 * 判断是否同一用户
	 * @param user
	 * @return
	 */
	public boolean isSameUser(UserInfo user) {
		// A missing or empty uid on either side counts as a different user, even when both are
		// empty.
		if (user == null ||  StringUtil.isNull(user.uid)
		    || fromUser == null || StringUtil.isNull(fromUser.uid)) {
			return false;
		}
		
		return fromUser.uid.equals(user.uid);
		
	}
	
	

}

/*
 * Describes a posted picture with its topic, description, size, remote URLs, social counters and
 * local publish tracking. Expose marks the fields Gson writes when it is set to exposed-only
 * serialization. getPic chooses which image source to show, and may consult the DynamicPicDao
 * store through DaoManager for pictures by the current user.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class DynamicPic implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;

	/**id*/
	public String did;
	/**话题id*/
	@Expose
	public String tid;
	/**描述*/
	@Expose
	public String desc;
	/**本地路径*/
	public String nativePic;
	/**远程url列表 高->低*/
	@Expose
	public List<String> picUrls;
	/**宽高比例*/
	@Expose
	public float ratio;
	/**图片宽*/
	@Expose
	public int width;
	/**图片高*/
	@Expose
	public int height;
	public int aliStatus;
	/**发布状态*/
	public int publishStatus;

	/**创建时间*/
	@Expose
	public long createTime;

	@Expose
	public Comment comment;
	
	@Expose
	public Anchor anchor;
	
	@Expose
	public boolean liked;
	@Expose
	public int likeCount;
	@Expose
	public int commentCount;
	@Expose
	public int scanCount;
	
	
	public final static int PUBLISH_SUCCESS = 0;
	public final static int PUBLISH_PROCESS = 1;
	public final static int PUBLISH_FAIL = 2;
	
	public int tryCount;

	public String uid;

	public DynamicPic() {
	}

	public DynamicPic(String did) {
		this.did = did;
	}

	/**
	 * This field-by-field constructor does not set picUrls, comment, anchor or the counters. Those
	 * stay at their defaults until assigned.
	 */
	public DynamicPic(String did, String tid, String desc, String nativePic,
			float ratio, int width, int height,int aliStatus,int publishStatus,long createTime,int tryCount,String uid) {
		this.did = did;
		this.tid = tid;
		this.desc = desc;
		this.nativePic = nativePic;
		this.ratio = ratio;
		this.width = width;
		this.height = height;
		this.aliStatus = aliStatus;
		this.publishStatus = publishStatus;
		this.createTime = createTime;
		this.tryCount = tryCount;
		this.uid = uid;
	}

	/**
	 * Tries sources in order. First this object's nativePic. Then, for the current user's own
	 * post, the stored record under key, but only if its local file still exists; that path is
	 * then cached in nativePic. Otherwise it uses picUrls[0], which the field note calls the
	 * highest-quality URL, or an empty string when the list is empty.
	 */
	public String getPic(String key){
		if(StringUtil.isNotNull(nativePic)){
			return nativePic;
		}
		if(anchor != null && Session.getInstance().isCurrentUser(anchor.uid)){
			DynamicPic dp = ((DynamicPicDao) DaoManager.getInstance().getDao(DynamicPic.class)).load(key);
			if(dp != null && StringUtil.isNotNull(dp.nativePic) && (new File(dp.nativePic)).exists()){
				nativePic = dp.nativePic;
				return nativePic;
			}
		}
		return CommonUtil.isEmpty(picUrls)?"":picUrls.get(0);
	}
}

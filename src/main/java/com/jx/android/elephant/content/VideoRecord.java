/*
 * Holds one recorded video draft, keeping its music, topics and poster paths in two forms: an
 * object or list field and a JSON string field. getMusicJson, getTopicJson and getPosterPathJson
 * serialize the object or list field. getMusic, getTopics and getPosterPaths parse the JSON string
 * field. So each direction reads the other form, and nothing here copies one field into its
 * partner.
 */
package com.jx.android.elephant.content;

import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.store.model.Music;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频数据
 */
public class VideoRecord extends BaseMedia {
    /** 封面图片 */
    public String imgUrl;
    /** wid uid建议两者之一必输 */
    public String wid;
    /** 背景音乐 -- json */
    public String musicJson;
    /** 背景音乐 */
    public Music music;
    /** 稿件唯一标识：1-500，对应服务器唯一(判断视频连续录制确定视频先后顺序)*/
    public long sequenceId;
    /** 话题列表 */
    public List<Topic> topics;
    /** 话题列表 -- json */
    public String topicJson;
    /** 视频封面图标题 */
    public String coverText;
    /** 最后修改时间 */
    public long modifyTime;
    /** 视频合成的path */
    public String draftPath;
    /** 封面图文件的本地地址 */
    public List<String> posterPaths;
    /** 封面图文件的本地地址 --json */
    public String postPathJs;
    @Deprecated
    public String uid;
    /** 记录景别的选择时间，方便分析景别与上传效果. x_1_2_3_4 */
    public String videoSize;
    /** 被选择的时间（毫秒），对应合成的标准时间 */
    public long selectTime;
    
    public boolean isSaveToLocal;

    public VideoRecord() {
    }

    /**
     * Fills only the string forms (musicJson, topicJson, postPathJs), so music, topics and
     * posterPaths stay null after this constructor. The parsing getters are the way to read those
     * values back. title, duration, type, path, shootingTime, width, height and md5 are fields
     * inherited from BaseMedia.
     */
    public VideoRecord(String draftPath, String uid, String wid, String title, String imgUrl, long duration,
            String videoSize, String type, String musicJson,
            String path, long shootingTime, String coverText,
            String topicJson, int width, int height, long modifyTime, long selectTime, String postPathJs, String md5) {
        super();
        this.uid = uid;
        this.wid = wid;
        this.title = title;
        this.imgUrl = imgUrl;
        this.duration = duration;
        this.videoSize = videoSize;
        this.type = type;
        this.musicJson = musicJson;
        this.path = path;
        this.shootingTime = shootingTime;
        this.draftPath = draftPath;
        this.coverText = coverText;
        this.topicJson = topicJson;
        this.width = width;
        this.height = height;
        this.modifyTime = modifyTime;
        this.selectTime = selectTime;
        this.postPathJs = postPathJs;
        this.md5 = md5;
    }

    /**
     * Serializes the music object, not the musicJson field. A null music gives an empty string, so
     * a caller storing the result gets "" rather than null.
     */
    public String getMusicJson() {
        if (music != null) {
            return JsonUtil.toJson(music);
        }
        return "";
    }
    
    /**
     * Parses musicJson again on every call and returns null when musicJson is null or empty.
     */
    public Music getMusic() {
        if (StringUtil.isNotNull(musicJson)) {
            return JsonUtil.fromJson(musicJson, Music.class);
        }
        return null;
    }

    /**
     * An empty list and a null list both give "", so the two cannot be told apart once stored.
     */
    public String getTopicJson() {
        if (!CommonUtil.isEmpty(topics)) {
            return JsonUtil.toJson(topics);
        }
        return "";
    }

    public String getPosterPathJson() {
        if (!CommonUtil.isEmpty(posterPaths)) {
            return JsonUtil.toJson(posterPaths);
        }
        return "";
    }

    /**
     * The local variable shadows the field, so this method never reads or sets the posterPaths
     * field. It starts from an empty list, so a null or empty postPathJs yields an empty list. The
     * anonymous TypeToken carries the generic List<String> type to the parser.
     */
    public List<String> getPosterPaths() {
        List<String> posterPaths = new ArrayList<>();
        if (StringUtil.isNotNull(postPathJs)) {
            posterPaths = JsonUtil.fromJsonToList(postPathJs, new TypeToken<List<String>>() {
            }.getType());
        }

        return posterPaths;
    }
    
    /**
     * Same pattern as getPosterPaths: parses topicJson into a list of Topic and returns an empty
     * list when topicJson is null or empty, without touching the topics field.
     */
    public List<Topic> getTopics() {
        List<Topic> topics = new ArrayList<>();
        if (StringUtil.isNotNull(topicJson)) {
            topics = JsonUtil.fromJsonToList(topicJson, new TypeToken<List<Topic>>() {
            }.getType());
        }

        return topics;
    }

}

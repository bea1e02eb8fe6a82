/*
 * Serializable description of one upload: local path, type code, position, flags and URL fields;
 * it is carried in Handler message bundles.
 */
package com.jx.android.elephant.upload.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Description: 上传视频对象
 */
public class UploadLiveData implements Serializable {
    private static final long serialVersionUID = 5856278089705568718L;

    /**
     * Type codes: the token request gives codes 0 to 3 their own names and maps all others to
     * image, and UPLOAD_SNAP alone selects .mp4.
     */
    public static int UPLOAD_OTHER = 0;
    public static int UPLOAD_LIVE_POSTER = 1;
    public static int UPLOAD_SNAP = 2;
    public static int UPLOAD_ALBUM = 3;
    public static int UPLOAD_SFZ_BACK = 4;
    public static int UPLOAD_SFZ_FRONT = 5;
    public static int UPLOAD_PLATFORM = 6;
    public static int UPLOAD_PLATFORM_VIDEO = 7;
    public static int UPLOAD_ZHIZHAO = 8;

    public String url;

    @Expose
    public String bigUrl;

    @Expose
    public String smallUrl;

    public String path;
    public boolean isLast;
    public int pos;
    /**
     * When this is 1, the token request adds data=1.
     */
    public int data;
    public boolean success;
    public String wid;
    public int type;
    @Expose
    public String msg;


}

/*
 * Builds the map of common client fields sent with a POST, plus a signature: ts is the current
 * time in seconds and ak is computed from it, the device sid, platform, version, client tag,
 * package name and the URL's path. Unlike ParamBuilder, it adds no isWifi or lhNum entry.
 */
package com.jx.android.elephant.config;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.BullApplication;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Description : POST头信息
 */
public class PostParams {

    /**
     * 请求下拉 or 加载更多
     */
    public static final int REQUEST_FIRST = 1;
    public static final int REQUEST_MORE = 2;

    public final static String SID = "sid";
    /**
     * 请求鉴权
     */
    public static final String TS = "ts";
    public static final String AK = "ak";

    /**
     * 标识用户
     */
    public static final String UID = "uid";
    public static final String PARTNER = "partner";
    public static final String PLATFORM = "platform";
    public static final String APP_NAME = "appName";
    public static final String APP_VERSION = "appVersion";
    public static final String PHONE_OS_VERSION = "osVersion";
    public static final String PHONE_MODEL = "model";
    public static final String PHONE_BRAND = "brand";
    public static final String PHONE_IS_WIFI = "isWifi";
    public static final String APP_LAUNCH_NUM = "lhNum";

    /**
     * A new map is built on each call, so ts and ak are fresh every time.
     */
    public static ArrayMap<String, String> getPostParams(String url) {
        String packageName = BullApplication.getInstance().getPackageName();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put(PostParams.PLATFORM, Config.PLATFORM);
        map.put(PostParams.APP_NAME, Config.CLIENT_TAG);
        map.put(PostParams.SID, DeviceUtil.getMacAddress());
        UserInfo user = Session.getInstance().getCurUserInfo();
        if (user != null && !user.isSidUser()) {
            map.put(PostParams.UID, user.uid);
        }
        try {
            // Only the path is signed: a url with path /a/b and query x=1 gives /a/b, with no host
            // or query. A malformed url jumps to the catch and skips every field below, so the map
            // then holds only platform, appName, sid and possibly uid.
            String urlPath = new URL(url).getPath();
            map.put(PostParams.PARTNER, Config.PARTNER_ID);
            map.put(PostParams.APP_VERSION, BullApplication.getInstance().getVersionName());
            map.put(PostParams.PHONE_BRAND, Build.BRAND);
            map.put(PostParams.PHONE_MODEL, Build.MODEL);
            map.put(PostParams.PHONE_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));

            // Milliseconds are cut down to whole seconds, e.g. 12345678 ms gives 12345; the same
            // ts feeds the ak below, so the two entries agree.
            long ts = System.currentTimeMillis() / 1000;
            map.put(PostParams.TS, String.valueOf(ts));
            map.put(PostParams.AK, CoreUtil.as(ts, DeviceUtil.getMacAddress(), Config.PLATFORM, Config.getVn(), Config.CLIENT_TAG, packageName, urlPath));
        } catch (MalformedURLException e) {
            LogUtil.e(e);
        }


        return map;
    }
}

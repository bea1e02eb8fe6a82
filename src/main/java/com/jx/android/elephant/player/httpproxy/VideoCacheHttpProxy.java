/*
 * Wraps one lazily built local HTTP proxy cache server that stores played videos under
 * "video_cache" in the session root path. getProxyUrl tags the source URL with "&videoId=<id>", so
 * DPFileNameGenerator names each cached file by the video id alone. getCachedPath and
 * clearDefaultCache then find files by that same id under the shared cache folder. Every path
 * helper goes through getCachePath, which recreates the folder when it is missing.
 */
package com.jx.android.elephant.player.httpproxy;

import android.text.TextUtils;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.jx.android.elephant.BullApplication;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;

/**
 * 视频缓存组件
 * </br>
 * 对视频做本地缓存
 *
 */
public class VideoCacheHttpProxy {

    /**
     * Fixed once at class load; helpers append file names directly to it, which relies on the
     * trailing slash.
     */
    private static final String CACHE_PATH = Session.getInstance()
            .getRootPath() + "/video_cache/";
    private static VideoCacheHttpProxy instance;

    private HttpProxyCacheServer proxyServer;

    private VideoCacheHttpProxy() {

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static VideoCacheHttpProxy getInstance() {
        if (instance == null) {
            instance = new VideoCacheHttpProxy();
        }
        return instance;
    }

    /**
     * 从缓存里获取URL
     *
     * @param url     原始URL
     * @param videoid 视频的ID
     */
    public String getProxyUrl(String url, String videoid) {
        // The id becomes the cache file name, so both values are required; empty input yields null
        // instead of a proxy URL.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(videoid)) {
            return null;
        }
        String proxyUrl = getProxy().getProxyUrl(concatUrl(url, videoid));
        LogUtil.d("--proxy url: "+proxyUrl);
        return proxyUrl;
    }

    /**
     * 通过filename获取路径
     */
    public static String getCachedPath(String filename) {
        // filename is the video id used by concatUrl; null means no finished file with that name
        // exists.
        File file = new File(getCachePath() + filename);
        if (file != null && file.exists()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * Recreates the folder when it is missing, for example after clearAllDefaultCache, so later
     * writes have a directory.
     */
    public static String getCachePath() {
        File path = new File(CACHE_PATH);
        if (!path.exists()) {
            path.mkdirs();
        }
        return CACHE_PATH;
    }

    @Deprecated
    private void registerCacheListener(String url,String videoid, CacheListener listener) {
        getProxy().registerCacheListener(listener, concatUrl(url, videoid));
    }

    @Deprecated
    private void unregisterCacheListener(CacheListener listener) {
        getProxy().unregisterCacheListener(listener);
    }

    /**
     * url is passed through unchanged, so callers should pass the same tagged URL they got from
     * concatUrl for the listener to match.
     */
    public void registerCacheListener(CacheListener listener,String url){
        getProxy().registerCacheListener(listener,url);
    }

    public void unregisterCacheListener(CacheListener listener,String url){
        getProxy().unregisterCacheListener(listener, url);
    }

    public void clearAllDefaultCache(){
        // Deletes the whole folder and then recreates it empty, so the proxy still has a directory
        // to write into.
        FileHelper.delete(getCachePath());
        FileHelper.mkDirs(getCachePath());
    }

    /**
     * 删除指定的缓存
     */
    public void clearDefaultCache(String filename){
        // Removes both the in-progress file with the ".download" suffix and the completed file for
        // that id.
        FileHelper.delete(getCachePath() + filename + ".download");
        FileHelper.delete(getCachePath() + filename);
    }

    /**
     * 拼接参数
     * videoId=${videoId}
     *
     * @param url     url
     * @param videoid 视频ID(唯一ID)
     */
    public String concatUrl(String url, String videoid) {
        // Joined with "&", the marker that DPFileNameGenerator searches for; a null videoid throws
        // here.
        return url.concat("&videoId=").concat(videoid);
    }

    private HttpProxyCacheServer newProxy() {
        File file = new File(getCachePath());
        if (!file.exists()) {
            file.mkdirs();
        }
        // The cache is capped at 256 * 1024 * 1024 = 268435456 bytes, and files are named by id so
        // they match getCachedPath lookups.
        return new HttpProxyCacheServer.Builder(
                BullApplication.getInstance())
                .maxCacheSize(256 * 1024 * 1024).fileNameGenerator(new DPFileNameGenerator())
                .cacheDirectory(file).build();
    }

    private HttpProxyCacheServer getProxy() {
        HttpProxyCacheServer temp;
        // The server is built only on first use, so the cache folder and application context are
        // needed only from then on.
        if (proxyServer == null) {
            temp = newProxy();
            proxyServer = temp;
        } else {
            temp = proxyServer;
        }
        return temp;
    }
}

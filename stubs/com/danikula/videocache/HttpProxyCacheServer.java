// Stand-in for the videocache library's HttpProxyCacheServer: hands back the original URL, caches nothing.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the videocache library's HttpProxyCacheServer, without a proxy or a cache: getProxyUrl hands back
 * the URL it is given, which plays the same source; listeners are kept per URL, but no cache ever fills, so none
 * is called.
 */
public class HttpProxyCacheServer {

    private final Map<String, List<CacheListener>> mListeners = new HashMap<>();

    private HttpProxyCacheServer() {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public synchronized void registerCacheListener(CacheListener cacheListener, String url) {
        List<CacheListener> listeners = mListeners.get(url);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(url, listeners);
        }
        if (!listeners.contains(cacheListener)) {
            listeners.add(cacheListener);
        }
    }

    public synchronized void unregisterCacheListener(CacheListener cacheListener, String url) {
        List<CacheListener> listeners = mListeners.get(url);
        if (listeners != null) {
            listeners.remove(cacheListener);
            if (listeners.isEmpty()) {
                mListeners.remove(url);
            }
        }
    }

    public synchronized void unregisterCacheListener(CacheListener cacheListener) {
        for (String url : new ArrayList<>(mListeners.keySet())) {
            unregisterCacheListener(cacheListener, url);
        }
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder cacheDirectory(File file) {
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}

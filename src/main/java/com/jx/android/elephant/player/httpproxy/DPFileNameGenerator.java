/*
 * Derives cache file names from proxied URLs, keeping only the text after the last "&videoId="
 * marker, or the whole URL when it is absent.
 */
package com.jx.android.elephant.player.httpproxy;

import com.danikula.videocache.file.FileNameGenerator;

/**
 * 自定义文件命名
 * </br>
 * 以URL中"&videoId="之后的部分作为文件名
 */
class DPFileNameGenerator implements FileNameGenerator {

    public DPFileNameGenerator() {
    }

    public String generate(String url) {

        int start = url.lastIndexOf("&videoId=");
        if(start != -1){
            url = url.substring(start + 9);
        }
        return url;
    }
}

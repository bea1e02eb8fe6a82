// Stand-in for the GDT ad SDK's ContentData (a news/video content item); no item is ever served.
package com.qq.e.ads.contentad;

import android.view.View;

import java.util.List;

public interface ContentData extends ContentAdData {

    String getTitle();

    int getRuntime();

    int getPlayCount();

    List<String> getImages();

    void onExpouse(View view);

    void onClick(View view);
}

// Stand-in for the Baidu ad SDK's NativeResponse (one native ad); no ad is ever served.
package com.baidu.mobad.feeds;

public interface NativeResponse {

    String getTitle();

    String getDesc();

    String getImageUrl();
}

// Stand-in for the GDT ad SDK's NativeADDataRef (one native ad); no ad is ever served.
package com.qq.e.ads.nativ;

public interface NativeADDataRef {

    String getTitle();

    String getDesc();

    String getImgUrl();
}

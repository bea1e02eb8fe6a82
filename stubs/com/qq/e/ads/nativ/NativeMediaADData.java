// Stand-in for the GDT ad SDK's NativeMediaADData (one native video ad); no ad is ever served.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeMediaADData {

    String getTitle();

    String getDesc();

    String getImgUrl();

    void onExposured(View view);

    void onClicked(View view);
}

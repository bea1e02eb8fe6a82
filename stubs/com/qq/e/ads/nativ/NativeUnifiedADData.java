// Stand-in for the GDT ad SDK's NativeUnifiedADData (one unified native ad); no ad is ever served.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public interface NativeUnifiedADData {

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams adLogoParams,
            List<View> clickViews);

    void setNativeAdEventListener(NativeADEventListener listener);
}

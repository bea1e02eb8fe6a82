// Stand-in for the GDT ad SDK's SplashADListener.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {

    void onNoAD(AdError error);

    void onADTick(long millisUntilFinished);

    void onADPresent();

    void onADClicked();

    void onADDismissed();

    void onADExposure();
}

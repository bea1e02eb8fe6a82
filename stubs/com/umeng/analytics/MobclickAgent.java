// Stand-in for the Umeng analytics SDK's MobclickAgent: every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_ANALYTICS_OEM
    }

    public static class UMAnalyticsConfig {

        public UMAnalyticsConfig(Context context, String appKey, String channelId, EScenarioType type,
                boolean isCrashEnable) {
        }
    }

    public static void setCatchUncaughtExceptions(boolean enable) {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    /**
     * Ignores the config and starts nothing, unlike the real agent, which starts analytics with
     * it.
     */
    public static void startWithConfigure(UMAnalyticsConfig config) {
    }
}

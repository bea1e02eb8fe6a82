/*
 * Runs one-time system setup from a Context: file paths, screen metrics, a repeating flush alarm
 * and a pooled background task, then the ad config with isExpired false. setAdConfig is public as
 * well, so it can be called again later with true.
 */
package com.jx.android.elephant.config;

import android.content.Context;

import com.jx.android.elephant.components.PoolManager;
import com.jx.android.elephant.components.SensitiveWordManager;
import com.jx.android.elephant.utils.AppAdUtil;
import com.jx.android.elephant.utils.EventFlushService;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.polling.AlarmSigner;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * Description :  系统基础配置
 */
public class Settings {

    /**
     * 初始化
     */
    public static void sysInit(Context context) {
        FileHelper.checkRootPath();
        FileHelper.init();
        ScreenUtil.setDisplay(context);
        registFlushEvents(context);
        initAsyncTask();

        setAdConfig(false);
    }

    public static void setAdConfig(boolean isExpired) {
        // Does nothing when ads are off in Config; otherwise it loads flow ad data before
        // initConfig.
        if (Config.AD_OPENED) {
            AppAdUtil.getInstance().loadFlowAdData();
            AppAdUtil.getInstance().initConfig(isExpired);
        }
    }


    /**
     * 每五分钟刷一次local events
     */
    private static void registFlushEvents(final Context context) {
        // The first run comes 5*60*1000 = 300000 ms from now, and it then repeats every 300000 ms.
        AlarmSigner.getInstance(context).setAlarmTimeForService(EventFlushService.class, System.currentTimeMillis() + 5 * 60 * 1000, 5 * 60 * 1000);
    }

    private static void initAsyncTask() {
        // Both steps run in one pooled task, so the word-file refresh finishes before sent events
        // are cleaned.
        PoolManager.executeTask(() -> {
            SensitiveWordManager.getInstance().refreshSensitiveWordFile();
            LdwEventDao eventDao = (LdwEventDao) DaoManager.getInstance().getDao(LdwEvent.class);
            eventDao.cleanBySend();
        });
    }
}

/*
 * Two independent environment checks: checkByPrivateFilePath tests whether the files directory
 * sits at a standard per-app data path, and xposedHooked counts how many of three probes find the
 * Xposed framework. Neither keeps state, and each handles its own errors by returning false or by
 * not counting that probe.
 */
package com.jx.android.elephant.components;

import android.content.Context;

import com.belvilor.android.framework.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.regex.Pattern;

/**
 * 虚拟环境（多开/分身容器）及 Xposed 检测
 */
public class VirtualApkChecker {

    private static final String XPOSED_BRIDGE = "de.robv.android.xposed.XposedBridge";

    /**
     * 私有目录检测：正常安装时 files 目录位于系统为本应用分配的数据目录下，
     * 在虚拟容器中运行时则位于宿主应用的目录里
     *
     * @return true 代表私有目录不在系统分配的位置
     */
    public boolean checkByPrivateFilePath(Context context) {
        try {
            File filesDir = context.getFilesDir();
            // With no files directory, or on any exception below, the check reports false, the
            // same answer as for a standard path.
            if (filesDir == null) {
                return false;
            }
            // Quoting makes the dots in the package name match literally rather than as any
            // character.
            String pkg = Pattern.quote(context.getPackageName());
            // Accepted prefixes are /data/data, /data/user/<n> and /mnt/expand/<volume>/user/<n>,
            // each followed directly by the package name and files, with an optional trailing
            // slash. Example for package a.b: /data/user/0/a.b/files matches, while
            // /data/data/other.app/virtual/a.b/files does not.
            Pattern normal = Pattern.compile("^(/data/data|/data/user/\\d+|/mnt/expand/[^/]+/user/\\d+)/" + pkg + "/files/?$");
            return !normal.matcher(filesDir.getAbsolutePath()).matches();
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * Xposed 检测：框架类可加载、调用栈中有框架、进程映射中有框架 jar，各算一项
     *
     * @return 命中的项数，0 代表未检测到
     */
    public int xposedHooked() {
        int hits = 0;
        try {
            // Any Throwable, including ClassNotFoundException when the class is absent, leaves
            // this probe uncounted.
            ClassLoader.getSystemClassLoader().loadClass(XPOSED_BRIDGE);
            hits++;
        } catch (Throwable ignored) {
        }
        // Walks the stack of the current call; however many framework frames appear, this probe
        // adds at most one.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (element.getClassName().startsWith("de.robv.android.xposed")) {
                hits++;
                break;
            }
        }
        File maps = new File("/proc/self/maps");
        // When the maps file cannot be read, this probe is skipped without counting.
        if (maps.canRead()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(maps));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only the first matching line counts, so the total across the three probes is
                    // 0 to 3.
                    if (line.contains("XposedBridge.jar")) {
                        hits++;
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return hits;
    }
}

/*
 * Bound service that answers whether the device looks like an emulator. onBind hands out one
 * IEmulatorCheck.Stub, and each isEmulator call, local or from another process, runs checkBuild.
 * checkBuild lowercases the Build fields and returns true on the first known emulator marker in
 * fingerprint, model, manufacturer, brand with device, product or hardware.
 */
package com.jx.android.elephant.components;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.jx.android.elephant.IEmulatorCheck;

/**
 * 模拟器检测服务：绑定后通过 IEmulatorCheck.isEmulator() 给出结论，依据设备的 Build 信息
 */
public class EmulatorCheckService extends Service {

    /**
     * One Stub per service instance, returned by every onBind; its isEmulator recomputes the
     * checks on each call instead of caching a result.
     */
    private final IEmulatorCheck.Stub mBinder = new IEmulatorCheck.Stub() {
        @Override
        public boolean isEmulator() {
            return checkBuild();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * 官方模拟器、Genymotion 等常见模拟器的 Build 特征
     */
    static boolean checkBuild() {
        // Lowercasing first makes every match below case-insensitive; a null field becomes the
        // empty string, which satisfies none of the tests because every pattern is non-empty.
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        // A generic brand counts only together with a generic device; every other marker is enough
        // alone. Example: a PRODUCT of sdk_gphone_x86 returns true through startsWith("sdk_") even
        // if no other field matches.
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || manufacturer.contains("genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || product.equals("google_sdk")
                || product.startsWith("sdk_")
                || product.equals("sdk")
                || product.contains("vbox86")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || hardware.contains("vbox86");
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase();
    }
}

/*
 * Manages the working folders for video editing and shooting under FileHelper.getSnapDir(), and
 * builds file paths inside them. The snap, temp and shoot folders are deleted and recreated by
 * their init methods. The draft and resource folders are only created when missing, so their
 * contents survive. The path builders append an id and an extension, and create the folder first
 * except for generalSnapVideoUrl.
 */
package com.jx.android.elephant.snap;

import com.jx.android.elephant.utils.SdkLevelUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.io.File;

public class SnapHandler {
    /**
     * Computed once, when the class loads, from the snap dir at that moment.
     */
    public static String SNAP_PATH = FileHelper.getSnapDir() + "snap/";
    public static String TEMP_PATH = FileHelper.getSnapDir() + "temp/";
    public static String SNAP_DRAFT = FileHelper.getSnapDir() + "draft/";
    public static String SHOOT_PATH = FileHelper.getSnapDir() + "shoot/";
    public static String SNAP_RESOURCE_PATH = FileHelper.getSnapDir() + ".resource/";

    /**
     * Clears snap and temp but keeps the resource folder. Callers must not hold files in snap or
     * temp across this call.
     */
    public static void initVideoEditDir(){
        initSnapDir();
        initTempDir();
        initResourceDir();
    }

    private static void initSnapDir() {
        FileHelper.delete(SNAP_PATH);
        File file = new File(SNAP_PATH);
        file.mkdirs();
    }

    private static void initResourceDir(){
        File file = new File(SNAP_RESOURCE_PATH);
        if (!file.exists()){
            file.mkdirs();
        }
    }

    public static void initTempDir() {
        FileHelper.delete(TEMP_PATH);
        File file = new File(TEMP_PATH);
        file.mkdirs();
    }

    public static void initDraftDir() {
        File file = new File(SNAP_DRAFT);
        if (!file.exists()){
            file.mkdirs();
        }
    }

    public static void initShootDir(){
        FileHelper.delete(SHOOT_PATH);
        File file = new File(SHOOT_PATH);
        file.mkdirs();
    }

    /**
     * Unlike the other builders, this does not create SNAP_PATH, so it relies on initSnapDir or
     * generalSnapImgUrl having run.
     */
    public static String generalSnapVideoUrl(String videoId){
        return SNAP_PATH + videoId + ".mp4";
    }

    public static String generalSnapImgUrl(String imgId){
        File file = new File(SNAP_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return SNAP_PATH + imgId + ".jpg";
    }

    public static String generalShootImgUrl(String imgId){
        File file = new File(SHOOT_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return SHOOT_PATH + imgId + ".jpg";
    }

    public static String generalShootVideoUrl(String videoId){
        File file = new File(SHOOT_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return SHOOT_PATH + videoId + ".mp4";
    }

    /**
     * 录制时是否使用硬编码
     */
    public static boolean hardwareAble(){
        // Needs all three conditions: KitKat or later, "sp_record_hardware" true (the default),
        // and "flag_switch_hard_code" false (the default). With defaults on KitKat this gives
        // true, and setting either pref the other way gives false.
        return SdkLevelUtil.isKitKatOrLater() && PrefsUtil.getCommonBooleanPrefs("sp_record_hardware", true) &&  !PrefsUtil.getCommonBooleanPrefs("flag_switch_hard_code", false);

    }


}

/*
 * Holds the state of one lock-pattern screen. Each validate call or server reply sets isOk and
 * mMessage, which the caller then reads through isOk and getMessage. mTmpPwd holds the first
 * drawing during setting. Only initPwdSetting clears it, so after a mismatch the next drawing is
 * compared with that same first one. The confirmed pattern goes only to the listener; the helper
 * keeps no confirmed pattern of its own.
 */
package com.jx.android.elephant.utils;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;

import java.util.List;

/**
 * 解锁图案：设置时需连续两次画出同一图案（至少 4 个点），校验时把画出的图案交给服务端比对。
 * 图案以所经过格子的编号（0-8）依次连成的字符串表示，设置和校验用同一种表示。
 */
public class PatternHelper {

    private static final int MIN_POINT_COUNT = 4;

    public interface LockSettingListener {
        void lockPwdSetting(String pwd);

        void updateLockPwd(String pwd);

        void checkLockPwd(String pwd);
    }

    private LockSettingListener mListener;
    /**
     * On a confirmed match, true calls updateLockPwd instead of lockPwdSetting.
     */
    private boolean isUpdate;
    private String mTmpPwd;
    private String mMessage;
    private boolean isOk;

    public PatternHelper(LockSettingListener listener, boolean isUpdate) {
        this.mListener = listener;
        this.isUpdate = isUpdate;
    }

    /**
     * 设置：第一次记下图案，第二次与之比对，一致时交给 lockPwdSetting（修改时为 updateLockPwd）
     */
    public void validateForSetting(List<Integer> ids) {
        // A 3-point drawing stops here, and any stored first drawing is kept.
        if (ids == null || ids.size() < MIN_POINT_COUNT) {
            isOk = false;
            mMessage = getString(R.string.lock_pattern_too_short, MIN_POINT_COUNT);
            return;
        }
        String pwd = convert(ids);
        // The first valid drawing only gets stored; isOk is true because nothing has failed yet.
        if (mTmpPwd == null) {
            mTmpPwd = pwd;
            isOk = true;
            mMessage = getString(R.string.lock_pattern_draw_again);
            return;
        }
        // mTmpPwd stays set after a match, so a later matching drawing calls the listener again.
        if (mTmpPwd.equals(pwd)) {
            isOk = true;
            mMessage = getString(R.string.lock_pattern_set_ok);
            if (mListener != null) {
                if (isUpdate) {
                    mListener.updateLockPwd(pwd);
                } else {
                    mListener.lockPwdSetting(pwd);
                }
            }
        } else {
            isOk = false;
            mMessage = getString(R.string.lock_pattern_not_same);
        }
    }

    /**
     * 校验：图案交给 checkLockPwd，由服务端判断是否正确
     */
    public void validateForChecking(List<Integer> ids) {
        if (ids == null || ids.size() < MIN_POINT_COUNT) {
            isOk = false;
            mMessage = getString(R.string.lock_pattern_too_short, MIN_POINT_COUNT);
            return;
        }
        isOk = true;
        mMessage = getString(R.string.lock_pattern_checking);
        if (mListener != null) {
            mListener.checkLockPwd(convert(ids));
        }
    }

    /**
     * 服务端判定图案错误
     *
     * @param remainTimes 剩余可尝试次数，小于 0 表示未知
     */
    public void checkLockPwdFail(int remainTimes) {
        isOk = false;
        // 2 gives the remain message with 2, 0 gives the no-more message, and -1 gives the plain
        // wrong message.
        if (remainTimes > 0) {
            mMessage = getString(R.string.lock_pattern_wrong_remain, remainTimes);
        } else if (remainTimes == 0) {
            mMessage = getString(R.string.lock_pattern_wrong_no_more);
        } else {
            mMessage = getString(R.string.lock_pattern_wrong);
        }
    }

    /**
     * 重新开始设置：需再画两次
     */
    public void initPwdSetting() {
        mTmpPwd = null;
        isOk = true;
        mMessage = getString(R.string.lock_pattern_draw_new);
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isOk() {
        return isOk;
    }

    /**
     * [0, 4, 8, 5] becomes "0485"; with cells 0-8, each id adds exactly one digit.
     */
    private static String convert(List<Integer> ids) {
        StringBuilder builder = new StringBuilder();
        for (Integer id : ids) {
            builder.append(id);
        }
        return builder.toString();
    }

    private static String getString(int resId, Object... args) {
        return BullApplication.getInstance().getString(resId, args);
    }
}

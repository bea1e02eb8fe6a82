package com.jx.android.elephant.snap.shoot;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.LogUtil;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.util.Arrays;
import java.util.Formatter;

import kotlin.Metadata;
import android.support.annotation.NonNull;

@Metadata(k = 1, mv = {1, 1, 10}, bv = {1, 0, 2}, d1 = "\0@\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0007\n\0\n\u0002\u0010\b\n\u0002\u0010\t\n\u0002\b\u0004\n\u0002\u0010\u0011\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\u0018\u00002\u00020\u0001B\u0007\b\u0016\u00a2\u0006\u0002\u0010\u0002B\u000f\b\u0016\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\u0002\u0010\u0005J\u000e\u0010\t\u001a\u00020\u00002\u0006\u0010\n\u001a\u00020\u000bJ\u000e\u0010\t\u001a\u00020\u00002\u0006\u0010\f\u001a\u00020\rJ\u000e\u0010\t\u001a\u00020\u00002\u0006\u0010\f\u001a\u00020\u000eJ\u000e\u0010\t\u001a\u00020\u00002\u0006\u0010\n\u001a\u00020\u0004J\u000e\u0010\u000f\u001a\u00020\u00002\u0006\u0010\n\u001a\u00020\u0004J\u000e\u0010\u0010\u001a\u00020\u00002\u0006\u0010\n\u001a\u00020\u0004J'\u0010\u0011\u001a\u00020\u00002\u0006\u0010\n\u001a\u00020\u00042\u0012\u0010\u0012\u001a\n\u0012\u0006\b\u0001\u0012\u00020\u00010\u0013\"\u00020\u0001\u00a2\u0006\u0002\u0010\u0014J\u0006\u0010\u0015\u001a\u00020\u0016R\u0016\u0010\u0006\u001a\n\u0018\u00010\u0007j\u0004\u0018\u0001`\bX\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u0017", d2 = {"Lcom/jx/android/elephant/snap/shoot/FFmpegCmdBuilder;", "", "()V", "cmdStr", "", "(Ljava/lang/String;)V", "cmdSb", "Ljava/lang/StringBuilder;", "Lkotlin/text/StringBuilder;", "addParam", "str", "", "data", "", "", "addParam4Mark", "addParam4Space", "addParamFormat", "args", "", "(Ljava/lang/String;[Ljava/lang/Object;)Lcom/jx/android/elephant/snap/shoot/FFmpegCmdBuilder;", "execute", "", "app_release"})
public final class FFmpegCmdBuilder {
    private java.lang.StringBuilder cmdSb;
    
    @NonNull
    public final com.jx.android.elephant.snap.shoot.FFmpegCmdBuilder addParam(@NonNull
    java.lang.String str) {
        cmdSb.append(str);
        return this;
    }
    
    @NonNull
    public final com.jx.android.elephant.snap.shoot.FFmpegCmdBuilder addParam(int data) {
        cmdSb.append(data);
        return this;
    }
    
    @NonNull
    public final com.jx.android.elephant.snap.shoot.FFmpegCmdBuilder addParam(float data) {
        cmdSb.append(data);
        return this;
    }
    
    @NonNull
    public final com.jx.android.elephant.snap.shoot.FFmpegCmdBuilder addParam(long data) {
        cmdSb.append(data);
        return this;
    }
    
    @NonNull
    public final com.jx.android.elephant.snap.shoot.FFmpegCmdBuilder addParamFormat(@NonNull
    java.lang.String str, @NonNull
    java.lang.Object... args) {
        cmdSb.append(" ");
        cmdSb.append(new Formatter().format(str, Arrays.copyOf(args, args.length)).toString());
        cmdSb.append(" ");
        return this;
    }
    
    @NonNull
    public final com.jx.android.elephant.snap.shoot.FFmpegCmdBuilder addParam4Space(@NonNull
    java.lang.String str) {
        cmdSb.append(" ");
        cmdSb.append(str);
        cmdSb.append(" ");
        return this;
    }
    
    @NonNull
    public final com.jx.android.elephant.snap.shoot.FFmpegCmdBuilder addParam4Mark(@NonNull
    java.lang.String str) {
        cmdSb.append(" \"");
        cmdSb.append(str);
        cmdSb.append("\" ");
        return this;
    }
    
    // Runs the built command; true when FFmpeg returns 0. The command is logged only while logging is on.
    public final boolean execute() {
        boolean success = true;
        if (Config.LOG_CLOSED) {
            if (UtilityAdapter.FFmpegRun("", cmdSb.toString()) != 0) {
                success = false;
            }
        } else {
            int result = UtilityAdapter.FFmpegRun("", cmdSb.toString());
            LogUtil.d(new StringBuilder().append("----run ffmpeg: ").append(result).append(" cmd ").append(cmdSb.toString()).toString());
            if (result != 0) {
                success = false;
            }
        }
        return success;
    }
    
    public FFmpegCmdBuilder(@NonNull
    java.lang.String cmdStr) {
        super();
        cmdSb = new StringBuilder(cmdStr);
    }
    
    public FFmpegCmdBuilder() {
        super();
        cmdSb = new StringBuilder("ffmpeg");
    }
}

/*
 * Extends IjkVideoView with fixed render and player types returned by the two getters and
 * aspect-ratio mode 0 set at construction. It records the last path passed to setVideoPath, which
 * PlayView reads to tell whether a source has been set. It also exposes the texture frame as a
 * bitmap and a native profile-end call whose failures are only logged.
 */
package com.jx.android.elephant.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.belvilor.android.framework.utils.LogUtil;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IRenderView;
import tv.danmaku.ijk.media.widget.IjkVideoView;
import tv.danmaku.ijk.media.widget.TextureRenderView;

/**
 * 自定义视频View
 * IjkPlayer采用TextureView播放视频
 */
public class TextureVideoView extends IjkVideoView {

    private String mPlayUrl;

    public TextureVideoView(Context context) {
        super(context);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setAspectRatio(0);
    }

    @Override
    public int getCurrentRenderType() {
        return 2;
    }

    @Override
    public int getCurrentMediaPlayType() {
        return 1;
    }

    @Override
    public void setVideoPath(String path) {
        // Recorded before calling super; the value stays null until the first call.
        mPlayUrl = path;
        super.setVideoPath(path);
    }

    public String getVideoPath() {
        return mPlayUrl;
    }

    public void destroy() {
        // Catches both Exception and Error, so a failure in the native call is only logged.
        try {
            IjkMediaPlayer.native_profileEnd();
        } catch (Exception | Error e) {
            LogUtil.e(e);
        }
    }

    /**
     * use the function to get the current video bitmap
     */
    public Bitmap getBitmap() {
        IRenderView renderView = getRenderView();
        // Returns null unless the current render view is a TextureRenderView.
        if (renderView instanceof TextureRenderView) {
            return ((TextureRenderView) renderView).getBitmap();
        }
        return null;
    }
}

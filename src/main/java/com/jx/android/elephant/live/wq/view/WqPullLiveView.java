/*
 * Video view that plays streams through ijkplayer; each of its three constructors runs the
 * IjkVideoView constructor, then loads the native libraries and starts native profiling for
 * libijkplayer.so.
 */
package com.jx.android.elephant.live.wq.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class WqPullLiveView extends IjkVideoView {

	public WqPullLiveView(Context context) {
		super(context);
		// loadLibrariesOnce skips loading after the first call, so creating several views loads
		// the libraries only once.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
	}

	public WqPullLiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WqPullLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
	}
}

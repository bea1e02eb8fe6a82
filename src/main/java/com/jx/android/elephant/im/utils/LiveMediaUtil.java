/*
 * Plays chat voice messages through a single shared MediaPlayer held by an eager singleton.
 * playVoice accepts only sound elements and only when nothing else is playing. The message's sound
 * is then played either from its local path or, failing that, after downloading the bytes into a
 * temp file. doPlay prepares the player asynchronously, and onPrepared starts playback, routes
 * audio for the live creator and broadcasts a start intent. Completion, player errors, stop() and
 * every failure path funnel into playFinish. playFinish marks the message finished, stops the
 * player, notifies the listener, broadcasts a stop intent, deletes the voice file and restores the
 * speaker.
 */
package com.jx.android.elephant.im.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.im.model.ChatMsgInfo;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.utils.SdkLevelUtil;
import com.tencent.TIMElemType;
import com.tencent.TIMSoundElem;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.acm;

public class LiveMediaUtil implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Eager singleton, so the whole app shares one MediaPlayer and at most one voice plays at a
     * time.
     */
    private static LiveMediaUtil instance = new LiveMediaUtil();

    private MediaPlayer player;
    /**
     * Temp file that downloaded voice bytes are written to; every download overwrites it.
     */
    private File mVoiceFile;
    /**
     * Local path of the current sound element; playFinish and release delete the file at this
     * path.
     */
    private String mVoicedPath;
    /**
     * Message currently being played; its flags drive hasPlayFinish and getCurPlayVoiceInfo, and
     * release clears it.
     */
    private ChatMsgInfo mChatMsgInfo;
    private EventListener eventListener;
    private AudioManager localAudioManager;

    private LiveMediaUtil() {
        // The player is created once and registers this object for prepared, completion and error
        // callbacks, so those events come back into this class.
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        mVoiceFile = new File(FileHelper.getAppDir() + File.separator + "wq_record.tmp");
    }

    public static LiveMediaUtil getInstance() {
        return instance;
    }

    /**
     * 判断耳机是否在
     */
    public boolean isWiredHeadOn() {
        // Created lazily and cached; setSpeakerphoneOn reuses the same field.
        if (localAudioManager == null) {
            localAudioManager = (AudioManager) BullApplication
                    .getInstance()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        boolean b = localAudioManager.isWiredHeadsetOn();
        LogUtil.d("--------11111 isWiredHeadOn : " + b);
        return b;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * True when no message is tracked or the tracked one has finished; playVoice relies on this to
     * ignore a new voice while another is loading or playing.
     */
    public boolean hasPlayFinish() {
        return mChatMsgInfo == null || mChatMsgInfo.hasPlayFinish();
    }

    public ImExtUserInfo getCurPlayVoiceInfo() {
        if (mChatMsgInfo != null && !mChatMsgInfo.hasPlayFinish()) {
            return mChatMsgInfo.getIMUserInfo();
        }
        return null;
    }

    public void playVoice(final ChatMsgInfo msgInfo) {
        // Silently ignored if the message is null, is not a sound element, or another voice is
        // still in progress.
        if (msgInfo != null && msgInfo.getElem() != null
                && TIMElemType.Sound == msgInfo.getElem().getType() && hasPlayFinish()) {
            getVoiceDataAndPlay(msgInfo);
        }
    }

    private void getVoiceDataAndPlay(final ChatMsgInfo msgInfo) {
        TIMSoundElem voiceElem = (TIMSoundElem) msgInfo.getElem();
        if (voiceElem != null) {
            // The message becomes current before any download starts, so the download callback can
            // tell whether it was superseded.
            mChatMsgInfo = msgInfo;
            // Flags are set before data is available, so hasPlayFinish is already false while
            // downloading; every failure below calls playFinish to reset them.
            startPlay();
            mVoicedPath = voiceElem.getPath();
            LogUtil.d("--------11111 msg id : " + mChatMsgInfo.getMessage().getMsgId() + ", path : " + mVoicedPath);
            if (StringUtil.isNotNull(mVoicedPath) && new File(mVoicedPath).exists()) {
                try {
                    doPlay(new FileInputStream(mVoicedPath));
                } catch (IOException e) {
                    playFinish();
                    LogUtil.e(e);
                }
            } else {
                voiceElem.getSound(new TIMValueCallBack<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        // The download may finish late, for example after stop() has marked this
                        // message finished or another message became current; its bytes are then
                        // dropped.
                        if (mChatMsgInfo != msgInfo || msgInfo.hasPlayFinish()) {
                            return;
                        }
                        try {
                            FileOutputStream out = new FileOutputStream(mVoiceFile);
                            out.write(bytes);
                            out.close();
                            doPlay(new FileInputStream(mVoiceFile));
                        } catch (IOException e) {
                            playFinish();
                            LogUtil.e(e);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        LogUtil.d("-----Get voice data fail when to play voice");
                        playFinish();
                    }
                });
            }
        }
    }

    /**
     * Listener is told to stop before the source changes. Reset returns the player to idle so
     * setDataSource is allowed. prepareAsync returns at once, and playback starts in onPrepared.
     */
    private void doPlay(FileInputStream fis) {
        try {
            if (eventListener != null) {
                eventListener.onStop();
            }
            player.reset();
            player.setDataSource(fis.getFD());
            player.prepareAsync();
        } catch (Exception e) {
            playFinish();
            LogUtil.e(e);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                LogUtil.e(e);
            }
        }
    }

    public boolean isVoicePlaying() {
        boolean isPlaying = false;
        try {
            // An exception from the player counts as not playing.
            isPlaying = player != null && player.isPlaying();
        } catch (Exception e) {
            acm.b(e);
        }
        return isPlaying;
    }

    public void pauseVoice() {
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }
    }

    public void resumeVoice() {
        try {
            // Resumes only while the current message is unfinished; an IllegalStateException from
            // start is logged and otherwise ignored.
            if (player != null && !hasPlayFinish()) {
                player.start();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Speaker off and audio focus requested, which only takes effect for the live creator.
        setSpeakerphoneOn(false);
        try {
            if (player != null) {
                player.start();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }
        // Local broadcast "action_im_voice_start" carries the sender info under "extra_im_user".
        if (mChatMsgInfo != null) {
            Intent intent = new Intent("action_im_voice_start");
            intent.putExtra("extra_im_user", mChatMsgInfo.getIMUserInfo());
            LocalBroadcastManager.getInstance(BullApplication.getInstance()).sendBroadcast(intent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playFinish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playFinish();
        return true;
    }

    /**
     * Requires mChatMsgInfo to be set; only getVoiceDataAndPlay calls it, right after assigning
     * it.
     */
    private void startPlay() {
        mChatMsgInfo.setVoicePlaying(true);
        mChatMsgInfo.setHasPlayFinish(false);
        mChatMsgInfo.setHasPlayVoice(true);
    }

    /**
     * Shared teardown. Flags are updated first so hasPlayFinish is already true when the listener
     * and the broadcast receivers run; the stop broadcast is sent only if a message is tracked.
     */
    private void playFinish() {
        if (mChatMsgInfo != null) {
            mChatMsgInfo.setVoicePlaying(false);
            mChatMsgInfo.setHasPlayFinish(true);
        }
        try {
            if (player != null) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }
        if (eventListener != null) {
            eventListener.onStop();
        }
        if (mChatMsgInfo != null) {
            Intent intent = new Intent("action_im_voice_stop");
            LocalBroadcastManager.getInstance(BullApplication.getInstance()).sendBroadcast(intent);
        }
        if (mVoicedPath != null) {
            FileHelper.delete(mVoicedPath);
        }
        setSpeakerphoneOn(true);
    }

    public void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }
        playFinish();
    }

    /**
     * Drops the current message without marking it finished, calling the listener or broadcasting;
     * afterwards hasPlayFinish is true because the field is null. The player object itself is kept
     * for reuse.
     */
    public void release() {
        if (mChatMsgInfo != null) {
            mChatMsgInfo = null;
        }
        try {
            if (player != null) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }
        if (mVoicedPath != null) {
            FileHelper.delete(mVoicedPath);
        }
        setSpeakerphoneOn(true);
    }

    /**
     * 使用扬声器
     */
    private void setSpeakerphoneOn(boolean on) {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // Only the live creator's audio routing and focus are changed; other users are left as is.
        if (userInfo != null && userInfo.isLiveCreater) {
            try {
                if (localAudioManager == null) {
                    localAudioManager = (AudioManager) BullApplication
                            .getInstance()
                            .getSystemService(Context.AUDIO_SERVICE);
                }
                if (localAudioManager != null) {
                    localAudioManager.setSpeakerphoneOn(on);
                    if (on) {
                        localAudioManager.abandonAudioFocus(null);
                    } else {
                        // Transient focus, upgraded to the exclusive variant on KitKat and later.
                        int focusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
                        if (SdkLevelUtil.isKitKatOrLater()) {
                            focusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
                        }
                        // No focus listener is passed; the result is only logged.
                        int result = localAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, focusType);
                        LogUtil.d("------11111 主播端播放语音获取媒体资源 result = " + result);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Called before each new source is set and again whenever playback finishes.
     */
    public interface EventListener {
        void onStop();
    }
}

/*
 * Queues room effect messages into four separate lines (SVGA gift animations, floating global
 * notices, danmaku and red packets) and plays each line one item at a time on the main thread.
 * Each line is a loop that reschedules itself through mHandler messages. A play method either
 * waits because its target is still busy, or shows the next queued item and schedules the next
 * check after that item's duration, or stops when its queue is empty. Adding to an empty queue
 * with no pending message restarts its loop. The activity and views are held weakly and must be
 * set before start(); stop() clears the queues, pending messages and references.
 */
package com.jx.android.elephant.live.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.view.AbstractGiftView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * @Description:炫屏动画显示管理器
 */
public class RoomGiftsManager {
    /**
     * Held weakly so this long-lived singleton does not keep a finished activity; the SVGA and
     * danmaku lines draw through it.
     */
    private WeakReference<AvLiveActivity> mAvLiveActivity;
    private WeakReference<AbstractGiftView> mGlobalTipWeakReference;
    private WeakReference<AbstractGiftView> mRedPacketWeakRef;
    /**
     * Each queue holds about 500 pending items at most, because the add methods drop the oldest
     * item once the size passes 500.
     */
    private ConcurrentLinkedQueue<ImExtUserInfo> mGlobalTipQueue = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<ImExtUserInfo> mSvgaGiftQueue = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<ImExtUserInfo> mDanmaGiftQueue = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<ImExtUserInfo> mRedPacketQueue = new ConcurrentLinkedQueue<>();
    /**
     * Message codes: START runs every line once, and each of the others re-runs a single line.
     */
    private static final int MSG_WHAT_START = 10000;
    private static final int MSG_WHAT_GIFT = 10001;
    private static final int MSG_WHAT_GLOBAL = 10002;
    private static final int MSG_WHAT_DANMU = 10003;
    private static final int MSG_WHAT_RED_PACKET = 10004;

    /**
     * Created on the first getInstance() call and returned on every later call.
     */
    private static RoomGiftsManager mInstance;

    public static RoomGiftsManager getInstance() {
        if (mInstance == null) {
            mInstance = new RoomGiftsManager();
        }
        return mInstance;
    }

    private RoomGiftsManager() {
    }

    /**
     * Only the first reference is kept; later calls are ignored until stop() sets the reference
     * back to null.
     */
    public void setLiveActivityRef(AvLiveActivity avLiveActivity) {
        if (mAvLiveActivity == null) {
            mAvLiveActivity = new WeakReference<>(avLiveActivity);
        }
    }

    /**
     * Same first-wins rule as setLiveActivityRef; this view shows the global notice line.
     */
    public void setGlobalGift(AbstractGiftView globalGiftView) {
        if (mGlobalTipWeakReference == null) {
            mGlobalTipWeakReference = new WeakReference<>(globalGiftView);
        }
    }

    public void setRedPacket(AbstractGiftView redPacketView) {
        if (mRedPacketWeakRef == null) {
            mRedPacketWeakRef = new WeakReference<>(redPacketView);
        }
    }

    /**
     * Bound to the main looper, so every play method, and so every view call, runs on the UI
     * thread whichever thread sends the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_START:
                    playSvgaGift();
                    playGlobalTipGift();
                    playDanmaku();
                    playRedPacket();
                    break;
                case MSG_WHAT_GIFT:
                    playSvgaGift();
                    break;
                case MSG_WHAT_GLOBAL:
                    playGlobalTipGift();
                    break;
                case MSG_WHAT_DANMU:
                    playDanmaku();
                    break;
                case MSG_WHAT_RED_PACKET:
                    playRedPacket();
                    break;
            }
        }
    };


    /**
     * 全局礼物
     */
    private void playGlobalTipGift() {
        // Returns without rescheduling, so this line stays idle until start() or an add to an
        // empty queue sends a new message.
        if (mGlobalTipWeakReference == null) {
            return;
        }
        AbstractGiftView abstractGiftView = mGlobalTipWeakReference.get();
        if (abstractGiftView == null) {
            return;
        }
        // A view that is still showing is checked again every 100 ms; otherwise the head item is
        // shown and the next check waits its lastDuration in milliseconds.
        if (abstractGiftView.isShowing()) {
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_GLOBAL, 100);
        } else if (mGlobalTipQueue.size() > 0) {
            ImExtUserInfo imExtUserInfo = mGlobalTipQueue.poll();
            abstractGiftView.showGift(imExtUserInfo);
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_GLOBAL, imExtUserInfo.lastDuration);
        }
    }


    /**
     * SVGA 主播礼物炫光动画
     */
    private void playSvgaGift() {
        if (mAvLiveActivity == null) {
            return;
        }
        AvLiveActivity avLiveActivity = mAvLiveActivity.get();
        if (avLiveActivity == null || avLiveActivity.isFinishing()) {
            return;
        }
        // Waits in 500 ms steps while a gift animation is on screen.
        if (avLiveActivity.isGiftShowing()) {
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_GIFT, 500);
        } else if (mSvgaGiftQueue.size() > 0) {
            ImExtUserInfo imExtUserInfo = mSvgaGiftQueue.poll();
            // showGiftAnim gets the duration in whole seconds, while the next check waits the full
            // milliseconds plus 500: a lastDuration of 4500 gives 4 and a next check after 5000
            // ms.
            avLiveActivity.showGiftAnim(imExtUserInfo.resourceUrl, imExtUserInfo.fromUser, imExtUserInfo.lastDuration / 1000);
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_GIFT, imExtUserInfo.lastDuration + 500);
        }
    }

    /**
     * 弹幕
     */
    private void playDanmaku() {
        if (mAvLiveActivity == null) {
            return;
        }
        AvLiveActivity avLiveActivity = mAvLiveActivity.get();
        if (avLiveActivity == null || avLiveActivity.isFinishing()) {
            return;
        }
        // Here the wait condition is the activity reporting that it cannot show danmaku, retried
        // every 500 ms.
        if (!avLiveActivity.canShowDanmaKu()) {
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_DANMU, 500);
        } else if (mDanmaGiftQueue.size() > 0) {
            ImExtUserInfo imExtUserInfo = mDanmaGiftQueue.poll();
            // Durations of 3000 ms or less are replaced in the queued object itself, so 2000
            // becomes 7000 and the next check follows a quarter later at 1750 ms; 8000 is kept and
            // gives 2000 ms.
            if (imExtUserInfo.lastDuration <= 3 * 1000) {
                imExtUserInfo.lastDuration = 7000;
            }
            avLiveActivity.showDanmaku(imExtUserInfo);
            //每次几乎同时显示4个弹幕
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_DANMU, imExtUserInfo.lastDuration / 4);
        }
    }

    /**
     * 天降红包和重磅红包
     */
    private void playRedPacket() {
        if (mRedPacketWeakRef == null) {
            return;
        }
        AbstractGiftView abstractGiftView = mRedPacketWeakRef.get();
        if (abstractGiftView == null) {
            return;
        }
        // Same polling as the global notice line: every 100 ms while showing, else show the head
        // item and wait its lastDuration.
        if (abstractGiftView.isShowing()) {
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_RED_PACKET, 100);
        } else if (mRedPacketQueue.size() > 0) {
            ImExtUserInfo imExtUserInfo = mRedPacketQueue.poll();
            abstractGiftView.showGift(imExtUserInfo);
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_RED_PACKET, imExtUserInfo.lastDuration);
        }
    }


    /**
     * 添加SVGA礼物光效
     */
    public void addSvgaGift2Queue(ImExtUserInfo imExtUserInfo) {
        if (imExtUserInfo != null) {
            mSvgaGiftQueue.offer(imExtUserInfo);
            // Size 1 with no pending message means the queue was empty and the loop had stopped,
            // so one message restarts it; otherwise a loop is already running.
            if (mSvgaGiftQueue.size() == 1 && !mHandler.hasMessages(MSG_WHAT_GIFT)) {
                mHandler.sendEmptyMessage(MSG_WHAT_GIFT);
            } else if (mSvgaGiftQueue.size() > 500) {
                mSvgaGiftQueue.poll();
            }
        }
    }

    /**
     * 添加入队列
     */
    public void add2Queue(ImExtUserInfo imExtUserInfo) {
        if (imExtUserInfo != null) {
            // Items are routed by their type string; types not listed are dropped.
            switch (imExtUserInfo.type) {
                case "danmaku":
                    mDanmaGiftQueue.offer(imExtUserInfo);
                    if (mDanmaGiftQueue.size() == 1 && !mHandler.hasMessages(MSG_WHAT_DANMU)) {
                        mHandler.sendEmptyMessage(MSG_WHAT_DANMU);
                    } else if (mDanmaGiftQueue.size() > 500) {
                        mDanmaGiftQueue.poll();
                    }
                    break;
                case "redpack":
                    // Red packet messages without a redpack payload are not queued.
                    if (imExtUserInfo.redpack != null) {
                        mRedPacketQueue.offer(imExtUserInfo);
                        if (mRedPacketQueue.size() == 1 && !mHandler.hasMessages(MSG_WHAT_RED_PACKET)) {
                            mHandler.sendEmptyMessage(MSG_WHAT_RED_PACKET);
                        } else if (mRedPacketQueue.size() > 500) {
                            mRedPacketQueue.poll();
                        }
                    }
                    break;
                // Both notice types share one queue and view, so they play in arrival order.
                case "other_room_gift":
                case "float_notice":
                    mGlobalTipQueue.offer(imExtUserInfo);
                    if (mGlobalTipQueue.size() == 1 && !mHandler.hasMessages(MSG_WHAT_GLOBAL)) {
                        mHandler.sendEmptyMessage(MSG_WHAT_GLOBAL);
                    } else if (mGlobalTipQueue.size() > 500) {
                        mGlobalTipQueue.poll();
                    }
                    break;
                default:
                    break;
            }


        }
    }

    /**
     * 开始显示炫屏
     */
    public void start() {
        // Starts all four lines once; a line whose activity or view reference is unset or cleared
        // returns at once and stays idle.
        mHandler.sendEmptyMessage(MSG_WHAT_START);
    }

    /**
     * 停止显示炫屏
     */
    public void stop() {
        mGlobalTipQueue.clear();
        mSvgaGiftQueue.clear();
        mDanmaGiftQueue.clear();
        mRedPacketQueue.clear();
        // Removing every message ends all four loops, so nothing runs again until start() or a new
        // add.
        mHandler.removeCallbacksAndMessages(null);
        //clear WeakReference 避免内存泄漏
        if (mGlobalTipWeakReference != null) {
            mGlobalTipWeakReference.clear();
            // Nulling the reference, not just clearing it, lets the set methods accept new views
            // for the next room.
            mGlobalTipWeakReference = null;
        }
        if (mRedPacketWeakRef != null) {
            mRedPacketWeakRef.clear();
            mRedPacketWeakRef = null;
        }
        if (mAvLiveActivity != null) {
            mAvLiveActivity.clear();
            mAvLiveActivity = null;
        }
    }
}

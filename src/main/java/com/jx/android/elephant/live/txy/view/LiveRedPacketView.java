/*
 * Shows a tappable red-packet overlay in a live room and sends the grab request when it is tapped.
 * showGift makes the view visible, fades it in, stores the packet and arms a timer that calls stop
 * after the message's duration. A tap disables the image, hands the packet to GrabPkgTask and
 * hides the view at once. The request's callbacks run later, against the view held only weakly.
 * They re-enable the image and report the result through a toast, a recharge dialog or a chat
 * message.
 */
package com.jx.android.elephant.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.live.content.GrabRedPackContent;
import com.jx.android.elephant.live.model.RedPack;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import unnamed.RequestError;

public class LiveRedPacketView extends AbstractGiftView implements View.OnClickListener {
    private ImageView mRedPacketIv;
    /**
     * Created once and reused, so removeCallbacks in showGift and stop always matches the instance
     * that was posted.
     */
    private Runnable mHideRedPackRunnable;
    private Animation mFadeInAnimate;
    /**
     * Packet from the latest showGift. stop does not clear it, so onClick's null check only guards
     * the time before the first show.
     */
    private RedPack mCurrentRedPack;

    public LiveRedPacketView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_red_pack_view, this);
        mRedPacketIv = (ImageView) findViewById(R.id.img_live_redpacket);
        mFadeInAnimate = AnimationUtils.loadAnimation(mAvLiveActivity, R.anim.fade_in_center);
        mRedPacketIv.setOnClickListener(this);
        // Every constructor leaves the overlay hidden until showGift is called.
        this.setVisibility(View.GONE);
    }

    public LiveRedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_red_pack_view, this);
        mRedPacketIv = (ImageView) findViewById(R.id.img_live_redpacket);
        mFadeInAnimate = AnimationUtils.loadAnimation(mAvLiveActivity, R.anim.fade_in_center);
        mRedPacketIv.setOnClickListener(this);
        this.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveRedPacketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_live_red_pack_view, this);
        mRedPacketIv = (ImageView) findViewById(R.id.img_live_redpacket);
        mFadeInAnimate = AnimationUtils.loadAnimation(mAvLiveActivity, R.anim.fade_in_center);
        mRedPacketIv.setOnClickListener(this);
        this.setVisibility(View.GONE);
    }

    @Override
    public void showGift(ImExtUserInfo imExtUserInfo) {
        isShowing = true;
        this.setVisibility(VISIBLE);
        // onClick disabled the image before hiding the view, so it is re-enabled for the new
        // packet.
        mRedPacketIv.setEnabled(true);
        // Clearing first lets a second show restart the fade from the beginning instead of leaving
        // the running one in place.
        this.clearAnimation();
        this.startAnimation(mFadeInAnimate);
        // imExtUserInfo.redpack is dereferenced on the next line, so callers must supply a message
        // that carries a packet.
        mCurrentRedPack = imExtUserInfo.redpack;
        // Stores the sender's nickname on the packet for the success chat message; it is set to an
        // empty string when the message has no sender.
        mCurrentRedPack.sendNickName = imExtUserInfo.fromUser == null ? "" : imExtUserInfo.fromUser.nickName;
        if (mHideRedPackRunnable == null) {
            mHideRedPackRunnable = this::stop;
        }
        // lastDuration is in milliseconds; a second showGift before this fires removes the
        // pending callback first, so only the latest packet's timer hides the view.
        this.removeCallbacks(mHideRedPackRunnable);
        this.postDelayed(mHideRedPackRunnable, imExtUserInfo.lastDuration);
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void stop() {
        // Cancelling the timer means a click-triggered stop leaves no pending hide behind, and a
        // timer-triggered stop does not run twice.
        this.removeCallbacks(mHideRedPackRunnable);
        isShowing = false;
        this.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only taps on the packet image count, and only when a packet has been shown and
        // isForbidden(false) returns false.
        if (v == mRedPacketIv && mCurrentRedPack != null && !mAvLiveActivity.isForbidden(false)) {
            // Disabled before the request starts to block repeated taps; the request callbacks
            // re-enable it.
            mRedPacketIv.setEnabled(false);
            new GrabPkgTask(this).post(mCurrentRedPack);
            // The view hides immediately, while the request keeps running and reports back through
            // the weak reference.
            stop();
        }
    }

    /**
     * Holds the view weakly, so a pending request does not keep it alive. Every callback returns
     * early once the view is collected or its activity is finishing.
     */
    private static class GrabPkgTask extends GsonRequestWrapper<GrabRedPackContent> {
        private WeakReference<LiveRedPacketView> mWeak;
        /**
         * Captured at post time, so a later showGift that replaces mCurrentRedPack cannot change
         * which packet this request grabs or credits.
         */
        private RedPack mRedPack;

        private GrabPkgTask(LiveRedPacketView view) {
            mWeak = new WeakReference<>(view);
        }

        public void post(RedPack mCurrentRedPack) {
            mRedPack = mCurrentRedPack;
            this.start(1, GrabRedPackContent.class);
        }

        @Override
        protected String generalUrl() {
            LiveRedPacketView view = mWeak.get();
            String url;
            // When the view is gone or the activity is finishing, an empty URL is returned instead
            // of building a request.
            if (view == null || view.mAvLiveActivity.isFinishing()) {
                url = "";
            } else {
                ParamBuilder builder = new ParamBuilder();
                builder.append("lsid", mRedPack.lsid);
                builder.append("redpackId", mRedPack.redpackId);
                // Builds a GET URL carrying the packet's lsid and redpackId.
                url = WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GRAB_RED_PACK);
            }
            return url;
        }

        @Override
        protected int getTimeOutMs() {
            // Timeout in milliseconds: 5 seconds.
            return 5 * 1000;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            LiveRedPacketView view = mWeak.get();
            if (view == null || view.mAvLiveActivity.isFinishing()) {
                return;
            }
            view.mRedPacketIv.setEnabled(true);
            CommonUtil.showToast(view.mAvLiveActivity, R.string.live_grab_red_packet_fail, 0);
            // Besides the failure toast, a 403 logs the user out of the application.
            if (errorCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            LiveRedPacketView view = mWeak.get();
            if (view == null || view.mAvLiveActivity.isFinishing()) {
                return;
            }
            view.mRedPacketIv.setEnabled(true);
            CommonUtil.showToast(view.mAvLiveActivity, R.string.live_grab_red_packet_fail, 0);
        }

        @Override
        protected void onSuccess(GrabRedPackContent content) {
            LiveRedPacketView view = mWeak.get();
            if (view == null || view.mAvLiveActivity.isFinishing()) {
                return;
            }
            view.mRedPacketIv.setEnabled(true);
            // A response with hasPay false opens the recharge dialog, whatever its success flag
            // says.
            if (content != null && !content.hasPay) {
                // 余额不足
                view.showRechargeDialog(R.string.live_red_packet_recharge);
            } else {
                if (content != null && content.success) {
                    view.mAvLiveActivity.getLiveGiftHelper().updateBackpackTip();
                    // The chat announcement is skipped when the packet's causeUid is the current
                    // user.
                    if (!Session.getInstance().isCurrentUser(mRedPack.causeUid)) {
                        String sendNickName = mRedPack.sendNickName;
                        // Long names are cut to five characters, so a seven-character sender name
                        // keeps its first five, and the chat line becomes content.msg + "(" + name
                        // + "的红包)".
                        if (StringUtil.isNotNull(sendNickName) && sendNickName.length() > 5) {
                            sendNickName = sendNickName.substring(0, 5);
                        }
                        view.mAvLiveActivity.getLiveInputHelper().sendSpecialMsg(content.msg + "(" + sendNickName + "的红包" + ")");
                    }
                    CommonUtil.showToast(content.msg);
                } else {
                    // With no response body the local failure string is shown; otherwise the
                    // server's message is shown.
                    CommonUtil.showToast(content == null ? view.mAvLiveActivity.getString(R.string.live_grab_red_packet_fail) : content.msg);
                }
            }
        }
    }
}

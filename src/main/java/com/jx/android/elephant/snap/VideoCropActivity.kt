/*
 * Lets the user choose a time range of one media file and turns it into a trimmed clip for
 * publishing. onCreate reads the MediaFile extra and measures its aspect ratio. It then builds a
 * WaquEditTimeline and connects it to the thumbnail strip, the slider and the player. Each slider
 * move re-trims the player and sets mHasAction. The action text calls gotoPublish, which either
 * renames an untouched site file or grabs a cover and compiles the range on a pool thread. Both
 * paths end in dismissCompileDialog, which builds a VideoRecord and opens PublishMediaActivity on
 * success.
 */
package com.jx.android.elephant.snap

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jx.android.elephant.R
import com.jx.android.elephant.components.PoolManager
import com.jx.android.elephant.content.MediaFile
import com.jx.android.elephant.content.VideoClip
import com.jx.android.elephant.content.VideoRecord
import com.jx.android.elephant.snap.activities.BaseVideoEditActivity
import com.jx.android.elephant.snap.weiget.SnapSliderView
import com.jx.android.elephant.snap.weiget.VideoThumbView
import com.jx.android.elephant.snap.weiget.WaquPlayView
import com.jx.android.elephant.ui.dialog.CommonProgressDialog
import com.jx.android.elephant.ui.dialog.MProgressDialog
import com.jx.android.elephant.utils.UIUtils
import com.belvilor.android.framework.utils.PrefsUtil
import com.belvilor.android.framework.utils.StringUtil
import com.belvilor.wqedit.WaquEditTimeline
import com.belvilor.wqedit.WaquEditWrapper
import kotlinx.android.synthetic.main.activity_video_crop.*
import java.io.File

/**
 * 视频剪裁
 */
class VideoCropActivity : BaseVideoEditActivity(), View.OnClickListener, SnapSliderView.OnSnapSliderMoveListener,
    VideoThumbView.OnThumbLoadListener, WaquPlayView.OnCompileListener {
    /**
     * Assigned from the "media" extra in onCreate before anything else reads it;
     * initVideoPlayerAspect then overwrites its width and height, and its duration when that is
     * zero.
     */
    private lateinit var mMediaFile: MediaFile
    /**
     * Product of the source's origin width and height; onCreate compares it with 921600 to decide
     * on a rebuilt, scaled timeline.
     */
    private var mInitOriginWH: Int = 0
    /**
     * Set by any slider move; it makes back ask for confirmation and blocks the rename shortcut in
     * gotoPublish.
     */
    private var mHasAction: Boolean = false
    /**
     * Non-null after onCreate only in the scaled case; otherwise preparedVideo creates a timeline
     * over the whole file.
     */
    private var mTimeLine: WaquEditTimeline? = null
    private var mLoadThumbDialog: ProgressDialog? = null
    private var mCompileDialog: CommonProgressDialog? = null
    /**
     * Assigned only in gotoPublish, so dismissCompileDialog must not run before it.
     */
    private lateinit var mCropVideoPath: String
    private lateinit var mVideoRecord: VideoRecord
    /**
     * Format string with one placeholder, filled with the slider duration at setup and on every
     * slider move.
     */
    private lateinit var clipDurationRes: String
    /**
     * Stays null on the rename path, so the record's imgUrl can be null there.
     */
    private var mCropImgPath: String? = null

    override fun getRefer(): String {
        return "vcrop"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initTitleBar(false, true).setTitleBarBgResource(R.color.transparent).setActionText(
            R.string.app_next
        )
            .mTextAction.setBackgroundResource(R.drawable.bg_corner_trans_40_white_20)
        baseTitleBar.mImageLogo.setOnClickListener(this)
        baseTitleBar.mTextAction.setOnClickListener(this)
        baseTitleBar.mImageLogo.setImageResource(R.mipmap.ic_title_back_oval)
        fullScreenWithText()

        setContentView(R.layout.activity_video_crop)

        // The cast throws if the extra is missing or is not a MediaFile.
        mMediaFile = intent.getSerializableExtra("media") as MediaFile
        // Must run before the check below, because it sets mInitOriginWH and the width and height
        // that playScale comes from.
        val playScale = initVideoPlayerAspect()

        //需裁剪logo或分辨率过高的站点视频：重新创建时间线并放大画面
        if (mMediaFile.logoCrop || mInitOriginWH >= 921600) {
            // Example: a 720 by 1280 site video gives playScale 0.5625, which is below 0.75, so
            // its clip is enlarged 1.2 times; a video with a ratio of 0.75 or wider keeps the
            // default timeline.
            if ("site" == mMediaFile.type && playScale < 0.75) {
                mTimeLine = WaquEditTimeline.createTimelineByFileList(
                    arrayOf(mMediaFile.path),
                    5,
                    mMediaFile.width
                )
                // If no clip comes back at index 0, the scale step is skipped.
                mTimeLine!!.getClipByIndex(0, 0, 0)?.setScale(1.2f, 1.2f)
            }
        }
        preparedVideo(playScale)
    }

    /**
     * Fills a VideoClip through VideoClipHelper and copies its size into mMediaFile, then returns
     * width divided by height; for example, 1080 by 1920 gives 0.5625.
     */
    private fun initVideoPlayerAspect(): Float {
        //视频宽高比
        val videoClip = VideoClip()
        videoClip.path = mMediaFile.path
        VideoClipHelper.initVideoClipAspect(videoClip)
        mMediaFile.width = videoClip.width
        mMediaFile.height = videoClip.height
        mInitOriginWH = videoClip.originWidth * videoClip.originHeight
        // A duration already carried by the extra is kept; only zero is replaced by the measured
        // value.
        if (mMediaFile.duration == 0L) {
            mMediaFile.duration = videoClip.duration
        }
        // Used when the height is zero, which avoids dividing by zero; 0.75 is not below 0.75, so
        // neither the scaled timeline nor the narrow display mode is chosen.
        var playScale = 0.75f
        if (mMediaFile.height != 0) {
            playScale = mMediaFile.width.toFloat() / mMediaFile.height
        }
        return playScale
    }

    private fun preparedVideo(aspectRatio: Float) {
        //缩略图
        if (mTimeLine == null) {
            mTimeLine = WaquEditTimeline.createTimeline(mMediaFile.path, 0, -1)
        }
        videoThumb.setTimeLine(mTimeLine)
        videoThumb.setOnThumbLoadListener(this)
        // Maximum selectable length in seconds, 60 by default; times 1000 it is passed next to the
        // file duration.
        val second: Int = PrefsUtil.getCommonIntPrefs("sp_flag_record_second", 60)
        snapSlider.setVideoDuration(1000L * second, mMediaFile.duration)

        //时长
        clipDurationRes = getString(R.string.record_crop_select)
        clipDuration.text = String.format(clipDurationRes, StringUtil.generateTime(snapSlider.duration))

        //播放
        videoPlayer.setLooper(true)
        videoPlayer.isAllowClickPlay(true)
        videoPlayer.setPlayInfo(mTimeLine)
        // Trims the player to the slider's initial range, so the first playback already matches
        // the selection.
        videoPlayer.setTrimInfo(snapSlider.startTime, snapSlider.endTime)
        videoPlayer.setOnCompileListener(this)
        snapSlider.setOnSnapSliderMoveListener(this)

        if (aspectRatio < 0.75) {//窄于3:4时切换显示模式
            videoPlayer.setAspectMode(0)
        }
    }

    override fun onResume() {
        super.onResume()
        // Playback is toggled only when the player is not already playing.
        if (videoPlayer != null && !videoPlayer.isPlaying) {
            videoPlayer.playAndPause()
        }
    }

    override fun onPause() {
        super.onPause()
        videoPlayer?.onPause()
    }

    override fun onRestart() {
        super.onRestart()
        videoPlayer?.onRestart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The temp directory reset runs on a pool thread and may finish after the activity is
        // gone.
        PoolManager.executeTask {
            //初始化临时目录
            SnapHandler.initTempDir()
        }
        videoPlayer?.onDestroy()

        //删除站点类型的源文件
        if (mMediaFile.type == "site") {
            File(mMediaFile.path).delete()
        }
    }

    override fun onBackPressed() {
        // Once the range has changed, leaving needs confirmation, and the yes button finishes
        // directly.
        if (mHasAction) {
            val giveUpMsg = getString(R.string.record_gave_up_action)
            UIUtils.showYesNoDialog(mContext, giveUpMsg, View.OnClickListener { finish() })
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Pauses, re-trims, and then seeks to the new start, so the preview shows the first frame of
     * the range.
     */
    override fun onLeftSliderMove(x: Float) {
        mHasAction = true
        clipDuration.text = String.format(clipDurationRes, StringUtil.generateTime(snapSlider.duration))
        if (videoPlayer != null && videoPlayer.waquTimeline != null) {
            if (videoPlayer.isPlaying) videoPlayer.playAndPause()
            videoPlayer.setTrimInfo(snapSlider.startTime, snapSlider.endTime)
            videoPlayer.seekTo(snapSlider.startTime)
        }
    }

    /***
     * 滑动处理
     * @param direction 1: 定位到起点，其他: 定位到终点
     */
    override fun onMiddleSliderMove(direction: Int, x: Float) {
        // Unlike the two handle callbacks, this one re-trims without checking waquTimeline.
        mHasAction = true
        clipDuration.text = String.format(clipDurationRes, StringUtil.generateTime(snapSlider.duration))
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying) videoPlayer.playAndPause()
            videoPlayer.setTrimInfo(snapSlider.startTime, snapSlider.endTime)
            videoPlayer.seekTo(if (direction == 1) snapSlider.startTime else snapSlider.endTime)
        }
    }

    /**
     * Seeks to the new end, so the preview shows the last frame of the range.
     */
    override fun onRightSliderMove(x: Float) {
        mHasAction = true
        clipDuration.text = String.format(clipDurationRes, StringUtil.generateTime(snapSlider.duration))
        if (videoPlayer != null && videoPlayer.waquTimeline != null) {
            if (videoPlayer.isPlaying) videoPlayer.playAndPause()
            videoPlayer.setTrimInfo(snapSlider.startTime, snapSlider.endTime)
            videoPlayer.seekTo(snapSlider.endTime)
        }
    }

    override fun onThumbLoadStart() {
        // The first call only creates the dialog through MProgressDialog.dialog; later calls show
        // the same instance again.
        if (mLoadThumbDialog == null) {
            mLoadThumbDialog = MProgressDialog.dialog(this, R.string.record_thumb_loading)
            mLoadThumbDialog!!.setCancelable(true)
        } else {
            mLoadThumbDialog!!.show()
        }
    }

    override fun onThumbLoadFinish() {
        // While finishing, this does nothing; otherwise playback restarts from 0 once the
        // thumbnails are ready.
        if (!isFinishing) {
            mLoadThumbDialog?.dismiss()
            videoPlayer.seekToPlay(0)
        }
    }

    override fun onClick(v: View?) {
        if (v == baseTitleBar.mImageLogo) {
            onBackPressed()
        } else if (v == baseTitleBar.mTextAction) {
            gotoPublish()
        }
    }

    /**
     * Needs a player timeline; without one it shows the failure message and starts no work.
     */
    private fun gotoPublish() {
        if (videoPlayer != null && videoPlayer.waquTimeline != null) {
            val ts = System.currentTimeMillis().toString()
            mCropVideoPath = SnapHandler.generalSnapVideoUrl(ts)
            // An untouched site file is moved to the output path without re-encoding; if the
            // rename fails, it falls through to compiling.
            if (mMediaFile.type == "site" && !mHasAction) {
                if (File(mMediaFile.path).renameTo(File(mCropVideoPath))) {
                    dismissCompileDialog(true)
                    return
                }
            }
            // Created once with a maximum of 100 and reused; progress is not reset on later
            // attempts.
            if (mCompileDialog == null) {
                mCompileDialog = CommonProgressDialog(this)

                mCompileDialog!!.setMax(100)
                mCompileDialog!!.setProgress(0)
            }
            mCompileDialog!!.showDialog()
            // Built from the same ts as the video path.
            mCropImgPath = SnapHandler.generalSnapImgUrl(ts)
            grabFirstFrameCover()
            return
        }
        UIUtils.showLongMessage(baseTitleBar, R.string.status_compile_fail_try_again)
    }

    /**
     * Grabs the frame at 0 into mCropImgPath and then compiles startTime to endTime into
     * mCropVideoPath; only failure is reported here, and success is left to notifyCompileFinished.
     */
    private fun grabFirstFrameCover() {
        PoolManager.executeTask {
            if (!isFinishing && videoPlayer != null && videoPlayer.waquTimeline != null) {
                WaquEditWrapper.getInstance().grabberImageFromTimeline(videoPlayer.waquTimeline, 0L, 1, 1, mCropImgPath)


                // Passed to compile as 1 when SnapHandler.hardwareAble is false, otherwise 0.
                var needForceSwScale = !SnapHandler.hardwareAble()
                if (!WaquEditWrapper.getInstance()
                        .compile(
                            videoPlayer.waquTimeline,
                            mCropVideoPath,
                            snapSlider.startTime,
                            snapSlider.endTime,
                            if(needForceSwScale)1 else 0,0
                        )
                ) {
                    notifyCompileFailed()
                }
            } else {
                notifyCompileFailed()
            }
        }
    }

    override fun notifyCompileProgress(progress: Int) {
        // Ignored before the dialog exists or while finishing; the values are shown against the
        // maximum of 100 set in gotoPublish.
        mCompileDialog?.let {
            if (!isFinishing) {
                it.setProgress(progress)
            }
        }
    }

    override fun notifyCompileFinished() {
        dismissCompileDialog(true)
    }

    override fun notifyCompileFailed() {
        dismissCompileDialog(false)
    }

    /**
     * Shared end point of the rename path and the compile callbacks.
     */
    private fun dismissCompileDialog(success: Boolean) {
        mCompileDialog?.disMisDialog()
        if (success) {
            mVideoRecord = VideoRecord()
            mVideoRecord.md5 = mMediaFile.md5
            mVideoRecord.type = mMediaFile.type ?: "local"
            mVideoRecord.path = mCropVideoPath
            mVideoRecord.imgUrl = mCropImgPath
            mVideoRecord.width = mMediaFile.width
            mVideoRecord.height = mMediaFile.height
            mVideoRecord.duration = snapSlider.duration
            mVideoRecord.draftPath = SnapHandler.SNAP_PATH
            // The shooting time is the selected length taken from the slider.
            mVideoRecord.shootingTime = mVideoRecord.duration
            mVideoRecord.postPathJs = mMediaFile.sourcePath
            // For example, width 720 and height 1280 give "720*1280".
            mVideoRecord.videoSize = mMediaFile.width.toString() + "*" + mMediaFile.height.toString()

            PublishMediaActivity.invoke(this, mVideoRecord)
        } else {
            UIUtils.showLongMessage(baseTitleBar, R.string.status_compile_fail_try_again)
        }
    }

    companion object {

        /**
         * Puts the MediaFile under "media", the key that onCreate casts back.
         */
        operator fun invoke(context: Context, media: MediaFile) {
            val intent = Intent(context, VideoCropActivity::class.java)
            intent.putExtra("media", media)
            context.startActivity(intent)
        }
    }
}

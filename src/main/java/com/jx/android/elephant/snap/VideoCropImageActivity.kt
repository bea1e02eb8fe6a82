/*
 * Builds a timeline on the video file of the VideoRecord passed in "video_record".
 * VideoThumbSelectView reports the scrolled time into mPosition. Once at start and each time a
 * scroll ends, the frame at that time is grabbed on a pool thread into a temp JPEG and shown as
 * the preview. The title-bar action grabs the same frame next to the video file and returns its
 * path.
 */
package com.jx.android.elephant.snap

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jx.android.elephant.R
import com.jx.android.elephant.components.PoolManager
import com.jx.android.elephant.content.VideoRecord
import com.jx.android.elephant.snap.activities.BaseVideoEditActivity
import com.jx.android.elephant.snap.weiget.VideoThumbSelectView
import com.jx.android.elephant.ui.widget.BaseTitleBar
import com.jx.android.elephant.utils.UIUtils
import com.belvilor.android.framework.utils.ImageLoaderUtil
import com.belvilor.wqedit.WaquEditTimeline
import com.belvilor.wqedit.WaquEditWrapper
import kotlinx.android.synthetic.main.activity_video_crop_image.*
import java.io.File

/**
 * 选择封面：拖动VideoThumbSelectView选择视频帧，完成后把该帧存为封面图返回
 */
class VideoCropImageActivity : BaseVideoEditActivity(), View.OnClickListener, VideoThumbSelectView.OnScrolledListener {

    private lateinit var mVideoRecord: VideoRecord
    private lateinit var mTitleBar: BaseTitleBar
    private var mTimeLine: WaquEditTimeline? = null
    /**
     * 选中帧的时间(ms)
     */
    private var mPosition: Long = 0

    override fun getRefer(): String {
        return "vcover"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_crop_image)
        mTitleBar = initTitleBar().setTitle(R.string.publish_update_crop_pic).setActionText(R.string.snap_cover_done)
        mTitleBar.mTextAction.setOnClickListener(this)

        mVideoRecord = intent.getSerializableExtra("video_record") as VideoRecord
        // If the timeline is null, every grabFrame call reports failure without calling the
        // grabber.
        mTimeLine = WaquEditTimeline.createTimeline(mVideoRecord.path, 0, -1)
        // 选择框与视频同宽高比，宽高未知时按3:4
        var widthRatio = 0.75f
        if (mVideoRecord.width > 0 && mVideoRecord.height > 0) {
            // Example: a 720×1280 video gives 720 / 1280 = 0.5625.
            widthRatio = mVideoRecord.width.toFloat() / mVideoRecord.height
        }
        thumbSelectView.setOnScrolledListener(this)
        thumbSelectView.initImages(mVideoRecord.path, mVideoRecord.duration.toInt(), widthRatio)
        showPreview()
    }

    override fun onScrolled(position: Long) {
        mPosition = position
    }

    override fun onScrollUp() {
        showPreview()
    }

    /**
     * 预览选中的帧
     */
    private fun showPreview() {
        // Each preview gets a new timestamped name, so successive grabs write separate files.
        val previewPath = SnapHandler.TEMP_PATH + "cover_" + System.currentTimeMillis() + ".jpg"
        // No failure action: a failed preview leaves the last image in place.
        grabFrame(previewPath, Runnable { ImageLoaderUtil.loadImageFromDisk(previewPath, cropCoverIv) }, null)
    }

    override fun onClick(v: View?) {
        if (v == mTitleBar.mTextAction) {
            // 封面与视频放在同一目录，删除草稿时一并删除
            val coverPath = File(File(mVideoRecord.path).parentFile, "cover_" + System.currentTimeMillis() + ".jpg").absolutePath
            grabFrame(coverPath, Runnable {
                val data = Intent()
                data.putExtra("cover_path", coverPath)
                setResult(Activity.RESULT_OK, data)
                finish()
            }, Runnable { UIUtils.showShortMessage(cropCoverIv, R.string.snap_cover_fail) })
        }
    }

    /**
     * 在线程中截取mPosition处的帧，结果回到主线程
     */
    private fun grabFrame(path: String, onSuccess: Runnable, onFail: Runnable?) {
        // Read on the calling thread, so scrolling during the grab does not change which frame is
        // written.
        val position = mPosition
        PoolManager.executeTask {
            // Creates the target folder first in case it does not exist yet.
            File(path).parentFile?.mkdirs()
            val success = mTimeLine != null
                    && WaquEditWrapper.getInstance().grabberImageFromTimeline(mTimeLine, position, 1, 1, path)
                    && File(path).exists()
            runOnUiThread {
                // Once the screen is finishing, a late grab neither shows an image nor sets a
                // result.
                if (!isFinishing) {
                    if (success) onSuccess.run() else onFail?.run()
                }
            }
        }
    }

    override fun onDestroy() {
        thumbSelectView.destroy()
        super.onDestroy()
    }

    companion object {

        /**
         * Started for a result; on success the caller's requestCode comes back with "cover_path".
         */
        operator fun invoke(activity: Activity, videoRecord: VideoRecord, requestCode: Int) {
            val intent = Intent(activity, VideoCropImageActivity::class.java)
            intent.putExtra("video_record", videoRecord)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}

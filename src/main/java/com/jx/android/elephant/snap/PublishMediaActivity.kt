/*
 * Publishes one VideoRecord received in the "video_record" extra. The title box and cover are
 * filled from the record. Tapping the cover opens VideoCropImageActivity, and the "cover_path" it
 * returns replaces imgUrl. publish checks, in order, that no upload is running, that a cover
 * exists and that the title has no sensitive word. It then updates the record, passes it to
 * UploadSnapHelper and closes every open video-edit screen by broadcast. The sensitive-word list
 * lives from onCreate until onDestroy.
 */
package com.jx.android.elephant.snap

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jx.android.elephant.R
import com.jx.android.elephant.components.SensitiveWordManager
import com.jx.android.elephant.config.Constants
import com.jx.android.elephant.content.VideoRecord
import com.jx.android.elephant.snap.activities.BaseVideoEditActivity
import com.jx.android.elephant.utils.UIUtils
import com.belvilor.android.framework.utils.ImageLoaderUtil
import com.belvilor.android.framework.utils.StringUtil
import kotlinx.android.synthetic.main.activity_publish_media.*

/**
 * 发布视频：填写标题、选择封面，交给UploadSnapHelper上传并发布，失败时存入草稿箱
 */
class PublishMediaActivity : BaseVideoEditActivity(), View.OnClickListener {

    private lateinit var mVideoRecord: VideoRecord

    override fun getRefer(): String {
        return "publish"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_media)
        initTitleBar().setTitle(R.string.snap_publish_title)

        // Throws if the extra is missing or of another type; the companion invoke supplies it.
        mVideoRecord = intent.getSerializableExtra("video_record") as VideoRecord
        if (StringUtil.isNotNull(mVideoRecord.title)) {
            publishTitleET.setText(mVideoRecord.title)
        }
        showCover()

        publishCoverLayout.setOnClickListener(this)
        publishBtn.setOnClickListener(this)
        SensitiveWordManager.getInstance().initSensitiveWords()
    }

    private fun showCover() {
        if (StringUtil.isNotNull(mVideoRecord.imgUrl)) {
            // imgUrl is read as a local file path.
            ImageLoaderUtil.loadImageFromDisk(mVideoRecord.imgUrl, publishCoverIv)
        }
    }

    override fun onClick(v: View?) {
        if (v == publishCoverLayout) {
            VideoCropImageActivity.invoke(this, mVideoRecord, REQUEST_CODE_COVER)
        } else if (v == publishBtn) {
            publish()
        }
    }

    private fun publish() {
        // 同一时间只发布一个视频
        if (UploadSnapHelper.isUploading()) {
            UIUtils.showShortMessage(publishBtn, R.string.snap_publish_uploading)
            return
        }
        if (StringUtil.isNull(mVideoRecord.imgUrl)) {
            UIUtils.showShortMessage(publishBtn, R.string.publish_plz_poster)
            return
        }
        // Trimmed so an all-space title counts as empty and is stored as null below.
        val title = publishTitleET.text.toString().trim()
        if (SensitiveWordManager.getInstance().hasSensitiveWord(title)) {
            UIUtils.showShortMessage(publishBtn, R.string.publish_title_illegal)
            return
        }
        mVideoRecord.title = if (title.isEmpty()) null else title
        mVideoRecord.modifyTime = System.currentTimeMillis()
        UploadSnapHelper.startUpload(mVideoRecord)
        // 发布已开始，关闭拍摄和编辑页面
        sendBroadcast(Intent(Constants.ACTION_CLOSE_VIDEO_EDIT))
        // This screen also receives the close broadcast as a BaseVideoEditActivity, but it
        // finishes here regardless of delivery.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled crop, missing data or blank path keeps the current cover.
        if (requestCode == REQUEST_CODE_COVER && resultCode == Activity.RESULT_OK && data != null) {
            val coverPath = data.getStringExtra("cover_path")
            if (StringUtil.isNotNull(coverPath)) {
                mVideoRecord.imgUrl = coverPath
                showCover()
            }
        }
    }

    override fun onDestroy() {
        SensitiveWordManager.getInstance().release()
        super.onDestroy()
    }

    companion object {

        /**
         * Request code for the cover picker, matched in onActivityResult.
         */
        private const val REQUEST_CODE_COVER = 100

        /**
         * Lets callers write PublishMediaActivity(context, record) to open this screen.
         */
        operator fun invoke(context: Context, videoRecord: VideoRecord) {
            val intent = Intent(context, PublishMediaActivity::class.java)
            intent.putExtra("video_record", videoRecord)
            context.startActivity(intent)
        }
    }
}

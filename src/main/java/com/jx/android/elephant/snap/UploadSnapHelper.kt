/*
 * Uploads a recorded video and its cover image, then sends a POST request to publish them, saving
 * the record as a draft when any step fails. startUpload stores the record, lists the files that
 * still lack a remote URL, and passes that list and mHandler to the upload controller. The handler
 * tracks byte progress, and once both URLs are known it calls createSnap. The shared fields hold
 * the state of the current publish, stopUpload clears them, and isUploading only checks whether a
 * record is set.
 */
package com.jx.android.elephant.snap

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import com.android.volley.Request
import unnamed.RequestError as VolleyError
import com.jx.android.elephant.BullApplication
import com.jx.android.elephant.R
import com.jx.android.elephant.config.PostParams
import com.jx.android.elephant.config.WaquAPI
import com.jx.android.elephant.content.ResultInfoContent
import com.jx.android.elephant.content.VideoRecord
import com.jx.android.elephant.upload.controler.UploadLiveControler
import com.jx.android.elephant.upload.model.UploadLiveData
import com.jx.android.elephant.upload.service.UploadHelper
import com.belvilor.android.framework.lib.GsonRequestWrapper
import com.belvilor.android.framework.session.Session
import com.belvilor.android.framework.store.db.DaoManager
import com.belvilor.android.framework.utils.CommonUtil
import com.belvilor.android.framework.utils.FileHelper
import com.belvilor.android.framework.utils.StringUtil
import java.io.File

object UploadSnapHelper {
    /**
     * mUploadedProgress holds the bytes of files already finished in this run, and
     * mCurrentProgress holds the bytes of the file now uploading. Their sum divided by
     * uploadTotalSize gives the percentage.
     */
    private var mUploadedProgress: Float = 0.toFloat()
    private var mCurrentProgress: Float = 0.toFloat()
    /**
     * Set in startUpload to the summed local file lengths. While it is zero, no progress is
     * reported.
     */
    private var uploadTotalSize: Long = 0
    internal var mVideoRecord: VideoRecord? = null
    /**
     * Filled from completed uploads. While a URL is set, getUploadData skips that file. Only
     * stopUpload clears these.
     */
    internal var mVideoUrl: String? = null
    internal var mImageUrl: String? = null
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // 上传进度
                133 -> {
                    mCurrentProgress = msg.data.getLong("current_size").toFloat()
                    if (uploadTotalSize > 0) {
                        // Example: total 10,000,000, uploaded 8,000,000, current 2,000,000 gives
                        // 100, which is capped to 99. The finish is signalled only through
                        // onUploadState(135) after publishing.
                        var progress = ((mCurrentProgress + mUploadedProgress) / uploadTotalSize * 100).toInt()
                        if (progress >= 100) {
                            progress = 99
                        }
                        if (mOnUploadSnapListener != null) {
                            mOnUploadSnapListener!!.onUploadProgress(progress)
                        }
                    }
                }
                // 上传失败
                134 -> {
                    // Progress is reset so a later attempt starts from zero. failSaveToDraft then
                    // saves the record and stops.
                    mCurrentProgress = 0f
                    mUploadedProgress = 0f
                    failSaveToDraft()
                }
                // 单个文件上传完成
                135 -> {
                    val data = msg.data.getSerializable("upload_live_path") as UploadLiveData
                    // The finished file's bytes are added to the total whether or not data.success
                    // is set.
                    mUploadedProgress += mCurrentProgress
                    // Publishing waits until both URLs are present. If the video finishes first,
                    // only mVideoUrl is set and this is false until the cover message arrives.
                    if (isUploadSuccess(data)) {
                        mCurrentProgress = 0f
                        mUploadedProgress = 0f
                        // The upload helper is stopped before the publish request starts.
                        UploadHelper.getInstance().stop()
                        createSnap()
                    }
                }
            }
        }
    }

    internal var mOnUploadSnapListener: OnUploadSnapListener? = null

    interface OnUploadSnapListener {
        /**
         * @param state 事件
         */
        fun onUploadState(state: Int)

        /**
         * @param progress 进度
         */
        fun onUploadProgress(progress: Int)
    }


    @Synchronized
    fun setOnUploadSnapListener(listener: OnUploadSnapListener?) {
        mOnUploadSnapListener = listener
    }


    /**
     * 开始上传
     */
    @Synchronized
    fun startUpload(faceRecord: VideoRecord) {
        // startUpload does not reset mVideoUrl or mImageUrl, so a file whose URL is still set is
        // not uploaded again.
        this.mVideoRecord = faceRecord
        val data = getUploadData()
        // An empty list means nothing needs uploading, so the request is published at once.
        if (CommonUtil.isEmpty(data)) {
            createSnap()
        } else {
            // The total counts both local files even when one of them is skipped.
            uploadTotalSize = getUploadTotalSize()
            // Any running upload is stopped and the controller's list is cleared before the new
            // list and handler are set. The handler must be set before startUpload so its messages
            // reach mHandler.
            UploadHelper.getInstance().stop()
            UploadLiveControler.getInstance().clear()
            UploadLiveControler.getInstance().setList(data)
            UploadLiveControler.getInstance().setHandler(mHandler)
            UploadHelper.getInstance().startUpload()
        }
    }


    /**
     * 停止上传
     */
    @Synchronized
    fun stopUpload() {
        // Clearing mVideoRecord is what makes isUploading return false.
        mVideoUrl = null
        mImageUrl = null
        mVideoRecord = null
        mCurrentProgress = 0f
        mUploadedProgress = 0f
        UploadHelper.getInstance().stop()
    }

    /**
     * 是否在上传中
     */
    @Synchronized
    fun isUploading(): Boolean = mVideoRecord != null

    /**
     * 获取正在发布的秒拍
     */
    @Synchronized
    fun getUploadSnap(): VideoRecord? = mVideoRecord

    /**
     * 获取视频上传数据
     */
    private fun getUploadData(): List<UploadLiveData> {
        val datas = ArrayList<UploadLiveData>()

        // The video gets pos 0 and the cover pos 1. Each is added only if its local path is
        // non-empty and no remote URL exists yet, so the list holds zero, one or two items.
        if (mVideoRecord != null) {
            //视频上传
            if (StringUtil.isNotNull(mVideoRecord?.path) && TextUtils.isEmpty(mVideoUrl)) {
                val data = generalUploadData(mVideoRecord!!.path, UploadLiveData.UPLOAD_SNAP)
                data.pos = 0
                datas.add(data)
            }
            //封面上传
            if (StringUtil.isNotNull(mVideoRecord?.imgUrl) && TextUtils.isEmpty(mImageUrl)) {
                val data = generalUploadData(mVideoRecord!!.imgUrl, UploadLiveData.UPLOAD_OTHER)
                data.pos = 1
                datas.add(data)
            }
        }

        return datas
    }

    /**
     * 生成上传数据
     */
    private fun generalUploadData(path: String, type: Int): UploadLiveData {
        val uploadBaseData = UploadLiveData()
        uploadBaseData.path = path
        uploadBaseData.type = type
        return uploadBaseData
    }

    /**
     * 删除本地文件
     */
    internal fun deleteFile() {
        if (mVideoRecord != null) {
            // Removes the database row, then deletes the whole parent directory of the video file,
            // not only the file.
            DaoManager.getInstance().getDao<VideoRecord, Any>(VideoRecord::class.java).delete(mVideoRecord)
            if (StringUtil.isNotNull(mVideoRecord?.path)) {
                val path = mVideoRecord!!.path
                val file = File(path)
                if (file.exists()) {
                    val dirFile: File? = file.parentFile
                    if (dirFile != null && dirFile.exists()) {
                        FileHelper.delete(dirFile.absolutePath)
                    }
                }
            }
        }
    }

    /**
     * 是否上传成功
     */
    private fun isUploadSuccess(data: UploadLiveData): Boolean {
        // The path of the completed item is stored as the remote URL for its type.
        if (data.success) {
            if (data.type == UploadLiveData.UPLOAD_OTHER) {
                mImageUrl = data.path
            } else if (data.type == UploadLiveData.UPLOAD_SNAP) {
                mVideoUrl = data.path
            }

            return !TextUtils.isEmpty(mImageUrl) && !TextUtils.isEmpty(mVideoUrl)
        }
        return false
    }

    /**
     * 获取需要上传文件的总大小
     */
    private fun getUploadTotalSize(): Long {
        // File.length returns 0 for a missing file, so a bad path adds nothing.
        var total: Long = 0
        if (mVideoRecord != null) {
            if (StringUtil.isNotNull(mVideoRecord?.path)) {
                val path = mVideoRecord!!.path
                val file = File(path)
                total += file.length()
            }
        }

        if (mVideoRecord != null) {
            if (StringUtil.isNotNull(mVideoRecord?.imgUrl)) {
                val path = mVideoRecord!!.imgUrl
                val file = File(path)
                total += file.length()
            }
        }
        return total
    }

    /**
     * 保存到草稿
     */
    internal fun failSaveToDraft() {
        // Uses the default publish-failed text from resources.
        failSaveToDraft(BullApplication.getInstance().getString(R.string.publish_fail_draft))
    }

    internal fun failSaveToDraft(msg: String) {
        CommonUtil.showToast(msg)

        // The listener gets state 134 before the record is saved with insertOrReplace. stopUpload
        // must run last because it nulls mVideoRecord.
        if (mOnUploadSnapListener != null) {
            mOnUploadSnapListener?.onUploadState(134)
        }
        if (mVideoRecord != null) {
            DaoManager.getInstance().getDao<VideoRecord, Any>(VideoRecord::class.java).insertOrReplace(mVideoRecord)
        }
        stopUpload()
    }

    private fun createSnap() {
        // The anonymous request is built and started at once as a POST whose response parses to
        // ResultInfoContent.
        object:GsonRequestWrapper<ResultInfoContent>(){
            override fun generalUrl(): String = WaquAPI.getInstance().PUBLISH_VIDEO

            override fun getPostParams(): ArrayMap<String, String> {
                val params = PostParams.getPostParams(WaquAPI.getInstance().PUBLISH_VIDEO)
                // If the record was cleared before the parameters are built, only the base
                // parameters are sent.
                if (mVideoRecord != null) {
                    params.put("uid", Session.getInstance().curUserInfo.uid)
                    params.put("videoUrl", mVideoUrl)
                    params.put("imgUrl", mImageUrl)

                    // "source" and "type" are both taken from the record's type.
                    params.put("source", mVideoRecord!!.type)
                    params.put("duration", mVideoRecord!!.duration.toString())
                    params.put("width", mVideoRecord!!.width.toString())
                    params.put("height", mVideoRecord!!.height.toString())
                    params.put("type", mVideoRecord!!.type.toString())

                    // Falls back to width and height, e.g. 720 and 1280 give "720*1280".
                    var videoSize: String? = mVideoRecord!!.videoSize
                    if (videoSize == null) {
                        videoSize = mVideoRecord!!.width.toString() + "*" + mVideoRecord!!.height
                    }
                    params.put("videoSize", videoSize)


                    // md5, title and siteUrl are added only when non-null.
                    val md5 = mVideoRecord!!.md5
                    if (md5 != null) {
                        params.put("md5", md5)
                    }

                    val title = mVideoRecord!!.title
                    if (title != null) {
                        params.put("title", title)
                    }

                    val postPathJs = mVideoRecord!!.postPathJs
                    if (postPathJs != null) {
                        params.put("siteUrl", postPathJs)
                    }
                }
                return params
            }

            override fun onSuccess(response: ResultInfoContent) {
                // deleteFile runs before stopUpload because it needs mVideoRecord. The listener
                // gets state 135 after the state is reset.
                if (response.success) {
                    CommonUtil.showToast(BullApplication.getInstance().getString(R.string.publish_success))
                    deleteFile()
                    stopUpload()
                    if (mOnUploadSnapListener != null) {
                        mOnUploadSnapListener?.onUploadState(135)
                    }
                } else if (StringUtil.isNotNull(response.msg)) {
                    failSaveToDraft(response.msg)
                } else {
                    failSaveToDraft()
                }
            }

            override fun onError(status: Int, error: VolleyError) {
                failSaveToDraft()
            }

            override fun onAuthFailure(status: Int) {
                // The draft is saved first, and a 403 status also logs the user out.
                failSaveToDraft()
                if (status == 403) {
                    BullApplication.getInstance().logout("")
                }
            }
        }.start(Request.Method.POST, ResultInfoContent::class.java)
    }
}

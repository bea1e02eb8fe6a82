/*
 * Runs a segmented camera recording screen: CameraRecorder writes each press of the record button
 * as a part of one MediaObject, capped at 30 seconds in total. While recording, a 30 ms handler
 * loop redraws the progress bar, and a delayed message stops recording when the remaining time
 * runs out. Submitting needs at least 3 seconds. It releases the recorder and polls a native step
 * every second while a progress dialog counts up. An AsyncTask then joins the part files with an
 * FFmpeg concat command and passes a VideoRecord to PublishMediaActivity. Lifecycle methods save
 * or release the media object, and a broadcast closes the screen.
 */
package com.jx.android.elephant.snap

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.jx.android.elephant.R
import com.jx.android.elephant.content.VideoRecord
import com.jx.android.elephant.live.helper.LiveBeautyHelper
import com.jx.android.elephant.live.txy.view.AbsBaseLiveView
import com.jx.android.elephant.snap.shoot.FFmpegCmdBuilder
import com.jx.android.elephant.ui.BaseBeautyActivity
import com.jx.android.elephant.ui.dialog.CommonProgressDialog
import com.jx.android.elephant.utils.UIUtils
import com.sensetime.stmobile.utils.STLicenseUtils
import com.sensetime.stmobile.utils.STUtils
import com.belvilor.android.framework.store.model.Music
import com.belvilor.android.framework.utils.CommonUtil
import com.yixia.videoeditor.adapter.UtilityAdapter
import kotlinx.android.synthetic.main.activity_camera.*
import unnamed.CameraRecorder
import unnamed.MediaObject
import unnamed.RecorderHelper

/**
 * 录制视频的拍摄页面
 */
class CameraActivity : BaseBeautyActivity(), View.OnClickListener {

    /**
     * Loaded once on the first startRecordAnim call and reused on later recordings.
     */
    private var animation: Animation? = null
    /**
     * 录制的对象
     */
    private var mMediaObject: MediaObject? = null
    /**
     * 录制工具类
     */
    private var mMediaRecorder: CameraRecorder? = null
    /**
     * 是否正在录制视频
     */
    private var isRecording: Boolean = false;
    /**
     * 是否正在合成视频
     */
    private var isEncoding: Boolean = false;
    /**
     * 进度对话框
     */
    private var mProgressDialog: CommonProgressDialog? = null
    /**
     * Value last shown in the dialog. Each tick of the no-argument showProgressDialog raises it by
     * one up to 99, so only the native result of 100 sets 100. disProgressDialog resets it to 0.
     */
    private var mProgress: Int = 0

    /**
     * Created on the first tap of the beauty button, because only onClick reads it.
     */
    private val mBeautyHelper by lazy { LiveBeautyHelper(this) }


    override fun getRefer(): String {
        return "shoot"
    }

    /**
     * 更新组件的状态
     */
    private val mHandler = object : Handler() {

        // Dispatches the four message codes from the companion object. Every branch runs on the
        // thread that owns the handler, so the views can be touched directly.
        override fun handleMessage(msg: Message) {
            if (msg.what == HANDLE_STOP_RECORD) {
                stopRecord()
            } else if (msg.what == HANDLE_INVALIDATE_PROGRESS) {
                if (mMediaRecorder == null || isFinishing) {
                    return
                }
                if (recordProgressbar != null) {

                    recordProgressbar.invalidate()
                }
                // The loop reschedules itself only while recording, and both stop methods also
                // remove any pending redraw. At 30 ms that is about 33 redraws per second.
                if (isRecording) {
                    sendEmptyMessageDelayed(HANDLE_INVALIDATE_PROGRESS, 30)
                }
                // 已录制的时长
                val prevDuration = mMediaObject!!.duration
                // checkRecordStatus hides the done button under 3000 ms, and this shows it once
                // the duration falls between 3000 and 4000 ms. For example, a redraw at 3010 ms
                // reveals it.
                if (prevDuration > 3000 && prevDuration < 4000) {
                    recordDone.visibility = View.VISIBLE
                }
            } else if (msg.what == HANDLER_EDIT_PROGRESS) {
                // Each tick raises the dialog by one percent and schedules the next tick one
                // second later, until disProgressDialog removes it.
                showProgressDialog()
                sendEmptyMessageDelayed(HANDLER_EDIT_PROGRESS, 1000)
            } else if (msg.what == HANDLER_EDIT_VIDEO) {
                // Polls the native filter step every second. A result of 100 starts the concat, -1
                // is treated as a failure, and any other value polls again. HANDLER_EDIT_PROGRESS
                // is queued on a poll unless one is already pending, so the dialog keeps ticking
                // until disProgressDialog removes it.
                val progress = UtilityAdapter.FilterParserAction("", 5)
                if (!hasMessages(HANDLER_EDIT_PROGRESS)) {
                    sendEmptyMessageDelayed(HANDLER_EDIT_PROGRESS, 1000)
                }
                if (progress == 100) {
                    showProgressDialog(100)
                    // The concat runs on a background thread, and ticks keep arriving meanwhile.
                    // Because mProgress is now 100 and not below 99, each tick shows 100 until
                    // onPostExecute closes the dialog.
                    concatVideo(mMediaObject)
                } else if (progress == -1) {
                    exportVideoFail()
                    disProgressDialog()
                } else {
                    sendEmptyMessageDelayed(HANDLER_EDIT_VIDEO, 1000)
                }

            }

        }
    }
    /**
     * 关闭拍摄界面的广播
     */
    private var mCloseActivityReceiver: CloseActivityReceiver? = null

    /**
     * The receiver registered here is unregistered in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        fullScreenImmersiveSticky()

        recordIv.setOnClickListener(this)
        recordDel.setOnClickListener(this)
        recordDone.setOnClickListener(this)
        recordFinish.setOnClickListener(this)
        switchCameraBtn.setOnClickListener(this)
        cameraBeautyBtn.setOnClickListener(this)
        toggleFlashModeBtn.setImageLevel(1)
        toggleFlashModeBtn.setOnClickListener(this)
        // The 3000 ms minimum and 30000 ms maximum match the checks in submitOk, onClick and
        // startRecord.
        recordProgressbar.setMaxDuration(3000, 30000)
        initRecorder()
        mCloseActivityReceiver = CloseActivityReceiver()
        registerReceiver(mCloseActivityReceiver, IntentFilter("action_close_video_edit"))
    }

    /**
     * 初始化录制设置
     */
    private fun initRecorder() {
        // The model files are copied and the license checked before the recorder is built. An
        // expired license only shows a message, and setup continues.
        STUtils.copyModelFiles(this)
        val license = STLicenseUtils.checkLicense(mContext)
        if (!license) {
            UIUtils.showLongMessage(recordIv, R.string.camera_st_expired)
        }
        //初始化目录
        SnapHandler.initShootDir()
        // The shoot directory and path are set before RecorderHelper.init and before getFilePath
        // is read for the media object.
        RecorderHelper.setPath(SnapHandler.SHOOT_PATH)
        RecorderHelper.init(this)
        UtilityAdapter.c()
        UtilityAdapter.b()
        mMediaRecorder = CameraRecorder(mContext, glViewWrapper)
        mMediaRecorder!!.enablePreview(true)
        // The media object is keyed by the current time in milliseconds, and its parts are shown
        // by the progress bar.
        mMediaObject = mMediaRecorder!!.createMediaObject(System.currentTimeMillis(), RecorderHelper.getFilePath())
        recordProgressbar.setData(mMediaObject)
    }

    override fun isNeedBeauty(): Boolean {
        return true
    }

    override fun switchBeauty(type: Int, progress: Int) {
        // The slider value is scaled down by ten, so a progress of 50 becomes a level of 5.0f.
        mMediaRecorder!!.setBeautyLevel(type, progress / 10.0f)
    }

    override fun addView(view: AbsBaseLiveView?) {
        // The parent check stops the same panel from being added twice. Android throws if a view
        // that already has a parent is added.
        if (view?.parent == null) {
            beautyContainer.addView(view)
        }
    }

    override fun removeView(view: AbsBaseLiveView?) {
        if (view?.parent != null) {
            beautyContainer.removeView(view)
        }
    }

    /**
     * 显示加载进度条
     *
     */
    private fun showProgressDialog(progress: Int) {
        // Before submitOk creates the dialog, calls here do nothing and leave mProgress unchanged.
        if (mProgressDialog != null) {
            mProgress = progress
            mProgressDialog!!.showDialog()
            mProgressDialog!!.setProgress(progress)
        }
    }

    private fun showProgressDialog() {
        // Starting from 0, the first call shows 1, and after 99 calls the value stays at 99.
        if (mProgress < 99) {
            mProgress += 1
        }
        showProgressDialog(mProgress)
    }

    private fun disProgressDialog() {
        mProgress = 0
        // Clearing isEncoding allows the next submit, and removing the tick messages stops the
        // dialog from reopening.
        isEncoding = false
        mHandler.removeMessages(HANDLER_EDIT_PROGRESS)
        if (mProgressDialog != null) {
            mProgressDialog!!.disMisDialog()
        }
    }

    /**
     * 保存录制完成
     */
    private fun submitOk() {
        // Requires 3000 ms of recorded video. isEncoding blocks a second submit while one is
        // running. The dialog is created once and reused.
        if (mMediaObject!!.duration < 3000) {
            CommonUtil.showToast(String.format(getString(R.string.record_min_time_tip), 3))
            return
        }
        if (isEncoding) return
        isEncoding = true
        if (mProgressDialog == null) {
            mProgressDialog = CommonProgressDialog(mContext as Activity)
            mProgressDialog!!.setMax(100)
        }
        showProgressDialog()
        // The recorder is paused and released before the native step is polled, starting
        // immediately.
        mMediaRecorder!!.pause()
        mMediaRecorder!!.release()
        mHandler.sendEmptyMessage(HANDLER_EDIT_VIDEO)
    }

    /**
     * 合成视频
     * @param mo
     */
    @SuppressLint("StaticFieldLeak")
    private fun concatVideo(mo: MediaObject?) {
        object : AsyncTask<Void, Void, Boolean>() {

            /**
             * The path is fixed when the task is created, so the command and onPostExecute use the
             * same file.
             */
            val mVideoPath = SnapHandler.generalShootVideoUrl(System.currentTimeMillis().toString())

            override fun doInBackground(vararg params: Void): Boolean? {
                //合并视频命令
                val cmdBuilder = FFmpegCmdBuilder()
                cmdBuilder.addParam4Space("-i")
                //合并视频
                val concatSb = StringBuilder("concat:")
                // Builds "concat:" followed by the part paths joined with "|". The trailing "|" is
                // removed after the loop, so two parts give "concat:a|b".
                for (part in mo!!.parts) {
                    //为null 直接返回
                    if (part.videoPath == null) {
                        // A part with no path aborts the whole join, and onPostExecute reports it
                        // as a failure.
                        return false
                    }
                    concatSb.append(part.videoPath).append("|")
                }
                concatSb.deleteCharAt(concatSb.length - 1)
                cmdBuilder.addParam4Mark(concatSb.toString())
                // Streams are copied without re-encoding. The aac_adtstoasc filter converts ADTS
                // AAC audio for the output container, and -y overwrites an existing file.
                cmdBuilder.addParam("-c copy -bsf:a aac_adtstoasc -y")
                //输出路径
                cmdBuilder.addParam4Space(mVideoPath)
                return cmdBuilder.execute()
            }

            /**
             * Runs on the main thread, so the views and the dialog can be updated here.
             */
            override fun onPostExecute(success: Boolean) {
                if (!success) {
                    exportVideoFail()
                } else {
                    val videoRecord = VideoRecord()
                    videoRecord.type = "camera"
                    videoRecord.path = mVideoPath
                    videoRecord.width = mMediaRecorder!!.videoWidth
                    videoRecord.height = mMediaRecorder!!.videoHeight
                    videoRecord.duration = mMediaObject!!.duration
                    // A 720 by 1280 recording gives the string "720*1280".
                    videoRecord.videoSize = "${videoRecord.width}*${videoRecord.height}"
                    //这里需要手动设置草稿路径
                    videoRecord.draftPath = SnapHandler.SHOOT_PATH
                    videoRecord.shootingTime = videoRecord.duration;
                    // This is the track passed by the second invoke, or null when the screen was
                    // started without one.
                    videoRecord.music = intent.getSerializableExtra("music") as Music?
                    PublishMediaActivity(mContext, videoRecord)
                    recordProgressbar.invalidate()
                }
                // The dialog closes on both success and failure.
                disProgressDialog()
            }

        }.execute()
    }

    /**
     * Used both for the native -1 result and for a failed concat. It saves the media object,
     * refreshes the recorder that submitOk released, and redraws the progress bar.
     */
    private fun exportVideoFail() {
        mMediaObject!!.save()
        mMediaRecorder!!.refresh()
        recordProgressbar.invalidate()
        UIUtils.showLongMessage(recordProgressbar, R.string.record_video_fail)
    }

    /**
     * 检测录制状态
     */
    private fun checkRecordStatus() {
        // While recording, every control except the record button is hidden. The done button stays
        // visible only once 3000 ms are recorded.
        if (isRecording) {
            recordIv.setImageLevel(1)
            recordDel.visibility = View.GONE
            recordFinish.visibility = View.GONE
            cameraBeautyBtn.visibility = View.GONE
            switchCameraBtn.visibility = View.GONE
            toggleFlashModeBtn.visibility = View.GONE
            if (mMediaObject!!.duration < 3000) {
                recordDone.visibility = View.GONE
            }
        } else {
            recordIv.setImageLevel(0)
            recordFinish.visibility = View.VISIBLE
            switchCameraBtn.visibility = View.VISIBLE
            cameraBeautyBtn.visibility = View.VISIBLE
            toggleFlashModeBtn.visibility = View.VISIBLE
            // When not recording, delete and done appear only if at least one part exists.
            if (mMediaObject != null && !CommonUtil.isEmpty(mMediaObject!!.parts)) {
                recordDel.visibility = View.VISIBLE
                recordDone.visibility = View.VISIBLE
            } else {
                recordDel.visibility = View.GONE
                recordDone.visibility = View.GONE
            }
        }
    }

    /**
     * 撤销删除片段
     */
    private fun cancelDelete(): Boolean {
        // Returns true only when it unmarks a part that was flagged for deletion. startRecord uses
        // this so that a tap undoes the mark instead of recording.
        if (mMediaObject == null) {
            return false
        }
        val part = mMediaObject!!.currentPart
        if (part != null && part.isDeleted) {
            part.isDeleted = false
            recordProgressbar.invalidate()
            return true
        }
        return false
    }

    /**
     * 回删数据
     */
    private fun backRemove(): Int {
        if (mMediaObject == null || CommonUtil.isEmpty(mMediaObject!!.parts)) {
            return 0
        }
        // Always takes the last part, so deletion goes backwards through the recording.
        val part = mMediaObject!!.getPart(mMediaObject!!.parts.size - 1)
        val duration = part!!.duration
        mMediaObject!!.deletePart(part, true)
        // Once no part remains, the buttons that act on parts are hidden.
        if (mMediaObject!!.currentPart == null) {
            recordDel.visibility = View.GONE
            recordDone.visibility = View.GONE
        }
        return duration
    }

    /**
     * 显示是否回删
     */
    private fun showBackRemoveTip() {
        // Yes calls recordFragmentDel again on the already marked part, which deletes it. No
        // unmarks the part.
        UIUtils.showYesNoDialog(mContext, getString(R.string.record_back_remove), View.OnClickListener { recordFragmentDel() }, View.OnClickListener { cancelDelete() })
    }

    override fun onClick(v: View?) {
        // Any click drops a pending auto-stop. startRecord schedules a fresh one with the
        // remaining time.
        if (mHandler.hasMessages(HANDLE_STOP_RECORD)) {
            mHandler.removeMessages(HANDLE_STOP_RECORD)
        }
        if (v == recordFinish) {
            onBackPressed()
        }
        if (v == recordDone) {
            stopRecord()
        } else if (v == recordDel) {
            recordFragmentDel()
        } else if (v == recordIv) {
            if (isEncoding) {
                return
            }
            // 3 * 10 * 1000 is the 30000 ms cap. At or beyond it, the record button does nothing.
            if (mMediaObject!!.duration < 3 * 10 * 1000) {
                if (isRecording) {
                    stopRecordOnPause()
                } else {
                    startRecord()
                }
            }
        } else if (v == switchCameraBtn) {
            val cameraProxy = mMediaRecorder!!.mCameraDisplay.mCameraProxy
            // The camera is switched in either direction and the flash icon level is set for the
            // new camera; the preview is then restarted.
            if (cameraProxy.isFrontCamera) {
                mMediaRecorder!!.switchCamera()
                //前置摄像头时闪光灯置为关闭状态
                toggleFlashModeBtn.setImageLevel(1)
            } else {
                mMediaRecorder!!.switchCamera()
                toggleFlashModeBtn.setImageLevel(0)
            }
            mMediaRecorder!!.restartPreview();
        } else if (v == toggleFlashModeBtn) {
            val cameraProxy = mMediaRecorder!!.mCameraDisplay.mCameraProxy
            // The flash can only be toggled on the back camera. The icon level follows the
            // recorder's flashMode.
            if (!cameraProxy.isFrontCamera) {
                toggleFlashModeBtn.setImageLevel(mMediaRecorder!!.flashMode)
            }
        } else if (v == cameraBeautyBtn) {
            mBeautyHelper.showBeautyView()
        }
    }

    /**
     * Keeps the screen on while visible. onPause clears the flag.
     */
    override fun onResume() {
        super.onResume()
        checkRecordStatus()
        mMediaRecorder!!.refresh()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        super.onPause()
        // A recording cut short by a pause ends its part, saves, and tells the user, without
        // submitting.
        if (isRecording) {
            stopRecordOnPause()
            mMediaObject!!.save()
            recordProgressbar.invalidate()
            UIUtils.showShortMessage(recordProgressbar, R.string.record_interrupt)
        }
        mMediaRecorder!!.pause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onDestroy() {
        if (mMediaObject != null) {
            mMediaObject!!.release()
        }
        if (mMediaRecorder != null) {
            mMediaRecorder!!.release()
        }
        // The receiver is unregistered only after super.onDestroy.
        RecorderHelper.uninit()
        super.onDestroy()
        if (mCloseActivityReceiver != null) {
            unregisterReceiver(mCloseActivityReceiver)
        }
    }

    override fun canBack(): Boolean {
        // If a beauty panel is open, back closes it and returns false, so the screen stays open.
        if (beautyContainer.childCount > 0) {
            val child = beautyContainer.getChildAt(0) as AbsBaseLiveView
            removeView(child)
            return false
        }
        return true
    }

    override fun onBackPressed() {
        if (!isRecording && canBack()) {
            // Back is ignored while recording. With any recorded time, the user must confirm
            // before leaving.
            if (mMediaObject!!.duration > 1) {
                UIUtils.showYesNoDialog(mContext, getString(R.string.record_camera_exit_dialog_message), View.OnClickListener { finish() })
            } else {
                finish()
            }
        }
    }

    /**
     * Every exit through finish, including the close broadcast, saves the media object first.
     */
    override fun finish() {
        if (mMediaObject != null) {
            mMediaObject!!.save()
        }
        super.finish()
    }

    /**
     * 开始录制时的按钮动画
     */
    private fun startRecordAnim() {
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(mContext, R.anim.camera_btn_scale)
        }
        recordBg.startAnimation(animation)
    }

    /**
     * 开启录制功能
     */
    private fun startRecord() {
        // The camera check runs before the recorder starts, so a missing camera leaves isRecording
        // false.
        if (cancelDelete()) {
            return
        }
        if (mMediaRecorder!!.camera == null) {
            UIUtils.showShortMessage(recordProgressbar, R.string.record_video_fail)
            return
        }
        recordProgressbar.setData(mMediaObject)
        mMediaRecorder!!.startRecord()

        isRecording = true
        startRecordAnim()
        //开启进度条的线程
        mHandler.removeMessages(HANDLE_INVALIDATE_PROGRESS)
        mHandler.sendEmptyMessage(HANDLE_INVALIDATE_PROGRESS)
        mHandler.removeMessages(HANDLE_STOP_RECORD)
        // With 12000 ms already recorded, the auto-stop fires after 18000 ms, at the 30 second
        // cap.
        mHandler.sendEmptyMessageDelayed(HANDLE_STOP_RECORD, (30000 - mMediaObject!!.duration).toLong())
        //检查录制状态
        checkRecordStatus()
    }

    /**
     * 录制结束状态的变更
     */
    private fun stopRecordAnim() {
        recordBg.clearAnimation()
    }

    /**
     * 停止录制视频
     */
    private fun stopRecord() {
        // Used by the done button and the auto-stop timer. Unlike stopRecordOnPause, it ends by
        // submitting the recording.
        stopRecordAnim()
        mHandler.removeMessages(HANDLE_STOP_RECORD)
        mHandler.removeMessages(HANDLE_INVALIDATE_PROGRESS)
        isRecording = false
        //停止录制
        mMediaRecorder!!.endRecording()
        //检测状态
        checkRecordStatus()
        //录制结束保存视频
        submitOk()
    }

    /**
     * Used by the record button toggle and onPause. It ends the current part but keeps the
     * recording open for more parts.
     */
    private fun stopRecordOnPause() {
        stopRecordAnim()
        mHandler.removeMessages(HANDLE_STOP_RECORD)
        mHandler.removeMessages(HANDLE_INVALIDATE_PROGRESS)
        isRecording = false
        //停止录制
        mMediaRecorder!!.endRecording()
        //检测状态
        checkRecordStatus()
    }

    /**
     * 删除录制片段
     */
    private fun recordFragmentDel() {
        // Deletion takes two steps. The first call marks the current part and asks for
        // confirmation, and a second call on a marked part removes it.
        val part = mMediaObject!!.currentPart
        if (part != null) {
            if (part.isDeleted) {
                part.isDeleted = false
                backRemove()
            } else {
                part.isDeleted = true
                showBackRemoveTip()
            }
            recordProgressbar.invalidate()
        }
    }

    private inner class CloseActivityReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Checks the action string that the receiver was registered for in onCreate.
            if ("action_close_video_edit" == intent.action) {
                finish()
            }
        }

    }

    companion object {

        //更新进度条
        private const val HANDLE_INVALIDATE_PROGRESS = 0
        //停止录制
        private const val HANDLE_STOP_RECORD = 1
        //编辑视频
        private const val HANDLER_EDIT_VIDEO = 2
        //显示合成视频进度条
        private const val HANDLER_EDIT_PROGRESS = 3

        /**
         * Queues the start of the screen, then loads the two native libraries in the calling
         * process.
         */
        operator fun invoke(context: Context) {
            context.startActivity(Intent(context, CameraActivity::class.java))
            System.loadLibrary("st_mobile");
            System.loadLibrary("stmobile_jni");
        }

        /**
         * Starts the camera with the chosen track; the track goes into the recorded VideoRecord.
         */
        operator fun invoke(context: Context, music: Music?) {
            // The track travels as a serializable extra and is read back after a successful
            // concat.
            val intent = Intent(context, CameraActivity::class.java)
            intent.putExtra("music", music)
            context.startActivity(intent)
            System.loadLibrary("st_mobile");
            System.loadLibrary("stmobile_jni");
        }
    }
}

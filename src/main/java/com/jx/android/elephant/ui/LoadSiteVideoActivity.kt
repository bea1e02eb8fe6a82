/*
 * Lets the user paste or confirm a video page link, turns it into a direct video URL, downloads
 * the file and then opens the crop screen. A parser runs on a pool thread and reports back to
 * MHandler with message codes; MHandler starts the download or shows an error. The downloader
 * reports progress, success or failure through the same handler. The fields mSiteVideoUrl,
 * mVideoPath, mOriginDownloadUrl and isDouyinWMParsed carry state between these steps.
 * parserSiteVideoUrl sets the link before parsing, downLoadSiteVideo sets the save path before
 * downloading, and gotoSnapCrop reads both. On create, the screen also loads the list of supported
 * sites into the grid.
 */
package com.jx.android.elephant.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import unnamed.RequestError as VolleyError
import com.jx.android.elephant.R
import com.jx.android.elephant.components.PoolManager
import com.jx.android.elephant.components.WeakHandler
import com.jx.android.elephant.config.ParamBuilder
import com.jx.android.elephant.config.WaquAPI
import com.jx.android.elephant.content.MediaFile
import com.jx.android.elephant.content.VideoSiteContent
import com.jx.android.elephant.snap.VideoCropActivity
import com.jx.android.elephant.snap.adapters.VideoSiteAdapter
import com.jx.android.elephant.task.SyncParserScriptTask
import com.jx.android.elephant.task.parser.VideoSiteParser
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity
import com.jx.android.elephant.ui.dialog.CommonProgressDialog
import com.jx.android.elephant.utils.FileDownloadUtil
import com.jx.android.elephant.utils.ShortcutsUtil
import com.jx.android.elephant.utils.UIUtils
import com.belvilor.android.framework.lib.GsonRequestWrapper
import com.belvilor.android.framework.utils.CommonUtil
import com.belvilor.android.framework.utils.FileHelper
import com.belvilor.android.framework.utils.NetworkUtil
import com.belvilor.android.framework.utils.StringUtil
import kotlinx.android.synthetic.main.activity_load_site_video.*
import java.io.File
import java.lang.ref.WeakReference

class LoadSiteVideoActivity : BaseTitleBarActivity(), View.OnClickListener {

    private lateinit var mAdapter: VideoSiteAdapter

    private lateinit var mHandler: MHandler
    private lateinit var mSiteVideoUrl: String
    private lateinit var mVideoPath: String
    /**
     * The download URL exactly as the parser returned it, kept so that a failed download of the
     * rewritten URL can be retried with it.
     */
    private var mOriginDownloadUrl: String? = null
    /**
     * True while the current download uses the rewritten URL from downLoadSiteVideo. It allows one
     * retry on failure (code 3) and decides whether logo cropping is requested.
     */
    private var isDouyinWMParsed = false
    private var mProDialog: CommonProgressDialog? = null

    companion object {
        /**
         * Lets callers start the screen with LoadSiteVideoActivity(context).
         */
        operator fun invoke(context: Context) {
            context.startActivity(Intent(context, LoadSiteVideoActivity::class.java))
        }
    }

    override fun getRefer(): String {
        return "p_parser"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load_site_video)
        initTitleBar()
                .setTitle(R.string.input_link)
                .setActionText(R.string.app_next)
        baseTitleBar.mTextAction.setOnClickListener(this)

        mHandler = MHandler(this)
        // Also triggered again after every parse failure (code 10000).
        SyncParserScriptTask().syncParser()

        mAdapter = VideoSiteAdapter(mContext)
        gridSite.adapter = mAdapter
        checkSupportSite()
    }

    override fun onResume() {
        super.onResume()
        // The clipboard is checked on every resume, so the confirm dialog can appear again each
        // time the screen returns to the foreground.
        checkClipboard()
    }

    private fun checkClipboard() {
        var clipboardText = ShortcutsUtil.get2Clipboard()
        if (StringUtil.isNotNull(clipboardText)) {
            if (clipboardText.contains("http")) {
                val parts = clipboardText.split(" ")
                for (part in parts) {
                    if (part.startsWith("http")) {
                        clipboardText = part
                    }
                }
                if (!clipboardText.startsWith("http")) {
                    clipboardText = clipboardText.substring(clipboardText.indexOf("http"), clipboardText.length)
                }
                siteVideoEt.setText(clipboardText)
                showTipDialog(clipboardText)
            }
        }
    }

    /**
     * Holds the activity weakly; once it is gone or finishing, all pending messages are dropped
     * instead of handled.
     */
    private class MHandler constructor(owner: LoadSiteVideoActivity) : WeakHandler<LoadSiteVideoActivity>(owner) {
        override fun handleMessage(msg: Message) {
            val loadSiteVideoActivity = owner
            if (loadSiteVideoActivity == null || loadSiteVideoActivity.isFinishing) {
                removeCallbacksAndMessages(null)
                return
            }
            when (msg.what) {
                // download progress
                1 -> {
                    loadSiteVideoActivity.showDownloadProgress(msg.arg1)
                }

                // download finished
                2 -> {
                    loadSiteVideoActivity.hidProDialog()
                    // mVideoPath is set in downLoadSiteVideo just before the download starts; the
                    // file must exist to go on to cropping.
                    if (StringUtil.isNotNull(loadSiteVideoActivity.mVideoPath) && File(loadSiteVideoActivity.mVideoPath).exists()) {
                        loadSiteVideoActivity.gotoSnapCrop(loadSiteVideoActivity.mVideoPath)
                    } else {
                        UIUtils.showShortMessage(loadSiteVideoActivity.siteVideoEt, R.string.parse_site_download_fail)
                    }
                }

                // download failed
                3 -> {
                    // The first attempt used the rewritten URL. downLoadSiteVideo now sees the
                    // flag set, clears it and downloads the original URL unchanged, so a second
                    // failure lands in the error branch.
                    if (loadSiteVideoActivity.isDouyinWMParsed) {
                        loadSiteVideoActivity.downLoadSiteVideo(loadSiteVideoActivity.mOriginDownloadUrl!!)
                    } else {
                        loadSiteVideoActivity.hidProDialog()
                        UIUtils.showShortMessage(loadSiteVideoActivity.siteVideoEt, R.string.parse_site_download_fail)
                    }
                }

                // download url parsed
                10002 -> {
                    // obj carries the direct download URL found by the parser.
                    if (msg.obj != null) {
                        loadSiteVideoActivity.downLoadSiteVideo(msg.obj.toString())
                    }
                }

                // parsing failed
                10000 -> {
                    loadSiteVideoActivity.hidProDialog()
                    SyncParserScriptTask().syncParser()
                    UIUtils.showShortMessage(loadSiteVideoActivity.siteVideoEt, R.string.parse_site_parse_fail)
                }

                // site not supported
                10001 -> {
                    loadSiteVideoActivity.hidProDialog()
                    UIUtils.showShortMessage(loadSiteVideoActivity.siteVideoEt, R.string.parse_site_parse_fail_un_support)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == baseTitleBar.mTextAction) {
            // Same extraction as the clipboard check, except that text starting with http is kept
            // whole, including anything after a space.
            var clipboardText = if (siteVideoEt.text == null) "" else siteVideoEt.text.toString().trim()
            if (StringUtil.isNull(clipboardText) || !clipboardText.contains("http")) {
                UIUtils.showShortMessage(siteVideoEt, R.string.parse_site_err_url_tip)
                return
            }
            if (!clipboardText.startsWith("http")) {
                clipboardText = clipboardText.substring(clipboardText.indexOf("http"), clipboardText.length)
            }
            parserSiteVideoUrl(clipboardText)
        }
    }

    private fun showTipDialog(videoUrl: String) {
        UIUtils.showYesNoDialog(mContext, getString(R.string.parse_site_entry_tip), object : View.OnClickListener {
            override fun onClick(v: View) {
                // Confirming the dialog starts parsing the clipboard link.
                parserSiteVideoUrl(videoUrl)
            }
        })
    }

    private fun downLoadSiteVideo(originDownloadUrl: String) {
        if (StringUtil.isNull(originDownloadUrl)) {
            hidProDialog()
            UIUtils.showShortMessage(siteVideoEt, R.string.parse_site_parse_fail)
            return
        }
        mOriginDownloadUrl = originDownloadUrl
        var realDownloadUrl = originDownloadUrl
        // Only for the two listed hosts, and only on the first attempt: ".../playwm/?id=1" becomes
        // ".../play/?id=1".
        if ((originDownloadUrl.contains(".snssdk.com/") || originDownloadUrl.contains(".amemv.com/")) && !isDouyinWMParsed) {
            isDouyinWMParsed = true
            realDownloadUrl = realDownloadUrl.replace("/playwm/", "/play/")
        } else {
            isDouyinWMParsed = false
        }
        // The file name is the MD5 of the URL actually downloaded, so the same URL reuses a cached
        // file, while rewritten and original URLs map to different files.
        val savePath = FileHelper.getUploadVideoDir() + CommonUtil.getMd5String(realDownloadUrl) + ".mp4"
        if (File(savePath).exists()) {
            hidProDialog()
            gotoSnapCrop(savePath)
            return
        }
        mVideoPath = savePath
        // Sets the dialog to 2 percent as a starting value; code 1 messages update it from here.
        showDownloadProgress(2)
        UIUtils.showLongMessage(siteVideoEt, R.string.parse_site_success_start_download)
        val mFileDownloadUtil = FileDownloadUtil()
        mFileDownloadUtil.download(realDownloadUrl, savePath, mHandler)
    }

    private fun hidProDialog() {
        if (mProDialog != null) {
            mProDialog!!.disMisDialog()
        }
    }

    private fun showDownloadProgress(progress: Int) {
        if (!isFinishing && mProDialog != null) {
            // Values above 100 are clamped to 100; values below zero pass through unchanged.
            mProDialog!!.setProgress(if (progress > 100) 100 else progress)
        }
    }

    private fun parserSiteVideoUrl(siteVideoUrl: String) {

        if (StringUtil.isNull(siteVideoUrl)) {
            return
        }

        // Reset for each new link so the rewrite is tried once per link.
        isDouyinWMParsed = false
        mSiteVideoUrl = siteVideoUrl

        if (mProDialog == null) {
            mProDialog = CommonProgressDialog(this)
        }

        // While the dialog is showing, further calls do nothing, so a second tap cannot start a
        // second parse.
        if (!mProDialog!!.isShowing) {
            mProDialog!!.setTitle(getString(R.string.parse_site_parseing))
            mProDialog!!.showDialog()
            showDownloadProgress(1)

            PoolManager.executeTask(object : Runnable {
                override fun run() {
                    // Runs off the main thread; the outcome arrives as code 10002, 10000 or 10001
                    // on mHandler.
                    VideoSiteParser(mHandler).getVideoDownLoadUrl(mSiteVideoUrl)
                }
            })
        }
    }

    private fun gotoSnapCrop(videoPath: String) {
        val mediaFile = MediaFile()
        mediaFile.path = videoPath
        mediaFile.type = "site"
        mediaFile.sourcePath = mSiteVideoUrl
        // logoCrop is false when the file came from the rewritten URL, and true for the original
        // URL, including after a code-3 retry.
        mediaFile.logoCrop = !isDouyinWMParsed
        VideoCropActivity.invoke(mContext, mediaFile)
        // Finishing here means pressing back from the crop screen does not return to this screen.
        finish()
    }

    /**
     * 获取支持解析的网站列表
     */
    private fun checkSupportSite() {
        // Without a network the list is not requested and the grid stays empty.
        if (!NetworkUtil.isConnected(this)) {
            CommonUtil.showToast(getString(R.string.no_net_error))
        } else {
            val request = LoadSupportSiteData(this)
            request.start(VideoSiteContent::class.java)
        }
    }

    private class LoadSupportSiteData constructor(owner: LoadSiteVideoActivity) : GsonRequestWrapper<VideoSiteContent>() {

        override fun generalUrl(): String {
            // A GET URL built from the common parameter list and the supported-site endpoint.
            return WaquAPI.getInstance().parseGetUrl(ParamBuilder().paramList, WaquAPI.getInstance().VIDEO_SUPPORT_SITE)
        }

        var mOwner: WeakReference<LoadSiteVideoActivity>? = null

        init {
            mOwner = WeakReference(owner)
        }

        override fun onSuccess(response: VideoSiteContent?) {
            // A failed or empty response leaves the grid as it was.
            if (response == null || !response.success || mOwner == null || CommonUtil.isEmpty(response.dataList)) {
                return
            }
            // Stops if the activity has already been collected.
            val owner = mOwner!!.get() ?: return
            if (owner.isFinishing) {
                return
            }
            owner.mAdapter.setList(response.dataList)
            owner.mAdapter.notifyDataSetChanged()
        }

        /**
         * Errors are ignored; the grid keeps whatever it showed before.
         */
        override fun onError(errCode: Int, error: VolleyError) {

        }

        override fun onAuthFailure(errCode: Int) {

        }
    }
}

/*
 * Lets the user change a profile's avatar, nickname and signature, then posts the changes. The
 * user arrives as a serialized extra from invoke, and onCreate fills the views from it. Tapping
 * the avatar opens a picture picker tied to mAvaTarPath. onActivityResult crops the picked image
 * square into that same file, shows it and calls upload, whose outcome comes back through mHandler
 * and leaves the server path in mUploadPath. saveInfo checks the text and sends that path as the
 * avatar only if an upload has already reported back.
 */
package com.jx.android.elephant.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.util.ArrayMap
import android.view.MotionEvent
import android.view.View

import com.jx.android.elephant.R
import com.jx.android.elephant.components.SensitiveWordManager
import com.jx.android.elephant.config.PostParams
import com.jx.android.elephant.config.WaquAPI
import com.jx.android.elephant.content.UserContent
import com.jx.android.elephant.snap.UploadSnapHelper
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity
import com.jx.android.elephant.ui.dialog.MProgressDialog
import com.jx.android.elephant.upload.controler.UploadLiveControler
import com.jx.android.elephant.upload.model.UploadLiveData
import com.jx.android.elephant.upload.service.UploadHelper
import com.jx.android.elephant.utils.ShortcutsUtil
import com.jx.android.elephant.utils.UIUtils
import com.belvilor.android.framework.lib.GsonRequestWrapper
import com.belvilor.android.framework.store.model.UserInfo
import com.belvilor.android.framework.utils.FileHelper
import com.belvilor.android.framework.utils.ImageLoaderUtil
import com.yalantis.ucrop.UCrop

import kotlinx.android.synthetic.main.activity_edit_profile.*

import java.io.File
import java.io.Serializable

import unnamed.RequestError

class EditProfileActivity : BaseTitleBarActivity(), View.OnTouchListener {

    private var mEditDialog: ProgressDialog? = null
    private lateinit var mUser: UserInfo
    /**
     * Lazy, so one timestamped file name stays fixed for this instance; the picker, the crop
     * fallback source, the crop output and the upload all use this Uri, so a second crop
     * overwrites the first file.
     */
    private val mAvaTarPath: Uri by lazy { Uri.fromFile(File("${FileHelper.getImagesDir()}${System.currentTimeMillis()}.jpg")) }
    /**
     * Set only by the handler's 135 branch, so it stays null until an upload reports back, and
     * saveInfo then sends no avatar.
     */
    private var mUploadPath: String? = null
    /**
     * Lets onDestroy release the word list only when a touch actually loaded it.
     */
    private var mSensitiveWordManagerInited = false

    companion object {
        /**
         * onActivityResult starts a crop only for results that carry this code.
         */
        val REQUEST_CODE_IMAGE = 1000
        private const val SHOW_UPLOAD_PIC_DIALOG = 0
        /**
         * The extra key "user" must match the one onCreate reads, or the cast there fails.
         */
        fun invoke(context: Context, user: UserInfo) {
            val intent = Intent(context, EditProfileActivity::class.java)
            intent.putExtra("user", user as Serializable)
            context.startActivity(intent)
        }
    }

    override fun getRefer(): String {
        return "pedit_p"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        initTitleBar().setTitle(R.string.app_edit_profile)
                .setActionText(R.string.app_save)
        baseTitleBar.mTextAction.setTextColor(ContextCompat.getColor(mContext, R.color.red_normal))
        baseTitleBar.mTextAction.setOnClickListener { _ -> saveInfo() }

        // A non-null cast, so the activity must be started with a "user" extra, as invoke does.
        mUser = intent.getSerializableExtra("user") as UserInfo
        ImageLoaderUtil.loadImage(mUser.picAddress, avatarView)
        nickNameET.setText(mUser.nickName)
        signatureET.setText(mUser.signature)

        nickNameET.setOnTouchListener(this)
        signatureET.setOnTouchListener(this)

        avatarView.setOnClickListener {
            UIUtils.showSystemPictureSelect(this, mAvaTarPath)
        }
    }

    /**
     * Returning false leaves normal touch handling to the text field; initSensitiveWords runs on
     * every ACTION_DOWN in either field, not only the first.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (view == nickNameET || view == signatureET) {
            if (event!!.action == MotionEvent.ACTION_DOWN) {
                SensitiveWordManager.getInstance().initSensitiveWords()
                mSensitiveWordManagerInited = true
            }
        }
        return false
    }

    override fun onDestroy() {
        if (mSensitiveWordManagerInited) {
            SensitiveWordManager.getInstance().release()
        }
        super.onDestroy()
    }

    /**
     * Handles two stages: the picker result starts a crop, and the crop result shows and uploads
     * the image or reports the error.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_IMAGE) {
            val source: Uri
            // A gallery pick returns its own data Uri; a camera capture, or a result with no data
            // Uri, falls back to mAvaTarPath, the Uri handed to the picker.
            source = if (data != null && (data.action == null || data.action != MediaStore.ACTION_IMAGE_CAPTURE)) {
                val uri = data.data
                uri ?: mAvaTarPath
            } else {
                mAvaTarPath
            }

            val options = UCrop.Options()
            options.k(ContextCompat.getColor(mContext, R.color.black))
            options.l(ContextCompat.getColor(mContext, R.color.black))
            options.a(100)
            options.d(true)
            // Crops to a 1:1 ratio capped at 512 by 512 pixels and writes into mAvaTarPath, so the
            // source and output can be the same file.
            val crop = UCrop.of(source, mAvaTarPath)
                    .withOptions(options)
                    .withAspectRatio(1f, 1f)
                    .withMaxResultSize(512, 512)
            crop.start(mContext)
        }
        // 69: crop finished, 96: crop failed
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (data != null && mContext != null) {
                val resultUri: Uri = UCrop.getOutput(data)
                // The bitmap is only for display; upload sends the file at mAvaTarPath.path.
                val bitmap = MediaStore.Images.Media.getBitmap(mContext.contentResolver, resultUri)
                avatarView.setImageBitmap(bitmap)
                upload()
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            if (data != null) {
                val cropError: Throwable = UCrop.getError(data)!!
                UIUtils.showShortMessage(mContext, cropError.message!!)
            } else {
                UIUtils.showShortMessage(mContext, R.string.status_error)
            }
        }
    }

    /**
     * Created on the main thread, so it handles both the local dialog message and the upload
     * results that upload routes here through setHandler.
     */
    private val mHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SHOW_UPLOAD_PIC_DIALOG -> if (!this@EditProfileActivity.isFinishing) {
                    mEditDialog = MProgressDialog.dialog(mContext, R.string.user_update_progress)
                }
                // Closes the dialog and keeps the "upload_live_path" value for the next save.
                135 -> {
                    if (mEditDialog != null && !isFinishing) {
                        mEditDialog!!.dismiss()
                    }
                    val path: UploadLiveData = msg.data.getSerializable("upload_live_path") as UploadLiveData
                    mUploadPath = path.path
                }
                // Shows a failure but leaves mUploadPath alone, so a path from an earlier
                // successful upload is still sent on save.
                134 -> {
                    if (mEditDialog != null && !isFinishing) {
                        mEditDialog!!.dismiss()
                    }
                    UIUtils.showShortMessage(avatarView, R.string.user_update_upload_fail)
                }
            }
        }
    }

    /**
     * Order matters: the dialog message is queued before any upload result can reach the same
     * handler, the old snap upload is stopped before the new item is queued, and the handler is
     * set before startUpload so results come back here.
     */
    private fun upload() {
        mHandler.sendEmptyMessage(SHOW_UPLOAD_PIC_DIALOG)
        UploadSnapHelper.stopUpload()

        val uploadLiveData = UploadLiveData()
        uploadLiveData.pos = 0
        uploadLiveData.path = mAvaTarPath.path
        uploadLiveData.type = UploadLiveData.UPLOAD_OTHER
        UploadLiveControler.getInstance().addContent(uploadLiveData)
        UploadLiveControler.getInstance().setHandler(mHandler)
        UploadHelper.getInstance().startUpload()
    }

    /**
     * Checks stop at the first failure: trimmed nickname non-blank and at most 10 characters, then
     * free of illegal or sensitive words; then signature at most 30 characters and the same word
     * checks. For example, "  Tom  " trims to "Tom", length 3, and passes; an empty signature
     * passes too.
     */
    private fun saveInfo() {
        ShortcutsUtil.hideSoftInput(mContext, nickNameET)
        val nickname = nickNameET.text.trim().toString()
        val signature = signatureET.text.trim().toString()
        if (nickname.isBlank()) {
            UIUtils.showShortMessage(nickNameET, R.string.user_nick_empty_tip)
            return
        }

        if (nickname.length > 10) {
            UIUtils.showShortMessage(nickNameET, R.string.user_nick_count_timeout)
            return
        }
        if (SensitiveWordManager.getInstance().hasIllegalNickname(nickname)
                || SensitiveWordManager.getInstance().hasSensitiveWord(nickname)) {
            UIUtils.showShortMessage(nickNameET, R.string.publish_title_illegal)
            return
        }

        if (signature.length > 30) {
            UIUtils.showShortMessage(nickNameET, R.string.user_signature_count_timeout)
            return
        }
        if (SensitiveWordManager.getInstance().hasIllegalNickname(signature)
                || SensitiveWordManager.getInstance().hasSensitiveWord(signature)) {
            UIUtils.showShortMessage(nickNameET, R.string.publish_title_illegal)
            return
        }

        // Each request callback below dismisses this dialog.
        mEditDialog = MProgressDialog.dialog(mContext, R.string.record_video_before_crop)
        object : GsonRequestWrapper<UserContent>() {
            override fun generalUrl(): String {
                return WaquAPI.getInstance().UPDATE_INFO
            }

            override fun getPostParams(): ArrayMap<String, String> {
                // Starts from the base params for the update URL and adds the trimmed texts; the
                // avatar key is added only when mUploadPath is set.
                val params = PostParams.getPostParams(WaquAPI.getInstance().UPDATE_INFO)
                params["nick"] = nickname
                params["autograph"] = signature
                if (mUploadPath != null) {
                    params["avatar"] = mUploadPath!!
                }
                return params
            }

            override fun onError(errorCode: Int, errorMsg: RequestError?) {
                mEditDialog!!.dismiss()
                UIUtils.showShortMessage(signatureET, R.string.user_update_fail)
            }

            override fun onAuthFailure(errorCode: Int) {
                mEditDialog!!.dismiss()
                UIUtils.showShortMessage(signatureET, R.string.user_update_fail)
            }

            // A parsed response can still report failure; then the server's msg is shown if
            // present, or the generic failure text, and the screen stays open so the user can
            // retry.
            override fun onSuccess(content: UserContent?) {
                mEditDialog!!.dismiss()
                if (content != null && content.success) {
                    UIUtils.showShortMessage(mContext, R.string.user_update_success)
                    finish()
                } else {
                    UIUtils.showShortMessage(signatureET, content?.msg ?: getString(R.string.user_update_fail))
                }
            }
        }.start(1, UserContent::class.java)
    }
}

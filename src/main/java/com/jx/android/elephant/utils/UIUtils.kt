/*
 * Kotlin singleton of UI helpers for toasts, yes/no dialogs, image picking, status bar height and
 * amounts. The resource-id overloads and the dialog, picker and status-bar helpers return quietly
 * on a null context or activity. The View overloads pass the view's context on.
 */
package com.jx.android.elephant.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import com.jx.android.elephant.R
import com.jx.android.elephant.dialog.CommonDialog
import com.jx.android.elephant.ui.EditProfileActivity
import com.belvilor.android.framework.utils.CommonUtil
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 界面常用工具：提示、确认框、选图、状态栏高度、金额显示
 */
object UIUtils {

    fun showShortMessage(context: Context?, resId: Int) {
        // getString needs a context, so a null context returns before any toast.
        if (context == null) return
        CommonUtil.showToast(context, context.getString(resId), Toast.LENGTH_SHORT)
    }

    fun showShortMessage(context: Context?, msg: String?) {
        // No null check here; a null context or message goes to CommonUtil.showToast as it is.
        CommonUtil.showToast(context, msg, Toast.LENGTH_SHORT)
    }

    fun showShortMessage(view: View?, resId: Int) {
        showShortMessage(view?.context, resId)
    }

    fun showShortMessage(view: View?, msg: String?) {
        showShortMessage(view?.context, msg)
    }

    fun showLongMessage(context: Context?, resId: Int) {
        if (context == null) return
        CommonUtil.showToast(context, context.getString(resId), Toast.LENGTH_LONG)
    }

    fun showLongMessage(view: View?, resId: Int) {
        showLongMessage(view?.context, resId)
    }

    /**
     * 确认框：点确定执行 sureListener，点取消执行 cancelListener（可空），两者都会关闭对话框
     */
    fun showYesNoDialog(context: Context?, msg: String?, sureText: String?, sureListener: View.OnClickListener?, cancelListener: View.OnClickListener?) {
        if (context == null) return
        val dialog = CommonDialog(context)
        dialog.setMessage(msg)
        // Each button hides the dialog first and then runs the caller's listener with the clicked
        // view.
        dialog.setPositiveListener(sureText, View.OnClickListener { v ->
            dialog.hideDialog()
            sureListener?.onClick(v)
        })
        dialog.setCancelListener(R.string.app_cancel, View.OnClickListener { v ->
            dialog.hideDialog()
            cancelListener?.onClick(v)
        })
        dialog.showDialog()
    }

    /**
     * This and the overloads below pass a null sureText or a null cancelListener. With no cancel
     * listener, the cancel button only closes the dialog.
     */
    fun showYesNoDialog(context: Context?, msg: String?, sureText: String?, sureListener: View.OnClickListener?) {
        showYesNoDialog(context, msg, sureText, sureListener, null)
    }

    fun showYesNoDialog(context: Context?, msg: String?, sureListener: View.OnClickListener?, cancelListener: View.OnClickListener?) {
        showYesNoDialog(context, msg, null, sureListener, cancelListener)
    }

    fun showYesNoDialog(context: Context?, msg: String?, sureListener: View.OnClickListener?) {
        showYesNoDialog(context, msg, null, sureListener, null)
    }

    /**
     * 选图：相册或拍照（拍照写入 output），结果以 EditProfileActivity.REQUEST_CODE_IMAGE 回到 activity
     */
    fun showSystemPictureSelect(activity: Activity?, output: Uri?) {
        if (activity == null) return
        val pick = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pick.type = "image/*"
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        capture.putExtra(MediaStore.EXTRA_OUTPUT, output)
        val chooser = Intent.createChooser(pick, activity.getString(R.string.picture_select_title))
        // The chooser lists gallery apps for the pick intent and adds the camera as an extra
        // entry.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(capture))
        // A camera result writes the image to output, and the returned intent may carry no data,
        // so the activity reads the picture from output in that case.
        activity.startActivityForResult(chooser, EditProfileActivity.REQUEST_CODE_IMAGE)
    }

    fun getStatusBarHeight(context: Context?): Int {
        if (context == null) return 0
        // Looks up the platform's status_bar_height dimension by name; it is 0 when no such
        // resource exists.
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }

    /**
     * 金额显示：最多两位小数，去掉末尾的0
     */
    fun getDouble2String(value: Double): String {
        val format = DecimalFormat("0.##")
        // DOWN truncates toward zero: 3.456 gives "3.45", 12.0 gives "12", 2.10 gives "2.1" and
        // -1.239 gives "-1.23". The decimal separator follows the default locale.
        format.roundingMode = RoundingMode.DOWN
        return format.format(value)
    }
}

/*
 * Deletes one comment by id on the server while a progress dialog is shown, then reports the
 * outcome. An anonymous request wrapper supplies the delete URL and the POST params, with the
 * comment id under "cid". Each of the three callbacks first dismisses the dialog while the
 * activity is still alive. Each then either toasts a failure, logs the user out on status 403, or
 * passes the same comment object to the listener.
 */
package com.jx.android.elephant.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.model.VideoComment;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

public class CommentDeleteTask {

    public interface OnCommentDeleteListener {
        void onCommentDeleteSuccess(VideoComment comment);
    }

    /**
     * A null comment returns at once, with no dialog and no request; a null listener is allowed
     * and only skips the success notification.
     */
    public void deleteTask(final Activity activity, final VideoComment comment, final OnCommentDeleteListener listener) {
        if (comment == null) {
            return;
        }
        // The dialog is created before the request starts, so it covers the whole call; every
        // callback path dismisses it.
        final ProgressDialog dialog = MProgressDialog.dialog(activity, R.string.comment_delete_tip);
        new GsonRequestWrapper<ResultInfoContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().COMMENT_DELETE;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> postParams = PostParams.getPostParams(WaquAPI.getInstance().COMMENT_DELETE);
                postParams.put("cid", comment.id);
                return postParams;
            }

            @Override
            protected void onAuthFailure(int i) {
                // Dismiss is skipped once the activity is finishing, but the failure toast below
                // is still shown.
                if (activity != null && !activity.isFinishing()) {
                    dialog.dismiss();
                }
                CommonUtil.showToast(activity, R.string.video_delete_fail, Toast.LENGTH_SHORT);
                // After the toast, status 403 is treated as lost login state and logs the user
                // out; other auth failures only toast.
                if (i == 403) { // 登录信息失效
                    BullApplication.getInstance().logout("");
                }
            }

            @Override
            protected void onError(int i, RequestError requestError) {
                if (activity != null && !activity.isFinishing()) {
                    dialog.dismiss();
                }
                CommonUtil.showToast(activity, R.string.video_delete_fail, Toast.LENGTH_SHORT);
            }

            @Override
            protected void onSuccess(ResultInfoContent resultInfoContent) {
                if (activity != null && !activity.isFinishing()) {
                    dialog.dismiss();
                }
                // A null body and success == false are both failures. The server's msg is
                // preferred, for example {success:false,msg:"x"} toasts "x"; an empty msg falls
                // back to the local delete-failed string.
                if (resultInfoContent == null || !resultInfoContent.success) {
                    String msg = "";
                    if (resultInfoContent != null && !StringUtil.isNull(resultInfoContent.msg)) {
                        msg = resultInfoContent.msg;
                    } else {
                        msg = activity.getString(R.string.video_delete_fail);
                    }
                    CommonUtil.showToast(activity, msg, Toast.LENGTH_SHORT);
                } else {
                    if (listener != null) {
                        listener.onCommentDeleteSuccess(comment);
                    }
                }
            }
        }.start(1, ResultInfoContent.class);
    }
}

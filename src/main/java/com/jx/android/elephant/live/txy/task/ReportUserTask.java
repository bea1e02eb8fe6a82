/*
 * Shows pick-a-reason dialogs built from string arrays. In report(), tapping a reason posts a
 * report for an anchor, a group or a room and then shows a toast with the result. In ignore(), the
 * tapped reason text goes to IgnoreListener with no network call. Both dialogs can be cancelled
 * and close on an outside touch. They are shown only when the context is an Activity that is not
 * finishing; with any other context the method returns without showing anything.
 */
package com.jx.android.elephant.live.txy.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;

import unnamed.RequestError;

public class ReportUserTask {

    /**
     * These constants are also sent as the category value. For anchor and group they are also the
     * post key that carries the reported id.
     */
    public static final String REPORT_ANCHOR = "anchor";
    public static final String REPORT_GROUP = "group";
    public static final String REPORT_ROOM = "room";

    public void report(Context context, final String type, final String reportedId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // Reason texts come from R.array.report_content. The tapped index selects the text that is
        // sent as reason.
        final String[] reportContents = context.getResources().getStringArray(R.array.report_content);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setItems(reportContents, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Each tap creates and starts a new one-off request. The tapped index i is
                // captured from onClick, so getPostParams can look up the reason text.
                new GsonRequestWrapper<ResultInfoContent>() {

                    @Override
                    protected String generalUrl() {
                        return WaquAPI.getInstance().REPORT_ROOM;
                    }

                    @Override
                    protected ArrayMap<String, String> getPostParams() {
                        // Example: type "room" with id "42" adds lsid=42, the reason text and
                        // category=room to the common post params. Any type other than group or
                        // room, including null, falls back to the anchor key.
                        ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
                        if (REPORT_GROUP.equals(type)) {
                            params.put(REPORT_GROUP, reportedId);
                        } else if (REPORT_ROOM.equals(type)) {
                            params.put("lsid", reportedId);
                        } else {
                            params.put(REPORT_ANCHOR, reportedId);
                        }
                        params.put("reason", reportContents[i]);
                        params.put("category", type);
                        return params;
                    }

                    @Override
                    protected void onAuthFailure(int i) {
                        CommonUtil.showToast("举报失败!");
                    }

                    @Override
                    protected void onError(int i, RequestError requestError) {
                        CommonUtil.showToast("举报失败!");
                    }

                    @Override
                    protected void onSuccess(ResultInfoContent resultInfoContent) {
                        // A null body or success false shows the same failure toast as a network
                        // error.
                        if (resultInfoContent != null && resultInfoContent.success) {
                            CommonUtil.showToast("举报成功!");
                        } else {
                            CommonUtil.showToast("举报失败!");
                        }
                    }
                }.start(1, ResultInfoContent.class);
            }
        });
        // Showing a dialog on a finishing Activity can fail with a window token error, so the
        // dialog is only created and shown while the Activity is alive.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                AlertDialog dialog = dialogBuilder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
    }

    public void ignore(Context context, final IgnoreListener mListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final String[] reportContents = context.getResources().getStringArray(R.array.ignore_friend_reason);
        // A one-element array lets the anonymous click listener assign to it, because locals
        // captured by inner classes must be effectively final.
        final String reason[] = {null};
        dialogBuilder.setCancelable(true);
        dialogBuilder.setItems(reportContents, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                reason[0] = reportContents[i];
                if (mListener != null) {
                    // The listener gets the reason text rather than its index.
                    mListener.ignore(reason[0]);
                }
            }
        });
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                AlertDialog dialog = dialogBuilder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
    }

    public interface IgnoreListener {
        void ignore(String reason);
    }

}

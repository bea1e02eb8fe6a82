/*
 * Offers two one-shot POST actions on a video: delete and report. Each call builds its own
 * anonymous request whose callbacks capture the given context and video, send the wid, and show a
 * short message with the outcome. Neither method returns a result; the only feedback is that
 * message and, on a 403 auth failure, a logout.
 */
package com.jx.android.elephant.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

/**
 * @Description: 视频相关的操作：删除、举报
 */
public class VideoTask {

	public void deleteVideo(final Context context, final CoinVideo coinVideo) {
		// A null video returns at once, since getPostParams reads its wid.
		if (coinVideo == null) {
			return;
		}

		GsonRequestWrapper<ResultInfoContent> requestWrapper = new GsonRequestWrapper<ResultInfoContent>() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().VIDEO_DELETE;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
				params.put("wid", coinVideo.wid);
				return params;
			}

			@Override
			protected void onSuccess(ResultInfoContent result) {
				// A null body and success false both show the delete-failed message.
				boolean isSuccess = ((result != null) && result.success);
				if (isSuccess) {
					UIUtils.INSTANCE.showShortMessage(context, R.string.video_delete_success);
				} else {
					UIUtils.INSTANCE.showShortMessage(context, R.string.video_delete_fail);
				}
			}

			// Only 403 has an effect here; other auth failures show no message.
			@Override
			protected void onAuthFailure(int error) {
				if(error == 403){
					BullApplication.getInstance().logout("");
				}
			}

			@Override
			protected void onError(int error, RequestError res) {
				UIUtils.INSTANCE.showShortMessage(context, R.string.video_delete_fail);
			}
		};
		// 1 = POST
		requestWrapper.start(1, ResultInfoContent.class);
	}

	public void reportVideo(final Context context, final CoinVideo coinVideo, final String reason) {
		GsonRequestWrapper<ResultInfoContent> wrapper = new GsonRequestWrapper<ResultInfoContent>() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().REPORT;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
				// The category and type values are fixed, so every report made here is sent as a
				// video report.
				params.put("reason", reason);
				params.put("category", "v");
				params.put("type", "firebullVideo");
				params.put("wid", coinVideo.wid);
				return params;
			}

			@Override
			protected void onAuthFailure(int error) {
				// The fail message is shown for every auth failure, and a 403 also logs the user
				// out.
				UIUtils.INSTANCE.showShortMessage(context, R.string.s_report_fail);
				if(error == 403){
					BullApplication.getInstance().logout("");
				}
			}

			@Override
			protected void onError(int error, RequestError res) {
				UIUtils.INSTANCE.showShortMessage(context, R.string.s_report_fail);
			}

			@Override
			protected void onSuccess(ResultInfoContent resultInfoContent) {
				// A non-empty server msg replaces the local text for both success and failure; for
				// example, success with an empty msg shows the local report-success string.
				boolean validMsg = (resultInfoContent != null) && StringUtil.isNotNull(resultInfoContent.msg);
				boolean success = (resultInfoContent != null) && resultInfoContent.success;
				if (success) {
					UIUtils.INSTANCE.showShortMessage(context,
							validMsg ? resultInfoContent.msg : context.getString(R.string.s_report_success));
				} else {
					UIUtils.INSTANCE.showShortMessage(context,
							validMsg ? resultInfoContent.msg : context.getString(R.string.s_report_fail));
				}
			}
		};

		// 1 = POST
		wrapper.start(1, ResultInfoContent.class);
	}
}

/*
 * Requests one video's play info by wid and hands the resulting CoinVideo, or null, to an optional
 * listener.
 */
package com.jx.android.elephant.task;

import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.PlayInfoContent;
import com.jx.android.elephant.model.CoinVideo;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

import unnamed.RequestError;

public class PlayInfoTask extends GsonRequestWrapper<PlayInfoContent> {

	private GetPlayInfoListener mPlayInfoListener;
	private String mWid;

	/**
	 * The wid is set before starting because generalUrl reads it when the request URL is built.
	 */
	public void start(String wid) {
		mWid = wid;
		start(PlayInfoContent.class);
	}

	@Override
	protected String generalUrl() {
		String api = WaquAPI.getInstance().GET_VIDEO_INFO;
		ParamBuilder param = new ParamBuilder();
		param.append("wid", mWid);
		return WaquAPI.getInstance().parseGetUrl(param.getParamList(), api);
	}

	@Override
	protected void onSuccess(PlayInfoContent playInfoContent) {
		// A response with success false is reported the same way as a network error: the listener
		// gets null.
		if (playInfoContent != null && playInfoContent.success) {
			if (mPlayInfoListener != null) {
				mPlayInfoListener.getPlayInfoResult(playInfoContent.video);
			}
		}else{
			if (mPlayInfoListener != null) {
				mPlayInfoListener.getPlayInfoResult(null);
			}
		}
	}

	/**
	 * Auth failure notifies no listener, so a caller waiting on a result gets no callback in that
	 * case.
	 */
	@Override
	protected void onAuthFailure(int error) {

	}

	@Override
	protected void onError(int error, RequestError res) {
		if (mPlayInfoListener != null) {
			mPlayInfoListener.getPlayInfoResult(null);
		}
	}

	public void setPlayInfoListener(GetPlayInfoListener playInfoListener) {
		mPlayInfoListener = playInfoListener;
	}

	public interface GetPlayInfoListener {
		public void getPlayInfoResult(CoinVideo video);
	}

}

// Stand-in for the app server's publishing paths: publishing a video.
package backend;

import java.util.Map;

class PublishApi {

	/** The shortest video the server takes (ms). */
	static final long MIN_DURATION = 3000;

	private final BackendServer mServer;

	PublishApi(BackendServer server) {
		mServer = server;
		server.route("api/v1/video/publish.json", this::publish);
	}

	/**
	 * POST videoUrl, imgUrl (paths of files uploaded here), title, duration (ms), videoSize -> success, wid: the
	 * video joins the store, so it shows in the feed and on its owner's page. Refused when a file is not one
	 * uploaded here or the video is shorter than MIN_DURATION.
	 */
	private Object publish(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		String video = req.p("videoUrl");
		String cover = req.p("imgUrl");
		if (!stored(video) || !stored(cover)) {
			return BackendServer.fail("视频或封面未上传");
		}
		long duration;
		try {
			duration = Long.parseLong(req.p("duration"));
		} catch (NumberFormatException | NullPointerException e) {
			duration = 0;
		}
		if (duration < MIN_DURATION) {
			return BackendServer.fail("视频时长不能少于" + MIN_DURATION / 1000 + "秒");
		}
		String title = req.p("title") != null ? req.p("title") : "";
		String size = req.p("videoSize") != null ? req.p("videoSize") : req.p("width") + "*" + req.p("height");
		VideoApi.Video v = mServer.videos.addVideo(u.uid, title, cover, video, duration, size);
		Map<String, Object> m = BackendServer.ok();
		m.put("wid", v.wid);
		return m;
	}

	/** Whether the path is a file this server keeps (files/...). */
	private boolean stored(String path) {
		if (path == null || !path.startsWith("files/")) {
			return false;
		}
		try {
			mServer.file(path);
			return true;
		} catch (BackendServer.HttpError e) {
			return false;
		}
	}
}

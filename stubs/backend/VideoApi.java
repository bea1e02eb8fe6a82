// Stand-in for the app server's video paths: feeds, play info, a user's video lists, votes, comments, shares, reports, deletes, rewards.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * The video store: each video has an owner uid, a title, a cover and a play file that this server serves under
 * files/, its counts (likes, shares, comments, diamonds) and who did what. Other Apis add, find and list videos
 * through addVideo, find, byOwner and all, and answer a video as the app's CoinVideo reads it with videoJson.
 */
class VideoApi {

	/** CoinVideo.status */
	static final int STATUS_OK = 1;
	static final int STATUS_DELETED = 2;

	/** A comment (VideoComment); atUid is the user a reply answers. */
	static class Comment {
		String id;
		String uid;
		String atUid;
		String content;
		long createTime;
	}

	/** One reward of diamonds to a video (VideoDiamond); role as the app shows it. */
	static class Reward {
		String uid;
		double diamond;
		String role;
	}

	static class Video {
		String wid;
		String uid;
		String title;
		/** Cover and play file: paths relative to the server url (files/...). */
		String cover;
		String file;
		long duration;
		String videoSize;
		long created;
		int status = STATUS_OK;
		/** Likes of people outside this server's users (seed), plus the voters. */
		int baseUps;
		final Set<String> voters = new LinkedHashSet<>();
		int baseShares;
		/** Uids in share order (one per share; a user may share more than once). */
		final List<String> sharers = new ArrayList<>();
		final List<Comment> comments = new ArrayList<>();
		final List<Reward> rewards = new ArrayList<>();
		final Set<String> reporters = new LinkedHashSet<>();

		int ups() {
			return baseUps + voters.size();
		}

		int shareCount() {
			return baseShares + sharers.size();
		}

		double totalDiamond() {
			double sum = 0;
			for (Reward r : rewards) {
				sum += r.diamond;
			}
			return sum;
		}
	}

	private final BackendServer mServer;
	/** Every video by wid, in publish order (deleted ones stay, with status 2). */
	final Map<String, Video> videos = new LinkedHashMap<>();
	private int mNextWid = 1;
	private int mNextComment = 1;

	/** Set by SocialApi: whether the first uid follows the second. */
	BiPredicate<String, String> follows = (fan, uid) -> false;
	/** Set by LiveApi: the lsid of the user's live session now on air, or null. */
	Function<String, String> liveSessionOf = uid -> null;

	VideoApi(BackendServer server) {
		mServer = server;
		if (server.seed.has("videos")) {
			for (JsonElement e : server.seed.getAsJsonArray("videos")) {
				seedVideo(e.getAsJsonObject());
			}
		}
		server.route("api/v1/play/", this::play);
		server.route("api/v1/video/hot.json", req -> feed(req, v -> true));
	}

	/** A seed video: owner (phone), title, color (of its plain cover), duration (ms), videoSize, ups, shares, ageMinutes. */
	private void seedVideo(JsonObject o) {
		AccountApi.User owner = null;
		for (AccountApi.User u : mServer.accounts.users.values()) {
			if (u.phone != null && u.phone.equals(o.get("owner").getAsString())) {
				owner = u;
			}
		}
		if (owner == null) {
			return;
		}
		Video v = addVideo(owner.uid, o.get("title").getAsString(),
				mServer.storeFile("cover-" + mNextWid + ".png", "image/png", plainPng(o.get("color").getAsString())),
				mServer.storeFile("video-" + mNextWid + ".mp4", "video/mp4", placeholderMp4(o.get("title").getAsString())),
				o.has("duration") ? o.get("duration").getAsLong() : 15000,
				o.has("videoSize") ? o.get("videoSize").getAsString() : "720*1280");
		v.baseUps = o.has("ups") ? o.get("ups").getAsInt() : 0;
		v.baseShares = o.has("shares") ? o.get("shares").getAsInt() : 0;
		if (o.has("ageMinutes")) {
			v.created = System.currentTimeMillis() - o.get("ageMinutes").getAsLong() * 60000L;
		}
	}

	/** Adds a published video: cover and file are paths this server serves (files/...). */
	Video addVideo(String uid, String title, String cover, String file, long duration, String videoSize) {
		Video v = new Video();
		v.wid = "w" + (mNextWid++);
		v.uid = uid;
		v.title = title;
		v.cover = cover;
		v.file = file;
		v.duration = duration;
		v.videoSize = videoSize;
		v.created = System.currentTimeMillis();
		videos.put(v.wid, v);
		return v;
	}

	/** The video of the wid, or null when there is none or it was deleted. */
	Video find(String wid) {
		Video v = wid == null ? null : videos.get(wid);
		return v == null || v.status != STATUS_OK ? null : v;
	}

	/** The videos not deleted, newest first. */
	List<Video> all() {
		List<Video> list = new ArrayList<>();
		for (Video v : videos.values()) {
			if (v.status == STATUS_OK) {
				list.add(v);
			}
		}
		list.sort(Comparator.comparingLong((Video v) -> v.created).reversed());
		return list;
	}

	/** The user's videos not deleted, newest first. */
	List<Video> byOwner(String uid) {
		List<Video> list = new ArrayList<>();
		for (Video v : all()) {
			if (v.uid.equals(uid)) {
				list.add(v);
			}
		}
		return list;
	}

	/** The publisher as the video's viewer sees him (UserInfo): isFocus, and lsid while he is live. */
	Map<String, Object> publisherJson(AccountApi.User owner, AccountApi.User viewer) {
		Map<String, Object> m = mServer.accounts.userJson(owner, null, false);
		m.put("isFocus", viewer != null && follows.test(viewer.uid, owner.uid));
		String lsid = liveSessionOf.apply(owner.uid);
		if (lsid != null) {
			m.put("lsid", lsid);
		}
		m.put("pubCount", byOwner(owner.uid).size());
		return m;
	}

	/** The video as CoinVideo reads it, seen by the viewer (null: nobody logged in). */
	Map<String, Object> videoJson(Video v, AccountApi.User viewer) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("wid", v.wid);
		m.put("title", v.title);
		m.put("imgUrl", mServer.url() + v.cover);
		m.put("duration", v.duration);
		m.put("videoSize", v.videoSize);
		m.put("ups", v.ups());
		m.put("createTime", String.valueOf(v.created));
		m.put("liked", viewer != null && v.voters.contains(viewer.uid));
		AccountApi.User owner = mServer.accounts.users.get(v.uid);
		if (owner != null) {
			m.put("publisher", publisherJson(owner, viewer));
		}
		m.put("shareCount", v.shareCount());
		m.put("commentCount", v.comments.size());
		m.put("totalDiamond", v.totalDiamond());
		m.put("status", v.status);
		return m;
	}

	/** A video card of a CardContent feed. */
	Map<String, Object> card(Video v, AccountApi.User viewer) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ct", "video");
		m.put("video", videoJson(v, viewer));
		return m;
	}

	/** The start parameter (an offset), 0 when absent. */
	static int start(BackendServer.Req req) {
		String start = req.p("start");
		return start == null || !start.matches("\\d+") ? 0 : Integer.parseInt(start);
	}

	/** The size parameter, 10 when absent. */
	static int size(BackendServer.Req req) {
		String size = req.p("size");
		return size == null || !size.matches("\\d+") || Integer.parseInt(size) == 0 ? 10 : Integer.parseInt(size);
	}

	/** The page [start, start+size) of the list; lastPos is where the next page starts, -1 at the end. */
	static <T> List<T> page(List<T> list, BackendServer.Req req, Map<String, Object> into) {
		int start = Math.min(start(req), list.size());
		int end = Math.min(start + size(req), list.size());
		into.put("lastPos", end < list.size() ? end : -1);
		return new ArrayList<>(list.subList(start, end));
	}

	/** CardContent of the videos passing the filter, most liked first (newer first among equals), paged. */
	private Object feed(BackendServer.Req req, Predicate<Video> filter) {
		AccountApi.User viewer = mServer.accounts.optionalUser(req);
		List<Video> list = new ArrayList<>();
		for (Video v : all()) {
			if (filter.test(v)) {
				list.add(v);
			}
		}
		list.sort(Comparator.comparingInt(Video::ups).reversed());
		return cards(list, viewer, req);
	}

	/** CardContent of the page of the list. */
	Map<String, Object> cards(List<Video> list, AccountApi.User viewer, BackendServer.Req req) {
		Map<String, Object> m = BackendServer.ok();
		List<Object> cards = new ArrayList<>();
		for (Video v : page(list, req, m)) {
			cards.add(card(v, viewer));
		}
		m.put("cards", cards);
		return m;
	}

	/**
	 * The play address AuthParser builds: api/v1/play/{wid}?platform&appVersion&appName&partner&ts&uid&sign; answers
	 * the video's file.
	 */
	private Object play(BackendServer.Req req) {
		Video v = find(req.path.substring("api/v1/play/".length()));
		if (v == null) {
			throw new BackendServer.HttpError(404, "no video");
		}
		if (req.p("ts") == null || req.p("sign") == null || req.p("uid") == null) {
			throw new BackendServer.HttpError(403, "unsigned play request");
		}
		return mServer.file(v.file);
	}

	/** A plain cover picture of the colour "#RRGGBB" (9:16). */
	static byte[] plainPng(String color) {
		BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, 90, 160);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** A small placeholder play file: an MP4 file-type box and a data box carrying the title (no frames). */
	static byte[] placeholderMp4(String title) {
		byte[] data = title.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] ftyp = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};
		out.write(ftyp, 0, ftyp.length);
		int len = 8 + data.length;
		out.write(new byte[]{(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len, 'm', 'd', 'a', 't'}, 0, 8);
		out.write(data, 0, data.length);
		return out.toByteArray();
	}
}

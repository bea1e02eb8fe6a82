// Stand-in for the app server's creation paths: music categories, tracks and favourites, supported video sites.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Music for the shoot screens (categories, tracks whose small placeholder audio files it serves under files/,
 * favourites per user), the list of sites whose video links can be imported, the parser script (script2.js) that
 * the app runs on a link, and the pages of such a site (site/v/ID, each with its video under files/: a placeholder
 * MP4 of the page's duration, ms, and 720*1280, as the recorder's). Starting data:
 * the seed's "creation" key.
 */
class CreateApi {

	/** Path of the pages of the importable site. */
	static final String SITE_PAGES = "site/v/";

	private final BackendServer mServer;

	/** Category id -> name, pic. */
	private final Map<String, JsonObject> mCates = new LinkedHashMap<>();
	/** Track id -> track (musicId, title, singer, duration s, cateId, usageNum, musicUrl). */
	private final Map<String, JsonObject> mTracks = new LinkedHashMap<>();
	/** uid -> favoured track ids, newest first. */
	private final Map<String, List<String>> mFavourites = new LinkedHashMap<>();
	/** Supported sites: name, pic, the link prefix their videos have. */
	private final List<JsonObject> mSites = new ArrayList<>();
	/** Page id -> title and the path of its video. */
	private final Map<String, String[]> mPages = new LinkedHashMap<>();

	CreateApi(BackendServer server) {
		mServer = server;
		JsonObject seed = server.seed.has("creation") ? server.seed.getAsJsonObject("creation") : new JsonObject();
		if (seed.has("musicCates")) {
			for (JsonElement e : seed.getAsJsonArray("musicCates")) {
				mCates.put(e.getAsJsonObject().get("cateId").getAsString(), e.getAsJsonObject());
			}
		}
		if (seed.has("tracks")) {
			for (JsonElement e : seed.getAsJsonArray("tracks")) {
				JsonObject t = e.getAsJsonObject().deepCopy();
				String id = t.get("musicId").getAsString();
				byte[] audio = ("placeholder audio " + id + ": " + t.get("title").getAsString() + "\n").getBytes(StandardCharsets.UTF_8);
				t.addProperty("musicUrl", server.url() + server.storeFile(id + ".aac", "audio/aac", audio));
				mTracks.put(id, t);
			}
		}
		if (seed.has("sites")) {
			for (JsonElement e : seed.getAsJsonArray("sites")) {
				mSites.add(e.getAsJsonObject());
			}
		}
		if (seed.has("pages")) {
			for (JsonElement e : seed.getAsJsonArray("pages")) {
				JsonObject p = e.getAsJsonObject();
				String id = p.get("id").getAsString();
				byte[] video = UtilityAdapter.placeholderMp4(p.has("duration") ? p.get("duration").getAsLong() : 15000, 720, 1280,
						("placeholder video " + id + ": " + p.get("title").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
				mPages.put(id, new String[] {p.get("title").getAsString(), server.storeFile("site-" + id + ".mp4", "video/mp4", video)});
			}
		}
		server.route("dp/creation/listMusics.json", this::listMusics);
		server.route("api/v1/music/search.json", this::search);
		server.route("api/v1/music/collect.json", this::collect);
		server.route("api/v1/app/videoSupport.json", req -> videoSupport());
		server.route("script2.js", req -> parserScript());
		server.route(SITE_PAGES, this::sitePage);
	}

	/** The user's favoured track ids, newest first (the seed's by phone to start with). */
	private List<String> favourites(AccountApi.User u) {
		List<String> ids = mFavourites.get(u.uid);
		if (ids == null) {
			ids = new ArrayList<>();
			JsonObject seed = mServer.seed.has("creation") ? mServer.seed.getAsJsonObject("creation") : new JsonObject();
			if (seed.has("favourites") && seed.getAsJsonObject("favourites").has(u.phone)) {
				for (JsonElement e : seed.getAsJsonObject("favourites").getAsJsonArray(u.phone)) {
					ids.add(e.getAsString());
				}
			}
			mFavourites.put(u.uid, ids);
		}
		return ids;
	}

	/**
	 * GET (GetMusicTask): cateId -> that category's tracks; refer "collect" -> the user's favourites; else the hot
	 * tracks (most used first). Every answer carries the categories as cateTabs; paged by start/size, lastPos and
	 * last_pos -1 at the end.
	 */
	private Object listMusics(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.optionalUser(req);
		List<JsonObject> tracks = new ArrayList<>();
		String cateId = req.p("cateId");
		if (cateId != null) {
			for (JsonObject t : mTracks.values()) {
				if (cateId.equals(t.get("cateId").getAsString())) {
					tracks.add(t);
				}
			}
		} else if ("collect".equals(req.p("refer"))) {
			if (u != null) {
				for (String id : favourites(u)) {
					tracks.add(mTracks.get(id));
				}
			}
		} else {
			tracks.addAll(mTracks.values());
			tracks.sort((a, b) -> b.get("usageNum").getAsInt() - a.get("usageNum").getAsInt());
		}
		Map<String, Object> m = page(tracks, u, req);
		List<Object> tabs = new ArrayList<>();
		for (Map.Entry<String, JsonObject> c : mCates.entrySet()) {
			JsonObject cate = new JsonObject();
			cate.addProperty("cateId", c.getKey());
			cate.addProperty("name", c.getValue().get("name").getAsString());
			cate.addProperty("pic", c.getValue().has("pic") ? c.getValue().get("pic").getAsString() : "");
			Map<String, Object> card = new LinkedHashMap<>();
			card.put("ct", "musicCate");
			card.put("musicCate", cate);
			tabs.add(card);
		}
		m.put("cateTabs", tabs);
		return m;
	}

	/** GET (the music screen's search): tracks whose title or singer holds the query; no query is refused. */
	private Object search(BackendServer.Req req) {
		String query = req.p("query");
		if (query == null) {
			return BackendServer.fail("请输入搜索内容");
		}
		List<JsonObject> tracks = new ArrayList<>();
		String q = query.toLowerCase(Locale.ROOT);
		for (JsonObject t : mTracks.values()) {
			if (t.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q)
					|| t.get("singer").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
				tracks.add(t);
			}
		}
		return page(tracks, mServer.accounts.optionalUser(req), req);
	}

	/** POST (CommentTask.collectMusic): musicId, collect true/false for the token's user. */
	private Object collect(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		String id = req.p("musicId");
		if (id == null || !mTracks.containsKey(id)) {
			return BackendServer.fail("音乐不存在");
		}
		List<String> ids = favourites(u);
		ids.remove(id);
		if (Boolean.parseBoolean(req.p("collect"))) {
			ids.add(0, id);
		}
		return BackendServer.ok();
	}

	private Map<String, Object> page(List<JsonObject> tracks, AccountApi.User u, BackendServer.Req req) {
		int start = req.p("start") != null ? Integer.parseInt(req.p("start")) : 0;
		int size = req.p("size") != null ? Integer.parseInt(req.p("size")) : 20;
		List<String> liked = u != null ? favourites(u) : new ArrayList<>();
		List<Object> cards = new ArrayList<>();
		for (int i = start; i < Math.min(tracks.size(), start + size); i++) {
			JsonObject music = tracks.get(i).deepCopy();
			music.addProperty("liked", liked.contains(music.get("musicId").getAsString()));
			Map<String, Object> card = new LinkedHashMap<>();
			card.put("ct", "music");
			card.put("music", music);
			cards.add(card);
		}
		int last = start + size < tracks.size() ? start + size : -1;
		Map<String, Object> m = BackendServer.ok();
		m.put("cards", cards);
		m.put("lastPos", last);
		m.put("last_pos", last);
		return m;
	}

	/** GET (LoadSiteVideoActivity): the supported sites, name and pic. */
	private Object videoSupport() {
		List<Object> list = new ArrayList<>();
		for (JsonObject s : mSites) {
			Map<String, Object> site = new LinkedHashMap<>();
			site.put("name", s.get("name").getAsString());
			site.put("pic", s.has("pic") ? s.get("pic").getAsString() : "");
			list.add(site);
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("dataList", list);
		return m;
	}

	/**
	 * The parser script (SyncParserScriptTask, run by VideoSiteParser under Rhino): sniff(uri) answers, for a link of
	 * a supported site, the page's title and the address of its video, read from the page it fetches with the app's
	 * getHtmlUrl; for any other link, or a page without a video, an empty video_uri.
	 */
	private Object parserScript() {
		StringBuilder prefixes = new StringBuilder();
		for (JsonObject s : mSites) {
			prefixes.append(prefixes.length() > 0 ? "," : "").append(BackendServer.GSON.toJson(mServer.url() + s.get("path").getAsString()));
		}
		String script = "var sites = [" + prefixes + "];\n"
				+ "function sniff(uri, platform) {\n"
				+ "  var r = {title: '', uri: uri, multiple: false, duration: 0, video_uri: '', video_uri_sd: '', video_uri_ed: '',"
				+ " video_uri_hd720: '', video_uri_hd1080: ''};\n"
				+ "  var known = false;\n"
				+ "  for (var i = 0; i < sites.length; i++) { if (uri.indexOf(sites[i]) == 0) known = true; }\n"
				+ "  if (!known) { log('unsupported ' + uri); return JSON.stringify(r); }\n"
				+ "  var html = getHtmlUrl(uri, null);\n"
				+ "  if (html == null) return JSON.stringify(r);\n"
				+ "  html = String(html);\n"
				+ "  var t = /<title>([^<]*)<\\/title>/.exec(html);\n"
				+ "  var v = /<video[^>]*src=\"([^\"]+)\"/.exec(html);\n"
				+ "  if (t) r.title = t[1];\n"
				+ "  if (v) {\n"
				+ "    var src = v[1];\n"
				+ "    if (src.indexOf('http') != 0) src = uri.substring(0, uri.indexOf('/', uri.indexOf('//') + 2)) + src;\n"
				+ "    r.video_uri = src; r.video_uri_sd = src;\n"
				+ "  }\n"
				+ "  return JSON.stringify(r);\n"
				+ "}\n";
		return new BackendServer.Reply(200, "application/javascript;charset=UTF-8", script.getBytes(StandardCharsets.UTF_8));
	}

	/** A page of the importable site: its title and a video element pointing at the page's video file. */
	private Object sitePage(BackendServer.Req req) {
		String[] page = mPages.get(req.path.substring(SITE_PAGES.length()));
		if (page == null) {
			throw new BackendServer.HttpError(404, "no page " + req.path);
		}
		String html = "<html><head><title>" + page[0] + "</title></head><body><h1>" + page[0] + "</h1>"
				+ "<video controls src=\"/" + page[1] + "\"></video></body></html>";
		return new BackendServer.Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}
}

// Stand-in for the app server's web pages: the agreement, ranking, task and shop pages as plain HTML.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pages the app opens in its web views (CommonWebView): text pages from the seed ("web.pages":
 * agreements, Q&A), the live contribution ranking of the asking user, the invite page of a room, the
 * task page of a join code, and a shop's setting and goods pages. Each page carries the meta tags that
 * the app's share script reads (webview-title, share-url, ...) and links that call window.waqubridge.
 */
class WebApi {

	/** The op banners (Banner fields), as the live list and the tasks carry them. */
	private final List<Map<String, Object>> mBanners = new ArrayList<>();
	private final BackendServer mServer;
	/** Tickets given to an anchor (uid) by each viewer (uid), as the gift paths record them. */
	private final Map<String, Map<String, Long>> mContributions = new LinkedHashMap<>();

	WebApi(BackendServer server) {
		mServer = server;
		JsonObject web = server.seed.has("web") ? server.seed.getAsJsonObject("web") : new JsonObject();
		if (web.has("contributions")) {
			for (Map.Entry<String, JsonElement> anchor : web.getAsJsonObject("contributions").entrySet()) {
				for (Map.Entry<String, JsonElement> from : anchor.getValue().getAsJsonObject().entrySet()) {
					contribute(byPhone(anchor.getKey()).uid, byPhone(from.getKey()).uid, from.getValue().getAsLong());
				}
			}
		}
		if (web.has("pages")) {
			for (Map.Entry<String, JsonElement> page : web.getAsJsonObject("pages").entrySet()) {
				JsonObject o = page.getValue().getAsJsonObject();
				server.route(page.getKey(), req -> html(o.get("title").getAsString(), null, o.get("body").getAsString()));
			}
		}
		if (server.seed.has("banners")) {
			for (JsonElement e : server.seed.getAsJsonObject("banners").getAsJsonArray("list")) {
				JsonObject o = e.getAsJsonObject();
				String id = o.get("id").getAsString();
				Map<String, Object> b = new LinkedHashMap<>();
				b.put("id", id);
				b.put("type", o.get("type").getAsString());
				b.put("showTitle", o.get("showTitle").getAsString());
				b.put("heightRatio", o.get("heightRatio").getAsFloat());
				b.put("picUrl", server.url() + server.storeFile("banner-" + id + ".png", "image/png", VideoApi.plainPng(o.get("color").getAsString())));
				if (o.has("body")) {
					server.route("op/" + id + ".html", req -> html(o.get("showTitle").getAsString(), null, o.get("body").getAsString()));
					b.put("adUrl", server.url() + "op/" + id + ".html");
				}
				mBanners.add(b);
			}
		}
		server.route("static/firebull/live/rank/contributeRank.html", this::contributeRank);
		server.route("hb/juxiang/Yaoqing.html", this::invite);
		server.route("hb/juxiang/Join.html", this::join);
		server.route("static/firebull/shop/", this::shop);
	}

	/** Records tickets given to an anchor by a viewer (for the gift paths). */
	void contribute(String anchorUid, String fromUid, long tickets) {
		mContributions.computeIfAbsent(anchorUid, k -> new LinkedHashMap<>()).merge(fromUid, tickets, Long::sum);
	}

	private AccountApi.User byPhone(String phone) {
		for (AccountApi.User u : mServer.accounts.users.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		throw new IllegalArgumentException("no seed user " + phone);
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** The op banners, for the answers that carry them in op. */
	List<Map<String, Object>> banners() {
		return mBanners;
	}

	/** A page: title (also the webview-title meta), share metas (name, content, ...) and the body HTML. */
	private static BackendServer.Reply html(String title, String[] share, String body) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(title)).append("</title><meta name=\"webview-title\" content=\"").append(esc(title)).append("\">");
		for (int i = 0; share != null && i + 1 < share.length; i += 2) {
			sb.append("<meta name=\"").append(share[i]).append("\" content=\"").append(esc(share[i + 1])).append("\">");
		}
		sb.append("</head><body>").append(body).append("</body></html>");
		return new BackendServer.Reply(200, "text/html;charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The viewers who gave the asking user (uid, added by CommonWebView) most tickets; a row opens that viewer's page. */
	private Object contributeRank(BackendServer.Req req) {
		AccountApi.User anchor = req.p("uid") == null ? null : mServer.accounts.users.get(req.p("uid"));
		if (anchor == null) {
			return html("直播贡献榜", null, "<p>请先登录</p>");
		}
		List<Map.Entry<String, Long>> rows = new ArrayList<>(mContributions.getOrDefault(anchor.uid, new LinkedHashMap<>()).entrySet());
		rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		StringBuilder body = new StringBuilder("<ol id=\"rank\">");
		for (Map.Entry<String, Long> row : rows) {
			AccountApi.User u = mServer.accounts.users.get(row.getKey());
			body.append("<li onclick=\"waqubridge.openAnchorView('").append(u.uid).append("')\">").append(esc(u.nickName))
					.append(" <span>").append(row.getValue()).append("火票</span></li>");
		}
		body.append(rows.isEmpty() ? "</ol><p>暂无贡献</p>" : "</ol>");
		return html("直播贡献榜", null, body.toString());
	}

	/** The invite page of the room (roomId): the inviter's name and code, with the share metas of this page. */
	private Object invite(BackendServer.Req req) {
		for (AccountApi.User u : mServer.accounts.users.values()) {
			if (u.roomId.equals(req.p("roomId"))) {
				String url = mServer.url() + "hb/juxiang/Yaoqing.html?roomId=" + u.roomId;
				return html("邀请好友", new String[] {"share-url", url, "share-title", u.nickName + "邀请你一起玩",
								"share-desc", "填写邀请码" + u.roomId + "领钻石", "share-icon", u.picAddress},
						"<p>" + esc(u.nickName) + "的邀请码：<b id=\"code\">" + u.roomId + "</b></p>"
								+ "<button onclick=\"waqubridge.copyContent('" + u.roomId + "')\">复制邀请码</button>"
								+ "<button onclick=\"waqubridge.openShareList()\">邀请好友</button>");
			}
		}
		throw new BackendServer.HttpError(404, "no room " + req.p("roomId"));
	}

	/** A join task (type, code: the group number to join), with a button copying the code. */
	private Object join(BackendServer.Req req) {
		String code = req.p("code");
		if (code == null) {
			throw new BackendServer.HttpError(404, "no code");
		}
		return html("领取钻石", null, "<p>任务" + esc(req.p("type")) + "：加入 <b id=\"code\">" + esc(code) + "</b> 后联系管理员领取钻石</p>"
				+ "<button onclick=\"waqubridge.copyContent('" + esc(code) + "')\">复制</button>"
				+ "<button onclick=\"waqubridge.closeWebview()\">完成</button>");
	}

	/** static/firebull/shop/{index,setting,manager}.html?mallId: a seed shop's home, settings or goods. */
	private Object shop(BackendServer.Req req) {
		JsonObject shops = mServer.seed.has("web") ? mServer.seed.getAsJsonObject("web").getAsJsonObject("shops") : null;
		String mallId = req.p("mallId");
		if (shops == null || mallId == null || !shops.has(mallId)) {
			throw new BackendServer.HttpError(404, "no shop " + mallId);
		}
		JsonObject shop = shops.getAsJsonObject(mallId);
		String name = shop.get("name").getAsString();
		String page = req.path.substring("static/firebull/shop/".length());
		if (page.equals("setting.html")) {
			return html("设置", null, "<p id=\"name\">" + esc(name) + "</p><p>" + esc(shop.get("notice").getAsString()) + "</p>");
		}
		StringBuilder goods = new StringBuilder("<ul id=\"goods\">");
		for (JsonElement g : shop.getAsJsonArray("goods")) {
			JsonObject o = g.getAsJsonObject();
			goods.append("<li>").append(esc(o.get("name").getAsString())).append(" ¥").append(o.get("price").getAsString()).append("</li>");
		}
		goods.append("</ul>");
		if (page.equals("manager.html")) {
			return html("商品管理", null, goods + "<button onclick=\"waqubridge.uploadFile(1,0)\">上传商品图</button>");
		}
		if (page.equals("index.html")) {
			String url = mServer.url() + req.path + "?mallId=" + mallId;
			return html(name, new String[] {"share-url", url, "share-title", name, "share-desc", shop.get("notice").getAsString()}, goods.toString());
		}
		throw new BackendServer.HttpError(404, "no page " + page);
	}
}

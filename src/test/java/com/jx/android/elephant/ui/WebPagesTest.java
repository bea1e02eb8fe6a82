/*
 * Opens each web screen of the app, fetches its page from the backend and exercises the app's JS
 * bridge. The screens are the agreement from the login screen, the live ranking, the invite page,
 * and the shop pages with a picture upload; a last test covers the bridge's own rules. load()
 * plays the web engine's part in a fixed order. It must run after a screen opens and before any
 * js() call that depends on the page's share data. js() reaches the bridge only through methods
 * annotated @JavascriptInterface, so an unannotated method throws instead of running.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.content.LiveUserInfoContent;
import com.jx.android.elephant.shop.UserShopWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * The web pages the app opens, served by the stand-in, and the app's JS bridge. Robolectric's
 * WebView runs no script: load() does the engine's part and js() calls the attached bridge as the
 * page's script would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesTest {

	private BackendServer mServer;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void agreementFromLoginShowsAndCloses() {
		// No session is stored, so the app starts on the login screen.
		Activity login = AppDriver.launch(6000);
		assertEquals(LoginActivity.class, login.getClass());
		login.findViewById(R.id.tv_login_agreement).performClick();
		Activity page = AppDriver.follow(login, 300);
		assertEquals(CommonWebviewActivity.class, page.getClass());
		String html = load(page);
		assertTrue(html, html.contains("<h3>用户协议</h3>"));
		assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_title_content)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.img_action).getVisibility());
		// the page asks for the share button, but gave no share data: sharing asks to retry
		js(page, "share", new int[] {1, 2}, 1, "用户协议", "", "", "");
		page.findViewById(R.id.img_action).performClick();
		assertEquals(page.getString(R.string.share_fail_retry), ShadowToast.getTextOfLatestToast());

		js(page, "closeWebview");
		assertTrue(page.isFinishing());
	}

	@Test
	public void rankingOpensTheViewersPages() {
		// 小象 goes live and 牛牛 gives him a 火箭 (1000 tickets) in the room: added to the seed's 300
		String live = AppDriver.post(mServer, JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class).token, "api/v1/live/session/create.json",
				"posterUrl", mServer.url() + "files/1-avatar-10001.png", "name", "小象直播", "startTime", "0", "chatRoomId", "g-10001");
		AppDriver.post(mServer, JsonUtil.fromJson(mServer.sessionFor("13800000003"), UserInfo.class).token, "api/v1/live/gift/giveTicket.json",
				"lsid", JsonUtil.fromJson(live, LiveUserInfoContent.class).live.lsid, "giftId", "g3", "num", "1");
		// Launched after the gift, so the ranking page is fetched with the new totals.
		Activity main = launchAs("13800000001");
		tab(main).findViewById(R.id.tv_live_top_list).performClick();
		Activity page = AppDriver.follow(main, 300);
		String html = load(page);
		// The order is checked as well: the giver with 1300 must come before the viewer with 120.
		assertTrue(html, Pattern.compile("牛牛 <span>1300火票.*阿火 <span>120火票").matcher(html).find());
		assertEquals("直播贡献榜", ((TextView) page.findViewById(R.id.tv_title_content)).getText().toString());

		// The uid is read from the page's own link, not assumed. Opening it must start the user
		// page for that uid.
		String niuniu = uid(html, "牛牛");
		js(page, "openAnchorView", niuniu);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(niuniu, ((UserInfo) next.getSerializableExtra("extra_anchor")).uid);
		// Opening the logged-in user's own uid starts nothing.
		js(page, "openAnchorView", Session.getInstance().getCurUserInfo().uid);
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void invitePageCopiesSharesAndRefreshesItsCaller() {
		Activity main = launchAs("13800000002");
		tab(main).findViewById(R.id.iv_user_invite).performClick();
		Activity invites = AppDriver.follow(main, 500);
		invites.findViewById(R.id.iv_invite_tip).performClick();
		Activity page = AppDriver.follow(invites, 300);
		String roomId = Session.getInstance().getCurUserInfo().roomId;
		// The invite page shows the current user's room id as the code.
		assertTrue(load(page).contains("<b id=\"code\">" + roomId + "</b>"));
		assertEquals("邀请好友", ((TextView) page.findViewById(R.id.tv_title_content)).getText().toString());

		// The copy goes into the clipboard's primary clip, and its first item's text must be the
		// room id.
		js(page, "copyContent", roomId);
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(roomId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// the share metas made the share button show: it shares the page
		page.findViewById(R.id.img_action).performClick();
		AppDriver.pump(300);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// With the share dialog open, shareFriend refills it. Its last argument becomes the copy
		// text and makes the copy row visible.
		js(page, "shareFriend", "来玩", "邀请码" + roomId, mServer.url() + "x", "", "复制这段话" + roomId);
		TextView copy = ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy_content);
		assertEquals("复制这段话" + roomId, copy.getText().toString());
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy_text).getVisibility());

		// After refreshPrePage, closing the page leaves RESULT_OK as the result for the invite
		// screen that opened it.
		js(page, "refreshPrePage");
		js(page, "closeWebview");
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
	}

	@Test
	public void shopPagesAndAPictureUploadedForThePage() throws IOException {
		Session.getInstance().login(JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class));
		// nothing in the app opens the shop: started as its caller would, with the shop saved
		PrefsUtil.saveCommonStringPrefs("mallId", "m1001");
		Message shop = new Message();
		shop.title = "小店";
		shop.url = mServer.url() + "static/firebull/shop/index.html?mallId=m1001";
		Activity home = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), UserShopWebViewActivity.class).putExtra("extra_message", shop));
		assertTrue(load(home).contains("手机支架 ¥19.9"));
		// The bar shows a title other than the extra's, so after load it comes from the page
		// itself.
		assertEquals("小象的小店", ((TextView) home.findViewById(R.id.tv_title_content)).getText().toString());

		home.findViewById(R.id.mShopManagerTv).performClick();
		Activity manager = AppDriver.follow(home, 300);
		assertTrue(load(manager).contains("<ul id=\"goods\">"));
		// Asks the app to pick a picture for the page. The two numbers come back at the start of
		// the success call's argument.
		js(manager, "uploadFile", 1, 0);
		Intent chooser = shadowOf(manager).getNextStartedActivity();
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "goods.png");
		// A 300 by 200 blue PNG in the cache dir serves as the gallery's pick.
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(manager).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(manager).getNextStartedActivity();
		Activity cropping = AppDriver.start(crop);
		shadowOf(manager).receiveResult(crop, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
		// The upload runs in a started service, which only runs when asked to.
		AppDriver.runStartedServices();
		// The app reports the upload by loading a javascript: URL into the view. until() waits for
		// it but does not fail on timeout, so the asserts below do that.
		until(() -> shadowOf(view(manager)).getLastLoadedUrl().startsWith("javascript: uploadFileSuccess"));
		Matcher done = Pattern.compile("uploadFileSuccess\\('1,0,(http[^,]+),").matcher(shadowOf(view(manager)).getLastLoadedUrl());
		assertTrue(shadowOf(view(manager)).getLastLoadedUrl(), done.find());
		// The URL in the success call must serve the uploaded file with status 200.
		assertEquals(200, ((HttpURLConnection) new URL(done.group(1)).openConnection()).getResponseCode());
	}

	/** The bridge's rules: only annotated methods reach the page; paying, logging in, opening pages and apps. */
	@Test
	public void bridgeRules() {
		Activity main = launchAs("13800000001");
		tab(main).findViewById(R.id.tv_live_top_list).performClick();
		Activity page = AppDriver.follow(main, 300);
		load(page);
		// Return values come straight from the bridge method: 1 for this package name, and null
		// for this uid.
		assertEquals(1, js(page, "getAppStatus", "com.example"));
		assertNull(js(page, "getAk", 10001L));
		js(page, "joinTelegramOrBiyong");
		assertEquals("未安装Telegram", ShadowToast.getTextOfLatestToast());
		// With a user already logged in, login only loads the ranking page into the view again.
		js(page, "login");
		assertTrue(shadowOf(view(page)).getLastLoadedUrl().contains("contributeRank.html?"));
		js(page, "openPage", mServer.url() + "hb/agreement/Private.html", "充值协议");
		Activity next = AppDriver.follow(page, 300);
		assertTrue(load(next).contains("火票一经购买不予退还"));
		js(next, "bankSuccess", "ok");
		js(next, "closeWebview");
		assertEquals(Activity.RESULT_OK, shadowOf(next).getResultCode());
		try {
			js(next, "bindWeixin");
			throw new AssertionError("bindWeixin reached the page");
		} catch (IllegalStateException expected) {
			// WaquBridge's default, not annotated: no page can call it
		}
		// An unknown room id and an empty mall id get error bodies. fetch returns the body
		// whatever the status is.
		assertTrue(fetch(mServer.url() + "hb/juxiang/Yaoqing.html?roomId=1").startsWith("no room"));
		assertTrue(fetch(mServer.url() + "static/firebull/shop/setting.html?mallId=").startsWith("no shop"));
	}

	private Activity launchAs(String phone) {
		Session.getInstance().login(JsonUtil.fromJson(mServer.sessionFor(phone), UserInfo.class));
		Activity main = AppDriver.launch(6000);
		assertEquals(MainActivity.class, main.getClass());
		return main;
	}

	/** The me tab of the main screen. */
	private static Activity tab(Activity main) {
		View me = AppDriver.viewWithText(main, main.getString(R.string.tab_user));
		while (!(me.getParent() instanceof TabWidget)) {
			me = (View) me.getParent();
		}
		me.performClick();
		AppDriver.pump(1500);
		return main;
	}

	private static WebView view(Activity page) {
		return page.findViewById(R.id.common_webview);
	}

	/**
	 * The engine's part for the page the view loaded: fetches it from the stand-in, reports the start,
	 * the progress (the app then injects its share script) and the end, and hands the page's meta tags
	 * to the bridge as that script would. Returns the page.
	 */
	static String load(Activity page) {
		WebView view = view(page);
		ShadowWebView web = shadowOf(view);
		// This is the URL the app last asked the view to load. Robolectric's WebView records it
		// without loading anything.
		String url = web.getLastLoadedUrl();
		String html = fetch(url);
		// The calls go onPageStarted, then progress 100, then onPageFinished. The app injects its
		// share-data script on the progress call, and the assert checks that script before the
		// share data is handed over.
		web.getWebViewClient().onPageStarted(view, url, null);
		web.getWebChromeClient().onProgressChanged(view, 100);
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:window.waqubridge.onGetShareData("));
		// Passes six meta values in the bridge's parameter order. A missing meta is passed as an
		// empty string.
		js(page, "onGetShareData", meta(html, "webview-title"), meta(html, "share-url"), meta(html, "share-icon"),
				meta(html, "share-title"), meta(html, "share-desc"), meta(html, "share-callback"));
		web.getWebViewClient().onPageFinished(view, url);
		AppDriver.pump(100);
		return html;
	}

	private static String meta(String html, String name) {
		// The tag must match exactly: name before content, double quotes, and a closing "> with no
		// slash.
		Matcher m = Pattern.compile("<meta name=\"" + name + "\" content=\"([^\"]*)\">").matcher(html);
		// &amp; is decoded last, so an entity that was escaped twice stays escaped once: &amp;lt;
		// becomes &lt;, not <.
		return m.find() ? m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
	}

	private static String uid(String html, String nickName) {
		// Finds the digits in the page's openAnchorView link that is directly followed by "> and
		// the nickname. The test fails if there is none.
		Matcher m = Pattern.compile("openAnchorView\\('(\\d+)'\\)\">" + nickName).matcher(html);
		assertTrue(m.find());
		return m.group(1);
	}

	/** Calls the page's "waqubridge" as its script would: only a method marked @JavascriptInterface is reachable. */
	static Object js(Activity page, String name, Object... args) {
		// The bridge object the app added to the view under this name, which Robolectric's shadow
		// keeps for lookup.
		Object bridge = shadowOf(view(page)).getJavascriptInterface("waqubridge");
		assertNotNull(bridge);
		for (Method m : bridge.getClass().getMethods()) {
			// Methods are matched only on name, argument count and annotation, and the first match
			// wins. Arguments must box to the parameter types, as 1 for int or 10001L for long, or
			// invoke throws.
			if (m.getName().equals(name) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
				try {
					m.setAccessible(true); // the script reaches a private class's bridge too
					Object result = m.invoke(bridge, args);
					// Lets work the bridge posted to the main thread run before the caller checks
					// its effects.
					AppDriver.pump(50);
					return result;
				} catch (ReflectiveOperationException e) {
					// Wraps both access errors and exceptions thrown inside the bridge method.
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalStateException("no @JavascriptInterface " + name);
	}

	/** The page at the URL as the web view's engine would get it (the body of an error status too). */
	static String fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Statuses of 400 and up are read from the error stream, so error pages return their
			// body instead of throwing.
			try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Lets the app run until the condition holds (at most 20 s). */
	static void until(BooleanSupplier condition) {
		// Uses a wall-clock deadline, and each pass pumps the looper for 50 ms. It returns
		// silently when time runs out, so callers must assert afterwards.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			AppDriver.pump(50);
		}
	}
}

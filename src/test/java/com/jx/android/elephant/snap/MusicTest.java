/*
 * Exercises the music screen that the shoot menu's record item opens: the hot list under its
 * categories, preview playback, search, and favouriting against the backend. setUp starts the
 * server, logs a seed user in and opens the music screen, so every test begins on the hot list.
 * The adapter helper unwraps the list's HeaderViewListAdapter to reach the MusicStyleDetailAdapter
 * and its player. The row helper climbs from a title text to its CardMusicItemView so that row's
 * own buttons can be tapped. The last test calls the music endpoints directly over HTTP to check
 * the server's rules.
 */
package com.jx.android.elephant.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.player.music.WaquMediaPlayer;
import com.jx.android.elephant.snap.weiget.MusicStyleDetailActivity;
import com.jx.android.elephant.ui.adapter.MusicStyleDetailAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import backend.BackendServer;

/** Browse, preview and search music; favourite a track and take it back. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	/**
	 * Fresh for each test; its request log counts the app's calls.
	 */
	private BackendServer mServer;
	/**
	 * The music screen reached through the shoot menu's record item.
	 */
	private Activity mMusic;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		mMusic = CreateFlow.shootMenu(CreateFlow.launchAs(mServer, "13800000001"), R.id.tv_snap_record);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void categoriesTracksPreviewAndSearch() {
		// hot tracks, most used first, under the categories
		List<String> texts = AppDriver.visibleTexts(mMusic);
		// Visible texts come in screen order, so the index comparisons check layout order;
		// texts.toString() as the message prints the whole screen on failure.
		assertTrue(texts.toString(), texts.indexOf("流行") < texts.indexOf("轻音乐")
				&& texts.indexOf("轻音乐") < texts.indexOf("夏日海风") && texts.indexOf("夏日海风") < texts.indexOf("晴天小调"));
		assertTrue(texts.contains("已使用30次"));

		// preview: the first tap selects and loads the track (the player stand-in sounds nothing), the second pauses it
		WaquMediaPlayer player = adapter(mMusic).getMediaPlayer();
		row(mMusic, "夏日海风").findViewById(R.id.iv_music_play).performClick();
		AppDriver.pump(500);
		// The first tap loads track m2 and sets mSelectMusic to the row's position, 0 for the
		// first hot track.
		assertEquals("m2", player.mMusic.musicId);
		assertEquals(0, player.mSelectMusic);
		row(mMusic, "夏日海风").findViewById(R.id.iv_music_play).performClick();
		AppDriver.pump(200);
		// The second tap on the same row resets the selection to -1 and leaves the player stopped.
		assertEquals(-1, player.mSelectMusic);
		assertFalse(player.isPlaying());

		// search by a word of the title; a cleared box or a blank one sends nothing more
		EditText box = mMusic.findViewById(R.id.et_search_keyword);
		box.setText("海风");
		mMusic.findViewById(R.id.tv_search_action).performClick();
		AppDriver.waitForLog(mServer, "music/search.json");
		AppDriver.pump(300);
		// The search answer replaces the adapter's list: one card, track m2.
		assertEquals(1, adapter(mMusic).getCount());
		assertEquals("m2", adapter(mMusic).getList().get(0).music.musicId);
		box.setText("  ");
		mMusic.findViewById(R.id.tv_search_action).performClick();
		AppDriver.pump(300);
		// The log still holds a single search request, so the blank query sent none.
		assertEquals(1, mServer.log().stream().filter(l -> l.contains("music/search.json")).count());

		// a category opens its own list
		GridView grid = mMusic.findViewById(R.id.gv_classify_music);
		// Position 1 is the grid's second category; follow returns the activity it starts.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity cate = AppDriver.follow(mMusic, 1500);
		assertEquals(MusicStyleDetailActivity.class, cate.getClass());
		texts = AppDriver.visibleTexts(cate);
		assertTrue(texts.toString(), texts.contains("轻音乐") && texts.contains("雨后钢琴") && !texts.contains("晴天小调"));
	}

	@Test
	public void favouredTrackShowsInFavouritesUntilTakenBack() {
		// 晴天小调 is the second hot row, hence index 1 in the check below.
		row(mMusic, "晴天小调").findViewById(R.id.iv_fav_music).performClick();
		AppDriver.waitForLog(mServer, "music/collect.json");
		AppDriver.pump(300);
		assertTrue(adapter(mMusic).getList().get(1).music.liked);

		mMusic.findViewById(R.id.tv_my_fav_music).performClick();
		AppDriver.pump(1000);
		// newest favourite first, the seed's one after it
		assertEquals("m1", adapter(mMusic).getList().get(0).music.musicId);
		assertEquals("m3", adapter(mMusic).getList().get(1).music.musicId);

		// Unfavouring inside the favourites list drops the row at once, leaving only the seed's
		// favourite m3.
		row(mMusic, "晴天小调").findViewById(R.id.iv_fav_music).performClick();
		AppDriver.pump(1000);
		assertEquals(1, adapter(mMusic).getCount());
		assertFalse(AppDriver.visibleTexts(mMusic).contains("晴天小调"));
		// the server keeps it so: the hot tab and back again
		mMusic.findViewById(R.id.tv_hot_music).performClick();
		AppDriver.pump(1000);
		// Reloading the hot list from the server shows the like taken back, not just hidden on
		// screen.
		assertFalse(adapter(mMusic).getList().get(1).music.liked);
		mMusic.findViewById(R.id.tv_my_fav_music).performClick();
		AppDriver.pump(1000);
		assertEquals(1, adapter(mMusic).getCount());
	}

	@Test
	public void musicPathsRules() throws IOException {
		// The seed user's token, valid for the authenticated calls below.
		String token = com.belvilor.android.framework.session.Session.getInstance().getCurUserInfo().token;
		// Without a token the collect call is refused; with one, an unknown musicId gets the
		// missing-music error.
		assertTrue(AppDriver.post(mServer, null, "api/v1/music/collect.json", "musicId", "m1", "collect", "true").contains("no token"));
		assertTrue(AppDriver.post(mServer, token, "api/v1/music/collect.json", "musicId", "m9", "collect", "true").contains("音乐不存在"));
		// A search with no query fails, while a query matching nothing succeeds with an empty card
		// list.
		assertTrue(get("api/v1/music/search.json?start=0&size=30").contains("\"success\":false"));
		assertTrue(get("api/v1/music/search.json?query=xyz").contains("\"cards\":[]"));
		// pages: lastPos is the next start, -1 after the last
		assertTrue(get("dp/creation/listMusics.json?refer=music&start=0&size=2").contains("\"lastPos\":2"));
		// Starting at 2 with size 2 reaches the end, so lastPos is -1 rather than 4.
		assertTrue(get("dp/creation/listMusics.json?refer=music&start=2&size=2").contains("\"lastPos\":-1"));
	}

	/**
	 * A plain GET with no token, body decoded as UTF-8; HttpURLConnection throws on an error
	 * status, so the asserted bodies all come with a success status.
	 */
	private String get(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(mServer.url() + path).openConnection();
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * The list view wraps its adapter for header views; the real one is unwrapped each call, so it
	 * reflects the list currently shown.
	 */
	private static MusicStyleDetailAdapter adapter(Activity music) {
		ListView list = music.findViewById(R.id.music_list_view);
		return (MusicStyleDetailAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The music row showing the title. */
	private static View row(Activity music, String title) {
		// The title must sit inside a CardMusicItemView; otherwise the climb runs past the view
		// tree and ends in an exception.
		View view = AppDriver.viewWithText(music, title);
		while (!(view instanceof com.jx.android.elephant.ui.card.CardMusicItemView)) {
			view = (View) view.getParent();
		}
		return view;
	}
}

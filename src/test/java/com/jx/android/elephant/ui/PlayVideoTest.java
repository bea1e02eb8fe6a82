/*
 * Plays videos against a fresh backend. One test likes two videos through the server with the
 * user's token, opens the liked page of the user's tab, taps a grid item and starts the screen it
 * asks for. The other resolves a video link to PlayVideoActivity through the package manager and
 * starts it. Both read the current video of the WorksVideoListFragment found through
 * VideoScreens.find.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.fragments.MineFragment;
import com.jx.android.elephant.ui.fragments.WorksVideoListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** One's liked videos opened full screen from one's page; one video opened by its link (video/getPlayInfo.json). */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {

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
	public void likedVideosOpenFullScreenFromOnesPage() {
		String token = JsonUtil.fromJson(mServer.sessionFor("13800000003"), UserInfo.class).token;
		// w7 is liked first, then w2; with the latest like listed first, w2 is at position 0 and
		// w7 at position 1.
		for (String wid : new String[]{"w7", "w2"}) {
			AppDriver.post(mServer, token, "api/v1/video/vote.json", "wid", wid, "direct", "1");
		}
		Activity main = VideoScreens.home(mServer, "13800000003");
		View tab = AppDriver.viewWithText(main, main.getString(R.string.tab_user));
		// Walks up from the label to the view that sits directly in the TabWidget, which is the
		// one taking the click.
		while (!(tab.getParent() instanceof android.widget.TabWidget)) {
			tab = (View) tab.getParent();
		}
		tab.performClick();
		AppDriver.pump(1000);
		MineFragment mine = VideoScreens.find(((FragmentActivity) main).getSupportFragmentManager(), MineFragment.class, 0);
		((android.support.v4.view.ViewPager) mine.getView().findViewById(R.id.viewpager_user_center)).setCurrentItem(1, false);
		AppDriver.waitForLog(mServer, "user/vote/videos.json");
		AppDriver.pump(1000);
		Fragment liked = null;
		// Picks the child whose "type" argument is TYPE_VOTE; if none matches, liked stays null.
		for (Fragment f : mine.getChildFragmentManager().getFragments()) {
			if (f.getArguments() != null && MineFragment.TYPE_VOTE.equals(f.getArguments().getString("type"))) {
				liked = f;
			}
		}
		RecyclerView grid = liked.getView().findViewById(R.id.recyclerView);
		grid.findViewHolderForAdapterPosition(1).itemView.performClick();

		Activity play = AppDriver.start(shadowOf(main).getNextStartedActivity());
		AppDriver.pump(1000);
		WorksVideoListFragment works = VideoScreens.find(((FragmentActivity) play).getSupportFragmentManager(), WorksVideoListFragment.class, 0);
		// the grid lists the latest like first; the second one opens, with the list to page through
		assertEquals("猫咪午睡", works.getCurVideo().title);
		assertTrue(works.getCurVideo().liked);
		// Page 0 of the list is the latest like, w2, the same video the link test opens.
		assertEquals("火锅里的秘密", works.getVideoFragment(0).getVideo().title);
	}

	@Test
	public void aVideoLinkOpensThatVideo() {
		VideoScreens.home(mServer, "13800000003");
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("elephant://video?wid=w2"));
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		assertEquals(PlayVideoActivity.class.getName(), target.activityInfo.name);
		Activity play = AppDriver.start(link.setClassName(target.activityInfo.packageName, target.activityInfo.name));
		// The wid from the link is fetched through video/getPlayInfo.json before the video is
		// read.
		AppDriver.waitForLog(mServer, "video/getPlayInfo.json");
		AppDriver.pump(1000);

		WorksVideoListFragment works = VideoScreens.find(((FragmentActivity) play).getSupportFragmentManager(), WorksVideoListFragment.class, 0);
		assertEquals("火锅里的秘密", works.getCurVideo().title);
		assertEquals("阿火", works.getCurVideo().publisher.nickName);
	}
}

package com.jx.android.elephant.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.extendview.PlayerTopView;
import com.jx.android.elephant.ui.fragments.HomeHotVideoFragment;
import com.jx.android.elephant.ui.fragments.VideoDetailFragment;
import com.jx.android.elephant.ui.widget.OrientedViewPager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendServer;

/** The video jobs' way through the screens: a seed user logged in on the home page, its feeds and their pages. */
final class VideoScreens {

	private VideoScreens() {
	}

	/** Logs the seed user in (as a login on this device would have stored him) and starts the app on wifi: MainActivity. */
	static Activity home(BackendServer server, String phone) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		return homeOnMobile(server, phone);
	}

	/** As home, on the mobile network Robolectric starts with. */
	static Activity homeOnMobile(BackendServer server, String phone) {
		Session.getInstance().login(JsonUtil.fromJson(server.sessionFor(phone), UserInfo.class));
		Activity main = AppDriver.launch(6000);
		AppDriver.waitForLog(server, "video/hot.json");
		AppDriver.pump(500);
		return main;
	}

	/** The feed fragment shown in the container (R.id.flayout_hot_video or R.id.flayout_like_video). */
	static HomeHotVideoFragment feed(Activity main, int container) {
		return find(((FragmentActivity) main).getSupportFragmentManager(), HomeHotVideoFragment.class, container);
	}

	static <T extends Fragment> T find(FragmentManager fm, Class<T> type, int container) {
		for (Fragment f : fm.getFragments()) {
			if (type.isInstance(f) && (container == 0 || f.getId() == container)) {
				return type.cast(f);
			}
			T found = find(f.getChildFragmentManager(), type, container);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Swipes the vertical feed up by one page as a finger would, and lets it settle. */
	static void swipeUp(OrientedViewPager pager) {
		pager.beginFakeDrag();
		pager.fakeDragBy(-600);
		pager.endFakeDrag();
		for (int i = 0; i < 40; i++) {
			AppDriver.pump(25);
			pager.computeScroll();
		}
		AppDriver.pump(300);
	}

	/** Swipes the hot feed on until the video of the title is shown; returns its page. */
	static VideoDetailFragment swipeTo(HomeHotVideoFragment feed, String title) {
		OrientedViewPager pager = feed.getView().findViewById(R.id.vertical_view_pager);
		for (int i = 0; i < 12 && !title.equals(feed.getCurVideo().title); i++) {
			swipeUp(pager);
		}
		return feed.getVideoFragment(pager.getCurrentItem());
	}

	static PlayerTopView top(Fragment page) {
		return page.getView().findViewById(R.id.ptv_play_top_view);
	}
}

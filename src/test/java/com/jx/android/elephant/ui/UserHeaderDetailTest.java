/*
 * Logs a seed user in, opens his own user page, taps its avatar and checks the large-avatar screen
 * that follows. It checks the URL that screen was handed, an image as tall as the screen is wide,
 * the seed image's colour at the image centre, a logged download of the avatar file, and that a
 * tap on the image finishes the screen. Each test starts its own backend server before and stops
 * it after, so the session and request log start fresh.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** One's avatar seen large from one's own user page, closed by a tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserHeaderDetailTest {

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
	public void ownAvatarIsShownLargeAndClosesOnTap() {
		// The session comes from the backend for the seed phone, so picAddress here is the same
		// URL the user page must pass on as avatarUrl.
		UserInfo me = JsonUtil.fromJson(mServer.sessionFor("13800000002"), UserInfo.class);
		Session.getInstance().login(me);
		Activity main = AppDriver.launch(6000);

		UserInfoActivity.invoke(main, me);
		Activity page = AppDriver.follow(main, 1500);
		page.findViewById(R.id.cir_user_pic).performClick();
		Activity large = AppDriver.follow(page, 2000);

		assertEquals(UserHeaderDetailActivity.class, large.getClass());
		assertEquals(me.picAddress, large.getIntent().getStringExtra("avatarUrl"));
		ImageView image = large.findViewById(R.id.avatarDetailView);
		// The image is square: its height is set to the screen width.
		assertEquals(ScreenUtil.getScreenWidth(large), image.getLayoutParams().height);
		// the seed avatar's colour (Glide decodes it as RGB_565, a few steps off)
		int pixel = centrePixel(image);
		// Each channel may be up to 8 away from the expected value. The failure message is the
		// pixel in hex, so a miss shows the colour actually drawn.
		assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 0xE0) <= 8
				&& Math.abs(Color.green(pixel) - 0x60) <= 8 && Math.abs(Color.blue(pixel) - 0x2C) <= 8);
		// The backend log must show the avatar file was requested from its files path.
		assertTrue(mServer.log().toString().contains("GET /files/1-avatar-"));
		image.performClick();
		assertTrue(large.isFinishing());
	}

	/** The pixel drawn at the image's centre once its fade-in (started by the first frame) is over. */
	private static int centrePixel(ImageView image) {
		// The bitmap is ARGB_8888 and sized to the view, so the centre is half its width and
		// height, e.g. (540, 540) for a 1080-wide view. Both draws go onto the same bitmap, so the
		// second overwrites the first.
		Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		image.draw(new Canvas(bitmap));
		AppDriver.pump(500);
		image.draw(new Canvas(bitmap));
		return bitmap.getPixel(image.getWidth() / 2, image.getHeight() / 2);
	}
}

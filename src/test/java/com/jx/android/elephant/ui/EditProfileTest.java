/*
 * Exercises the profile edit screen, reached from the Me tab's avatar, against the local backend,
 * with native graphics so bitmaps are really encoded and decoded. The main test picks a generated
 * image, runs the crop screen and lets the upload service finish. It then saves new text, reads
 * the avatar back from the server and reads the values back from the screens. The other tests
 * check that invalid text, a cancelled pick or a failed crop never reaches the server. Helpers
 * stand in for the gallery and crop steps by feeding results to the edit screen through
 * Robolectric's shadows.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import backend.BackendServer;

/** Edit the profile (nickname, signature, avatar picked, cropped and uploaded), saved and shown again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {

	private BackendServer mServer;
	private Activity mMain;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		UserInfo user = JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class);
		Session.getInstance().login(user);
		mMain = AppDriver.launch(6000);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void editedProfileIsSavedAndShownAgain() throws IOException {
		Activity edit = openEditProfile();
		assertEquals("小象", text(edit, R.id.nickNameET));

		// An 800 by 600 PNG is picked, and the crop screen that the pick starts is run to
		// completion.
		crop(edit, pickAvatar(edit, image(800, 600, "picked.png")));
		// The upload runs in a started service; it is run here, and the server's storage callback
		// is awaited before saving.
		AppDriver.runStartedServices();
		AppDriver.waitForLog(mServer, "OSS callback");
		AppDriver.pump(500);
		type(edit, R.id.nickNameET, "大象");
		type(edit, R.id.signatureET, "今天也要开心");
		edit.findViewById(R.id.btn_action).performClick();
		AppDriver.pump(1500);

		assertEquals("资料更新成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		// the avatar the server now shows is the upload: cropped square to 512 px
		String avatar = JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class).picAddress;
		try (InputStream in = new URL(avatar).openStream()) {
			Bitmap shown = BitmapFactory.decodeStream(in);
			// The 800 by 600 picture, cropped square and scaled: 512 px on both sides.
			assertEquals(512, shown.getWidth());
			assertEquals(512, shown.getHeight());
		}
		// the home and me tabs again: the me page reloads the user and shows the new values
		tab(mMain.getString(R.string.tab_home));
		tab(mMain.getString(R.string.tab_user));
		AppDriver.pump(1500);
		List<String> texts = AppDriver.visibleTexts(mMain);
		assertTrue(texts.toString(), texts.contains("大象") && texts.contains("今天也要开心"));
		Activity again = openEditProfile();
		assertEquals("大象", text(again, R.id.nickNameET));
		assertEquals("今天也要开心", text(again, R.id.signatureET));
	}

	@Test
	public void nicknameAndSignatureRulesAreCheckedBeforeSending() {
		Activity edit = openEditProfile();
		// Each row holds a nickname, a signature and the expected toast; the eleven-character
		// nickname and the thirty-one-character signature are the ones refused as too long.
		String[][] cases = {
				{"  ", "", "昵称不能为空"},
				{"一二三四五六七八九十壹", "", "昵称太长了"},
				{"管理员小象", "", "内容包含非法字符"},
				{"小象", "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十壹", "签名太长了"},
				{"小象", "来赌博吧", "内容包含非法字符"},
		};
		// All cases reuse one screen, which stays open because each case is refused before
		// anything is sent.
		for (String[] c : cases) {
			type(edit, R.id.nickNameET, c[0]);
			type(edit, R.id.signatureET, c[1]);
			edit.findViewById(R.id.btn_action).performClick();
			AppDriver.pump(300);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(edit.isFinishing());
		assertFalse(mServer.log().toString().contains("update.json"));
	}

	@Test
	public void cancelledPickOrFailedCropUploadsNothing() throws IOException {
		Activity edit = openEditProfile();
		edit.findViewById(R.id.avatarView).performClick();
		Intent chooser = shadowOf(edit).getNextStartedActivity();
		// A cancelled chooser starts no crop.
		shadowOf(edit).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(edit).getNextStartedActivity());

		// a picked picture that can no longer be read: the crop fails and says why
		crop(edit, pickAvatar(edit, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg")));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("gone.jpg"));
		AppDriver.pump(500);
		// Neither failed attempt created an upload.
		assertFalse(mServer.log().toString().contains("upload/create.json"));
	}

	/** Me tab, then the avatar: the edit screen. */
	private Activity openEditProfile() {
		tab(mMain.getString(R.string.tab_user));
		mMain.findViewById(R.id.cir_user_pic).performClick();
		return AppDriver.follow(mMain, 1000);
	}

	private void tab(String title) {
		View view = AppDriver.viewWithText(mMain, title);
		// Climbs to the TabWidget's child, the view whose click selects the tab, then pumps so the
		// tab can load.
		while (!(view.getParent() instanceof android.widget.TabWidget)) {
			view = (View) view.getParent();
		}
		view.performClick();
		AppDriver.pump(500);
	}

	/** Taps the avatar, picks the file in the gallery; returns the crop the screen starts. */
	private static Intent pickAvatar(Activity edit, File picked) {
		edit.findViewById(R.id.avatarView).performClick();
		Intent chooser = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The gallery's answer is the file's URI; the edit screen replies by starting the crop,
		// whose intent is returned here.
		shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		return shadowOf(edit).getNextStartedActivity();
	}

	/** Runs the crop screen and hands its answer back to the edit screen. */
	private static void crop(Activity edit, Intent crop) {
		Activity cropping = AppDriver.start(crop);
		// The crop activity's own result code and data are delivered to the edit screen as though
		// the crop had returned normally.
		shadowOf(edit).receiveResult(crop, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
	}

	private static void type(Activity activity, int id, String value) {
		EditText field = activity.findViewById(id);
		long now = SystemClock.uptimeMillis();
		// A touch-down comes before the text, as a user's tap on the field would.
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		field.setText(value);
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static File image(int width, int height, String name) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A solid colour fills the bitmap; PNG is lossless, so the quality value of 100 has no
		// effect.
		new Canvas(bitmap).drawColor(Color.rgb(200, 80, 40));
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}

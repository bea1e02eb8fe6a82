/*
 * Logs in the user of one seed phone and opens the VIP verification screen from the me tab. There
 * it fills the original-verification form, including two card pictures taken through the app's own
 * chooser and crop flow. One test submits a complete form and follows the application from upload
 * to the pending state and then the approved state. The other submits after each missing field and
 * checks the on-screen refusal, and that nothing reached the server. NATIVE graphics mode gives
 * the generated PNGs real pixels for the crop and the upload.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.fragments.VipOriginalAuthFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import backend.BackendServer;

/** Apply for VIP verification from the me page, with the card pictures uploaded; the state shows after. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipTest {

	private BackendServer mServer;
	private Activity mMain;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		Session.getInstance().login(JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class));
		mMain = AppDriver.launch(6000);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void applicationIsUploadedSentAndShownPending() throws IOException {
		Activity vip = openVip();
		View form = originalForm(vip);
		assertTrue(AppDriver.visibleTexts(vip).contains("坚持发布原创视频的用户可申请原创认证"));
		type(form, R.id.et_name, "王小象");
		type(form, R.id.et_identity_code, "11010519491231002X");
		// Slots 1 and 3 of the picture grid take the two card sides. The second test shows that
		// one picture alone is still refused.
		pickCardPicture(vip, form, 1, image("front.png"));
		pickCardPicture(vip, form, 3, image("back.png"));
		type(form, R.id.et_phone, "13800000001");
		((CheckBox) form.findViewById(R.id.cb_apply_standard)).setChecked(true);
		form.findViewById(R.id.tv_apply_commit).performClick();
		// The submit hands its work to a started service, which Robolectric does not run by
		// itself. The applyVip log line marks the end of the request.
		AppDriver.runStartedServices();
		AppDriver.waitForLog(mServer, "applyVip.json");
		AppDriver.pump(1000);

		assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
		assertTrue(vip.isFinishing());
		// There is one upload callback per card picture, so there are exactly two.
		assertEquals(2, mServer.log().stream().filter(l -> l.startsWith("OSS callback")).count());
		// opened again: under review, the form hidden
		vip = openVip();
		List<String> texts = AppDriver.visibleTexts(vip);
		assertTrue(texts.toString(), texts.contains("认证审核中，请耐心等待"));
		assertFalse(texts.contains("提交申请"));
		// the staff approve it: the tab says so and offers to verify again
		AppDriver.post(mServer, null, "admin/vip/review.json", "phone", "13800000001", "pass", "1");
		texts = AppDriver.visibleTexts(openVip());
		assertTrue(texts.toString(), texts.contains("原创认证已通过") && texts.contains("重新认证"));
	}

	@Test
	public void missingFieldsAreRefusedOnScreen() throws IOException {
		Activity vip = openVip();
		View form = originalForm(vip);
		View submit = form.findViewById(R.id.tv_apply_commit);
		// The checks run in form order: name, id number, pictures, phone, agreement. Each click
		// stops at the first gap, so every fill moves the toast on by one.
		submit.performClick();
		assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_name, "王小象");
		submit.performClick();
		assertEquals("请填写身份证号", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_identity_code, "11010519491231002X");
		pickCardPicture(vip, form, 1, image("front.png"));
		submit.performClick();
		assertEquals("请上传身份证照片", ShadowToast.getTextOfLatestToast());
		pickCardPicture(vip, form, 3, image("back.png"));
		submit.performClick();
		assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_phone, "13800000001");
		submit.performClick();
		assertEquals("请先同意认证标准", ShadowToast.getTextOfLatestToast());
		// Gives any wrongly started request time to reach the backend before the log is searched
		// for it.
		AppDriver.pump(500);
		assertFalse(vip.isFinishing());
		assertFalse(mServer.log().toString().contains("upload/create.json"));
		assertFalse(mServer.log().toString().contains("applyVip.json"));
	}

	/** Me tab, then the verification badge: the application screen, loaded. */
	private Activity openVip() {
		View tab = AppDriver.viewWithText(mMain, mMain.getString(R.string.tab_user));
		// The text view is a child of the tab's own view. The loop climbs to the TabWidget's
		// direct child and clicks that instead.
		while (!(tab.getParent() instanceof android.widget.TabWidget)) {
			tab = (View) tab.getParent();
		}
		tab.performClick();
		AppDriver.pump(500);
		mMain.findViewById(R.id.img_vip_status).performClick();
		Activity vip = AppDriver.follow(mMain, 1000);
		// Fails here if the tab title never shows, so the caller gets a loaded screen.
		assertTrue(AppDriver.waitUntil(() -> AppDriver.visibleTexts(vip).contains("原创认证")));
		return vip;
	}

	/** The page of the original-verification tab. */
	private static View originalForm(Activity vip) {
		// Searches only the activity's top-level fragments. It throws an AssertionError instead of
		// returning null, so a missing tab fails at this point.
		for (Fragment f : ((FragmentActivity) vip).getSupportFragmentManager().getFragments()) {
			if (f instanceof VipOriginalAuthFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no original tab");
	}

	/** Taps the card slot, picks the file in the gallery, runs the crop and hands its answer back. */
	private static void pickCardPicture(Activity vip, View form, int slot, File picked) {
		AdapterView<?> grid = form.findViewById(R.id.v_select_card_pic).findViewById(R.id.pictureSelectGV);
		grid.performItemClick(grid.getChildAt(slot), slot, slot);
		// Tapping a slot makes the app start a chooser. getNextStartedActivity takes intents in
		// start order, so the chooser must be taken before the crop intent.
		Intent chooser = shadowOf(vip).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Answers the chooser as a gallery would, with the picked file's URI.
		shadowOf(vip).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(vip).getNextStartedActivity();
		// The crop screen actually runs. Its own result code and intent are handed back to the
		// screen that started it.
		Activity cropping = AppDriver.start(crop);
		shadowOf(vip).receiveResult(crop, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
	}

	private static void type(View form, int id, String value) {
		((EditText) form.findViewById(id)).setText(value);
	}

	private static File image(String name) throws IOException {
		// Writes a 640 by 400 solid-colour PNG to the cache dir. The name keeps the front and back
		// files apart.
		Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(Color.rgb(60, 120, 200));
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}

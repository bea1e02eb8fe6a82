/*
 * Checks the bind prompt that appears at launch for certain stored users. launchAs puts a seeded
 * user into Session and launches the app, which stays on the launch screen with a dialog.
 * bindButton taps that dialog's confirm button. For WeChat, fromWeChat builds the reply intent
 * that the WeChat entry activity receives, and starting it delivers the authorisation result.
 * Outcomes are read from toasts, the backend log, the session's source field and the Settings
 * rows.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Bind Alipay or WeChat to the account when the app asks, and see it in Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBindTest {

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
	public void alipayBoundWhenAskedShowsInSettings() {
		// Phone …04 is used for Alipay and …05 for WeChat, so each seeded user triggers a
		// different prompt.
		Activity launch = launchAs("13800000004");
		bindButton().performClick();
		Activity main = AppDriver.follow(launch, 3000);

		assertEquals(MainActivity.class, main.getClass());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(mServer.log().contains("POST /api/v1/pocket/bindAlipay.json -> 200"));
		// After a successful bind the stored user's source is empty. The failed WeChat test below
		// still finds "02".
		assertEquals("", Session.getInstance().getCurUserInfo().source);
		Activity settings = openSettings(main);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_bind_alipay).getVisibility());
		assertTrue(text(settings, R.id.tv_alipay_name).startsWith("支付宝用户"));
		// Only the Alipay row is shown. The WeChat row stays hidden for this user.
		assertEquals(View.GONE, settings.findViewById(R.id.rl_bind_wechat).getVisibility());
	}

	@Test
	public void wechatBoundWithWeChatsAnswerShowsInSettings() {
		Activity launch = launchAs("13800000005");
		bindButton().performClick();
		// Starting the entry activity with an OK reply carrying a code delivers the authorisation
		// as WeChat would, and that code is then posted to the bind endpoint.
		AppDriver.start(fromWeChat("wx-code-0001", BaseResp.ErrCode.ERR_OK));
		Activity main = AppDriver.follow(launch, 3000);

		assertEquals(MainActivity.class, main.getClass());
		assertTrue(mServer.log().contains("POST /api/v1/user/bindWechatWithCode.json -> 200"));
		Activity settings = openSettings(main);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_bind_wechat).getVisibility());
		assertEquals("微信用户0001", text(settings, R.id.tv_wechat_name));
	}

	@Test
	public void wechatCancelledOrBoundToAnotherUserKeepsAsking() {
		Activity launch = launchAs("13800000005");
		// The prompt is captured before any clicks so that later checks are made on this same
		// dialog.
		Dialog prompt = ShadowDialog.getLatestDialog();
		bindButton().performClick();
		// A cancelled reply carries no code. No bind request is made and the prompt stays up.
		AppDriver.start(fromWeChat(null, BaseResp.ErrCode.ERR_USER_CANCEL));
		AppDriver.follow(launch, 1000);
		assertFalse(mServer.log().toString().contains("bindWechatWithCode"));
		assertTrue(prompt.isShowing());

		prompt.findViewById(R.id.btn_sure).performClick();
		// This code makes the backend refuse the bind because the account is already bound to
		// another user, so the app stays on the launch screen.
		AppDriver.start(fromWeChat("wx-bound-to-niuniu", BaseResp.ErrCode.ERR_OK));
		Activity still = AppDriver.follow(launch, 2000);
		assertEquals("该账号已绑定其他用户", ShadowToast.getTextOfLatestToast());
		assertEquals(LaunchActivity.class, still.getClass());
		assertTrue(prompt.isShowing());
		assertEquals("02", Session.getInstance().getCurUserInfo().source);
	}

	/** A stored user of that phone starts the app: it asks to bind before going on. */
	private Activity launchAs(String phone) {
		// The user must be in Session before launch, because the launch flow decides from the
		// stored user whether to ask.
		Session.getInstance().login(JsonUtil.fromJson(mServer.sessionFor(phone), UserInfo.class));
		Activity launch = AppDriver.launch(6000);
		assertEquals(LaunchActivity.class, launch.getClass());
		return launch;
	}

	private static View bindButton() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Asserting that the latest dialog is showing makes the test fail if launch went on
		// without asking.
		assertTrue(dialog.isShowing());
		return dialog.findViewById(R.id.btn_sure);
	}

	/** Me tab, then its settings button. */
	private static Activity openSettings(Activity main) {
		View me = AppDriver.viewWithText(main, main.getString(R.string.tab_user));
		// The tab label is a descendant of the tab indicator. The climb stops at the TabWidget's
		// direct child, which is the view that takes the tab click.
		while (!(me.getParent() instanceof TabWidget)) {
			me = (View) me.getParent();
		}
		me.performClick();
		AppDriver.pump(1500);
		main.findViewById(R.id.img_settings_report).performClick();
		Activity settings = AppDriver.follow(main, 500);
		assertEquals(SettingsActivity.class, settings.getClass());
		return settings;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The intent WeChat sends the app's entry activity after a login authorisation. */
	private static Intent fromWeChat(String code, int errCode) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		resp.state = "wx_login";
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
		int sdkVersion = 0x27000D00;
		return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtras(extras)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
				.putExtra("_mmessage_content", content)
				.putExtra("_mmessage_sdkVersion", sdkVersion)
				.putExtra("_mmessage_appPackage", "com.tencent.mm")
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
	}
}

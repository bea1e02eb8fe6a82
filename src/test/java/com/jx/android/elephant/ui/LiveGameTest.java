/*
 * Plays the two in-room games of room 1 as the first seeded viewer, with room 1's anchor joining
 * through the API from room 2. setUp logs in, opens the app and enters the room before each test,
 * so each test starts on the room screen. Wallet amounts are read back from the account list
 * endpoint and compared with what each stake and draw should leave.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The in-room games of 阿火's room, played by the viewer 小象; 阿火 stakes from 阿宝's room through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveGameTest {

	private BackendServer mServer;
	/**
	 * The logged-in viewer's token, used for the wallet and game-status calls.
	 */
	private String mMe;
	/**
	 * Entered in setUp; both tests start from this room without navigating.
	 */
	private Activity mRoom;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		mMe = token("13800000001");
		Session.getInstance().login(JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class));
		mRoom = LiveWatchTest.enterRoom(AppDriver.follow(AppDriver.launch(6000), 2500), "阿火的直播间");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void bigWinnerRoundFillsDrawsAndPaysTheWinnerThePot() {
		// The board's pot goal is shown once the game status has loaded; clicking earlier would
		// open an empty panel.
		waitFor(() -> "10".equals(((TextView) mRoom.findViewById(R.id.tv_winner_ticket_count)).getText().toString()));
		mRoom.findViewById(R.id.rlayout_winner_enter).performClick();
		waitFor(() -> AppDriver.viewWithText(mRoom, "投入5XQ") != null);
		AppDriver.viewWithText(mRoom, "投入5XQ").performClick();
		waitFor(() -> "参与成功".equals(ShadowToast.getTextOfLatestToast()));
		// A stake of 5 leaves 95 tickets, which the session updates right after the join.
		assertEquals(95, Session.getInstance().getCurUserInfo().ticketCount);

		String fire = token("13800000002");
		// The second player's stake of 5 fills the pot of 10, and the response reports the round
		// as full.
		String full = AppDriver.post(mServer, fire, "api/v1/bigwinner/join.json", "gid", "1", "lsid", "2", "amount", "5");
		assertTrue(full, full.contains("\"status\":1"));
		waitFor(() -> AppDriver.visibleTexts(mRoom).contains("开奖中"));
		waitFor(() -> AppDriver.visibleTexts(mRoom).toString().contains("赢得钻钻乐第1局奖池10火票"));
		// The draw picks either player, so the check reads the winner line to choose the expected
		// wallets.
		boolean mine = AppDriver.visibleTexts(mRoom).toString().contains("恭喜小象");
		// Pot 10 from two stakes of 5: if the viewer wins he has 95 + 10 = 105, else he stays at
		// 95.
		assertEquals(mine ? 105 : 95, wallet(mMe, "ft"), 0);
		// The other player had 5 left after staking: 5 if he loses, 5 + 10 = 15 if he wins.
		assertEquals(mine ? 5 : 15, wallet(fire, "ft"), 0);
		// the board goes on with the next round
		waitFor(() -> AppDriver.visibleTexts(mRoom).contains(mRoom.getString(R.string.zuanzuanle_progress, 0, 10)));
		// The finished round 1 gives way to round 2, open and empty.
		assertTrue(AppDriver.post(mServer, mMe, "api/v1/bigwinner/gameStatus.json").contains("\"gid\":2,\"status\":0"));
	}

	@Test
	public void winFbStakesDiamondsAndOffersARechargeWhenTheyRunShort() {
		waitFor(() -> "20".equals(((TextView) mRoom.findViewById(R.id.tv_hot_drill_count)).getText().toString()));
		mRoom.findViewById(R.id.rlayout_hot_drill).performClick();
		waitFor(() -> AppDriver.viewWithText(mRoom, "投入10火钻") != null);
		AppDriver.viewWithText(mRoom, "投入10火钻").performClick();
		waitFor(() -> "参与成功".equals(ShadowToast.getTextOfLatestToast()));
		// A stake of 10 diamonds leaves 2.5 in the balance.
		assertEquals(2.5, wallet(mMe, "balance"), 0);

		// With 2.5 left, a second stake of 10 cannot be paid, so the app offers a recharge instead
		// of sending it.
		AppDriver.viewWithText(mRoom, "投入10火钻").performClick();
		String tip = mRoom.getString(R.string.s_buy_ticket_tip1);
		waitFor(() -> AppDriver.viewInDialog(tip, tip) != null);
		// The refused stake leaves the balance unchanged.
		assertEquals(2.5, wallet(mMe, "balance"), 0);

		String fire = token("13800000002");
		// The pot needs 10 more to draw, so a stake of 11 overshoots and is refused with that
		// shortfall.
		assertTrue(AppDriver.post(mServer, fire, "api/v1/winfb/join.json", "gid", "1", "lsid", "2", "amount", "11").contains("本局奖池只差10火钻开奖"));
		// Round 2 is not the open round, so a join on it is turned away.
		assertTrue(AppDriver.post(mServer, fire, "api/v1/winfb/join.json", "gid", "2", "lsid", "2", "amount", "1").contains("本局已结束"));
		// A stake of 3 fits: the pot becomes 10 + 3 = 13.
		assertTrue(AppDriver.post(mServer, fire, "api/v1/winfb/join.json", "gid", "1", "lsid", "2", "amount", "3").contains("\"jackpotAmount\":13"));
	}

	private String token(String phone) {
		return JsonUtil.fromJson(mServer.sessionFor(phone), UserInfo.class).token;
	}

	/** The user's wallet figure: "balance" (diamonds) or the count of "ft" (tickets). */
	private double wallet(String token, String key) {
		// Every call reads the account list afresh, so it reflects the backend's state at that
		// moment.
		JsonObject o = JsonParser.parseString(AppDriver.post(mServer, token, "api/v1/account/list.json")).getAsJsonObject();
		// The balance is a number at the top level; the tickets sit in the ft object's
		// dividendCount. Any other key is treated as a nested object holding dividendCount.
		return "balance".equals(key) ? o.get(key).getAsDouble() : o.getAsJsonObject(key).get("dividendCount").getAsDouble();
	}

	private static void waitFor(BooleanSupplier condition) {
		assertTrue("condition not reached", AppDriver.waitUntil(condition));
	}
}

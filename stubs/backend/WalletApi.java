// Stand-in for the app server's wallet paths: accounts and ledgers, dividends, withdrawals, tickets and orders, fire tickets, mining, tasks, VIP.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Balances per user and currency with a ledger of every move. Currencies (the app's DividendInfo types):
 * CNY cash, XQ diamonds, FT tickets bought, FTI ticket income. Other Apis use balance() and move(); a gift in a
 * live session goes through gift() so the session's income is kept for its bill.
 */
class WalletApi {

	static final String CNY = "CNY";
	static final String DIAMOND = "XQ";
	static final String TICKET = "FT";
	static final String INCOME = "FTI";

	/** One ledger line: a signed amount of one currency. */
	static class Entry {
		final String txid = UUID.randomUUID().toString().replace("-", "");
		final String currency;
		final double amount;
		final String note;
		final long createTime = System.currentTimeMillis();
		final String otherUid;

		Entry(String currency, double amount, String note, String otherUid) {
			this.currency = currency;
			this.amount = amount;
			this.note = note;
			this.otherUid = otherUid;
		}
	}

	/** One user's wallet. */
	static class Wallet {
		final Map<String, Double> balances = new LinkedHashMap<>();
		/** Cash dividend not yet collected, and all cash dividend collected so far. */
		double pendingCash;
		double dividendTotal;
		/** Newest last. */
		final List<Entry> ledger = new ArrayList<>();
	}

	/** What one viewer gave in one live session. */
	static class Gift {
		final String fromUid;
		final String type;
		final double amount;

		Gift(String fromUid, String type, double amount) {
			this.fromUid = fromUid;
			this.type = type;
			this.amount = amount;
		}
	}

	private final BackendServer mServer;
	private final Map<String, Wallet> mWallets = new LinkedHashMap<>();
	/** Gifts per live session id, in order. */
	private final Map<String, List<Gift>> mSessionGifts = new LinkedHashMap<>();

	WalletApi(BackendServer server) {
		mServer = server;
		if (server.seed.has("wallets")) {
			for (Map.Entry<String, JsonElement> e : server.seed.getAsJsonObject("wallets").entrySet()) {
				AccountApi.User u = userByPhone(e.getKey());
				if (u == null) {
					continue;
				}
				JsonObject o = e.getValue().getAsJsonObject();
				Wallet w = wallet(u.uid);
				for (String c : new String[]{CNY, DIAMOND, TICKET, INCOME}) {
					if (o.has(c)) {
						w.balances.put(c, round(o.get(c).getAsDouble()));
					}
				}
				if (o.has("pendingCash")) {
					w.pendingCash = round(o.get("pendingCash").getAsDouble());
				}
			}
		}
		server.route("api/v1/account/list.json", this::list);
	}

	private AccountApi.User userByPhone(String phone) {
		for (AccountApi.User u : mServer.accounts.users.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	Wallet wallet(String uid) {
		return mWallets.computeIfAbsent(uid, k -> new Wallet());
	}

	/** The user's balance of the currency (0 when he never had any). */
	double balance(String uid, String currency) {
		Double v = wallet(uid).balances.get(currency);
		return v == null ? 0 : v;
	}

	/** Adds the signed amount with a ledger line; false (nothing changed) when the balance would go below 0. */
	boolean move(String uid, String currency, double amount, String note) {
		return move(uid, currency, amount, note, null);
	}

	/** As move, naming the other party of the move (shown in the ledger). */
	boolean move(String uid, String currency, double amount, String note, String otherUid) {
		double after = round(balance(uid, currency) + amount);
		if (after < 0) {
			return false;
		}
		Wallet w = wallet(uid);
		w.balances.put(currency, after);
		w.ledger.add(new Entry(currency, round(amount), note, otherUid));
		return true;
	}

	/**
	 * A viewer gives tickets (FT) to an anchor in a live session: the anchor gets the same amount as ticket income
	 * (FTI) and the session's bill (getLiveBill.json) counts it. type is "ticket" for gifts and danmaku, "fire" for
	 * lit flames (then amount is the flames and nothing is paid). false when the viewer has too few tickets.
	 */
	boolean gift(String fromUid, String anchorUid, String sessionId, String type, double amount, String note) {
		if ("ticket".equals(type)) {
			if (!move(fromUid, TICKET, -amount, note, anchorUid)) {
				return false;
			}
			move(anchorUid, INCOME, amount, note, fromUid);
		}
		if (sessionId != null) {
			mSessionGifts.computeIfAbsent(sessionId, k -> new ArrayList<>()).add(new Gift(fromUid, type, amount));
		}
		return true;
	}

	private DividendInfo info(String type, double count) {
		DividendInfo d = new DividendInfo();
		d.dividendType = type;
		d.dividendCount = count;
		return d;
	}

	/** The DividendInfo fields the app reads. */
	static class DividendInfo {
		String dividendType;
		double dividendCount;
		double pendingCount;
		double minCashCount;
		boolean exchangeOn;
		String dividendTip;
		String tip;
	}

	/** GET -> DividendContent: cash (with the pending dividend), tickets, ticket income, diamonds as balance. */
	private Object list(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Wallet w = wallet(u.uid);
		Map<String, Object> m = BackendServer.ok();
		DividendInfo cash = info(CNY, balance(u.uid, CNY));
		cash.pendingCount = w.pendingCash;
		cash.exchangeOn = true;
		cash.minCashCount = MIN_WITHDRAW;
		if (w.pendingCash > 0) {
			cash.dividendTip = "有" + w.pendingCash + "元分红待领取";
		}
		DividendInfo fti = info(INCOME, balance(u.uid, INCOME));
		fti.exchangeOn = true;
		m.put("cash", cash);
		m.put("ft", info(TICKET, balance(u.uid, TICKET)));
		m.put("fti", fti);
		m.put("dividendAmount", w.dividendTotal);
		m.put("balance", balance(u.uid, DIAMOND));
		return m;
	}

	/** Least cash one withdrawal takes. */
	static final double MIN_WITHDRAW = 1;
}

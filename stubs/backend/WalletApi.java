// Stand-in for the app server's wallet paths: accounts and ledgers, dividends, withdrawals, tickets and orders, fire tickets, mining, tasks, VIP.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Balances per user and currency with a ledger of every move. Currencies (the app's DividendInfo types):
 * CNY cash, XQ diamonds, FT tickets bought, FTI ticket income. Other Apis use balance() and move(); a gift in a
 * live session goes through gift() so the session's income is kept for its bill. Orders are never paid here:
 * only the payment provider's notice (pay/notify, which no stand-in sends) marks one paid.
 */
class WalletApi {

	static final String CNY = "CNY";
	static final String DIAMOND = "XQ";
	static final String TICKET = "FT";
	static final String INCOME = "FTI";

	/** Cash per unit of ticket income (10 FTI = 1 yuan); tickets per yuan of cash. */
	static final double FTI_TO_RMB = 0.1;
	static final double TICKETS_PER_YUAN = 10;
	/** Withdrawal limits (yuan) and fee (a rate, bounds in cents as the app reads them). */
	static final double MIN_WITHDRAW = 1;
	static final double MAX_WITHDRAW = 2000;
	static final double WITHDRAW_FEE = 0.01;
	static final int MIN_FEE_CENTS = 10;
	static final int MAX_FEE_CENTS = 2500;
	/** A new diamond is mined every MINE_SECONDS; at most MINE_MAX wait to be collected. */
	static final int MINE_SECONDS = 3600;
	static final int MINE_MAX = 12;

	/** One ledger line: a signed amount of one currency. */
	static class Entry {
		final String txid = UUID.randomUUID().toString().replace("-", "");
		final String currency;
		final double amount;
		final String note;
		final long createTime = System.currentTimeMillis();
		final String otherUid;
		/** Money paid for it (tickets bought or exchanged), else 0. */
		double paidRmb;

		Entry(String currency, double amount, String note, String otherUid) {
			this.currency = currency;
			this.amount = amount;
			this.note = note;
			this.otherUid = otherUid;
		}
	}

	/** A mined diamond: collectable from readyAt on, once. */
	static class Diamond {
		final String id;
		final double amount;
		final long readyAt;

		Diamond(String id, double amount, long readyAt) {
			this.id = id;
			this.amount = amount;
			this.readyAt = readyAt;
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
		/** Mining: start time, diamonds made so far, the ones not collected yet (by id). */
		long mineSince;
		int mined;
		final Map<String, Diamond> diamonds = new LinkedHashMap<>();
		/** Sign-in: the last day signed and the days in a row up to it. */
		LocalDate signedOn;
		int signStreak;
		/** VIP: the application last sent (status 0 under review) and the granted level (0 none). */
		JsonObject application;
		int vip;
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

	/** A ticket purchase; paid only by the payment provider's notice. */
	static class Order {
		final String orderId = "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		String uid;
		JsonObject product;
		String channel;
		boolean paid;
	}

	private final BackendServer mServer;
	private final Map<String, Wallet> mWallets = new LinkedHashMap<>();
	/** Gifts per live session id, in order. */
	private final Map<String, List<Gift>> mSessionGifts = new LinkedHashMap<>();
	private final Map<String, Order> mOrders = new LinkedHashMap<>();
	/** Tickets given to each video (by video id). */
	final Map<String, Long> videoTickets = new LinkedHashMap<>();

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
				if (o.has("history")) {
					// past ledger lines: currency, amount, note, count (that many alike, the oldest first)
					for (JsonElement h : o.getAsJsonArray("history")) {
						JsonObject l = h.getAsJsonObject();
						for (int i = 0; i < l.get("count").getAsInt(); i++) {
							w.ledger.add(new Entry(l.get("currency").getAsString(), l.get("amount").getAsDouble(), l.get("note").getAsString() + (i + 1), null));
						}
					}
				}
				if (o.has("minedReady")) {
					// that many diamonds are ready now; the next one is half an interval away
					w.mineSince = System.currentTimeMillis() - (o.get("minedReady").getAsInt() * 2L + 1) * MINE_SECONDS * 500L;
				}
			}
		}
		server.route("api/v1/account/list.json", this::list);
		server.route("api/v1/pocket/collectDividend.json", this::collectDividend);
		server.route("api/v1/account/income.json", req -> ledger(req, true));
		server.route("api/v1/account/expand.json", req -> ledger(req, false));
		server.route("api/v1/firePay/rechargeDetail.json", req -> ledger(req, true));
		server.route("api/v1/pocket/cashWithdrawInfo.json", this::withdrawInfo);
		server.route("api/v1/pocket/withdraw.json", this::withdraw);
		server.route("api/v1/firePay/exchangeInfo.json", this::exchangeInfo);
		server.route("api/v1/firePay/exchangeTicket.json", this::exchangeTicket);
		server.route("api/v1/firePay/listNew.json", this::products);
		server.route("api/v1/firePay/buyTicket.json", this::buyTicket);
		server.route("api/v1/firePay/orderPaymentStatus.json", this::paymentStatus);
		server.route("pay/bank.html", this::bankPage);
		server.route("pay/notify", this::payNotify);
		server.route("api/v1/fireTicket/getGifts.json", this::videoGifts);
		server.route("api/v1/fireTicket/giveFireTicket.json", this::giveVideoTicket);
		server.route("api/v1/mining/list.json", req -> mining(mServer.accounts.needUser(req), null));
		server.route("api/v1/mining/collect.json", this::collectDiamonds);
		server.route("api/v1/task/getTasks.json", req -> tasks(mServer.accounts.needUser(req)));
		server.route("api/v1/task/signin.json", this::signin);
		server.route("api/v1/live/session/getLiveBill.json", this::liveBill);
		server.route("admin/dividend.json", this::dividend);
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
		return move(uid, currency, amount, note, null) != null;
	}

	/** As move, naming the other party (shown in the ledger); the ledger line, or null when refused. */
	Entry move(String uid, String currency, double amount, String note, String otherUid) {
		double after = round(balance(uid, currency) + amount);
		if (after < 0) {
			return null;
		}
		Wallet w = wallet(uid);
		w.balances.put(currency, after);
		Entry e = new Entry(currency, round(amount), note, otherUid);
		w.ledger.add(e);
		return e;
	}

	/**
	 * A viewer gives tickets (FT) to an anchor in a live session: the anchor gets the same amount as ticket income
	 * (FTI) and the session's bill (getLiveBill.json) and his contribution ranking (WebApi) count it. type is "ticket"
	 * for gifts and danmaku, "fire" for lit flames (then amount is the flames and nothing is paid). false when the
	 * viewer has too few tickets.
	 */
	boolean gift(String fromUid, String anchorUid, String sessionId, String type, double amount, String note) {
		if ("ticket".equals(type)) {
			if (move(fromUid, TICKET, -amount, note, anchorUid) == null) {
				return false;
			}
			move(anchorUid, INCOME, amount, note, fromUid);
		}
		if (sessionId != null) {
			mSessionGifts.computeIfAbsent(sessionId, k -> new ArrayList<>()).add(new Gift(fromUid, type, amount));
			if ("ticket".equals(type)) {
				mServer.web.contribute(anchorUid, fromUid, (long) amount);
			}
		}
		return true;
	}

	/** The tickets given in the live session so far (its bill's total). */
	long sessionTickets(String sessionId) {
		long tickets = 0;
		for (Gift g : mSessionGifts.getOrDefault(sessionId, Collections.emptyList())) {
			tickets += "ticket".equals(g.type) ? (long) g.amount : 0;
		}
		return tickets;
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

	private static DividendInfo info(String type, double count) {
		DividendInfo d = new DividendInfo();
		d.dividendType = type;
		d.dividendCount = count;
		return d;
	}

	/**
	 * POST phone, amount: the server's dividend run (a stand-in path, not the app's; only tests call it) puts the cash
	 * on the user's pending dividend and leaves him a share-money message.
	 */
	private Object dividend(BackendServer.Req req) {
		AccountApi.User u = userByPhone(String.valueOf(req.p("phone")));
		double amount = req.p("amount") == null ? 0 : round(Double.parseDouble(req.p("amount")));
		if (u == null || amount <= 0) {
			return BackendServer.fail("no such user or no amount");
		}
		Wallet w = wallet(u.uid);
		w.pendingCash = round(w.pendingCash + amount);
		mServer.social.leaveMoney(u.uid, SocialApi.ACCOUNTS, "你获得" + amount + "元分红，快去钱包领取", amount + "元", CNY, null);
		return BackendServer.ok();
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

	/** POST type=CNY -> DividendContent: the pending cash goes into the balance; currentDividend is the new balance. */
	private Object collectDividend(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Wallet w = wallet(u.uid);
		if (!CNY.equals(req.p("type"))) {
			return BackendServer.fail("不支持的分红类型");
		}
		if (w.pendingCash <= 0) {
			return BackendServer.fail("暂无可领取的分红");
		}
		double amount = w.pendingCash;
		move(u.uid, CNY, amount, "领取分红");
		w.pendingCash = 0;
		w.dividendTotal = round(w.dividendTotal + amount);
		Map<String, Object> m = BackendServer.ok();
		m.put("currentDividend", balance(u.uid, CNY));
		m.put("dividendAmount", w.dividendTotal);
		return m;
	}

	/**
	 * GET type, start, size -> WalletContent: the user's ledger lines of that currency, newest first, income or
	 * expense (tickets got: rechargeDetail.json). lastPos is the next start, -1 at the end.
	 */
	private Object ledger(BackendServer.Req req, boolean income) {
		AccountApi.User u = mServer.accounts.needUser(req);
		String type = req.p("type");
		int start = req.p("start") == null ? 0 : Math.max(0, Integer.parseInt(req.p("start")));
		int size = req.p("size") == null ? 20 : Math.max(1, Integer.parseInt(req.p("size")));
		List<Entry> lines = new ArrayList<>();
		for (Entry e : wallet(u.uid).ledger) {
			if (e.currency.equals(type) && (income ? e.amount > 0 : e.amount < 0)) {
				lines.add(e);
			}
		}
		Collections.reverse(lines);
		List<Object> cards = new ArrayList<>();
		for (int i = start; i < lines.size() && i < start + size; i++) {
			Entry e = lines.get(i);
			Map<String, Object> t = new LinkedHashMap<>();
			t.put("type", e.currency);
			t.put("amount", Math.abs(e.amount));
			t.put("amountToRMB", e.paidRmb > 0 ? e.paidRmb : INCOME.equals(e.currency) ? round(Math.abs(e.amount) * FTI_TO_RMB) : 0);
			t.put("createTime", e.createTime);
			t.put("remark", e.note);
			t.put("txid", e.txid);
			AccountApi.User other = e.otherUid == null ? null : mServer.accounts.users.get(e.otherUid);
			if (other != null) {
				t.put("toUser", mServer.accounts.userJson(other, null, false));
			}
			Map<String, Object> card = new LinkedHashMap<>();
			card.put("ct", income ? "income" : "expand");
			card.put("transaction", t);
			cards.add(card);
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("cards", cards);
		m.put("lastPos", start + size < lines.size() ? start + size : -1);
		double balance = balance(u.uid, type);
		m.put("balance", balance);
		m.put("balanceToRMB", INCOME.equals(type) ? round(balance * FTI_TO_RMB) : CNY.equals(type) ? balance : 0);
		m.put("balanceInRMB", String.valueOf(CNY.equals(type) ? balance : round(balance * FTI_TO_RMB)));
		m.put("fbPrice", TICKETS_PER_YUAN);
		return m;
	}

	/** Cash (yuan) the user may withdraw of the currency (CNY itself, FTI at its rate). */
	private double withdrawable(String uid, String cashType) {
		return INCOME.equals(cashType) ? round(balance(uid, INCOME) * FTI_TO_RMB) : balance(uid, CNY);
	}

	private Map<String, Object> withdrawInfo(AccountApi.User u, String cashType, String type) {
		Map<String, Object> i = new LinkedHashMap<>();
		i.put("maxWithdrawAmount", MAX_WITHDRAW);
		i.put("minWithdrawAmount", MIN_WITHDRAW);
		i.put("fee", WITHDRAW_FEE);
		i.put("minFee", MIN_FEE_CENTS);
		i.put("maxFee", MAX_FEE_CENTS);
		i.put("feeTip", "手续费" + (int) (WITHDRAW_FEE * 100) + "%");
		i.put("balance", withdrawable(u.uid, cashType));
		i.put("success", true);
		i.put("tip", "提现1-3个工作日内到账");
		if ("alipay".equals(type)) {
			i.put("bindPay", u.sns.containsKey("04"));
			i.put("source", "04");
		} else if ("wechat".equals(type)) {
			i.put("bindPay", u.sns.containsKey("02"));
			i.put("source", "02");
		} else {
			i.put("bindPay", true);
			i.put("bankType", "bank");
		}
		return i;
	}

	private Map<String, Object> withdrawContent(AccountApi.User u, String cashType) {
		Map<String, Object> m = BackendServer.ok();
		m.put("havePasswd", u.lockPwd != null);
		m.put("withdrawType", "alipay");
		m.put("source", u.source);
		m.put("alipay", withdrawInfo(u, cashType, "alipay"));
		m.put("wechat", withdrawInfo(u, cashType, "wechat"));
		m.put("bank", withdrawInfo(u, cashType, "bank"));
		return m;
	}

	/** GET cashType (CNY or FTI) -> WithDrawContent: limits, fee, balance and binding per way of payment. */
	private Object withdrawInfo(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		String cashType = req.p("cashType") == null ? CNY : req.p("cashType");
		if (!CNY.equals(cashType) && !INCOME.equals(cashType)) {
			return BackendServer.fail("不支持的提现类型");
		}
		return withdrawContent(u, cashType);
	}

	/**
	 * POST type (alipay, wechat or the bank type), cashType, amount (yuan), passwd (the lock pattern), ticket (when
	 * the captcha was asked), account + accountName (bank) -> WithDrawContent with the new infos.
	 */
	private Object withdraw(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		String cashType = req.p("cashType") == null ? CNY : req.p("cashType");
		String type = req.p("type");
		double amount;
		try {
			amount = round(Double.parseDouble(req.p("amount")));
		} catch (RuntimeException e) {
			return BackendServer.fail("提现金额不正确");
		}
		if (!CNY.equals(cashType) && !INCOME.equals(cashType)) {
			return BackendServer.fail("不支持的提现类型");
		}
		if (u.lockPwd == null || !u.lockPwd.equals(req.p("passwd"))) {
			return BackendServer.fail("手势密码错误");
		}
		if (req.p("ticket") != null && !mServer.accounts.ticketIssued(req.p("ticket"))) {
			return BackendServer.fail("图形验证失败，请重试");
		}
		String way;
		if ("alipay".equals(type) || "wechat".equals(type)) {
			if (!u.sns.containsKey("alipay".equals(type) ? "04" : "02")) {
				return BackendServer.fail("请先绑定" + ("alipay".equals(type) ? "支付宝" : "微信"));
			}
			way = "alipay".equals(type) ? "支付宝" : "微信";
		} else if ("bank".equals(type)) {
			if (req.p("account") == null || req.p("accountName") == null) {
				return BackendServer.fail("请填写银行卡号和姓名");
			}
			String account = req.p("account");
			way = "银行卡(" + account.substring(Math.max(0, account.length() - 4)) + ")";
		} else {
			return BackendServer.fail("不支持的提现方式");
		}
		if (amount < MIN_WITHDRAW) {
			return BackendServer.fail("最低提现" + MIN_WITHDRAW + "元");
		}
		if (amount > MAX_WITHDRAW) {
			return BackendServer.fail("单次最多提现" + MAX_WITHDRAW + "元");
		}
		if (amount > withdrawable(u.uid, cashType)) {
			return BackendServer.fail("余额不足");
		}
		double fee = Math.min(MAX_FEE_CENTS / 100.0, Math.max(MIN_FEE_CENTS / 100.0, BigDecimal.valueOf(amount)
				.multiply(BigDecimal.valueOf(WITHDRAW_FEE)).setScale(2, RoundingMode.UP).doubleValue()));
		double taken = INCOME.equals(cashType) ? round(amount / FTI_TO_RMB) : amount;
		move(u.uid, cashType, -taken, "提现到" + way);
		mServer.log("withdraw " + u.uid + " " + cashType + " " + amount + " to " + type + " fee " + fee);
		Map<String, Object> m = withdrawContent(u, cashType);
		m.put("msg", "提现申请已提交");
		m.put("tip", "提现" + amount + "元，手续费" + round(fee) + "元，实际到账" + round(amount - fee) + "元");
		m.put("withdrawType", type);
		return m;
	}

	/** Tickets one unit of the source currency gives. */
	private static double exchangeRate(String type) {
		return INCOME.equals(type) ? 1 : TICKETS_PER_YUAN;
	}

	/** GET type (CNY or FTI) -> ExchangeTicketContent: what may be exchanged and at what rate. */
	private Object exchangeInfo(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		String type = req.p("type");
		if (!CNY.equals(type) && !INCOME.equals(type)) {
			return BackendServer.fail("不支持的兑换类型");
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("cashAmount", balance(u.uid, type));
		m.put("rate", exchangeRate(type));
		m.put("havePasswd", u.lockPwd != null);
		m.put("tip", CNY.equals(type) ? "1元可兑换" + (int) TICKETS_PER_YUAN + "火票" : "1收益火票可兑换1火票");
		return m;
	}

	/** type, amount (whole units), passwd (the lock pattern) -> ResultInfoContent. */
	private Object exchangeTicket(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		String type = req.p("type");
		long amount;
		try {
			amount = Long.parseLong(req.p("amount"));
		} catch (RuntimeException e) {
			return BackendServer.fail("兑换数量不正确");
		}
		if (!CNY.equals(type) && !INCOME.equals(type)) {
			return BackendServer.fail("不支持的兑换类型");
		}
		if (u.lockPwd == null || !u.lockPwd.equals(req.p("passwd"))) {
			return BackendServer.fail("手势密码错误");
		}
		if (amount <= 0) {
			return BackendServer.fail("兑换数量不正确");
		}
		long tickets = (long) (amount * exchangeRate(type));
		if (move(u.uid, type, -amount, "兑换" + tickets + "火票", null) == null) {
			return BackendServer.fail("余额不足");
		}
		move(u.uid, TICKET, tickets, (CNY.equals(type) ? "现金" : "收益") + "兑换", null).paidRmb = CNY.equals(type) ? amount : round(amount * FTI_TO_RMB);
		return BackendServer.ok();
	}

	private JsonObject product(String id) {
		if (mServer.seed.has("ticketProducts")) {
			for (JsonElement e : mServer.seed.getAsJsonArray("ticketProducts")) {
				if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** GET type=FT, channel -> FireTicketContent: the ticket products (price in cents). */
	private Object products(BackendServer.Req req) {
		mServer.accounts.needUser(req);
		Map<String, Object> m = BackendServer.ok();
		m.put("productList", mServer.seed.has("ticketProducts") ? mServer.seed.getAsJsonArray("ticketProducts") : new JsonArray());
		m.put("defaultPayType", "alipay");
		m.put("bankType", "bank");
		return m;
	}

	/** POST productId, channel -> Order: an unpaid order with what the channel's SDK or page needs. */
	private Object buyTicket(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		JsonObject product = product(req.p("productId"));
		String channel = req.p("channel");
		if (product == null) {
			return BackendServer.fail("商品不存在");
		}
		if (channel == null) {
			return BackendServer.fail("请选择支付方式");
		}
		Order o = new Order();
		o.uid = u.uid;
		o.product = product;
		o.channel = channel;
		mOrders.put(o.orderId, o);
		Map<String, Object> m = BackendServer.ok();
		m.put("orderId", o.orderId);
		m.put("payType", channel);
		int cents = product.get("price").getAsInt();
		if ("alipay".equals(channel)) {
			m.put("alipayOrderInfo", "app_id=backend&biz_content={\"out_trade_no\":\"" + o.orderId + "\",\"total_amount\":\""
					+ cents / 100.0 + "\",\"subject\":\"" + product.get("name").getAsString() + "\"}&method=alipay.trade.app.pay");
		} else if ("wechat".equals(channel)) {
			m.put("appid", "YOUR_WX_APP_ID");
			m.put("partnerid", "backend");
			m.put("prepayid", "wx" + o.orderId);
			m.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
			m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			m.put("packageValue", "Sign=WXPay");
			m.put("sign", Integer.toHexString((o.orderId + cents).hashCode()));
		} else {
			m.put("redirectUrl", mServer.url() + "pay/bank.html?orderId=" + o.orderId);
		}
		return m;
	}

	/** GET orderId -> PayResultContent: whether the order is paid, and the user's tickets. */
	private Object paymentStatus(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Order o = mOrders.get(req.p("orderId"));
		if (o == null || !o.uid.equals(u.uid)) {
			return BackendServer.fail("订单不存在");
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("orderId", o.orderId);
		m.put("paySuccess", o.paid);
		m.put("ticketNum", balance(u.uid, TICKET));
		return m;
	}

	/** The bank's pay page of an order: there is no bank here, so it only says the order waits for payment. */
	private Object bankPage(BackendServer.Req req) {
		Order o = mOrders.get(req.p("orderId"));
		String text = o == null ? "订单不存在" : "订单" + o.orderId + (o.paid ? "已支付" : "待支付");
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + text + "</body></html>";
		return new BackendServer.Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * POST orderId: the payment provider's notice that an order was paid (the billing stand-ins never send it; only
	 * a test may) -> the tickets are added once, with the money paid in the recharge ledger.
	 */
	private Object payNotify(BackendServer.Req req) {
		Order o = mOrders.get(req.p("orderId"));
		if (o == null) {
			return BackendServer.fail("订单不存在");
		}
		if (!o.paid) {
			o.paid = true;
			Entry e = move(o.uid, TICKET, o.product.get("tickets").getAsDouble(), "充值" + o.product.get("name").getAsString(), null);
			e.paidRmb = o.product.get("price").getAsInt() / 100.0;
		}
		return BackendServer.ok();
	}

	private List<JsonObject> giftList(String key) {
		List<JsonObject> gifts = new ArrayList<>();
		if (mServer.seed.has(key)) {
			for (JsonElement e : mServer.seed.getAsJsonArray(key)) {
				gifts.add(e.getAsJsonObject());
			}
		}
		return gifts;
	}

	private DividendInfo ticketInfo(String uid) {
		DividendInfo d = info(TICKET, balance(uid, TICKET));
		d.dividendTip = "送火票给作者";
		return d;
	}

	/** GET -> GiftContent: the gifts a video can be given, and the user's tickets. */
	private Object videoGifts(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Map<String, Object> m = BackendServer.ok();
		m.put("gifts", giftList("videoGifts"));
		m.put("accountWrapper", ticketInfo(u.uid));
		return m;
	}

	/**
	 * POST videoId, giftId -> GiftContent: the giver's tickets go to the video's author as income. Only a gift given
	 * carries the account: the panel puts a refused gift's tickets back on the balance it shows.
	 */
	private Object giveVideoTicket(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		JsonObject gift = null;
		for (JsonObject g : giftList("videoGifts")) {
			if (g.get("id").getAsString().equals(req.p("giftId"))) {
				gift = g;
			}
		}
		String author = videoAuthor(req.p("videoId"));
		Map<String, Object> m;
		if (gift == null) {
			m = BackendServer.fail("礼物不存在");
		} else if (author == null) {
			m = BackendServer.fail("视频不存在");
		} else if (author.equals(u.uid)) {
			m = BackendServer.fail("不能给自己送礼物");
		} else {
			int tickets = gift.get("ticket").getAsInt();
			String note = "送出" + gift.get("name").getAsString();
			if (move(u.uid, TICKET, -tickets, note, author) == null) {
				m = BackendServer.fail("火票不足，请先充值");
			} else {
				move(author, INCOME, tickets, "视频收到" + gift.get("name").getAsString(), u.uid);
				mServer.social.leave(author, SocialApi.GIFTS, u.uid, u.nickName + " 给你的视频送了" + gift.get("name").getAsString(),
						mServer.videos.find(req.p("videoId")).title, req.p("videoId"));
				videoTickets.merge(req.p("videoId"), (long) tickets, Long::sum);
				m = BackendServer.ok();
				m.put("msg", "赠送成功，作品已收到" + videoTickets.get(req.p("videoId")) + "火票");
				m.put("delaySeconds", 3);
				m.put("accountWrapper", ticketInfo(u.uid));
			}
		}
		return m;
	}

	/** The uid of the video's author, or null when there is no such video. */
	private String videoAuthor(String wid) {
		VideoApi.Video v = mServer.videos.find(wid);
		return v == null ? null : v.uid;
	}

	/** Makes the diamonds due by now (and the one being mined), up to MINE_MAX waiting. */
	private void mine(Wallet w) {
		long now = System.currentTimeMillis();
		if (w.mineSince == 0) {
			w.mineSince = now;
		}
		while (w.diamonds.size() < MINE_MAX) {
			Diamond last = null;
			for (Diamond d : w.diamonds.values()) {
				last = d;
			}
			if (last != null && last.readyAt > now) {
				return;
			}
			w.mined++;
			long readyAt = Math.max(w.mineSince + (long) w.mined * MINE_SECONDS * 1000, last == null ? 0 : last.readyAt);
			Diamond d = new Diamond("d" + w.mined + "-" + UUID.randomUUID().toString().substring(0, 8), round(0.1 + (w.mined % 5) * 0.05), readyAt);
			w.diamonds.put(d.id, d);
		}
	}

	/** FireDiamondContent: diamonds balance, the diamonds waiting (remainSeconds 0 when ready), next refresh. */
	private Object mining(AccountApi.User u, String refused) {
		Wallet w = wallet(u.uid);
		mine(w);
		long now = System.currentTimeMillis();
		Map<String, Object> m = refused == null ? BackendServer.ok() : BackendServer.fail(refused);
		List<Object> rewards = new ArrayList<>();
		long next = MINE_SECONDS;
		for (Diamond d : w.diamonds.values()) {
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("id", d.id);
			r.put("amount", d.amount);
			r.put("remark", "挖矿");
			int remain = (int) Math.max(0, (d.readyAt - now + 999) / 1000);
			r.put("remainSeconds", remain);
			if (remain > 0) {
				next = Math.min(next, remain);
			}
			rewards.add(r);
		}
		m.put("balance", balance(u.uid, DIAMOND));
		m.put("rewards", rewards);
		m.put("nextProduceInterval", next);
		m.put("tip", "钻石每" + MINE_SECONDS / 60 + "分钟产出一颗，记得来收集");
		return m;
	}

	/** POST txid (ids joined by ","): collects the ready ones into the diamonds; a collected or unready id is refused. */
	private Object collectDiamonds(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Wallet w = wallet(u.uid);
		mine(w);
		String refused = null;
		long now = System.currentTimeMillis();
		for (String id : (req.p("txid") == null ? "" : req.p("txid")).split(",")) {
			Diamond d = w.diamonds.get(id.trim());
			if (d == null) {
				refused = "钻石已收集";
			} else if (d.readyAt > now) {
				refused = "钻石还未产出";
			} else {
				w.diamonds.remove(d.id);
				move(u.uid, DIAMOND, d.amount, "挖矿收集");
			}
		}
		return mining(u, refused);
	}

	/** Diamonds the n-th day in a row of sign-in gives. */
	private static String signReward(int day) {
		return String.valueOf(round(0.1 * Math.min(day, 7)));
	}

	/** BullTaskContent: sign-in (done today or not), invite (done once someone registered with one's code), groups; the op banners. */
	private Object tasks(AccountApi.User u) {
		Wallet w = wallet(u.uid);
		LocalDate today = LocalDate.now();
		boolean signed = today.equals(w.signedOn);
		int streakBefore = w.signedOn != null && w.signedOn.plusDays(1).equals(today) ? w.signStreak : 0;
		List<Object> tasks = new ArrayList<>();
		Map<String, Object> sign = task("signin", null, signed ? signReward(w.signStreak) : signReward(streakBefore + 1), signed);
		sign.put("nextReward", signReward((signed ? w.signStreak : streakBefore + 1) + 1));
		tasks.add(sign);
		boolean invited = false;
		for (AccountApi.User other : mServer.accounts.users.values()) {
			invited |= u.uid.equals(other.invitedBy);
		}
		tasks.add(task("invite", null, "1.0", invited));
		tasks.add(task("qq", "qq-group-" + u.roomId, "0.5", false));
		tasks.add(task("wechat", "wechat-group-" + u.roomId, "0.5", false));
		tasks.add(task("official", "official-" + u.roomId, "0.5", false));
		Map<String, Object> m = BackendServer.ok();
		m.put("tasks", tasks);
		m.put("op", mServer.web.banners());
		return m;
	}

	private static Map<String, Object> task(String type, String url, String reward, boolean finished) {
		Map<String, Object> t = new LinkedHashMap<>();
		t.put("type", type);
		t.put("url", url);
		t.put("reward", reward);
		t.put("finished", finished);
		return t;
	}

	/** POST -> BullTaskContent: once a day, the day's reward in diamonds (more for days in a row). */
	private Object signin(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Wallet w = wallet(u.uid);
		LocalDate today = LocalDate.now();
		if (today.equals(w.signedOn)) {
			return BackendServer.fail("今天已签到");
		}
		w.signStreak = w.signedOn != null && w.signedOn.plusDays(1).equals(today) ? w.signStreak + 1 : 1;
		w.signedOn = today;
		move(u.uid, DIAMOND, Double.parseDouble(signReward(w.signStreak)), "每日签到");
		return tasks(u);
	}

	/**
	 * GET type (ticket or fire), lsid, start, size -> FireIncomeContent: the session's givers with what each gave,
	 * most first, and the session's totals.
	 */
	private Object liveBill(BackendServer.Req req) {
		mServer.accounts.needUser(req);
		String type = "fire".equals(req.p("type")) ? "fire" : "ticket";
		int start = req.p("start") == null ? 0 : Math.max(0, Integer.parseInt(req.p("start")));
		int size = req.p("size") == null ? 20 : Math.max(1, Integer.parseInt(req.p("size")));
		Map<String, Double> byUser = new LinkedHashMap<>();
		double tickets = 0;
		double fire = 0;
		for (Gift g : mSessionGifts.getOrDefault(req.p("lsid"), Collections.emptyList())) {
			if ("fire".equals(g.type)) {
				fire += g.amount;
			} else {
				tickets += g.amount;
			}
			if (type.equals(g.type)) {
				byUser.merge(g.fromUid, g.amount, Double::sum);
			}
		}
		List<Map.Entry<String, Double>> givers = new ArrayList<>(byUser.entrySet());
		givers.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
		List<Object> fans = new ArrayList<>();
		for (int i = start; i < givers.size() && i < start + size; i++) {
			AccountApi.User g = mServer.accounts.users.get(givers.get(i).getKey());
			Map<String, Object> fan = new LinkedHashMap<>(mServer.accounts.userJson(g, null, false));
			fan.put("roomId", Integer.parseInt(g.roomId));
			fan.put("ticket".equals(type) ? "outTicketAmount" : "outFireAmount", givers.get(i).getValue().longValue());
			fans.add(fan);
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("fans", fans);
		m.put("lastPos", start + size < givers.size() ? start + size : -1);
		m.put("totalTicketAmount", (long) tickets);
		m.put("totalIncomeTicketAmount", tickets);
		m.put("totalFireAmount", (long) fire);
		m.put("totalFBAmount", round(tickets * FTI_TO_RMB));
		m.put("tips", "本场共收到" + (long) fire + "次点亮");
		return m;
	}
}

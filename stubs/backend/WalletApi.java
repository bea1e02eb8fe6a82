// Stand-in for the app server's wallet paths: accounts and ledgers, dividends, withdrawals, tickets and orders, fire tickets, mining, tasks, VIP.
package backend;

class WalletApi {

	private final BackendServer mServer;

	WalletApi(BackendServer server) {
		mServer = server;
	}
}

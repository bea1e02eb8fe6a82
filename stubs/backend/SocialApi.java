// Stand-in for the app server's social paths: user info, follows, fans, invitations, messages and their counts, search.
package backend;

class SocialApi {

	private final BackendServer mServer;

	SocialApi(BackendServer server) {
		mServer = server;
	}
}

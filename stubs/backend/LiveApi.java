// Stand-in for the app server's live paths: room lists, room info, before-live, covers and posters, sessions created and ended, recommendations.
package backend;

class LiveApi {

	private final BackendServer mServer;

	LiveApi(BackendServer server) {
		mServer = server;
	}
}

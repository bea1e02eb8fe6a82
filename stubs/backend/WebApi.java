// Stand-in for the app server's web pages: the agreement, ranking, task and shop pages as plain HTML.
package backend;

class WebApi {

	private final BackendServer mServer;

	WebApi(BackendServer server) {
		mServer = server;
	}
}

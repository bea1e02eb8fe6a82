// Stand-in for the app server's feedback paths: messages sent, the conversation, new replies, points.
package backend;

class FeedbackApi {

	private final BackendServer mServer;

	FeedbackApi(BackendServer server) {
		mServer = server;
	}
}

// Stand-in for the app server's video paths: feeds, play info, a user's video lists, votes, comments, shares, reports, deletes, rewards.
package backend;

class VideoApi {

	private final BackendServer mServer;

	VideoApi(BackendServer server) {
		mServer = server;
	}
}

// Stand-in for the app server's publishing paths: publishing a video.
package backend;

class PublishApi {

	private final BackendServer mServer;

	PublishApi(BackendServer server) {
		mServer = server;
	}
}

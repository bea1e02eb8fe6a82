// Stand-in for the app server's creation paths: music categories, tracks and favourites, supported video sites.
package backend;

class CreateApi {

	private final BackendServer mServer;

	CreateApi(BackendServer server) {
		mServer = server;
	}
}

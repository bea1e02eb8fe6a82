// Stand-in for the app server's settings paths: notification settings.
package backend;

class SettingsApi {

	private final BackendServer mServer;

	SettingsApi(BackendServer server) {
		mServer = server;
	}
}

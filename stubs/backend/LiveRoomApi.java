// Stand-in for the app server's paths used inside a live room: chat, danmaku, gifts, flames, red packets, user cards, muting, kicking, audience, games, mic seats.
package backend;

class LiveRoomApi {

	private final BackendServer mServer;

	LiveRoomApi(BackendServer server) {
		mServer = server;
	}
}

// Stands in for the iPusnas backend's endpoints for user and author pages, blocks, messages and notifications.
package stubserver;

class People {

	static void routes(StandInServer s) {
	}
}

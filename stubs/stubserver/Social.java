// Stands in for the iPusnas backend's endpoints for the feed, likes, comments and reviews.
package stubserver;

class Social {

	static void routes(StandInServer s) {
	}
}

// Stands in for the iPusnas backend's endpoints for a book's detail, memberships, borrowing, queues, ratings, wish list, reports, the shelf and loan files.
package stubserver;

class Loans {

	static void routes(StandInServer s) {
	}
}

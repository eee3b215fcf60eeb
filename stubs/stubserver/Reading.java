// Stands in for the iPusnas backend's endpoints for reading progress and memos.
package stubserver;

class Reading {

	static void routes(StandInServer s) {
	}
}

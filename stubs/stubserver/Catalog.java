// Stands in for the iPusnas backend's endpoints for the catalogue, categories, search and libraries.
package stubserver;

class Catalog {

	static void routes(StandInServer s) {
	}
}

// Stands in for the iPusnas backend's endpoints for sign-in, sign-up, passwords, Facebook/Twitter sign-in, profile, follows, suggested friends.
package stubserver;

class Accounts {

	static void routes(StandInServer s) {
	}
}

// Stands in for the iPusnas backend's endpoints for notes, the donation box, donation orders and the IonPay payment page (billing: answers unpaid).
package stubserver;

class Donations {

	static void routes(StandInServer s) {
	}
}

// Stands in for the iPusnas backend's endpoints for points, vouchers, gifts, purchase history, the KlikPay and Mandiri payment pages (billing: answer unpaid) and printed-book (OPAC) orders.
package stubserver;

class Points {

	static void routes(StandInServer s) {
	}
}

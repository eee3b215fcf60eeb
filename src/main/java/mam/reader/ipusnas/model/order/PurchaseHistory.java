/*
 * Groups one purchase record: an Order, its OrderDetail, the Book and the Library, each parsed
 * from its own nested JSON object. Any of the four can be absent, and its field then stays null.
 */
package mam.reader.ipusnas.model.order;

import mam.reader.ipusnas.model.book.Book;
import mam.reader.ipusnas.model.elibrary.Library;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistory {
	public static String ORDER = "Order";
	public static String ORDER_DETAIL = "OrderDetail";
	public static String BOOK = "Book";
	public static String LIBRARY = "Library";

	Order order;
	OrderDetail orderDetail;
	Book book;
	Library library;

	public Order getOrder() {
		return order;
	}

	public OrderDetail getOrderDetail() {
		return orderDetail;
	}

	public Book getBook() {
		return book;
	}

	public Library getLibrary() {
		return library;
	}

	public static PurchaseHistory parse(JSONObject json) {
		PurchaseHistory history = new PurchaseHistory();
		// Each part is parsed only if its key is present. A JSONException, for example when a key
		// holds something other than an object, stops the remaining keys, keeps any parts already
		// parsed and still returns the history.
		try {
			if (json.has(ORDER)) history.order = Order.parse(json.getJSONObject(ORDER));
			if (json.has(ORDER_DETAIL)) history.orderDetail = OrderDetail.parse(json.getJSONObject(ORDER_DETAIL));
			if (json.has(BOOK)) history.book = Book.parse(json.getJSONObject(BOOK));
			if (json.has(LIBRARY)) history.library = Library.parse(json.getJSONObject(LIBRARY));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return history;
	}
}

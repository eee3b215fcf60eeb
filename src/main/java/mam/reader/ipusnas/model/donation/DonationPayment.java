/*
 * Holds one donation payment: transaction date, expiry date, total and payment method. Parse reads
 * these from a JSON object, the dates and method as strings and the total as an int; there are no
 * setters.
 */
package mam.reader.ipusnas.model.donation;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class DonationPayment {
	public static String TRANSACTION_DATE = "transaction_date";
	public static String EXPIRED_DATE = "expired_date";
	public static String TOTAL = "total";
	public static String PAYMENT_METHOD = "payment_method";

	String transactionDate;
	String expiredDate;
	int total;
	String paymentMethod;

	public String getTransactionDate() {
		return transactionDate;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public int getTotal() {
		return total;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public static DonationPayment Parse(JSONObject json) {
		DonationPayment payment = new DonationPayment();
		// Both dates are stored as raw strings; nothing here parses or compares them.
		payment.transactionDate = Parse.getString(json, TRANSACTION_DATE);
		payment.expiredDate = Parse.getString(json, EXPIRED_DATE);
		payment.total = Parse.getInt(json, TOTAL);
		payment.paymentMethod = Parse.getString(json, PAYMENT_METHOD);
		return payment;
	}
}

/*
 * Holds the reply to a donation request: transaction id, reference number, vacc number, bank name
 * and bank tutorial text. Parse reads each one as a string from its matching key. The class has no
 * setters, so an instance keeps exactly what Parse read.
 */
package mam.reader.ipusnas.model.donation;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class DonationCallback {
	public static String TRANSACTION_ID = "transaction_id";
	public static String REFERENCE_NO = "reference_no";
	public static String VACC_NO = "vacc_no";
	public static String BANK_NAME = "bank_name";
	public static String BANK_TUTORIAL = "bank_tutorial";

	String transactionId;
	String referenceNo;
	String vaccNo;
	String bankName;
	String bankTutorial;

	public String getTransactionId() {
		return transactionId;
	}

	public String getReferenceNo() {
		return referenceNo;
	}

	public String getVaccNo() {
		return vaccNo;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankTutorial() {
		return bankTutorial;
	}

	/**
	 * Builds a new instance from one JSON object; each field is read independently, so one key
	 * that is absent does not stop the others from being read.
	 */
	public static DonationCallback Parse(JSONObject json) {
		DonationCallback callback = new DonationCallback();
		callback.transactionId = Parse.getString(json, TRANSACTION_ID);
		callback.referenceNo = Parse.getString(json, REFERENCE_NO);
		callback.vaccNo = Parse.getString(json, VACC_NO);
		callback.bankName = Parse.getString(json, BANK_NAME);
		callback.bankTutorial = Parse.getString(json, BANK_TUTORIAL);
		return callback;
	}
}

package mam.reader.ipusnas.model.donation;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

/**
 * A donation payment confirmation, parsed from JSON and carried as a Parcelable. The created,
 * modified and elapsed-time values stay as the strings the JSON gave, with no conversion.
 */
public class DonationConfirmation implements Parcelable {

    public static String TOTAL_PAYMENT = "total_payment";
    public static String PAYMENT_METHODE = "payment_method_name";
    public static String CREATED = "created";
    /**
     * JSON keys are case-sensitive, so this matches only "Order_ID". It does not match the
     * "order_id" key that DonationOrder reads.
     */
    public static String ORDER_ID = "Order_ID";
    public static String MODIFIED = "modified";
    public static String ELAPSED_TIME = "elapsed_time";
    public static String MESSAGE = "message";
    public static String ID = "id";
    public static String PAYMENT_METHODE_CODE = "payment_method_code";


    int totalPayment;
    String paymentMethode;
    String created;
    String orderId;
    String modified;
    String elapsedTime;
    String message;
    int id;
    String paymentMethodeCode;

    public String getPaymentMethodeCode() {
        return paymentMethodeCode;
    }

    public void setPaymentMethodeCode(String paymentMethodeCode) {
        this.paymentMethodeCode = paymentMethodeCode;
    }

    public String getPaymentMethode() {
        return paymentMethode;
    }

    public void setPaymentMethode(String paymentMethode) {
        this.paymentMethode = paymentMethode;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getTotalPayment() {
        return totalPayment;
    }

    public void setTotalPayment(int totalPayment) {
        this.totalPayment = totalPayment;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(String elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalPayment);
        ParcelHelper.write(dest, paymentMethode);
        ParcelHelper.write(dest, created);
        ParcelHelper.write(dest, orderId);
        ParcelHelper.write(dest, modified);
        ParcelHelper.write(dest, elapsedTime);
        ParcelHelper.write(dest, message);
        dest.writeInt(id);
        ParcelHelper.write(dest, paymentMethodeCode);
    }

    public static Creator<DonationConfirmation> CREATOR = new Creator<DonationConfirmation>() {
        // Mirrors writeToParcel field for field. One mismatch shifts every read after it.
        @Override
        public DonationConfirmation createFromParcel(Parcel source) {
            DonationConfirmation item = new DonationConfirmation();
            item.setTotalPayment(source.readInt());
            item.setPaymentMethode(ParcelHelper.read(source));
            item.setCreated(ParcelHelper.read(source));
            item.setOrderId(ParcelHelper.read(source));
            item.setModified(ParcelHelper.read(source));
            item.setElapsedTime(ParcelHelper.read(source));
            item.setMessage(ParcelHelper.read(source));
            item.setId(source.readInt());
            item.setPaymentMethodeCode(ParcelHelper.read(source));
            return item;
        }

        @Override
        public DonationConfirmation[] newArray(int size) {
            return new DonationConfirmation[size];
        }
    };

    /**
     * Each field comes from exactly one key. Unlike DonationBook.Parse, nothing here falls back to
     * a second key when a value is empty or zero.
     */
    public static DonationConfirmation Parse(JSONObject json) {
        DonationConfirmation item = new DonationConfirmation();
        item.setPaymentMethode(Parse.getString(json, PAYMENT_METHODE));
        item.setTotalPayment(Parse.getInt(json, TOTAL_PAYMENT));
        item.setCreated(Parse.getString(json, CREATED));
        item.setOrderId(Parse.getString(json, ORDER_ID));
        item.setModified(Parse.getString(json, MODIFIED));
        item.setElapsedTime(Parse.getString(json, ELAPSED_TIME));
        item.setMessage(Parse.getString(json, MESSAGE));
        item.setId(Parse.getInt(json, ID));
        item.setPaymentMethodeCode(Parse.getString(json, PAYMENT_METHODE_CODE));
        return item;
    }
}

/*
 * Carries the summary of a donation order: payment totals, order id, reward, and the payment
 * method's name, id and code. The static Parse method fills it from a JSON object with one key
 * constant per field. writeToParcel and CREATOR pass it between Android components by writing and
 * reading the seven fields in one shared sequence. Values are stored as given, with no validation.
 */
package mam.reader.ipusnas.model.donation;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class DonationOrder implements Parcelable {

    /**
     * Amounts such as total_payment, total_donation_cost and reward are read as ints. The order
     * id, payment method name and payment method code are read as strings.
     */
    public static String TOTAL_PAYMENT = "total_payment";
    public static String ORDER_ID = "order_id";
    public static String PAYMENT_METHOD = "payment_method";
    public static String TOTAL_DONATION_COST = "total_donation_cost";
    public static String REWARD = "reward";
    public static String PAYMENT_METHOD_ID = "payment_method_id";
    public static String PAYMENT_METHOD_CODE = "payment_method_code";

    int totalPayment;
    String orderId;
    String paymentMethod;
    int totalDonationCost;
    int reward;
    int paymentMethodId;
    String paymentMethodCode;

    public String getPaymentMethodCode() {
        return paymentMethodCode;
    }

    public void setPaymentMethodCode(String paymentMethodCode) {
        this.paymentMethodCode = paymentMethodCode;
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
    public String getPaymentMethod() {
        return paymentMethod;
    }
    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
    public int getTotalDonationCost() {
        return totalDonationCost;
    }
    public void setTotalDonationCost(int totalDonationCost) {
        this.totalDonationCost = totalDonationCost;
    }
    public int getReward() {
        return reward;
    }
    public void setReward(int reward) {
        this.reward = reward;
    }
    public int getPaymentMethodId() {
        return paymentMethodId;
    }
    public void setPaymentMethodId(int paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    /**
     * Reads the fields in exactly the sequence writeToParcel writes them: four ints and three
     * strings, interleaved. A change to either side must be copied to the other, since a parcel
     * carries no field names.
     */
    public static Creator<DonationOrder> CREATOR = new Creator<DonationOrder>() {
        @Override
        public DonationOrder createFromParcel(Parcel source) {
            DonationOrder item = new DonationOrder();
            item.setTotalPayment(source.readInt());
            item.setOrderId(ParcelHelper.read(source));
            item.setPaymentMethod(ParcelHelper.read(source));
            item.setTotalDonationCost(source.readInt());
            item.setReward(source.readInt());
            item.setPaymentMethodId(source.readInt());
            item.setPaymentMethodCode(ParcelHelper.read(source));
            return item;
        }

        @Override
        public DonationOrder[] newArray(int size) {
            return new DonationOrder[size];
        }
    };

    /**
     * Fills every field straight from the JSON object, with no fallback keys, unlike
     * DonationBook.Parse. Whatever the Parse helpers return for an absent key is stored unchanged.
     */
    public static DonationOrder Parse(JSONObject json) {
        DonationOrder item = new DonationOrder();
        item.setTotalPayment(Parse.getInt(json, TOTAL_PAYMENT));
        item.setOrderId(Parse.getString(json, ORDER_ID));
        item.setPaymentMethod(Parse.getString(json, PAYMENT_METHOD));
        item.setTotalDonationCost(Parse.getInt(json, TOTAL_DONATION_COST));
        item.setReward(Parse.getInt(json, REWARD));
        item.setPaymentMethodId(Parse.getInt(json, PAYMENT_METHOD_ID));
        item.setPaymentMethodCode(Parse.getString(json, PAYMENT_METHOD_CODE));
        return item;
    }

    /**
     * No special contents are reported; the parcel carries only ints and strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes totalPayment, orderId, paymentMethod, totalDonationCost, reward, paymentMethodId and
     * paymentMethodCode, in the order CREATOR relies on. Strings go through ParcelHelper so that
     * ParcelHelper.read can take them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalPayment);
        ParcelHelper.write(dest, orderId);
        ParcelHelper.write(dest, paymentMethod);
        dest.writeInt(totalDonationCost);
        dest.writeInt(reward);
        dest.writeInt(paymentMethodId);
        ParcelHelper.write(dest, paymentMethodCode);
    }
}

/*
 * Describes a donation checkout: the total cost, the donated books, the offered payment methods,
 * the resulting order and a payment link. Parse fills it from a JSON response and hands each book,
 * payment method and the order to that type's own Parse method. The object then moves between
 * components as a Parcelable. writeToParcel puts a count or presence flag before each nested part
 * so createFromParcel knows how much to read, and the two must change together.
 */
package mam.reader.ipusnas.model.donation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Donation implements Parcelable {
    public static String DONATION_ORDER = "Donations";
    public static String PAYMENT_METHODS = "payment_methods";
    public static String TOTAL_DONATION_COST = "total_donation_cost";
    public static String BOOKS = "Books";
    public static String PAYMENT_URL = "Payment_url";

    ArrayList<DonationBook> books;
    int totalCost;
    ArrayList<DonationPaymentMethod> payments;
    DonationOrder donationOrder;
    String paymentUrl;

    public Donation(){
    }


    public ArrayList<DonationBook> getBooks() {
        return books;
    }

    public void setBooks(ArrayList<DonationBook> books) {
        this.books = books;
    }

    public int getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(int totalCost) {
        this.totalCost = totalCost;
    }

    public ArrayList<DonationPaymentMethod> getPayments() {
        return payments;
    }

    public void setPayments(ArrayList<DonationPaymentMethod> payments) {
        this.payments = payments;
    }

    public DonationOrder getDonationOrder() {
        return donationOrder;
    }

    public void setDonationOrder(DonationOrder donationOrder) {
        this.donationOrder = donationOrder;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    /**
     * Each nested section has its own try block. A bad "Books" array is logged and skipped, while
     * payment methods, the order and the URL are still parsed.
     */
    public static Donation Parse(JSONObject response) {
        Donation donation = new Donation();

        donation.setTotalCost(Parse.getInt(response, TOTAL_DONATION_COST));

        if(response.has(BOOKS)) {
            try {
                JSONArray booksArray = response.getJSONArray(BOOKS);
                // An empty array leaves books null rather than an empty list, which matches how
                // the parcel path treats empty lists.
                if(booksArray.length() > 0) {
                    ArrayList<DonationBook> items = new ArrayList<>();
                    for (int i = 0; i < booksArray.length(); i++) {
                        items.add(DonationBook.Parse(booksArray.getJSONObject(i)));
                    }
                    donation.setBooks(items);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(response.has(PAYMENT_METHODS)) {
            try {
                JSONArray paymentsArray = response.getJSONArray(PAYMENT_METHODS);
                // The same rule as books applies: an empty array leaves payments null.
                if(paymentsArray.length() > 0) {
                    ArrayList<DonationPaymentMethod> payments = new ArrayList<>();
                    for (int i = 0; i < paymentsArray.length(); i++) {
                        payments.add(DonationPaymentMethod.Parse(paymentsArray.getJSONObject(i)));
                    }
                    donation.setPayments(payments);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(response.has(DONATION_ORDER)) {
            try {
                donation.setDonationOrder(DonationOrder.Parse(response.getJSONObject(DONATION_ORDER)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The key is "Payment_url" with a capital P; without it the URL stays null.
        if(response.has(PAYMENT_URL)) {
            donation.setPaymentUrl(Parse.getString(response, PAYMENT_URL));
        }

        return donation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // The layout is totalCost, then the book count and books, the payment count and payments,
        // an order flag and the order, and last the URL. With totalCost 2500, two books, no
        // payments and no order, it writes 2500, 2, book, book, 0, 0, then the URL.
        dest.writeInt(totalCost);

        // Null and empty both write a count of 0, so an empty list comes back as null after a
        // round trip.
        if(books == null || books.size() == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(books.size());
            for (DonationBook book : books) {
                // writeParcelable records each item's class along with its data, so readParcelable
                // can rebuild it with the class loader passed on the read side.
                dest.writeParcelable(book, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }
        }

        if(payments != null && payments.size() > 0) {
            dest.writeInt(payments.size());
            for (DonationPaymentMethod payment : payments) {
                dest.writeParcelable(payment, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }
        } else {
            dest.writeInt(0);
        }

        // A flag of 1 or 0 marks whether an order follows, and the reader checks for exactly 1.
        if(donationOrder != null) {
            dest.writeInt(1);
            dest.writeParcelable(this.donationOrder, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else {
            dest.writeInt(0);
        }
        ParcelHelper.write(dest, this.paymentUrl);
    }

    public static Creator<Donation> CREATOR = new Creator<Donation>() {
        @Override
        public Donation createFromParcel(Parcel source) {
            Donation donation = new Donation();

            donation.setTotalCost(source.readInt());

            // Each count read here pairs with the count written. A zero count skips the loop and
            // leaves the list null.
            int bookSize = source.readInt();
            if(bookSize > 0) {
                ArrayList<DonationBook> bookItems = new ArrayList<>();
                for (int i = 0; i < bookSize; i++) {
                    bookItems.add(source.<DonationBook>readParcelable(DonationBook.class.getClassLoader()));
                }
                donation.setBooks(bookItems);
            }
            int paymentsSize = source.readInt();
            if(paymentsSize > 0) {
                ArrayList<DonationPaymentMethod> paymentItems = new ArrayList<>();
                for (int i = 0; i < paymentsSize; i++) {
                    paymentItems.add(source.<DonationPaymentMethod>readParcelable(DonationPaymentMethod.class.getClassLoader()));
                }
                donation.setPayments(paymentItems);
            }

            // The order is read only when the flag is 1, because with 0 no order data follows the
            // flag.
            int donationOrderExists = source.readInt();
            if(donationOrderExists == 1) {
                donation.setDonationOrder(source.<DonationOrder>readParcelable(DonationOrder.class.getClassLoader()));
            }

            // The URL is read last because writeToParcel writes it last.
            donation.setPaymentUrl(ParcelHelper.read(source));
            return donation;
        }

        @Override
        public Donation[] newArray(int size) {
            return new Donation[size];
        }
    };
}

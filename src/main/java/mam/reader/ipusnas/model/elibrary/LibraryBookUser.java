/*
 * Holds three quantities (available, held, borrowed) and a membership flag, taken from a response
 * object by Parse or restored from a Parcel. The parcel form stores all four as ints in a fixed
 * order, with the flag encoded as 1 or 0.
 */
package mam.reader.ipusnas.model.elibrary;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONException;
import org.json.JSONObject;

public class LibraryBookUser implements Parcelable{

    int availableQty;
    int holdedQty;
    int borrowedQty;
    boolean hasMember;

    public LibraryBookUser() {

    }

    public int getAvailableQty() {
        return availableQty;
    }

    public void setAvailableQty(int availableQty) {
        this.availableQty = availableQty;
    }

    public int getHoldedQty() {
        return holdedQty;
    }

    public void setHoldedQty(int holdedQty) {
        this.holdedQty = holdedQty;
    }

    public int getBorrowedQty() {
        return borrowedQty;
    }

    public void setBorrowedQty(int borrowedQty) {
        this.borrowedQty = borrowedQty;
    }

    public boolean isHasMember() {
        return hasMember;
    }

    public void setHasMember(boolean hasMember) {
        this.hasMember = hasMember;
    }

    /**
     * The three quantities are set before has_member is read. When has_member is missing or not a
     * boolean, the caught JSONException leaves hasMember false and keeps the quantities already
     * set.
     */
    public static LibraryBookUser Parse(JSONObject jsonObject) {
        LibraryBookUser libraryBookUser = new LibraryBookUser();
        libraryBookUser.setAvailableQty(Parse.getInt(jsonObject, AVAILABLE_QTY));
        libraryBookUser.setHoldedQty(Parse.getInt(jsonObject, HOLDED_QTY));
        libraryBookUser.setBorrowedQty(Parse.getInt(jsonObject, BORROWED_QTY));
        try {
            libraryBookUser.setHasMember(jsonObject.getBoolean(HAS_MEMBER));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return libraryBookUser;
    }

    public static Parcelable.Creator<LibraryBookUser> CREATOR = new Parcelable.Creator<LibraryBookUser>() {
        // Reads the four ints in the order writeToParcel writes them. The flag is restored as true
        // only for 1.
        public LibraryBookUser createFromParcel(Parcel in) {
            LibraryBookUser libraryUser = new LibraryBookUser();

            libraryUser.setAvailableQty(in.readInt());
            libraryUser.setHoldedQty(in.readInt());
            libraryUser.setBorrowedQty(in.readInt());
            libraryUser.setHasMember(in.readInt() == 1 ? true : false);
            return libraryUser;
        }

        public LibraryBookUser[] newArray(int size) {
            return new LibraryBookUser[size];
        }
    };

    public static String AVAILABLE_QTY = "available_qty";
    public static String HOLDED_QTY = "holded_qty";
    public static String BORROWED_QTY = "borrowed_qty";
    public static String HAS_MEMBER = "has_member";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(availableQty);
        dest.writeInt(holdedQty);
        dest.writeInt(borrowedQty);
        // The boolean travels as an int alongside the quantities, written as 1 or 0.
        dest.writeInt((hasMember) ? 1 : 0);
    }
}

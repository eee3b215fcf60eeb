/*
 * Holds a university's id, name and address, read from a response object through the Parse helpers
 * or restored from a Parcel.
 */
package mam.reader.ipusnas.model.elibrary;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class University implements Parcelable{

    int id;
    String name;
    String address;

    public University() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Fills id, name and address from the keys of the same names. What a missing key yields is
     * decided by the Parse helpers.
     */
    public static University Parse(JSONObject jsonObject) {
        University university = new University();

        university.setId(Parse.getInt(jsonObject, ID));
        university.setName(Parse.getString(jsonObject, NAME));
        university.setAddress(Parse.getString(jsonObject, ADDRESS));

        return university;
    }

    public static Parcelable.Creator<University> CREATOR = new Parcelable.Creator<University>() {
        // Reads the id first and then the two strings through ParcelHelper, in the order
        // writeToParcel writes them, so name and address must not be swapped on either side.
        public University createFromParcel(Parcel in) {
            University university = new University();

            university.setId(in.readInt());
            university.setName(ParcelHelper.read(in));
            university.setAddress(ParcelHelper.read(in));

            return university;
        }

        public University[] newArray(int size) {
            return new University[size];
        }
    };

    public static String ID = "id";
    public static String NAME = "name";
    public static String ADDRESS = "address";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int id goes first because CREATOR reads it before the strings.
        dest.writeInt(id);

        ParcelHelper.write(dest, name);
        ParcelHelper.write(dest, address);
    }
}

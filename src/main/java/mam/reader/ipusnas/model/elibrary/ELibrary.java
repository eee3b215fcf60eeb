/*
 * Models one library entry by combining several parsed parts: the library itself, its borrowing
 * config, a total book count, statistics, a university, a collection and the user's borrowing
 * quantities, plus two sponsor lists and a UI selection flag. Parse builds it from a response
 * object and sets each part only when its key exists and is not JSON null, so absent parts stay
 * null or zero. The array variant feeds each element through Parse. writeToParcel and CREATOR move
 * the same fields in one fixed order, so any added field must go in the same place in both.
 */
package mam.reader.ipusnas.model.elibrary;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import mam.reader.ipusnas.model.book.Sponsor;
import mam.reader.ipusnas.model.book.Statistic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ELibrary implements Parcelable {

    private Library library;
    private int totalBooks;
    private Statistic statistic;
    private University university;
    private Collection collection;
    private LibraryConfig config;
    private LibraryBookUser libraryBookUser;
    private ArrayList<Sponsor> sponsorsPopup;
    private ArrayList<Sponsor> sponsorsInReader;

    /**
     * Reads the keys one after another inside a single try, so a JSONException at any step returns
     * the partly filled object and skips the remaining keys. For example, a Book object without an
     * integer total_books leaves statistic, university, collection and libraryBookUser unset even
     * when the response contains them.
     */
    public static ELibrary Parse(JSONObject jsonObject) {
        ELibrary eLibrary = new ELibrary();
        try {
            if (jsonObject.has(LIBRARY) && !jsonObject.isNull(LIBRARY)) {
                eLibrary.setLibrary(Library.parse(jsonObject.getJSONObject(LIBRARY)));
            }
            if (jsonObject.has(CONFIG) && !jsonObject.isNull(CONFIG)) {
                eLibrary.setConfig(LibraryConfig.parser(jsonObject.getJSONObject(CONFIG)));
            }
            if (jsonObject.has(BOOK) && !jsonObject.isNull(BOOK)) {
                // Only the nested total_books integer is taken from the Book object; its other
                // fields are ignored.
                eLibrary.setTotalBooks(jsonObject.getJSONObject(BOOK).getInt("total_books"));
            }
            if (jsonObject.has(STATISTIC) && !jsonObject.isNull(STATISTIC)) {
                eLibrary.setStatistic(Statistic.parse(jsonObject.getJSONObject(STATISTIC)));
            }
            if (jsonObject.has(UNIVERSITY) && !jsonObject.isNull(UNIVERSITY)) {
                eLibrary.setUniversity(University.Parse(jsonObject.getJSONObject(UNIVERSITY)));
            }
            if (jsonObject.has(COLLECTION) && !jsonObject.isNull(COLLECTION)) {
                eLibrary.setCollection(Collection.Parse(jsonObject.getJSONObject(COLLECTION)));
            }
            if (jsonObject.has(LIBRARY_BOOK_USER) && !jsonObject.isNull(LIBRARY_BOOK_USER)) {
                eLibrary.setLibraryBookUser(LibraryBookUser.Parse(jsonObject.getJSONObject(LIBRARY_BOOK_USER)));
            }
            if (jsonObject.has(SPONSORS)) {
                // sponsors are not read from the response
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return eLibrary;
    }

    /**
     * Keeps the array's order. An element that is not an object throws inside the loop, so parsing
     * stops there and only the earlier entries are returned: for three elements with a string at
     * index 1, the list holds one entry.
     */
    public static ArrayList<ELibrary> parse(JSONArray jsonArray) {
        ArrayList<ELibrary> eLibraries = new ArrayList<>();
        try {
            for (int i=0;i<jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                eLibraries.add(Parse(jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return eLibraries;
    }

    public ELibrary() {

    }

    /**
     * Sets only the three parts needed for a basic entry; config, university, collection, user
     * quantities and both sponsor lists stay null.
     */
    public ELibrary(Library library, int totalBooks, Statistic statistic) {
        setLibrary(library);
        setTotalBooks(totalBooks);
        setStatistic(statistic);
    }

    public Library getLibrary() {
        return library;
    }

    public void setLibrary(Library library) {
        this.library = library;
    }

    public void setTotalBooks(int totalBooks) {
        this.totalBooks = totalBooks;
    }

    public int getTotalBooks() {
        return totalBooks;
    }

    public LibraryConfig getConfig() {
        return config;
    }

    public void setConfig(LibraryConfig config) {
        this.config = config;
    }

    public Statistic getStatistic() {
        return statistic;
    }

    public void setStatistic(Statistic statistic) {
        this.statistic = statistic;
    }

    public Collection getCollection() {
        return collection;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    public LibraryBookUser getLibraryBookUser() {
        return libraryBookUser;
    }

    public void setLibraryBookUser(LibraryBookUser libraryBookUser) {
        this.libraryBookUser = libraryBookUser;
    }

    public University getUniversity() {
        return university;
    }

    public void setUniversity(University university) {
        this.university = university;
    }

    public ArrayList<Sponsor> getSponsorsPopup() {
        return sponsorsPopup;
    }

    public void setSponsorsPopup(ArrayList<Sponsor> sponsorsPopup) {
        this.sponsorsPopup = sponsorsPopup;
    }

    public ArrayList<Sponsor> getSponsorsInReader() {
        return sponsorsInReader;
    }

    public void setSponsorsInReader(ArrayList<Sponsor> sponsorsInReader) {
        this.sponsorsInReader = sponsorsInReader;
    }

    /**
     * Selection state for the UI only. writeToParcel does not store it, so an instance rebuilt by
     * CREATOR always starts unselected.
     */
    private boolean isSelected;

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Must read exactly what writeToParcel writes: six parcelables with totalBooks between config
     * and statistic, then a count and that many sponsors for the popup list, then a count and its
     * sponsors for the reader list.
     */
    public static Parcelable.Creator<ELibrary> CREATOR = new Parcelable.Creator<ELibrary>() {
        public ELibrary createFromParcel(Parcel in) {
            ELibrary eLibrary = new ELibrary();

            eLibrary.setLibrary((Library) in.readParcelable(Library.class.getClassLoader()));
            eLibrary.setConfig((LibraryConfig) in.readParcelable(LibraryConfig.class.getClassLoader()));
            eLibrary.setTotalBooks(in.readInt());
            eLibrary.setStatistic((Statistic) in.readParcelable(Statistic.class.getClassLoader()));
            eLibrary.setUniversity((University) in.readParcelable(University.class.getClassLoader()));
            eLibrary.setCollection((Collection) in.readParcelable(Collection.class.getClassLoader()));
            eLibrary.setLibraryBookUser((LibraryBookUser) in.readParcelable(LibraryBookUser.class.getClassLoader()));
            // A count of zero leaves the list null, so a list written as null and a list written
            // empty both come back null, and callers must handle null after a restore.
            int size = in.readInt();
            if (size > 0) {
                ArrayList<Sponsor> sponsors = new ArrayList<Sponsor>();
                for (int i = 0; i < size; i++) {
                    sponsors.add((Sponsor) in.readParcelable(Sponsor.class.getClassLoader()));
                }
                eLibrary.setSponsorsPopup(sponsors);
            }
            int sizeSponsorsReader = in.readInt();
            if (sizeSponsorsReader > 0) {
                ArrayList<Sponsor> sponsors = new ArrayList<Sponsor>();
                for (int i = 0; i < sizeSponsorsReader; i++) {
                    sponsors.add((Sponsor) in.readParcelable(Sponsor.class.getClassLoader()));
                }
                eLibrary.setSponsorsInReader(sponsors);
            }
            return eLibrary;
        }

        public ELibrary[] newArray(int size) {
            return new ELibrary[size];
        }
    };

    /**
     * Top-level keys of a library response object, as read by Parse.
     */
    public static String LIBRARY = "Library";
    public static String CONFIG = "Config";
    public static String BOOK = "Book";
    public static String STATISTIC = "Statistic";
    public static String UNIVERSITY = "University";
    public static String COLLECTION = "Collection";
    public static String LIBRARY_BOOK_USER = "LibraryBookUser";

    public static String SPONSORS = "Sponsors";
    public static String SPONSORS_POPUP_PURCHASE = "popup_purchase";
    public static String SPONSORS_IN_READER = "in_reader";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores a null part as a null marker, and readParcelable returns null for
        // it, so absent parts come back as null after the round trip.
        dest.writeParcelable(library, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(config, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeInt(totalBooks);
        dest.writeParcelable(statistic, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(university, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(collection, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(libraryBookUser, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

        // Each sponsor list is written as its size followed by its items. Null is written as size
        // 0, so the reader always finds a count before any items.
        if (sponsorsPopup == null) {
            int nullValue = 0;
            dest.writeInt(nullValue);
        } else {
            int size = sponsorsPopup.size();
            dest.writeInt(size);
            for (int i = 0; i < size; i++) {
                dest.writeParcelable(sponsorsPopup.get(i), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }
        }
        if (sponsorsInReader == null) {
            int nullValue = 0;
            dest.writeInt(nullValue);
        } else {
            int size = sponsorsInReader.size();
            dest.writeInt(size);
            for (int i = 0; i < size; i++) {
                dest.writeParcelable(sponsorsInReader.get(i), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }
        }
    }
}

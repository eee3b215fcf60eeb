/*
 * Builds one composite record from a JSON object by checking for each known key and parsing the
 * matching nested object with its own model's parser. Any key that is absent leaves its field
 * null. The author comes from "authors" when present and otherwise falls back to "Author". Books
 * come from a JSON array rather than an object. Parse errors are caught inside parse, so callers
 * always receive an item, possibly partly filled.
 */
package mam.reader.ipusnas.model.author;

import java.util.ArrayList;

import mam.reader.ipusnas.model.book.Book;
import mam.reader.ipusnas.model.book.Statistic;
import mam.reader.ipusnas.model.user.Badge;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.model.userfollowing.UserFollowing;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorItem {

    /**
     * JSON keys checked by parse; "authors" and "Author" differ in both case and number, and both
     * are tried for the author field.
     */
    public static String AUTHOR = "Author";
    public static String AUTHORS = "authors";
    public static String BOOK = "Book";
    public static String USER = "User";
    public static String BADGE = "Badge";
    public static String STATISTIC = "Statistic";
    public static String USER_FOLLOWING = "UserFollowing";

    Author author;
    User user;
    Badge badge;
    Statistic statistic;
    UserFollowing uFollowing;
    ArrayList<Book> books;

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Badge getBadge() {
        return badge;
    }

    public  UserFollowing getuFollowing() {
        return uFollowing;
    }

    public void setuFollowing(UserFollowing uFollowing) {
        this.uFollowing = uFollowing;
    }

    public void setBadge(Badge badge) {
        this.badge = badge;
    }

    public Statistic getStatistic() {
        return statistic;
    }

    public void setStatistic(Statistic statistic) {
        this.statistic = statistic;
    }

    public void setBooks(ArrayList<Book> books) {
        this.books = books;
    }

    public ArrayList<Book> getBooks() {
        return books;
    }

    /**
     * Each lookup is guarded by has, so a missing key only skips that field. A key holding the
     * wrong JSON type throws JSONException, which ends parsing at that step.
     */
    public static AuthorItem parse(JSONObject json) {
        AuthorItem requestItem = new AuthorItem();
        try {
            if (json.has(AUTHORS)) {
                requestItem.setAuthor(Author.Parse(json.getJSONObject(AUTHORS)));
            }
            // The "Author" fallback runs only if the "authors" key was missing or its parse left
            // the author null.
            if (requestItem.getAuthor() == null)
                if (json.has(AUTHOR))
                    requestItem.setAuthor(Author.Parse(json.getJSONObject(AUTHOR)));
            if (json.has(USER))
                requestItem.setUser(User.parse(json.getJSONObject(USER)));
            if (json.has(BADGE))
                requestItem.setBadge(Badge.parse(json.getJSONObject(BADGE)));
            if (json.has(STATISTIC))
                requestItem.setStatistic(Statistic.parse(json.getJSONObject(STATISTIC)));
            if (json.has(BOOK)) {
                // "Book" must hold a JSON array; Book.parse turns it into the list stored on this
                // item.
                requestItem.setBooks(Book.parse(json.getJSONArray(BOOK)));
            }
            if (json.has(USER_FOLLOWING))
                requestItem.setuFollowing(UserFollowing.parse(json.getJSONObject(USER_FOLLOWING)));
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // Never null. Callers must null-check each getter, because any field can be left unset.
        return requestItem;
    }
}

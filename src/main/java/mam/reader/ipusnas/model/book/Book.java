/*
 * A catalog book parsed from a JSON object and carried between components as a Parcelable.
 * parse(JSONObject) maps each key constant to its field, and parse(JSONArray) applies it to every
 * element. writeToParcel and CREATOR move all 21 fields in one fixed order. A few fields have
 * setters, so a parsed book can be adjusted after loading; the rest are set only by parsing or
 * unparcelling.
 */
package mam.reader.ipusnas.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * These are the JSON key names read by parse. Each constant is paired with the field of the
 * matching name.
 */
public class Book implements Parcelable {
	public static String ID = "id";
	public static String TITLE = "title";
	/**
	 * Authors are read as one string, not as a list of objects.
	 */
	public static String AUTHORS = "authors";
	public static String COVER = "cover";
	public static String COVER_ORIGIN = "cover_origin";
	public static String CREATED = "created";
	public static String DESCRIPTION = "description";
	public static String ISBN = "isbn";
	public static String ESBN = "esbn";
	public static String EXTENSION = "extension";
	public static String PAGES = "pages";
	/**
	 * Price and discount price are parsed as ints through Parse.getInt.
	 */
	public static String PRICE = "price";
	public static String DISCOUNT_PRICE = "discount_price";
	public static String PUBLISHED_DATE = "published_date";
	public static String PUBLISHER_NAME = "publisher_name";
	/**
	 * Size is kept as the server's text, not as a number.
	 */
	public static String SIZE = "size";
	public static String URL_PROFILE = "url_profile";
	/**
	 * A count read as an int from available_copy.
	 */
	public static String AVAILABLE_COPY = "available_copy";
	public static String HAS_DONATORS = "has_donators";
	public static String STATUS = "status";
	public static String LOCATION = "location";

	long id;
	String title;
	String authors;
	String cover;
	String coverOrigin;
	String created;
	String description;
	String isbn;
	String esbn;
	String extension;
	int pages;
	int price;
	int discountPrice;
	String publishedDate;
	String publisherName;
	String size;
	String urlProfile;
	int availableCopy;
	/**
	 * Read from has_donators as a boolean.
	 */
	boolean hasDonators;
	String status;
	String location;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthors() {
		return authors;
	}

	public void setAuthors(String authors) {
		this.authors = authors;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCoverOrigin() {
		return coverOrigin;
	}

	public String getCreated() {
		return created;
	}

	public String getDescription() {
		return description;
	}

	public String getIsbn() {
		return isbn;
	}

	public String getEsbn() {
		return esbn;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public int getPages() {
		return pages;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setDiscountPrice(int discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getPublishedDate() {
		return publishedDate;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public String getSize() {
		return size;
	}

	public String getUrlProfile() {
		return urlProfile;
	}

	public String getStatus() {
		return status;
	}

	public String getLocation() {
		return location;
	}

	public int getAvailableCopy() {
		return availableCopy;
	}

	public boolean isHasDonators() {
		return hasDonators;
	}

	/**
	 * Parses every element into a Book. The result is never null: if an element is not a JSON
	 * object, parsing stops there and the books parsed so far are returned, with the exception
	 * only printed.
	 */
	public static ArrayList<Book> parse(JSONArray array) {
		ArrayList<Book> books = new ArrayList<Book>();
		try {
			for (int i = 0; i < array.length(); i++)
				books.add(parse(array.getJSONObject(i)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return books;
	}

	/**
	 * Each field is read by key through the Parse helpers. That includes the cover and its
	 * cover_origin variant, both identifiers and the location.
	 */
	public static Book parse(JSONObject json) {
		Book book = new Book();
		book.id = Parse.getLong(json, ID);
		book.title = Parse.getString(json, TITLE);
		book.authors = Parse.getString(json, AUTHORS);
		book.cover = Parse.getString(json, COVER);
		book.coverOrigin = Parse.getString(json, COVER_ORIGIN);
		book.created = Parse.getString(json, CREATED);
		book.description = Parse.getString(json, DESCRIPTION);
		book.isbn = Parse.getString(json, ISBN);
		book.esbn = Parse.getString(json, ESBN);
		book.extension = Parse.getString(json, EXTENSION);
		book.pages = Parse.getInt(json, PAGES);
		book.price = Parse.getInt(json, PRICE);
		// The discount price is parsed and parcelled. Apart from that, it is changed only through
		// setDiscountPrice.
		book.discountPrice = Parse.getInt(json, DISCOUNT_PRICE);
		book.publishedDate = Parse.getString(json, PUBLISHED_DATE);
		book.publisherName = Parse.getString(json, PUBLISHER_NAME);
		book.size = Parse.getString(json, SIZE);
		book.urlProfile = Parse.getString(json, URL_PROFILE);
		book.availableCopy = Parse.getInt(json, AVAILABLE_COPY);
		book.hasDonators = Parse.getBoolean(json, HAS_DONATORS);
		book.status = Parse.getString(json, STATUS);
		book.location = Parse.getString(json, LOCATION);
		return book;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// There are 21 writes. Ten strings come first, then pages, price and discount price as
		// ints, then four strings, availableCopy, hasDonators and the last two strings. Adding or
		// moving a field means changing createFromParcel in the same place, since a Parcel is read
		// purely by position.
		dest.writeLong(id);
		ParcelHelper.write(dest, title);
		ParcelHelper.write(dest, authors);
		ParcelHelper.write(dest, cover);
		ParcelHelper.write(dest, coverOrigin);
		ParcelHelper.write(dest, created);
		ParcelHelper.write(dest, description);
		ParcelHelper.write(dest, isbn);
		ParcelHelper.write(dest, esbn);
		ParcelHelper.write(dest, extension);
		dest.writeInt(pages);
		dest.writeInt(price);
		dest.writeInt(discountPrice);
		ParcelHelper.write(dest, publishedDate);
		ParcelHelper.write(dest, publisherName);
		ParcelHelper.write(dest, size);
		ParcelHelper.write(dest, urlProfile);
		dest.writeInt(availableCopy);
		// The boolean is written as 1 or 0.
		dest.writeInt(hasDonators ? 1 : 0);
		ParcelHelper.write(dest, status);
		ParcelHelper.write(dest, location);
	}

	public static Creator<Book> CREATOR = new Creator<Book>() {
		@Override
		public Book createFromParcel(Parcel source) {
			// The reads follow writeToParcel one for one. A mismatch here would shift every later
			// field.
			Book book = new Book();
			book.id = source.readLong();
			book.title = ParcelHelper.read(source);
			book.authors = ParcelHelper.read(source);
			book.cover = ParcelHelper.read(source);
			book.coverOrigin = ParcelHelper.read(source);
			book.created = ParcelHelper.read(source);
			book.description = ParcelHelper.read(source);
			book.isbn = ParcelHelper.read(source);
			book.esbn = ParcelHelper.read(source);
			book.extension = ParcelHelper.read(source);
			book.pages = source.readInt();
			book.price = source.readInt();
			book.discountPrice = source.readInt();
			book.publishedDate = ParcelHelper.read(source);
			book.publisherName = ParcelHelper.read(source);
			book.size = ParcelHelper.read(source);
			book.urlProfile = ParcelHelper.read(source);
			book.availableCopy = source.readInt();
			// Only 1 becomes true, matching the 1/0 encoding in writeToParcel.
			book.hasDonators = source.readInt() == 1;
			book.status = ParcelHelper.read(source);
			book.location = ParcelHelper.read(source);
			return book;
		}

		@Override
		public Book[] newArray(int size) {
			return new Book[size];
		}
	};
}

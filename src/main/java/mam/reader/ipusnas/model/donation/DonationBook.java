/*
 * Holds one book entry of a donation box: its cover, prices, quantity, authors, title and the ids
 * linking it to a book, a donation box and an e-pustaka. Instances come either from a JSON object
 * through the static Parse method, or from a Parcel through CREATOR. Parse maps each key constant
 * to a field and falls back to other keys for title and book id. CREATOR reads back exactly the
 * sequence writeToParcel writes. Fields are otherwise set and read through plain getters and
 * setters, with no checks on their values.
 */
package mam.reader.ipusnas.model.donation;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class DonationBook implements Parcelable {

	/**
	 * JSON key names used by Parse. COVER_ORIGIN_WIDTH and COVER_ORIGIN_HEIGHT map to the bare
	 * keys width and height. ID and BOOK_TITLE are consulted only as fallbacks.
	 */
	public static String ID = "id";
	public static String DONATION_BOX_ID = "donation_box_id";
	public static String COVER = "cover";
	public static String PRICE = "price";
	public static String DISCOUNT_PRICE = "discount_price";
	public static String COVER_ORIGIN = "cover_origin";
	public static String QTY = "qty";
    public static String AUTHORS = "authors";
    public static String COVER_ORIGIN_WIDTH = "width";
    public static String COVER_ORIGIN_HEIGHT = "height";
    public static String TO_EPUSTAKA = "to_epustaka";
    public static String TITLE = "title";
    public static String COVER_ORIGIN_SIZE = "cover_origin_size";
    public static String BOOK_ID = "book_id";
    public static String EPUSTAKA_ID = "epustaka_id";
    public static String BOOK_TITLE = "book_title";

    int donationBoxId;
	String cover;
	int price;
	int discountPrice;
	String coverOrigin;
	int qty;
    String authors;
    int coverWidth;
    int coverHeight;
    String toEpustaka;
    String title;
    int bookId;
    int epustakaId;

    public int getEpustakaId() {
        return epustakaId;
    }

    public void setEpustakaId(int epustakaId) {
        this.epustakaId = epustakaId;
    }

    public int getDonationBoxId() {
		return donationBoxId;
	}
	public void setDonationBoxId(int donationBoxId) {
		this.donationBoxId = donationBoxId;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public String getCoverOrigin() {
		return coverOrigin;
	}
	public void setCoverOrigin(String coverOrigin) {
		this.coverOrigin = coverOrigin;
	}
	public int getQty() {
		return qty;
	}
	public void setQty(int qty) {
		this.qty = qty;
	}
    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public int getCoverWidth() {
        return coverWidth;
    }

    public void setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    public void setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
    }

    public String getToEpustaka() {
        return toEpustaka;
    }

    public void setToEpustaka(String toEpustaka) {
        this.toEpustaka = toEpustaka;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(int discountPrice) {
		this.discountPrice = discountPrice;
	}

	/**
	 * No special contents are reported; the written fields are all ints or strings.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all thirteen fields, eight ints and five strings, in one fixed sequence.
	 * createFromParcel reads them back by position, so adding, removing or reordering a field here
	 * must be mirrored there, or every later value lands in the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(donationBoxId);
		ParcelHelper.write(dest, cover);
		dest.writeInt(price);
		dest.writeInt(discountPrice);
		ParcelHelper.write(dest, coverOrigin);
		dest.writeInt(qty);
		ParcelHelper.write(dest, authors);
		dest.writeInt(coverWidth);
		dest.writeInt(coverHeight);
		ParcelHelper.write(dest, toEpustaka);
		ParcelHelper.write(dest, title);
		dest.writeInt(bookId);
		dest.writeInt(epustakaId);
	}

	/**
	 * Rebuilds a book by reading the same sequence writeToParcel produced; a parcel carries no
	 * keys, so each read depends only on its position.
	 */
	public static Parcelable.Creator<DonationBook> CREATOR = new Parcelable.Creator<DonationBook>() {

		@Override
		public DonationBook createFromParcel(Parcel source) {
			DonationBook item = new DonationBook();
			item.setDonationBoxId(source.readInt());
			item.setCover(ParcelHelper.read(source));
			item.setPrice(source.readInt());
			item.setDiscountPrice(source.readInt());
			item.setCoverOrigin(ParcelHelper.read(source));
			item.setQty(source.readInt());
            item.setAuthors(ParcelHelper.read(source));
            item.setCoverWidth(source.readInt());
            item.setCoverHeight(source.readInt());
            item.setToEpustaka(ParcelHelper.read(source));
            item.setTitle(ParcelHelper.read(source));
            item.setBookId(source.readInt());
			item.setEpustakaId(source.readInt());
			return item;
		}

		@Override
		public DonationBook[] newArray(int size) {
			return new DonationBook[size];
		}
	};
	/**
	 * Builds a book key by key through the Parse utility with no validation, so whatever
	 * Parse.getInt and Parse.getString return for an absent key is stored as is.
	 */
	public static DonationBook Parse(JSONObject json) {
		DonationBook book = new DonationBook();
		book.setCover(Parse.getString(json, COVER));
		book.setDonationBoxId(Parse.getInt(json, DONATION_BOX_ID));
		book.setPrice(Parse.getInt(json, PRICE));
		book.setDiscountPrice(Parse.getInt(json, DISCOUNT_PRICE));
		book.setCoverOrigin(Parse.getString(json, COVER_ORIGIN));
		book.setQty(Parse.getInt(json, QTY));
        book.setAuthors(Parse.getString(json, AUTHORS));
        book.setCoverWidth(Parse.getInt(json, COVER_ORIGIN_WIDTH));
        book.setCoverHeight(Parse.getInt(json, COVER_ORIGIN_HEIGHT));
        book.setToEpustaka(Parse.getString(json, TO_EPUSTAKA));
        book.setTitle(Parse.getString(json, TITLE));
        // When title reads as null or empty, book_title is tried instead; a non-empty title always
        // wins over book_title.
        if(book.getTitle()==null||book.getTitle().length()==0) {
            book.setTitle(Parse.getString(json, BOOK_TITLE));
        }
        book.setBookId(Parse.getInt(json, BOOK_ID));
        // A book id of 0 is treated as absent and replaced by the id key. For book_id 0 and id 42,
        // bookId ends as 42; for book_id 7 and id 42 it keeps 7.
        if(book.getBookId()==0) {
            book.setBookId(Parse.getInt(json, ID));
        }
        book.setEpustakaId(Parse.getInt(json, EPUSTAKA_ID));
		return book;
	}

}

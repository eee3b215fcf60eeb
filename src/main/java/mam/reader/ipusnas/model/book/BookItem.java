/*
 * Holds one catalog entry built from a server JSON object that bundles a book with its item
 * record, store, libraries, authors, promotions and related records, plus client-side download,
 * extraction and edit state. The static parse methods build instances by reading each optional key
 * into its setter. compareTo orders entries by the key held in sortBy, and SortByTitle gives a
 * fixed title ordering. Instances cross Android component boundaries as Parcelables: writeToParcel
 * records which of twelve members are present in the shared static exist array, and CREATOR reads
 * the parcel back using those same flags, so a read depends on the matching write having been the
 * latest one in the process.
 */
package mam.reader.ipusnas.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import mam.reader.ipusnas.model.RentPricing;
import mam.reader.ipusnas.model.author.Author;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.user.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookItem implements Comparable<BookItem>, Parcelable
{
	/**
	 * Key names of the JSON object read by parse; PROMOTION is also the inner key under the
	 * Discount and Release sub-objects.
	 */
	public static String ITEM = "Item";
	public static String ITEM_HISTORY = "ItemHistory";
	public static String BOOK = "Book";
	public static String STORE = "Store";
	public static String LIBRARY = "Library";
	public static String PUBLISHER = "Publisher";
	public static String CATEGORY = "Category";
	public static String STATISTIC = "Statistic";
	public static String WISHLIST = "Wishlist";
	public static String RENT_PRICING = "RentPricing";
	public static String USERBOOK = "UserBook";
	public static String AUTHORS = "Authors";
	public static String CATALOG = "Catalog";
	public static String PROMOTION = "Promotion";
	public static String DISCOUNT_PROMOTION = "Discount";
	public static String QUEUE = "Queue";
	public static String DONATORS = "Donators";
	public static String RELEASE_PROMOTION = "Release";
	public static String LIBRARIES = "Libraries";

	private Item item;
	private Item itemHistory;
	private Book book;
	private Store store;
	private UserBook userBook;
	private ArrayList<ELibrary> eLibraries;
	private ArrayList<Author> authors;
	private Statistic statistic;
	private Wishlist wishlist;
	private Publisher publisher;
	private RentPricing pricing;
	private Category category;
	private Catalog catalog;
	private ArrayList<User> donators;
	/**
	 * Download and extraction state is set only by callers; neither parse nor the parcel methods
	 * touch these fields, so a parsed or unparcelled entry starts with false and zero.
	 */
	private boolean isDownloading;
	private int byteDownloadedSoFar;
	private long downloadId;
	/**
	 * Selects the compareTo key. It is compared by equals against Item.CREATED, Book.AUTHORS,
	 * Book.TITLE, Book.SIZE and Category.NAME, and any other value makes every pair compare equal.
	 */
	private String sortBy;
	private boolean alreadyDownloaded;
	private boolean expired;
	private boolean isExtracting;
	private Promotion releasePromotion;
	private Promotion discountPromotion;
	private Queue queue;
	private boolean isDLSBook;
	private boolean inEditMode;

	public boolean isInEditMode()
	{
		return inEditMode;
	}

	public void setInEditMode(boolean isInEditMode)
	{
		this.inEditMode = isInEditMode;
	}

	public Statistic getStatistic()
	{
		return statistic;
	}

	public void setStatistic(Statistic statistic)
	{
		this.statistic = statistic;
	}

	public Item getItem()
	{
		return item;
	}

	public void setItem(Item item)
	{
		this.item = item;
	}

	public Item getItemHistory()
	{
		return itemHistory;
	}

	public void setItemHistory(Item itemHistory)
	{
		this.itemHistory = itemHistory;
	}

	public ArrayList<Author> getAuthors()
	{
		return authors;
	}

	public void setAuthors(ArrayList<Author> authors)
	{
		this.authors = authors;
	}

	public Book getBook()
	{
		return book;
	}

	public void setBook(Book book)
	{
		this.book = book;
	}

	public Store getStore()
	{
		return store;
	}

	public void setStore(Store store)
	{
		this.store = store;
	}

	public UserBook getUserBook()
	{
		return userBook;
	}

	public void setUserBook(UserBook userBook)
	{
		this.userBook = userBook;
	}

	/**
	 * Returns the list set by setELibraries, which parse leaves null when the Library array is
	 * absent or empty.
	 */
	public ArrayList<ELibrary> getLibraries()
	{
		return this.eLibraries;
	}

	public void setELibraries(ArrayList<ELibrary> library)
	{
		this.eLibraries = library;
	}

	public Publisher getPublisher()
	{
		return publisher;
	}

	public void setPublisher(Publisher publisher)
	{
		this.publisher = publisher;
	}

	public void setWishlist(Wishlist wish)
	{
		this.wishlist = wish;
	}

	public Wishlist getWishlist()
	{
		return this.wishlist;
	}

	public RentPricing getPricing()
	{
		return pricing;
	}

	public void setPricing(RentPricing pricing)
	{
		this.pricing = pricing;
	}

	public Category getCategory()
	{
		return this.category;
	}

	public Catalog getCatalog()
	{
		return catalog;
	}

	public void setCatalog(Catalog catalog)
	{
		this.catalog = catalog;
	}

	public ArrayList<User> getDonators()
	{
		return donators;
	}

	public void setDonators(ArrayList<User> donators)
	{
		this.donators = donators;
	}

	public void setIsDownloading(boolean isDownloading)
	{
		this.isDownloading = isDownloading;
	}

	public void setAlreadyDownloaded(boolean alreadyDownloaded)
	{
		this.alreadyDownloaded = alreadyDownloaded;
	}

	public void setByteDownloadedSoFar(int byteDownloadedSoFar)
	{
		this.byteDownloadedSoFar = byteDownloadedSoFar;
	}

	public boolean isDownloading()
	{
		return this.isDownloading;
	}

	public boolean isAlreadyDownloaded()
	{
		return this.alreadyDownloaded;
	}

	public int getByDownloadedSoFar()
	{
		return this.byteDownloadedSoFar;
	}

	public void setDownloadId(long download_id)
	{
		this.downloadId = download_id;
	}

	public long getDownloadId()
	{
		return this.downloadId;
	}

	public void setCategory(Category cat)
	{
		this.category = cat;
	}

	public void setExpired(boolean expired)
	{
		this.expired = expired;
	}

	public boolean isExtracting()
	{
		return this.isExtracting;
	}
	
	public void setExtracting(boolean extracting)
	{
		this.isExtracting = extracting;
	}

	public boolean isExpired()
	{
		return this.expired;
	}

	public void setSortBy(String sortBy)
	{
		this.sortBy = sortBy;
	}

	public String getSortBy()
	{
		return this.sortBy;
	}

	public void setDiscountPromotion(Promotion promotion)
	{
		this.discountPromotion = promotion;
	}

	public Promotion getDiscountPromotion()
	{
		return discountPromotion;
	}

	public void setReleasePromotion(Promotion promotion)
	{
		this.releasePromotion = promotion;
	}

	public Promotion getReleasePromotion()
	{
		return releasePromotion;
	}

	public Queue getQueue()
	{
		return this.queue;
	}

	public void setQueue(Queue queue)
	{
		this.queue = queue;
	}

	public void setIsDLSBook(boolean isdlsBook)
	{
		this.isDLSBook = isdlsBook;
	}

	public boolean isDLSBook()
	{
		return this.isDLSBook;
	}
	
	@Override
	public int compareTo(BookItem another)
	{
		// A null key is replaced by Book.TITLE on this instance, so comparing sets sortBy as a
		// side effect; only the receiver's key is consulted, never that of another.
		if (this.getSortBy() == null)
		{
			this.sortBy = Book.TITLE;
		}
		
		if (this.getSortBy().equals(Item.CREATED))
		{
			if (this.getItem() != null && another.getItem() != null)
			{
				// Created timestamps must match this pattern exactly, and a new formatter is built
				// on each call. If either string fails to parse, the pair is treated as equal
				// instead of aborting the sort.
				DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				 Date date1;
				 Date date2;
				 
				try
				{
					 date1 = sdf.parse(this.getItem().getCreated());
					 date2 = sdf.parse(another.getItem().getCreated());
					 
					 return date1.compareTo(date2);
					 
				} catch (ParseException e)
				{
					e.printStackTrace();
					return 0;
				}
			}
			else {
				// An entry without an Item compares equal to every other entry under this key.
				return 0;
			}
		}
		else if (this.getSortBy().equals(Book.AUTHORS))
		{
			if (this.getBook() != null && another.getBook() != null)
			{
				// Compares the authors strings of both Books lexicographically and
				// case-sensitively via String.compareTo.
				return this.getBook().getAuthors().compareTo(another.getBook().getAuthors());
			}
			else {
				return 0;
			}
		}
		else if (this.getSortBy().equals(Book.TITLE))
		{
			if (this.getBook() != null && another.getBook() != null)
			{
				return this.getBook().getTitle().compareTo(another.getBook().getTitle());
			}
			else {
				return 0;
			}
		}
		else if (this.getSortBy().equals(Book.SIZE))
		{
			if (this.getBook() != null && another.getBook() != null)
			{
				// Size strings are expected as an integer, a space and a unit, for example "3 MB"
				// or "750 KB". The part before the first space goes through Integer.parseInt, so a
				// decimal value like "1.5" throws NumberFormatException.
				String tempSize = this.getBook().getSize();
				tempSize = tempSize.substring(0, tempSize.indexOf(" "));
				int size = Integer.parseInt(tempSize);
				
				// The unit after the space is matched case-insensitively: "mb" multiplies the
				// number by 1000, and any other unit is taken as kilobytes. With "3 MB" against
				// "750 KB", 3000 is compared to 750, so this entry sorts after the other.
				if (this.getBook().getSize().substring(this.getBook().getSize().indexOf(" ") + 1, this.getBook().getSize().length()).equalsIgnoreCase("mb"))
					size *= 1000; // convert to kb
				
				int anotherSize = Integer.parseInt(another.getBook().getSize().substring(0, another.getBook().getSize().indexOf(" ")));
				
				if (another.getBook().getSize().substring(another.getBook().getSize().indexOf(" ") + 1, another.getBook().getSize().length()).equalsIgnoreCase("mb"))
					anotherSize *= 1000; // convert to kb
				
				// The boxed comparison gives the sign of size against anotherSize without
				// subtracting them, so large values cannot overflow the result.
				return Integer.valueOf(size).compareTo(Integer.valueOf(anotherSize));
			}
			else {
				return 0;
			}
		}
		else if (this.getSortBy().equals(Category.NAME))
		{
			// Orders by category name; only the receiver's category decides whether the names are
			// compared.
			if (this.getCategory() != null)
			{
				return this.getCategory().getName().compareTo(another.getCategory().getName());
			}
			else {
				return 0;
			}
		}
		
		
		
		return 0;
	}
	
	public static ArrayList<BookItem> parse(JSONArray data)
	{
		// An empty array yields null instead of an empty list, so callers must check for null.
		ArrayList<BookItem> books = null;

		if (data.length() > 0)
		{
			books = new ArrayList<BookItem>();

			for (int i = 0; i < data.length(); i++)
			{
				try
				{
					// A slot that is not a JSON object is logged and skipped, so the result can be
					// shorter than the input array.
					books.add(parse(data.getJSONObject(i)));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		return books;
	}

	/**
	 * Every key is optional, and an absent key leaves its field null. All reads share one try
	 * block, so a JSONException stops parsing at that key and the partly filled BookItem is still
	 * returned, with every later member unset.
	 */
	public static BookItem parse(JSONObject json)
	{
		BookItem book = new BookItem();

		try
		{
			if (json.has(ITEM))
			{
				book.setItem(Item.parse(json.getJSONObject(ITEM)));
			}

			if (json.has(ITEM_HISTORY))
			{
				book.setItemHistory(Item.parse(json.getJSONObject(ITEM_HISTORY)));
			}

			if (json.has(BOOK))
			{
				book.setBook(Book.parse(json.getJSONObject(BOOK)));
			}

			if (json.has(STORE))
			{
				book.setStore(Store.parse(json.getJSONObject(STORE)));
			}

			if (json.has(LIBRARY))
			{
				// getJSONArray throws if Library holds a non-array value, which ends the parse
				// here. An empty array leaves eLibraries null.
				JSONArray library = json.getJSONArray(LIBRARY);

				if (library.length() > 0)
				{
					ArrayList<ELibrary> arrayLibrary = new ArrayList<ELibrary>();

					for (int i = 0; i < library.length(); i++)
					{
						arrayLibrary.add(ELibrary.Parse(library.getJSONObject(i)));
					}

					book.setELibraries(arrayLibrary);
				}
			}

			if (json.has(PUBLISHER))
			{
				book.setPublisher(Publisher.parse(json.getJSONObject(PUBLISHER)));
			}

			if (json.has(CATEGORY))
			{
				book.setCategory(Category.parse(json.getJSONObject(CATEGORY)));
			}

			if (json.has(STATISTIC))
			{
				book.setStatistic(Statistic.parse(json.getJSONObject(STATISTIC)));
			}

			if (json.has(WISHLIST))
			{
				book.setWishlist(Wishlist.parse(json.getJSONObject(WISHLIST)));
			}

			if (json.has(RENT_PRICING))
			{
				book.setPricing(RentPricing.ParseRentPricing(json.getJSONObject(RENT_PRICING)));
			}

			if (json.has(USERBOOK))
			{
				book.setUserBook(UserBook.Parse(json.getJSONObject(USERBOOK)));
			}
			
			if (json.has(AUTHORS))
			{
				// optJSONArray returns null for a non-array value, so a wrongly typed Authors
				// entry is skipped without aborting the rest of the parse.
				JSONArray authors = json.optJSONArray(AUTHORS);
				
				if (authors != null) 
				{
					if (authors.length() > 0)
					{
						ArrayList<Author> arrayAuthor = new ArrayList<Author>();
						
						for (int i = 0; i < authors.length(); i++)
						{
							arrayAuthor.add(Author.Parse(authors.getJSONObject(i)));
						}
						book.setAuthors(arrayAuthor);
					}
				}
			}
			
			if (json.has(PROMOTION))
			{
				// Promotions are nested twice: Promotion holds Discount and Release objects, and
				// each of those wraps its own Promotion object, which is what gets parsed.
				JSONObject promotion = json.getJSONObject(PROMOTION);
				
				if (promotion.has(DISCOUNT_PROMOTION))
				{
					// If a Discount object lacks the inner Promotion key, getJSONObject throws,
					// and the parse ends with Release, Queue, Donators and Catalog unset.
					book.setDiscountPromotion(Promotion.parse(promotion.getJSONObject(DISCOUNT_PROMOTION).getJSONObject(PROMOTION)));
				}
				
				if (promotion.has(RELEASE_PROMOTION))
				{
					book.setReleasePromotion(Promotion.parse(promotion.getJSONObject(RELEASE_PROMOTION).getJSONObject(PROMOTION)));
				}
			}
			
			if (json.has(QUEUE))
			{
				book.setQueue(Queue.ParseQueue(json.getJSONObject(QUEUE)));
			}
			
			if (json.has(DONATORS))
			{
				// Unlike Authors, a non-array Donators value throws here and ends the parse. An
				// empty array leaves donators null.
				JSONArray array = json.getJSONArray(DONATORS);
				
				if (array != null && array.length() > 0)
				{
					ArrayList<User> donators = new ArrayList<User>();
					
					for (int i = 0; i < array.length(); i++)
					{
						donators.add(User.parse(array.getJSONObject(i)));
					}
					
					book.setDonators(donators);
				}
			}
			
			if (json.has(CATALOG))
			{
				book.setCatalog(Catalog.parse(json.getJSONObject(CATALOG)));
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return book;
	}

	/**
	 * A fixed title ordering that ignores sortBy. Both entries must have a Book and a title,
	 * because both are dereferenced without a null check.
	 */
	public static Comparator<BookItem> SortByTitle = new Comparator<BookItem>()
	{
		@Override
		public int compare(BookItem item1, BookItem item2)
		{
			return item1.getBook().getTitle().compareTo(item2.getBook().getTitle());
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	static void logw(String s)
	{
	}

	static void logr(String s)
	{
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag)
	{
		// Members are written in a fixed order and only when non-null. No presence marker goes
		// into the parcel itself; the flag is stored in the static exist array instead.
		if (item != null)
		{
			logw("item");
			exist[0] = true;
			parcel.writeParcelable(item, 1);
		}
		else
		{
			logw("no item");
			exist[0] = false;

		}
		if (itemHistory != null)
		{
			logw("item history");
			exist[1] = true;
			parcel.writeParcelable(itemHistory, 1);
		}
		else
		{
			logw("no item history");
			exist[1] = false;
		}
		if (book != null)
		{
			logw("book");
			exist[2] = true;
			parcel.writeParcelable(book, 1);
		}
		else
		{
			logw("no book");
			exist[2] = false;
		}
		if (store != null)
		{
			logw("store");
			exist[3] = true;
			parcel.writeParcelable(store, 1);
		}
		else
		{
			logw("no store");
			exist[3] = false;
		}
		if (publisher != null)
		{
			logw("publishser");
			exist[4] = true;
			parcel.writeParcelable(publisher, 1);
		}
		else
		{
			logw("no publisher");
			exist[4] = false;
		}
		if (category != null)
		{
			logw("category");
			exist[5] = true;
			parcel.writeParcelable(category, 1);
		}
		else
		{
			logw("no category");
			exist[5] = false;
		}
		if (statistic != null)
		{
			logw("statistic");
			exist[6] = true;
			parcel.writeParcelable(statistic, 1);
		}
		else
		{
			logw("no statistic");
			exist[6] = false;
		}
		if (wishlist != null)
		{
			logw("wishlist");
			exist[7] = true;
			parcel.writeParcelable(wishlist, 1);
		}
		else
		{
			logw("no wishlist");
			exist[7] = false;
		}
		if (userBook != null)
		{
			logw("userbook");
			exist[8] = true;
			parcel.writeParcelable(userBook, 1);
		}
		else
		{
			logw("no userbook");
			exist[8] = false;
		}
		if (eLibraries != null)
		{
			logw("elibrary");
			exist[9] = true;
			// Lists are written as a count followed by that many parcelables, which
			// createFromParcel reads back with readInt and a loop.
			parcel.writeInt(eLibraries.size());
			for (int i = 0; i < eLibraries.size(); i++)
			{
				parcel.writeParcelable(eLibraries.get(i), 1);
			}
		}
		else
		{
			logw("no elibrary");
			exist[9] = false;

		}
		if (authors != null)
		{
			logw("authors");
			exist[10] = true;
			int len = authors.size();
			parcel.writeInt(len);
			for (int i = 0; i < len; i++)
			{
				parcel.writeParcelable(authors.get(i), 1);
			}
		}
		else
		{
			logw("no authors");
			exist[10] = false;
		}

		// Only these twelve members are written. Pricing, promotions, queue, donators, sortBy,
		// download state and the boolean flags are not, so an unparcelled entry has them null,
		// false or zero.
		if (catalog != null)
		{
			logw("catalog");
			exist[11] = true;
			parcel.writeParcelable(catalog, 1);
		}
		else
		{
			logw("no catalog");
			exist[11] = false;
		}

	}

	// presence flags set by writeToParcel and read back by CREATOR
	static boolean[] exist = new boolean[12];

	/**
	 * createFromParcel reads members in the same order writeToParcel wrote them, and reads each
	 * one only when its exist flag is set. The flags live in one static array rather than in the
	 * parcel, so a correct read requires that the most recent writeToParcel in this process came
	 * from an object with the same members present.
	 */
	public static Parcelable.Creator<BookItem> CREATOR = new Parcelable.Creator<BookItem>()
	{
		public BookItem createFromParcel(Parcel in)
		{
			BookItem bookItem = new BookItem();
			if (exist[0])
			{
				logr("read item");
				// Each read uses the class loader of the member's own type so the framework can
				// instantiate that class.
				bookItem.setItem((Item) in.readParcelable(Item.class.getClassLoader()));
			}
			else
			{
				logr("no item to read");
			}
			if (exist[1])
			{
				logr("read item history");
				bookItem.setItemHistory((Item) in.readParcelable(Item.class.getClassLoader()));
			}
			else
			{
				logr("no item ihstory to read");
			}
			if (exist[2])
			{
				logr("read book");
				bookItem.setBook((Book) in.readParcelable(Book.class.getClassLoader()));
			}
			else
			{
				logr("no book to read");
			}
			if (exist[3])
			{
				logr("read store");
				bookItem.setStore((Store) in.readParcelable(Store.class.getClassLoader()));
			}
			else
			{
				logr("no store to read");
			}
			if (exist[4])
			{
				logr("read publichser");
				bookItem.setPublisher((Publisher) in.readParcelable(Publisher.class.getClassLoader()));
			}
			else
			{
				logr("no publisher to read");
			}
			if (exist[5])
			{
				logr("read category");
				bookItem.setCategory((Category) in.readParcelable(Category.class.getClassLoader()));
			}
			else
			{
				logr("no category to read");
			}
			if (exist[6])
			{
				logr("read statistic");
				bookItem.setStatistic((Statistic) in.readParcelable(Statistic.class.getClassLoader()));
			}
			else
			{
				logr("no statistic to read");
			}
			if (exist[7])
			{
				logr("read wishlist");
				bookItem.setWishlist((Wishlist) in.readParcelable(Wishlist.class.getClassLoader()));
			}
			else
			{
				logr("no wishlit to read");
			}
			if (exist[8])
			{
				logr("read userbook");
				bookItem.setUserBook((UserBook) in.readParcelable(UserBook.class.getClassLoader()));
			}
			else
			{
				logr("no usrbook to read");
			}
			if (exist[9])
			{
				logr("read elibrary");
				ArrayList<ELibrary> librarys = new ArrayList<ELibrary>();
				// The count written ahead of the elements sets how many parcelables are read. A
				// list written empty comes back as an empty, non-null list.
				int len = in.readInt();
				for (int i = 0; i < len; i++)
				{
					librarys.add((ELibrary) in.readParcelable(ELibrary.class.getClassLoader()));
				}
				bookItem.setELibraries(librarys);
			}
			else
			{
				logr("no elibrary to read");
			}
			if (exist[10])
			{
				logr("read athor");
				ArrayList<Author> authors = new ArrayList<Author>();
				int len = in.readInt();
				for (int i = 0; i < len; i++)
				{
					Author a = (Author) in.readParcelable(Author.class.getClassLoader());
					authors.add(a);
				}
				bookItem.setAuthors(authors);
			}
			else
			{
				logr("no author to read");
			}
			if (exist[11])
			{
				logr("read catalog");
				bookItem.setCatalog((Catalog) in.readParcelable(Catalog.class.getClassLoader()));
			}
			else
			{
				logr("no catalog to read");
			}
			return bookItem;
		}

		// Used by the framework to allocate arrays; every slot starts null.
		public BookItem[] newArray(int size)
		{
			return new BookItem[size];
		}
	};

}

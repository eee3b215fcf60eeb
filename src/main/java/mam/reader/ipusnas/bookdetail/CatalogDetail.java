/*
 * Shows a library catalogue entry for one book: onCreate works out the book id and library context
 * from the launching intent or a view link, builds the views, then sends one detail request whose
 * response fills the header fields and a list of physical copies. The book data lives in the
 * shared bookItem field. initBook seeds it with little more than an id, and the success callback
 * replaces it with the parsed server record, so setContent runs only after that parsing. The
 * counter clicks, the share menu, borrow order and print copy all read the id from that same field
 * and open other screens. Recommend and the two user-action counters send a logged-out user to
 * login instead. Requests are tagged with the activity so onDestroy can cancel them.
 */
package mam.reader.ipusnas.bookdetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.DiscountPromotionDialog;
import mam.reader.ipusnas.login.LoginActivity;
import mam.reader.ipusnas.model.book.Book;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.book.Item;
import mam.reader.ipusnas.model.book.Publisher;
import mam.reader.ipusnas.model.book.Statistic;
import mam.reader.ipusnas.model.book.Store;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.opac.CetakCopyActivity;
import mam.reader.ipusnas.opac.PesanPinjamActivity;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoTextView;
import mam.reader.ipusnas.view.VerticalScrollview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogDetail extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    AksaramayaApp app;
    VerticalScrollview scroll;
    MocoTextView tvTitle, tvAuthor,
            tvPublicationDate, tvPublisher, tvDialNumber,
            tvISBN, tvDDC, tvSubject, tvTypeOfMaterial,
            tvSynopsis, tvAvailableCollection, tvPrintCopy,
            tvTotalExemplars, tvBorrowMessage;

    ImageView ivCover;

    View  vPrintCopy, vBorrowMessage,
            vTotalWant,vTotalRead,vTotalReview;

    ListView lvCollection;
    CollectionAdapter collectionAdapter;

    /**
     * Always the activity itself, kept so the anonymous listeners can pass a Context where their
     * own this would refer to the listener.
     */
    FragmentActivity mContext;

    /**
     * Before the detail response arrives this holds only an id (plus an extension when launched
     * with extras); afterwards it is the object parsed from the server, and every click handler
     * reads whichever one is current at click time.
     */
    BookItem bookItem;
    ProgressBar progressBar;
    View mainLayout;

    /**
     * Set only when the bundle marks an epustaka book; otherwise it stays null, which borrowOrder
     * and printCopy check before adding a library id.
     */
    ELibrary elibrary;
    boolean isMember;
    boolean isExpired;
    int libraryId;
    boolean isOpenFromCurrentTab, isEpustakaBook;
    /**
     * Read only when the screen was not opened from the current tab; otherwise it keeps its
     * default of 0.
     */
    int fromWhere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalog_detail);
        app = (AksaramayaApp)getApplication();
        mContext = this;
        // initBook gets null here, so it always reads the launching intent. It must run before
        // detailBook because the request URL uses the seeded book id.
        initBook(null);
        // Views must exist before detailBook, which shows the progress bar right away and whose
        // callbacks fill the list adapter created here.
        initView();
        detailBook();
    }

    private void initView() {
        scroll = (VerticalScrollview)findViewById(R.id.catalog_detail_scroll);
        mainLayout = findViewById(R.id.layout);
        vBorrowMessage = findViewById(R.id.catalog_detail_vBorrowOrder);

        vPrintCopy = findViewById(R.id.catalog_detail_vPrintCopy);
        vTotalWant = findViewById(R.id.catalog_detail_new_tvTotalWant);
        vTotalRead = findViewById(R.id.catalog_detail_new_tvTotalReads);
        vTotalReview = findViewById(R.id.catalog_detail_new_tvTotalReviews);
        vTotalWant.setOnClickListener(this);
        vTotalRead.setOnClickListener(this);
        vTotalReview.setOnClickListener(this);

        tvBorrowMessage = (MocoTextView)findViewById(R.id.catalog_detail_tvGetBorrowMessag);
        tvPrintCopy = (MocoTextView)findViewById(R.id.catalog_detail_tvPrintCopy);
        tvTitle = (MocoTextView)findViewById(R.id.catalog_detail_tvTitle);
        tvTotalExemplars = (MocoTextView)findViewById(R.id.catalog_detail_tvTotalExemplar);
        tvAuthor = (MocoTextView)findViewById(R.id.catalog_detail_tvAuthor);
        tvPublisher = (MocoTextView)findViewById(R.id.catalog_detail_tvPublisher);
        tvSubject = (MocoTextView)findViewById(R.id.catalog_detail_tvSubject);
        tvTypeOfMaterial = (MocoTextView)findViewById(R.id.catalog_detail_tvTypeOfMaterial);
        tvPublicationDate = (MocoTextView)findViewById(R.id.catalog_detail_tvPublicationDate);
        tvDialNumber = (MocoTextView)findViewById(R.id.catalog_detail_tvDialNumber);
        tvISBN = (MocoTextView)findViewById(R.id.catalog_detail_tvISBN);
        tvDDC = (MocoTextView)findViewById(R.id.catalog_detail_tvDDC);
        tvSynopsis = (MocoTextView)findViewById(R.id.catalog_detail_tvSynopsis);
        tvAvailableCollection = (MocoTextView)findViewById(R.id.catalog_detail_tvAvailableCollection);
        ivCover = (ImageView)findViewById(R.id.catalog_detail_ivCover);
        lvCollection = (ListView)findViewById(R.id.catalog_detail_lvCollection);
        lvCollection.setOnItemClickListener(this);
        // The adapter starts empty and is filled only by the Collection array in the detail
        // response.
        collectionAdapter = new CollectionAdapter(this, R.layout.item_collection_opac);
        lvCollection.setAdapter(collectionAdapter);
        progressBar = (ProgressBar)findViewById(R.id.catalog_detail_progress_bar);
    }

    /**
     * Reads parameters from the given bundle when it is not null, otherwise from the intent, where
     * a view link gets defaults built in place of extras.
     */
    void initBook(Bundle savedInstanceState){
        Bundle b = savedInstanceState;
        if(b==null){
            // opened from a link: no extras, so build default parameters
            if(getIntent().getAction()!=null && getIntent().getAction().equals(Intent.ACTION_VIEW)){
                b = new Bundle();
                b.putBoolean(BookDetail.BUNDLE_PARAM_IS_EPUSTAKA_BOOK, false);
                b.putBoolean(BookDetail.BUNDLE_PARAM_IS_FROM_CURRENT_TAB, false);
                b.putInt(BookDetail.BUNDLE_PARAM_FROM_WHERE, BookDetail.FROM_LIBRARY_PAGE);
            }else {
                b = getIntent().getExtras();
            }
        }
        // For an epustaka book the bundle must also carry a non-null "elibrary" parcelable, or the
        // id lookup below throws; the link path sets this flag to false, so it never reaches that
        // lookup.
        isEpustakaBook = b.getBoolean(BookDetail.BUNDLE_PARAM_IS_EPUSTAKA_BOOK);
        if(isEpustakaBook){
            elibrary = b.getParcelable("elibrary");
            isMember = b.getBoolean("isMember");
            isExpired = b.getBoolean("isExpired");
            libraryId = elibrary.getLibrary().getId();
        }

        isOpenFromCurrentTab = b.getBoolean(BookDetail.BUNDLE_PARAM_IS_FROM_CURRENT_TAB);
        if(!isOpenFromCurrentTab) fromWhere = b.getInt(BookDetail.BUNDLE_PARAM_FROM_WHERE);
        // A restore bundle must hold the book under BookItem.BOOK; statistic, store, publisher and
        // item are copied only when their keys are present.
        if(savedInstanceState != null){
            bookItem = new BookItem();
            bookItem.setBook((Book)b.getParcelable(BookItem.BOOK));
            if(b.containsKey(BookItem.STATISTIC)) bookItem.setStatistic((Statistic)b.getParcelable(BookItem.STATISTIC));
            if(b.containsKey(BookItem.STORE)) bookItem.setStore((Store)b.getParcelable(BookItem.STORE));
            if(b.containsKey(BookItem.PUBLISHER)) bookItem.setPublisher((Publisher)b.getParcelable(BookItem.PUBLISHER));
            if(b.containsKey(BookItem.ITEM)) bookItem.setItem((Item)b.getParcelable(BookItem.ITEM));

        }else{
            if(getIntent().getAction()!=null && getIntent().getAction().equals(Intent.ACTION_VIEW)){
                Uri data = getIntent().getData();
                // The last path segment is taken as the id, with any slash stripped. For example,
                // a path ending in segment 123 gives 123. A segment that is not a number is
                // logged, leaves the id at 0, and the request is still sent with book_id=0.
                String idCheck = data.getLastPathSegment();
                if(idCheck.contains("/")){
                    idCheck = idCheck.replace("/","");
                }
                int bookId = 0;
                try{
                    bookId = Integer.parseInt(idCheck);
                }catch(Exception e){
                    e.printStackTrace();
                }

                bookItem = new BookItem();
                Book book = new Book();
                book.setId(bookId);
                bookItem.setBook(book);
            }else{
                bookItem = new BookItem();
                Book book = new Book();
                // The caller must store the id as a long under "bookId"; an int or a missing key
                // reads as 0.
                book.setId(b.getLong("bookId"));
                book.setExtension(b.getString("extension"));
                bookItem.setBook(book);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every request tagged with this activity, such as the detail request, so its
        // callbacks do not run against a destroyed screen.
        app.getRequestQueue().cancelAll(this);
        super.onDestroy();
    }

    public void back(View v){
        finish();
    }

    public void shareOrRecommend(View v){
        final PopupMenu menu = new PopupMenu(mContext, v);
        // The menu resource depends on connectivity at tap time, and the same click handler serves
        // both menus; an id the inflated menu lacks simply never arrives.
        if(app.isConnReachable()) {
            menu.getMenuInflater().inflate(R.menu.book_item_menu, menu.getMenu());
        }else{
            menu.getMenuInflater().inflate(R.menu.book_item_menu_no_conn, menu.getMenu());
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int idx = 0;
                idx = item.getItemId();

                switch(idx){
                    case R.id.book_item_menu_recommend:
                        // recommend
                        if(app.isLoggedIn()) {
                            // Passes the whole current bookItem, so before the detail loads the
                            // recipient gets the id-only seed.
                            Intent i = new Intent(mContext, SendThingToFriends.class);
                            i.putExtra(SendThingToFriends.BUNDLE_PARAMS_SEND_WHAT, SendThingToFriends.SEND_BOOK_RECOMMENDATION);
                            i.putExtra(SendThingToFriends.BUNDLE_PARAMS_BOOK_ITEM, bookItem);
                            startActivity(i);
                        }else{
                            loginFirst();
                        }

                        break;
                    case R.id.book_item_menu_share:
                        // Reports an analytics event, then shares the book's profile URL with its
                        // title as text.
                        app.reportEvent("Book", "Share", bookItem.getBook().getTitle(), 0L);
                        app.shareLinkOrText(mContext, bookItem.getBook().getUrlProfile(), bookItem.getBook().getTitle());
                        break;
                    default: break;
                }
                return true;
            }
        });
        menu.show();
    }

    void loginFirst(){
        Intent i = new Intent(this, LoginActivity.class);
        // Uses the app-wide login request code, so any result comes back through that code.
        startActivityForResult(i, AksaramayaApp.LOGIN_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields stored in initView. Want and read lists
        // need a login, reviews do not. Each passes the book id inside a nested Bundle under
        // "data", keyed "key" for user lists and "bookid" for reviews.
        if(v==vTotalWant) {
            if (app.isLoggedIn()) {
                Intent i = new Intent(mContext, UserActionActivity.class);
                Bundle b = new Bundle();
                b.putInt(UserActionFragment.BUNDLE_PARAM_LOAD_WHAT, UserActionFragment.LOAD_USER_QUEUE_THIS);
                b.putLong("key", bookItem.getBook().getId());
                i.putExtra("data", b);
                startActivity(i);
            } else {
                loginFirst();
            }
        }else if(v==vTotalRead) {
            if(app.isLoggedIn()) {
                Intent i = new Intent(mContext, UserActionActivity.class);
                Bundle b = new Bundle();
                b.putInt(UserActionFragment.BUNDLE_PARAM_LOAD_WHAT,UserActionFragment.LOAD_USER_BORROW_THIS);
                b.putLong("key", bookItem.getBook().getId());
                i.putExtra("data", b);
                startActivity(i);
            }else{
                loginFirst();
            }
        }else if(v==vTotalReview) {
            Intent i = new Intent(mContext, ReviewActivity.class);
            Bundle b = new Bundle();
            b.putLong("bookid",bookItem.getBook().getId());
            i.putExtra("data",b);
            startActivity(i);
        }


    }

    /**
     * Must run after the detail response has replaced bookItem and filled the adapter, because the
     * exemplar count is read from the adapter.
     */
    private void setContent(){
        tvTitle.setText(bookItem.getBook().getTitle());
        tvAuthor.setText(bookItem.getBook().getAuthors());
        tvPublisher.setText(bookItem.getBook().getPublisherName());
        tvPublicationDate.setText(bookItem.getBook().getPublishedDate());
        tvISBN.setText(bookItem.getBook().getIsbn());
        // Subject is left unchanged when the parsed item has no category.
        if(bookItem.getCategory() != null) tvSubject.setText(bookItem.getCategory().getName());
        if (bookItem.getBook().getDescription() != null) {
            // The description is rendered as HTML; a null description shows the no_description
            // string instead.
            tvSynopsis.setText(Html.fromHtml(bookItem.getBook().getDescription()));
        } else {
            tvSynopsis.setText(getResources().getString(R.string.no_description));
        }
        // For example, a response with three Collection entries shows 3 here, while available
        // copies come from the book record itself and can differ.
        tvTotalExemplars.setText(String.valueOf(collectionAdapter.getCount()));
        tvAvailableCollection.setText(String.valueOf(bookItem.getBook().getAvailableCopy()));
        app.getUniversalImageLoader().displayImage(bookItem.getBook().getCover(), ivCover,
                app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER), app.getFirstAnimationDisplay());
    }

    void detailBook(){
        // Shown here and hidden by both the success and error callbacks.
        progressBar.setVisibility(View.VISIBLE);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject res) {
                ResponseParser rp = new ResponseParser(mContext, res);
                app.log(this,res.toString());
                try{
                    // Only a meta code equal to SUCCESS updates anything; any other code just
                    // hides the progress bar and leaves the fields empty.
                    if(res.getJSONObject(API.RESPONSE.META).getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS){
                        JSONObject data = res.getJSONObject(API.RESPONSE.DATA);
                        // Replaces bookItem wholesale, so the extension seeded by initBook is kept
                        // only if the parsed data carries it.
                        bookItem = BookItem.parse(data);

                        // Each Collection entry is parsed as a Book and appended as one row
                        // without clearing the adapter; detailBook is called only from onCreate,
                        // so rows are added once.
                        if(rp.getDataObject().has("Collection")){
                            JSONArray rekom = rp.getDataObject().getJSONArray("Collection");
                            if(rekom.length()>0){
                                for(int i = 0; i<rekom.length();i++){
                                    BookItem bk = new BookItem();
                                    bk.setBook(Book.parse(rekom.getJSONObject(i)));
                                    collectionAdapter.add(bk);
                                }

                            }
                        }

                        try{
                            // The promo dialog appears only when a discount exists with a
                            // non-empty value; a NumberFormatException here is caught so it cannot
                            // skip setContent.
                            if(bookItem.getDiscountPromotion()!=null && bookItem.getDiscountPromotion().getValue().length()>0) {
                                DiscountPromotionDialog d = new DiscountPromotionDialog();
                                Bundle b = new Bundle();
                                b.putString("value", bookItem.getDiscountPromotion().getValue());
                                b.putString("background", bookItem.getDiscountPromotion().getBackground());
                                b.putString("end", bookItem.getDiscountPromotion().getEnd());
                                d.setArguments(b);
                                d.show(getSupportFragmentManager(), "promo");
                            }
                        }catch(NumberFormatException n){
                            n.printStackTrace();
                        }

                        setContent();
                    }


                }catch(JSONException je){
                    je.printStackTrace();
                }catch(NullPointerException ne){
                    ne.printStackTrace();
                }

                progressBar.setVisibility(View.GONE);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError err) {
                progressBar.setVisibility(View.GONE);
                // Only timeouts show a toast, with the app's formatted Volley error appended;
                // other errors just hide the progress bar.
                if(err instanceof TimeoutError) app.shortToast(getResources().getString(R.string.error_when_load_book_detail)+
                        app.getVolleyError(err));
            }
        };

        // The token and client id travel as query parameters, the endpoint path goes through
        // changeToV3, and book_id comes from the seeded bookItem.
        String url = app.getBaseUrl()+
                app.changeToV3(API.BOOKS_DETAIL_GET)+
                "?access_token="+app.getToken()+
                "&client_id="+app.getClientId()+
                "&book_id="+bookItem.getBook().getId() ;
        JsonObjectRequest request = new JsonObjectRequest(url, null, listener, errorListener);
        // The tag lets onDestroy cancel this request.
        request.setTag(this);
        app.log(this, request.getUrl());
        app.getRequestQueue().add(request);
    }

    public void borrowOrder(View v){
        Intent i = new Intent(mContext, PesanPinjamActivity.class);
        app.log(this, "bookId : "+bookItem.getBook().getId());
        // The book id comes from the current bookItem; library_id is added only when an epustaka
        // library was passed in.
        i.putExtra("book_id", bookItem.getBook().getId());
        if(elibrary != null) i.putExtra("library_id", elibrary.getLibrary().getId());
        startActivity(i);
    }

    public void printCopy(View v){
        Intent i = new Intent(mContext, CetakCopyActivity.class);
        app.log(this, "bookId : "+bookItem.getBook().getId());
        // Same extras as borrowOrder, sent to the print-copy screen instead.
        i.putExtra("book_id", bookItem.getBook().getId());
        if(elibrary != null) i.putExtra("library_id", elibrary.getLibrary().getId());
        startActivity(i);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * One row per physical copy, showing its position, status, id and location.
     */
    class CollectionAdapter extends ArrayAdapter<BookItem>{
        Holder h;
        public CollectionAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row gets its views looked up once and stored as the tag; a recycled row reuses
            // the holder stored on it.
            if(convertView == null){
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.item_collection_opac, null);
                h = new Holder();
                h.tvEks = (MocoTextView)convertView.findViewById(R.id.item_collection_opac_tvEks);
                h.tvBookStatus =(MocoTextView)convertView.findViewById(R.id.item_collection_opac_tvBookStatus);
                h.tvItemID =(MocoTextView)convertView.findViewById(R.id.item_collection_opac_tvItemID);
                h.tvLocation = (MocoTextView)convertView.findViewById(R.id.item_collection_opac_tvLocation);
                convertView.setTag(h);
            }

            BookItem item = getItem(position);
            // Re-read from the tag on every call because h is a single shared field and may point
            // at another row's holder.
            h = (Holder)convertView.getTag();
            // Numbering is 1-based, so position 0 shows 1.
            h.tvEks.setText(String.valueOf(position + 1));
            h.tvBookStatus.setText(item.getBook().getStatus());
            h.tvItemID.setText(String.valueOf(item.getBook().getId()));
            h.tvLocation.setText(item.getBook().getLocation());
            return convertView;
        }

        class Holder{
            MocoTextView tvEks,
                tvBookStatus,
                tvItemID,
                tvLocation;
        }
    }
}

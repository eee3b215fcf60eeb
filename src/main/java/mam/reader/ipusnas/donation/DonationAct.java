/*
 * Lets the user choose how many copies of a book to donate and which library (ePustaka) gets them,
 * then posts that entry to the server's donation box. onCreate reads the book either from a
 * BookItem extra or, in edit mode, from a DonationBook extra, fills the header views, then loads
 * the first page of libraries. The library list is paged two ways: getEpustaka and search each
 * advance their own page counter before requesting, and onLastEpustaka continues whichever listing
 * is active. The donate button first checks that a library is selected, then saveToDonationBox
 * posts to the save or edit endpoint.
 */
package mam.reader.ipusnas.donation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.EPustakaAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.author.Author;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.donation.Donation;
import mam.reader.ipusnas.model.donation.DonationBook;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.elibrary.Library;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.util.ResponseParser2;
import mam.reader.ipusnas.util.Rupiah;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonationAct extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, 
        EPustakaAdapter.EpustakaAdapterListener, 
        AdapterView.OnItemClickListener, DonationSucceedDialog.DonationSucceedDialogListener {
    AksaramayaApp app;

    MocoButton btnDonate;
    MocoTextView tvBookTitle, tvBookAuthor, tvBookPrice, tvDonationTotal;
    ImageView btnSearch, ivCover;
    EditText etEpustaka;
    Spinner spinCopy;
    ArrayAdapter<String> spinAdapter;
    ListView lvEpustaka;
    
    String cover, title;
    String authors;
    int price;
    /**
     * Starts at 1 so the total shown before any spinner pick equals one copy's price; edit mode
     * and the spinner listener overwrite it.
     */
    int copy = 1;
    int total;
    int bookId;
    
    BookItem bookItem;
    private EPustakaAdapter epustakaAdapter;

    /**
     * A value of 0 here and in currentSearchPage marks that listing as inactive; clearEpustakaList
     * resets both, and onLastEpustaka continues whichever one is positive.
     */
    private int currentPage;
    private int totalResult;

    private int currentSearchPage;
    private int totalSearchResult;
    
    /**
     * Switches the source of the book fields, the button label, the save endpoint and what happens
     * after a successful save.
     */
    private boolean editMode;
    DonationBook dBook;
    Donation donation;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donation);
        app = ((AksaramayaApp)getApplication());
        
        // extras
        Bundle b = getIntent().getExtras();
        if (b.containsKey("bookItem")) {
            bookItem = b.getParcelable("bookItem");
        }

        if (b.containsKey("editMode")) {
            editMode = b.getBoolean("editMode");
        }

        // check editMode true / false
        if (editMode) {
            // dBook supplies the book fields plus the saved quantity, library id and library name
            // used later by initValue, initView and populateData.
            donation = b.getParcelable("donation");
            dBook = b.getParcelable("donationBook");
        }

        // check if we need to show the intro
        if (app.isShowDonationIntro()) {
            showDonationIntro();
        }
        // init
        initValue();
        // initValue must run first because initView displays the cover, title, authors, price and
        // copy it fills in.
        initView();
        // populate epustaka
        getEpustaka();
    }
    
    /**
     * Linear search over the spinner labels; for value 4 the label "4" sits at index 3. Returns 0,
     * the label "1", when the value is not among 1 to 10.
     */
    int findQuantity(int value) {
        for (int i = 0; i < spinAdapter.getCount(); i++) {
            if (Integer.parseInt(spinAdapter.getItem(i)) == value) {
                return i;
            }
        }
        return 0;
    }
    
    /**
     * Returns 0 when no row has the id, so callers must re-check the id at the returned index
     * before trusting it.
     */
    int findEpustaka(int epustakaId) {
        for (int i = 0; i < epustakaAdapter.getCount(); i++) {
            if (epustakaAdapter.getItem(i).getLibrary().getId() == epustakaId) {
                return i;
            }
        }
        return 0;
    }
    
    void initValue() {
        
        if (editMode) {
            bookId = dBook.getBookId();
            cover = dBook.getCover();
            title = dBook.getTitle();
            authors = dBook.getAuthors();
            price = dBook.getPrice();
            
            copy = dBook.getQty();
        } else {
            bookId = (int) bookItem.getBook().getId();
            cover = bookItem.getBook().getCover();
            title = bookItem.getBook().getTitle();

            // Joins the author names: Arrays.toString gives "[A, B]", and the substring drops the
            // brackets to leave "A, B". The book's own author string, then "-", are the fallbacks.
            if (bookItem.getAuthors() != null && bookItem.getAuthors().size() > 0) {
                String[] tmp = new String[bookItem.getAuthors().size()];
                int k = 0;
                for (Author s : bookItem.getAuthors()) {
                    tmp[k] = s.getName();
                    k++;
                }
                String atx = Arrays.toString(tmp);
                authors = atx.substring(1, atx.length()-1);
            } else if (bookItem.getBook().getAuthors() != null){
                authors = bookItem.getBook().getAuthors();
            } else {
                authors = "-";
            }

            price = bookItem.getBook().getPrice();
        }
    }

    void initView() {
        // The header holds the book and form views and takes list position 0, which is why
        // onItemClick subtracts 1 before toggling the adapter row.
        View v = LayoutInflater.from(this).inflate(R.layout.add_donation_header, null);
        lvEpustaka = (ListView) findViewById(R.id.donation_lvEpustaka);
        lvEpustaka.addHeaderView(v);
        
        ivCover = (ImageView) findViewById(R.id.donation_ivCover);
        tvBookTitle = (MocoTextView) findViewById(R.id.donation_tvBookTitle);
        tvBookAuthor = (MocoTextView) findViewById(R.id.donation_tvBookAuthor);
        tvBookPrice = (MocoTextView) findViewById(R.id.donation_tvBookPrice);
        etEpustaka = (EditText) findViewById(R.id.donation_etEpustaka);
        spinCopy = (Spinner) findViewById(R.id.donation_spinner_copy);
        tvDonationTotal = (MocoTextView) findViewById(R.id.donation_tvTotalDonation);
        btnDonate = (MocoButton) findViewById(R.id.donation_btnDonate);
        btnSearch = (ImageView) findViewById(R.id.donation_btnSearch);

        if (editMode) {
            btnDonate.setText(getString(R.string.edit_donation));
        } else {
            btnDonate.setText(getString(R.string.donate_now));
        }

        // Quantities are stored as strings "1" to "10"; findQuantity and onItemSelected parse them
        // back to ints.
        spinAdapter = new ArrayAdapter<String>(this, R.layout.simple_text_grey_spinner, R.id.simple_text_text, new String[] {"1","2","3","4","5","6","7","8","9","10"});
        spinCopy.setAdapter(spinAdapter);
        
        spinCopy.setOnItemSelectedListener(this);
        
        epustakaAdapter = new EPustakaAdapter(this, R.layout.epustaka_adapter_2);
        lvEpustaka.setAdapter(epustakaAdapter);
        lvEpustaka.setOnItemClickListener(this);

        btnDonate.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        app.getUniversalImageLoader().displayImage(cover, ivCover, app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER));
        tvBookTitle.setText(title);
        tvBookAuthor.setText(authors);
        // authors taken from the book item's author list are highlighted
        if (!editMode && bookItem.getAuthors() != null && bookItem.getAuthors().size() > 0) {
            tvBookAuthor.setTextColor(getResources().getColor(R.color.blue));
        }
        tvBookPrice.setText(Rupiah.parse(price));
        
        // In edit mode copy is already the saved quantity, so the first total matches the saved
        // entry.
        tvDonationTotal.setText(Rupiah.parse(price * copy));

        if (editMode) {
            // Positions the spinner on the saved quantity; an out-of-range quantity falls back to
            // the first item.
            spinCopy.setSelection(findQuantity(copy));
        }
    }
    
    void showDonationIntro()  {
        DonationIntro intro = new DonationIntro();
        intro.show(getSupportFragmentManager(), "donation-intro");
        app.setShowDonationIntro(false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
    

    @Override
    public void onJoin(Library library) {

    }

    @Override
    public void onClick(View view) {
        // Without a selected library nothing is posted; only the custom toast appears.
        if (view == btnDonate) {
            if (epustakaAdapter.getSelectedLibrary() == null) {
                customToast();
            } else {
                saveToDonationBox();
            }
        } else if (view == btnSearch) {
            // Clearing resets both page counters, so the search starts at page 1 and
            // onLastEpustaka follows search paging rather than the full listing.
            clearEpustakaList();
            search(etEpustaka.getText().toString());
        }
    }

    /**
     * The toast's whole content comes from the custom_toast layout; no text is set here.
     */
    void customToast() {
        Context context = getApplicationContext();
        View layout = getLayoutInflater().inflate(R.layout.custom_toast, null);

        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
    
    void clearEpustakaList() {
        currentSearchPage = 0;
        currentPage = 0;
        epustakaAdapter.clear();
        epustakaAdapter.clearSelection();
    }
    
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            Spinner s = (Spinner) adapterView;
            String qty = (String) s.getSelectedItem();
            // Recomputes the total from the chosen label, e.g. 3 copies at a price of 25000 gives
            // 75000, formatted by Rupiah.parse.
            copy = Integer.parseInt(qty);
            tvDonationTotal.setText(Rupiah.parse(copy * price));
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLastEpustaka() {
        // Called by the adapter when its last row is reached. The full listing wins while
        // currentPage is positive; after a search it is 0, so the search branch runs. Each stops
        // fetching once the adapter holds as many rows as the server's total.
        if (currentPage > 0) {

            if (epustakaAdapter.getCount() < totalResult) {
                getEpustaka();
            }

        }  else if (currentSearchPage > 0) {

            if (epustakaAdapter.getCount() < totalSearchResult) {
                search(etEpustaka.getText().toString());
            }
        }
    }

    public void getEpustaka() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    int code = jsonObject.getJSONObject(API.RESPONSE.META).getInt(API.RESPONSE.CODE);
                    if (code == API.RESPONSE.SUCCESS) {
                        // The server's total and page replace the local counters that
                        // onLastEpustaka compares against.
                        totalResult = jsonObject.getJSONObject("data").getInt("total_result");
                        currentPage = jsonObject.getJSONObject("data").getInt("current_page");
                        populateData(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Undoes the pre-increment in the URL so the next call asks for the same page
                // again.
                currentPage--;
                if (volleyError instanceof TimeoutError || volleyError instanceof NetworkError || volleyError instanceof NoConnectionError) {
                }
            }
        };

        JSONObject params = null;

        // The pre-increment moves the counter before the URL is built; the first call goes from 0
        // to page 1.
        JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl()
                + API.LIBRARIES_INDEX
                + "?client_id=" + app.getClientId()
                + "&page=" + ++currentPage
                + "&access_token=" + app.getToken()
                + "&per_page=" + app.PER_PAGE, params, listener, errorListener);
        app.getRequestQueue().add(request);
    }

    void populateData(JSONObject response) {
        try {
            JSONArray data = response.getJSONObject("data").getJSONArray("data");
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    epustakaAdapter.add(ELibrary.Parse(data.getJSONObject(i)));
                }

                // After each page in edit mode, the field shows the saved library name and the
                // saved library is selected once it appears. The id check guards against
                // findEpustaka's fallback to row 0, and the null check keeps a user's own
                // selection.
                if (editMode) {
                    etEpustaka.setText(dBook.getToEpustaka());
                    int index = findEpustaka(dBook.getEpustakaId());
                    if (epustakaAdapter.getSelectedLibrary() == null
                            && epustakaAdapter.getItem(index).getLibrary().getId() == dBook.getEpustakaId()) {
                        epustakaAdapter.toggleSelected(index);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Toggling can select or deselect; the text field mirrors the selected library's name or
        // is emptied.
        epustakaAdapter.toggleSelected(i - 1);
        if (epustakaAdapter.getSelectedLibrary() != null) {
            etEpustaka.setText(epustakaAdapter.getSelectedLibrary().getLibrary().getName());
        } else {
            etEpustaka.setText("");
        }
    }

    void saveToDonationBox() {
        // The button stays disabled while the request is in flight; both response listeners
        // re-enable it on every path.
        btnDonate.setText(getString(R.string.please_wait));
        btnDonate.setEnabled(false);
        
        JSONObject data = new JSONObject();
        try {
            data.put("access_token", app.getToken());
            data.put("book_id", bookId);
            data.put("qty", copy);
            // Safe to dereference here only because onClick calls this method after checking that
            // a library is selected.
            data.put("library_id", epustakaAdapter.getSelectedLibrary().getLibrary().getId());

            if (editMode) {
                // Identifies the existing box entry so the edit endpoint updates it instead of
                // adding one.
                data.put("donation_box_id", dBook.getDonationBoxId());
            }

        } catch (JSONException e) { }

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                app.log(this, response.toString());
                ResponseParser parser = new ResponseParser(DonationAct.this, response);
                if (parser.getStatusCode() == API.RESPONSE.SUCCESS) {
                    btnDonate.setText(getString(R.string.donate_now));
                    btnDonate.setEnabled(true);
                    
                    // Edit mode returns RESULT_OK to the caller and closes; a new donation opens
                    // DonationSucceedDialog, whose onProceedDonation callback opens
                    // DonationBoxAct.
                    if (editMode) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        DonationSucceedDialog succeedDialog = new DonationSucceedDialog();
                        succeedDialog.show(getSupportFragmentManager(), "succeed-donate");
                    }
                } else {
                    btnDonate.setText(getString(R.string.donate_now));
                    btnDonate.setEnabled(true);
                    app.shortToast(parser.getErrorMessageString());
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                app.log(this, error.toString());
                btnDonate.setText(getString(R.string.donate_now));
                btnDonate.setEnabled(true);
            }
        };

        String url = editMode ? app.getBaseUrl() + API.DONATIONS_BOX_EDIT : app.getBaseUrl() + API.DONATIONS_BOX_SAVE;
        JsonObjectRequest  request = new JsonObjectRequest(Request.Method.POST, url, data, success, error);
        app.log(this, request.getUrl());
        app.getRequestQueue().add(request);
    }

    @Override
    public void onProceedDonation() {
        startActivity(new Intent(this, DonationBoxAct.class));
    }

    public void back(View v) {
        finish();
    }
    
    void search(String key) {
        // A null or empty key sends nothing and leaves the page counter unchanged.
        if (key!=null && key.length() > 0) {

            Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    app.log(this, response.toString());
                    ResponseParser2 parser = new ResponseParser2(response);
                    // Results are added only when the parser reports a positive result count.
                    if (parser.getResult() > 0) {
                        populateSearchData(parser);
                    }
                }
            };

            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            };

            try {
                // The key is trimmed and URL-encoded for the query string; if encoding throws, the
                // raw key is used.
                key = URLEncoder.encode(key.trim(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonObjectRequest request = null;
            // When offline, the request goes to a fixed URL with no query or page, and the search
            // page counter is not advanced.
            if (app.isOffline()) {
                request = new JsonObjectRequest(API.DLS_SEARCH_GLOBAL_LIBRARY, null, success, error);
            } else {
                request = new JsonObjectRequest(API.SEARCH_GLOBAL_LIBRARY +"&q="+key+"&per_pages="+app.PER_PAGE+"&page=" +  ++currentSearchPage, null, success, error);
            }
            app.log(this, request.getUrl());
            app.getRequestQueue().add(request);
        }
    }

    void populateSearchData(ResponseParser2 parser) {
        // The parser's page and result count replace the local counters, which onLastEpustaka then
        // compares with the adapter count.
        currentSearchPage = parser.getPage();
        totalSearchResult = parser.getResult();

        if (parser.getDataArray() != null) {
            ArrayList<ELibrary> data = new ArrayList<>();
            for (int i = 0; i < parser.getDataArray().length(); i++) {
                try {
                    // search result item
                    JSONObject object = parser.getDataArray().getJSONObject(i);
                    // library
                    JSONObject libObj = object.getJSONObject("data");
                    // Each result's "data" object becomes a Library wrapped in an ELibrary built
                    // with 0 and null; items that fail to parse are skipped silently.
                    epustakaAdapter.add(new ELibrary(Library.parse(libObj), 0, null));
                } catch (JSONException e) {}
            }
        }
    }

}

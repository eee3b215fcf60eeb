/*
 * Hosts the PDF reader screen. It opens the file named in the launching intent with a Document,
 * hands it to the PDFReader view, restores the saved view mode and the last-read page, and then
 * reacts to the view's callbacks. Each page change shows a page counter, refreshes the bookmark
 * icon from BMDatabase and posts a reading percentage to the server through Volley. The bottom-bar
 * buttons open the contents/bookmark screen (a result with request code 1 jumps to a page), open
 * the view-mode dialog, toggle a bookmark, or save the page and leave. Bookmarks are keyed by
 * pdfPath, and the last page goes to DBLastRead on leaving.
 */
package mam.reader.ipusnas.pdfreader;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.radaee.pdf.BMDatabase;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.preference.PreferenceManager;
import com.radaee.view.PDFVPage;

import java.util.ArrayList;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.db.DBLastRead;
import mam.reader.ipusnas.fragment.ListDialogFragment;
import mam.reader.ipusnas.model.LastRead;
import mam.reader.ipusnas.model.TocOrBm;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFReaderAct extends FragmentActivity implements PDFReader.PDFReaderListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, ListDialogFragment.ListDialogListener, PDFOptionDialog.PDFOptionDialogListener {
	
	/**
	 * Rows read from DBLastRead for this book; only the last row's page is used.
	 */
	ArrayList <LastRead> lastReads;
	AksaramayaApp app;
	long bookId;
	String pdfPath;
	BroadcastReceiver broadcastReceiver;
	FragmentActivity mContext;
	Toast toast;
	boolean showToast;
	
	PDFReader pdfView;
	ImageButton ivToc, ivView, ivBookmark, btnBack;
	Document doc;
	BMDatabase bmDatabase;
	String pdfPassword = "";
	/**
	 * Zero-based page most recently reported by OnPageChanged. It drives bookmark toggling, the
	 * saved last-read page and the state kept across recreation.
	 */
	int page_no;
	View bottomBar;
	View topBar;
	View container;
	/**
	 * Mirrors the dialog switch so the next PDFOptionDialog opens in the same state; true means a
	 * black background.
	 */
	boolean switched;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rpdf_reader);
		container = findViewById(R.id.container);
		app = (AksaramayaApp) getApplication();
		mContext = this;
		
		// kode registrasi PDFReader view
		if(!PreferenceManager.Companion_2.getInstance().getString("license_key", "").equals("Example Publisher")) {
            // The license preferences are written only when the stored license_key does not equal
            // the compared string, and always before Global.Init runs.
            PreferenceManager.Companion_2.getInstance().putString("license_company", "Example Publisher");
            PreferenceManager.Companion_2.getInstance().putString("license_email", "admin@publisher.example");
            PreferenceManager.Companion_2.getInstance().putString("license_key", "YOUR_LICENSE_KEY");
            PreferenceManager.Companion_2.getInstance().putInt("license_type", 1);
        }
        Global.Init(this);
		// end registrasi
		
		pdfView = (PDFReader) findViewById(R.id.rpdf_reader_pdfreader);
		doc = new Document();
		
		// FLAG_SECURE keeps the window's content out of screenshots and non-secure displays such
		// as screen recording.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Both extras are read without checks, so the launching intent must supply bookId and
        // PDFPath. The password extra is optional and defaults to an empty string.
        bookId = getIntent().getExtras().getLong("bookId");
        pdfPath = getIntent().getExtras().getString("PDFPath");
        
        if (getIntent().hasExtra("PDFPswd")) {
        	pdfPassword = getIntent().getExtras().getString("PDFPswd");
        }
        
        // The document is opened before PDFOpen binds it to the view. The stored view type falls
        // back to VERTICAL when none has been chosen yet.
        doc.Open(pdfPath, pdfPassword);
        pdfView.PDFOpen(doc, true, this);
        pdfView.PDFSetView(app.getSharedPreferences().getInt("pdf_view_type", PDFReader.VERTICAL));
        
        topBar = findViewById(R.id.rpdf_reader_bar_top);
        bottomBar = findViewById(R.id.rpdf_reader_bar_bottom);
        
        // button dr bottom bar
        ivToc = (ImageButton) findViewById(R.id.rpdf_reader_ivToc);
        ivView = (ImageButton) findViewById(R.id.rpdf_reader_ivView);
        ivBookmark = (ImageButton) findViewById(R.id.rpdf_reader_ivBookmark);
        
        ivToc.setOnClickListener(this);
        ivView.setOnClickListener(this);
        ivBookmark.setOnClickListener(this);
        
        btnBack = (ImageButton) findViewById(R.id.rpdf_reader_btnBack);
        btnBack.setOnClickListener(this);
        
        bmDatabase = new BMDatabase();
        // Bookmarks for every book share one database file in the external storage root. They are
        // separated by the per-document record that RecOpen opens with pdfPath.
        bmDatabase.OpenOrCreate(Environment.getExternalStorageDirectory().getPath()+"/ibookmarks");
        
        // Runs after PDFOpen so the view already has a document to jump within.
        getLastRead();
        
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// page_no still holds the last page shown when this runs, so the saved position is the one
		// that was on screen.
		saveLastRead();
	}
	
	@Override
	public void OnPageModified(int page) {
		
	}
	
	@Override
	public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annotation) {
		
	}
	
	@Override
	public void OnOpenURI(String uri) {
		
	}
	
	@Override
	public void OnOpenMovie(String path) {
		
	}
	
	@Override
	public void OnOpenJS(String script) {
		
	}
	
	@Override
	public void OnOpen3D(String path) {
		
	}
	
	@Override
	public void OnOpenAttachment(String path) {
		
	}
	
	@Override
	public void OnOpenSound(int[] sound_data, String path) {
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// when orientation change, app will be save last opened page, and then load it after orientation change
		outState.putInt("pageNo", page_no);
		// Page and zoom are kept here and reapplied in onRestoreInstanceState after the activity
		// is recreated.
		outState.putFloat("scale", pdfView.getPDFView().vGetScale());
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// after orientation change, app will be load last opened page
		if(pdfView != null){
			pdfView.PDFGotoPage(savedInstanceState.getInt("pageNo"));
			pdfView.PDFSetScale(savedInstanceState.getFloat("scale"));
		}
	}
	
	@Override
	public void OnSelectEnd(String text) {
		
	}
	
	@Override
	public void OnZoomStart() {
		
	}
	
	@Override
	public void OnZoomEnd() {
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}
	
	@Override
	public void OnSingleTap() {
		toggleBar();
	}
	
	void toggleBar(){
		// Only the bottom bar's visibility is tested. Both bars are always set together, so they
		// stay in step. INVISIBLE keeps their layout space, so the page does not reflow.
		if(bottomBar.getVisibility() == View.VISIBLE){
			topBar.setVisibility(View.INVISIBLE);
			bottomBar.setVisibility(View.INVISIBLE);
		}
		else{
			topBar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		showToast = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		showToast = false;
	}
	
	@Override
	public void OnPageChanged(int page_no) {
		if(toast != null){
			// Cancelling the previous toast stops counters from queueing while pages are flipped
			// quickly. The text is one-based: for example, index 4 of a 10-page file shows "5 of
			// 10".
			toast.cancel();
		}
		toast = Toast.makeText(this, (page_no+1) +" of "+ pdfView.PDFGetDoc().GetPageCount(), Toast.LENGTH_SHORT);
		toast.show();
		
		this.page_no = page_no;
		
		if(isBookmarked(page_no) >  -1){
			ivBookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_active));
		}
		else{
			ivBookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_inactive));
		}
		
		updateReadProgress((page_no));
	}

	void updateReadProgress(int pageNo){
		JSONObject params = new JSONObject();

		try {
			params.put("access_token", app.getToken());
			params.put("type", "Book");
			params.put("key", bookId);
			// Integer percentage from the zero-based index. Page 4 of 10 gives 40, so the first
			// page reports 0 and the last page of a 10-page file reports 90.
			params.put("read_percentage", (pageNo*100) / doc.GetPageCount());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Both the reply and any error are only logged; progress is not retried.
		Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				app.log(this, arg0.toString());
			}
		};
		
		Response.ErrorListener errorListener=new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				app.log(this, arg0.toString());
			}
		};
		
		// With a non-null body and no method argument, Volley's JsonObjectRequest sends a POST to
		// the progress endpoint.
		JsonObjectRequest request=new JsonObjectRequest(app.getBaseUrl()+API.ITEM_UPDATE_READING_PERCENT, params, listener, errorListener);
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}

	@Override
	public void onClick(View v) {
		if(v == ivToc){
			Intent toc=new Intent(this, PDFTocBmActivity.class);
			
			ArrayList<TocOrBm> tocs = new ArrayList<TocOrBm>();
			Document.Outline outline=doc.GetOutlines();
			int tocCount = 0;
			// Only GetNext is followed, so just the top-level outline entries are collected, in
			// document order.
			if(outline!=null)
				do
				{
					tocs.add(tocCount, new TocOrBm(outline.GetDest(), outline.GetTitle()));
					outline=outline.GetNext();
					tocCount++;
				}
				while(outline!=null);
			
			ArrayList<TocOrBm> bookmarks = new ArrayList<TocOrBm>();
			long bmDoc = bmDatabase.RecOpen(pdfPath);
			int bmCount = bmDatabase.RecGetCount(bmDoc);
			if(bmCount>0)
			for(int i=0;i<bmCount;i++)
			{
				bookmarks.add(i, new TocOrBm(bmDatabase.RecItemGetPage(bmDoc, i), bmDatabase.RecItemGetName(bmDoc, i)));
			}
			
			toc.putExtra("tocs", tocs);
			toc.putExtra("bms", bookmarks);
			// Request code 1 is the one onActivityResult checks for a chosen page.
			startActivityForResult(toc, 1);
		}
		else if(v == ivView){
			Bundle bundle = new Bundle();
        	ArrayList<String> listItems = new ArrayList<String>();
			listItems.add(getResources().getString(R.string.transition_down));
        	listItems.add(getResources().getString(R.string.transition_to_the_side));
        	listItems.add(getResources().getString(R.string.transition_paper));
        	bundle.putString(ListDialogFragment.TITLE, getResources().getString(R.string.select_display));
        	bundle.putStringArrayList(ListDialogFragment.ITEMS, listItems);
            
			// The switch state is sent along with the option labels. The label order (down, side,
			// paper) must match the 0/1/2 cases in onListItemClicked.
			PDFOptionDialog curlDlg = new PDFOptionDialog();
			bundle.putBoolean("switched", switched);
			curlDlg.setArguments(bundle);
			curlDlg.show(getSupportFragmentManager(), "option");
		}
		else if(v == ivBookmark){
			long bmDoc = bmDatabase.RecOpen(pdfPath);
			// Works as a toggle. An existing bookmark for this page is removed by its index;
			// otherwise one named "Page n" (one-based) is added. The lookup is then repeated so
			// the icon reflects the database's actual state.
			int isBookmarked = isBookmarked(page_no);
			if(isBookmarked > -1){
				bmDatabase.RecItemRemove(bmDoc, isBookmarked);
			}
			else{
				bmDatabase.RecItemInsert(bmDoc, "Page "+(page_no+1), page_no);
			}
			if(isBookmarked(page_no) >  -1){
				ivBookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_active));
			}
			else{
				ivBookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_inactive));
			}
		}
		else if(v == btnBack){
			// Saves before finish so the current page is stored, just as it is with the system
			// back key.
			saveLastRead();
			finish();
		}
	}
	
	/**
	 * Scans this document's bookmark records in order and returns the index of the first one on
	 * pageNo, or -1 if none matches. That index is what RecItemRemove expects.
	 */
	int isBookmarked(int pageNo){
		long bmDoc = bmDatabase.RecOpen(pdfPath);
		int bmCount = bmDatabase.RecGetCount(bmDoc);
		for (int i = 0; i < bmCount; i++) {
			int page = bmDatabase.RecItemGetPage(bmDoc, i);
			if(page == pageNo){
				return i;
			}
		}
		
		return -1;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 1){
			if (resultCode == RESULT_OK) {
				// Only a RESULT_OK reply carries a page; a missing extra falls back to page 0.
				pdfView.PDFGotoPage(data.getIntExtra("page_no", 0));
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int page_no, boolean fromUser) {
		pdfView.PDFGotoPage(page_no);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onListSelected(int request, int which) {
		// Uses the same mapping as onListItemClicked: 0 is vertical, 1 horizontal, 2 curl. The
		// view changes at once and the choice is stored for the next onCreate; any other index
		// leaves both unchanged.
		SharedPreferences.Editor editor = app.getSharedPreferences().edit();
		switch (which) {
		case 0:
			pdfView.PDFSetView(PDFReader.VERTICAL);
			editor.putInt("pdf_view_type", PDFReader.VERTICAL);
			break;
		case 1:
			pdfView.PDFSetView(PDFReader.HORIZONTAL);
			editor.putInt("pdf_view_type", PDFReader.HORIZONTAL);
			break;
		case 2:
			pdfView.PDFSetView(PDFReader.CURL);
			editor.putInt("pdf_view_type", PDFReader.CURL);
			break;
		default:
			break;
		}
		
		editor.commit();
	}

	@Override
	public void onListItemClicked(int listNo) {
		// Called by PDFOptionDialog with the tapped row. Rows map 0 to vertical, 1 to horizontal
		// and 2 to curl. Other values change nothing, though the editor is still committed.
		SharedPreferences.Editor editor = app.getSharedPreferences().edit();
		
		switch (listNo) {
		case 0:
			pdfView.PDFSetView(PDFReader.VERTICAL);
			editor.putInt("pdf_view_type", PDFReader.VERTICAL);
			break;
		case 1:
			pdfView.PDFSetView(PDFReader.HORIZONTAL);
			editor.putInt("pdf_view_type", PDFReader.HORIZONTAL);
			break;
		case 2:
			pdfView.PDFSetView(PDFReader.CURL);
			editor.putInt("pdf_view_type", PDFReader.CURL);
			break;
		default:
			break;
		}
		
		editor.commit();
	}

	ArrayList<LastRead> getLastRead(long bookId) {
		app.log(this, "BOOK ID : " + bookId);
		ArrayList<LastRead> lastReads = new ArrayList<LastRead>();
		DBLastRead dbLastRead = new DBLastRead(mContext);
		lastReads = dbLastRead.getLastReadPdf(bookId);
		
		return lastReads;

	}

	void getLastRead(){
		// Starts at page 0 so a book with no stored rows opens at the front. When several rows
		// exist, the last one in the list wins.
		int page = 0;
		
		lastReads = getLastRead(bookId);
		for (LastRead lastRead : lastReads) {
			app.log(this, "Page yang disimpan : " + lastRead.getBookId() + "/" + lastRead.getPage());
			page = lastRead.getPage();
		}
		
		app.log(this, "SELECTED LAST PAGE " + page);
		pdfView.PDFGotoPage(page);
	}
	
	void saveLastRead(){
		DBLastRead dbLastRead=new DBLastRead(mContext);
		LastRead lastRead=new LastRead();

		lastRead.setBookId(bookId);
		lastRead.setPage(page_no);

		app.log(this, "Path Last Read : " + bookId + "/" + page_no);
		
		// The status from insertPdf is only logged; nothing reacts to a failed save.
		long status = dbLastRead.insertPdf(lastRead);

		app.log(this, "Status simpan : " + status);
	}

	@Override
	public void onSwitch(boolean isChecked) {
		// Stored so the dialog can show it again. The container behind the pages turns black when
		// on and white when off.
		switched = isChecked;
		if(isChecked){
			container.setBackgroundResource(R.color.black);
		}
		else{
			container.setBackgroundResource(R.color.white);
		}
	}
	
}

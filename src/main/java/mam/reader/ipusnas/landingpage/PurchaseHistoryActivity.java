/*
 * Lists the user's purchase history in a ListView, fetching it one page at a time from the server
 * with Volley. onCreate attaches an empty adapter and requests the first page, and each successful
 * response appends its entries to that adapter. The adapter asks for the next page through
 * loadMore when its last row is drawn and the list holds at least PER_PAGE entries. currentPage is
 * shared between the URL builder and the response handler and holds the last page requested or
 * reported by the server.
 */
package mam.reader.ipusnas.landingpage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.balance.PurchaseHistoryFragment;
import mam.reader.ipusnas.model.order.PurchaseHistory;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryActivity extends FragmentActivity implements
    PurchaseHistoryFragment.PurchaseHistoryListener {
  AksaramayaApp app;
  ListView lv;
  /**
   * Zero before any request; it is pre-incremented when a URL is built, so the first request asks
   * for page 1.
   */
  int currentPage = 0;
  PurchaseHistoryAdapter adapter;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    app = (AksaramayaApp) getApplication();
    
    setContentView(R.layout.purchase_history_activity);
    lv = (ListView) findViewById(R.id.purchase_history_activity_lvHistory);
    adapter = new PurchaseHistoryAdapter(this,
        R.layout.purchase_history_new_adapter);
    lv.setAdapter(adapter);

    // Starts the first page load as soon as the list is bound, so later pages can be chained from
    // getView.
    getPurchaseHistories();
  }

  void getPurchaseHistories() {

    // fetch the next page of purchase history
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject object) {
        app.log(this, object.toString());

        try {

          ResponseParser parser = new ResponseParser(PurchaseHistoryActivity.this,
              object);
          // Throws JSONException when the response has no meta object, which jumps to the catch,
          // so nothing is added and currentPage keeps its incremented value.
          object.getJSONObject("meta");
          if ( parser.getStatusCode() == API.RESPONSE.SUCCESS ) {

            // Takes the page number reported by the server in place of the locally incremented
            // one.
            currentPage = parser.getCurrentPage();

            for (int i = 0; i < parser.getDataDataArray().length(); ++i) {
              
              PurchaseHistory phis = PurchaseHistory.parse(parser
                  .getDataDataArray().getJSONObject(i));
              adapter.add(phis);
            }
          }
          else {

            // Undoes the increment made when the URL was built, so the next call asks for the same
            // page again; for example 2 becomes 3 in the URL, drops back to 2 here, and the retry
            // requests page 3 once more.
            currentPage--;
          }
        }
        catch (JSONException e) {
          e.printStackTrace();
        }

      }
    };

    Response.ErrorListener mErrorListener = new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {

      }
    };

    // The increment happens here, before any response arrives, so a second call made while one is
    // pending requests the page after it.
    String url = app.getBaseUrl() + API.PURCHASE_HISTORIES_GET
        + "?access_token=" + app.getToken() + "&group_by=total" + "&page="
        + (++currentPage);
    JsonObjectRequest req = new JsonObjectRequest(url, null, listener,
        mErrorListener);
    app.log(PurchaseHistoryActivity.this, req.getUrl());
    app.getRequestQueue().add(req);
  }

  public void loadMore() {

    getPurchaseHistories();
  }

  public void back(View v) {

    this.finish();
  }
  

  @Override
  public void nextHistory() {
    
  }

  @Override
  public void prevHistory() {
    
  }

  @Override
  public void onViewCreated() {
    
  }

  class PurchaseHistoryAdapter extends ArrayAdapter<PurchaseHistory> {
    /**
     * One holder field is shared by every row and is reassigned from the row's tag on each getView
     * call, so it refers to the holder of the view being filled.
     */
    Holder holder;

    public PurchaseHistoryAdapter(Context context, int resource) {
      super(context, resource);
    }

    class Holder {
      ImageView ivImage;
      MocoTextView tvTitle, tvDescription;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View v = convertView;
      // Inflates and tags a new row only when no recycled view is passed in; recycled views
      // already carry their Holder.
      if (v == null) {
        v = LayoutInflater.from(getContext()).inflate(
            R.layout.purchase_history_new_adapter, null);
        holder = new Holder();
        v.setTag(holder);
        
        holder.ivImage = (ImageView) v.findViewById(R.id.purchase_history_new_adapter_ivCover);
        holder.tvTitle = (MocoTextView) v.findViewById(R.id.purchase_history_new_adapter_tvBookTitle);
        holder.tvDescription = (MocoTextView) v.findViewById(R.id.purchase_history_new_adapter_tvAuthor);
        v.setTag(holder);
      }
      holder = (Holder) v.getTag();
      PurchaseHistory item = getItem(position);
      // Rows without an order detail, or whose type is neither Book nor Library, keep whatever
      // image and text their recycled view last showed.
      if ( item != null && item.getOrderDetail() != null ) {
        String type = item.getOrderDetail().getType();
        if ( type.equalsIgnoreCase("Book") ) {
          if ( item.getBook() != null ) {
            if ( item.getBook().getCover() != null ) {
              app.getUniversalImageLoader().displayImage(item.getBook().getCover(), holder.ivImage, app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER), app.getFirstAnimationDisplay());
            }
            if ( item.getBook().getTitle() != null ) {
              holder.tvTitle.setText("Meminjam \"" + item.getBook().getTitle() + "\"");
            }
            if ( item.getBook().getAuthors() != null ) {
              holder.tvDescription.setText(item.getBook().getAuthors());
            }
          }
        }
        else if ( type.equalsIgnoreCase("Library") ) {
          if ( item.getLibrary() != null ) {
            app.getUniversalImageLoader().displayImage(item.getLibrary().getLogo(), holder.ivImage, app.getSimpleDisplayOption(AksaramayaApp.EPUSTAKA_LOGO), app.getFirstAnimationDisplay());
            if ( item.getLibrary().getName() != null ) {
              holder.tvTitle.setText("Join \"" + item.getLibrary().getName() + "\"");
            }
            if ( item.getLibrary().getAddress() != null ) {
              holder.tvDescription.setText(item.getLibrary().getAddress());
            }
          }
        }
      }
      // Requests another page when the last row is drawn, but only if the list holds at least
      // PER_PAGE items, so a list shorter than one page never calls loadMore.
      if (getCount() - 1 == position
          && getCount() >= app.PER_PAGE) {
        loadMore();
      }
      return v;
    }
  }
}

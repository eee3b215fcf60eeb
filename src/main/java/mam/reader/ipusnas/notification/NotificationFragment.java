/*
 * Shows the signed-in user's notifications in a pull-to-refresh list. Pages are fetched from the
 * server one at a time, and the first page is cached to a file keyed by the stored email, so an
 * empty list can be filled from disk before the network answers. getNotification drives loading:
 * it advances currentPage, sends a Volley request, and its callback passes the response to
 * populateData, which appends the parsed items to the adapter. The adapter calls loadMore when its
 * last row is drawn. Tapping a row marks an unread notification read and hands the item to the
 * NotificationListener, which also gets vertical swipes detected in onTouch, so setListener must
 * be called before either happens.
 */
package mam.reader.ipusnas.notification;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import eu.erikw.PullToRefreshListView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.book.Store;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.notification.NotificationItem;
import mam.reader.ipusnas.model.user.Profile;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment
  implements AdapterView.OnItemClickListener,PullToRefreshListView.OnRefreshListener, View.OnTouchListener {
  
  AksaramayaApp app;
  PullToRefreshListView lv;
  ProgressBar progress;
  MocoTextView tvEmpty, tvLoadMore;
  
  NotificationAdapter adapter;
  View layout;
  Activity mActivity;
  /**
   * isLoading keeps loadMore from starting a second request while one is in flight. isRefresh
   * hides the full-screen progress bar during pull-to-refresh. hasLoadFromSDCard marks that cached
   * rows are shown and must be replaced by the first successful server page.
   */
  boolean isLoading, isRefresh, hasLoadFromSDCard;
  /**
   * currentPage is the last page requested or loaded: it is pre-incremented into the request URL
   * and stepped back on error. totalResult is the server's total count, which loadMore compares
   * with the adapter size.
   */
  int currentPage, totalResult;

  /**
   * Touch Y positions at finger down and up, compared in onTouch to detect a swipe direction.
   */
  float yStart, yEnd;
  
  NotificationListener listener;

  /**
   * The pull gesture discards the current rows and reloads from page one.
   */
  @Override
  public void onRefresh() {
    this.reload();

  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    app = ((AksaramayaApp)activity.getApplication());
    this.mActivity = activity;
  }
  
  public void setListener(NotificationListener listener) {
    this.listener = listener;
  }
  
  /**
   * The fragment itself is the list's refresh, touch and item-click listener, so those callbacks
   * below all come from this one list.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    layout = inflater.inflate(R.layout.notification_fragment, null);
    progress = (ProgressBar) layout.findViewById(R.id.notification_fragment_progress);
    
    lv = (PullToRefreshListView) layout.findViewById(R.id.notification_fragment_list);
    lv.setOnRefreshListener(this);
    lv.setOnTouchListener(this);
    adapter = new NotificationAdapter(getActivity(), R.layout.notif_adapter_object_book);
    lv.setAdapter(adapter);
    lv.setOnItemClickListener(this);
    
    tvEmpty = (MocoTextView) layout.findViewById(R.id.notification_fragment_tvEmpty);
    tvLoadMore = (MocoTextView) layout.findViewById(R.id.notification_fragment_tvLoadMore);
    
    return layout;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Resets paging for each new view; the next getNotification then requests page 1.
    super.onViewCreated(view, savedInstanceState);
    isLoading = false;
    currentPage = 0;
  }
  
  /**
   * Reads the same file name that getNotification writes after a page-1 response, and parses it as
   * if it came from the server. A null result leaves the list unchanged, and malformed JSON is
   * printed and ignored.
   */
  void getNotifFromSDCard() {
    String response = app.readText("."+app.getSharedPreferences().getString("email", "")+"_notifications_"+app.APP_VERSION+".txt");
    if (response != null) {
      try {
        JSONObject jsonObject = new JSONObject(response);
        populateData(new ResponseParser(mActivity, jsonObject));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
  
  void getNotification() {

    // Cached rows appear at once while the request runs. currentPage is reset after populateData
    // has set it from the cache, so the request below still asks for page 1.
    if (this.adapter.isEmpty()) {
      // copy kedalam adapter
      this.getNotifFromSDCard();
      hasLoadFromSDCard = true;
      this.totalResult = 0;
      this.currentPage = 0;
    }

    isLoading = true;
    
    // Later pages show only the small load-more footer. A first load shows the full progress bar,
    // unless it is a pull-to-refresh, whose header already shows progress.
    if (currentPage > 0 && adapter.getCount() > 0) {
      tvLoadMore.setVisibility(View.VISIBLE);
      
    } else {
      if (isRefresh) {
        progress.setVisibility(View.GONE);
      } else  {
        progress.setVisibility(View.VISIBLE);
      }
    }
    
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        // Both flags are cleared before parsing, so a JSON failure below does not leave loadMore
        // blocked.
        isRefresh = false;
        isLoading = false;
        progress.setVisibility(View.GONE);
        tvLoadMore.setVisibility(View.GONE);
        
        ResponseParser parser = new ResponseParser(mActivity, response);
        try {
          boolean statusOK = parser.getMeta().getInt("code") == API.RESPONSE.SUCCESS;
          if (statusOK) {
            // Cached rows are dropped only once a successful page arrives, so a failed request
            // keeps the offline copy visible.
            if (hasLoadFromSDCard) {
              hasLoadFromSDCard = false;
              adapter.clear();  
            }
            
            lv.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            
            // Only page 1 is cached, replacing the previous file, which matches what
            // getNotifFromSDCard restores.
            if (parser.getCurrentPage() == 1) {
              app.copyToFilesDir("."+app.getSharedPreferences().getString("email", "")+"_notifications_"+app.APP_VERSION+".txt", response.toString());
            }
            
            populateData(parser);
            
          } else {
            // currentPage is the page just requested. A failed status on page 1 with nothing shown
            // resets the counters and the list.
            if (currentPage == 1 && adapter.getCount() == 0) {
              clear();
              
              lv.setVisibility(View.VISIBLE); 
              tvEmpty.setVisibility(View.GONE);  
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        
        // Stops the pull-to-refresh indicator on every success path, including a JSON failure.
        lv.onRefreshComplete();
      }
    };
    
    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        isLoading = false;
        progress.setVisibility(View.GONE);
        tvLoadMore.setVisibility(View.GONE);
        
        lv.onRefreshComplete();
        
        // Undoes the pre-increment so the next attempt asks for the same page again. For example,
        // if page 2 fails, currentPage goes from 2 back to 1, and the next loadMore requests page
        // 2.
        currentPage--;
      }
    };
    
    // currentPage is incremented before it is used, so starting from 0 the first request asks for
    // page=1. A language string resource is appended after the paging parameters.
    JsonObjectRequest request = new JsonObjectRequest(
        app.getBaseUrl()+API.NOTIFICATION_INDEX_GET+
        "?access_token="+app.getToken()+
        "&per_page="+app.PER_PAGE+"&page="+(++currentPage)+
        getResources().getString(R.string.language), null, listener, errorListener);
    // the request url carries the access token, so only the endpoint is logged
    app.log(this, app.getBaseUrl()+API.NOTIFICATION_INDEX_GET);
    // The request runs asynchronously; the listeners above update the views when it completes.
    app.getRequestQueue().add(request);
  }
  
  /**
   * Adopts the server's paging values, then appends each item without clearing, so callers clear
   * the adapter first for a fresh load. An item that fails to parse is skipped, and the rest of
   * the page is still shown.
   */
  void populateData(ResponseParser parser) {
    currentPage = parser.getCurrentPage();
    totalResult = parser.getTotalResult();
    
    for (int i = 0; i < parser.getDataDataArray().length(); i++) {
      try {
        NotificationItem item = NotificationItem.parse(parser.getDataDataArray().getJSONObject(i));
        adapter.add(item);
      } catch (JSONException e) {
      }
    }
  }
  
  /**
   * Fetches only when no request is in flight and fewer items are shown than the total. For
   * example, 20 of 45 triggers a request and 45 of 45 does nothing. After clear, totalResult is 0,
   * so nothing loads until a page has arrived.
   */
  void loadMore() {
    if (!isLoading) {
      if (adapter.getCount() < totalResult) {
        getNotification();
        
      }
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The pull-to-refresh list reports clicks through a HeaderViewListAdapter wrapper, so the
    // NotificationAdapter is unwrapped to read the item.
    HeaderViewListAdapter adaptorWrapper = (HeaderViewListAdapter)parent.getAdapter();
    NotificationAdapter wrappedAdapter = (NotificationAdapter)adaptorWrapper.getWrappedAdapter();
    NotificationItem item = wrappedAdapter.getItem(position);
    // Only unread items are sent to the server. The row's background changes once markRead
    // succeeds.
    if (!item.getNotification().isRead()) {
      markRead(new long[] {item.getNotification().getId()}, new int[] {position});
    }
    
    if (item != null) {
      listener.onOpenObject(item);
    }
  }
  
  /**
   * Posts the ids as the string form of the array inside a JSON body; for example, ids 7 and 9
   * become "[7, 9]". On success, the items at the given adapter positions are flagged read and
   * redrawn. On failure nothing changes, so the item stays unread.
   */
  void markRead(final long[] notificationIds, final int[] positions) {
    
    JSONObject optionObj = new JSONObject();
    try {
      optionObj.put("access_token", app.getToken());
      optionObj.put("notification_ids", Arrays.toString(notificationIds));
      
    } catch (JSONException e) {
      e.printStackTrace();
      // If the body cannot be built, no request is sent.
      return;
    }
    
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        app.log(this, response.toString());
        ResponseParser parser = new ResponseParser(mActivity, response);
        // Local read flags change only when the response passes parser.check().
        if (parser.check()) {
          for (int position : positions) {
            adapter.getItem(position).getNotification().setRead(true);
            adapter.notifyDataSetChanged();
          }
        }
        
      }
    };
    
    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
      }
    };
    
    JsonObjectRequest request = new JsonObjectRequest(
        app.getBaseUrl()+API.NOTIFICATION_MARK_READ_POST, optionObj, listener,
        errorListener);
    
    app.log(this, request.getUrl());
    // the request body carries the access token, so only the ids are logged
    app.log(this, Arrays.toString(notificationIds));
    
    // Access the RequestQueue through your singleton class.
    app.getRequestQueue().add(request);
  }
  
  
  /**
   * Before onCreateView runs, the adapter is null and this does nothing. Otherwise clearing the
   * adapter makes getNotification restore the cache first, and isRefresh leaves progress to the
   * pull header.
   */
  public void reload() {
    if (adapter != null) {
      clear();
      isRefresh = true;
      getNotification();
    }
  }
  
  /**
   * Zeroing totalResult keeps loadMore idle until a new page reports its total.
   */
  void clear() {
    currentPage = 0;
    totalResult =0;
    adapter.clear();
  }
  
  /**
   * Builds the rows of the notification list, filling in sender, message, time and read state, and
   * starts paging when the last row is bound.
   */
  class NotificationAdapter extends ArrayAdapter<NotificationItem> {
    int TYPE_DEFAULT = 0, TYPE_BOOK = 1, TYPE_MESSAGE = 2, TYPE_LIBRARY = 3;
    Context context;
    Holder holder;
    View.OnClickListener onClickListener;
    
    String senderPhoto, senderName, time,
      bookCover, bookTitle, bookAuthors,
      message, epustakaLogo, epustakaName, epustakaBooks, 
      messageContent;
    
    Set<Long> ids = new HashSet<Long>(); 
    Set<Integer> positions = new HashSet<Integer>();
    
    public NotificationAdapter(Context context, int textViewResourceId) {
      super(context, textViewResourceId);
      this.context = context;
    }
    
    /**
     * Matches the object type case-insensitively. For example, "comment" gives TYPE_MESSAGE, and
     * any unlisted type gives TYPE_DEFAULT.
     */
    @Override
    public int getItemViewType(int position) {
      NotificationItem item = getItem(position);
      String objectType = item.getNotification().getObjectType();
      if (objectType.equalsIgnoreCase("Book")) {
        return TYPE_BOOK;
        
      } else if (objectType.equalsIgnoreCase("Message") ||
          objectType.equalsIgnoreCase("Comment") ||
          objectType.equalsIgnoreCase("Review")) {
        return TYPE_MESSAGE;
        
      } else if (objectType.equalsIgnoreCase("Library")) {
        return TYPE_LIBRARY;
      }
      return TYPE_DEFAULT;
    }
    
    @Override
    public int getViewTypeCount() {
      // Must cover every value getItemViewType returns; here those are 0 to 3.
      return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      
      // The shared holder field is reassigned on every call, so it always refers to the row
      // currently being bound.
      final NotificationItem item = getItem(position);
      item.getNotification().getActionType();
      final String senderType = item.getNotification().getSenderType();
      item.getNotification().getObjectType();
      
      int viewType = TYPE_DEFAULT;
      
      View view = convertView;
      if (view == null) {
        holder = new Holder();
        // Each case inflates a layout and looks up the views specific to that layout. The views
        // common to every layout are looked up after the switch.
        switch (viewType) {
        case 0:
          view = LayoutInflater.from(context).inflate(R.layout.notif_adapter, null);
          
          break;
          
        case 1:
          view = LayoutInflater.from(context).inflate(R.layout.notif_adapter_object_book, null);
          
          holder.ivCover = (ImageView) view.findViewById(R.id.notif_adapter_ivBookCover);
          holder.tvBookTitle = (MocoTextView) view.findViewById(R.id.notif_adapter_tvBookTitle);
          holder.tvBookAuthor = (MocoTextView) view.findViewById(R.id.notif_adapter_tvBookAuthor);
          break;
          
        case 2:
          view = LayoutInflater.from(context).inflate(R.layout.notif_adapter_object_message, null);
          
          holder.tvMessageContent = (MocoTextView) view.findViewById(R.id.notif_adapter_tvMessageCntent);
          break;
          
        case 3:
          view = LayoutInflater.from(context).inflate(R.layout.notif_adapter_object_library, null);
          
          holder.ivEpustakaLogo = (ImageView) view.findViewById(R.id.notif_adapter_ivEpustakaLogo);
          holder.tvEpustakaName = (MocoTextView) view.findViewById(R.id.notif_adapter_tvEpustakaName);
          holder.tvEpustakaBOoks = (MocoTextView) view.findViewById(R.id.notif_adapter_tvEpustakaBooks);
          
          break;
        }
        
        holder.ivHasRead = (ImageView) view.findViewById(R.id.notif_adapter_ivHasRead);
        holder.ivPhoto = (ImageView) view.findViewById(R.id.notif_adapter_ivSenderPhoto);
        holder.tvSenderName = (MocoTextView) view.findViewById(R.id.notif_adapter_tvSenderName);
        holder.tvTimeAgo = (MocoTextView) view.findViewById(R.id.notif_adapter_tvTime);
        holder.tvMessage = (MocoTextView) view.findViewById(R.id.notif_adapter_tvMessage);
        
        view.setTag(holder);
      } 
      
      // A recycled row brings its holder in the tag, so child lookups happen only when the row is
      // first inflated.
      holder = (Holder) view.getTag();

      // Sender
      senderPhoto = null;
      // Both values are reset for each row, so a sender type not matched below shows no name or
      // photo rather than those of a recycled row.
      senderName = null;
      if (senderType.equalsIgnoreCase("User")) {
        Profile profile = (Profile) item.getSender();
        senderPhoto = profile.getUser().getAvatar();
        senderName = profile.getUser().getName();
        
      } else if (senderType.equalsIgnoreCase("Library")) {
        ELibrary library = (ELibrary) item.getSender();
        senderPhoto = library.getLibrary().getLogo();
        senderName = library.getLibrary().getName();
        
      } else if (senderType.equalsIgnoreCase("Store")) {
        Store store = (Store) item.getSender();
        senderPhoto = store.getLogo();
        senderName = store.getName();
        
      }
      
      // Store logos use the simple display option and other senders the circle option. With no
      // photo, any pending load is cancelled and the image is cleared, so a recycled view does not
      // show, or later receive, an earlier sender's picture.
      if (senderPhoto != null && senderPhoto.length() > 0) {
        if (senderType.equalsIgnoreCase("Store")) {
          app.getUniversalImageLoader().displayImage(senderPhoto, holder.ivPhoto, 
              app.getSimpleDisplayOption(AksaramayaApp.USER_AVATAR),
              app.getFirstAnimationDisplay());
          
        } else {
          app.getUniversalImageLoader().displayImage(senderPhoto, holder.ivPhoto, 
              app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR),
              app.getFirstAnimationDisplay());
          
        }
        
      } else {
        app.getUniversalImageLoader().cancelDisplayTask(holder.ivPhoto);
        holder.ivPhoto.setImageDrawable(null);
      }
      holder.tvSenderName.setText(senderName);

      holder.tvMessage.setText(item.getNotification().getMessage());
      
// time
      holder.tvTimeAgo.setText(app.getInterval(item.getNotification().getCreated()));

      // getResources needs the fragment to be attached; binding while detached skips the colour.
      // Read rows get the background colour and unread rows get white.
      if (isAdded()) {
        if (item.getNotification().isRead()) {
          view.setBackgroundColor(getResources().getColor(R.color.background));
        } else {
          view.setBackgroundColor(getResources().getColor(R.color.white));
        }
      }
      
      // A new listener is made for each binding and captures this row's item and sender type, so a
      // recycled view opens the sender it currently shows.
      onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          switch(v.getId()) {
          case R.id.notif_adapter_ivBookCover:
            app.openBookDetail(mActivity,
                ((BookItem) item.getObject()).getBook().getId(), 
                ((BookItem) item.getObject()).getBook().getExtension(),
                false,
                BookDetail.FROM_NOTIFICATIONS);
            break;
            
          case R.id.notif_adapter_tvBookTitle:
            app.openBookDetail(mActivity,
                ((BookItem) item.getObject()).getBook().getId(), 
                ((BookItem) item.getObject()).getBook().getExtension(),
                false,
                BookDetail.FROM_NOTIFICATIONS);
            break;
            
          case R.id.notif_adapter_ivSenderPhoto:
            if (senderType.equalsIgnoreCase("User")) {
              app.openUserDetail(mActivity, 
                  ((Profile)item.getSender()).getUser());
              
            } else if (senderType.equalsIgnoreCase("Library")) {
              app.openEpustakaDetail(mActivity,
                  (ELibrary) item.getSender());
              
            } else if (senderType.equalsIgnoreCase("Author")) {

            }
            break;
            
          case R.id.notif_adapter_tvSenderName:
            if (senderType.equalsIgnoreCase("User")) {
              app.openUserDetail(mActivity, 
                  ((Profile)item.getSender()).getUser());
              
            } else if (senderType.equalsIgnoreCase("Library")) {
              app.openEpustakaDetail(mActivity,
                  (ELibrary) item.getSender());
              
            } else if (senderType.equalsIgnoreCase("Author")) {

            }
            break;
          }
        }
      };
      
      holder.ivPhoto.setOnClickListener(onClickListener);
      holder.tvSenderName.setOnClickListener(onClickListener);
      
      // Binding the last row of a list holding at least one full page asks for more. For example,
      // with PER_PAGE 20, binding position 19 of 20 calls loadMore, which still checks the
      // in-flight flag and the total.
      if ((position+1) == getCount() && getCount() >= app.PER_PAGE) {
        loadMore();
      }
      
      return view;
    }
  }

  /**
   * Caches a row's child views in its tag. Fields belonging to layouts the row does not use stay
   * null.
   */
  class Holder {
    ImageView ivHasRead, ivPhoto;
    MocoTextView tvSenderName, tvTimeAgo, tvMessage, tvMessageContent,
      tvBookTitle, tvBookAuthor;

    ImageView ivCover;
    
    MocoTextView tvEpustakaName, tvEpustakaBOoks;
    ImageView ivEpustakaLogo;
    
  }

  /**
   * Compares Y at finger down and up, and reports a swipe only when the distance exceeds
   * showHideToolbarInterval. For example, starting at 500 and lifting at 300 moves 200 upward; if
   * that exceeds the interval, onScrollUpFromNotif is called. Returning false lets the list still
   * scroll and handle clicks.
   */
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      app.log(this, "DOWN");
      this.yStart = event.getY();
      
      break;
      
    case MotionEvent.ACTION_CANCEL:
      app.log(this, "CANCEL");
      break;
      
    case MotionEvent.ACTION_UP:
      app.log(this, "UP");
      this.yEnd = event.getY();
      if (yEnd < yStart) {// geser ke atas
        if ((yStart-yEnd) > app.showHideToolbarInterval) {
          listener.onScrollUpFromNotif();
        }
      } else if (yEnd > yStart) { // geser ke bawah
        if ((yEnd-yStart) > app.showHideToolbarInterval) {
          listener.onScrollDownFromNotif();
        }
      }
      
      break;
      
    case MotionEvent.ACTION_SCROLL:
      app.log(this, "SCROLL");
      break;
    }
    
    return false;
  }
  
  /**
   * Callbacks the host supplies through setListener, for toolbar show/hide on swipes and for
   * opening a tapped notification.
   */
  public interface NotificationListener {
    void onScrollUpFromNotif();
    void onScrollDownFromNotif();
    void onOpenObject(NotificationItem item);
  }
}

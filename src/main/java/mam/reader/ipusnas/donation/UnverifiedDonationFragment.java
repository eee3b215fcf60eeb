/*
 * Shows a paged, pull-to-refresh list of the user's unverified donation confirmations and passes a
 * tapped one to a listener. Each fetch posts the app token, the next page number and the page size
 * to the unverified-donations endpoint through the app's Volley queue, then appends the parsed
 * confirmations to the adapter. The request builder increments currentPage before sending, and the
 * error callback steps it back so a failed page can be requested again. A refresh resets the
 * counter and empties the adapter before asking for page one.
 */
package mam.reader.ipusnas.donation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import eu.erikw.PullToRefreshListView;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.donation.DonationConfirmation;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnverifiedDonationFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    /**
     * Callback the host supplies through setListener to open the confirmation screen for the
     * chosen item.
     */
    public interface UnverifiedDonationListener {
        abstract void onGoConfirmDonation(DonationConfirmation confirmation);
    }

    AksaramayaApp app;
    PullToRefreshListView lv;
    ConfirmationAdapter adapter;
    UnverifiedDonationListener listener;
    /**
     * Number of the last page requested; it starts at 0, so the first fetch asks for page 1.
     */
    int currentPage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The app object is taken here, before onCreateView runs, because the first fetch there
        // needs its token, base URL and request queue.
        app = (AksaramayaApp) getActivity().getApplication();
    }

    public void setListener(UnverifiedDonationListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.unverified_donation, null);
        lv = (PullToRefreshListView) v.findViewById(R.id.unverified_donation_lvDonation);
        adapter = new ConfirmationAdapter(getActivity(), R.layout.unverified_donation_adapter);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnRefreshListener(this);
        // The first page loads as soon as the list exists; the response callbacks use lv and
        // adapter, so both are set up first.
        getUnverifiedDonations();
        return v;
    }

    void initView() {
    }

    /**
     * Resetting to 0 and clearing the adapter makes the next fetch replace the rows rather than
     * append to them. For example, after pages 1 to 3 are shown, currentPage is 3; reload sets it
     * to 0, so page 1 is requested.
     */
    public void reload() {
        currentPage = 0;
        adapter.clear();
        getUnverifiedDonations();
    }

    void getUnverifiedDonations() {
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", app.getToken());
            // Pre-increment: the counter advances before the request goes out, so "page" carries
            // the new value.
            params.put("page", ++currentPage);
            params.put("per_page", app.PER_PAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The refresh spinner stops whatever status code comes back.
                lv.onRefreshComplete();
                ResponseParser parser = new ResponseParser(getActivity(), response);
                // Rows are added only on success. An empty Confirmations array adds nothing, and a
                // parse error stops at the bad entry while keeping the entries before it.
                if (parser.getStatusCode() == API.RESPONSE.SUCCESS) {
                    try {
                        JSONArray array = parser.getDataObject().getJSONArray("Confirmations");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                adapter.add(DonationConfirmation.Parse(array.getJSONObject(i)));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Undoes the increment made when the request was built, so the same page number is
                // sent on the next try.
                currentPage--;
                lv.onRefreshComplete();
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, app.getBaseUrl()
                + API.DONATIONS_UNVERIFIED_DONATIONS, params, responseListener, errorListener);

        app.log(this, request.getUrl());
        app.log(this, params.toString());

        app.getRequestQueue().add(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Uses the listener given through setListener, so it has to be set before rows can be
        // tapped.
        listener.onGoConfirmDonation(adapter.getItem(position));
    }

    @Override
    public void onRefresh() {
        reload();
    }

    /**
     * Row holder that caches the row's views, so recycled rows skip the findViewById lookups.
     */
    class Holder {
        MocoTextView tvDate, tvMessage;
        ImageView ivAvatar;
    }

    class ConfirmationAdapter extends ArrayAdapter<DonationConfirmation> {

        Holder h;

        public ConfirmationAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * When convertView is null, a new row is inflated and tagged with a Holder. The Holder is
         * then read back from the tag for every row, whether recycled or new.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.unverified_donation_adapter, null);
                h = new Holder();
                h.ivAvatar = (ImageView) v.findViewById(R.id.unverified_donation_adapter_ivAvatar);
                h.tvDate = (MocoTextView) v.findViewById(R.id.unverified_donation_adapter_tvTime);
                h.tvMessage = (MocoTextView) v.findViewById(R.id.unverified_donation_adapter_tvMessage);
                v.setTag(h);
            }

            DonationConfirmation confirmation = getItem(position);
            h = (Holder) v.getTag();
            // The creation value is shown as an interval text computed by the app rather than as a
            // raw date.
            h.tvDate.setText(app.getInterval(confirmation.getCreated()));
            h.tvMessage.setText(confirmation.getMessage());
            return v;
        }
    }

    /**
     * Resets only the page counter and leaves the adapter's rows in place.
     */
    void clear() {
        currentPage = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the counter back at 0, a recreated view fetches from page 1 again in onCreateView.
        clear();
    }
}

/*
 * Lists the e-libraries passed in by the caller, skipping entries without a library object. When
 * the user picks one, it fetches that library's detail and returns it as the activity result. The
 * caller gets RESULT_OK with library_id and the parsed elibrary, or RESULT_CANCELED from back. A
 * failed or unsuccessful detail request only dismisses the progress dialog, so the user can pick
 * again.
 */
package mam.reader.ipusnas.bookdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.ChooseEPustakaAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.ProgressFragment;
import mam.reader.ipusnas.model.elibrary.ELibrary;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLibrary extends FragmentActivity implements ChooseEPustakaAdapter.ChooseEPustakaAdapterListener {
    AksaramayaApp app;
    ListView lvLibrary;
    ArrayList<ELibrary> elibraries;
    ELibrary eLibrary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_library);
        app = (AksaramayaApp)getApplication();

        Bundle b = getIntent().getExtras();
        // The caller must supply "elibraries"; a missing list comes back null and the loop below
        // throws.
        elibraries = b.getParcelableArrayList("elibraries");
        lvLibrary = (ListView)findViewById(R.id.choose_library_lvLibraries);
        ChooseEPustakaAdapter adapter = new ChooseEPustakaAdapter(this, R.layout.choose_library_adapter);
        for(ELibrary elibrary : elibraries) if(elibrary.getLibrary() != null) adapter.add(elibrary);
        lvLibrary.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        app.reportScreen("Book.LibraryList");
    }

    public void back(View v){
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onNext(final ELibrary lib) {
        int libId = lib.getLibrary().getId();
        detailEpustaka(lib);
    }

    void detailEpustaka(final ELibrary lib){
        final ProgressFragment prog = ProgressFragment.newInstance(getResources().getString(R.string.load_detail_epustaka));
        prog.show(getSupportFragmentManager(), "epustaka");
        final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                prog.dismiss();
                app.log(this,jsonObject.toString());
                try{
                    // A non-success code dismisses the dialog but leaves the activity open with no
                    // result set.
                    if(jsonObject.getJSONObject("meta").getInt("code") == API.RESPONSE.SUCCESS){
                        JSONObject data = jsonObject.getJSONObject("data");
                        ELibrary elibrary = ELibrary.Parse(data);

                        // Sponsor lists from the detail are copied onto the chosen entry, while
                        // the result intent carries the freshly parsed elibrary.
                        if(elibrary.getSponsorsInReader() != null) lib.setSponsorsInReader(elibrary.getSponsorsInReader());
                        if(elibrary.getSponsorsPopup() != null) lib.setSponsorsPopup(elibrary.getSponsorsPopup());

                        Intent i = new Intent();
                        i.putExtra("library_id", lib.getLibrary().getId());
                        i.putExtra("elibrary", elibrary);

                        app.log(this, "pilihan "+ elibrary.getLibrary().getName());
                        app.log(this, "config "+(elibrary.getConfig() == null? "NULL" : "NOT NULL"));
                        setResult(RESULT_OK, i);
                        finish();
                    }
                }catch(JSONException je){
                    je.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                prog.dismiss();
            }
        };

        // The token is read from shared preferences, with an empty string when none is stored.
        String url = app.getBaseUrl()+API.LIBRARIES_DETAIL+"?access_token="+
                app.getSharedPreferences().getString("access_token", "")+
                "&client_id="+app.getClientId()+
                "&library_id="+lib.getLibrary().getId();

        JsonObjectRequest request = new JsonObjectRequest(url, null, listener, errorListener);
        app.log(this, request.getUrl());
        app.getRequestQueue().add(request);
    }
}

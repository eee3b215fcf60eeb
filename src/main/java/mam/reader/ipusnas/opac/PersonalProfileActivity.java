/*
 * Collects personal profile data in two fragment steps that share one container.
 * PersonalProfileOne reports the identity number, jk, the birth date and the city.
 * PersonalProfileTwo then reports namaIbu, the two addresses and their idKabIdentitas and
 * idKabTinggal values. The fragments call overloaded OnProfileNext methods that differ by
 * parameter list, and each callback copies its values into fields. insertPersonalData reads those
 * fields to build a JSON POST body.
 */
package mam.reader.ipusnas.opac;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalProfileActivity extends FragmentActivity implements PersonalProfileOne.PersonalProfileListener, PersonalProfileTwo.PersonalProfileListener{

    PersonalProfileOne one;
    PersonalProfileTwo two;
    String noIdentitas, jk, tglLahir, kota, namaIbu, alamatIdentitas, alamatTinggal;
    AksaramayaApp app;
    int idKabIdentitas, idKabTinggal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_profile_activity);
        app = (AksaramayaApp) getApplication();
        showProfileOne();
    }

    /**
     * Closes the activity. The View parameter gives this method the signature Android requires for
     * click handlers declared in an XML layout.
     */
    public void back(View view){
        finish();
    }

    private void showProfileOne(){
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        one = new PersonalProfileOne();
        trans.replace(R.id.personal_profile_conatiner, one);
        trans.commit();
    }

    private void showProfileTwo(){
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        two = new PersonalProfileTwo();
        trans.replace(R.id.personal_profile_conatiner, two);
        trans.commit();
    }

    @Override
    public void OnProfileNext(String noIdentitas, String jk, String tglLahir, String kota) {
        this.noIdentitas = noIdentitas;
        this.jk = jk;
        this.tglLahir = tglLahir;
        this.kota = kota;
        showProfileTwo();
    }

    @Override
    public void OnProfileNext(String namaIbu, String alamatIdentitas, int idKabIdentitas, String alamatTinggal, int idKabTinggal) {
        this.namaIbu = namaIbu;
        this.alamatIdentitas = alamatIdentitas;
        this.idKabIdentitas = idKabIdentitas;
        this.alamatTinggal = alamatTinggal;
        this.idKabTinggal = idKabTinggal;

        app.log(this, "Data : "+noIdentitas + ", "+jk+", "+tglLahir+
                ", , "+namaIbu);
    }

    private void insertPersonalData(){
        JSONObject param = new JSONObject();
        try {
            param.put("", noIdentitas);
            param.put("", jk);
            param.put("", tglLahir);
            param.put("", kota);
            param.put("", namaIbu);
            param.put("", alamatIdentitas);
            param.put("", idKabIdentitas);
            param.put("", alamatTinggal);
            param.put("", idKabTinggal);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject meta = response.getJSONObject(API.RESPONSE.META);
                    meta.getInt(API.RESPONSE.CODE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "",
                param, successListener, errorListener);
        app.log(this, request.getUrl());
        app.log(this, param.toString());
        app.getRequestQueue().add(request);
    }
}

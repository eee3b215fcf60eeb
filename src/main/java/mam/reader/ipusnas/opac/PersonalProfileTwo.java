/*
 * Runs the second step of a personal-profile form. It collects a mother's name, an identity
 * address and a current address, each address with a province and a city (kabupaten) picked from
 * lists loaded over Volley. The province list is requested when the view is created and copied
 * into two lists, one per address. Picking a province in a ListDialogFragment calls
 * onListSelected, which stores the action and requests that province's cities; the reply uses the
 * stored action to choose which city list to fill. The next button checks the three text fields
 * and passes them, with the chosen city ids, to the hosting activity's PersonalProfileListener.
 */
package mam.reader.ipusnas.opac;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.ListDialogFragment;
import mam.reader.ipusnas.model.opac.Kabupaten;
import mam.reader.ipusnas.model.opac.Provinsi;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoEditText;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalProfileTwo extends Fragment implements View.OnClickListener, ListDialogFragment.ListDialogListener{
	
	AksaramayaApp app;
	MocoEditText etNamaIbuKandung;
	MocoEditText etAlamatIdentitas;
	MocoEditText etAlamatTinggal;
	MocoTextView tvProvinsiIdentitas;
	MocoTextView tvKabIdentitas;
	MocoTextView tvProvinsiTinggal;
	MocoTextView tvKabTinggal;
	
	ImageButton ibProvinsiIdentitas;
	ImageButton ibKabIdentitas;
	ImageButton ibProvinsiTinggal;
	ImageButton ibKabTinggal;
	MocoButton ibSelanjutnya;
	
	/**
	 * The province lists are filled from the same response, and the city lists from getKabupaten
	 * replies; each show method reads its list when the dialog opens.
	 */
	ArrayList<Provinsi> itemProvIdentitas = new ArrayList<Provinsi>();
	ArrayList<Provinsi> itemProvTinggal = new ArrayList<Provinsi>();
	ArrayList<Kabupaten> itemKabIdentitas = new ArrayList<Kabupaten>();
	ArrayList<Kabupaten> itemKabTinggal = new ArrayList<Kabupaten>();
	
	/**
	 * City ids handed to OnProfileNext; they stay 0 until the user picks a city from the matching
	 * dialog, and sendData passes them as they are.
	 */
	int idKabIdentitas;
	int idKabTinggal;
	
	int selectedPosition;
	
	/**
	 * Last action received in onListSelected; getKabupaten's reply reads this field when the reply
	 * arrives, not when the request was sent.
	 */
	int action;
	
	PersonalProfileListener listener;
	
	/**
	 * Action codes put into each ListDialogFragment's arguments and returned through
	 * onListSelected, which is how one callback tells the four pickers apart.
	 */
	private static int SELECT_PROV_IDENTITAS = 1;
	private static int SELECT_KAB_IDENTITAS = 2;
	private static int SELECT_PROV_TINGGAL = 3;
	private static int SELECT_KAB_TINGGAL = 4;
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		app = (AksaramayaApp) getActivity().getApplication();
		// The cast requires the hosting activity to implement PersonalProfileListener; otherwise
		// attaching throws ClassCastException.
		listener = (PersonalProfileListener) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.personal_profile_two, null);

		etNamaIbuKandung = (MocoEditText) v.findViewById(R.id.personal_profile_etNamaIbuKandung);
		etAlamatIdentitas = (MocoEditText) v.findViewById(R.id.personal_profile_etAlamatIdentitas);
		etAlamatTinggal = (MocoEditText) v.findViewById(R.id.personal_profile_etAlamatTinggal);
		tvProvinsiIdentitas = (MocoTextView) v.findViewById(R.id.personal_profile_tvProvinsiIdentitas);
		tvKabIdentitas = (MocoTextView) v.findViewById(R.id.personal_profile_tvKabIdentitas);
		tvProvinsiTinggal = (MocoTextView) v.findViewById(R.id.personal_profile_tvProvinsiAlamatTinggal);
		tvKabTinggal = (MocoTextView) v.findViewById(R.id.personal_profile_tvKabAlamatTinggal);
		
		ibProvinsiIdentitas = (ImageButton) v.findViewById(R.id.personal_profile_ibProvinsiIdentitas);
		ibKabIdentitas = (ImageButton) v.findViewById(R.id.personal_profile_ibKabIdentitas);
		ibProvinsiTinggal = (ImageButton) v.findViewById(R.id.personal_profile_ibProvinsiAlamatTinggal);
		ibKabTinggal = (ImageButton) v.findViewById(R.id.personal_profile_ibKabAlamatTinggal);
		ibSelanjutnya = (MocoButton) v.findViewById(R.id.personal_profile_two_btnSelanjutnya);
		
		ibProvinsiIdentitas.setOnClickListener(this);
		ibKabIdentitas.setOnClickListener(this);
		ibProvinsiTinggal.setOnClickListener(this);
		ibKabTinggal.setOnClickListener(this);
		ibSelanjutnya.setOnClickListener(this);
		
		// Until this reply arrives, the province dialogs open with an empty list.
		getProvinsi();
		
		return v;
		
	}

	@Override
	public void onClick(View v) {
		// Compares views by identity against the buttons bound in onCreateView, so clicks from any
		// other view are ignored.
		if(v==ibProvinsiIdentitas){
			showProvIdentitas();
		}else if(v==ibKabIdentitas){
			showKabIdentitas();
		}else if(v==ibProvinsiTinggal){
			showProvTinggal();
		}else if(v==ibKabTinggal){
			showKabTinggal();
		}else if (v==ibSelanjutnya){
			sendData();
		}
	}
	
	private void sendData(){
		// Checks run in order and stop at the first empty field, so only one error shows at a
		// time; for example, with the mother's name empty, the two address fields are not checked
		// on that tap.
		if(etNamaIbuKandung.getText().toString().isEmpty()){
			etNamaIbuKandung.setError(getResources().getString(R.string.please_fill_name_mothers));
		}else if(etAlamatIdentitas.getText().toString().isEmpty()){
			etAlamatIdentitas.setError(getResources().getString(R.string.please_fill_address_identity));
		}else if(etAlamatTinggal.getText().toString().isEmpty()){
			etAlamatTinggal.setError(getResources().getString(R.string.please_fill_address_stay_now));
		}else{
		
			String namaIbuKandung = etNamaIbuKandung.getText().toString();
			String alamatIdentitas = etAlamatIdentitas.getText().toString();
			String alamatTinggal = etAlamatTinggal.getText().toString();
	
			listener.OnProfileNext(namaIbuKandung, alamatIdentitas, idKabIdentitas, alamatTinggal, idKabTinggal);
		}
	}

	@Override
	public void onListSelected(int action, int position) {
		// The position indexes the same list the dialog's names were built from, because the show
		// methods add names in list order.
		selectedPosition = position;
		this.action = action;
		if(action==SELECT_PROV_IDENTITAS){
			tvProvinsiIdentitas.setText(itemProvIdentitas.get(position).getProv());
			// Choosing a province starts a city request; the label updates at once, while the city
			// list changes only when the reply comes back.
			getKabupaten(itemProvIdentitas.get(position).getId());
		}else if(action==SELECT_KAB_IDENTITAS){
			tvKabIdentitas.setText(itemKabIdentitas.get(position).getKab());
			idKabIdentitas = itemKabIdentitas.get(position).getId();
		}else if(action==SELECT_PROV_TINGGAL){
			tvProvinsiTinggal.setText(itemProvTinggal.get(position).getProv());
			getKabupaten(itemProvTinggal.get(position).getId());
		}else if(action==SELECT_KAB_TINGGAL){
			tvKabTinggal.setText(itemKabTinggal.get(position).getKab());
			idKabTinggal = itemKabTinggal.get(position).getId();
		}
	}
	
	private void showProvIdentitas(){
		ArrayList<String> items = new ArrayList<String>();
		// Names are added at their own index, so dialog position i maps back to
		// itemProvIdentitas.get(i).
		for(int i=0;i<itemProvIdentitas.size();i++){
			items.add(i, itemProvIdentitas.get(i).getProv());
		}
		ListDialogFragment df = new ListDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ListDialogFragment.ACTION, SELECT_PROV_IDENTITAS);
		args.putString(ListDialogFragment.TITLE, getResources().getString(R.string.province));
		args.putStringArrayList(ListDialogFragment.ITEMS, items);
		df.setArguments(args);
		df.setListener(this);
		// Shown through the child fragment manager, so the dialog belongs to this fragment.
		df.show(getChildFragmentManager(), "prov-identitas");
	}
	
	private void showKabIdentitas(){
		ArrayList<String> items = new ArrayList<String>();
		for(int i=0;i<itemKabIdentitas.size();i++){
			items.add(i, itemKabIdentitas.get(i).getKab());
		}
		ListDialogFragment df = new ListDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ListDialogFragment.ACTION, SELECT_KAB_IDENTITAS);
		args.putString(ListDialogFragment.TITLE, getResources().getString(R.string.city));
		args.putStringArrayList(ListDialogFragment.ITEMS, items);
		df.setArguments(args);
		df.setListener(this);
		df.show(getChildFragmentManager(), "kab-identitas");
	}
	
	private void showProvTinggal(){
		ArrayList<String> items = new ArrayList<String>();
		for(int i=0;i<itemProvTinggal.size();i++){
			items.add(i, itemProvTinggal.get(i).getProv());
		}
		ListDialogFragment df = new ListDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ListDialogFragment.ACTION, SELECT_PROV_TINGGAL);
		args.putString(ListDialogFragment.TITLE, getResources().getString(R.string.province));
		args.putStringArrayList(ListDialogFragment.ITEMS, items);
		df.setArguments(args);
		df.setListener(this);
		df.show(getChildFragmentManager(), "prov-tinggal");
	}
	
	private void showKabTinggal(){
		ArrayList<String> items = new ArrayList<String>();
		for(int i=0;i<itemKabTinggal.size();i++){
			items.add(i, itemKabTinggal.get(i).getKab());
		}
		ListDialogFragment df = new ListDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ListDialogFragment.ACTION, SELECT_KAB_TINGGAL);
		args.putString(ListDialogFragment.TITLE, getResources().getString(R.string.city));
		args.putStringArrayList(ListDialogFragment.ITEMS, items);
		df.setArguments(args);
		df.setListener(this);
		df.show(getChildFragmentManager(), "kab-tinggal");
	}
	
	/**
	 * Must be implemented by the hosting activity; onAttach casts it to this type.
	 */
	public interface PersonalProfileListener{
		public void OnProfileNext(String mother, String addressCard, int addressCardCity,
				String addressStayNow, int addressStayNowCity);
	}
	
	private void getProvinsi(){
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ResponseParser parser = new ResponseParser(getActivity(), response);
				
				try {
					JSONObject meta = response.getJSONObject(API.RESPONSE.META);
					int code = meta.getInt(API.RESPONSE.CODE);
					
					// Only a success code replaces the lists; other codes and JSON errors are only
					// printed, and network errors do nothing, so the previous lists stay in place.
					if(code==API.RESPONSE.SUCCESS){
						itemProvIdentitas = new ArrayList<Provinsi>();
						itemProvTinggal = new ArrayList<Provinsi>();
						// With no data array, both lists are left empty after the reset above.
						if(parser.getDataArray()!=null)
						for(int i=0;i<parser.getDataArray().length();i++){
							itemProvIdentitas.add(Provinsi.parse(parser.getDataArray().getJSONObject(i)));
							itemProvTinggal.add(Provinsi.parse(parser.getDataArray().getJSONObject(i)));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		};
		
		// GET to the base URL plus the province path with client_id as the only query parameter.
		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl()+API.PERSONAL_PROFILE_PROVINSI+"?client_id="+app.getClientId(), null, responseListener, errorListener);
		
		app.log(this, request.getUrl());
		
		app.getRequestQueue().add(request);
	}
	
	private void getKabupaten(int provinsiId){
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ResponseParser parser = new ResponseParser(getActivity(), response);
				
				try {
					JSONObject meta = response.getJSONObject(API.RESPONSE.META);
					int code = meta.getInt(API.RESPONSE.CODE);
					
					if(code==API.RESPONSE.SUCCESS){
						itemKabIdentitas = new ArrayList<Kabupaten>();
						itemKabTinggal = new ArrayList<Kabupaten>();
						// When the data array is present, the stored action selects the list to
						// fill: SELECT_PROV_IDENTITAS fills the identity cities,
						// SELECT_PROV_TINGGAL the residence cities.
						if(parser.getDataArray()!=null)
						if(action==SELECT_PROV_IDENTITAS)
						for(int i=0;i<parser.getDataArray().length();i++){
							itemKabIdentitas.add(Kabupaten.parse(parser.getDataArray().getJSONObject(i)));
						}else if(action==SELECT_PROV_TINGGAL)
							for(int i=0;i<parser.getDataArray().length();i++){
								itemKabTinggal.add(Kabupaten.parse(parser.getDataArray().getJSONObject(i)));
							}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		};
		
		// The province id is appended as a second query parameter; for example, province 12 ends
		// the URL with &provinsi_id=12.
		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl()+API.PERSONAL_PROFILE_KABUPATEN+
				"?client_id="+app.getClientId()+"&provinsi_id="+provinsiId, null, responseListener, errorListener);
		
		app.log(this, request.getUrl());
		
		app.getRequestQueue().add(request);
	}

}

/*
 * Builds the first page of the personal profile form. The user picks a card type from a list
 * dialog, types its number, and chooses gender, birth date and city. The next button checks these
 * inputs and hands the values to the host activity through PersonalProfileListener. The card
 * choice comes back later through onListSelected, which sets identitasSelected and
 * selectedPosition. sendData will not proceed until that flag is set.
 */
package mam.reader.ipusnas.opac;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.ListDialogFragment;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoEditText;
import mam.reader.ipusnas.view.MocoTextView;

public class PersonalProfileOne extends Fragment implements View.OnClickListener, ListDialogFragment.ListDialogListener {

    /**
     * The card types shown in the dialog; selectedPosition indexes into this array.
     */
    String[] identitas = {"KTP", "SIM", "KTM"};
    /**
     * Passed to the dialog as its ACTION code. onListSelected ignores the request code, since this
     * fragment opens only this one list.
     */
    private static int SELECT_IDENTITAS = 1;
    /**
     * Starts at 0 so the dialog preselects the first entry. Whether the user really chose a type
     * is tracked separately by identitasSelected.
     */
    int selectedPosition = 0;
    boolean identitasSelected = false;

    AksaramayaApp app;
    PersonalProfileListener listener;
    MocoTextView tvKartuIdentitas;
    ImageButton ibKartuIdentitas;
    MocoEditText etKartuIdentitas;
    MocoButton ibSelanjutnya;
    RadioButton rbLaki, rbPerempuan;
    DatePicker dtTanggalLahir;
    AutoCompleteTextView actKota;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement this fragment's PersonalProfileListener; otherwise the
        // cast throws ClassCastException on attach.
        listener = (PersonalProfileListener) context;
        app = (AksaramayaApp) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.personal_profile_one, null);
        tvKartuIdentitas = (MocoTextView) v.findViewById(R.id.personal_profile_tvKartuIdentitas);
        ibKartuIdentitas = (ImageButton) v.findViewById(R.id.personal_profile_ibKartuIdentitas);
        etKartuIdentitas = (MocoEditText) v.findViewById(R.id.personal_profile_etKartuIdentitas);
        ibSelanjutnya = (MocoButton) v.findViewById(R.id.personal_profile_one_btnSelanjutnya);
        rbLaki = (RadioButton) v.findViewById(R.id.personal_profile_rbLaki);
        rbPerempuan = (RadioButton) v.findViewById(R.id.personal_profile_rbPerempuan);
        dtTanggalLahir = (DatePicker) v.findViewById(R.id.personal_profile_dpTanggalLahir);
        actKota = (AutoCompleteTextView) v.findViewById(R.id.personal_profile_actKota);

        ibKartuIdentitas.setOnClickListener(this);
        ibSelanjutnya.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Comparing references is enough here, because these are the only two views that register
        // this listener in onCreateView.
        if(v == ibKartuIdentitas){
            showIdentitas("Kartu Identitas");
        } else if(v == ibSelanjutnya){
            sendData();
        }
    }

    private void sendData(){
        // The checks run in order and stop at the first failure, so each press shows at most one
        // message. For example, with no card type chosen and an empty number, only the card-type
        // toast appears.
        if(!identitasSelected){
            app.shortToast(getResources().getString(R.string.please_select_id_number));
        } else if(etKartuIdentitas.getText().toString().isEmpty()){
            // The error is attached to the field itself rather than shown as a toast, so it stays
            // visible next to the input.
            etKartuIdentitas.setError(getResources().getString(R.string.please_fill_id_number));
        } else if(!(rbLaki.isChecked() || rbPerempuan.isChecked())){
            app.shortToast(getResources().getString(R.string.please_select_gender));
        } else if(actKota.getText().toString().isEmpty()){
            app.shortToast(getResources().getString(R.string.please_select_city));
        } else {
            // The birth date is written as day-month-year without zero padding. For example, 5
            // March 1990 has getMonth() 2, which becomes the string 5-3-1990.
            String noIdentitas, jk, tglLahir, kota;
            noIdentitas = etKartuIdentitas.getText().toString();
            // The gender guard above ensures one radio is checked, so any state other than rbLaki
            // checked maps to "P".
            jk = rbLaki.isChecked() ? "L" : "P";
            // DatePicker months are zero-based
            tglLahir = dtTanggalLahir.getDayOfMonth()+"-"+(dtTanggalLahir.getMonth()+1)+"-"+dtTanggalLahir.getYear();
            kota = actKota.getText().toString();
            listener.OnProfileNext(noIdentitas, jk, tglLahir, kota);
        }
    }

    @Override
    public void onListSelected(int request_code, int selected_position) {
        // selected_position is used directly as an index into identitas, so a value outside 0 to 2
        // throws ArrayIndexOutOfBoundsException.
        this.selectedPosition = selected_position;
        this.identitasSelected = true;
        tvKartuIdentitas.setText(identitas[selected_position]);
    }

    private void showIdentitas(String title){
        ArrayList<String> list = new ArrayList<>();
        // Copies the array into an ArrayList, because the Bundle needs an ArrayList<String> for
        // putStringArrayList.
        for(int i = 0; i<identitas.length; i++ ){
            list.add(i, identitas[i]);
        }

        ListDialogFragment dialog = new ListDialogFragment();
        Bundle data = new Bundle();
        // Passing the last position lets the dialog reopen with the current choice highlighted.
        data.putInt(ListDialogFragment.SELECTED_POSITION, selectedPosition);
        data.putInt(ListDialogFragment.ACTION, SELECT_IDENTITAS);
        data.putString(ListDialogFragment.TITLE, title);
        data.putStringArrayList(ListDialogFragment.ITEMS, list);
        dialog.setArguments(data);
        // setListener sends the choice back to onListSelected. Showing the dialog through the
        // child fragment manager ties its lifecycle to this fragment.
        dialog.setListener(this);
        dialog.show(getChildFragmentManager(), "identitas");
    }

    public interface PersonalProfileListener {
        public void OnProfileNext(String noIdentitas, String jk, String tglLahir, String kota);
    }
}

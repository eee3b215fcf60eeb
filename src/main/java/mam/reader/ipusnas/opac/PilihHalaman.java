/*
 * Collects up to ten page numbers from a chain of numeric fields and prices them at 500 Rupiah per
 * page before handing the choice to the hosting activity. Each field enables the next one while it
 * holds a non-zero value. A single TextWatcher keeps a running list of entered pages, and the page
 * count and total cost shown in two labels. That running state (pages, jmlHal, totBiaya) is
 * written by afterTextChanged and read later by onClick. On the button press getPages rereads
 * every field into selectedPages, which goes to the host through PilihHalamanListener.onNext along
 * with the tracked count and cost.
 */
package mam.reader.ipusnas.opac;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

/**
 * One instance is the click, focus and text listener for every view it registers in onCreateView,
 * so the callbacks below must work out for themselves which view raised them.
 */
public class PilihHalaman extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

    /**
     * Pressing this button runs onClick, the only place the selection leaves the fragment.
     */
    MocoButton btnSelanjutnya;
    /**
     * tvJumlahHal shows the count as "N x 500 Rupiah" and tvTotalBiaya the product, for example "3
     * x 500 Rupiah" and "1500 Rupiah"; both are rewritten after every change that alters pages.
     */
    MocoTextView tvJumlahHal,tvTotalBiaya;
    /**
     * Set in onAttach and used here only for the log call in onClick.
     */
    AksaramayaApp app;
    /**
     * The attached context, cast in onAttach; it receives the final selection.
     */
    PilihHalamanListener listener;
    /**
     * Callback the host activity implements to move on once pages are chosen.
     */
    public interface PilihHalamanListener{
        /**
         * pages is selectedPages as rebuilt from the fields at click time, while jumlahHalaman and
         * totalBiaya are the values tracked by afterTextChanged.
         */
        public void onNext(ArrayList<Integer> pages,int jumlahHalaman,int totalBiaya);
    }
    /**
     * The fragment framework re-creates fragments through a public no-argument constructor, so
     * this one must stay.
     */
    public PilihHalaman(){}

    /**
     * The ten input fields in chain order; afterTextChanged enables field k+1 only while field k
     * holds a non-zero value, so they are meant to be filled from first to last.
     */
    EditText etHal1,
            etHal2,
            etHal3,
            etHal4,
            etHal5,
            etHal6,
            etHal7,
            etHal8,
            etHal9,
            etHal10;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the application object to be an AksaramayaApp, otherwise the cast throws
        // ClassCastException when the fragment attaches.
        app = (AksaramayaApp) getActivity().getApplication();
        // A host that does not implement PilihHalamanListener makes this cast throw
        // ClassCastException at attach time, before any view exists.
        listener = (PilihHalamanListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the inflated view is not attached here; the fragment framework adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.pilih_halaman,null);

        etHal1 = (EditText) view.findViewById(R.id.pilih_halaman_etHal1);
        etHal2 = (EditText) view.findViewById(R.id.pilih_halaman_etHal2);
        etHal3 = (EditText) view.findViewById(R.id.pilih_halaman_etHal3);
        etHal4 = (EditText) view.findViewById(R.id.pilih_halaman_etHal4);
        etHal5 = (EditText) view.findViewById(R.id.pilih_halaman_etHal5);
        etHal6 = (EditText) view.findViewById(R.id.pilih_halaman_etHal6);
        etHal7 = (EditText) view.findViewById(R.id.pilih_halaman_etHal7);
        etHal8 = (EditText) view.findViewById(R.id.pilih_halaman_etHal8);
        etHal9 = (EditText) view.findViewById(R.id.pilih_halaman_etHal9);
        etHal10 = (EditText) view.findViewById(R.id.pilih_halaman_etHal10);

        // Summary labels, written only from afterTextChanged.
        tvJumlahHal = (MocoTextView) view.findViewById(R.id.pilih_halaman_tvJumlahHalaman);
        tvTotalBiaya = (MocoTextView) view.findViewById(R.id.pilih_halaman_tvTotalBiaya);

        btnSelanjutnya = (MocoButton) view.findViewById(R.id.pilih_halaman_btnSelanjutnya);
        btnSelanjutnya.setOnClickListener(this);

        // Every field reports focus changes to this fragment.
        etHal1.setOnFocusChangeListener(this);
        etHal2.setOnFocusChangeListener(this);
        etHal3.setOnFocusChangeListener(this);
        etHal4.setOnFocusChangeListener(this);
        etHal5.setOnFocusChangeListener(this);
        etHal6.setOnFocusChangeListener(this);
        etHal7.setOnFocusChangeListener(this);
        etHal8.setOnFocusChangeListener(this);
        etHal9.setOnFocusChangeListener(this);
        etHal10.setOnFocusChangeListener(this);

        // All ten fields share this TextWatcher, which is why afterTextChanged has to identify the
        // edited field before acting.
        etHal1.addTextChangedListener(this);
        etHal2.addTextChangedListener(this);
        etHal3.addTextChangedListener(this);
        etHal4.addTextChangedListener(this);
        etHal5.addTextChangedListener(this);
        etHal6.addTextChangedListener(this);
        etHal7.addTextChangedListener(this);
        etHal8.addTextChangedListener(this);
        etHal9.addTextChangedListener(this);
        etHal10.addTextChangedListener(this);

        return view;
    }

    /**
     * Rebuilds selectedPages from the fields, then forwards it with the running count and cost.
     * For fields "12", "7", "" typed in that order the host gets [12, 7] together with jmlHal 2
     * and totBiaya 1000 from the text edits.
     */
    @Override
    public void onClick(View view) {
        getPages();
        if(selectedPages != null) {
            // Logs the size of the tracked pages list, not of selectedPages.
            app.log(this, "totalPage : " + pages.size() + " / totalBiaya : " + totBiaya);
            listener.onNext(selectedPages,jmlHal,totBiaya);
        }
    }
    /**
     * Last value parsed from each field, h1 for etHal1 and so on; each is written and then tested
     * only inside its own field's branch of afterTextChanged.
     */
    int
            h1 = 0,
            h2 = 0,
            h3 = 0,
            h4 = 0,
            h5 = 0,
            h6 = 0,
            h7 = 0,
            h8 = 0,
            h9 = 0,
            h10 = 0;

    /**
     * Running list kept by afterTextChanged and used like a stack: entries are only appended at
     * the end and only removed from the end, and the branch for field k appends only while the
     * list has fewer than k entries. Its size is what jmlHal and the labels show.
     */
    ArrayList<Integer> pages = new ArrayList<Integer>();
    /**
     * Filled by getPages on each click; it reflects the fields' current text, which can differ
     * from pages.
     */
    ArrayList<Integer> selectedPages = new ArrayList<Integer>();
    /**
     * Set to pages.size() right after each change to pages, with totBiaya as that count times 500;
     * countPage is only the intermediate copy of the size.
     */
    int jmlHal = 0;
    int totBiaya = 0;
    int countPage;

    @Override
    public void onFocusChange(View view, boolean b) {

    }

    /**
     * Reads the fields in order 1 to 10 and appends each one's integer value, so the list order is
     * field order, not numeric order, and repeated numbers are kept. An empty field or one holding
     * exactly "0" is skipped, and a disabled field that still holds text is read like any other.
     * Integer.parseInt throws NumberFormatException for text that is not a valid int, which would
     * end onClick there.
     */
    void getPages(){

        // Clearing first keeps repeated clicks from piling up entries from earlier presses.
        selectedPages.clear();

        // "0" is compared as text, so "00" passes this test and is added as 0.
        if(etHal1.length()!=0 && !etHal1.getText().toString().equals("0")){
            selectedPages.add(Integer.parseInt(etHal1.getText().toString()));
        }

        if(etHal2.length()!=0 && !etHal2.getText().toString().equals("0")){
            selectedPages.add(Integer.parseInt(etHal2.getText().toString()));
        }

        if(etHal3.length()!=0 && !etHal3.getText().toString().equals("0")){
            selectedPages.add(Integer.parseInt(etHal3.getText().toString()));
        }

        if(etHal4.length()!=0 && !etHal4.getText().toString().equals("0")){
            selectedPages.add(Integer.parseInt(etHal4.getText().toString()));
        }

        if(etHal5.length()!=0 && !etHal5.getText().toString().equals("0")){
            selectedPages.add(Integer.parseInt(etHal5.getText().toString()));
        }

        if(etHal6.length()!=0 && !etHal6.getText().toString().equals("0")){
            selectedPages.add(Integer.parseInt(etHal6.getText().toString()));
        }

        if(etHal7.length()!=0 && !etHal7.getText().toString().equals("0")){
            selectedPages.add(Integer.parseInt(etHal7.getText().toString()));
        }

        if(etHal8.length()!=0 && !etHal8.getText().toString().equals("0")){
            selectedPages.add(Integer.parseInt(etHal8.getText().toString()));
        }

        if(etHal9.length()!=0 && !etHal9.getText().toString().equals("0")){
            selectedPages.add(Integer.parseInt(etHal9.getText().toString()));
        }

        if(etHal10.length()!=0 && !etHal10.getText().toString().equals("0")){
            selectedPages.add(Integer.parseInt(etHal10.getText().toString()));
        }
    }

    /**
     * Required by TextWatcher; every update happens in afterTextChanged once the edit has been
     * applied.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }


    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Runs after each edit to any of the ten fields and updates pages, the enabled state of the
     * next field and both labels. The branch for field k treats empty text or "0" as clearing: it
     * disables field k+1 and drops the last entry of pages if it has more than k-1 entries.
     * Otherwise it enables field k+1, parses the value and appends it if pages has fewer than k
     * entries. Example: typing "5" into field 1 gives [5] and "1 x 500 Rupiah"; then "8" into
     * field 2 gives [5, 8] and "1000 Rupiah".
     */
    @Override
    public void afterTextChanged(Editable editable) {

        // The edited field is found by comparing the hash code of the Editable passed in with each
        // field's current text, checked in field order; the first match selects the branch.
        if (editable.hashCode() == etHal1.getText().hashCode()) {

            if(etHal1.getText().toString().equals("0") || etHal1.length() == 0){
                etHal2.setEnabled(false);
                // Removal takes the last element of pages, not the value typed into this field:
                // with [5, 8, 3] in the list, clearing field 1 leaves [5, 8].
                if(pages.size() > 0){
                    pages.remove(pages.size() - 1);

                    countPage = pages.size();

                    jmlHal = countPage;
                    // Labels are refreshed only inside the branches that changed pages, so an edit
                    // that neither adds nor removes leaves them as they were.
                    tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                    // Price is a flat 500 per page, e.g. 4 pages give 2000.
                    totBiaya = (jmlHal) * 500;
                    tvTotalBiaya.setText(totBiaya + " Rupiah");
                }
            }else{
                etHal2.setEnabled(true);
                if (!etHal1.getText().toString().isEmpty()) {

                    h1 = Integer.parseInt(etHal1.getText().toString());

                    // The size check keeps field 1 from adding twice: once pages has an entry,
                    // changing field 1 from "5" to "57" changes neither pages nor the labels, so
                    // the stored value stays 5.
                    if (h1 != 0 && pages.size() < 1) {
                        pages.add(pages.size(), h1);

                        countPage = pages.size();

                        jmlHal = countPage;
                        tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                        totBiaya = (jmlHal) * 500;
                        tvTotalBiaya.setText(totBiaya + " Rupiah");


                    } else if (pages.size() > 0 && h1 == 0) {
                        // Reached for text such as "00", which is not "0" as text but parses to 0.
                        pages.remove(pages.size() - 1);


                        countPage = pages.size();

                        jmlHal = countPage;
                        tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                        totBiaya = (jmlHal) * 500;
                        tvTotalBiaya.setText(totBiaya + " Rupiah");


                    }
                }


            }


        } else if (editable.hashCode() == etHal2.getText().hashCode()) {

            if(etHal2.getText().toString().equals("0") || etHal2.length() == 0){
                // Disabling field 3 does not clear its text; only the enabled state changes.
                etHal3.setEnabled(false);
                // Field 2 stands for the second slot, so an entry is dropped only when pages holds
                // more than one.
                if(pages.size() > 1){
                    pages.remove(pages.size() - 1);

                    countPage = pages.size();

                    jmlHal = countPage;
                    tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                    totBiaya = (jmlHal) * 500;
                    tvTotalBiaya.setText(totBiaya + " Rupiah");
                }
            }else{
                etHal3.setEnabled(true);
                if (!etHal2.getText().toString().isEmpty()) {

                    h2 = Integer.parseInt(etHal2.getText().toString());
                    // Appends only while pages has fewer than 2 entries; if field 1 added nothing,
                    // this value becomes the first entry.
                    if (h2 != 0 && pages.size() < 2) {
                        pages.add(pages.size(), h2);

                        countPage = pages.size();

                        jmlHal = countPage;
                        tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                        totBiaya = (jmlHal) * 500;
                        tvTotalBiaya.setText(totBiaya + " Rupiah");


                    } else if (pages.size() > 1 && h2 == 0) {
                        pages.remove(pages.size() - 1);


                        countPage = pages.size();

                        jmlHal = countPage;
                        tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                        totBiaya = (jmlHal) * 500;
                        tvTotalBiaya.setText(totBiaya + " Rupiah");


                    }
                }

            }

        } else if (editable.hashCode() == etHal3.getText().hashCode()) {


            if(etHal3.getText().toString().equals("0") || etHal3.length() == 0){
                etHal4.setEnabled(false);
                // Same pattern with thresholds shifted by one: field 3 removes when more than 2
                // entries exist and appends below 3.
                if(pages.size() > 2){
                    pages.remove(pages.size() - 1);

                    countPage = pages.size();

                    jmlHal = countPage;
                    tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                    totBiaya = (jmlHal) * 500;
                    tvTotalBiaya.setText(totBiaya + " Rupiah");
                }
            }else{
                etHal4.setEnabled(true);
                if (!etHal3.getText().toString().isEmpty()) {

                    h3 = Integer.parseInt(etHal3.getText().toString());
                    if (h3 != 0 && pages.size() < 3) {
                        pages.add(pages.size(), h3);

                        countPage = pages.size();

                        jmlHal = countPage;
                        tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                        totBiaya = (jmlHal) * 500;
                        tvTotalBiaya.setText(totBiaya + " Rupiah");


                    } else if (pages.size() > 2 && h3 == 0) {
                        pages.remove(pages.size() - 1);


                        countPage = pages.size();

                        jmlHal = countPage;
                        tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                        totBiaya = (jmlHal) * 500;
                        tvTotalBiaya.setText(totBiaya + " Rupiah");


                    }
                }
            }
        } else if (editable.hashCode() == etHal4.getText().hashCode()) {

            if(etHal4.getText().toString().equals("0") || etHal4.length() == 0){
                etHal5.setEnabled(false);
                // For field 4 the thresholds are 3 and 4.
                if(pages.size() > 3){
                    pages.remove(pages.size() - 1);

                    countPage = pages.size();

                    jmlHal = countPage;
                    tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                    totBiaya = (jmlHal) * 500;
                    tvTotalBiaya.setText(totBiaya + " Rupiah");
                }
            }else{
                etHal5.setEnabled(true);
                if (!etHal4.getText().toString().isEmpty()) {

                    h4 = Integer.parseInt(etHal4.getText().toString());
                    if (h4 != 0 && pages.size() < 4) {
                        pages.add(pages.size(), h4);

                        countPage = pages.size();

                        jmlHal = countPage;
                        tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                        totBiaya = (jmlHal) * 500;
                        tvTotalBiaya.setText(totBiaya + " Rupiah");


                    } else if (pages.size() > 3 && h4 == 0) {
                        pages.remove(pages.size() - 1);


                        countPage = pages.size();

                        jmlHal = countPage;
                        tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                        totBiaya = (jmlHal) * 500;
                        tvTotalBiaya.setText(totBiaya + " Rupiah");


                    }
                }
            }
        } else if (editable.hashCode() == etHal5.getText().hashCode()) {

            if(etHal5.getText().toString().equals("0") || etHal5.length() == 0){
                etHal6.setEnabled(false);
                // Field 5 removes above 4 entries and appends below 5.
                if(pages.size() > 4){
                    pages.remove(pages.size() - 1);

                    countPage = pages.size();

                    jmlHal = countPage;
                    tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                    totBiaya = (jmlHal) * 500;
                    tvTotalBiaya.setText(totBiaya + " Rupiah");
                }
            }else{
                etHal6.setEnabled(true);
                // No separate empty check here; the outer condition already sent empty text to the
                // clearing branch, so parseInt sees non-empty text.
                h5 = Integer.parseInt(etHal5.getText().toString());
                if (h5 != 0 && pages.size() < 5) {
                    pages.add(pages.size(), h5);

                    countPage = pages.size();

                    jmlHal = countPage;
                    tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                    totBiaya = (jmlHal) * 500;
                    tvTotalBiaya.setText(totBiaya + " Rupiah");


                } else if (pages.size() > 4 && h5 == 0) {
                    pages.remove(pages.size() - 1);


                    countPage = pages.size();

                    jmlHal = countPage;
                    tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                    totBiaya = (jmlHal) * 500;
                    tvTotalBiaya.setText(totBiaya + " Rupiah");


                }
            }

        } else if (editable.hashCode() == etHal6.getText().hashCode()) {

            if(etHal6.getText().toString().equals("0") || etHal6.length() == 0){
                etHal7.setEnabled(false);
                // Field 6 removes above 5 entries and appends below 6.
                if(pages.size() > 5){
                    pages.remove(pages.size() - 1);

                    countPage = pages.size();

                    jmlHal = countPage;
                    tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                    totBiaya = (jmlHal) * 500;
                    tvTotalBiaya.setText(totBiaya + " Rupiah");
                }
            }else{
                etHal7.setEnabled(true);

                if (!etHal6.getText().toString().isEmpty()) {

                    h6 = Integer.parseInt(etHal6.getText().toString());
                    if (h6 != 0 && pages.size() < 6) {
                        pages.add(pages.size(), h6);

                        countPage = pages.size();

                        jmlHal = countPage;
                        tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                        totBiaya = (jmlHal) * 500;
                        tvTotalBiaya.setText(totBiaya + " Rupiah");


                    } else if (pages.size() > 5 && h6 == 0) {
                        pages.remove(pages.size() - 1);


                        countPage = pages.size();

                        jmlHal = countPage;
                        tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                        totBiaya = (jmlHal) * 500;
                        tvTotalBiaya.setText(totBiaya + " Rupiah");


                    }
                }
            }

        } else if (editable.hashCode() == etHal7.getText().hashCode()) {

            if(etHal7.getText().toString().equals("0") || etHal7.length() == 0){
                etHal8.setEnabled(false);
                // Field 7 removes above 6 entries and appends below 7.
                if(pages.size() > 6){
                    pages.remove(pages.size() - 1);

                    countPage = pages.size();

                    jmlHal = countPage;
                    tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                    totBiaya = (jmlHal) * 500;
                    tvTotalBiaya.setText(totBiaya + " Rupiah");
                }
            }else{
                etHal8.setEnabled(true);
                if (!etHal7.getText().toString().isEmpty()) {
                    h7 = Integer.parseInt(etHal7.getText().toString());
                    if (h7 != 0 && pages.size() < 7) {
                        pages.add(pages.size(), h7);

                        countPage = pages.size();

                        jmlHal = countPage;
                        tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                        totBiaya = (jmlHal) * 500;
                        tvTotalBiaya.setText(totBiaya + " Rupiah");


                    } else if (pages.size() > 6 && h7 == 0) {
                        pages.remove(pages.size() - 1);


                        countPage = pages.size();

                        jmlHal = countPage;
                        tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                        totBiaya = (jmlHal) * 500;
                        tvTotalBiaya.setText(totBiaya + " Rupiah");


                    }
                }
            }

        } else if (editable.hashCode() == etHal8.getText().hashCode()) {

            if(etHal8.getText().toString().equals("0") || etHal8.length() == 0){
                etHal9.setEnabled(false);
                // Field 8 removes above 7 entries and appends below 8.
                if(pages.size() > 7){
                    pages.remove(pages.size() - 1);

                    countPage = pages.size();

                    jmlHal = countPage;
                    tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                    totBiaya = (jmlHal) * 500;
                    tvTotalBiaya.setText(totBiaya + " Rupiah");
                }
            }else{
                etHal9.setEnabled(true);
                if (!etHal8.getText().toString().isEmpty()) {

                    h8 = Integer.parseInt(etHal8.getText().toString());
                    if (h8 != 0 && pages.size() < 8) {
                        pages.add(pages.size(), h8);

                        countPage = pages.size();

                        jmlHal = countPage;
                        tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                        totBiaya = (jmlHal) * 500;
                        tvTotalBiaya.setText(totBiaya + " Rupiah");


                    } else if (pages.size() > 7 && h8 == 0) {
                        pages.remove(pages.size() - 1);


                        countPage = pages.size();

                        jmlHal = countPage;
                        tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                        totBiaya = (jmlHal) * 500;
                        tvTotalBiaya.setText(totBiaya + " Rupiah");


                    }
                }
            }
        } else if (editable.hashCode() == etHal9.getText().hashCode()) {

            if(etHal9.getText().toString().equals("0") || etHal9.length() == 0){
                etHal10.setEnabled(false);
                // Field 9 toggles the last field, etHal10, which has no successor of its own to
                // enable.
                if(pages.size() > 8){
                    pages.remove(pages.size() - 1);

                    countPage = pages.size();

                    jmlHal = countPage;
                    tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                    totBiaya = (jmlHal) * 500;
                    tvTotalBiaya.setText(totBiaya + " Rupiah");
                }
            }else{
                etHal10.setEnabled(true);
                if (!etHal9.getText().toString().isEmpty()) {

                    h9 = Integer.parseInt(etHal9.getText().toString());
                    if (h9 != 0 && pages.size() < 9) {
                        pages.add(pages.size(), h9);

                        countPage = pages.size();

                        jmlHal = countPage;
                        tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                        totBiaya = (jmlHal) * 500;
                        tvTotalBiaya.setText(totBiaya + " Rupiah");


                    } else if (pages.size() > 8 && h9 == 0) {
                        pages.remove(pages.size() - 1);


                        countPage = pages.size();

                        jmlHal = countPage;
                        tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                        totBiaya = (jmlHal) * 500;
                        tvTotalBiaya.setText(totBiaya + " Rupiah");


                    }
                }
            }

        } else if (editable.hashCode() == etHal10.getText().hashCode()) {

            // Field 10 has no next field to toggle, so its branch only adds or removes. Empty text
            // skips both, leaving pages and the labels unchanged.
            if (!etHal10.getText().toString().isEmpty()) {

                h10 = Integer.parseInt(etHal10.getText().toString());
                // The size check caps the list at ten entries, one per field.
                if (h10 != 0 && pages.size() < 10) {
                    pages.add(pages.size(), h10);

                    countPage = pages.size();

                    jmlHal = countPage;
                    tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                    totBiaya = (jmlHal) * 500;
                    tvTotalBiaya.setText(totBiaya + " Rupiah");


                } else if (pages.size() == 10 && (h10 == 0 || etHal10.length() == 0)) {
                    // Drops the tenth entry when the field's value parses to 0 while the list is
                    // full.
                    pages.remove(pages.size() - 1);


                    countPage = pages.size();

                    jmlHal = countPage;
                    tvJumlahHal.setText(jmlHal + " x 500 Rupiah");

                    totBiaya = (jmlHal) * 500;
                    tvTotalBiaya.setText(totBiaya + " Rupiah");


                }
            }

        }
    }
}

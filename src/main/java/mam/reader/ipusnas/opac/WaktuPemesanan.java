/*
 * Lets the user pick a request day of today, tomorrow or the day after, and shows the pickup and
 * return days that follow from it. onAttach must run before onCreateView, because it creates the
 * four Calendar fields and the app reference that month() logs through. onCreateView fills the
 * three date views and builds the three dialog labels. The date button opens a ListDialogFragment
 * over those labels, and the choice comes back through onListSelected, which recomputes
 * requestDate, takenDate and both displayed dates. A click on any other registered view, which is
 * only the next button, hands the stored strings to the hosting activity.
 */
package mam.reader.ipusnas.opac;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.ListDialogFragment;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class WaktuPemesanan extends Fragment implements View.OnClickListener, ListDialogFragment.ListDialogListener {

    /**
     * Host activity, taken from the attach context; a host that does not implement
     * WaktuPemesananListener makes onAttach throw ClassCastException.
     */
    WaktuPemesananListener listener;

    MocoButton btnSelanjutnya;
    AksaramayaApp app;
    MocoTextView tvTglPermohonan, tvTglPengambilan, tvTglPengembalian;
    /**
     * calTaken and calReturn are offsets from the current day, and calNow and calSelected are
     * scratch calendars that the date helpers replace with fresh instances.
     */
    Calendar calNow, calTaken, calReturn, calSelected;
    ImageButton ibTglPermohonan;
    /**
     * Both hold year-month-day strings with no zero padding, and they are written only as side
     * effects of getDateNow, getDatePengambilan and onListSelected.
     */
    String requestDate, takenDate;
    /**
     * Dialog labels for today, tomorrow and the day after; index 0 to 2 matches the dialog
     * position handed to onListSelected.
     */
    String[] date;
    /**
     * Last chosen dialog row, sent back to the dialog so it opens with that row preselected.
     */
    int selectedPosition = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        listener = (WaktuPemesananListener) context;
        app = (AksaramayaApp) getActivity().getApplication();

        calNow = Calendar.getInstance();
        calTaken = Calendar.getInstance();
        calReturn = Calendar.getInstance();
        calSelected = Calendar.getInstance();
    }

    /**
     * Builds the label for the current day and, as a side effect, resets requestDate to the
     * current day. The clear() has no lasting effect because calNow is replaced on the next line.
     */
    private String getDateNow()
    {
        calNow.clear();
        calNow = Calendar.getInstance();

        int dd = calNow.get(Calendar.DAY_OF_MONTH);
        int mm = calNow.get(Calendar.MONTH)+1;
        int yy = calNow.get(Calendar.YEAR);

        String date = getResources().getString(R.string.today)+", "+dd+" "+month(mm)+" "+yy;
        // With no padding, day 5 of month 3 ends in "-3-5", not "-03-05".
        requestDate = yy+"-"+mm+"-"+dd;

        return date;
    }

    /**
     * Same label format as getDateNow but one day ahead. Unlike getDateNow, it leaves requestDate
     * untouched.
     */
    private String getDateTomorrow()
    {
        calNow.clear();
        calNow = Calendar.getInstance();
        // Adding to DAY_OF_YEAR lets Calendar carry the change into month and year, so the last
        // day of a month or year rolls over correctly.
        calNow.add(Calendar.DAY_OF_YEAR, 1);

        int dd = calNow.get(Calendar.DAY_OF_MONTH);
        int mm = calNow.get(Calendar.MONTH)+1;
        int yy = calNow.get(Calendar.YEAR);

        String date = getResources().getString(R.string.tomorrow)+", "+dd+" "+month(mm)+" "+yy;

        return date;
    }

    private String getDateAfterTomorrow()
    {
        calNow.clear();
        calNow = Calendar.getInstance();
        calNow.add(Calendar.DAY_OF_YEAR, 2);

        int dd = calNow.get(Calendar.DAY_OF_MONTH);
        int mm = calNow.get(Calendar.MONTH)+1;
        int yy = calNow.get(Calendar.YEAR);

        String date = getResources().getString(R.string.day_after_tomorrow)+", "+dd+" "+month(mm)+" "+yy;

        return date;
    }

    /**
     * Formats calTaken for display and stores the same day in takenDate, so callers must move
     * calTaken before calling it.
     */
    private String getDatePengambilan()
    {
        int dd = calTaken.get(Calendar.DAY_OF_MONTH);
        int mm = calTaken.get(Calendar.MONTH)+1;
        int yy = calTaken.get(Calendar.YEAR);

        String date = dd+" "+month(mm)+" "+yy;
        takenDate = yy+"-"+mm+"-"+dd;

        return date;
    }

    /**
     * Display only: unlike getDatePengambilan, it stores no string for the return day.
     */
    private String getDatePengembalian()
    {
        int dd = calReturn.get(Calendar.DAY_OF_MONTH);
        int mm = calReturn.get(Calendar.MONTH)+1;
        int yy = calReturn.get(Calendar.YEAR);

        String date = dd+" "+month(mm)+" "+yy;

        return date;
    }

    /**
     * Maps a 1-based month, which is Calendar.MONTH plus 1 at every call site, to its localized
     * name; values outside 1 to 12 return null.
     */
    private String month(int mm)
    {
        String month = null;
        app.log(this, "month : "+mm);
        if (mm == 1)
            month = getResources().getString(R.string.january);
        else  if (mm == 2)
            month = getResources().getString(R.string.february);
        else  if (mm == 3)
            month = getResources().getString(R.string.march);
        else  if (mm == 4)
            month = getResources().getString(R.string.april);
        else  if (mm == 5)
            month = getResources().getString(R.string.may);
        else  if (mm == 6)
            month = getResources().getString(R.string.june);
        else  if (mm == 7)
            month = getResources().getString(R.string.july);
        else  if (mm == 8)
            month = getResources().getString(R.string.august);
        else  if (mm == 9)
            month = getResources().getString(R.string.september);
        else  if (mm == 10)
            month = getResources().getString(R.string.october);
        else  if (mm == 11)
            month = getResources().getString(R.string.november);
        else  if (mm == 12)
            month = getResources().getString(R.string.december);

        return month;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so layout parameters on the root element are not applied.
        View v = inflater.inflate(R.layout.waktu_pemesanan, null);

        btnSelanjutnya = (MocoButton)v.findViewById(R.id.waktu_pemesanan_btnSelanjutnya);
        btnSelanjutnya.setOnClickListener(this);

        tvTglPermohonan = (MocoTextView)v.findViewById(R.id.waktu_pemesanan_tvTglPermohonan);
        tvTglPengambilan = (MocoTextView)v.findViewById(R.id.waktu_pemesanan_tvTglPengambilan);
        tvTglPengembalian = (MocoTextView)v.findViewById(R.id.waktu_pemesanan_tvTglPengembalian);
        ibTglPermohonan = (ImageButton)v.findViewById(R.id.waktu_pemesanan_ibTglPermohonan);
        ibTglPermohonan.setOnClickListener(this);

        // Besides setting the label, this makes today the default requestDate.
        tvTglPermohonan.setText(getDateNow());

        // Both calendars were set to the current time in onAttach, so pickup starts one day ahead
        // and return three days ahead, matching position 0 in onListSelected.
        calTaken.add(Calendar.DAY_OF_YEAR, 1);
        calReturn.add(Calendar.DAY_OF_YEAR, 3);
        tvTglPengambilan.setText(getDatePengambilan());
        tvTglPengembalian.setText(getDatePengembalian());

        // Calling getDateNow again resets requestDate to today, which matches the default shown
        // above.
        date = new String[3];
        date[0] = getDateNow();
        date[1] = getDateTomorrow();
        date[2] = getDateAfterTomorrow();

        return v;
    }

    @Override
    public void onClick(View v) {

        // The date button opens the picker; the next button is the only other view registered
        // here, so it reaches the else branch.
        if (v == ibTglPermohonan)
            showDate();
        else  listener.OnNext(requestDate, takenDate, takenDate);
    }

    @Override
    public void onListSelected(int action, int courseLastSelectedPosition) {
        // The position indexes date directly, so it must be 0 to 2. In each branch, with p as the
        // position, the request day is today + p, pickup is today + p + 1 and return is today + p
        // + 3. For example, p = 1 gives +1, +2 and +4 days.
        selectedPosition = courseLastSelectedPosition;
        tvTglPermohonan.setText(date[selectedPosition]);

        if (courseLastSelectedPosition == 0)
        {
            calSelected.clear();
            calSelected = Calendar.getInstance();
            int dd = calSelected.get(Calendar.DAY_OF_MONTH);
            int mm = calSelected.get(Calendar.MONTH)+1;
            int yy = calSelected.get(Calendar.YEAR);
            requestDate = yy+"-"+mm+"-"+dd;

            // Fresh instances are taken instead of adding to the existing ones, so picking again
            // does not stack offsets from an earlier choice.
            calTaken.clear();
            calReturn.clear();
            calTaken = Calendar.getInstance();
            calReturn = Calendar.getInstance();
            calTaken.add(Calendar.DAY_OF_YEAR, 1);
            calReturn.add(Calendar.DAY_OF_YEAR, 3);
            tvTglPengambilan.setText(getDatePengambilan());
            tvTglPengembalian.setText(getDatePengembalian());
        }
        else if (courseLastSelectedPosition == 1)
        {
            calSelected.clear();
            calSelected = Calendar.getInstance();
            calSelected.add(Calendar.DAY_OF_YEAR, 1);
            int dd = calSelected.get(Calendar.DAY_OF_MONTH);
            int mm = calSelected.get(Calendar.MONTH)+1;
            int yy = calSelected.get(Calendar.YEAR);
            requestDate = yy+"-"+mm+"-"+dd;

            calTaken.clear();
            calReturn.clear();
            calTaken = Calendar.getInstance();
            calReturn = Calendar.getInstance();
            calTaken.add(Calendar.DAY_OF_YEAR, 2);
            calReturn.add(Calendar.DAY_OF_YEAR, 4);
            tvTglPengambilan.setText(getDatePengambilan());
            tvTglPengembalian.setText(getDatePengembalian());
        }
        else if (courseLastSelectedPosition == 2)
        {
            calSelected.clear();
            calSelected = Calendar.getInstance();
            calSelected.add(Calendar.DAY_OF_YEAR, 2);
            int dd = calSelected.get(Calendar.DAY_OF_MONTH);
            int mm = calSelected.get(Calendar.MONTH)+1;
            int yy = calSelected.get(Calendar.YEAR);
            requestDate = yy+"-"+mm+"-"+dd;

            calTaken.clear();
            calReturn.clear();
            calTaken = Calendar.getInstance();
            calReturn = Calendar.getInstance();
            calTaken.add(Calendar.DAY_OF_YEAR, 3);
            calReturn.add(Calendar.DAY_OF_YEAR, 5);
            tvTglPengambilan.setText(getDatePengambilan());
            tvTglPengembalian.setText(getDatePengembalian());
        }
    }

    /**
     * Copies the three labels into the list the dialog expects. Action 1 is echoed back as the
     * action argument of onListSelected.
     */
    private void showDate()
    {
        ArrayList<String> courseItems = new ArrayList<String>();

        for (int i=0; i<date.length; i++)
            courseItems.add(i, date[i]);

        ListDialogFragment d = new ListDialogFragment();
        Bundle bu = new Bundle();
        bu.putInt(ListDialogFragment.ACTION, 1);
        bu.putString(ListDialogFragment.TITLE, getResources().getString(R.string.request_date));
        bu.putStringArrayList(ListDialogFragment.ITEMS, courseItems);
        bu.putInt(ListDialogFragment.SELECTED_POSITION, selectedPosition);
        d.setArguments(bu);
        d.setListener(this);
        d.show(getChildFragmentManager(), "waktu-permohonan");
    }

    /**
     * Implemented by the host activity. OnNext receives the stored year-month-day strings.
     */
    public interface WaktuPemesananListener
    {
        void OnNext(String requestDate, String takenDate, String returnDate);
    }
}

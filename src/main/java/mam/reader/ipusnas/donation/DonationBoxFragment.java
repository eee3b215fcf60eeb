/*
 * Shows a donation's books, its total cost and a spinner of payment methods, then passes the
 * chosen method back to the host activity. The host must implement DonationBoxFragmentListener,
 * and the fragment's arguments must carry a "donation" parcelable before the view is built. The
 * spinner holds one placeholder entry followed by the donation's payment methods in list order.
 * Spinner position minus one therefore indexes donation.getPayments() directly.
 */
package mam.reader.ipusnas.donation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.donation.Donation;
import mam.reader.ipusnas.model.donation.DonationBook;
import mam.reader.ipusnas.model.donation.DonationPaymentMethod;
import mam.reader.ipusnas.util.Rupiah;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class DonationBoxFragment extends Fragment implements View.OnClickListener {

    /**
     * The host activity implements this; it is called only when the order button is pressed with a
     * real payment method selected.
     */
    public interface DonationBoxFragmentListener {
        void onOrderDonation(Donation donation, DonationPaymentMethod payment);
    }

    AksaramayaApp app;
    Donation donation;
    ListView lvBooks;
    DonationBookAdapter adapter;
    MocoTextView tvTotalDonation;
    Spinner spinPayment;
    MocoButton btnOrder;

    DonationBoxFragmentListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity to reach the application object used later for toasts.
        app = (AksaramayaApp) ((Activity)context).getApplication();
        // The host must implement the listener, or this cast throws ClassCastException when the
        // fragment attaches.
        listener = (DonationBoxFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The donation is read from the arguments under key "donation", so the caller must set the
        // arguments before the view is created.
        donation = getArguments().getParcelable("donation");
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.donation_box_fragment, null);

        lvBooks = (ListView)view.findViewById(R.id.donation_box_fragment_lvBooks);
        View header = LayoutInflater.from(getActivity()).inflate(
                R.layout.donation_box_fragment_header, null);
        // The header scrolls with the book rows as the list's first item.
        lvBooks.addHeaderView(header);

        tvTotalDonation = (MocoTextView) view.findViewById(R.id.donation_box_fragment_tvTotal);
        spinPayment = (Spinner) view.findViewById(R.id.donation_box_fragment_spinPayment);
        btnOrder = (MocoButton) view.findViewById(R.id.donation_box_fragment_btnOrder);

        tvTotalDonation.setText(Rupiah.parse(donation.getTotalCost()));

        // A null or empty payment list leaves the spinner without an adapter.
        if (donation.getPayments() != null && donation.getPayments().size() > 0) {
            int i = 1;
            // The array is one longer than the payment list so that slot 0 can hold the
            // placeholder; with 2 methods it becomes [placeholder, first, second].
            String[] payments = new String[donation.getPayments().size() + 1];
            payments[0] = "Pilih metode transaksi";
            for (DonationPaymentMethod pay: donation.getPayments()) {
                payments[i] = pay.getName();
                i++;
            }

            ArrayAdapter spinAdapter = new ArrayAdapter(getContext(), R.layout.simple_text, R.id.simple_text_text, payments);
            spinPayment.setAdapter(spinAdapter);

        }

        // When there are no books, the list gets no adapter and the adapter field stays null.
        if (donation.getBooks() != null && donation.getBooks().size() > 0) {
            adapter = new DonationBookAdapter(getActivity(), R.layout.donation_book_adapter);
            for (DonationBook book: donation.getBooks()) {
                adapter.add(book);
            }

            lvBooks.setAdapter(adapter);
        }

        btnOrder.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == btnOrder) {
            // position 0 is the "choose a method" placeholder, so payments are shifted by one
            if (spinPayment.getSelectedItemPosition() <= 0) {
                app.shortToast("Anda belum memilih metode transaksi");
            } else {
                // Position 2 selects getPayments().get(1), the second method, because of the
                // placeholder at 0.
                listener.onOrderDonation(donation, donation.getPayments().get(spinPayment.getSelectedItemPosition() - 1));
            }
        }
    }

    /**
     * Takes a book row out of the displayed list through the adapter, which exists only when the
     * donation had books.
     */
    public void remove(DonationBook book) {
        adapter.remove(book);
    }
}

/*
 * Renders DonationBook rows, reusing views through a tag-stored Holder. The layout resource
 * decides which views exist, and each binding step is skipped when its view is missing. Only the
 * donation_book_adapter layout casts the context to DonationBookAdapterListener; the edit and
 * delete buttons forward their row's book to that listener.
 */
package mam.reader.ipusnas.donation;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.donation.DonationBook;
import mam.reader.ipusnas.util.Rupiah;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class DonationBookAdapter extends ArrayAdapter<DonationBook> {
    
    class Holder {
        MocoTextView tvTitle;
        MocoTextView tvAuthor;
        MocoTextView tvCopyQty;
        MocoTextView tvTotal;
        MocoTextView tvToEpustaka;
        ImageView ivCover;
        MocoButton btnEdit, btnDelete;
    }
    
    
    int res;
    AksaramayaApp app;
    DonationBookAdapterListener listener;
    Holder holder;
    
    public DonationBookAdapter(Context context, int resource) {
        super(context, resource);
        // The context must be an Activity whose application is AksaramayaApp, or this cast fails.
        app = (AksaramayaApp) ((Activity)context).getApplication();
        res = resource;
        
        // With any other layout the listener stays null.
        if (res == R.layout.donation_book_adapter) {
            listener = (DonationBookAdapterListener) context;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is built only for freshly inflated rows; recycled rows bring theirs back
        // through the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(res, null);
            holder = new Holder();
            holder.ivCover = (ImageView) convertView.findViewById(R.id.donation_book_adapterivCover);
            holder.tvTitle = (MocoTextView) convertView.findViewById(R.id.donation_book_adapter_tvBookTitle);
            holder.tvAuthor = (MocoTextView) convertView.findViewById(R.id.donation_book_adapter_tvAuthor);
            holder.tvCopyQty = (MocoTextView) convertView.findViewById(R.id.donation_book_adapter_tvCopyQty);
            holder.tvTotal = (MocoTextView) convertView.findViewById(R.id.donation_book_adapter_tvTotal);
            holder.tvToEpustaka = (MocoTextView) convertView.findViewById(R.id.donation_book_adapter_tvToEpustaka);

            holder.btnEdit = (MocoButton) convertView.findViewById(R.id.donation_book_adapter_btnEdit);
            holder.btnDelete = (MocoButton) convertView.findViewById(R.id.donation_book_adapter_btnDelete);
            
            convertView.setTag(holder);
        }
        
        // The shared holder field is re-read from the tag on every call, so it always belongs to
        // the row being bound.
        holder = (Holder) convertView.getTag();
        
        final DonationBook dBook = getItem(position);
        
        if (holder.ivCover != null) {
            app.getUniversalImageLoader().displayImage(dBook.getCover(), holder.ivCover, app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER), app.getFirstAnimationDisplay());
        }
        
        holder.tvTitle.setText(dBook.getTitle());
        
        if (holder.tvAuthor != null) {
            holder.tvAuthor.setText(dBook.getAuthors());
        }
        
        if (holder.tvCopyQty != null) {
            // The main layout ends the line with " = " before the separate total; e.g. qty 2 at
            // 30000 shows "2 Copy x 30000 = " and a total of Rupiah.parse(60000).
            if (res == R.layout.donation_book_adapter) {
                holder.tvCopyQty.setText(dBook.getQty() + " Copy x " + dBook.getPrice() + " = ");
            } else {
                holder.tvCopyQty.setText(dBook.getQty() + " Copy x " + dBook.getPrice());
            }
        }
        
        if (holder.tvTotal != null) {
            holder.tvTotal.setText(Rupiah.parse(dBook.getQty() * dBook.getPrice()));
        }
        
        if (holder.tvToEpustaka != null) {
            holder.tvToEpustaka.setText("To " + dBook.getToEpustaka());
        }
        
        if (holder.btnEdit != null) {
            // The listener is replaced on every bind so a recycled row reports the book now at its
            // position, not the one it showed before.
            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onEdit(dBook);
                }
            });
        }
        
        if (holder.btnDelete != null) {
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDelete(dBook);
                }
            });
        }
        
        return convertView;
    }

    public static interface DonationBookAdapterListener {
        public void onEdit(DonationBook dBook);
        public void onDelete(DonationBook dBook);
    }
}

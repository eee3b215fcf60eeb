/*
 * Displays table-of-contents entries as rows with a title and a one-based page number. Tapping a
 * row sends the entry's zero-based page to a listener set through setListener. Each holder picks
 * its text colours from Global.dark_mode when it is created.
 */
package com.radaee.reader.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.radaee.pdf.Global;
import com.radaee.reader.Model.Toc;
import com.radaee.viewlib.R;

import java.util.List;

public class TocAdapter extends RecyclerView.Adapter<TocAdapter.TocHolder> {
    /**
     * Set through setListener and called on each row tap with the zero-based page.
     */
    TOCListener tocListener;

    List<Toc> tocs;
    Context context;

    public TocAdapter(Context context, List<Toc> tocs) {
        this.context = context;
        this.tocs = tocs;
    }

    @NonNull
    @Override
    public TocHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.toc_item, parent, false);

        return new TocHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TocHolder holder, int position) {
        Toc tOC = tocs.get(position);
        holder.tvToc.setText(tOC.getTitle());
        // The leading space and the +1 make page 0 display as " 1".
        holder.tvPage.setText(" " + (tOC.getPage() + 1));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the stored zero-based page, so the receiver gets 0 for the row labelled "
                // 1".
                tocListener.tocSelected(tOC.getPage());
            }
        });
    }

    @Override
    public int getItemCount() {
        return tocs.size();
    }

    public void setListener(TOCListener tocListener) {
        this.tocListener = tocListener;
    }

    public interface TOCListener {
        void tocSelected(int page);
    }

    /**
     * Finds the two text views once per inflated row and colours them, so binding only sets text.
     */
    class TocHolder extends RecyclerView.ViewHolder {

        TextView tvToc, tvPage;

        public TocHolder(@NonNull View itemView) {
            super(itemView);
            tvToc = itemView.findViewById(R.id.toc_item_tvToc);
            tvPage = itemView.findViewById(R.id.toc_item_tvPage);

            // The colour is read only at holder creation; rows created before Global.dark_mode
            // changes keep their old colour until they are recreated.
            if (Global.dark_mode){
                tvToc.setTextColor(Color.WHITE);
                tvPage.setTextColor(Color.WHITE);
            } else {
                tvToc.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.pdfColorText));
                tvPage.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.pdfColorText));
            }
        }
    }
}

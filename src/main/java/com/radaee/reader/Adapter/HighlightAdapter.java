/*
 * Lists highlight annotations in a RecyclerView with their page, text, optional note and a style
 * that depends on the annotation type. Type 0 takes its background from one of four colour
 * resources picked by getColor. Type 1 is underlined, type 2 is struck through, and any other type
 * falls back to yellow. Tapping the row sends the page to the callback, and tapping the edit icon
 * sends the page, index, notes and adapter position so the caller can edit the note.
 */
package com.radaee.reader.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.radaee.reader.Model.Highlight;
import com.radaee.viewlib.R;

import java.util.List;

public class HighlightAdapter extends RecyclerView.Adapter<HighlightAdapter.HighlightHolder> {

    /**
     * Set through setListener and called from both click handlers built in onBindViewHolder.
     */
    HighligthtAdapterCallback listener;
    Context context;
    List<Highlight> highlightList;

    public HighlightAdapter(Context context, List<Highlight> highlightList) {
        this.context = context;
        this.highlightList = highlightList;
    }

    @NonNull
    @Override
    public HighlightHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.highlight_item, parent, false);
        return new HighlightHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HighlightHolder holder, int position) {
        Highlight highlight = highlightList.get(position);
        // Shows the zero-based page as one-based, e.g. page 4 displays as "5".
        int indexPage = highlight.getPage()+1;
        holder.tvPage.setText(indexPage+"");
        // A null note hides the note view entirely, so a row takes no space for an absent note; an
        // empty string stays visible.
        if (highlight.getNotes() != null) {
            holder.tvNote.setText(highlight.getNotes());
            holder.tvNote.setVisibility(View.VISIBLE);
        } else {
            holder.tvNote.setVisibility(View.GONE);
        }

        // recycled views may still carry the strike-through of a previous item
        holder.tvText.setPaintFlags(holder.tvText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // Type 0 maps colour 0 to yellow, 1 to green and 2 to magenta, and any other value,
        // negatives included, to purple.
        if (highlight.getType() == 0) {
            if(highlight.getColor() == 0){
                holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.pdfColorYellow));
                holder.tvText.setText(highlight.getText());
            } else if(highlight.getColor() == 1){
                holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.pdfColorGreen));
                holder.tvText.setText(highlight.getText());
            } else if(highlight.getColor() == 2){
                holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.pdfColorMagenta));
                holder.tvText.setText(highlight.getText());
            } else {
                holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.pdfColorPurple));
                holder.tvText.setText(highlight.getText());
            }
        } else if (highlight.getType() == 1){
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.pdfColorTertiary));
            // The span covers the whole text, from index 0 to its length, so all of it is
            // underlined.
            SpannableString spanString = new SpannableString(highlight.getText());
            spanString.setSpan(new UnderlineSpan(), 0, highlight.getText().length(), 0);
            holder.tvText.setText(spanString);
        } else if (highlight.getType() == 2){
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.pdfColorTertiary));
            holder.tvText.setText(highlight.getText());
            // The flag is ORed onto flags that were just cleared above, so only type 2 rows end up
            // struck through.
            holder.tvText.setPaintFlags(holder.tvText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Any type other than 0, 1 or 2 is drawn like a plain yellow highlight.
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.pdfColorYellow));
            holder.tvText.setText(highlight.getText());
        }

        // The position captured here is the one at bind time; it is passed back so the caller can
        // update that row after editing.
        holder.ivEditNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.editHighlight(highlight.getPage(), highlight.getIndexInPage(), highlight.getNotes(), position);
            }
        });

        // Tapping anywhere on the container sends only the zero-based page.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.highlightSelected(highlight.getPage());
            }
        });
    }

    @Override
    public int getItemCount() {
        return highlightList.size();
    }

    public void setListener(HighligthtAdapterCallback listener) {
        this.listener = listener;
    }

    /**
     * highlightSelected receives a page number despite its parameter name; editHighlight gets the
     * page, the index within the page, the current notes (possibly null) and the adapter position.
     */
    public interface HighligthtAdapterCallback {
        void highlightSelected(int tocIndex);
        void deleteHighlight(int page, int index, int bookmarkId, int inkId, int position);
        void editHighlight(int page, int index, String notes, int position);
    }

    /**
     * Holds the row's views, found once when the row is inflated.
     */
    class HighlightHolder extends RecyclerView.ViewHolder {
        TextView tvText, tvPage, tvNote;
        View container;
        ImageView ivDeleteNote, ivEditNote;

        public HighlightHolder(@NonNull View itemView) {
            super(itemView);
            tvText = itemView.findViewById(R.id.highlight_item_tvText);
            tvPage = itemView.findViewById(R.id.highlight_item_tvPage);
            tvNote = itemView.findViewById(R.id.highlight_item_tvNote);
            ivEditNote = itemView.findViewById(R.id.highlight_item_ivEditNote);
            container = itemView.findViewById(R.id.highlight_item_container);
        }
    }
}

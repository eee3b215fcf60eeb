/*
 * Lists bookmarks in a RecyclerView, showing each bookmark's label text, title and page number.
 * When an item is tapped, the bookmark's zero-based page goes to a listener set through
 * setListener. Text colours are fixed once per view holder from Global.dark_mode, so recycled rows
 * keep the colour chosen when they were created. The adapter reads from the caller's list and
 * holds no copy of it.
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
import com.radaee.util.BookmarkHandler;
import com.radaee.viewlib.R;

import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkHolder> {
    /**
     * Assigned by setListener and called on every item tap; it has to be set before the user can
     * tap a row.
     */
    BookmarkListener bookmarkListener;

    List<BookmarkHandler.Bookmark> bookmarks;
    Context context;

    public BookmarkAdapter(Context context, List<BookmarkHandler.Bookmark> bookmarks) {
        this.context = context;
        this.bookmarks = bookmarks;
    }

    @NonNull
    @Override
    public BookmarkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.bookmarks_item, parent, false);
        return new BookmarkHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkHolder holder, int position) {
        BookmarkHandler.Bookmark bookmark = bookmarks.get(position);
        // A bookmark with no label leaves both text views with whatever a recycled holder last
        // showed; only the page is always rewritten.
        if (bookmark.bmLabel!= null) {
            holder.tvBmkName.setText(trimFirstWord(bookmark.bmLabel.desc));
            holder.tvTitle.setText(bookmark.bmLabel.title);
        }
        // Pages are stored zero-based and shown one-based, so page 0 displays as "1".
        holder.tvPage.setText(""+(bookmark.page+1));
        // The listener gets the raw zero-based page, not the displayed number.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookmarkListener.bookmarkSelected(bookmark.page);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    public void setListener(BookmarkListener listener) {
        bookmarkListener = listener;
    }

    /**
     * Looks up the three text views once per inflated row and applies the theme colour, so binding
     * only has to set text.
     */
    class BookmarkHolder extends RecyclerView.ViewHolder {
        TextView tvBmkName, tvTitle, tvPage;

        public BookmarkHolder(@NonNull View itemView) {
            super(itemView);
            tvBmkName = itemView.findViewById(R.id.bookmarks_item_tvBookmarks);
            tvTitle = itemView.findViewById(R.id.bookmarks_item_tvTitle);
            tvPage = itemView.findViewById(R.id.bookmarks_item_tvPage);

            // Dark mode uses plain white; otherwise the colour comes from the pdfColorText
            // resource.
            if (Global.dark_mode){
                tvBmkName.setTextColor(Color.WHITE);
                tvTitle.setTextColor(Color.WHITE);
                tvPage.setTextColor(Color.WHITE);
            } else {
                tvBmkName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.pdfColorText));
                tvTitle.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.pdfColorText));
                tvPage.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.pdfColorText));
            }
        }
    }

    /** Drops the first line and joins the remaining lines with spaces. **/
    String trimFirstWord(String s) {
        // The split limit of 2 keeps every line after the first together: "A\r\nB\nC" gives
        // "B\nC", which becomes "B C"; text with no line break becomes "".
        String[] lines = s.split("\\r?\\n", 2);
        s = lines.length > 1 ? lines[1] : "";
        return s.replaceAll("\\r?\\n", " ");
    }

    /**
     * Receives the zero-based page of the tapped bookmark.
     */
    public interface BookmarkListener {
        void bookmarkSelected(int pageNo);
    }
}

/*
 * Shows a book's cover, title and authors together with either its synopsis or, for a
 * recommendation, the sender's quoted message and the list of recipients. onCreate copies
 * whichever intent extras are present into fields and fills in a missing extension from the cover
 * URL. initView then fills the views once from those fields. The click handlers back,
 * showBookDetail and showUser read the same fields later, and a choice made in the dialog that
 * showUser opens comes back through onListSelected as an index into the same recipients list.
 */
package mam.reader.ipusnas.bookdetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.ListDialogFragment;
import mam.reader.ipusnas.model.author.Author;
import mam.reader.ipusnas.model.notification.Notification;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.view.MocoTextView;

public class SynopsisActivity extends FragmentActivity implements ListDialogFragment.ListDialogListener {
    AksaramayaApp app;
    Context mContext;
    String extension;
    Bitmap cover;
    String coverUrl;
    long bookId;
    String title, desc;
    ArrayList<Author> authors;
    String authorNames;
    /**
     * Starts as an empty string rather than null so the equals and equalsIgnoreCase calls in
     * initView work when the intent carries no "actionType" extra.
     */
    String actionType = "";
    String message;
    ArrayList<User> recipients;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.synopsis);

        app = (AksaramayaApp) getApplication();
        mContext = this;

        // Each extra is read only if its key is present, so a missing key leaves the field at its
        // default: null for objects, 0 for bookId and "" for actionType.
        if (getIntent().hasExtra("actionType"))
            actionType = getIntent().getStringExtra("actionType");
        if (getIntent().hasExtra("cover"))
            cover = getIntent().getParcelableExtra("cover");
        if (getIntent().hasExtra("bookId"))
            bookId =  getIntent().getLongExtra("bookId", 0);
        if (getIntent().hasExtra("title"))
            title =  getIntent().getStringExtra("title");
        if (getIntent().hasExtra("desc"))
            desc =  getIntent().getStringExtra("desc");
        if (getIntent().hasExtra("extension"))
            extension =  getIntent().getStringExtra("extension");
        if (getIntent().hasExtra("coverUrl"))
            coverUrl =  getIntent().getStringExtra("coverUrl");
        if (getIntent().hasExtra("authors"))
            authors =  getIntent().getParcelableArrayListExtra("authors");
        if (getIntent().hasExtra("authorNames"))
            authorNames =  getIntent().getStringExtra("authorNames");
        if (getIntent().hasExtra("message"))
            message = getIntent().getStringExtra("message");
        if (getIntent().hasExtra("recipients"))
            recipients = getIntent().getParcelableArrayListExtra("recipients");

        app.log(this, "receipients : " + recipients);
        app.log(this, "message : " + message);
        // The extension is guessed only when a cover URL came in without an extension. A URL
        // containing "book" anywhere, such as ".../book/12.jpg", gives "pdf", and any other URL
        // gives "mp4". The result is what showBookDetail passes to openBookDetail.
        if (coverUrl != null && extension == null) {
            if (coverUrl.contains("book"))
                extension = "pdf";
            else
                extension = "mp4";
        }

        // Runs after every field is set, because initView reads the fields once and nothing
        // refreshes the views afterwards.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen name is built by string concatenation, so a missing title is reported as
        // "Book.FullSynopsis.null".
        app.reportScreen("Book.FullSynopsis."+title);
    }

    void initView() {
        ImageView ivCover =  (ImageView) findViewById(R.id.synopsis_ivCover);
        MocoTextView tvHeader = (MocoTextView) findViewById(R.id.synopsis_tvHeader);
        MocoTextView tvTitle = (MocoTextView) findViewById(R.id.synopsis_tvTitle);
        MocoTextView tvAuthor = (MocoTextView) findViewById(R.id.synopsis_tvAuthor);
        MocoTextView tvDescription = (MocoTextView) findViewById(R.id.synopsis_tvDescription);
        View panelRecipients = findViewById(R.id.synopsis_panel_recipients);
        MocoTextView tvRecipients = (MocoTextView) findViewById(R.id.synopsis_tvRecipients);

        if (actionType.equals(Notification.TYPE_RECOMMEND))
            tvHeader.setText(getResources().getString(R.string.book_recommendation));
        else
            tvHeader.setText(getResources().getString(R.string.sinopsis));

        //load cover
        if (cover != null) {
            // A bitmap passed in the intent takes priority. Otherwise the app's image loader
            // fetches coverUrl with the book-cover display options.
            ivCover.setImageBitmap(cover);
        }
        else {
            app.getUniversalImageLoader().displayImage(coverUrl, ivCover, app.getSimpleDisplayOption(app.BOOK_COVER), app.getFirstAnimationDisplay());
        }

        tvTitle.setText(title);

        // A single author is set directly. Several authors are appended with ", " between them, so
        // A, B and C become "A, B, C". append adds to whatever text the view already holds. An
        // absent or empty list falls back to the authorNames string.
        if (authors != null && authors.size() > 0) {
            if (authors.size() == 1) {
                tvAuthor.setText(authors.get(0).getName());
            }
            else {
                for (int i=0; i<authors.size(); i++) {
                    if (i == authors.size()-1)
                        tvAuthor.append(authors.get(i).getName());
                    else
                        tvAuthor.append(authors.get(i).getName()+", ");
                }
            }
        }
        else {
            tvAuthor.setText(authorNames);
        }

        // Recommendations show the sender's message in double quotes. Other screens render desc as
        // HTML, or show the no-description string when desc is null.
        if (actionType.equals(Notification.TYPE_RECOMMEND)) {
            tvDescription.setText("\"" + message + "\"");
        }
        else {
                if (desc != null)
                     tvDescription.setText(Html.fromHtml(desc));
                else
                    tvDescription.setText(getResources().getString(R.string.no_description));
        }

        // The recipients panel is shown only for recommendations. Names are joined the same way as
        // the authors, and an absent or empty list shows the no-other-receiver string.
        if (actionType.equalsIgnoreCase(Notification.TYPE_RECOMMEND)) {
            panelRecipients.setVisibility(View.VISIBLE);

            if (recipients != null && recipients.size() > 0) {
                if (recipients.size() == 1) {
                    tvRecipients.setText(recipients.get(0).getName());
                } else {
                    for (int i = 0; i < recipients.size(); i++) {
                        if (i == recipients.size() - 1)
                            tvRecipients.append(recipients.get(i).getName());
                        else
                            tvRecipients.append(recipients.get(i).getName() + ", ");
                    }
                }
            }
            else {
                tvRecipients.setText(getResources().getString(R.string.no_other_receiver));
            }
        }
        else {
            panelRecipients.setVisibility(View.GONE);
        }
    }

    public void back(View v) {
        finish();
    }

    /**
     * Finishes after opening the detail screen so this synopsis screen is not left behind it.
     */
    public void showBookDetail(View v) {
        app.openBookDetail(this, bookId, extension, false, BookDetail.FROM_SEARCH_PAGE);
        finish();
    }

    /**
     * Does nothing when recipients is null. One recipient opens that user's profile directly. With
     * more than one, a dialog lists the names in the same order as recipients, so the index that
     * onListSelected receives maps back to the same user.
     */
    public void showUser(View v) {
        if (recipients != null) {
            if (recipients.size() == 1)
                app.openUserDetail(this, recipients.get(0));
            else {
                ListDialogFragment d = new ListDialogFragment();
                d.setListener(this);
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.select_user));
                ArrayList<String> categories = new ArrayList<>();
                int num = 0;
                for (User bean : recipients) {
                    // num always equals the list's current size, so each name is inserted at the
                    // end.
                    categories.add(num++, bean.getName());
                }
                bundle.putStringArrayList("items", categories);
                d.setArguments(bundle);
                d.show(getSupportFragmentManager(), "userChoices");
            }
        }
    }

    @Override
    public void onListSelected(int type, int which) {
        // which is a position in the dialog list built by showUser, so it indexes recipients
        // directly. The type argument is not used.
        app.openUserDetail(this, recipients.get(which));
        finish();
    }
}

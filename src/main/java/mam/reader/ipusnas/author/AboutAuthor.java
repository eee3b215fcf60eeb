/*
 * Shows an author's name, HTML-formatted about text and photo, all read from the launching
 * intent's extras under the keys photo, author and user. The extras bundle and the author must be
 * present; user is only used when no photo bitmap was passed.
 */
package mam.reader.ipusnas.author;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.author.Author;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.view.MocoTextView;

public class AboutAuthor extends Activity {
	ImageView ivPhoto;
	MocoTextView tvAuthorName, tvAbout;
	Author author;
	AksaramayaApp app;
	Bitmap photo;
	Activity mActivity;
	User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_author);
		
		app = (AksaramayaApp) getApplication();
		mActivity = this;
		
		photo = getIntent().getExtras().getParcelable("photo");
		author = (Author) getIntent().getExtras().getParcelable("author");
		user = (User) getIntent().getExtras().getParcelable("user");
		
		initView();
		setContent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen name to the app each time the activity resumes.
		app.reportScreen("Author.About");
	}
	
	void initView() {
		ivPhoto = (ImageView) findViewById(R.id.about_author_ivPhoto);
		tvAuthorName = (MocoTextView) findViewById(R.id.about_author_tvName);
		tvAbout = (MocoTextView) findViewById(R.id.about_author_tvDescription);
	}
	
	@SuppressWarnings("deprecation")
	void setContent() {
		tvAuthorName.setText(author.getName());
		tvAbout.setText(Html.fromHtml(author.getAbout()));
		
		// A passed bitmap wins; otherwise the user's avatar URL is loaded through the app's image
		// loader, and with neither the image view keeps what the layout gives it.
		if (photo != null) {
			ivPhoto.setImageBitmap(photo);
		} else {
			if (user.getAvatar() != null && user.getAvatar().length() > 0) {
				app.getUniversalImageLoader().displayImage(user.getAvatar(), ivPhoto, app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR), app.getFirstAnimationDisplay());
			}
		}
	}
	
	public void back(View v) {
		finish();
	}
}

/*
 * Shows a read-only profile screen for a user: name, an optional badge, the about text and a
 * photo, all taken from intent extras. onCreate reads the extras, binds the views and then fills
 * them, and the back handler just finishes the activity.
 */
package mam.reader.ipusnas.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.user.Badge;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.view.MocoTextView;

public class Interest extends Activity {
	AksaramayaApp app;
	Activity mActivity;

	ImageView ivPhoto, ivBadge;
	MocoTextView tvAuthorName, tvBadge, tvAbout;

	Bitmap photo;
	User user;
	Badge badge;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest);
		app = (AksaramayaApp)getApplication();
		mActivity = this;
		// The extras bundle and the "user" parcelable must be present. Photo and badge may be
		// absent, and setContent checks both for null.
		photo = (Bitmap)getIntent().getExtras().getParcelable("photo");
		user  = (User)getIntent().getExtras().getParcelable("user");
		badge = (Badge)getIntent().getExtras().getParcelable("badge");
		
		initView();
		setContent();
	}
	
	@Override
	protected void onResume () {
		super.onResume();
		app.reportScreen("People.Bio");
	}
	
	void initView() {
		ivPhoto = (ImageView)findViewById(R.id.interest_ivPhoto);
		tvAuthorName = (MocoTextView)findViewById(R.id.interest_tvName);
		
		ivBadge = (ImageView)findViewById(R.id.interest_ivBadge);
		tvBadge = (MocoTextView)findViewById(R.id.interest_tvBadge);
		
		tvAbout = (MocoTextView)findViewById(R.id.interest_tvDescription);
	}
	
	void setContent() {
		tvAuthorName.setText(user.getName());
		
		if (badge != null) {
			// The app's image loader fetches the icon asynchronously. Without a badge, the badge
			// views keep their layout defaults.
			app.getUniversalImageLoader().displayImage(badge.getIcon(), ivBadge, app.getSimpleDisplayOption(AksaramayaApp.USER_BADGE), app.getFirstAnimationDisplay());
			tvBadge.setText(badge.getName());
		}

		// Missing or empty about text shows the no_description string instead.
		if (user.getAbout() == null || user.getAbout().length() == 0) tvAbout.setText(getString(R.string.no_description));
		else tvAbout.setText(user.getAbout());

		// A bitmap passed by the caller takes priority over loading the avatar URL. With neither,
		// the photo view is left unchanged.
		if (photo != null) {
			ivPhoto.setImageBitmap(photo);
		} else if (user.getAvatar() !=  null && user.getAvatar().length() > 0) {
			app.getUniversalImageLoader().displayImage(user.getAvatar(), ivPhoto, app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR), app.getFirstAnimationDisplay());
		}
		
	}
	
	public void back(View v) {
		finish();
	}
	

}

/*
 * Fragment that shows the name and HTML description of a user or an author, chosen by the
 * "loadwhat" argument. It turns long vertical swipes on its scroll view into callbacks to the host
 * activity, which must implement UserAboutListener. setBadges and setAbout let the host update the
 * text once the view exists.
 */
package mam.reader.ipusnas.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.author.Author;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.view.MocoTextView;

public class UserAbout extends Fragment implements View.OnTouchListener {
	/**
	 * Values for the "loadwhat" argument. Any value other than LOAD_USER takes the author branch.
	 */
	public static int LOAD_USER = 1, LOAD_AUTHOR = 2;
	AksaramayaApp app;
	View layout;
	
	MocoTextView tvName, tvDesc, tvBadge;
	ScrollView scroll;
	/**
	 * Y positions from the last down and up touch events, compared to detect a swipe.
	 */
	float yStart, yEnd;
	
	UserAboutListener listener;
	
	int loadWhat;
	
	public interface UserAboutListener {
		public void onScrollUpFromAbout();
		public void onScrollDownFromAbout();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (AksaramayaApp)activity.getApplication();
		listener = (UserAboutListener)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = LayoutInflater.from(getActivity()).inflate(R.layout.user_about, null);
		
		String desc, avatar, name; 
		
		// A missing argument bundle, or a missing "user" or "author" parcelable, causes a
		// NullPointerException here or just below.
		if ((loadWhat = getArguments().getInt("loadwhat")) == LOAD_USER) {
			User user = (User)getArguments().getParcelable("user");
			avatar 		= user.getAvatar();
			name 			= user.getName();
			desc 	  	= user.getAbout();
		} else {
			Author author = (Author)getArguments().getParcelable("author");
			
			avatar 				= author.getAvatar();
			name 					= author.getName();
			desc 					= author.getAbout();
		}
		
		
		scroll = (ScrollView)layout.findViewById(R.id.user_about_Scroll);
		
		tvBadge = (MocoTextView)layout.findViewById(R.id.user_about_tvBadge);
		tvBadge.setText(name);
		
		tvName = (MocoTextView)layout.findViewById(R.id.user_about_tvName);
		if (isAdded()) tvName.setText(getResources().getString(R.string.about) + " " + name);
		
		tvDesc = (MocoTextView)layout.findViewById(R.id.user_about_tvDesc);
		if (isAdded()) tvDesc.setText(desc == null || desc.length() == 0 ? getResources().getString(R.string.no_description) : Html.fromHtml(desc));
		
		scroll.setOnTouchListener(this);
		
		return layout;
	}
	
	public void setBadges(String badges) {
		// Before onCreateView has run, tvBadge is null and the call does nothing.
		if (tvBadge != null) tvBadge.setText(badges);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			app.log(this, "DOWN");
			yStart = event.getY();
			break;
			
		case MotionEvent.ACTION_UP:
			app.log(this, "UP");
			yEnd = event.getY();
			
			// The thresholds differ by direction: up needs more than 150, down more than 300. For
			// example, a touch down at 800 and up at 600 is an upward move of 200, so
			// onScrollUpFromAbout fires, while a downward move of 200 fires nothing.
			if (yEnd < yStart) {
				if ((yStart-yEnd) > 150) {
					listener.onScrollUpFromAbout();
				}
			} else if (yEnd > yStart) {
				if ((yEnd-yStart) > 300) {
					listener.onScrollDownFromAbout();
				}
			} 
			
			break;
		}
		
		// Returning false passes the event on, so the ScrollView still scrolls normally.
		return false;
	}
	
	public void setAbout(String about) {
		if (tvDesc != null) {
			if (about != null && about.length() > 0) tvDesc.setText(Html.fromHtml(about));
			else tvDesc.setText(getResources().getString(R.string.no_description));
		}
	}
}

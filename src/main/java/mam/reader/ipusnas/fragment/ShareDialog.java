/*
 * Shows a share chooser for Twitter and Facebook, labelled with each network's stored username or,
 * when none is stored, the network name. The hosting activity must implement ShareListener,
 * because onAttach casts it and also keeps the application for its shared preferences.
 * onCreateDialog inflates the layout and sends clicks on both the image buttons and the text
 * labels to onClick. Each click dismisses the dialog and tells the listener which network was
 * chosen and whether a username is stored for it. Every dismissal also reaches the listener
 * through onDismiss.
 */
package mam.reader.ipusnas.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.util.Constant;
import mam.reader.ipusnas.view.MocoTextView;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.TwitterAdapter;
import twitter4j.User;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class ShareDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Callbacks the hosting activity must implement; the boolean says whether a username for that
	 * network is stored in shared preferences.
	 */
	public interface ShareListener {
		public void onDismissShareDialog();
		public void onFacebookShare(boolean isUsernameExist);
		public void onTwitterShare(boolean isUsernameExist);
	}
	
	/**
	 * Set from the activity in onAttach and null before that, so onDismiss and onClick rely on the
	 * fragment being attached.
	 */
	ShareListener listener;
	View view;
	/**
	 * Application whose shared preferences hold the stored usernames and the Twitter token pair.
	 */
	AksaramayaApp app;

	private MocoTextView tvTwitter;
	private MocoTextView tvFacebook;

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		// Runs on every dismissal, whether from the close button, a share click or a cancel.
		listener.onDismissShareDialog();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		listener = (ShareListener) activity;
		app = (AksaramayaApp) activity.getApplication();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		view = LayoutInflater.from(getActivity()).inflate(R.layout.share, null);

		ImageButton
		ibClose = (ImageButton) view.findViewById(R.id.share_ibClose),
		ibTwitter = (ImageButton) view.findViewById(R.id.share_ibTwitter),
		ibFacebook = (ImageButton) view.findViewById(R.id.share_ibFacebook);

		tvFacebook = (MocoTextView) view.findViewById( R.id.share_textviewFB );
		tvTwitter = (MocoTextView) view.findViewById( R.id.share_textviewTwitter );
		
		ibClose.setOnClickListener(this);
		ibTwitter.setOnClickListener(this);
		ibFacebook.setOnClickListener(this);

		tvTwitter.setOnClickListener(this);
		tvFacebook.setOnClickListener(this);
		
		builder.setView(view);
		Dialog dialog = builder.create();
        
        Window window = dialog.getWindow();
        LayoutParams attempt = window.getAttributes();
        window.setAttributes(attempt);
		
        // show the stored usernames, or the network names when not logged in
        final String fbunm = app.getSharedPreferences().getString( Constant.FACEBOOK_USERNAME_KEY, "" );
        final String ttunm = app.getSharedPreferences().getString( Constant.TWITTER_USERNAME_KEY, "" );
        
        // An absent key yields the default "", so an empty or missing username falls back to the
        // network name.
        if ( fbunm.length() > 0 )
        	tvFacebook.setText( fbunm );
        else 
        	tvFacebook.setText( "Facebook" );
        
        if ( ttunm.length() > 0 ) 
        	tvTwitter.setText( ttunm );
        else 
        	tvTwitter.setText( "Twitter" );
		
		return dialog;
	}
	
	/**
	 * Checks only that a non-empty Twitter access token is stored; the token is not checked with
	 * the service.
	 */
	private boolean isAlreadyLoggedToTwitter() {
		boolean result = true;
		if ( app.getSharedPreferences().getString( Constant.TWITTER_ACCESS_TOKEN_KEY, "" ).equals( "" ) )
			result = false;
		
		return result;
	}
	
	private void checkTwitterSession() {
		if (isAlreadyLoggedToTwitter()) {
			
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setOAuthConsumerKey( Constant.TWITTER_CONSUMER_KEY );
			cb.setOAuthConsumerSecret( Constant.TWITTER_CONSUMER_SECRET );
			cb.setOAuthAccessToken( app.getSharedPreferences().getString(Constant.TWITTER_ACCESS_TOKEN_KEY, "") );
			cb.setOAuthAccessTokenSecret( app.getSharedPreferences().getString(Constant.TWITTER_ACCESS_TOKEN_SECRET_KEY, "") );

			TwitterAdapter adapter = new TwitterAdapter() {
				@Override
		    	public void gotUserDetail(User user) {
		    		super.gotUserDetail(user);
		    		tvTwitter.setText("@" + user.getName() + " / " + user.getScreenName());
		    	};
		    	
		    };
			
			Configuration conf = cb.build();
			AsyncTwitter twitter = new AsyncTwitterFactory(conf).getInstance();
			
			twitter.addListener(adapter);
			
			// An IllegalStateException from the request is printed and leaves the label as it was.
			try {
				twitter.showUser("sample_user");
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		} else {
			tvTwitter.setText("Twitter");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		// Each image button and its text label lead to the same action; every case dismisses first
		// and then calls the listener.
		switch (v.getId()) {
		case R.id.share_ibClose:
			dismiss();
			break;
		case R.id.share_ibTwitter:
			dismiss();
			// True only for a non-empty stored username; with the key absent the default "" gives
			// false.
			listener.onTwitterShare( app.getSharedPreferences().getString( Constant.TWITTER_USERNAME_KEY, "" ).length() > 0 ? true : false );
			break;
		case R.id.share_ibFacebook:
			dismiss();
			listener.onFacebookShare( app.getSharedPreferences().getString( Constant.FACEBOOK_USERNAME_KEY, "" ).length() > 0 ? true : false );
			break;

		case R.id.share_textviewFB:
			dismiss();
			listener.onFacebookShare( app.getSharedPreferences().getString( Constant.FACEBOOK_USERNAME_KEY, "" ).length() > 0 ? true : false );
			break;
		case R.id.share_textviewTwitter:
			dismiss();
			listener.onTwitterShare( app.getSharedPreferences().getString( Constant.TWITTER_USERNAME_KEY, "" ).length() > 0 ? true : false );
			break;
		}
	}
}

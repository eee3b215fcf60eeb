/*
 * Shows notifications and an inbox as two swipeable pages in a pager with a custom tab strip, and
 * opens the right screen when an item is tapped. onCreate builds the pager and both fragments.
 * Each page change runs setActive, which restyles the tabs and reports a screen key to the
 * application object. While the activity is resumed, a broadcast receiver listens for a
 * new-notification action; it cancels a posted system notification and reloads both fragments. The
 * fragments call back through the listener methods to open chats, libraries, books or user
 * profiles.
 */
package mam.reader.ipusnas.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.MocoPagerAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.epustaka.EpustakaActivity;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.comment.CommentItem;
import mam.reader.ipusnas.model.comment.ReviewItem;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.message.MessageItem;
import mam.reader.ipusnas.model.notification.NotificationItem;
import mam.reader.ipusnas.model.user.Profile;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.view.MocoTextView;
import mam.reader.ipusnas.view.SmartViewPager;

public class NotificationActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, InboxFragment.InboxListener, NotificationFragment.NotificationListener {
	AksaramayaApp app;
	Activity mActivity;
	SmartViewPager pager;
	ArrayList<Fragment> fragments;
	MocoPagerAdapter pagerAdapter;
	String[] titles;
	
	NotificationFragment notifFragment;
	InboxFragment inboxFragment;
	
	NewNotificationReceiver receiver;
	
	/**
	 * These four arrays run in parallel and are indexed by tab position: 0 is notifications and 1
	 * is inbox. setActive reads the same index from each, so they must keep the same length and
	 * order as the fragments list.
	 */
	int[] iconIds = {
			  R.id.main_notification_tab_notif_icon    // 0
			, R.id.main_notification_tab_inbox_icon    // 1
			};
		int[] textIds = {
				  R.id.main_notification_tab_notif_text    // 0
				, R.id.main_notification_tab_inbox_text   // 1
				};
		int[] activeIcons = {
			  R.drawable.ic_active_notification_inbox  // 0
			, R.drawable.ic_inbox_b  // 1
			};
		int[] inactiveIcons = {
				  R.drawable.ic_inactive_notification_inbox_26  // 0
				, R.drawable.ic_inbox_inactive_28  // 1
				};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_notification);
		app = (AksaramayaApp) getApplication();	
		mActivity = this;
		
		initView();
		
		// The receiver is created once here but registered only between onResume and onPause, so
		// reloads happen only while this screen is in the foreground.
		receiver = new NewNotificationReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This action string must match the one checked in onReceive.
		IntentFilter filter = new IntentFilter("mam.reader.app.NEW_NOTIFICATION");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
	
	void initView() {
		pager = (SmartViewPager) findViewById(R.id.main_notification_pager);	
		
		notifFragment = new NotificationFragment();
		notifFragment.setListener(this);
		inboxFragment = new InboxFragment();
		inboxFragment.setListener(this);
		
		fragments = new ArrayList<Fragment>();
		fragments.add(notifFragment);
		fragments.add(inboxFragment);
		titles = new String[] {
			  getResources().getString(R.string.notification)
			, getResources().getString(R.string.inbox) 
			};
		
		pagerAdapter = new MocoPagerAdapter(getSupportFragmentManager(), fragments, titles);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);	
		// Posting to the pager defers the first data load to a later turn of the UI thread, after
		// onCreate has returned.
		pager.post(new Runnable() {
			@Override
			public void run() {
				notifFragment.getNotification();
				inboxFragment.getInbox();
			}
		});
		
		// Styles the first tab and reports its screen, so the tab strip matches the pager's
		// default first page.
		setActive(0);
	}
	
	/**
	 * Resets every tab to its inactive icon and the deactive colour, then highlights only the
	 * chosen one. For example, index 1 gives the inbox tab ic_inbox_b with black text and leaves
	 * the notification tab inactive. The index must be 0 or 1, or the array access throws.
	 */
	void setActive(int index) {
		
		for (int i = 0; i < iconIds.length; i++) {
			((ImageView)findViewById(iconIds[i])).setImageDrawable(getResources().getDrawable(inactiveIcons[i]));
		}
		for (int i = 0; i < textIds.length; i++) {
			((MocoTextView)findViewById(textIds[i])).setTextColor(getResources().getColor(R.color.deactive));
		}
		
		((ImageView)findViewById(iconIds[index])).setImageDrawable(getResources().getDrawable(activeIcons[index]));
		((MocoTextView)findViewById(textIds[index])).setTextColor(getResources().getColor(R.color.black));
	
		reportTabScreen(index);
	}
	
	/**
	 * Maps a tab index to a screen key. Any other index leaves key null, and null is what gets
	 * passed to reportScreen.
	 */
	void reportTabScreen(int index) {
		String key = null;
		switch (index) {
			case 0:
				key = "User.NotificationPage";
				break;
			case 1:
				key = "User.InboxList";
				break;
		}
		app.reportScreen(key);
	}
	
	/**
	 * Called from a view in the layout. It sets RESULT_OK before finishing so the calling activity
	 * receives an OK result.
	 */
	public void back(View v) {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_OK);
	}
	
	/**
	 * Only moves the pager. onPageSelected then calls setActive, so the tabs are not restyled
	 * here.
	 */
	public void showNotification(View v) {
		pager.setCurrentItem(0);
	}

	public void showInbox(View v) {
		pager.setCurrentItem(1);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setActive(position);
	}

	@Override
	public void onScrollUpFromNotif() {

	}

	@Override
	public void onScrollDownFromNotif() {

	}

	@Override
	public void onScrollUpFromInbox() {

	}

	@Override
	public void onScrollDownFromInbox() {
		
	}
	
	/**
	 * Opens MessagingActivity with the chosen user under the "user" extra, the same way
	 * showMessage does.
	 */
	@Override
	public void onOpenChate(User user) {
		Intent intent = new Intent(mActivity, MessagingActivity.class);
		intent.putExtra("user", user);
		startActivity(intent);		
	}
	
	@Override
	public void onOpenObject(NotificationItem item) {
		Object obj = item.getObject();
		
		if (obj != null) {
			if (obj instanceof ELibrary) {
				showLibrary((ELibrary)obj);
			} else if (obj instanceof BookItem) {
				showBook((BookItem)obj);
			} else if (obj instanceof Profile) {
				showUser(((Profile)item.getSender()));
			} else if (obj instanceof MessageItem) {
				showMessage(((Profile)item.getSender()).getUser());
			} else if (obj instanceof ReviewItem) {
				showBook((BookItem)obj);
			} else if (obj instanceof CommentItem) {
				showBook((BookItem)obj);
			} 
		}
	}

	void showLibrary(ELibrary library) {
		Intent intent = new Intent(this, EpustakaActivity.class);
		intent.putExtra("elibrary", library);
		startActivity(intent);
	}
	
	/**
	 * Builds the BookDetail extras from the wrapped book's id and extension, marked as coming from
	 * a review, not an e-library book, not from the current tab, and with library id 0.
	 */
	void showBook(BookItem book) {
		Intent intent = new Intent(this, BookDetail.class);
		intent.putExtra("bookId", book.getBook().getId());
		intent.putExtra("extension", book.getBook().getExtension());
		intent.putExtra(BookDetail.BUNDLE_PARAM_FROM_WHERE, BookDetail.FROM_REVIEW);
		intent.putExtra(BookDetail.BUNDLE_PARAM_IS_EPUSTAKA_BOOK, false);
		intent.putExtra(BookDetail.BUNDLE_PARAM_IS_FROM_CURRENT_TAB, false);
		intent.putExtra(BookDetail.BUNDLE_PARAM_LIBRARY_ID, 0);
		startActivity(intent);
	}
	
	void showUser(Profile user) {
		app.openUserDetail(mActivity, user.getUser());
	}

	void showMessage(User user) {
		Intent intent = new Intent(this, MessagingActivity.class);
		intent.putExtra("user", user);
		startActivity(intent);
	}

	/**
	 * An inner class, so it reaches the enclosing activity's fragments and its getSystemService.
	 */
	class NewNotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("mam.reader.app.NEW_NOTIFICATION")) {
				//cancel notification
				NotificationManager mNotifMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				// Removes the system notification posted under this fixed id, then refreshes both
				// lists so they show the new item.
				mNotifMgr.cancel(123);
				
				if (notifFragment != null) {
					notifFragment.reload();
				}
				
				if (inboxFragment != null) {
					inboxFragment.reload();
				}
			}
		}
		
	}

}

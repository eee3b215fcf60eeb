package mam.reader.ipusnas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mam.reader.ipusnas.app.AksaramayaApp;

import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.model.feed.FeedItem;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	@Before
	public void fresh() throws Exception {
		AppDriver.server().reset();
	}

	State state() throws Exception {
		return AppDriver.server().state();
	}

	/** Rina's saved session (the user the login saved too), the landing page */
	Activity signedIn() throws Exception {
		((AksaramayaApp) RuntimeEnvironment.getApplication()).getSharedPreferences().edit().putInt("user_id", 1).putString("name", "Rina Ayu").commit();
		return AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
	}

	/** Rina, signed in, on the landing page's feeds tab */
	Activity feeds() throws Exception {
		Activity screen = signedIn();
		assertEquals(LandingPageActivity.class, screen.getClass());
		((ViewPager) screen.findViewById(R.id.landing_page_pager)).setCurrentItem(2);
		return AppDriver.settle(screen);
	}

	ListView feedList(Activity screen) {
		return screen.findViewById(R.id.feeds_fragment_list);
	}

	@Test
	public void readTheFeed() throws Exception {
		Activity screen = feeds();
		ListView list = feedList(screen);
		int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		assertEquals(state().feed(state().users.get(1)).size(), rows);
		String texts = rowTexts(list);
		assertTrue(texts, texts.contains("Hari ini membaca Hikayat Negeri Awan di iPusnas."));
		assertTrue(texts, texts.contains("Budi Santoso"));

		// a followed user borrows while the tab is open: the stream brings it to the top
		synchronized (state()) {
			state().act(2, "BORROW", 6, "");
		}
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && ((FeedItem) list.getItemAtPosition(list.getHeaderViewsCount())).getFeed().getObjectKey() != 6)
			AppDriver.settle(screen);
		assertEquals(6, ((FeedItem) list.getItemAtPosition(list.getHeaderViewsCount())).getFeed().getObjectKey());

		// pull to refresh reloads from the server
		synchronized (state()) {
			state().act(2, "REVIEW", 5, "Bagus");
		}
		pull(list);
		AppDriver.settle(screen);
		assertEquals(state().feed(state().users.get(1)).size(), list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(rowTexts(list).contains("\"Bagus\""));
	}

	/** the texts of a list's rows, as its adapter draws them */
	static String rowTexts(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			row.measure(0, 0);
			AppDriver.collect(row, sb);
		}
		return sb.toString();
	}

	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 1000; y += 100)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
	}
}

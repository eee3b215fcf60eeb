package mam.reader.ipusnas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.dashboard.BadgeDetailAct;
import mam.reader.ipusnas.dashboard.UserListActivity;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {

	State state;

	AksaramayaApp app() {
		return (AksaramayaApp) RuntimeEnvironment.getApplication();
	}

	@Before
	public void setUp() throws Exception {
		AppDriver.server().reset();
		state = AppDriver.server().state();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileSummaryFillsTheSideMenuAndListsFollowersAndFollowings() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		assertEquals(LandingPageActivity.class, landing.getClass());
		assertEquals("Rina Ayu", text(landing, R.id.sliding_menu_tvName));
		assertEquals("Kutu Buku", text(landing, R.id.sliding_menu_tvBadge));
		assertEquals(state.accounts.get(1).about, text(landing, R.id.sliding_menu_tvAbout));
		assertEquals("2", text(landing, R.id.sliding_menu_tvFollower));
		assertEquals("2", text(landing, R.id.sliding_menu_tvFollowing));

		landing.findViewById(R.id.sliding_menu_vFollower).performClick();
		Activity followers = AppDriver.settle(landing);
		assertEquals(UserListActivity.class, followers.getClass());
		String list = AppDriver.texts(followers);
		assertTrue(list, list.contains("Budi Santoso") && list.contains("Fajar Nugroho"));

		landing.findViewById(R.id.sliding_menu_vFollowing).performClick();
		Activity following = AppDriver.settle(landing);
		list = AppDriver.texts(following);
		assertTrue(list, list.contains("Budi Santoso") && list.contains(state.libraries.get(1).name));

		((LandingPageActivity) landing).showStatus(null);
		Activity badge = AppDriver.settle(landing);
		assertEquals(BadgeDetailAct.class, badge.getClass());
		assertTrue(AppDriver.texts(badge), AppDriver.texts(badge).contains("Kutu Buku"));
	}
}

/*
 * Robolectric tests of how the app starts: a signed-out start through the intro, a saved token
 * that the splash screen swaps for a fresh one, permissions denied at the splash, and a start with
 * no reachable server. Each test drives activities through AppDriver and reads state back from the
 * shared AksaramayaApp. The test that takes the server away restores it in a finally block so
 * later tests see it again.
 */
package mam.reader.ipusnas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.login.IntroActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The Robolectric application cast to the app's own class, which gives the prefs, token and
	 * permission helpers the tests use.
	 */
	AksaramayaApp app() {
		return (AksaramayaApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void loggedOutStartGoesThroughTheIntroToTheLandingPageWithTheBooks() throws Exception {
		Activity screen = AppDriver.startSignedOutThroughTheIntro();
		assertEquals(LandingPageActivity.class, screen.getClass());
		// The first argument is the failure message, so a failure prints every text on the screen;
		// books.get(1) is the second book in the server's state.
		assertTrue(AppDriver.texts(screen), AppDriver.texts(screen).contains(AppDriver.server().state().books.get(1).title));
	}

	@Test
	public void savedSessionRefreshesTheTokenAndLandsOnTheLandingPage() throws Exception {
		// Signing in directly on the server yields a real token to plant as a saved session, so
		// the start can skip the intro.
		String token = AppDriver.server().login("rina@ipusnas.example", "rahasia123");
		assertNotNull(token);
		// commit() writes synchronously, so the splash started next already sees the token.
		app().getSharedPreferences().edit().putString("access_token", token).commit();
		// Granting the permissions up front keeps the splash from stopping to ask for them.
		shadowOf(app()).grantPermissions(app().getRequiredPermissions());

		Activity screen = AppDriver.start(SplashActivity.class);

		assertEquals(LandingPageActivity.class, screen.getClass());
		// The token held after start must differ from the planted one, which shows the start
		// replaced it.
		assertNotEquals(token, app().getToken());
		assertTrue(app().isLoggedIn());
		// the tabs' pager gets room on the screen
		AppDriver.assertHasRoom(screen, R.id.landing_page_pager);
	}

	@Test
	public void permissionsDeniedForGoodCloseTheSplash() throws Exception {
		// A token for the second user is stored with last_login_offline set, so the splash has a
		// session to resume but must first get the permissions.
		String dlsToken = AppDriver.server().state().issueToken(AppDriver.server().state().users.get(1), true);
		app().getSharedPreferences().edit().putString("access_token", dlsToken).putBoolean("last_login_offline", true).commit();
		String[] permissions = app().getRequiredPermissions();
		shadowOf(app()).denyPermissions(permissions);
		// With the permissions denied, the splash stays on screen and waits for the answer.
		Activity screen = AppDriver.start(SplashActivity.class);
		assertEquals(SplashActivity.class, screen.getClass());
		int[] denied = new int[permissions.length];
		java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
		// Feeds the splash a result under request code 1 in which every permission is denied; the
		// test expects the activity to finish.
		screen.onRequestPermissionsResult(1, permissions, denied);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withNoServerTheNoConnectionPathIsTaken() throws Exception {
		AppDriver.server();
		// restart(false) leaves the app without a reachable server, as the isConnReachable check
		// below confirms.
		AppDriver.restart(false);
		try {
			Activity screen = AppDriver.start(SplashActivity.class);
			assertFalse(app().isConnReachable());
			// Without a connection the start is expected to fall back to the intro.
			assertEquals(IntroActivity.class, screen.getClass());
		} finally {
			AppDriver.restart(true);
		}
	}
}

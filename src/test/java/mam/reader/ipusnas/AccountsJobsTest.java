/*
 * Drives the app's account screens end to end under Robolectric against the local HTTP server that
 * AppDriver starts, then checks both what the screens show and the server's State. Each test
 * resets the server first, so seeded accounts, tokens and follows start fresh. tearDown clears the
 * LoginManager test account, so a social login set in one test does not carry into the next.
 * Static helpers find buttons by text and dialogs by fragment tag, type into fields and hand
 * results back from child activities. After each click, AppDriver.settle runs the main looper and
 * returns whichever screen is now in front, and the tests chain on that return value, while get
 * reads the server directly as a link opened outside the app would.
 */
package mam.reader.ipusnas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.login.LoginManager;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.dashboard.BadgeDetailAct;
import mam.reader.ipusnas.dashboard.ConnectToAct;
import mam.reader.ipusnas.dashboard.EditProfileActivity;
import mam.reader.ipusnas.landingpage.LegalHelpActivity;
import mam.reader.ipusnas.login.SuggestedFriends;
import mam.reader.ipusnas.dashboard.UserListActivity;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.login.ConfirmationActivity;
import mam.reader.ipusnas.login.ForgotPasswordAct;
import mam.reader.ipusnas.login.LicenseActivity;
import mam.reader.ipusnas.login.LoginActivity;
import mam.reader.ipusnas.login.NewPasswordAct;
import mam.reader.ipusnas.login.SignUpActivity;
import mam.reader.ipusnas.model.user.User;
import org.json.JSONObject;
import stubserver.State;

/**
 * The Robolectric runner supplies the Android framework and the shadows reached through shadowOf,
 * ShadowToast and RuntimeEnvironment.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {

	/**
	 * The server's live state, read after each reset; tests compare its users, accounts, images
	 * and follows directly, so they see what the app wrote through the API without another
	 * request, and one test also locks it to hold the server's answer.
	 */
	State state;

	/**
	 * The running Application cast to AksaramayaApp, for isLoggedIn, signOut and its shared
	 * preferences; the cast throws ClassCastException if the application is of another class.
	 */
	AksaramayaApp app() {
		return (AksaramayaApp) RuntimeEnvironment.getApplication();
	}

	@Before
	public void setUp() throws Exception {
		// AppDriver.server() starts the server on first use only, so the first test pays for
		// startup; state is read after reset so it reflects the seeded data, not a previous test's
		// writes.
		AppDriver.server().reset();
		state = AppDriver.server().state();
	}

	@After
	public void tearDown() {
		// Any later test that taps the Facebook button sees no account unless it sets one;
		// logInWithFacebook relies on this for its first attempt, which must not sign in.
		LoginManager.setTestAccount(null, null, null);
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, or NullPointerException if the
	 * activity has no view with that id.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** clicks the button with this text (the generated layouts' android:onClick buttons) */
	static Activity click(Activity a, String label) {
		// Searches the whole window from the decor view, so buttons inside included layouts are
		// found, but buttons in dialogs, which have their own windows, are not.
		View b = find(a.getWindow().getDecorView(), label);
		// Fails with the label in the message instead of a NullPointerException on the click.
		assertTrue("no button " + label, b != null);
		b.performClick();
		// The click may start another activity, so callers take the returned activity as the
		// current screen.
		return AppDriver.settle(a);
	}

	/**
	 * Depth-first search in child order that returns the first Button whose text equals label
	 * exactly and case-sensitively; plain TextViews with that text never match.
	 */
	static View find(View v, String label) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(label))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null)
					return f;
			}
		// null when nothing in this subtree matches; the caller decides whether that is a failure.
		return null;
	}

	static Dialog dialog(Activity a, String tag) {
		// Looks the fragment up by the tag the app showed it with; the cast to FragmentActivity
		// means this only works for screens using the support fragment manager.
		DialogFragment f = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
		// Both checks are needed: a fragment found by tag may still have no Dialog attached.
		assertTrue("no dialog " + tag, f != null && f.getDialog() != null);
		return f.getDialog();
	}

	/**
	 * Sets the text directly, without focus or key events, so only listeners that react to text
	 * changes run.
	 */
	static void type(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	/**
	 * Same as the Dialog overload, but looks the field up in the activity's own views.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** finishes a screen started for a result and hands the result back, as the system does */
	static Activity back(Activity child, Activity parent) {
		// Delivers the child's start intent, its result code and its result data to the parent's
		// onActivityResult, as the system would on finish; if the child never called setResult,
		// the parent gets RESULT_CANCELED.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Returns the screen in front after the parent reacts, which may be a new activity the
		// result started.
		return AppDriver.settle(parent);
	}

	/** landing page → side menu's log in → LoginActivity → login option → e-mail: the ConnectWithEmailDialog */
	Activity loginScreen() throws Exception {
		// The intro and the permission grant are gone through first, so the landing page comes up
		// signed out.
		Activity landing = AppDriver.startSignedOutThroughTheIntro();
		assertEquals(LandingPageActivity.class, landing.getClass());
		landing.findViewById(R.id.sliding_menu_btnLogin).performClick();
		Activity login = AppDriver.settle(landing);
		assertEquals(LoginActivity.class, login.getClass());
		// Opens the dialog tagged register-option; its e-mail button then shows the connect-email
		// dialog that callers fill in.
		click(login, "Show login option");
		dialog(login, "register-option").findViewById(R.id.login_option_dialog_btnEmail).performClick();
		// The form is a dialog over the login screen, so the activity returned here is still
		// LoginActivity.
		return AppDriver.settle(login);
	}

	static Activity connectWithEmail(Activity login, String email, String password) {
		// Requires the connect-email dialog to be showing. After Next, settle returns either the
		// login screen with a toast or a result dialog, or the landing page when sign-in succeeds.
		Dialog d = dialog(login, "connect-email");
		type(d, R.id.connect_with_email_dialog_etEmail, email);
		type(d, R.id.connect_with_email_dialog_etPassword, password);
		d.findViewById(R.id.connect_with_email_dialog_btnNext).performClick();
		return AppDriver.settle(login);
	}

	/** the next screen the app asks the system for (a browser intent, a picker), once it is asked for */
	static Intent waitStarted() throws InterruptedException {
		// Polls up to 200 times with 50 ms sleeps, about 10 seconds, because the app may start the
		// screen only after a network reply. Each pass first runs the main looper, so posted work
		// gets to call startActivity.
		for (int i = 0; i < 200; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Unlike settle, this returns the intent without building an activity for it, for
			// targets such as a browser or a picker; taking it also removes it from Robolectric's
			// queue.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Only the most recent toast is returned, so an earlier one from the same step is not checked.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String get(String pathAndQuery) throws Exception {
		// Plain GET to the local server on AppDriver's port; pathAndQuery must not start with a
		// slash, since one is added, and is sent as given, without encoding.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + AppDriver.server().port() + "/" + pathAndQuery).openConnection();
		// getInputStream throws IOException on an error status, which fails the test; the stream
		// is closed by try-with-resources and decoded as UTF-8.
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void logInWithEmailLandsSignedIn() throws Exception {
		Activity login = loginScreen();
		// With correct credentials for a seeded account, settle follows the app from login to the
		// landing page, so the returned screen is the landing page, not login.
		Activity landing = connectWithEmail(login, "rina@ipusnas.example", "rahasia123");
		assertEquals(LandingPageActivity.class, landing.getClass());
		assertTrue(app().isLoggedIn());
		assertEquals("Rina Ayu", text(landing, R.id.sliding_menu_tvName));
		assertEquals(View.VISIBLE, landing.findViewById(R.id.sliding_menu_loggedIn).getVisibility());
	}

	@Test
	public void theWrongPasswordAlertLeadsBackToTheFormAfterTheScreenTurns() throws Exception {
		Activity login = loginScreen();
		connectWithEmail(login, "rina@ipusnas.example", "salah");
		// Recreating through the stored ActivityController mimics a screen rotation. The alert
		// comes back by tag, and its action button must still reopen the connect-email dialog,
		// which the last dialog call asserts.
		login = AppDriver.settle(AppDriver.controllers.get(login).recreate().get());
		dialog(login, "alert").findViewById(R.id.alert_dialog_btnAction).performClick();
		AppDriver.settle(login);
		dialog(login, "connect-email");
	}

	@Test
	public void logInErrorPaths() throws Exception {
		Activity login = loginScreen();
		// An empty password gives the fill-the-blanks toast, and an address such as rina@ipusnas
		// gives the invalid-email toast; both are checked right after each attempt.
		connectWithEmail(login, "rina@ipusnas.example", "");
		assertEquals(login.getString(R.string.fill_the_blanks), ShadowToast.getTextOfLatestToast());
		connectWithEmail(login, "rina@ipusnas", "rahasia123");
		assertEquals(login.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());

		// A wrong password for an existing account shows the alert with the server's message and
		// leaves the app signed out.
		connectWithEmail(login, "rina@ipusnas.example", "salah");
		assertEquals("Email atau kata sandi salah", ((TextView) dialog(login, "alert").findViewById(R.id.alert_dialog_tvMessage)).getText().toString());
		assertFalse(app().isLoggedIn());
		// Dismissing the alert reopens the form with the typed e-mail kept, as the next assertion
		// checks.
		dialog(login, "alert").findViewById(R.id.alert_dialog_btnAction).performClick();
		AppDriver.settle(login);
		assertEquals("rina@ipusnas.example", ((TextView) dialog(login, "connect-email").findViewById(R.id.connect_with_email_dialog_etEmail)).getText().toString());

		// An unknown e-mail shows the no-account dialog instead; its sign-up button carries the
		// typed address into SignUpActivity's e-mail field.
		connectWithEmail(login, "baru@ipusnas.example", "apa saja");
		dialog(login, "no-account").findViewById(R.id.have_no_account_btnSignUp).performClick();
		Activity signUp = AppDriver.settle(login);
		assertEquals(SignUpActivity.class, signUp.getClass());
		assertEquals("baru@ipusnas.example", text(signUp, R.id.sign_up_etEmail));
	}

	@Test
	public void signUpStoresAnUnverifiedAccountThatLogsInOnceVerified() throws Exception {
		Activity login = loginScreen();
		// A new address leads to the no-account dialog, the same way as in logInErrorPaths.
		connectWithEmail(login, "nina@ipusnas.example", "nina12345");
		dialog(login, "no-account").findViewById(R.id.have_no_account_btnSignUp).performClick();
		Activity signUp = AppDriver.settle(login);
		type(signUp, R.id.sign_up_etName, "Nina Puspita");
		type(signUp, R.id.sign_up_etPassword, "nina12345");
		type(signUp, R.id.sign_up_etConfirmPassword, "nina12345");
		signUp.findViewById(R.id.sign_up_btnSignUp).performClick();
		// Sign-up first shows LicenseActivity. Accepting there sets a result, back hands it to
		// SignUpActivity, and that screen then moves on to ConfirmationActivity.
		Activity license = AppDriver.settle(signUp);
		assertEquals(LicenseActivity.class, license.getClass());
		click(license, "On accept");
		Activity confirmation = back(license, signUp);
		assertEquals(ConfirmationActivity.class, confirmation.getClass());
		assertTrue(AppDriver.texts(confirmation), AppDriver.texts(confirmation).contains("nina@ipusnas.example"));

		// The server keeps the account with the typed name but unverified, and login returns null
		// for it until the verify link with its stored token is opened.
		State.User nina = state.userByLogin("nina@ipusnas.example");
		assertEquals("Nina Puspita", nina.name);
		assertFalse(nina.verified);
		assertEquals(null, AppDriver.server().login("nina@ipusnas.example", "nina12345"));
		get("v2/users/verify?token=" + state.accounts.get(nina.id).verifyToken);
		// Opening that link, as the e-mail would, is enough for the same credentials to log in.
		assertTrue(AppDriver.server().login("nina@ipusnas.example", "nina12345") != null);
	}

	@Test
	public void unverifiedLoginResendsTheVerificationEmail() throws Exception {
		// The test treats account key 3 as the one for the unverified login used below; its token
		// is kept so the end can check it was replaced.
		String before = state.accounts.get(3).verifyToken;
		Activity login = loginScreen();
		connectWithEmail(login, "sari@ipusnas.example", "sari12345");
		// Signing in to an unverified account shows the unverified dialog; its resend button asks
		// for a new e-mail, and a succeed dialog confirms it.
		dialog(login, "unverified").findViewById(R.id.unverification_dialog_btnResentEmail).performClick();
		AppDriver.settle(login);
		assertEquals("E-mail verifikasi telah dikirim ulang ke sari@ipusnas.example",
				((TextView) dialog(login, "succeed").findViewById(R.id.succeed_dialog_tvMessage)).getText().toString());
		// A resend issues a new token rather than reusing the old one.
		assertFalse(before.equals(state.accounts.get(3).verifyToken));
	}

	@Test
	public void forgotPasswordBothWaysRecordsAResetToken() throws Exception {
		Activity login = loginScreen();
		// First route: the forgot-password button inside the connect-email form opens a dialog on
		// the login screen.
		dialog(login, "connect-email").findViewById(R.id.connect_with_email_dialog_btnForgotPassword).performClick();
		AppDriver.settle(login);
		Dialog d = dialog(login, "forgot-password");
		type(d, R.id.forgot_password_dialog_etEmail, "nobody@ipusnas.example");
		d.findViewById(R.id.forgot_password_dialog_btnonfirm).performClick();
		AppDriver.settle(login);
		// An unknown address is reported by toast, and the dialog is looked up again for the
		// second try.
		assertEquals("Akun nobody@ipusnas.example tidak ditemukan", ShadowToast.getTextOfLatestToast());
		d = dialog(login, "forgot-password");
		type(d, R.id.forgot_password_dialog_etEmail, "budi@ipusnas.example");
		d.findViewById(R.id.forgot_password_dialog_btnonfirm).performClick();
		AppDriver.settle(login);
		assertEquals(login.getString(R.string.forgot_password_succeed_message),
				((TextView) dialog(login, "null").findViewById(R.id.succeed_dialog_tvMessage)).getText().toString());
		// Key 2 holds the account for that address, and it now has a reset token.
		String first = state.accounts.get(2).resetToken;
		assertTrue(first != null);

		// Second route: the separate ForgotPasswordAct screen, whose outcome the login screen
		// reports once back delivers its result.
		Activity forgot = click(login, "Go forgot password");
		assertEquals(ForgotPasswordAct.class, forgot.getClass());
		type(forgot, R.id.mandiri_payment_etPhoneNumber, "nobody@ipusnas.example");
		click(forgot, "Send request");
		// For an unknown address the screen sets RESULT_CANCELED, and the login screen shows the
		// error in an alert after the result arrives.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(forgot).getResultCode());
		back(forgot, login);
		assertEquals("Akun nobody@ipusnas.example tidak ditemukan",
				((TextView) dialog(login, "alert").findViewById(R.id.alert_dialog_tvMessage)).getText().toString());
		forgot = click(login, "Go forgot password");
		type(forgot, R.id.mandiri_payment_etPhoneNumber, "budi@ipusnas.example");
		click(forgot, "Send request");
		// For a known address the screen finishes itself, and back lets the login screen show the
		// succeed dialog.
		assertTrue(forgot.isFinishing());
		back(forgot, login);
		assertEquals("Tautan untuk mengganti kata sandi telah dikirim ke budi@ipusnas.example",
				((TextView) dialog(login, "succeed").findViewById(R.id.succeed_dialog_tvMessage)).getText().toString());
		// Each request replaces the reset token, so the first one is no longer current.
		assertFalse(first.equals(state.accounts.get(2).resetToken));
	}

	@Test
	public void newPasswordWithTheResetTokenReplacesTheOldOne() throws Exception {
		// Starting the app also starts the server; the reset request is then sent directly over
		// HTTP.
		AppDriver.start(SplashActivity.class);
		get("v2/users/forgot-password?client_id=android&username=budi@ipusnas.example");
		// what the reset e-mail carries: nothing in the app starts NewPasswordAct
		Intent intent = new Intent(app(), NewPasswordAct.class).putExtra("username", "budi@ipusnas.example")
				.putExtra("resetToken", state.accounts.get(2).resetToken);
		// Built through Robolectric rather than AppDriver.build, so it is not tracked in
		// controllers; the screen reads the username and resetToken extras.
		Activity screen = org.robolectric.Robolectric.buildActivity(NewPasswordAct.class, intent).setup().get();
		type(screen, R.id.new_password_etPassword, "budibaru99");
		type(screen, R.id.new_password_etConfirmPassword, "budibaru99");
		click(screen, "Save password");
		// Saving stores the new password and clears the token, so the link works once; the old
		// password no longer logs in.
		assertEquals("budibaru99", state.users.get(2).password);
		assertEquals(null, state.accounts.get(2).resetToken);
		assertTrue(AppDriver.server().login("budi@ipusnas.example", "budibaru99") != null);
		assertEquals(null, AppDriver.server().login("budi@ipusnas.example", "budi12345"));
	}

	@Test
	public void profileSummaryFillsTheSideMenuAndListsFollowersAndFollowings() throws Exception {
		// startSignedIn saves a session token before the splash screen, so the app comes up signed
		// in without the login screens.
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		assertEquals(LandingPageActivity.class, landing.getClass());
		assertEquals("Rina Ayu", text(landing, R.id.sliding_menu_tvName));
		assertEquals("Kutu Buku", text(landing, R.id.sliding_menu_tvBadge));
		assertEquals(state.accounts.get(1).about, text(landing, R.id.sliding_menu_tvAbout));
		// The counts come from the seeded follows for this account: two followers and two
		// followings.
		assertEquals("2", text(landing, R.id.sliding_menu_tvFollower));
		assertEquals("2", text(landing, R.id.sliding_menu_tvFollowing));

		landing.findViewById(R.id.sliding_menu_vFollower).performClick();
		// The follower row opens UserListActivity; its entries are checked only through the
		// visible texts.
		Activity followers = AppDriver.settle(landing);
		assertEquals(UserListActivity.class, followers.getClass());
		String list = AppDriver.texts(followers);
		assertTrue(list, list.contains("Budi Santoso") && list.contains("Fajar Nugroho"));

		// The landing page can still be clicked because settle destroys only a finishing activity
		// when it moves on.
		landing.findViewById(R.id.sliding_menu_vFollowing).performClick();
		Activity following = AppDriver.settle(landing);
		list = AppDriver.texts(following);
		// The following list mixes users and libraries, so a library name from state appears among
		// the people.
		assertTrue(list, list.contains("Budi Santoso") && list.contains(state.libraries.get(1).name));

		((LandingPageActivity) landing).showStatus(null);
		// showStatus is called directly with a null view, as an onClick handler would be, and
		// opens the badge detail screen.
		Activity badge = AppDriver.settle(landing);
		assertEquals(BadgeDetailAct.class, badge.getClass());
		assertTrue(AppDriver.texts(badge), AppDriver.texts(badge).contains("Kutu Buku"));
	}

	@Test
	public void logInWithFacebookSynchronizesAndLandsSignedIn() throws Exception {
		Activity login = loginScreen();
		// The e-mail form opened by loginScreen is closed so that the option dialog can be shown
		// again.
		dialog(login, "connect-email").dismiss();
		click(login, "Show login option");
		// With no test account set, this attempt stays on the login screen and signs nobody in.
		dialog(login, "register-option").findViewById(R.id.logion_option_dialog_btnFB).performClick();
		assertEquals(LoginActivity.class, AppDriver.settle(login).getClass());
		assertFalse(app().isLoggedIn());

		// Once LoginManager has an account, the same button signs in and the app reaches the
		// landing page with that name.
		LoginManager.setTestAccount("100200300", "Fajar Nugroho", "fajar@ipusnas.example");
		click(login, "Show login option");
		dialog(login, "register-option").findViewById(R.id.logion_option_dialog_btnFB).performClick();
		Activity landing = AppDriver.settle(login);
		assertEquals(LandingPageActivity.class, landing.getClass());
		assertTrue(app().isLoggedIn());
		assertEquals("Fajar Nugroho", text(landing, R.id.sliding_menu_tvName));
	}

	@Test
	public void logInWithTwitterKnownAndUnknownThenSignUpAndSuggestedFriends() throws Exception {
		Activity login = loginScreen();
		dialog(login, "connect-email").dismiss();
		// find plus performClick, not click: click would settle, and settle takes started intents
		// off the queue, leaving nothing for waitStarted.
		find(login.getWindow().getDecorView(), "Connect twitter").performClick();
		Intent browser = waitStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The test plays the browser: it strips scheme and host from the URL, requests the rest
		// from the local server with an added twitter_id, and reads the redirect link from the
		// JSON data field.
		JSONObject page = new JSONObject(get(browser.getData().toString().replaceFirst("^http://[^/]+/", "") + "&twitter_id=5550001"));
		// That link reaches the login activity through onNewIntent, the way a callback link
		// reaches an activity that is already running.
		newIntent(login, page.getJSONObject("data").getString("redirect"));
		Activity landing = AppDriver.settle(login);
		assertEquals(LandingPageActivity.class, landing.getClass());
		assertEquals("Tia Maharani", text(landing, R.id.sliding_menu_tvName));

		// After sign-out the same login activity is used again with an unknown id, which sends the
		// app to sign-up.
		app().signOut();
		AppDriver.settle(landing);
		find(login.getWindow().getDecorView(), "Connect twitter").performClick();
		browser = waitStarted();
		page = new JSONObject(get(browser.getData().toString().replaceFirst("^http://[^/]+/", "") + "&twitter_id=9990009"));
		newIntent(login, page.getJSONObject("data").getString("redirect"));
		Activity signUp = AppDriver.settle(login);
		assertEquals(SignUpActivity.class, signUp.getClass());
		// The mode extra is LoginActivity.SIGN_UP_WITH_TWITTER; the test then types only name and
		// e-mail, no password.
		assertEquals(LoginActivity.SIGN_UP_WITH_TWITTER, signUp.getIntent().getIntExtra("mode", 0));

		type(signUp, R.id.sign_up_etName, "Wulan Sari");
		type(signUp, R.id.sign_up_etEmail, "wulan@ipusnas.example");
		signUp.findViewById(R.id.sign_up_btnSignUp).performClick();
		Activity license = AppDriver.settle(signUp);
		click(license, "On accept");
		Activity suggested = back(license, signUp);
		// This path ends in SuggestedFriends rather than ConfirmationActivity, already signed in,
		// with the Twitter id stored on the new account.
		assertEquals(SuggestedFriends.class, suggested.getClass());
		assertEquals("9990009", state.accounts.get(state.userByLogin("wulan@ipusnas.example").id).twitterId);
		assertTrue(app().isLoggedIn());

		android.widget.ListView lv = suggested.findViewById(R.id.suggested_friends_lv);
		User first = (User) lv.getAdapter().getItem(0);
		// At least four suggestions are expected; the first row is used to follow and then
		// unfollow.
		assertTrue(lv.getAdapter().getCount() >= 4);
		int me = state.userByLogin("wulan@ipusnas.example").id;
		// getView builds a fresh row for position 0; its add button creates the follow in state
		// and marks the adapter item as added.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.user_adapter_ivAdd).performClick();
		AppDriver.settle(suggested);
		assertTrue(state.follows(me, "User", first.getId()));
		assertTrue(first.isAdded());
		// Another freshly built row, now for remove, which deletes the follow again.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.user_adapter_ivRemove).performClick();
		AppDriver.settle(suggested);
		assertFalse(state.follows(me, "User", first.getId()));
	}

	static void newIntent(Activity a, String link) throws Exception {
		// onNewIntent is protected, so it is reached by reflection; invoke dispatches virtually,
		// so the activity's own override runs with an ACTION_VIEW intent carrying the link as
		// data.
		java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
		m.setAccessible(true);
		m.invoke(a, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)));
	}

	@Test
	public void logOutFromTheSideMenuAndEditProfile() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		// The logout row signs out, and the landing page stays, with the side menu switched to its
		// signed-out section.
		landing.findViewById(R.id.sliding_menu_vLogout).performClick();
		landing = AppDriver.settle(landing);
		assertFalse(app().isLoggedIn());
		assertEquals(View.VISIBLE, landing.findViewById(R.id.sliding_menu_notLoggedIn).getVisibility());

		// a saved session again (the splash screen of the first start still listens in this host, so the landing page directly)
		app().getSharedPreferences().edit().putString("access_token", AppDriver.server().login("rina@ipusnas.example", "rahasia123")).commit();
		// LandingPageActivity is started directly after the token is saved; start clears
		// controllers, so earlier screens are no longer tracked.
		landing = AppDriver.start(LandingPageActivity.class);
		Activity edit = click(landing, "Show edit profile page");
		assertEquals(EditProfileActivity.class, edit.getClass());
		((EditProfileActivity) edit).signout(null);
		landing = AppDriver.settle(edit);
		assertFalse(app().isLoggedIn());
		assertEquals(LandingPageActivity.class, landing.getClass());
		assertEquals(View.VISIBLE, landing.findViewById(R.id.sliding_menu_notLoggedIn).getVisibility());
	}

	@Test
	public void termsPolicyFaqAndHowToThenLogOutFromLegalHelp() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		landing.findViewById(R.id.sliding_menu_vLegalHelp).performClick();
		Activity help = AppDriver.settle(landing);
		assertEquals(LegalHelpActivity.class, help.getClass());
		Activity license = click(help, "Show policy");
		// Show policy opens LicenseActivity, which loads the policy page into its WebView; the
		// check reads the shadow's last loaded URL.
		assertEquals("https://library.example/policy.html", shadowOf((android.webkit.WebView) license.findViewById(R.id.license_act_webview)).getLastLoadedUrl());
		// FAQ and how-to leave the app as ACTION_VIEW intents, so they are clicked without settle
		// and picked up by waitStarted.
		find(help.getWindow().getDecorView(), "Show f a q").performClick();
		Intent faq = waitStarted();
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertTrue(faq.getDataString(), faq.getDataString().endsWith("faq.html"));
		find(help.getWindow().getDecorView(), "Show how to use").performClick();
		assertTrue(waitStarted().getDataString().endsWith("howto.html"));

		// Signout on the help screen leads back to the landing page in its signed-out state.
		landing = click(help, "Signout");
		assertFalse(app().isLoggedIn());
		assertEquals(View.VISIBLE, landing.findViewById(R.id.sliding_menu_notLoggedIn).getVisibility());
		landing.findViewById(R.id.sliding_menu_btnLogin).performClick();
		Activity login = AppDriver.settle(landing);
		assertEquals(LoginActivity.class, login.getClass());
		// The login screen has its own terms and policy buttons, which reach the same
		// LicenseActivity with different URLs.
		license = click(login, "Show t o c");
		assertEquals(LicenseActivity.class, license.getClass());
		assertEquals("https://library.example/toc.html", shadowOf((android.webkit.WebView) license.findViewById(R.id.license_act_webview)).getLastLoadedUrl());
		license = click(login, "Show policy");
		assertEquals("https://library.example/policy.html", shadowOf((android.webkit.WebView) license.findViewById(R.id.license_act_webview)).getLastLoadedUrl());
	}

	@Test
	public void editProfileStoresTheFieldsAndTheSideMenuShowsTheNewName() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		Activity edit = click(landing, "Show edit profile page");
		// The edit form is filled from the account: name, e-mail and address.
		assertEquals("Rina Ayu", text(edit, R.id.edit_profile_etUsername));
		assertEquals("rina@ipusnas.example", text(edit, R.id.edit_profile_etEmail));
		assertEquals("Jakarta", text(edit, R.id.edit_profile_etAddress));
		type(edit, R.id.edit_profile_etUsername, "Rina Ayu Lestari");
		type(edit, R.id.edit_profile_etAddress, "Bandung");
		type(edit, R.id.edit_profile_etBio, "Pembaca setia");
		type(edit, R.id.edit_profile_etPhoneNumber, "0812345678");
		edit.findViewById(R.id.edit_profile_btnSave).performClick();
		// Save writes to the server: the name goes on the user, and address, about and phone on
		// the account.
		AppDriver.settle(edit);
		State.User rina = state.users.get(1);
		assertEquals("Rina Ayu Lestari", rina.name);
		assertEquals("Bandung", state.accounts.get(1).address);
		assertEquals("Pembaca setia", state.accounts.get(1).about);
		assertEquals("0812345678", state.accounts.get(1).phone);
		edit.finish();
		// Finishing and then back stand for pressing back: the landing page receives the result
		// and refreshes the side menu with the new name.
		back(edit, landing);
		assertEquals("Rina Ayu Lestari", text(landing, R.id.sliding_menu_tvName));

		edit.findViewById(R.id.edit_profile_tvConnectTo).performClick();
		// edit is finishing, so settle destroys it when ConnectToAct starts.
		Activity connect = AppDriver.settle(edit);
		assertEquals(ConnectToAct.class, connect.getClass());
		assertEquals(connect.getString(R.string.connect_to_not_connected), text(connect, R.id.connect_to_tvFacebook));
		// Before this the row reads not connected; with a test account set, the button links it
		// and the row shows that account's name.
		LoginManager.setTestAccount("42", "Rina di Facebook", "rina@ipusnas.example");
		connect.findViewById(R.id.connect_to_btnFacebook).performClick();
		AppDriver.settle(connect);
		assertEquals("Rina di Facebook", text(connect, R.id.connect_to_tvFacebook));
	}

	@Test
	public void changeAvatarUploadsThePickedImage() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		Activity edit = click(landing, "Show edit profile page");
		click(edit, "Change photo");
		// Change photo shows an AlertDialog chooser; item 1 leads to the ACTION_GET_CONTENT
		// picker.
		android.app.AlertDialog chooser = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(1);
		Intent picker = waitStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// A 40 by 30 bitmap sent back in the data extra as the picker result; the screen uploads
		// it, and the server keeps it under images/ plus the account's avatar name.
		android.graphics.Bitmap picked = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		AppDriver.settle(edit);
		String avatar = state.accounts.get(1).avatar;
		assertTrue(avatar != null && state.images.containsKey("images/" + avatar));
		// After the upload, the edit screen sets RESULT_OK for its caller.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The stored image can also be read back from the server over HTTP.
		assertTrue(get("images/" + avatar).length() > 0);
	}

	@Test
	public void changePasswordSignsOutAndTheNewPasswordLogsIn() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		Activity edit = click(landing, "Show edit profile page");
		click(edit, "Show edit password");
		Dialog d = dialog(edit, "edit-password");
		type(d, R.id.edit_password_etPassword, "rahasia123");
		// An empty new password leaves the stored password unchanged.
		type(d, R.id.edit_password_etNewPassword, "");
		d.findViewById(R.id.edit_password_btnSave).performClick();
		AppDriver.settle(edit);
		assertEquals("rahasia123", state.users.get(1).password);
		// A wrong old password is refused with a toast, and the user stays signed in.
		type(d, R.id.edit_password_etPassword, "keliru");
		type(d, R.id.edit_password_etNewPassword, "rahasia456");
		type(d, R.id.edit_password_etConfirmPassword, "rahasia456");
		d.findViewById(R.id.edit_password_btnSave).performClick();
		AppDriver.settle(edit);
		assertEquals("Kata sandi lama salah", toast());
		assertTrue(app().isLoggedIn());
		// closed before the answer comes (the server holds it): the answer is still shown
		synchronized (state) {
			// Save is clicked again with the wrong old password still in the fields. The looper is
			// run and the toast reset inside the lock, so the toast checked after settle can only
			// come from the held answer.
			d.findViewById(R.id.edit_password_btnSave).performClick();
			d.findViewById(R.id.edit_password_btnClose).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			ShadowToast.reset();
		}
		AppDriver.settle(edit);
		assertEquals("Kata sandi lama salah", toast());

		click(edit, "Show edit password");
		d = dialog(edit, "edit-password");
		type(d, R.id.edit_password_etNewPassword, "rahasia456");
		type(d, R.id.edit_password_etConfirmPassword, "rahasia456");
		type(d, R.id.edit_password_etPassword, "rahasia123");
		// With the right old password, the app shows the please-login-again toast, signs out and
		// goes to the landing page, and only the new password logs in afterwards.
		d.findViewById(R.id.edit_password_btnSave).performClick();
		landing = AppDriver.settle(edit);
		assertEquals(edit.getString(R.string.success_please_login_again), toast());
		assertFalse(app().isLoggedIn());
		assertEquals(LandingPageActivity.class, landing.getClass());
		assertTrue(AppDriver.server().login("rina@ipusnas.example", "rahasia456") != null);
		assertEquals(null, AppDriver.server().login("rina@ipusnas.example", "rahasia123"));
	}
}

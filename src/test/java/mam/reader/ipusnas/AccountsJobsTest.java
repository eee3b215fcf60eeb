package mam.reader.ipusnas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.dashboard.BadgeDetailAct;
import mam.reader.ipusnas.dashboard.UserListActivity;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.login.ConfirmationActivity;
import mam.reader.ipusnas.login.ForgotPasswordAct;
import mam.reader.ipusnas.login.LicenseActivity;
import mam.reader.ipusnas.login.LoginActivity;
import mam.reader.ipusnas.login.NewPasswordAct;
import mam.reader.ipusnas.login.SignUpActivity;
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

	/** clicks the button with this text (the generated layouts' android:onClick buttons) */
	static Activity click(Activity a, String label) {
		View b = find(a.getWindow().getDecorView(), label);
		assertTrue("no button " + label, b != null);
		b.performClick();
		return AppDriver.settle(a);
	}

	static View find(View v, String label) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(label))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null)
					return f;
			}
		return null;
	}

	static Dialog dialog(Activity a, String tag) {
		DialogFragment f = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
		assertTrue("no dialog " + tag, f != null && f.getDialog() != null);
		return f.getDialog();
	}

	static void type(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** finishes a screen started for a result and hands the result back, as the system does */
	static Activity back(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		return AppDriver.settle(parent);
	}

	/** the intro, then the landing page, signed out */
	Activity landingSignedOut() throws Exception {
		Activity screen = AppDriver.start(SplashActivity.class);
		for (int i = 0; i < 4; i++)
			screen.findViewById(R.id.intro_btnStart).performClick();
		String[] permissions = app().getRequiredPermissions();
		shadowOf(app()).grantPermissions(permissions);
		int[] granted = new int[permissions.length];
		java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		screen.onRequestPermissionsResult(124, permissions, granted);
		return AppDriver.settle(screen);
	}

	/** landing page → side menu's log in → LoginActivity → login option → e-mail: the ConnectWithEmailDialog */
	Activity loginScreen() throws Exception {
		Activity landing = landingSignedOut();
		assertEquals(LandingPageActivity.class, landing.getClass());
		landing.findViewById(R.id.sliding_menu_btnLogin).performClick();
		Activity login = AppDriver.settle(landing);
		assertEquals(LoginActivity.class, login.getClass());
		click(login, "Show login option");
		dialog(login, "register-option").findViewById(R.id.login_option_dialog_btnEmail).performClick();
		return AppDriver.settle(login);
	}

	static Activity connectWithEmail(Activity login, String email, String password) {
		Dialog d = dialog(login, "connect-email");
		type(d, R.id.connect_with_email_dialog_etEmail, email);
		type(d, R.id.connect_with_email_dialog_etPassword, password);
		d.findViewById(R.id.connect_with_email_dialog_btnNext).performClick();
		return AppDriver.settle(login);
	}

	String get(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + AppDriver.server().port() + "/" + pathAndQuery).openConnection();
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void logInWithEmailLandsSignedIn() throws Exception {
		Activity login = loginScreen();
		Activity landing = connectWithEmail(login, "rina@ipusnas.example", "rahasia123");
		assertEquals(LandingPageActivity.class, landing.getClass());
		assertTrue(app().isLoggedIn());
		assertEquals("Rina Ayu", text(landing, R.id.sliding_menu_tvName));
		assertEquals(View.VISIBLE, landing.findViewById(R.id.sliding_menu_loggedIn).getVisibility());
	}

	@Test
	public void logInErrorPaths() throws Exception {
		Activity login = loginScreen();
		connectWithEmail(login, "rina@ipusnas.example", "");
		assertEquals(login.getString(R.string.fill_the_blanks), ShadowToast.getTextOfLatestToast());
		connectWithEmail(login, "rina@ipusnas", "rahasia123");
		assertEquals(login.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());

		connectWithEmail(login, "rina@ipusnas.example", "salah");
		assertEquals("Email atau kata sandi salah", ((TextView) dialog(login, "alert").findViewById(R.id.alert_dialog_tvMessage)).getText().toString());
		assertFalse(app().isLoggedIn());
		dialog(login, "alert").findViewById(R.id.alert_dialog_btnAction).performClick();
		AppDriver.settle(login);
		assertEquals("rina@ipusnas.example", ((TextView) dialog(login, "connect-email").findViewById(R.id.connect_with_email_dialog_etEmail)).getText().toString());

		connectWithEmail(login, "baru@ipusnas.example", "apa saja");
		dialog(login, "no-account").findViewById(R.id.have_no_account_btnSignUp).performClick();
		Activity signUp = AppDriver.settle(login);
		assertEquals(SignUpActivity.class, signUp.getClass());
		assertEquals("baru@ipusnas.example", text(signUp, R.id.sign_up_etEmail));
	}

	@Test
	public void signUpStoresAnUnverifiedAccountThatLogsInOnceVerified() throws Exception {
		Activity login = loginScreen();
		connectWithEmail(login, "nina@ipusnas.example", "nina12345");
		dialog(login, "no-account").findViewById(R.id.have_no_account_btnSignUp).performClick();
		Activity signUp = AppDriver.settle(login);
		type(signUp, R.id.sign_up_etName, "Nina Puspita");
		type(signUp, R.id.sign_up_etPassword, "nina12345");
		type(signUp, R.id.sign_up_etConfirmPassword, "nina12345");
		signUp.findViewById(R.id.sign_up_btnSignUp).performClick();
		Activity license = AppDriver.settle(signUp);
		assertEquals(LicenseActivity.class, license.getClass());
		click(license, "On accept");
		Activity confirmation = back(license, signUp);
		assertEquals(ConfirmationActivity.class, confirmation.getClass());
		assertTrue(AppDriver.texts(confirmation), AppDriver.texts(confirmation).contains("nina@ipusnas.example"));

		State.User nina = state.userByLogin("nina@ipusnas.example");
		assertEquals("Nina Puspita", nina.name);
		assertFalse(nina.verified);
		assertEquals(null, AppDriver.server().login("nina@ipusnas.example", "nina12345"));
		get("v2/users/verify?token=" + state.accounts.get(nina.id).verifyToken);
		assertTrue(AppDriver.server().login("nina@ipusnas.example", "nina12345") != null);
	}

	@Test
	public void unverifiedLoginResendsTheVerificationEmail() throws Exception {
		String before = state.accounts.get(3).verifyToken;
		Activity login = loginScreen();
		connectWithEmail(login, "sari@ipusnas.example", "sari12345");
		dialog(login, "unverified").findViewById(R.id.unverification_dialog_btnResentEmail).performClick();
		AppDriver.settle(login);
		assertEquals("E-mail verifikasi telah dikirim ulang ke sari@ipusnas.example",
				((TextView) dialog(login, "succeed").findViewById(R.id.succeed_dialog_tvMessage)).getText().toString());
		assertFalse(before.equals(state.accounts.get(3).verifyToken));
	}

	@Test
	public void forgotPasswordBothWaysRecordsAResetToken() throws Exception {
		Activity login = loginScreen();
		dialog(login, "connect-email").findViewById(R.id.connect_with_email_dialog_btnForgotPassword).performClick();
		AppDriver.settle(login);
		Dialog d = dialog(login, "forgot-password");
		type(d, R.id.forgot_password_dialog_etEmail, "nobody@ipusnas.example");
		d.findViewById(R.id.forgot_password_dialog_btnonfirm).performClick();
		AppDriver.settle(login);
		assertEquals("Akun nobody@ipusnas.example tidak ditemukan", ShadowToast.getTextOfLatestToast());
		d = dialog(login, "forgot-password");
		type(d, R.id.forgot_password_dialog_etEmail, "budi@ipusnas.example");
		d.findViewById(R.id.forgot_password_dialog_btnonfirm).performClick();
		AppDriver.settle(login);
		assertEquals(login.getString(R.string.forgot_password_succeed_message),
				((TextView) dialog(login, "null").findViewById(R.id.succeed_dialog_tvMessage)).getText().toString());
		String first = state.accounts.get(2).resetToken;
		assertTrue(first != null);

		Activity forgot = click(login, "Go forgot password");
		assertEquals(ForgotPasswordAct.class, forgot.getClass());
		type(forgot, R.id.mandiri_payment_etPhoneNumber, "budi@ipusnas.example");
		click(forgot, "Send request");
		assertTrue(forgot.isFinishing());
		back(forgot, login);
		assertEquals("Tautan untuk mengganti kata sandi telah dikirim ke budi@ipusnas.example",
				((TextView) dialog(login, "succeed").findViewById(R.id.succeed_dialog_tvMessage)).getText().toString());
		assertFalse(first.equals(state.accounts.get(2).resetToken));
	}

	@Test
	public void newPasswordWithTheResetTokenReplacesTheOldOne() throws Exception {
		AppDriver.start(SplashActivity.class);
		state.accounts.computeIfAbsent(2, k -> new State.Account()).resetToken = "token-from-the-email";
		// what the reset e-mail carries: nothing in the app starts NewPasswordAct
		Intent intent = new Intent(app(), NewPasswordAct.class).putExtra("username", "budi@ipusnas.example").putExtra("resetToken", "token-from-the-email");
		Activity screen = org.robolectric.Robolectric.buildActivity(NewPasswordAct.class, intent).setup().get();
		type(screen, R.id.new_password_etPassword, "budibaru99");
		type(screen, R.id.new_password_etConfirmPassword, "budibaru99");
		click(screen, "Save password");
		assertEquals("budibaru99", state.users.get(2).password);
		assertTrue(AppDriver.server().login("budi@ipusnas.example", "budibaru99") != null);
		assertEquals(null, AppDriver.server().login("budi@ipusnas.example", "budi12345"));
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

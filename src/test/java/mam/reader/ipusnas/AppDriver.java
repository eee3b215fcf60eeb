package mam.reader.ipusnas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** Does the host's part in tests: the stand-in server on this machine, the main looper run until the app settles, the activities it starts. */
public class AppDriver {

	static StandInServer server;
	static int port;

	/** Starts the stand-in server once per JVM (online on a free port, the DLS on the next) and points the app's hosts at it: API reads them once. */
	public static StandInServer server() throws Exception {
		if (server == null) {
			for (int i = 0; server == null; i++) {
				try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
					port = free.getLocalPort();
				}
				try {
					server = StandInServer.start(port);
				} catch (java.io.IOException e) {
					if (i > 20)
						throw e;
				}
			}
			server.setSystemProperties();
		}
		return server;
	}

	/** Stops the server, then brings it back on the same ports, its state seeded anew. */
	public static void restart(boolean up) throws Exception {
		if (up)
			server = StandInServer.start(port);
		else
			server.stop();
	}

	/** Starts the app with a saved session of this account, as a signed-in user does: the landing page */
	public static Activity startSignedIn(String email, String password) throws Exception {
		mam.reader.ipusnas.app.AksaramayaApp app = (mam.reader.ipusnas.app.AksaramayaApp) RuntimeEnvironment.getApplication();
		app.getSharedPreferences().edit().putString("access_token", server().login(email, password)).commit();
		shadowOf(app).grantPermissions(app.getRequiredPermissions());
		return start(SplashActivity.class);
	}

	/** Starts the app logged out, as a new user does: the intro's pages, the permissions granted, then the landing page */
	public static Activity startSignedOutThroughTheIntro() throws Exception {
		mam.reader.ipusnas.app.AksaramayaApp app = (mam.reader.ipusnas.app.AksaramayaApp) RuntimeEnvironment.getApplication();
		Activity screen = start(SplashActivity.class);
		org.junit.Assert.assertEquals(mam.reader.ipusnas.login.IntroActivity.class, screen.getClass());
		for (int i = 0; i < 4; i++)
			screen.findViewById(R.id.intro_btnStart).performClick();
		String[] permissions = app.getRequiredPermissions();
		shadowOf(app).grantPermissions(permissions);
		int[] granted = new int[permissions.length];
		java.util.Arrays.fill(granted, android.content.pm.PackageManager.PERMISSION_GRANTED);
		screen.onRequestPermissionsResult(124, permissions, granted);
		return settle(screen);
	}

	static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

	public static Activity start(Class<? extends Activity> cls) throws Exception {
		server();
		controllers.clear();
		return settle(build(cls, null));
	}

	/** The chat's answer waits until its screen is set up: one that came during the set-up scrolled the list to its end before its first
	 *  layout, and here, where each frame runs at once within the looper's idle, the scroller then waited for new rows without end. */
	static Activity build(Class<? extends Activity> cls, Intent intent) {
		org.robolectric.android.controller.ActivityController<? extends Activity> c;
		synchronized (cls == mam.reader.ipusnas.notification.MessagingActivity.class && server != null ? server.state() : new Object()) {
			c = Robolectric.buildActivity(cls, intent).setup();
		}
		controllers.put(c.get(), c);
		return c.get();
	}

	/** Runs the main looper until nothing new happens for a while, following each activity and service the app starts. */
	public static Activity settle(Activity current) {
		long quietSince = System.currentTimeMillis(), end = quietSince + 30000;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2500) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					// a finished activity goes away, as on a device
					if (current.isFinishing() && controllers.containsKey(current))
						controllers.remove(current).pause().stop().destroy();
					current = build(cls, next);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				quietSince = System.currentTimeMillis();
			}
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null && service.getComponent() != null) {
				try {
					Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
					Robolectric.buildService(cls, service).create().startCommand(0, 1);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				quietSince = System.currentTimeMillis();
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return current;
	}

	/** The texts the activity shows. */
	public static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Asserts the view with this id gets room on the screen: a height, and its top inside the window. */
	public static void assertHasRoom(Activity a, int id) {
		View v = a.findViewById(id);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		org.junit.Assert.assertTrue(v.getHeight() + " at " + at[1], v.getHeight() > 0 && at[1] < a.getWindow().getDecorView().getHeight());
	}

	public static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Hands the result the callee set back to its caller, as the framework does when the callee finishes, then settles. */
	public static Activity returnResult(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		return settle(caller);
	}

	/** Clicks the view that shows this text (a button bound with android:onClick and no id). */
	public static void clickText(Activity a, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}
}

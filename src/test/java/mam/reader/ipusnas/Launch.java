package mam.reader.ipusnas;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README): launches the app's launcher activity against the stand-in server, prints the screen it ends on and writes a PNG of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		// start follows the splash to whatever screen it settles on.
		Activity screen = AppDriver.start(SplashActivity.class);
		// A relative path, so the file lands under the working directory's target folder.
		File png = new File("target/screen.png");
		AppDriver.screenshot(screen, png);
		System.out.println("SCREEN " + screen.getClass().getName() + "\n" + AppDriver.texts(screen) + "PNG " + png.getAbsolutePath());
	}
}

package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandIns;

/**
 * The program's start (the README's start command, not part of the test suite): starts the
 * stand-ins, opens the launcher activity that the manifest names as a launcher would, follows the
 * activities it starts, lets the program settle and writes a screenshot of the screen it lands on
 * to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramStart {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@AfterClass
	public static void stopStandIns() {
		StandIns.stop();
	}

	@Test
	public void start() throws Exception {
		// frames run only as the clock moves, so the menus' endless animations let the looper idle
		ShadowChoreographer.setPaused(true);
		// Null when the manifest names no launcher activity; launch then throws.
		final Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = launch(launcher);
		// At most 10 hops, so activities that start each other in a loop still end.
		for (int step = 0; step < 10; step++) {
			// A start posted more than 500 ms after the last launch is missed and ends the loop.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			final Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				break;
			}
			activity = launch(next);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("Landed on " + activity.getClass().getName());
		final View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero size, so a view that was never laid out still gives a 1x1
		// image.
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		final File screens = new File("target/screens");
		screens.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(screens, "start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static Activity launch(final Intent intent) throws ClassNotFoundException {
		// Only explicit intents work: one without a component throws NullPointerException here.
		final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("Starting " + type.getName());
		// setup also makes the window visible, so the decor view is laid out before it is drawn.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}

/*
 * Runs as a JUnit test but serves as the program's start. It drives the wallpaper through the
 * first run and three seconds of frames and writes the surface to target/launch/wallpaper.png. It
 * then lays out the settings screen at 1080x1920, writes settings.png and prints each row's title
 * with its summary.
 */
package pl.oblevia.babycatfree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: Robolectric stands where Android would. Shows the wallpaper on a phone-sized surface
 * (first run included) and saves what it drew, then opens the settings screen, saves it and prints
 * its rows. Run by the README's start command; plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperLauncher {

	@Test
	public void launch() throws Exception {
		File out = new File("target/launch");
		// mkdirs does no harm when the folder already exists.
		out.mkdirs();

		// An outfit as the settings screen stores it, so that the wallpaper draws its layers.
		WallpaperHost.prefs().edit().putString("prefHats", "h1.png").putString("prefNecklaces", "2")
				.putString("prefBracelets", "3").commit();
		WallpaperHost.setUp();
		BabyCatWallpaperService.BabyCatWallpaperEngine engine =
				WallpaperHost.show(Robolectric.setupService(BabyCatWallpaperService.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		save(WallpaperHost.surface(engine).getSurface(), new File(out, "wallpaper.png"));

		BabyCatPreferenceActivity activity = BabyCatPreferenceActivityTest.open();
		View root = activity.getWindow().getDecorView();
		// Without an exact measure and layout the views have no size and draw nothing; 1080x1920
		// matches the qualifier's screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		save(screen, new File(out, "settings.png"));

		PreferenceScreen rows = activity.getPreferenceScreen();
		for (int i = 0; i < rows.getPreferenceCount(); i++) {
			Preference row = rows.getPreference(i);
			// A row without a summary prints its title alone.
			System.out.println(row.getTitle() + (row.getSummary() != null ? " | " + row.getSummary() : ""));
		}
		System.out.println("Saved " + new File(out, "wallpaper.png") + " and " + new File(out, "settings.png"));
	}

	private static void save(Bitmap bitmap, File file) throws Exception {
		try (FileOutputStream stream = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
	}
}

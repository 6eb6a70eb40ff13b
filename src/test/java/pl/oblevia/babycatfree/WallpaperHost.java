/*
 * Plays the host's part for a live wallpaper engine in tests. setUp configures Robolectric's media
 * player and task execution, and prepared fakes a finished first run. show walks an engine through
 * creation, sizing and visibility. surface and touch give access to what the engine drew and feed
 * it touches.
 */
package pl.oblevia.babycatfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.io.OutputStream;

import pl.oblevia.babycatfree.host.ShadowBaseSurfaceHolder;
import pl.oblevia.babycatfree.scaleandcrop.ScaleAndCropConsts;

/** Does the host's part for the tests, as Android does it for a live wallpaper. */
final class WallpaperHost {
	private WallpaperHost() {
	}

	/** Robolectric's media player needs to know the sources; a task runs on its own thread, waited for. */
	static void setUp() {
		// Every source reports a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Each AsyncTask's work runs on its own thread but is joined at once. So execute
			// returns only after the work is done, while the work still runs off the main thread.
			Thread thread = new Thread(task);
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * These are the default preferences, which the settings screen writes and the engine reads.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** As a finished first run leaves it: every listed asset in the private files, firstrun cleared. */
	static void prepared() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (String name : ScaleAndCropConsts.filesToScaleAndCrop) {
			try (InputStream in = context.getAssets().open(name);
					OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
				// Copied unscaled from the assets; firstrun false then makes the engine skip its
				// own scaling.
				in.transferTo(out);
			}
		}
		prefs().edit().putBoolean("firstrun", false).commit();
	}

	/** Takes an engine from the service, gives it a surface of the screen's size and shows it. */
	static BabyCatWallpaperService.BabyCatWallpaperEngine show(BabyCatWallpaperService service) {
		BabyCatWallpaperService.BabyCatWallpaperEngine engine =
				(BabyCatWallpaperService.BabyCatWallpaperEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		DisplayMetrics metrics = service.getResources().getDisplayMetrics();
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels);
		// Create, size to the screen's pixels, then show, in that order; idling afterwards runs
		// what the engine posted, such as its first frame.
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return engine;
	}

	static ShadowBaseSurfaceHolder surface(BabyCatWallpaperService.BabyCatWallpaperEngine engine) {
		// The custom shadow counts posts and keeps the bitmap the engine drew into.
		return Shadow.extract(engine.getSurfaceHolder());
	}

	static void touch(BabyCatWallpaperService.BabyCatWallpaperEngine engine, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		engine.onTouchEvent(event);
		// Returns the event to the pool once the engine has handled it.
		event.recycle();
	}
}

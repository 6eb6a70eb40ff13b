/*
 * Runs the live wallpaper on a 1080x1920 surface (360 × 640 dp at xxhdpi, factor 3) under
 * Robolectric. WallpaperHost.setUp runs before each service is made, and show then creates, sizes
 * and displays an engine. prepared copies the assets in beforehand for tests that skip the first
 * run. WatchedService records open file channels and the thread each progress call runs on.
 */
package pl.oblevia.babycatfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.oblevia.babycatfree.BabyCatWallpaperService.BabyCatWallpaperEngine;
import pl.oblevia.babycatfree.host.ShadowBaseSurfaceHolder;
import pl.oblevia.babycatfree.scaleandcrop.ScaleAndCropConsts;
import pl.oblevia.babycatfree.scaleandcrop.ScaleAndCropImage;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BabyCatWallpaperServiceTest {
	// At 1080x1920 the head area is (112,226)-(1053,720) and the belly (320,1038)-(847,1440).
	private static final int HEAD_X = 540, HEAD_Y = 400, BELLY_X = 540, BELLY_Y = 1200;

	private WatchedService service;

	@Before
	public void setUp() {
		// This must come before setupService, so the media info and task executor are in place
		// when the service first uses them.
		WallpaperHost.setUp();
		service = Robolectric.setupService(WatchedService.class);
	}

	@Test
	public void firstRunPreparesEveryFileForTheScreenThenAnimates() {
		// prepared is not called here, so firstrun is unset and show performs the first run.
		BabyCatWallpaperEngine engine = WallpaperHost.show(service);

		assertFalse(WallpaperHost.prefs().getBoolean("firstrun", true));
		for (String name : ScaleAndCropConsts.filesToScaleAndCrop) {
			assertTrue(name, new File(service.getFilesDir(), name).exists());
		}
		// Decoding only the bounds reads the size without the pixels; the first run stored this
		// frame at 720x1280 for the 1080x1920 screen.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(service.getFilesDir(), "tlo1_klatka1.jpg").getPath(), bounds);
		assertEquals(720, bounds.outWidth);
		assertEquals(1280, bounds.outHeight);
		// One post per file's progress and one for the finished message, then animation frames.
		int posted = WallpaperHost.surface(engine).getPosted();
		assertTrue(posted > ScaleAndCropConsts.filesToScaleAndCrop.size() + 1);
		// Two more seconds of main-looper time must post more frames, which shows the animation
		// loop keeps itself going.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(WallpaperHost.surface(engine).getPosted() > posted);
		// The flag stays false only if every progress callback ran on the main looper.
		assertFalse(service.progressOffMainThread);
		// Every stream the service opened through openFileInput or openFileOutput must be closed
		// by now.
		assertTrue(service.allClosed());
	}

	@Test
	public void failedFirstRunShowsTheErrorAndRunsAgainNextTime() {
		// openFileOutput now throws "no room"; that message must reach the toast, and firstrun
		// must not be set to false, so the next showing runs again.
		service.storageFull = true;
		WallpaperHost.show(service);
		assertEquals("no room", ShadowToast.getTextOfLatestToast());
		assertTrue(WallpaperHost.prefs().getBoolean("firstrun", true));
	}

	@Test
	public void resSizePointMatchesListedSizesPortraitOrLandscape() {
		assertEquals(new Point(1080, 1920), ScaleAndCropConsts.getResSizePoint(service));
		// 1080x1776 is found by adding the 48dp navigation bar (144 px).
		RuntimeEnvironment.setQualifiers("w360dp-h592dp-xxhdpi");
		assertEquals(new Point(1080, 1920), ScaleAndCropConsts.getResSizePoint(service));
		// 640 × 360 dp in landscape is 1920x1080 px, which matches the portrait entry with width
		// and height swapped.
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xxhdpi");
		assertEquals(new Point(1080, 1920), ScaleAndCropConsts.getResSizePoint(service));
		// In landscape the bar stands at the side, so 1776x1080 is found as well.
		RuntimeEnvironment.setQualifiers("w592dp-h360dp-land-xxhdpi");
		assertEquals(new Point(1080, 1920), ScaleAndCropConsts.getResSizePoint(service));
		// 320 × 470 dp at mdpi is 320x470 px, which gets the 480x800 entry.
		RuntimeEnvironment.setQualifiers("w320dp-h470dp-port-mdpi");
		assertEquals(new Point(480, 800), ScaleAndCropConsts.getResSizePoint(service));
	}

	@Test
	public void scaleAndCropGivesTheScreenSize() {
		// The source's 800:1280 shape differs from both targets, yet each result must have exactly
		// the requested size.
		Bitmap source = Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888);
		Bitmap fallback = ScaleAndCropImage.getInstance().scaleAndCrop(source,
				ScaleAndCropConsts.resizeConsts.get(new Point(480, 800)));
		assertEquals(480, fallback.getWidth());
		assertEquals(800, fallback.getHeight());
		Bitmap cutTopAndBottom = ScaleAndCropImage.getInstance().scaleAndCrop(source,
				ScaleAndCropConsts.resizeConsts.get(new Point(720, 1184)));
		assertEquals(720, cutTopAndBottom.getWidth());
		assertEquals(1184, cutTopAndBottom.getHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void animationDrawsTheChosenBackgroundAndLayersFrameAfterFrame() throws Exception {
		WallpaperHost.prepared();
		// prepared skipped the first run, and the second background, hat h3, necklace 2 and
		// bracelet 4 are stored before the engine reads them.
		WallpaperHost.prefs().edit().putString("selected_background", "second").putString("prefHats", "h3.png")
				.putString("prefNecklaces", "2").putString("prefBracelets", "4").commit();
		BabyCatWallpaperEngine engine = WallpaperHost.show(service);
		Bitmap surface = WallpaperHost.surface(engine).getSurface();

		// The hat's idle animation shows frames 14, 15, 14, ... (1000 ms, 200 ms, ...).
		assertEquals(6, engine.currentAnimation);
		// Each surface point is the file point with x times 1.35 and y times 1.5, rounded down.
		// For example, hat 420,105 gives 567,157, and bracelet 235,1040 gives 317,1560.
		assertEquals(pixel("tlo2_klatka14.jpg", 400, 1250), surface.getPixel(540, 1875));
		assertEquals(pixel("h3.png", 420, 105), surface.getPixel(567, 157));
		assertEquals(pixel("n12.png", 400, 545), surface.getPixel(540, 817));
		assertEquals(pixel("b14.png", 235, 1040), surface.getPixel(317, 1560));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(pixel("tlo2_klatka15.jpg", 400, 1250), surface.getPixel(540, 1875));
		// This guards against frames 14 and 15 being alike at this point, which would let the
		// check above pass with no frame change.
		assertNotEquals(pixel("tlo2_klatka14.jpg", 400, 1250), surface.getPixel(540, 1875));
		assertTrue(service.allClosed());
	}

	private int pixel(String file, int x, int y) {
		return BitmapFactory.decodeFile(new File(service.getFilesDir(), file).getPath()).getPixel(x, y);
	}

	@Test
	public void outfitChoosesTheAnimationGroup() throws Exception {
		WallpaperHost.prepared();
		// No hat and no necklace is group 0, necklace only is group 1, and hat plus necklace is
		// group 2. In each group the idle animation is 3 × group, a belly tap adds 1 and a head
		// touch adds 2, so group 1 gives 3, 4 and 5.
		String[][] outfits = {{"noneHats", "noneNecklace"}, {"noneHats", "3"}, {"h1.png", "3"}};
		for (int group = 0; group < 3; group++) {
			WallpaperHost.prefs().edit().putString("prefHats", outfits[group][0])
					.putString("prefNecklaces", outfits[group][1]).commit();
			BabyCatWallpaperEngine engine = WallpaperHost.show(service);
			assertEquals(3 * group, engine.currentAnimation);
			engine.onCommand("android.wallpaper.tap", BELLY_X, BELLY_Y, 0, new Bundle(), false);
			assertEquals(3 * group + 1, engine.currentAnimation);
			WallpaperHost.touch(engine, MotionEvent.ACTION_DOWN, HEAD_X, HEAD_Y);
			assertEquals(3 * group + 2, engine.currentAnimation);
			// Hides this engine so its loop stops before the next outfit gets a new engine.
			engine.onVisibilityChanged(false);
		}
	}

	@Test
	public void headStrokePlaysWhileTheFingerIsOnTheHead() throws Exception {
		WallpaperHost.prepared();
		// Installed before show, so the listener sees the players the engine creates.
		List<MediaPlayer> players = players();
		BabyCatWallpaperEngine engine = WallpaperHost.show(service);
		MediaPlayer head = players.get(0);

		WallpaperHost.touch(engine, MotionEvent.ACTION_DOWN, HEAD_X, HEAD_Y);
		assertEquals(2, engine.currentAnimation);
		assertTrue(head.isPlaying());
		// Lifting the finger stops the sound, moving back onto the head starts it again, and
		// moving to y 1800, below the head area, stops it.
		WallpaperHost.touch(engine, MotionEvent.ACTION_UP, HEAD_X, HEAD_Y);
		assertFalse(head.isPlaying());
		WallpaperHost.touch(engine, MotionEvent.ACTION_MOVE, HEAD_X, HEAD_Y);
		assertTrue(head.isPlaying());
		WallpaperHost.touch(engine, MotionEvent.ACTION_MOVE, HEAD_X, 1800);
		assertFalse(head.isPlaying());
	}

	@Test
	public void bellyTapPlaysTheBellySoundAndBlinks() throws Exception {
		WallpaperHost.prepared();
		List<MediaPlayer> players = players();
		BabyCatWallpaperEngine engine = WallpaperHost.show(service);
		MediaPlayer belly = players.get(1);

		// 50,1800 lies outside the belly area, so the tap changes neither the sound nor the
		// animation.
		engine.onCommand("android.wallpaper.tap", 50, 1800, 0, new Bundle(), false);
		assertFalse(belly.isPlaying());
		assertEquals(0, engine.currentAnimation);
		// Lifting a finger inside the belly area acts like a tap there.
		WallpaperHost.touch(engine, MotionEvent.ACTION_UP, BELLY_X, BELLY_Y);
		assertTrue(belly.isPlaying());
		assertEquals(1, engine.currentAnimation);
	}

	@Test
	public void hidingStopsTheLoopAndShowingReloadsTheSettings() throws Exception {
		WallpaperHost.prepared();
		List<MediaPlayer> players = players();
		BabyCatWallpaperEngine engine = WallpaperHost.show(service);
		ShadowBaseSurfaceHolder surface = WallpaperHost.surface(engine);

		engine.onVisibilityChanged(false);
		// After hiding, five seconds of looper time post nothing, and both players reach END, that
		// is, released.
		int posted = surface.getPosted();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(posted, surface.getPosted());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());

		WallpaperHost.prefs().edit().putString("prefNecklaces", "1").commit();
		// Showing again reloads the preferences, so necklace only gives group 1 with idle
		// animation 3. It also creates a new head and belly pair, four players in all.
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, engine.currentAnimation);
		assertEquals(4, players.size());
		assertTrue(surface.getPosted() > posted);

		// Destroying the surface also stops the loop and releases the second belly player, index
		// 3.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		posted = surface.getPosted();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(posted, surface.getPosted());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(3)).getState());
	}

	/** The media players as they are made: head first, then belly. */
	private static List<MediaPlayer> players() {
		List<MediaPlayer> players = new ArrayList<>();
		// The create listener is set statically and replaces any earlier one, so each call
		// collects into a fresh list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	/** The service, noting its private files' channels and progress shown off the main thread. */
	public static class WatchedService extends BabyCatWallpaperService {
		final List<FileChannel> channels = new ArrayList<>();
		boolean progressOffMainThread;
		boolean storageFull;

		@Override
		public FileInputStream openFileInput(String name) throws FileNotFoundException {
			FileInputStream stream = super.openFileInput(name);
			channels.add(stream.getChannel());
			return stream;
		}

		@Override
		public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
			if (storageFull) {
				// This message is the text the failed-first-run test expects in the toast.
				throw new FileNotFoundException("no room");
			}
			FileOutputStream stream = super.openFileOutput(name, mode);
			channels.add(stream.getChannel());
			return stream;
		}

		/** Closing a stream closes its channel. */
		boolean allClosed() {
			return channels.stream().noneMatch(FileChannel::isOpen);
		}

		@Override
		public void scaleAndCropProgress(Integer progress) {
			// |= keeps the flag true once any call has run off the main looper.
			progressOffMainThread |= Looper.myLooper() != Looper.getMainLooper();
			super.scaleAndCropProgress(progress);
		}
	}
}

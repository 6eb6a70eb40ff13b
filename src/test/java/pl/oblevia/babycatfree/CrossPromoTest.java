/*
 * Checks the cross-promo rows on the settings screen. The built-in set must be saved and shown at
 * the first opening, and a row click must open its link. A due set must be downloaded from a local
 * stub server and shown at the next opening. The due rule must hold, and the stored set must be
 * kept on failure.
 */
package pl.oblevia.babycatfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.function.BooleanSupplier;

import pl.oblevia.babycatfree.crosspromo.CrossPromoItem;
import pl.oblevia.babycatfree.crosspromo.CrossPromoLogic;
import pl.oblevia.babycatfree.crosspromo.CrossPromoSet;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {
	private static final String APP_ID = "wp-babycatfree";
	/**
	 * Index of the first promo row on the settings screen; the promo rows are followed directly by
	 * otherFunnyApps.
	 */
	private static final int FIRST_ROW = 4;

	@Test
	public void firstOpeningSavesAndShowsTheBuiltInRows() {
		PreferenceScreen screen = BabyCatPreferenceActivityTest.open().getPreferenceScreen();
		CrossPromoSet builtIn = CrossPromoSet.initial(APP_ID);
		assertNotNull(CrossPromoLogic.getInstance().getCrossPromoSet());
		for (int i = 0; i < 9; i++) {
			Preference row = screen.getPreference(FIRST_ROW + i);
			assertTrue(row instanceof LinkPreference);
			assertEquals(builtIn.settings.get(i).title, row.getTitle());
			// Checked without waiting, so these icons are set at once instead of by a background
			// download.
			assertNotNull(row.getIcon());
		}
		assertEquals("otherFunnyApps", screen.getPreference(FIRST_ROW + 9).getKey());
	}

	@Test
	public void rowClickOpensItsStoreLink() {
		BabyCatPreferenceActivity activity = BabyCatPreferenceActivityTest.open();
		// FIRST_ROW + 1 is the built-in settings item at index 1, whose link the intent must
		// carry.
		activity.getPreferenceScreen().getPreference(FIRST_ROW + 1).performClick(activity.getPreferenceScreen());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(CrossPromoSet.initial(APP_ID).settings.get(1).url, intent.getDataString());
	}

	@Test
	public void dueSetIsDownloadedAndShownAtTheNextOpening() throws Exception {
		Path files = Path.of("stubs/crosspromo-server");
		// The stub listens on the port of the configured server address, so CrossPromoLogic
		// reaches it unchanged.
		int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.crosspromo_server_url)).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			// substring(1) drops the leading slash, so a request path /name is served from
			// stubs/crosspromo-server/name.
			byte[] body = Files.readAllBytes(files.resolve(exchange.getRequestURI().getPath().substring(1)));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			// The first opening finds only the undated built-in set, so the set is due and the
			// download starts.
			BabyCatPreferenceActivityTest.open();
			CrossPromoLogic logic = CrossPromoLogic.getInstance();
			await(() -> logic.getCrossPromoSet().downloadDate != null);
			assertFalse(logic.ifDownloadNewData());

			// The second opening shows the downloaded set: three rows, then otherFunnyApps.
			PreferenceScreen screen = BabyCatPreferenceActivityTest.open().getPreferenceScreen();
			assertEquals("Purring Kitten", screen.getPreference(FIRST_ROW).getTitle());
			assertEquals("Bouncing Bunny", screen.getPreference(FIRST_ROW + 2).getTitle());
			assertEquals("otherFunnyApps", screen.getPreference(FIRST_ROW + 3).getKey());
			// The third row's icon comes from an address and arrives later, so it is awaited.
			await(() -> screen.getPreference(FIRST_ROW + 2).getIcon() != null);
		} finally {
			// Stopped in finally, so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void setIsDueWithoutADownloadDateOrWhenADayOld() {
		CrossPromoLogic logic = CrossPromoLogic.getInstance();
		logic.initialize(APP_ID, RuntimeEnvironment.getApplication());
		assertNull(logic.getCrossPromoSet());
		assertTrue(logic.ifDownloadNewData());
		logic.saveCrossPromoSet(CrossPromoSet.initial(APP_ID));
		// The built-in set has no download date and is due. A newly constructed set is not due, so
		// its constructor must give it a current date.
		assertTrue(logic.ifDownloadNewData());
		logic.saveCrossPromoSet(new CrossPromoSet());
		assertFalse(logic.ifDownloadNewData());
		CrossPromoSet old = new CrossPromoSet();
		old.downloadDate = new Date(System.currentTimeMillis() - 25L * 60 * 60 * 1000);
		logic.saveCrossPromoSet(old);
		assertTrue(logic.ifDownloadNewData());
	}

	@Test
	public void failedDownloadKeepsTheStoredSet() throws Exception {
		CrossPromoLogic logic = CrossPromoLogic.getInstance();
		logic.initialize(APP_ID, RuntimeEnvironment.getApplication());
		CrossPromoSet stored = new CrossPromoSet();
		// Date 0 makes the set due, but no server runs in this test, so the fetch fails and the
		// set stays as stored.
		stored.downloadDate = new Date(0);
		stored.settings.add(new CrossPromoItem(null, 0, "Kept", "https://example.org/kept"));
		logic.saveCrossPromoSet(stored);
		logic.downloadData();
		// Gives the download thread time to fail before the file is read.
		Thread.sleep(1000);
		assertEquals(stored.toString(), logic.getCrossPromoSet().toString());
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 100 tries 100 ms apart, about ten seconds in all, idling the main looper each time
		// so posted icon updates run.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}

/*
 * Opens the settings activity under Robolectric and checks several things. List choices must show
 * their entry as summary and persist in the default preferences, and outfit choices must reach the
 * wallpaper's animation group. It also checks the order and behaviour of the fixed rows.
 */
package pl.oblevia.babycatfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BabyCatPreferenceActivityTest {

	/**
	 * setup drives the activity through create, start and resume; CrossPromoTest and
	 * WallpaperLauncher reuse this to get a fresh screen.
	 */
	static BabyCatPreferenceActivity open() {
		return Robolectric.buildActivity(BabyCatPreferenceActivity.class).setup().get();
	}

	/** Picks a value as the list's dialog does: the listener first, then the stored value. */
	private static void choose(Preference list, String value) {
		// A listener that returns false leaves the old value stored, as the dialog would.
		if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) {
			((ListPreference) list).setValue(value);
		}
	}

	@Test
	public void backgroundChoiceIsStoredAndShownAsSummary() {
		Preference background = open().findPreference("selected_background");
		assertEquals("First background", background.getSummary());
		choose(background, "second");
		assertEquals("Second background", background.getSummary());
		assertEquals("second", WallpaperHost.prefs().getString("selected_background", null));
		// A second activity reads the stored value back, so the summary survives reopening.
		assertEquals("Second background", open().findPreference("selected_background").getSummary());
	}

	@Test
	public void outfitChoicesShowTheirEntryAndDressTheWallpaper() throws Exception {
		BabyCatPreferenceActivity activity = open();
		Preference hats = activity.findPreference("prefHats");
		Preference necklaces = activity.findPreference("prefNecklaces");
		Preference bracelets = activity.findPreference("prefBracelets");
		assertEquals("No hat", hats.getSummary());
		assertEquals("No necklace", necklaces.getSummary());
		assertEquals("No bracelet", bracelets.getSummary());
		choose(hats, "h2.png");
		choose(necklaces, "5");
		choose(bracelets, "7");
		assertEquals("Hat 2", hats.getSummary());
		assertEquals("Necklace 5", necklaces.getSummary());
		assertEquals("Bracelet 7", bracelets.getSummary());

		// The wallpaper reads the outfit stored above. Hat plus necklace is group 2, whose idle
		// animation is 3 × 2 = 6, and the bracelet does not change the group.
		WallpaperHost.setUp();
		WallpaperHost.prepared();
		assertEquals(6, WallpaperHost.show(Robolectric.setupService(BabyCatWallpaperService.class)).currentAnimation);
	}

	@Test
	public void aValueThatMatchesNoEntryLeavesTheSummaryEmpty() {
		BabyCatPreferenceActivity activity = open();
		Preference background = activity.findPreference("selected_background");
		Preference hats = activity.findPreference("prefHats");
		// Only the listeners run and nothing is stored; a value matching no entry sets an empty
		// summary instead of keeping the old one.
		background.getOnPreferenceChangeListener().onPreferenceChange(background, "third");
		hats.getOnPreferenceChangeListener().onPreferenceChange(hats, "h99.png");
		assertEquals("", background.getSummary());
		assertEquals("", hats.getSummary());
	}

	@Test
	public void otherAppsRowOpensTheDevelopersStorePage() {
		BabyCatPreferenceActivity activity = open();
		activity.findPreference("otherFunnyApps").performClick(activity.getPreferenceScreen());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Only the developer-page part of the link is checked, not the whole link.
		assertTrue(intent.getDataString().contains("/store/apps/developer?id="));
	}

	@Test
	public void trademarkIsTheLastRow() {
		PreferenceScreen screen = open().getPreferenceScreen();
		Preference last = screen.getPreference(screen.getPreferenceCount() - 1);
		assertEquals("trademark", last.getKey());
		assertEquals("Google Play is a trademark of Google LLC.", last.getTitle());
		// The row must use the category text layout, not the default preference row.
		assertEquals(R.layout.textview_preferencecategory, last.getLayoutResource());
	}

	@Test
	public void backClosesTheScreenThroughTheEndAdListener() {
		BabyCatPreferenceActivity activity = open();
		activity.onBackPressed();
		// The activity is finishing right after the press, without the looper being idled.
		assertTrue(activity.isFinishing());
	}
}

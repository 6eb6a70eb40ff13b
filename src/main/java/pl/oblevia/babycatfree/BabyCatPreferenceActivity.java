/*
 * Builds the settings screen for a wallpaper: it loads list preferences from XML, then appends
 * cross-promotion links, an "other apps" entry and a trademark footer, and starts ad loading. Each
 * list preference's summary mirrors its chosen entry label, set once from the stored entry in
 * onCreate and again by a change listener when the user picks a new value. Lifecycle callbacks
 * forward to the ad wrapper, and leaving by the back key goes through an end-of-session ad.
 */
package pl.oblevia.babycatfree;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

import com.camocode.android.ads.AdsWrapper;
import com.camocode.android.ads.EndAdListener;

import java.util.List;

import pl.oblevia.babycatfree.cosmicmobile.lw.helpers.AdHelper;
import pl.oblevia.babycatfree.crosspromo.CrossPromoItem;
import pl.oblevia.babycatfree.crosspromo.CrossPromoLogic;
import pl.oblevia.babycatfree.crosspromo.CrossPromoSet;

public class BabyCatPreferenceActivity extends PreferenceActivity {
    private ListPreference backgroundPreference;
    private CustomListPreference selectHatsPreference;
    private CustomListPreference selectNecklacesPreference;
    private CustomListPreference selectBraceletsPreference;

	private Preference.OnPreferenceChangeListener selectHatsPreferenceListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {

				// The summary is worked out from newValue because getEntry() would still return
				// the old label at this point. Returning true lets the new value be stored.
				setListPreferenceSummary(preference, newValue);
			return true;
		}
	};
	
	private Preference.OnPreferenceChangeListener selectNecklacesPreferenceListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {

				setListPreferenceSummary(preference, newValue);
			return true;
		}
	};
	
	private Preference.OnPreferenceChangeListener selectBraceletsPreferenceListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {

				setListPreferenceSummary(preference, newValue);
			return true;
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.babycat_wallpaper_settings);

        // The casts assume the XML declares these keys with these types; a missing key or a
        // different type fails here with a null or cast exception.
        backgroundPreference = (ListPreference) getPreferenceScreen()
                .findPreference("selected_background");
        backgroundPreference.setSummary(backgroundPreference.getEntry());
        backgroundPreference
                .setOnPreferenceChangeListener(backgroundCheckListener);

        selectHatsPreference = (CustomListPreference) getPreferenceScreen()
                .findPreference("prefHats");
        selectHatsPreference
                .setOnPreferenceChangeListener(selectHatsPreferenceListener);
        selectHatsPreference.setSummary(selectHatsPreference.getEntry());
        
        selectNecklacesPreference = (CustomListPreference) getPreferenceScreen()
                .findPreference("prefNecklaces");
        selectNecklacesPreference
                .setOnPreferenceChangeListener(selectNecklacesPreferenceListener);
        selectNecklacesPreference.setSummary(selectNecklacesPreference.getEntry());
        
        selectBraceletsPreference = (CustomListPreference) getPreferenceScreen()
                .findPreference("prefBracelets");
        selectBraceletsPreference
                .setOnPreferenceChangeListener(selectBraceletsPreferenceListener);
        selectBraceletsPreference.setSummary(selectBraceletsPreference.getEntry());

        // cross promo
        String appId = "wp-babycatfree";
        CrossPromoLogic crossPromoLogic = CrossPromoLogic.getInstance();

        // initialize must run before any other call on the shared instance. If nothing is stored
        // yet, an initial set is seeded so that the settings list read below is never taken from a
        // null set.
        crossPromoLogic.initialize(appId, this);
        if (crossPromoLogic.getCrossPromoSet() == null) {
            crossPromoLogic.saveCrossPromoSet(CrossPromoSet.initial(appId));
        }
        if (crossPromoLogic.ifDownloadNewData()) {
            crossPromoLogic.downloadData();
        }

        // Preferences are appended in this order: one link row per promo item, then the other-apps
        // row, then the trademark category, which always ends up last.
        List<CrossPromoItem> items = crossPromoLogic.getCrossPromoSet().settings;

        for (CrossPromoItem cpi : items) {
            LinkPreference lp = new LinkPreference(this);
            lp.setIconId(cpi.ico_local);
            lp.setIconUrl(cpi.ico_url);
            lp.setLabel(cpi.title);
            lp.setUrl(cpi.url);

            getPreferenceScreen().addPreference(lp);
        }
        
        //other fun apps
        IconPreference otherFunnyScreen = new IconPreference(getApplicationContext());
        otherFunnyScreen.setSummary(R.string.download_for_free);
        otherFunnyScreen.setTitle(R.string.view_other_apps);
        otherFunnyScreen.setKey("otherFunnyApps");
        otherFunnyScreen.setIconPref(getResources().getDrawable(R.drawable.en_generic_rgb_wo_60));
        otherFunnyScreen.setOnPreferenceClickListener(otherFunnyClick);
        getPreferenceScreen().addPreference(otherFunnyScreen);

        // trademark
        PreferenceCategory trademark = new PreferenceCategory(
                getApplicationContext());
        trademark.setKey("trademark");
        trademark.setLayoutResource(R.layout.textview_preferencecategory);
        trademark.setTitle(R.string.trade_mark);
        getPreferenceScreen().addPreference(trademark);
        
        AdHelper.initAds(this);
        AdsWrapper.loadInterstitial(this);
        
    }
    
    private Preference.OnPreferenceClickListener otherFunnyClick = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Returning true marks the click as handled after the browser intent is launched.
			String link = "https://play.google.com/store/apps/developer?id=example+developer";
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browserIntent);
			return true;
		}
	};
	
	private Preference.OnPreferenceClickListener moreFreeClick = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			return true;
		}
	};

	private Preference.OnPreferenceChangeListener backgroundCheckListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {

			// Only the first two entry values are compared, case-insensitively. A value matching
			// neither leaves the summary empty, and a list with fewer than two entries throws an
			// index exception.
			String label = "";

			if (((ListPreference) preference).getEntryValues()[0]
					.toString()
					.equalsIgnoreCase(newValue.toString())) {
				label = ((ListPreference) preference).getEntries()[0]
						.toString();
			}

			if (((ListPreference) preference).getEntryValues()[1]
					.toString()
					.equalsIgnoreCase(newValue.toString())) {
				label = ((ListPreference) preference).getEntries()[1]
						.toString();
			}
			
			preference.setSummary(label);
			return true;
		}
	};

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so the activity closes only when the end ad's
        // onClick callback calls finish().
        AdsWrapper.loadInterstitialEnd(this, new EndAdListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    /**
     * Finds the label whose value matches newValue, ignoring case, and stops at the first match.
     * For example, with values {"0","1"}, entries {"None","Crown"} and newValue "1", the summary
     * becomes "Crown". With no match, the summary is set to an empty string. The loop runs over
     * entries and indexes values, so values must be at least as long as entries.
     */
    private void setListPreferenceSummary(Preference preference,
			Object newValue) {
		String label = "";

		CharSequence[] values = ((CustomListPreference) preference).getEntryValues();
		CharSequence[] entries = ((CustomListPreference) preference).getEntries();
        for (int i = 0; i < entries.length; i++) {
            CharSequence entry = entries[i];
            CharSequence value = values[i];

            if (value.toString().equalsIgnoreCase(newValue.toString())) {
                label = entry.toString();
                break;
            }
        }
		preference.setSummary(label);
	}
	
	@Override
	protected void onStop() {
		// The ad wrapper is told before super on stop, pause and destroy, and after super on start
		// and resume, so its calls nest inside the activity's own lifecycle.
		AdsWrapper.onStop(this);
		super.onStop();
	}
	
	@Override
	protected void onPause() {	
		AdsWrapper.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AdsWrapper.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AdsWrapper.onStart(this);
	}
	
	@Override
	protected void onDestroy() {			
		AdsWrapper.onDestroy(this);
		super.onDestroy();
	}
	
}

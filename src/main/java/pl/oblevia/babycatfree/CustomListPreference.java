/*
 * Subclasses ListPreference with only the two constructors, each passed straight to the parent, so
 * it behaves as a plain list preference.
 */
package pl.oblevia.babycatfree;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * The list preference that the settings XML inflates for hats, necklaces and bracelets.
 */
public class CustomListPreference extends ListPreference {

	public CustomListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListPreference(Context context) {
		super(context);
	}
}

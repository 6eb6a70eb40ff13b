/*
 * Adds to Preference one public setter, setIconPref, which hands the given drawable to setIcon;
 * nothing else differs from the parent.
 */
package pl.oblevia.babycatfree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;

/**
 * A preference row that shows the given drawable as its icon.
 */
public class IconPreference extends Preference {

	public IconPreference(Context context) {
		super(context);
	}

	public void setIconPref(Drawable icon) {
		setIcon(icon);
	}
}

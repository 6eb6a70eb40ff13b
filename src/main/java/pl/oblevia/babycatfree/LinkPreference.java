/*
 * Callers set the row's title, then a local drawable id or an icon address, and the link.
 * setIconId must come before setIconUrl, because a nonzero id makes setIconUrl return at once. A
 * click builds a VIEW intent from the stored link and starts it with the row's context.
 */
package pl.oblevia.babycatfree;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * A promoted app's row: its label as title, a local or downloaded icon, and a link that a click
 * opens.
 */
public class LinkPreference extends Preference {
	/**
	 * Zero means no local icon, and only then may setIconUrl download one.
	 */
	private int iconId;
	private String url;

	public LinkPreference(Context context) {
		super(context);
	}

	public void setLabel(String label) {
		setTitle(label);
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
		if (iconId != 0) {
			setIcon(iconId);
		}
	}

	/**
	 * Loads the icon off the main thread and shows it there; only when there is no local icon.
	 */
	public void setIconUrl(final String iconUrl) {
		if (iconId != 0 || iconUrl == null || iconUrl.length() == 0) {
			return;
		}
		// Bound to the main looper, so the decoded bitmap is set on the thread that may touch
		// views.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = new URL(iconUrl).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (bitmap != null) {
						main.post(new Runnable() {
							@Override
							public void run() {
								setIcon(new BitmapDrawable(getContext().getResources(), bitmap));
							}
						});
					}
				} catch (Exception e) {
					// A bad address, a network error or any other failure leaves the row without
					// an icon and only logs a warning.
					Log.w("LinkPreference", "icon not loaded: " + iconUrl, e);
				}
			}
		}).start();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected void onClick() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getContext().startActivity(intent);
	}
}

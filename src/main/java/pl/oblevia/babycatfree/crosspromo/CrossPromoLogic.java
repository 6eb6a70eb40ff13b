/*
 * Keeps one shared instance that stores a promo set per app id in a private file and reads it back
 * by Java serialization. initialize must run first, because every file path and the download use
 * its app id and context. A caller checks ifDownloadNewData and, when a set is due, calls
 * downloadData. downloadData fetches JSON on a new thread, builds a set from the launcher,
 * settings and wall arrays, and saves it. The file methods are synchronized, so a save from that
 * thread never overlaps a read.
 */
package pl.oblevia.babycatfree.crosspromo;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;

import pl.oblevia.babycatfree.R;

/**
 * Keeps the app's promo set in a private file and refreshes it from the cross-promo server, whose
 * address is the string resource crosspromo_server_url.
 */
public class CrossPromoLogic {
	private static final String TAG = "CrossPromoLogic";
	/** A downloaded set is due for a refresh when it is older than this. */
	static final long REFRESH_MILLIS = 24L * 60 * 60 * 1000;

	private static CrossPromoLogic instance;

	private String appId;
	private Context context;

	public static synchronized CrossPromoLogic getInstance() {
		if (instance == null) {
			instance = new CrossPromoLogic();
		}
		return instance;
	}

	private CrossPromoLogic() {
	}

	public void initialize(String appId, Context context) {
		this.appId = appId;
		// The application context is kept instead of the caller's, so the singleton holds no
		// activity.
		this.context = context.getApplicationContext();
	}

	private File setFile() {
		// There is one file per app id, e.g. crosspromo-wp-babycatfree.ser for the id the tests
		// use; calling initialize again with another id switches files.
		return new File(context.getFilesDir(), "crosspromo-" + appId + ".ser");
	}

	/** The stored set, or null when none is stored or it can't be read. */
	public synchronized CrossPromoSet getCrossPromoSet() {
		File file = setFile();
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// A file that can't be deserialized as a CrossPromoSet throws here and reads as null,
			// the same as nothing stored.
			return (CrossPromoSet) in.readObject();
		} catch (Exception e) {
			Log.w(TAG, "stored set not read", e);
			return null;
		}
	}

	public synchronized void saveCrossPromoSet(CrossPromoSet set) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(setFile()))) {
			out.writeObject(set);
		} catch (Exception e) {
			Log.w(TAG, "set not saved", e);
		}
	}

	/** True when the stored set was never downloaded (the built-in one) or is over a day old. */
	public boolean ifDownloadNewData() {
		CrossPromoSet set = getCrossPromoSet();
		// 24 × 60 × 60 × 1000 = 86,400,000 ms; a set dated 25 hours ago (90,000,000 ms) exceeds it
		// and is due.
		return set == null || set.downloadDate == null
				|| System.currentTimeMillis() - set.downloadDate.getTime() > REFRESH_MILLIS;
	}

	/** Fetches this app's set off the main thread and stores it; a failure keeps the stored set. */
	public void downloadData() {
		final String server = context.getString(R.string.crosspromo_server_url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL base = new URL(server);
					// The JSON address is resolved against the server address: a base ending in a
					// slash reads the file from that folder, and a base without one has its last
					// path segment replaced.
					JSONObject json = new JSONObject(read(new URL(base, appId + ".json")));
					CrossPromoSet set = new CrossPromoSet();
					// A missing appId field falls back to this instance's id.
					set.appId = json.optString("appId", appId);
					addItems(base, json.optJSONArray("launcher"), set.launcher);
					addItems(base, json.optJSONArray("settings"), set.settings);
					addItems(base, json.optJSONArray("wall"), set.wall);
					set.downloadDate = new Date();
					saveCrossPromoSet(set);
				} catch (Exception e) {
					Log.w(TAG, "promo set not downloaded from " + server, e);
				}
			}
		}).start();
	}

	private static void addItems(URL base, JSONArray array, List<CrossPromoItem> items) throws Exception {
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			String icon = o.optString("ico_url", "");
			// An empty or absent ico_url gives a null icon address, a relative one is resolved
			// against the server address, and the local id is always 0. A missing title or url
			// throws, which aborts the whole download before anything is saved.
			items.add(new CrossPromoItem(icon.length() > 0 ? new URL(base, icon).toString() : null, 0,
					o.getString("title"), o.getString("url")));
		}
	}

	private static String read(URL url) throws Exception {
		try (InputStream in = url.openStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		}
	}
}

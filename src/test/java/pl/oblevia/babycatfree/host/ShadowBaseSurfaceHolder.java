/*
 * Under Robolectric, wallpaper drawing lands in one bitmap that tests can read: lockCanvas gives a
 * canvas over a lazily made, screen-sized ARGB_8888 bitmap, and unlockCanvasAndPost only counts
 * the post.
 */
package pl.oblevia.babycatfree.host;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host side: the wallpaper's surface, a bitmap of the screen's size that keeps what was drawn. */
@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
public class ShadowBaseSurfaceHolder {
	private Bitmap surface;
	private int posted;

	@Implementation
	protected Canvas lockCanvas() {
		// The bitmap is made on the first lock and then reused, so each frame draws over the last
		// one; getSurface returns null until a canvas has been locked.
		if (surface == null) {
			DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
			surface = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		}
		return new Canvas(surface);
	}

	@Implementation
	protected Canvas lockCanvas(Rect dirty) {
		// The dirty rectangle is ignored, so the canvas always covers the whole bitmap.
		return lockCanvas();
	}

	@Implementation
	protected void unlockCanvasAndPost(Canvas canvas) {
		posted++;
	}

	public Bitmap getSurface() {
		return surface;
	}

	/** How many frames were posted to the surface. */
	public int getPosted() {
		return posted;
	}
}

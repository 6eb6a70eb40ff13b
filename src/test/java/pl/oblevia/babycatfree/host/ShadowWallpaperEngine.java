/*
 * Under Robolectric, every WallpaperService.Engine answers isPreview() with true, so code that
 * branches on it always takes the preview path.
 */
package pl.oblevia.babycatfree.host;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host side: an engine that Android never attached answers isPreview() as the preview does. */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
	@Implementation
	protected boolean isPreview() {
		return true;
	}
}

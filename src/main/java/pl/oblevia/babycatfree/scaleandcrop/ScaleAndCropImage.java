/*
 * Provides bitmap resize helpers through one lazily created shared instance. crop cuts pixels from
 * each edge, scale resizes without filtering, and the combined methods apply both in a set order.
 * The order matters because cuts are measured in pixels of whichever bitmap they are applied to.
 */
package pl.oblevia.babycatfree.scaleandcrop;

import android.graphics.Bitmap;

public class ScaleAndCropImage {

	private static volatile ScaleAndCropImage instance = null;

	public static ScaleAndCropImage getInstance() {
		// Double-checked locking: the volatile field makes other threads see a fully constructed
		// instance once the field is non-null.
		if (instance == null) {
			synchronized (ScaleAndCropImage.class) {
				if (instance == null) {
					instance = new ScaleAndCropImage();
				}
			}
		}
		return instance;
	}

	// Protect clients from using the constructor of *this* class
	private ScaleAndCropImage() {
	}

	// crop bitmap:
	public Bitmap crop(Bitmap source, int cutLeft, int cutTop, int cutRight,
			int cutBottom) {
		// Remaining size; for an 800x1200 bitmap with cuts 40, 8, 40, 8 this gives 720x1184. A
		// zero or negative result makes createBitmap throw.
		int w = source.getWidth() - cutLeft - cutRight;
		int h = source.getHeight() - cutTop - cutBottom;

		return Bitmap.createBitmap(source, cutLeft, cutTop, w, h);
	}

	// scale only bitmap:
	public Bitmap scale(Bitmap source, int scaleX, int scaleY) {
		return Bitmap.createScaledBitmap(source, scaleX, scaleY, false);
	}
	
	public Bitmap scaleAndCrop(Bitmap source, int scaleX, int scaleY,
			int cutLeft, int cutTop, int cutRight, int cutBottom) {
		// Scaling comes first, so the cuts are measured in scaled pixels.
		Bitmap target = Bitmap.createScaledBitmap(source, scaleX, scaleY, false);
		target = crop(target, cutLeft, cutTop, cutRight, cutBottom);

		return target;
	}
	
	public Bitmap scaleAndCrop(Bitmap source, ScaleAndCropParams scaleAndCropParams) {
		// The int casts truncate the float fields toward zero.
		Bitmap target = Bitmap.createScaledBitmap(source, (int)scaleAndCropParams.scaleX, (int)scaleAndCropParams.scaleY, false);
		target = crop(target, (int)scaleAndCropParams.cutLeft, (int)scaleAndCropParams.cutTop, (int)scaleAndCropParams.cutRight, (int)scaleAndCropParams.cutBottom);

		return target;
	}

	// crop and scale bitmap:
	public Bitmap cropAndScale(Bitmap source, int cutLeft, int cutTop,
			int cutRight, int cutBottom, int scaleX, int scaleY) {
		// Here the cuts are in source pixels, because cropping happens before scaling.
		Bitmap target = crop(source, cutLeft, cutTop, cutRight, cutBottom);
		target = Bitmap.createScaledBitmap(target, scaleX, scaleY, false);

		return target;
	}

}

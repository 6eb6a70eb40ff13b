/*
 * Supplies fixed data for preparing images at each screen size: a table from portrait screen sizes
 * to scale-and-crop parameters, the reference size of the source artwork, and the list of asset
 * file names to process. A static initializer fills the table and the list once, when the class
 * loads. getResSizePoint picks the table key for the current display and falls back to 480x800.
 */
package pl.oblevia.babycatfree.scaleandcrop;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class ScaleAndCropConsts {
	/**
	 * Keys are portrait width x height; android.graphics.Point compares by x and y, so a newly
	 * built Point with the same values finds its entry.
	 */
	public static Hashtable<Point, ScaleAndCropParams> resizeConsts;

	/**
	 * Reference size of the full-resolution artwork; the task handles assets smaller than this in
	 * both dimensions differently.
	 */
	public static Point sourceSizePoint = new Point(800, 1280);
	
	// file names
	public static ArrayList<String> filesToScaleAndCrop;
	
	
	
	static {
		prepareResizeConstsInfo();
		prepareFilesInfo();				
	}
	
	private static void prepareResizeConstsInfo() {
		resizeConsts = new Hashtable<Point, ScaleAndCropParams>();
		resizeConsts.put(new Point(1080, 1920), new ScaleAndCropParams(800,1280, 40, 40, 0, 0));
		resizeConsts.put(new Point(720, 1280), new ScaleAndCropParams(800,1280, 40, 40, 0, 0));
		// Constructor order is scale width, scale height, cut left, cut right, cut top, cut
		// bottom: 800x1200 minus 40+40 and 8+8 leaves 720x1184, the key size.
		resizeConsts.put(new Point(720, 1184), new ScaleAndCropParams(800,1200, 40, 40, 8, 8));
		resizeConsts.put(new Point(600, 1024), new ScaleAndCropParams(640,1024, 20, 20, 0, 0));
		resizeConsts.put(new Point(540, 960), new ScaleAndCropParams(600,960, 30, 30, 0, 0));
		resizeConsts.put(new Point(480, 854), new ScaleAndCropParams(536,858, 28, 28, 0, 4));
		// 520x832 minus 20+20 horizontally and 10+22 vertically gives 480x800; this key is also
		// the fallback in getResSizePoint.
		resizeConsts.put(new Point(480, 800), new ScaleAndCropParams(520,832, 20, 20, 10, 22));
		resizeConsts.put(new Point(320, 480), new ScaleAndCropParams(336,538, 8, 8, 16, 42));
		resizeConsts.put(new Point(240, 400), new ScaleAndCropParams(256,410, 8, 8, 5, 5));
		resizeConsts.put(new Point(240, 320), new ScaleAndCropParams(240,384, 0, 0, 22, 42));
	}

	/**
	 * Builds 86 names: 36 background frames (frames 11 and 13 are not listed), then 10 h, 20 n and
	 * 20 b PNG files. Order matters because the task's progress percentage follows list position.
	 */
	private static void prepareFilesInfo() {
		// files to process
		filesToScaleAndCrop = new ArrayList<String>();
		for (int i=1; i<=2; ++i) {
			for (int j=1; j<=10; ++j) {
				filesToScaleAndCrop.add("tlo"+i+"_klatka"+j+".jpg");
			}
		}
		filesToScaleAndCrop.add("tlo1_klatka12.jpg");
		filesToScaleAndCrop.add("tlo2_klatka12.jpg");
		for (int i=1; i<=2; ++i) {
			for (int j=14; j<=20; ++j) {
				filesToScaleAndCrop.add("tlo"+i+"_klatka"+j+".jpg");
			}
		}
		for (int i=1; i<=10; ++i) {
			filesToScaleAndCrop.add("h"+i+".png");
		}
		for (int i=1; i<=20; ++i) {
			filesToScaleAndCrop.add("n"+i+".png");
		}
		for (int i=1; i<=20; ++i) {
			filesToScaleAndCrop.add("b"+i+".png");
		}
	}
	
	/**
	 * Returns a resizeConsts key: first the reported size, then the long side plus an assumed 48dp
	 * navigation bar. For example, 1080x1776 at density 3 gives 1776+144=1920, matching 1080x1920.
	 */
	public static Point getResSizePoint(Context applicationContext) {
		WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		boolean landscape=false;
		
		if (applicationContext.getResources().getConfiguration().orientation
				 == Configuration.ORIENTATION_LANDSCAPE) {
				 landscape=true;
				}
		
		// assumed navigation bar height (48dp) in pixels
		int addHeight = (int) (48 * applicationContext.getResources().getDisplayMetrics().density);

		Point answer = null;
		if (!landscape) { // PORTRAIT
			answer = new Point(width, height);
			if (resizeConsts.containsKey(answer)) {
				return answer;
			} else {
				answer = new Point(width, height+addHeight);
				if (resizeConsts.containsKey(answer)) {
					return answer;
				}
			}
		} else { // LANDSCAPE
			// Height and width are swapped so that a landscape display is looked up by its
			// portrait-oriented key.
			answer = new Point(height, width);
			if (resizeConsts.containsKey(answer)) {
				return answer;
			} else {
				answer = new Point(height, width+addHeight);
				if (resizeConsts.containsKey(answer)) {
					return answer;
				}
			}
		}
		
		// Returned when neither the reported size nor the height-padded size is a key; it is
		// itself a key, so the task's lookup still finds parameters.
		return new Point(480, 800);
	}

	
	
	
}

/*
 * Runs as an ignition async task that rebuilds the app's private image cache. It deletes every
 * file in the app's files directory, then, for each asset listed in ScaleAndCropConsts, decodes
 * it, scales and crops it for the current screen, and saves it under the same name. Progress,
 * errors and completion are passed to the task's context only when that context implements
 * ScaleAndCropTaskInterface.
 */
package pl.oblevia.babycatfree.scaleandcrop;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.github.ignition.core.tasks.IgnitedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScaleAndCropTask extends IgnitedAsyncTask<Context, Void, Integer, Boolean> {

	Context context;
	
	@Override
	protected Boolean run(Void... params) throws Exception {
		
		// Exceptions are printed and thrown on, so a failed run reaches onError.
		try {
			
			// Must be set before prepareImagesCache runs, since every helper reads this field.
			context = getContext();
			prepareImagesCache();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return false;
	}

	@Override
	protected void onCompleted(Context context, Boolean result) {
		// Without the interface on the context, the outcome reaches no listener.
		if (context instanceof ScaleAndCropTaskInterface) {
			((ScaleAndCropTaskInterface)context).scaleAndCropFinished(true);
		}
	}

	@Override
	protected void onError(Context context, Exception error) {
		error.printStackTrace();
		if (context instanceof ScaleAndCropTaskInterface) {
			((ScaleAndCropTaskInterface)context).scaleAndCropError(error.getMessage());
		}
	}

	@Override
	protected void onProgress(Context context, Integer... progress) {
		super.onProgress(context, progress);
		if (context instanceof ScaleAndCropTaskInterface) {
			((ScaleAndCropTaskInterface)context).scaleAndCropProgress(progress[0]);
		}
	}
	
	private void prepareFrames() throws IOException {
		AssetManager assetManager = context.getAssets();
		
		Point resPoint = ScaleAndCropConsts.getResSizePoint(context);
		// getResSizePoint returns only keys present in resizeConsts, so this lookup is non-null.
		ScaleAndCropParams scaleAndCropParams = ScaleAndCropConsts.resizeConsts.get(resPoint);

		InputStream ims = null;

		// prepare bitmaps and bitmap options:
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		Bitmap bitmap = null;
		ScaleAndCropParams scaleAndCropParamsNew;
		
		for (int i=0; i<ScaleAndCropConsts.filesToScaleAndCrop.size(); ++i) {
			
			String image = ScaleAndCropConsts.filesToScaleAndCrop.get(i);

			ims = assetManager.open(image);
			bitmap = BitmapFactory.decodeStream(ims, null, bitmapOptions);
			ims.close();
			
			// check resolution:
			scaleAndCropParamsNew = new ScaleAndCropParams(scaleAndCropParams);
			
			// Smaller assets skip cropping and are multiplied by the ratio of their width to 800.
			// For example, a 400x640 asset with 520x832 parameters gets 400/800 = 0.5 and becomes
			// 260x416, uncropped.
			if (bitmap.getWidth()<ScaleAndCropConsts.sourceSizePoint.x && bitmap.getHeight()<ScaleAndCropConsts.sourceSizePoint.y) {
				scaleAndCropParamsNew.zeroCuts();
				
				scaleAndCropParamsNew.scaleX *= ((float)bitmap.getWidth() / ScaleAndCropConsts.sourceSizePoint.x);
				scaleAndCropParamsNew.scaleY *= ((float)bitmap.getWidth() / ScaleAndCropConsts.sourceSizePoint.x);
				
			}
			
			bitmap = ScaleAndCropImage.getInstance().scaleAndCrop(bitmap,scaleAndCropParamsNew);
			
			// Output keeps the asset's name in the private files directory.
			FileOutputStream fos = context.openFileOutput(image, Context.MODE_PRIVATE);
			
			if (getFileExt(image).equalsIgnoreCase("jpg")) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			} else {
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			}
			fos.close();
			
			// With 86 files, the first file gives 1 and the last gives 100.
			int percent = (i+1)*100 / ScaleAndCropConsts.filesToScaleAndCrop.size();
			publishProgress(percent);
		}
	}
	
	private void prepareImagesCache() throws IOException {
		
		// Deletion runs first, so every file in the directory, including any not in the list, is
		// gone before the new files are written.
		removeAllFiles();
		prepareFrames();
		
	}
	
	private void removeAllFiles() {
		File dir = context.getFilesDir();

		for (String fileName : context.fileList()) {
			File f = new File(dir, fileName);
			if (f.exists()) {
				f.delete();
			}
		}
	}
	
	public String getFileExt(String fileName)
	{
	     // Returns the text after the last dot; for a name with no dot, lastIndexOf gives -1 and
	     // the whole name is returned.
	     return fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
	}
	
}

/*
 * Callbacks that the scaling task's context implements to receive the progress percentage, an
 * error message and completion.
 */
package pl.oblevia.babycatfree.scaleandcrop;

public interface ScaleAndCropTaskInterface {
	public void scaleAndCropProgress(Integer progress);

	public void scaleAndCropError(String message);

	public void scaleAndCropFinished(Boolean result);
}

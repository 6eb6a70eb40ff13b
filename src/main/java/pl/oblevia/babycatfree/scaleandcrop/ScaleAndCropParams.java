package pl.oblevia.babycatfree.scaleandcrop;

/**
 * Holds a target scale size and four edge cuts in pixels. They are floats so the task can multiply
 * them by a ratio, and the copy constructor lets each image get its own adjustable copy.
 */
public class ScaleAndCropParams {
	public float scaleX;
	public float scaleY;
	public float cutBottom;
	public float cutLeft;
	public float cutRight;
	public float cutTop;

	public ScaleAndCropParams(ScaleAndCropParams source) {
		scaleX = source.scaleX;
		scaleY = source.scaleY;
		cutBottom = source.cutBottom;
		cutLeft = source.cutLeft;
		cutRight = source.cutRight;
		cutTop = source.cutTop;
	}
	
	/**
	 * Argument order is left, right, top, bottom, unlike crop in ScaleAndCropImage, which takes
	 * left, top, right, bottom.
	 */
	public ScaleAndCropParams(int scaleX, int scaleY, int cutLeft, int cutRight,
			int cutTop, int cutBottom) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.cutBottom = cutBottom;
		this.cutLeft = cutLeft;
		this.cutRight = cutRight;
		this.cutTop = cutTop;
	}
	
	public void zeroCuts() {
		cutBottom = 0;
		cutLeft = 0;
		cutRight = 0;
		cutTop = 0;
	}
	
	@Override
	public String toString() {
		 return "[ W: " + scaleX +
			 " H: " + scaleY +
			 " L: " + cutLeft +
			 " R: " + cutRight +
			 " T: " + cutTop +
			 " B: " + cutBottom + " ]";
	}

}

package pl.oblevia.babycatfree;

/**
 * Nine animations in groups of three: plain 0–2, necklace 3–5, hat 6–8. Each group is idle, belly
 * blink, head stroke.
 */
public class Consts {
	
	/**
	 * Frame display times in milliseconds. Each row must match the length of the same row in
	 * frameAnimationFrames, since both are indexed by one currentFrame.
	 */
	public static int[][] frameAnimationTimes = new int[9][12];
	/**
	 * Frame file numbers substituted into "tlo%d_klatka%d.jpg". The 9×12 rows are replaced by the
	 * static block.
	 */
	public static int[][] frameAnimationFrames = new int[9][12];
	
	static {
		frameAnimationTimes[0] = new int[] {200, 200, 500, 200, 200, 200, 500, 500, 200, 500, 200, 200}; //basic body
		frameAnimationTimes[1] = new int[] {100, 700, 100}; //oczy
		frameAnimationTimes[2] = new int[] {500, 500}; //oko
		frameAnimationTimes[3] = new int[] {200, 200, 500, 200, 200, 200, 1000, 500, 200, 200}; //basic neklasonik
		frameAnimationTimes[4] = new int[] {100, 700, 100}; //oczy neklasonik
		frameAnimationTimes[5] = new int[] {250, 250}; //oko neklasonik
		frameAnimationTimes[6] = new int[] {1000, 200, 1500, 200, 1000, 200}; //basic kapelusik
		frameAnimationTimes[7] = new int[] {100, 700, 100}; //oczy kapelusik
		frameAnimationTimes[8] = new int[] {250, 250}; //oko kapelusik
		
		frameAnimationFrames[0] = new int[] {1, 2, 1, 4, 1, 6, 1, 8, 1, 10, 1, 12}; //basic body
		frameAnimationFrames[1] = new int[] {3, 5, 3}; //oczy
		frameAnimationFrames[2] = new int[] {7, 9}; //oko
		frameAnimationFrames[3] = new int[] {1, 2, 1, 4, 1, 6, 1, 10, 1, 12}; //basic neklasonik
		frameAnimationFrames[4] = new int[] {3, 5, 3}; //oczy neklasonik
		frameAnimationFrames[5] = new int[] {7, 7}; //oko neklasonik
		frameAnimationFrames[6] = new int[] {14, 15, 14, 17, 14, 19}; //basic kapelusik
		frameAnimationFrames[7] = new int[] {16, 18, 16}; //oczy kapelusik
		frameAnimationFrames[8] = new int[] {20, 20}; //oko kapelusik
	}
}

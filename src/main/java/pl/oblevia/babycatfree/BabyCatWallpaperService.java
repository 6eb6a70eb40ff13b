/*
 * Runs an animated live wallpaper: the engine draws a full-screen frame sequence chosen from the
 * row tables in Consts, layers optional hat, necklace and bracelet images on top, and plays a
 * sound clip while the head or belly area is touched. On the first run the frames are not yet in
 * app storage, so the engine starts a ScaleAndCropTask whose callbacks to this service draw
 * progress. Once they report success, the callbacks set filesOnDevice and re-run the visibility
 * handler to start playback. Later runs load frames straight away. Drawing is a Handler loop: each
 * pass draws the loaded frame, advances the frame index, loads the next frame and reposts itself
 * after that row's delay.
 */
package pl.oblevia.babycatfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import pl.oblevia.babycatfree.scaleandcrop.ScaleAndCropTask;
import pl.oblevia.babycatfree.scaleandcrop.ScaleAndCropTaskInterface;

public class BabyCatWallpaperService extends WallpaperService implements ScaleAndCropTaskInterface {

	
	/**
	 * Picks which part of the measured text bounds lands on the y passed to drawHvAlignedText.
	 */
	public enum TextVertAlign {
		Top, Middle, Baseline, Bottom
	}	

    public class BabyCatWallpaperEngine extends Engine {

        /**
         * Created on the engine's thread, so every runnable posted here, including the draw loop,
         * runs on that thread.
         */
        private final Handler handler = new Handler();

        /**
         * Runs one step of the draw loop, but only once the frame files exist; draw() reposts this
         * same runnable for the next frame.
         */
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
            	if (filesOnDevice) {
            		try {
            			draw();
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	
            	}
            }
        };
        
        /**
         * Draws the pending message at 0%, using the same progress screen as the crop task's
         * callbacks.
         */
        private final Runnable drawStartDownloadRunner = new Runnable() {
            @Override
            public void run() {
            	try {
            		drawProgress(getString(R.string.app_files_scaleandcrop_pending), 0);
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
        };
        
		/**
		 * Kept so onDestroy can cancel it; it stays null when the frames were already on the
		 * device.
		 */
		private ScaleAndCropTask task;

        /**
         * Row index into Consts.frameAnimationTimes and frameAnimationFrames: 0, 3 and 6 are the
         * idle rows for no extras, necklace and hat, and 1/4/7 and 2/5/8 are the belly and head
         * variants of each.
         */
        int currentAnimation = 0;

        private boolean visible = true;
        /**
         * Gates drawing, touch handling and player creation; it turns true in onCreate when frames
         * are already stored, or in scaleAndCropFinished after a successful crop.
         */
        private Boolean filesOnDevice = false;
        
        /**
         * Index within the current row; drawPattern advances it before it loads the image for the
         * new index.
         */
        private int currentFrame = 0;
        private Bitmap animationBitmap = null;
        private Bitmap hatBitmap = null;
        private Bitmap necklaceBitmap = null;
        private Bitmap braceletBitmap = null;
        private Paint paint =  new Paint();
        /**
         * True while the head clip was started by a touch, which makes drawPattern repeat the head
         * row instead of going back to idle.
         */
        private Boolean loopAnim2 = false;

        private String selectedBackground = "first";
        private String selectedHat;
        private String selectedNecklace;
        private String selectedBracelet;
        /**
         * Gain from 0 to 1 passed to both players; see the constructor for how the stored setting
         * maps to it.
         */
        private float volume;
        private int screenWidth;
        private int screenHeight;
        
        private MediaPlayer mpHead;
        private MediaPlayer mpBelly;
        
        /**
         * Hit areas in surface pixels; both stay null until onSurfaceChanged has run.
         */
        private Rect rectHead;
        private Rect rectBelly;
        
        /**
         * Loads the saved choices and picks the idle row: a hat wins (6), otherwise a necklace
         * gives 3, otherwise 0. filesOnDevice is still false here, so the createPlayer call
         * creates nothing; the players come from onVisibilityChanged.
         */
        public BabyCatWallpaperEngine() {
            super();
           
            SharedPreferences wmbPreference = PreferenceManager.getDefaultSharedPreferences(BabyCatWallpaperService.this);
            selectedBackground = wmbPreference.getString("selected_background", "first");
            // Maps the 0–99 setting onto a log curve: 50 gives 1 − ln 50 / ln 100 ≈ 1 − 0.85 =
            // 0.15, 0 gives 0, and 99 gives 1 − 0 = 1.
            volume = (float)(1 - (Math.log(100 - wmbPreference.getInt("volume", 50)) / Math.log(100)));
            selectedHat = wmbPreference.getString("prefHats", "noneHats");
            selectedNecklace = wmbPreference.getString("prefNecklaces", "noneNecklace");
            selectedBracelet = wmbPreference.getString("prefBracelets", "noneBracelet");
            
            if(selectedHat.equalsIgnoreCase("noneHats")) {
	            if (selectedNecklace.equalsIgnoreCase("noneNecklace")) {
	            	currentAnimation = 0;
	            } else {
	            	currentAnimation = 3;
	            }
            } else {
            	currentAnimation = 6;
            }
                    
            //Create media players
        	
        	createPlayer();
        	
    	    // This stroke setup is shared with drawProgress, which switches the same Paint to
    	    // FILL.
    	    paint.setAntiAlias(true);
    	    paint.setColor(Color.argb(128, 128, 255, 255));
    	    paint.setStyle(Paint.Style.STROKE);
    	    paint.setStrokeJoin(Paint.Join.ROUND);
    	    paint.setStrokeWidth(10f);
    	    
    	    // Initial size from the default display; onSurfaceChanged replaces it with the real
    	    // surface size.
    	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	    Display display = wm.getDefaultDisplay();
    	    screenWidth = display.getWidth();
    	    screenHeight = display.getHeight();
    	    
        }

		@Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            
        	try {
        		SharedPreferences wmbPreference = PreferenceManager.getDefaultSharedPreferences(BabyCatWallpaperService.this);
				boolean isFirstRun = wmbPreference.getBoolean("firstrun", true);
				
				// The flag defaults to true, so a fresh install always crops first;
				// scaleAndCropFinished writes it as false only after success.
				if (isFirstRun) {
					task = new ScaleAndCropTask();
					task.connect(BabyCatWallpaperService.this);
					task.execute();
				} else {
					filesOnDevice = true;
					prepareBitmap();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
        }

        /**
         * Stops the background crop if the engine goes away while it is still running.
         */
        @Override
        public void onDestroy() {
        	if (task != null && !task.isCancelled() && task.isRunning()) {
        		task.cancel(true);
        	}
        	super.onDestroy();
        }
        
        public void createPlayer() {
        	// Needs both players null, so a partly created pair is left as is; it also does
        	// nothing until the frame files exist.
        	if (mpHead == null && mpBelly == null && filesOnDevice) {	       	
	        	// Create MediaPlayer instances with the proper audio clip        	
	        	try {
	        		mpHead = new MediaPlayer();

	        		AssetFileDescriptor afd2 = getApplicationContext().getAssets().openFd("dzwiek2.mp3");

	        		// Each clip is read from the asset file's offset and length, prepared
	        		// synchronously, and then its descriptor is closed.
	        		if (mpHead != null && afd2 != null) {
	        			mpHead.setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());
	        			mpHead.setVolume(volume,volume);
	        			mpHead.prepare();
	        			afd2.close();
	        		}
	        		
	        		mpBelly = new MediaPlayer();
	        		AssetFileDescriptor afd1 = getApplicationContext().getAssets().openFd("dzwiek1.mp3");
	        		if (mpBelly != null && afd1 != null) {
	        			mpBelly.setDataSource(afd1.getFileDescriptor(), afd1.getStartOffset(), afd1.getLength());
	        			mpBelly.setVolume(volume,volume);
	        			mpBelly.prepare();
	        			afd1.close();
	        		}
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        	}
        	}
        }
        
        /**
         * Loads the bitmaps for currentAnimation/currentFrame into the fields that drawPattern
         * draws next, and returns the time taken in ms. It returns 0 without loading when the
         * background is neither "first" nor "second". Read errors are caught and printed, so the
         * old bitmaps stay in place.
         */
        private long prepareBitmap() throws IOException, OutOfMemoryError {

        	long milisStart = Calendar.getInstance().getTimeInMillis();
        	
        	String frameImage = null;
			InputStream stream = null;
        	try {
	        	String prefixPath = "";
	        	
	        	// Landscape reads a separate set of files whose names start with "land-".
	        	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        		prefixPath = "land-";
	        	}

				//check selected background
				if(selectedBackground.equalsIgnoreCase("first")) {
					// Example: portrait, background "first", row 0, frame index 3 → frame number 4
					// → "tlo1_klatka4.jpg".
					frameImage = String.format(Locale.getDefault(),prefixPath + "tlo%d_klatka%s.jpg", 1, String.format("%d",  Consts.frameAnimationFrames[currentAnimation][currentFrame]));
				}
				if(selectedBackground.equalsIgnoreCase("second")) {
					frameImage = String.format(Locale.getDefault(),prefixPath + "tlo%d_klatka%s.jpg", 2, String.format("%d",  Consts.frameAnimationFrames[currentAnimation][currentFrame]));
				}

				// The selected background name is used here as the path in app-private storage.
				if (frameImage != null && frameImage.length() > 0) { 
					stream = openFileInput(frameImage);
					animationBitmap = BitmapFactory.decodeStream(stream);
					stream.close();
					
					String necklaceImg = "";
					String braceletImg = "";
					
					//check selected hats,neklaces,bracelets
					if(!selectedHat.equalsIgnoreCase("noneHats")) {
						//set bitmap with hats
						stream = openFileInput(selectedHat);
						hatBitmap = BitmapFactory.decodeStream(stream);
						stream.close();
						
						if(!selectedNecklace.equalsIgnoreCase("noneNecklace")) {
							// With a hat, a different image set is used by adding 10 to the chosen
							// number: necklace "2" becomes "n12.png" here, but "n2.png" with no
							// hat.
							String necklaceLevel = String.valueOf(Integer.parseInt(selectedNecklace) + 10);
							necklaceImg = "n" + necklaceLevel + ".png";
						}
						if(!selectedBracelet.equalsIgnoreCase("noneBracelet")) {
							String braceletLevel = String.valueOf(Integer.parseInt(selectedBracelet) + 10);
							braceletImg = "b" + braceletLevel + ".png";
						}
					} else {
						// Cleared so a hat removed in settings stops being drawn.
						hatBitmap = null;
						if(!selectedNecklace.equalsIgnoreCase("noneNecklace")) {
							necklaceImg = "n" + selectedNecklace + ".png";
						}
						if(!selectedBracelet.equalsIgnoreCase("noneBracelet")) {
							braceletImg = "b" + selectedBracelet + ".png";
						}
					}
					
					// Cleared when unselected, like the hat, so old overlays do not linger.
					if(!selectedNecklace.equalsIgnoreCase("noneNecklace")) {
						//set bitmap necklace
						stream = openFileInput(necklaceImg);
						necklaceBitmap = BitmapFactory.decodeStream(stream);
						stream.close();
					} else {
						necklaceBitmap = null;
					}
					
					if(!selectedBracelet.equalsIgnoreCase("noneBracelet")) {
						//set bitmap bracelet
						stream = openFileInput(braceletImg);
						braceletBitmap = BitmapFactory.decodeStream(stream);
					} else {
						braceletBitmap = null;
					}
				} else {
					return 0L;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes whichever stream was opened last, including the bracelet stream, which
				// has no close inside the try.
				if (stream != null) { 
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			}
        	
        	long milisEnd = Calendar.getInstance().getTimeInMillis();
        	return milisEnd - milisStart;
        }

        /**
         * Settings may change while the wallpaper is hidden, so each show re-reads them,
         * recomputes the idle row and volume, and creates the players. Hiding stops the loop and
         * releases both players. Any exception is only logged.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
        	try {
	        	this.visible = visible;
	        	
	        	if (visible) {
	    			handler.post(drawRunner);
	                SharedPreferences wmbPreference = PreferenceManager.getDefaultSharedPreferences(BabyCatWallpaperService.this);
	                selectedBackground = wmbPreference.getString("selected_background", "first");
	                selectedHat = wmbPreference.getString("prefHats", "noneHats");
	                selectedNecklace = wmbPreference.getString("prefNecklaces", "noneNecklace");
	                selectedBracelet = wmbPreference.getString("prefBracelets", "noneBracelet");
	                
	                if(selectedHat.equalsIgnoreCase("noneHats")) {
	                    if (selectedNecklace.equalsIgnoreCase("noneNecklace")) {
	                    	currentAnimation = 0;
	                    } else {
	                    	currentAnimation = 3;
	                    }
		            } else {
		            	currentAnimation = 6;
		            }
		            
	                volume = (float)(1 - (Math.log(100 - wmbPreference.getInt("volume", 50)) / Math.log(100)));
	                
                	createPlayer();
	        	} else {
	        		// Removing the pending callback stops the loop; draw() also stops reposting
	        		// because visible is false.
	        		handler.removeCallbacks(drawRunner);
	            	if (mpHead != null) {
	            		mpHead.release();
	            		mpHead = null;
	            	}
	            	if (mpBelly != null) {
	            		mpBelly.release();
	            		mpBelly = null;
	            	}
	        	}
        	} catch (Exception e) {
        		Log.e("Error:", "Error creating player.");
        	}
        }

        /**
         * Releases the players and marks the engine hidden so a draw already queued will not
         * reschedule itself.
         */
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        	if (mpHead != null) {
        		mpHead.release();
        		mpHead = null;
        	}        	
        	if (mpBelly != null) {
        		mpBelly.release();
        		mpBelly = null;
        	}        	
            this.visible = false;
            handler.removeCallbacks(drawRunner);
        }

        /**
         * The hit areas scale with the surface. Example at 1080×1920: the head is (112,
         * 226)–(1053, 720) and the belly is (320, 1038)–(847, 1440).
         */
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
        	
        	this.screenWidth = width;
        	this.screenHeight = height;
        	
        	rectHead = new Rect((int)(0.104 * screenWidth), (int)(0.118 * screenHeight), (int)(0.975 * width), (int)(0.375 * height));
        	rectBelly = new Rect((int)(0.297 * screenWidth), (int)(0.541 * screenHeight), (int)(0.785 * width), (int)(0.750 * height));
        	super.onSurfaceChanged(holder, format, width, height);
        }

        /**
         * Head touches are tracked on down, move and up so the clip plays only while a finger is
         * on it.
         */
        @Override
        public void onTouchEvent(MotionEvent event) {
        	switch (event.getAction()) {
	    	    case MotionEvent.ACTION_DOWN:
	    	    	proccessTapHead((int)event.getX(), (int)event.getY(), MotionEvent.ACTION_DOWN);
	    	    	break;
	    	    case MotionEvent.ACTION_MOVE:
	    	    	proccessTapHead((int)event.getX(), (int)event.getY(), MotionEvent.ACTION_MOVE);
	    	    	break;	    	    
	    	    case MotionEvent.ACTION_UP:
	    	    	proccessTapHead((int)event.getX(), (int)event.getY(), MotionEvent.ACTION_UP);

					// The belly is handled here only in the preview; on the home screen it comes
					// through the tap command in onCommand.
					if (isPreview()) {
						proccessTapBelly((int)event.getX(), (int)event.getY(), event.toString());
					}
	    	    	break;
        	}
        	super.onTouchEvent(event);
        }
      
        /**
         * Inside the head area, the head row starts on first contact; down/move start the clip and
         * up pauses it. Moving outside pauses the clip and ends the repeat.
         */
        private void proccessTapHead(int x, int y, int action) {
        	if (filesOnDevice) {
	        	if (rectHead.contains(x, y)) {
	        		if (mpHead == null)
	        			createPlayer();
	        		if (currentAnimation != 2 || currentAnimation != 5 || currentAnimation != 8) {
	        			// Restarts at frame 0 only if no touch is already repeating the head row,
	        			// so dragging does not keep resetting it. The loop is reposted so the
	        			// change shows at once.
	        			if (!loopAnim2) {
		        			if(selectedHat.equalsIgnoreCase("noneHats")) {
			                    if (selectedNecklace.equalsIgnoreCase("noneNecklace")) {
			        				currentAnimation = 2; //pogladzenie w oko
			        			} else {
			        				currentAnimation = 5; //glaskanie w oko z apaszka
			        			}
				            } else {
				            	currentAnimation = 8;
				            }

	        				currentFrame = 0;
	
	        	        	handler.removeCallbacks(drawRunner);
	        				handler.post(drawRunner);
	        			}
	        			
	        			// Pause rather than stop keeps the prepared player ready, so start()
	        			// resumes it later.
	        			if((action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) && mpHead != null) {
	        				if (!mpHead.isPlaying()) {
	            				mpHead.start();
	            				loopAnim2 = true;
	        				}
	        			}
	        			
	        			if(action == MotionEvent.ACTION_UP && mpHead != null) {
	        				if(mpHead.isPlaying()) {
	        					mpHead.pause();
	        					loopAnim2 = false;
	        				}
	        			}
	        			
	        		}
	        	}//if rectHead contains
	        	else if (!rectHead.contains(x, y)) {
	        		// Dragging off the head ends the repeat even without an up event inside the
	        		// area.
	        		if(mpHead != null) {
	        			if(mpHead.isPlaying()) {
		        			mpHead.pause();
	        			}
	        		}
	        		loopAnim2 = false;
    			}
        	}
        }

        /**
         * Starts the belly clip and the eye row (1, 4 or 7) from frame 0 only when the clip is not
         * already playing, so repeated taps during playback change nothing.
         */
        private void proccessTapBelly(int x, int y, String text) {
        	if (rectBelly.contains(x, y)) {
        		if (mpBelly == null)
        			createPlayer();
        		if (mpBelly != null && !mpBelly.isPlaying()) {        			
        			mpBelly.start();
        			if(selectedHat.equalsIgnoreCase("noneHats")) {
	                    if (selectedNecklace.equalsIgnoreCase("noneNecklace")) {
		        			currentAnimation = 1; //mruganie oczyma z brzuszkiem
		        		} else {
		        			currentAnimation = 4; //mruganie oczyma z brzuszkiem z apaszka
		        		}
		            } else {
		            	currentAnimation = 7;
		            }
        			currentFrame = 0;
        		}
        	}
        }
        
        /**
         * Clears the surface and draws the percentage large at a quarter of the height and the
         * message at half. It first removes the pending draw callback so the frame loop does not
         * paint over the progress screen.
         */
        private void drawProgress(Object info, Integer progress) {
        	SurfaceHolder holder = getSurfaceHolder();
        	if(holder != null) {
	        	Canvas c = null;
	            handler.removeCallbacks(drawRunner);
	            try {
	                c = holder.lockCanvas();
	                paint.setStyle(Paint.Style.FILL);
	                paint.setAntiAlias(true);
	                if (c != null) { 
	                    // clear draw area
	                    c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	                    String infoMessage = info.toString();
	                    paint.setTextSize(100);
	                    // Top alignment puts the top of the digits at the y given; Bottom on the
	                    // next call puts the bottom of the message at mid-screen.
	                    drawHvAlignedText(c, screenWidth / 2, screenHeight / 4, progress + "%", paint, Paint.Align.CENTER, TextVertAlign.Top);
	                    paint.setTextSize(20);
	                    drawHvAlignedText(c, screenWidth / 2, screenHeight / 2, infoMessage, paint, Paint.Align.CENTER, TextVertAlign.Bottom);
	                }
	            } finally {
	                if (c != null)
	                    holder.unlockCanvasAndPost(c);
	            }
        	}	
        }

        /**
         * One pass of the loop: draw the current picture, then if still visible repost after that
         * frame's delay.
         */
        private void draw() {
        	if (filesOnDevice) {
                SurfaceHolder holder = getSurfaceHolder();
                Canvas c = null;
                // Dropping any queued pass first keeps a single loop running when draw() is
                // reached from more than one post.
                handler.removeCallbacks(drawRunner);
                
                try {
                    c = holder.lockCanvas();
                    if (c != null) drawPattern(c);
                } finally {
                    if (c != null) holder.unlockCanvasAndPost(c);
                }
                
                if (visible) {   
                	int idx;
                    // drawPattern has already advanced currentFrame, so the frame just shown is at
                    // currentFrame − 1. Example: row 0, advanced to 3 → delay of index 2 = 500 ms.
                    // After a reset to 0 the index is clamped to 0.
                    if ((currentFrame - 1) < 0) {
                    	idx = 0;
                    } else {
                    	idx = currentFrame - 1;
                    }
                    int currentFrameTime = Consts.frameAnimationTimes[currentAnimation][idx];
                    handler.postDelayed(drawRunner, currentFrameTime);
                }
        	}
        	
        }

        /**
         * Draws the bitmaps loaded on the previous pass and then loads the ones for the new index,
         * so file reading happens after the frame is posted.
         */
        private void drawPattern(Canvas c) {
        	// Taken before the index changes, so the picture drawn matches the delay draw() later
        	// reads at currentFrame − 1.
        	Bitmap frameBitmap = animationBitmap;
        	if (currentFrame < (Consts.frameAnimationTimes[currentAnimation].length - 1)) {
        		currentFrame++;
        	} else {
        		if (currentAnimation != 2 || currentAnimation != 5 || currentAnimation != 8) {
        			// At the end of a row, only the two-frame head rows end on index 1. So while a
        			// touch holds loopAnim2, a head row repeats; every other row (for example row
        			// 0 ending on 11) returns to the idle row for the current extras.
        			if (!loopAnim2 || currentFrame != 1) {
        				if(selectedHat.equalsIgnoreCase("noneHats")) {
		                    if (selectedNecklace.equalsIgnoreCase("noneNecklace")) {
		                    	currentAnimation = 0;
		                    } else {
		                    	currentAnimation = 3;
		                    }
			            } else {
			            	currentAnimation = 6;
			            }
        				
		            	currentFrame = 0;
        			} else {
        				if(selectedHat.equalsIgnoreCase("noneHats")) {
		                    if (selectedNecklace.equalsIgnoreCase("noneNecklace")) {
		        				currentAnimation = 2; //pogladzenie w oko
		        			} else {
		        				currentAnimation = 5; //glaskanie w oko z apaszka
		        			}
			            } else {
			            	currentAnimation = 8;
			            }
		            	currentFrame = 0;
        			}
    			} else {
		        	if(selectedHat.equalsIgnoreCase("noneHats")) {
		                if (selectedNecklace.equalsIgnoreCase("noneNecklace")) {
		                	currentAnimation = 0;
		                } else {
		                	currentAnimation = 3;
		                }
		            } else {
		            	currentAnimation = 6;
		            }

	            	currentFrame = 0;
    			}
        	}
        	        	
        	// Every layer is stretched over the whole surface, so the overlay images must share
        	// the frame's layout.
        	Rect dstAnim = new Rect(0, 0, screenWidth, screenHeight);
        	if (frameBitmap != null) {
        		c.drawBitmap(frameBitmap, null, dstAnim, null);
        	}
        	if (hatBitmap != null) {
        		c.drawBitmap(hatBitmap, null, dstAnim, null);
        	}
        	if (necklaceBitmap != null) {
        		c.drawBitmap(necklaceBitmap, null, dstAnim, null);
        	}
        	if (braceletBitmap != null) {
        		c.drawBitmap(braceletBitmap, null, dstAnim, null);
        	}

        	// Loads the image for the index chosen above, ready for the next pass.
        	try {
				prepareBitmap();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

        /**
         * The tap command carries the tap position, which is checked against the belly area.
         */
        @Override
        public Bundle onCommand(String action, int x, int y, int z,
                Bundle extras, boolean resultRequested) {
        	
            final String ACTION_TAP = "android.wallpaper.tap";
        	if (action.equals(ACTION_TAP)) {
        		proccessTapBelly(x,y,action);
        	}
        	return super.onCommand(action, x, y, z, extras, resultRequested);
        } 
    } //Engine class


	/**
	 * Each new engine replaces _engine, so the crop task's callbacks reach the most recent engine.
	 */
	@Override
	public Engine onCreateEngine() {
		_engine = new BabyCatWallpaperEngine();
		
		return _engine;
	}
	
	private BabyCatWallpaperEngine _engine;
	
	/**
	 * getTextBounds measures from the baseline, so bounds.top is negative. Example with top −70
	 * and height 72: Top draws at centerY+70 so the text's top is at centerY, Bottom at centerY−2,
	 * and Middle at centerY+34. Baseline and any other value draw at centerY.
	 */
	private static void drawHvAlignedText(Canvas c, float centerX, float centerY, String text, Paint paint, 
			  Paint.Align hAlign, TextVertAlign vAlign) {

			    //Configure provided paint
			    paint.setTextAlign(hAlign);

			    //Get text dimensions
			    Rect bounds = new Rect();
			    paint.getTextBounds(text, 0, text.length(), bounds);

			    //Draw the aligned text
			    float newy;
			    switch (vAlign) {
			    case Bottom: newy = centerY - (bounds.height()+bounds.top); break;
			    case Middle: newy = centerY - bounds.top - bounds.height()/2; break;
			    case Top: newy = centerY - bounds.top; break;
			    default:
			    case Baseline: newy = centerY; break; 
			    }
			    

			    c.drawText(text, centerX, newy, paint);
			}

	/**
	 * filesOnDevice must be set before onVisibilityChanged, because when shown that call creates
	 * the players and starts the draw loop, and both check the flag. commit() writes the flag
	 * synchronously.
	 */
	@Override
	public void scaleAndCropFinished(Boolean result) {
		// Shows 100%, loads the first frame, and saves the flag so later starts skip the crop.
		if (result) {
			_engine.drawProgress(getString(R.string.app_files_scaleandcrop_finished), 100);
			
			try {
				_engine.prepareBitmap();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			SharedPreferences wmbPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        SharedPreferences.Editor prefEditor = wmbPreference.edit();
	        prefEditor.putBoolean("firstrun", false);
	        prefEditor.commit();
			_engine.filesOnDevice = true;
			_engine.onVisibilityChanged(_engine.visible);
		} else {
			// On failure, the flag stays unset, so the crop runs again on the next engine start.
			_engine.drawProgress(getString(R.string.app_files_scaleandcrop_problem), 999);
        	Toast t = Toast.makeText(getApplicationContext(), getString(R.string.app_files_scaleandcrop_problem), Toast.LENGTH_LONG);
        	t.show();
		}
		
	}
	
	/**
	 * Shows the task's message as a long toast; nothing is drawn.
	 */
	@Override
	public void scaleAndCropError(String message) {
        Toast t = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        t.show();
		
	}

	/**
	 * Redraws the progress screen with the task's latest percentage.
	 */
	@Override
	public void scaleAndCropProgress(Integer progress) {
		_engine.drawProgress(getString(R.string.app_files_scaleandcrop_pending), progress);
	}
}

package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * Owns one GL texture name and, optionally, the Bitmap it was made from. The GL methods need a
 * current GL context.
 */
public class TextureHelper {
    
	public final String tag = "TextureHelper";
	private int textureIndex;

	/**
	 * Offset into textureIds passed to glGenTextures and glDeleteTextures. textureIds has one
	 * element, so only 0 is in range.
	 */
	public static int defaultTextureIndex=0;

    public int[] textureIds;				// texture ID 
    public Bitmap bitmap;              		// Texture bitmap
    private Bitmap reusableBitmap;
    private boolean retained;               // reusing bitmaps possible flag
    
    public static  float aspectRatio = 1.0f;
    
    private static SoftReference<Bitmap> cachedBitmap = null;
    
    int width, height;
    public byte sampleMode;
    public boolean keepBitmap;
    
    public TextureHelper() {
    	// -1 means no name has been generated yet; allocateTexture then takes defaultTextureIndex.
    	textureIndex = -1;
		textureIds = null;   
  	   	bitmap = null;
  	   	reusableBitmap = null;
  	   	retained = false;
  	   	height = width = 0;
  	   	sampleMode = 1;
  	   	this.keepBitmap = false;
  	   	reset();
    }

    /**
     * This allocates a new array without deleting a live texture, so call deleteTexture first if
     * one exists.
     */
    public void reset() {
    	this.textureIds = new int[1];
   	   	// -1 marks "no texture"; deleteTexture only deletes ids above -1.
   	   	textureIds[0] = -1;
   	   	height = width = 0;

    } // reset()

    public boolean isRetained() {
    	return this.retained;
    }
    // Get Texture ID
    public int getTextureId() {
    	return textureIds[0];
    } // getTextureId
    
    
    private void allocateTexture() {
    	if (textureIndex < 0) {
    		textureIndex = TextureHelper.defaultTextureIndex;
    		GLES20.glGenTextures(1, textureIds, textureIndex);
    	} else {
    		// The current name is deleted before a new one is generated, so repeated uploads do
    		// not pile up names.
    		deleteTexture();
    		GLES20.glGenTextures(1, textureIds, textureIndex);
    	}

	} // allocateTexture()

    // Delete texture from graphics memory
	public void deleteTexture() {
    	if (textureIds[0] > -1) {
    		GLES20.glDeleteTextures(1, textureIds, textureIndex);
    		textureIds[0] = -1;
    	}
	} // deleteTexture()

	public Boolean loadFromAssets(Context ctx, String texBmpName, float memoryFactor, boolean generateMipmap, boolean retainBitmap) {
        return loadFromAssets(ctx.getAssets(), texBmpName, memoryFactor, generateMipmap, retainBitmap);
    } // loadFromAssets

    public Boolean loadFromAssets(AssetManager assets, String texBmpName, float memoryFactor, boolean generateMipmap, boolean retainBitmap) {
        
        Boolean result = true;

        // keepBitmap is cleared for the length of this load and restored on both branches before
        // returning.
        final boolean keepBitmap = this.keepBitmap;
    	this.keepBitmap = false;
        
        // Free the previous texture
        deleteTexture();
        
        // A retained bitmap is left alone so it can serve as inBitmap for the next decode.
        if (!retained && bitmap != null) {
    		bitmap.recycle();
    		bitmap = null;
        }

        // Fetch Bitmap and transfer its data to graphics memory
        bitmap = decodeFromAssets(assets, texBmpName, memoryFactor, retainBitmap, this);
        
        if (bitmap == null) {
        	result = false;
        	width = 0;
        	height = 0;
        	this.keepBitmap = keepBitmap;
        } else {
            width = bitmap.getWidth();
            height = bitmap.getHeight();

            // With false, a new texture is always created with texImage2D.
            uploadBitmap(false, generateMipmap);
            this.keepBitmap = keepBitmap;
            // Clean up the reference to the bitmap data, unless it is to be kept
            if (!retained && !keepBitmap && this.bitmap != null) {
        		this.bitmap.recycle();
        		this.bitmap = null;
            }
        }

        return result;
    } // loadFromAssets()
    
    // Transfers the Texture Bitmap to the graphics card
    public Boolean loadFromFile(String texBmpName, float memoryFactor, boolean generateMipmap) {
        
        Boolean result = true;

        // Free the previous texture and bitmap
        releaseAll();
        
        // Fetch Bitmap and transfer its data to graphics memory
        bitmap = decodeFromFile(texBmpName, memoryFactor);
        
        if (bitmap == null) {
        	result = false;
        	width = 0;
        	height = 0;
        } else {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            // aspectRatio is static, so it is shared by all instances and reflects the last file
            // loaded.
            aspectRatio = (float) width / (float) height;

            uploadBitmap(false, generateMipmap);
            
            // Clean up the reference to the bitmap data
            recycleBitmap();
        }

        return result;
    } // loadFromFile
    // Allocate new texture ID and transfer bitmap data to graphics memory
    public void uploadBitmap(Boolean update, boolean generateMipmap) {
    	uploadBitmap(update, generateMipmap, this.bitmap);
    } // uploadBitmap

    // Allocate new texture ID, or with update refill the loaded texture, and transfer bitmap data
    // to graphics memory
    public void uploadBitmap(Boolean update, boolean generateMipmap, Bitmap bitmap) {
    	if (bitmap == null) {
            Log.e(tag, "image is not set!");
            return;
        }
    	
    	// In OpenGL ES 2.0, REPEAT wrapping needs power-of-two sizes, otherwise the texture samples
    	// as incomplete, so other sizes are clamped to the edge.
    	int wrap = (bitmap.getWidth() & (bitmap.getWidth() - 1)) == 0 && (bitmap.getHeight() & (bitmap.getHeight() - 1)) == 0
    			? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
    	if (update) {
    		// The loaded texture keeps its name and storage; a name is generated only when there
    		// is none.
    		if (textureIds[0] < 0)
	        	allocateTexture();
	    	// With alignment 1, rows of any width are read with no row padding assumed.
	    	GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
	    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
	        // Transfer bitmap to graphics memory
	    	GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
			// Set texture parameters
			if (generateMipmap) {
				GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			}
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
	        if (generateMipmap) {
	        	GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
	            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	        } else {
	            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
	            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	        }
    	} else {

    		// Deletes the old name before allocateTexture generates a new one.
    		deleteTexture();
			// Allocate texture ID.
	        allocateTexture();

	    	GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
	    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
	        // Transfer bitmap to graphics memory
	        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			// Set texture parameters
			if (generateMipmap) {
				GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			}
	        // Mipmap filtering, like REPEAT, needs power-of-two sizes in OpenGL ES 2.0.
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
	        if (generateMipmap) {
	        	GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
	            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	        } else {
	            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
	            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	        }
    	}
		
    } // uploadBitmap()
    
    // Binds the loaded texture to the given texture unit (GL_TEXTUREx) and sets it to the sampler in the shader
    public void bindToUnit(int samplerLocation, int unit) {
        // Set the active texture unit to texture unit x.
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
 
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
 
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit x.
        GLES20.glUniform1i(samplerLocation, unit);
    }

    /**
     * Unlike reset, this keeps the textureIds array and only frees what it holds.
     */
    public void releaseAll() {
    	// Delete the texture from graphics memory and release the bitmap
        deleteTexture();
        
        recycleBitmap();
        
	} // releaseAll()
    
    /**
     * The bitmap survives when either keepBitmap or retained is set.
     */
    public void recycleBitmap() {
        if (!keepBitmap) {
        	if (bitmap != null && !retained) {
        		bitmap.recycle();
        		bitmap = null;
        	}
        }
    }
    
    public static Bitmap decodeFromAssets(Context context, String name, float memoryFactor, boolean retainBitmap, TextureHelper texHelper) {
        return decodeFromAssets(context.getAssets(), name, memoryFactor, retainBitmap, texHelper);
    } // decodeFromAssets

    // Need to optimize for memory limits, 
    // So it might need several passes to load it correctly.
    public static Bitmap decodeFromAssets(AssetManager assets, String name, float memoryFactor, boolean retainBitmap, TextureHelper texHelper) {

        InputStream is = null;
        try {
            is =  assets.open(name);
            if (is == null) {
            	return null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("CBA", ex.toString());
            return null;
        }
        
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels. It consumes
        // the stream, so the asset is opened again below.
        options.inJustDecodeBounds = true;
        
        try {
        	BitmapFactory.decodeStream(is, null, options);
        } finally {
        	try {
                is.close();
            } catch (IOException ioe) {
            	ioe.printStackTrace();
            	return null;
            }
        }

        // Pick a power-of-two inSampleSize that fits the memory budget.
        options.inSampleSize = 1;
        // The budget counts 4 bytes per pixel, whatever config is decoded later.
        final long maxMemory = Runtime.getRuntime().maxMemory();
        
        if (memoryFactor <= 0.0f) {
        	// do nothing, will use default value of insamplesize
        } else  {
            if (memoryFactor < 1.0f) {
                // Example: a maxMemory of 64 MiB with factor 0.25 gives 16,777,216 bytes. A
                // 4096x4096 image needs 67,108,864, so the sample becomes 2 (2048x2048x4 =
                // 16,777,216).
                int mem = (int)(maxMemory*memoryFactor);
                while (options.outWidth/options.inSampleSize * (options.outHeight/options.inSampleSize) * 4 > mem) {
                    options.inSampleSize *= 2;
                }
            } else {
                while (options.outWidth/options.inSampleSize * (options.outHeight/options.inSampleSize) * 4 > maxMemory) {
                    options.inSampleSize *= 2;
                }
                                
                // Each started unit of the factor halves once more, e.g. 1.0 gives one extra
                // doubling and 1.5 gives two.
                for (int i=0;i<memoryFactor;i++) {
                	options.inSampleSize *= 2;
                }
            } 
        }

        // This final cap applies in every case, including memoryFactor <= 0.
        while (options.outWidth/options.inSampleSize * (options.outHeight/options.inSampleSize) * 4 > maxMemory) {
            options.inSampleSize *= 2;
        }
        
        // Decode bitmap with inSampleSize set
        try {
            is =  assets.open(name);
            if (is == null) {
            	return null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("CBA", ex.toString());
            return null;
        }

        Bitmap bmp = null;
        
        try {
        	options.inJustDecodeBounds = false;

			if (!retainBitmap) {
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			if (texHelper != null) {
				// A retained helper decodes into its previous bitmap at inSampleSize 1.
				if (texHelper.isRetained() && texHelper.reusableBitmap != null) {
					options.inBitmap = texHelper.reusableBitmap;
					options.inSampleSize = 1;
				}
			}
			bmp = BitmapFactory.decodeStream(is, null, options);
			// The result is returned and also installed as texHelper.bitmap, and remembered as the
			// reuse target when retained.
			if (texHelper != null) {
				if (texHelper.isRetained()) {
					texHelper.reusableBitmap = bmp;
				}
				if (texHelper.bitmap != null && !texHelper.bitmap.isRecycled()) {
					texHelper.bitmap.recycle();
				}
				texHelper.bitmap = bmp;
			}
        } finally {
        	try {
        		is.close();
        	} catch (IOException e) {
        		// If only close fails, the decoded bitmap is still returned.
        		e.printStackTrace();
        	}
        }
        
        return bmp;
    } // decodeFromAssets()
    
    public static Bitmap decodeFromFile(String name, float memoryFactor) {
        
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(name, options);

        // The larger screen side is used for both requested sizes, so the sample fits a square of
        // that side.
        int screenDim = (int)Math.max(WallpaperRenderer.screenWidth, WallpaperRenderer.screenHeight); 
        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
    	options.inSampleSize = BitmapSampler.computeInSampleSize(options, screenDim, screenDim);
        final long maxMemory = Runtime.getRuntime().maxMemory();
        if (memoryFactor <= 0.0f) {
        	// do nothing, will use default value of insamplesize
        } else  {
            // Here a factor of exactly 1.0 takes the fraction branch (budget = maxMemory), whereas
            // decodeFromAssets adds a doubling for 1.0.
            if (memoryFactor > 1.0f) {
                while (options.outWidth/options.inSampleSize * (options.outHeight/options.inSampleSize) * 4 > maxMemory) {
                    options.inSampleSize *= 2;
                }
                for (int i=0;i<memoryFactor;i++) {
                	options.inSampleSize *= 2;
                }
            } else {
                int mem = (int)(maxMemory*memoryFactor);
                while (options.outWidth/options.inSampleSize * (options.outHeight/options.inSampleSize) * 4 > mem) {
                    options.inSampleSize *= 2;
                }
            }
        }

        while (options.outWidth/options.inSampleSize * (options.outHeight/options.inSampleSize) * 4 > maxMemory) {
            options.inSampleSize *= 2;
        }
        
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel and has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    	return BitmapFactory.decodeFile(name, options);
    } // decodeFile
   

} // TextureHelper

/*
 * Turns image bounds already read into BitmapFactory.Options into a decode sample size, first by
 * halving the sides and then by capping the pixel count.
 */
package unnamed;

import android.graphics.BitmapFactory;

/*
 * Computes a power-of-two inSampleSize for the requested dimensions.
 */
public class BitmapSampler extends BitmapHelperBase {
    
	public static int computeInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        
		int inSampleSize = 1;
        
		final int height = options.outHeight;
        final int width = options.outWidth;
        
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            
            // Doubles while both half-sides still exceed the request, so each decoded side stays
            // at least the requested size; e.g. 4000x3000 for 1000x1000 stops at 2, since 1500/2 =
            // 750.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
            long totalPixels = width * height / inSampleSize;
            long totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Caps the pixel count, divided once by the sample size, at twice the requested area:
            // 4000*3000/2 = 6,000,000 against 2,000,000 halves twice, giving 8.
            while (totalPixels > totalReqPixelsCap) {
                totalPixels /= 2;
                inSampleSize *= 2;
            }
        }
        
        return inSampleSize;
    }
    
}

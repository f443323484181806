package com.brabelor.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source of images for the URIs it can load.
 */
abstract class ImageLoader {

    /**
     * A loaded image: a decoded bitmap or a stream still to decode, and its EXIF orientation.
     */
    static final class LoadResult {
        final Bitmap bitmap;
        final InputStream stream;
        /**
         * This tells whether the image came from disk or the network.
         */
        final ImageSource.Source source;
        /**
         * This is given in degrees; 0 means no rotation.
         */
        final int orientation;

        LoadResult(Bitmap bitmap, InputStream stream, ImageSource.Source source, int orientation) {
            this.bitmap = bitmap;
            this.stream = stream;
            this.source = source;
            this.orientation = orientation;
        }
    }

    abstract boolean canLoad(ImageRequest request);

    abstract LoadResult loadThumbnail(ImageRequest request, int mode) throws IOException;

    static BitmapFactory.Options createBitmapOptions(ImageRequest request) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 uses 4 bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    /**
     * Sets the largest power-of-two sample size that keeps a width x height image at least as big
     * as the request; an unknown (non-positive) size decodes whole. Leaves the options ready to
     * decode.
     */
    static void calculateInSampleSize(int reqWidth, int reqHeight, int width, int height,
                                      BitmapFactory.Options options, ImageRequest request) {
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0 && width > 0 && height > 0) {
            // Example: a 4000x3000 image and a 1000x700 request. A sample size of 4 gives
            // 1000x750, which still fits the request. A size of 8 gives 500, which is too small,
            // so 4 is kept.
            while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        // This leaves the options ready for the full decode even after a bounds-only pass.
        options.inJustDecodeBounds = false;
    }
}

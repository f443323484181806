package com.brabelor.thumbnail;

import android.net.Uri;
import android.widget.ImageView;

/**
 * One image to load: its URI and, when known, the size of the view it goes into.
 */
public class ImageRequest {
    final Uri uri;
    int targetWidth;
    int targetHeight;
    private final ThumbnailLoader loader;

    ImageRequest(ThumbnailLoader loader, Uri uri) {
        this.loader = loader;
        this.uri = uri;
    }

    boolean hasSize() {
        // A view that has not been laid out yet reports 0, which means the image is decoded at
        // full size.
        return targetWidth > 0 && targetHeight > 0;
    }

    /**
     * Loads the image into the view, sized to the view once it has been laid out.
     */
    public void into(ImageView view) {
        // With a null uri or view nothing is loaded, and the view keeps its current image.
        if (uri == null || view == null) {
            return;
        }
        targetWidth = view.getWidth();
        targetHeight = view.getHeight();
        loader.load(this, view);
    }
}

/*
 * Base for loaders that open their image through the content resolver of the context they were
 * built with. Subclasses still decide which URIs they accept and what they return.
 */
package com.brabelor.thumbnail;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * A loader that reads through the content resolver.
 */
abstract class BaseImageLoader extends ImageLoader {
    final Context context;

    BaseImageLoader(Context context) {
        this.context = context;
    }

    InputStream openStream(ImageRequest request) throws IOException {
        return context.getContentResolver().openInputStream(request.uri);
    }
}

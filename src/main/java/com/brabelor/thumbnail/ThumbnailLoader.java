/*
 * Keeps one process-wide instance holding two loaders, a two-thread pool and a main-thread
 * handler. Each into() call tags the view with its request, decodes on a pool thread through
 * decode(), and posts the bitmap back. The bitmap is set only if the view still carries that same
 * request object, so a view reused for a newer request does not get the older image. decode() asks
 * the loaders in list order and uses only the first one that accepts the URI.
 */
package com.brabelor.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thumbnail loader: {@code ThumbnailLoader.with(context).load(uri).into(imageView)} loads the
 * image off the main thread through the first of its loaders that can read the URI, and sets it on
 * the main thread.
 */
public class ThumbnailLoader {
    private static ThumbnailLoader sInstance;

    private final List<ImageLoader> mLoaders = new ArrayList<ImageLoader>();
    /**
     * At most two images decode at once; further requests wait in the executor's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ThumbnailLoader(Context context) {
        mLoaders.add(new MediaThumbnailLoader(context));
        mLoaders.add(new NetworkLoader());
    }

    public static synchronized ThumbnailLoader with(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the singleton does not hold on to the first
            // caller's activity. The context passed on later calls is ignored.
            sInstance = new ThumbnailLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    public ImageRequest load(String uri) {
        return new ImageRequest(this, uri == null ? null : Uri.parse(uri));
    }

    void load(final ImageRequest request, final ImageView view) {
        // The request object itself is the tag. The comparison below is by identity, so a later
        // into() on the same view replaces it.
        view.setTag(request);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(request);
                // A failed or unreadable image leaves whatever the view already shows.
                if (bitmap == null) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getTag() == request) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    Bitmap decode(ImageRequest request) {
        // The media loader is asked before the network loader, so for a URI both accept, the media
        // loader wins.
        for (ImageLoader loader : mLoaders) {
            if (!loader.canLoad(request)) {
                continue;
            }
            try {
                // Mode 0 is the only mode this class passes.
                ImageLoader.LoadResult result = loader.loadThumbnail(request, 0);
                Bitmap bitmap = result.bitmap;
                // A loader may return either a finished bitmap or an open stream. Only the stream
                // case is decoded here, and the stream is closed even when decoding throws.
                if (bitmap == null && result.stream != null) {
                    try {
                        bitmap = BitmapFactory.decodeStream(result.stream);
                    } finally {
                        result.stream.close();
                    }
                }
                // The orientation is used as rotation degrees. For example, 90 turns a 100x50
                // bitmap into a new 50x100 one.
                if (bitmap != null && result.orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(result.orientation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                return bitmap;
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Reads http and https URIs.
     */
    static class NetworkLoader extends ImageLoader {
        @Override
        boolean canLoad(ImageRequest request) {
            // A URI without a scheme gives null here, which matches neither name.
            String scheme = request.uri.getScheme();
            return "http".equals(scheme) || "https".equals(scheme);
        }

        @Override
        LoadResult loadThumbnail(ImageRequest request, int mode) throws IOException {
            // Opens a plain URL stream with no size limit, and decode() then decodes it whole.
            InputStream stream = new URL(request.uri.toString()).openStream();
            return new LoadResult(null, stream, ImageSource.Source.NETWORK, 0);
        }
    }
}

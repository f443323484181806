package com.brabelor.thumbnail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

class MediaThumbnailLoader extends BaseImageLoader {
    private static final String[] projection = new String[]{"orientation"};

    /**
     * FULL is only ever chosen as the fallback. Its -1 bounds are never compared, but they are
     * passed on in the video branch.
     */
    enum ThumbSize {
        MICRO(MediaStore.Images.Thumbnails.MICRO_KIND, 96, 96),
        MINI(MediaStore.Images.Thumbnails.MINI_KIND, 512, 384),
        FULL(MediaStore.Images.Thumbnails.FULL_SCREEN_KIND, -1, -1);

        final int width;
        final int height;
        final int type;

        ThumbSize(int t, int w, int h) {
            this.type = t;
            this.width = w;
            this.height = h;
        }
    }

    MediaThumbnailLoader(Context context) {
        super(context);
    }

    /**
     * Returns 0 when the cursor is null, has no row, or the query throws a RuntimeException. The
     * cursor is closed on every path.
     */
    static int queryOrientation(ContentResolver cr, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            // ignore
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    /**
     * Both sides must fit within a kind's bounds. For example, 80x80 gives MICRO, 200x300 gives
     * MINI, and 100x400 gives FULL because 400 exceeds 384.
     */
    static ThumbSize selectSize(int width, int height) {
        if (width <= ThumbSize.MICRO.width && height <= ThumbSize.MICRO.height)
            return ThumbSize.MICRO;
        if (width <= ThumbSize.MINI.width && height <= ThumbSize.MINI.height)
            return ThumbSize.MINI;
        return ThumbSize.FULL;
    }

    @Override
    public ImageLoader.LoadResult loadThumbnail(ImageRequest request, int mode) throws IOException {
        ContentResolver cr = context.getContentResolver();
        int orientation = queryOrientation(cr, request.uri);
        String mime = cr.getType(request.uri);
        boolean video = mime != null && mime.startsWith("video/");
        // A request without a size skips all thumbnail work and returns the stream at the end.
        if (request.hasSize()) {
            ThumbSize size = selectSize(request.targetWidth, request.targetHeight);
            // Images too large for MINI go straight to the stream, while videos continue to the
            // thumbnail lookup.
            if (!video && size == ThumbSize.FULL) {
                return new ImageLoader.LoadResult(null, openStream(request), ImageSource.Source.DISK, orientation);
            } else {
                long id = ContentUris.parseId(request.uri);
                BitmapFactory.Options opts = createBitmapOptions(request);
                opts.inJustDecodeBounds = true;
                calculateInSampleSize(request.targetWidth, request.targetHeight, size.width, size.height, opts, request);
                Bitmap bitmap = null;
                if (video) {
                    // Video lookups map FULL to MINI_KIND, so a video is never asked for the
                    // full-screen kind.
                    int type = (size == ThumbSize.FULL) ? MediaStore.Video.Thumbnails.MINI_KIND : size.type;
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, type, opts);
                } else {
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, size.type, opts);
                }
                // A null bitmap falls through to the stream result at the end.
                if (bitmap != null) {
                    return new ImageLoader.LoadResult(bitmap, null, ImageSource.Source.DISK, orientation);
                }
            }
        }
        return new ImageLoader.LoadResult(null, openStream(request), ImageSource.Source.DISK, orientation);
    }

    @Override
    public boolean canLoad(ImageRequest request) {
        Uri uri = request.uri;
        return "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
    }
}

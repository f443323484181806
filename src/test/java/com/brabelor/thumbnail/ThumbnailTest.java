/*
 * Checks how thumbnail requests for media-store content URIs are sized, routed and decoded. A test
 * provider under the media authority reports an orientation of 90 for any query. A 4x2 PNG is
 * registered as the stream of one image URI, so every load reads a rotated source. selectSize is
 * checked on both sides of its limits, and a full decode must come back turned to 2 wide and 4
 * tall.
 */
package com.brabelor.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A media store with one image, turned 90 degrees. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"orientation"});
            cursor.addRow(new Object[]{90});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Each call registers the provider again and gives the resolver a fresh ByteArrayInputStream,
     * because a stream is used up once it is read. The target size is then set straight on the
     * request's fields.
     */
    private ImageRequest mediaImage(int width, int height) {
        Robolectric.setupContentProvider(Media.class, "media");
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        ImageRequest request = ThumbnailLoader.with(app).load(uri.toString());
        request.targetWidth = width;
        request.targetHeight = height;
        return request;
    }

    @Test
    public void theSmallestKindThatFitsIsChosen() {
        // Sizes of 96 or less on both sides pick MICRO. A width of 97 moves up to MINI, and
        // 512x384 still fits MINI. A width of 513 goes past MINI and needs FULL.
        assertEquals(MediaThumbnailLoader.ThumbSize.MICRO, MediaThumbnailLoader.selectSize(96, 96));
        assertEquals(MediaThumbnailLoader.ThumbSize.MINI, MediaThumbnailLoader.selectSize(97, 50));
        assertEquals(MediaThumbnailLoader.ThumbSize.MINI, MediaThumbnailLoader.selectSize(512, 384));
        assertEquals(MediaThumbnailLoader.ThumbSize.FULL, MediaThumbnailLoader.selectSize(513, 10));
    }

    @Test
    public void mediaUrisGoThroughTheMediaLoaderWithTheirOrientation() throws Exception {
        MediaThumbnailLoader loader = new MediaThumbnailLoader(app);
        ImageRequest request = mediaImage(1000, 1000);
        assertTrue(loader.canLoad(request));
        // canLoad accepts the media authority and refuses another content authority.
        assertFalse(loader.canLoad(ThumbnailLoader.with(app).load("content://other/1")));
        // A 1000x1000 target selects FULL. The result then carries the raw stream with no bitmap,
        // plus the orientation read from the provider.
        ImageLoader.LoadResult result = loader.loadThumbnail(request, 0);
        assertNull(result.bitmap);
        assertNotNull(result.stream);
        assertEquals(90, result.orientation);

        // With a 0x0 target and the public decode path, the 4x2 PNG at orientation 90 comes back
        // rotated to 2x4.
        Bitmap turned = ThumbnailLoader.with(app).decode(mediaImage(0, 0));
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
    }
}

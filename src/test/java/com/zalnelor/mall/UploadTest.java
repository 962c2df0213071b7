/*
 * Tests review-image upload end to end, the direct multipart upload, and the ImageUtil decoding
 * rules that upload depends on. In the page test, a web message opens a chooser, and the picked
 * content URI is served by MediaStoreOfOne from a photo that photo() wrote. The upload then goes
 * to the TestHost server, and the page callback receives JSON whose imageUrl fetch() decodes so
 * the test can check its size. MediaStoreOfOne.path is static shared state and must be set before
 * the provider is registered. The mall.host property is cleared after each test.
 */
package com.zalnelor.mall;

import static com.zalnelor.mall.TestHost.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.util.ImageUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnelor.mall.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Job 16: review image upload, and the image rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {
    /**
     * Application context whose cache directory holds every photo that photo() writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void forgetServer() {
        // Runs after every test, so a host left in this property cannot carry into the next test.
        System.clearProperty("mall.host");
    }

    /** The device's media store: one picked image, of the JPEG type, at a file path. */
    public static class MediaStoreOfOne extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance from the class, so the test can
         * only hand it the file path through shared state.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A single DATA column holding a file path, so a caller that asks for the image's data
            // column gets the photo's location.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // Only a query whose selection arguments include image/jpeg gets the row; any other
            // query gets an empty cursor.
            if (java.util.Arrays.asList(args).contains("image/jpeg")) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the JPEG type, whatever it names.
            return "image/jpeg";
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
     * Writes a blank JPEG of the given size at quality 90, then rewrites it with the EXIF
     * orientation tag. The file name carries the size and orientation, so each combination gets
     * its own file.
     */
    private File photo(int width, int height, int orientation) throws Exception {
        File file = new File(app.getCacheDir(), "photo-" + width + "x" + height + "-" + orientation + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /**
     * Downloads the URL and decodes it; a body that is not an image decodes to null.
     */
    private static Bitmap fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void pageAsksPickedImageIsResizedRotatedUploadedAndTheCallbackGetsTheAnswer() throws Exception {
        String host = TestHost.server().url();
        // The path must be set before the provider is registered and before any query can reach
        // it.
        MediaStoreOfOne.path = photo(2000, 1000, ExifInterface.ORIENTATION_ROTATE_90).getPath();
        Robolectric.setupContentProvider(MediaStoreOfOne.class, "media");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaseFragment page = TestHost.open(activity, host + "/review/write");

        TestHost.postMessage(page, "{\"method\":\"reviewImageUpload\",\"url\":\"reviewDone\"}");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).peekNextStartedActivityForResult();
        // The activity starts a chooser whose EXTRA_INTENT is the actual GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The upload finishes asynchronously, so the test waits until the page is called back
        // through a javascript: URL naming the callback the message gave.
        TestHost.waitFor("the page callback", () -> String.valueOf(shadowOf(web(page)).getLastLoadedUrl()).startsWith("javascript:reviewDone("));

        String call = shadowOf(web(page)).getLastLoadedUrl();
        // Strips the javascript:reviewDone( prefix and the closing parenthesis, leaving the JSON
        // argument.
        JsonObject answer = JsonParser.parseString(call.substring("javascript:reviewDone(".length(), call.length() - 1)).getAsJsonObject();
        assertEquals("0000", answer.get("resultCode").getAsString());
        // Decodes what the server returns at imageUrl, so the asserts check the uploaded image,
        // not the local file.
        Bitmap uploaded = fetch(answer.getAsJsonObject("resultData").get("imageUrl").getAsString());
        // a screen up to 480 px wide: the longer side becomes 480, then the photo turns upright
        assertEquals(240, uploaded.getWidth());
        assertEquals(480, uploaded.getHeight());
    }

    @Test
    public void requestMultipartPostsTheFileThroughVolley() throws Exception {
        String host = TestHost.server().url();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File file = photo(64, 32, ExifInterface.ORIENTATION_NORMAL);
        // A one-element array, because the anonymous listeners may only capture effectively final
        // locals.
        final String[] answer = new String[1];
        activity.requestMultipart(host + "/gapp/review/upload", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                answer[0] = response;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure also fills the slot, so waitFor ends and the JSON parse below fails
                // instead of hanging.
                answer[0] = "error " + error;
            }
        }, file);
        TestHost.waitFor("the upload answer", () -> answer[0] != null);
        // Drops the first and last characters of the response before parsing the JSON object.
        JsonObject data = JsonParser.parseString(answer[0].substring(1, answer[0].length() - 1)).getAsJsonObject().getAsJsonObject("resultData");
        // The size the server reports equals the file length, so a 64x32 photo is posted as is,
        // without resizing.
        assertEquals(file.length(), data.get("size").getAsLong());
        assertEquals(64, fetch(data.get("imageUrl").getAsString()).getWidth());
    }

    @Test
    public void decodeSampledBitmapScalesOnlyLargeImagesAndTurnsThemUpright() throws Exception {
        // The longer side is capped at 1024 and the aspect kept: 4000x3000 becomes 1024x768, since
        // 3000*1024/4000 = 768.
        Bitmap large = ImageUtil.decodeSampledBitmap(photo(4000, 3000, ExifInterface.ORIENTATION_NORMAL).getPath(), 1024);
        assertEquals(1024, large.getWidth());
        assertEquals(768, large.getHeight());
        // 800x600 is under the limit, so it is not scaled, and a 180-degree turn keeps the width
        // and height.
        Bitmap small = ImageUtil.decodeSampledBitmap(photo(800, 600, ExifInterface.ORIENTATION_ROTATE_180).getPath(), 1024);
        assertEquals(800, small.getWidth());
        assertEquals(600, small.getHeight());
        // A 270-degree turn swaps the sides: 800x600 becomes 600x800.
        Bitmap turned = ImageUtil.decodeSampledBitmap(photo(800, 600, ExifInterface.ORIENTATION_ROTATE_270).getPath(), 1024);
        assertEquals(600, turned.getWidth());
        assertEquals(800, turned.getHeight());
        Bitmap mirrored = ImageUtil.decodeSampledBitmap(photo(800, 600, ExifInterface.ORIENTATION_FLIP_HORIZONTAL).getPath(), 1024);
        assertEquals("mirrored photos are not turned", 800, mirrored.getWidth());
        // A file that does not exist decodes to null.
        assertNull(ImageUtil.decodeSampledBitmap(new File(app.getCacheDir(), "none.jpg").getPath(), 1024));
        // A path without a slash gives null.
        assertNull("a path without a slash", ImageUtil.getResizeBitmapFile(app, "photo.jpg"));
        // Otherwise the result is named by the last path segment.
        assertTrue(ImageUtil.getResizeBitmapFile(app, photo(10, 10, 1).getPath()).getPath().endsWith("/photo-10x10-1.jpg"));
    }
}

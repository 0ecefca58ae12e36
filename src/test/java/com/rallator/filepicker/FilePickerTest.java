/*
 * Robolectric tests of the whole pick: FilePicker starts FilePickerActivity from
 * UnityPlayer.currentActivity, that activity asks for GET_CONTENT, and the answer becomes a
 * message to Canvas. pick() takes the started intent, checks its class and MIME type, builds
 * FilePickerActivity from it, answers its request with the given result, and checks that it is
 * finishing. Videos, registered under media.test, supplies a DATA path for /video/ URIs and none
 * for others, so both outcomes of getPath are reached.
 */
package com.rallator.filepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.content.Intent;

import com.BelroTor.VideoPlayerTest;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
    /** A media store holding one video, at /sdcard/Movies/film.mp4, and documents without a path, read as film.mp4. */
    public static class Videos extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The projection is ignored; the cursor always has one DATA row, which is null for any
         * path outside /video/.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {uri.getPath().startsWith("/video/") ? "/sdcard/Movies/film.mp4" : null});
            return cursor;
        }
        /**
         * Serves film.mp4 for every URI, so a copied document can be compared byte for byte with
         * it.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(VideoPlayerTest.media("film.mp4")), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        // Cleared so that get(0) is the first message of this test.
        UnityPlayer.messages.clear();
    }

    // what FilePicker started, run as Android would, answered with the given result
    private FilePickerActivity pick(String mimeType, int result, Uri picked) {
        // Takes the intent FilePicker started from the current activity off the shadow's queue.
        Intent started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(mimeType, started.getType());
        // setup() runs onCreate, which is where the GET_CONTENT request is started.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, started).setup().get();
        Intent asked = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals(mimeType, asked.getType());
        // Delivers the result to onActivityResult. With a null Uri, as when cancelled, the data
        // intent carries no data.
        shadowOf(picker).receiveResult(asked, result, new Intent().setData(picked));
        assertTrue(picker.isFinishing());
        return picker;
    }

    /**
     * /video/7 has a DATA path, so that path is sent with OpenVideo.
     */
    @Test
    public void pickedVideoPathIsSentToUnity() {
        Robolectric.setupContentProvider(Videos.class, "media.test");
        FilePicker.ShowVideo();
        pick("video/*", Activity.RESULT_OK, Uri.parse("content://media.test/video/7"));
        assertEquals("Canvas.OpenVideo /sdcard/Movies/film.mp4", UnityPlayer.messages.get(0));
    }

    /**
     * /document/8 has no DATA path, so the bytes are copied into the cache under the picked type's
     * name, "video", and that copy's path is sent.
     */
    @Test
    public void pickedDocumentWithoutAPathIsSentAsACopy() throws Exception {
        Robolectric.setupContentProvider(Videos.class, "media.test");
        FilePicker.ShowVideo();
        FilePickerActivity picker = pick("video/*", Activity.RESULT_OK, Uri.parse("content://media.test/document/8"));
        File copy = new File(picker.getCacheDir(), "video");
        assertEquals("Canvas.OpenVideo " + copy.getPath(), UnityPlayer.messages.get(0));
        assertArrayEquals(Files.readAllBytes(new File(VideoPlayerTest.media("film.mp4")).toPath()), Files.readAllBytes(copy.toPath()));
    }

    /**
     * A cancel sends nothing, so the image pick that follows is message 0. A file: URI's own path
     * is used as it stands.
     */
    @Test
    public void pickedImageIsSentAsImageAndACancelledPickSendsNothing() {
        FilePicker.ShowImage();
        pick("image/*", Activity.RESULT_CANCELED, null);
        assertEquals(0, UnityPlayer.messages.size());
        FilePicker.ShowImage();
        pick("image/*", Activity.RESULT_OK, Uri.parse("file:///sdcard/Pictures/sky.jpg"));
        assertEquals("Canvas.OpenImage /sdcard/Pictures/sky.jpg", UnityPlayer.messages.get(0));
    }
}

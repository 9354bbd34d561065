/*
 * Checks saving the edited photo through the crop menu item. Each test opens an 800×600 photo and
 * adds the first sticker, then saves in one of four ways: with the write permission granted, with
 * it granted later through the request result, after a rationale dialog, or against a media store
 * that throws OutOfMemoryError. A good save is expected to leave exactly one JPEG in
 * Pictures/ClipVideo, insert its path into the media store and start QuoreSave on it.
 */
package com.zenronix.clip.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SaveTest extends EditorTestBase {
    /**
     * The save folder that the assertions list, under the shadow external storage directory.
     */
    File folder;

    @Before
    public void open() throws Exception {
        // Any AsyncTask runs inline on the calling thread, so work the editor starts this way has
        // finished when the starting call returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // The save folder lies on external storage, which is reported here as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "Pictures/ClipVideo");
        start(photo(800, 600));
        // Adding the first sticker before every test gives the saved JPEG a sticker at its centre
        // to look for.
        click(R.id.icsticker);
        clickItem(R.id.rvselect, 0);
    }

    /** Checks the JPEG in the save folder holds the photo with its sticker, and QuoreSave shows it. */
    void assertSavedAndShown() {
        // listFiles gives null when the folder was never made, so this must only run after a save.
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The JPEG keeps the on-screen 320×240 size, not the 800×600 source size.
        assertEquals(320, jpeg.getWidth());
        assertEquals(240, jpeg.getHeight());
        // The first sticker is centred on (160, 120), the middle of the photo. Channel bounds are
        // used instead of an exact colour because JPEG is lossy.
        int sticker = jpeg.getPixel(160, 120);
        assertTrue(Color.red(sticker) > 200 && Color.green(sticker) > 180 && Color.blue(sticker) < 100);
        // The first media-store insert must record the written file's path in its DATA column.
        assertEquals(saved[0].getPath(), shadowOf(activity.getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuoreSave.class.getName(), intent.getComponent().getClassName());
        assertEquals(saved[0].getPath(), intent.getData().getPath());
        // QuoreSave is built by hand from the captured intent, because Robolectric only records
        // the start and does not launch it.
        QuoreSave save = Robolectric.buildActivity(QuoreSave.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) save.findViewById(R.id.ivsaved)).getDrawable()).getBitmap();
        assertEquals(320, shown.getWidth());
    }

    @Test
    public void saveWritesTheJpegRegistersItAndOpensQuoreSave() {
        // The permission is granted before saving, so no request is expected.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(R.id.menu_crop);
        assertSavedAndShown();
    }

    @Test
    public void saveWithoutPermissionAsksAndSavesOnceGranted() {
        menu(R.id.menu_crop);
        // Without the permission nothing is written, and a request goes out with code 102.
        assertFalse(folder.exists());
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        // This clears the intents recorded so far, so the check that follows sees only the
        // activity started after the grant.
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand with the same code 102, and the save is
        // expected to run from it.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // This lets the work posted by the callback run before the checks.
        idle();
        assertSavedAndShown();
    }

    @Test
    public void saveShowsTheRationaleFirstWhereAndroidSaysSo() {
        // When Android reports that a rationale should be shown, the editor is expected to show a
        // dialog before it requests the permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        menu(R.id.menu_crop);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_write_storage_rationale), shadowOf(dialog).getMessage());
        // While the dialog is showing, no permission request has been made yet.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The positive button leads to the request with code 102.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /** A media store that runs out of memory, as a device can while the save is under way. */
    public static class OutOfMemoryMediaStore extends ContentProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // This is an Error, not an Exception, and the test expects the editor to catch it and
            // stay open.
            throw new OutOfMemoryError();
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void saveThatRunsOutOfMemoryShowsTheErrorAndStaysInTheEditor() {
        // Registered under MediaStore.AUTHORITY, this provider receives the save's media inserts
        // for this test only.
        Robolectric.setupContentProvider(OutOfMemoryMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(R.id.menu_crop);
        assertEquals("Couldn't save photo, error", ShadowToast.getTextOfLatestToast());
        // After the failure, QuoreSave is never started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

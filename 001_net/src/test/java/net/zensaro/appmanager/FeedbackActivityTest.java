package net.zensaro.appmanager;

import static net.zensaro.appmanager.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import net.zensaro.appmanager.TestSupport.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * The folder and the pictures in it are created fresh for each test and removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The screen's uploads land in this rule's received folder; the send test reads recommend/1
     * from it.
     */
    @Rule
    public Backend backend = new Backend(false);

    /** The device's gallery: item n is the picture file gallery/n.png. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; setUp sets the folder
         * before registering the provider.
         */
        static File dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {new File(dir, uri.getLastPathSegment() + ".png").getAbsolutePath()});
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

    @Before
    public void setUp() throws IOException {
        Gallery.dir = tmp.newFolder("gallery");
        // Creates 1.png to 4.png, so any item from 1 to 4 resolves to a real file.
        for (int i = 1; i <= 4; i++) {
            Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(new File(Gallery.dir, i + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    @Test
    public void feedbackWithTextAndImagesIsSentToTheBackend() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText text = feedback.findViewById(R.id.et_feedback);
        TextView counter = feedback.findViewById(R.id.tv_word_count);
        // 520 characters are cut to 500, and the counter shows "500/500"; the 16-character "The
        // list is slow" then shows "16/500".
        text.setText("x".repeat(520));
        assertEquals(500, text.getText().length());
        assertEquals("500/500", counter.getText().toString());
        text.setText("The list is slow");
        assertEquals("16/500", counter.getText().toString());
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("me@example.com");

        // Three pictures plus the add cell make the four adapter entries checked below.
        for (int i = 1; i <= 3; i++) {
            pickFromGallery(feedback, i);
        }
        GridView grid = feedback.findViewById(R.id.gv_image);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(View.GONE, feedback.findViewById(R.id.tv_image).getVisibility());
        ShadowToast.reset();
        // Cell 0 is a picked picture, and tapping its image neither starts a picker nor shows a
        // toast.
        cell(grid, 0).findViewById(R.id.iv_image).performClick();
        assertEquals("a tap on an image adds none", null, ShadowToast.getTextOfLatestToast());
        // Cell 3 is the add cell; with three pictures already picked, it only shows the "image
        // full" toast and starts no picker.
        cell(grid, 3).findViewById(R.id.iv_image).performClick();
        assertEquals(feedback.getString(R.string.app_detail_label_feedback_image_full), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(feedback).getNextStartedActivityForResult());

        // Each adapter item is a file path; deleting the entry also deletes that file once the
        // main looper has run.
        File removed = new File((String) grid.getAdapter().getItem(0));
        assertTrue(removed.exists());
        cell(grid, 0).findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(removed.exists());
        assertEquals(3, grid.getAdapter().getCount());

        // Sending shows the progress dialog, then the success toast; afterwards the text is
        // cleared and only the add cell is left in the grid.
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals(feedback.getString(R.string.app_detail_label_feedback_send_dialog),
                ((TextView) await(() -> ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_content)).getText().toString());
        await(() -> feedback.getString(R.string.app_detail_label_feedback_send_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text.getText().toString());
        assertEquals(1, grid.getAdapter().getCount());

        // The backend stores the first submission under recommend/1, with the text, the contact
        // and the two remaining pictures.
        File sent = new File(backend.received, "recommend/1");
        assertEquals("The list is slow", read(new File(sent, "content.txt")));
        assertEquals("me@example.com", read(new File(sent, "contact.txt")));
        assertEquals(2, new File(sent, "files").list().length);
    }

    @Test
    public void emptyTextOrNoNetworkIsRefused() {
        // Three spaces count as empty text, and with no active network the send is refused too; in
        // neither case does anything reach the backend.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("   ");
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals(feedback.getString(R.string.app_detail_label_feedback_content_null), ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("Hello");
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals(feedback.getString(R.string.network_available), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(backend.received, "recommend").exists());
    }

    @Test
    public void pickedImageIsKeptWhileTheBackupFolderIsMissing() {
        // The uusafe folder does not exist at the start, so this shows the screen creates
        // uusafe/feedback itself when a picture is picked.
        File backupDir = new File(Environment.getExternalStorageDirectory(), "uusafe");
        assertFalse(backupDir.exists());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        pickFromGallery(feedback, 1);
        // Two entries means the picked picture plus the add cell.
        assertEquals(2, ((GridView) feedback.findViewById(R.id.gv_image)).getAdapter().getCount());
        assertEquals(1, new File(backupDir, "feedback").list().length);
    }

    private static void pickFromGallery(FeedbackActivity feedback, int item) {
        GridView grid = feedback.findViewById(R.id.gv_image);
        // Taps the add cell, the last adapter position, then idles the looper so the picker
        // request is actually started.
        cell(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.iv_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the pick with RESULT_OK and a media URI that Gallery resolves to item.png; the
        // second idle lets the screen add the picture.
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + item)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The grid is measured 480 pixels wide and at most 800 tall, then laid out at its measured
     * height, so child views exist; positions are translated to child indexes through the first
     * visible position.
     */
    private static View cell(GridView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 480, grid.getMeasuredHeight());
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertNotNull(cell);
        return cell;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}

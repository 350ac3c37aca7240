/*
 * Collects a feedback message, an optional contact and attached images, and sends them with a
 * background task. Images return from the gallery or camera through onActivityResult and are
 * copied as resized files into a feedback folder under the backup directory. Two static lists
 * track them: selectedPaths holds the source paths so repeats can be rejected, and imagePaths
 * holds the saved copies followed by an "addImage" entry. The grid adapter and FeedbackHandler
 * receive this activity and call back into its package-level methods. The text watcher restyles
 * the message and updates a count out of 500 on each change.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvitro.appkiller.BackupHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import net.zensaro.appmanager.utils.BitmapUtils;
import net.zensaro.appmanager.utils.NetUtils;
import net.zensaro.appmanager.view.FeedbackImageGridView;
import net.zensaro.appmanager.view.CustomDialog;

public class FeedbackActivity extends Activity implements TextWatcher, OnClickListener {

    private FeedbackImageGridView imageGrid;

    private EditText contentInput;

    private EditText contactInput;

    private Button sendButton;

    private TextView wordCount;

    private ImageGridAdapter imageAdapter;

    /**
     * Folder for the saved image copies; setupViews sets it before createImageDir creates it, and
     * it is empty until then.
     */
    static String feedbackDir = "";

    /**
     * These lists are static, so all instances share them and any class in the package can read
     * them; each setupViews call replaces both with new lists.
     */
    static ArrayList selectedPaths;

    static ArrayList imagePaths;

    CustomDialog dialog;

    /**
     * Hint shown while no image is attached. It is hidden once imagePaths holds more than the
     * placeholder, and onDestroy clears it so the static field stops referring to a view of the
     * destroyed activity.
     */
    static TextView imageHint;

    Handler handler = new FeedbackHandler(this);

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setupViews();
    }

    private void setupViews () {
        feedbackDir = BackupHelper.getBackupDir(this) + "feedback/";
        findViewById(R.id.iv_close).setOnClickListener(this);
        imageGrid = (FeedbackImageGridView) findViewById(R.id.gv_image);
        contentInput = (EditText) findViewById(R.id.et_feedback);
        contentInput.addTextChangedListener(this);
        contactInput = (EditText) findViewById(R.id.et_contact);
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        wordCount = (TextView) findViewById(R.id.tv_word_count);
        wordCount.setMovementMethod(ScrollingMovementMethod.getInstance());
        imageHint = (TextView) findViewById(R.id.tv_image);
        selectedPaths = new ArrayList();
        imagePaths = new ArrayList();
        // In this class the placeholder stays the last entry: new images are inserted just before
        // it, and resetForm adds it back after clearing.
        imagePaths.add("addImage");
        imageAdapter = new ImageGridAdapter(FeedbackActivity.this, handler, imagePaths);
        imageGrid.setAdapter(imageAdapter);

        createImageDir();
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_send:

                hideKeyboard();
                // The checks run in order: a message that is empty after trimming shows one toast,
                // then a missing network shows another. The upload task starts only when both
                // pass, with the untrimmed text and the image list, which still ends with the
                // placeholder.
                if (TextUtils.isEmpty(getContentText())) {
                    Toast.makeText(this, R.string.app_detail_label_feedback_content_null, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!NetUtils.isNetworkAvailable(FeedbackActivity.this)) {
                    Toast.makeText(FeedbackActivity.this, R.string.network_available, Toast.LENGTH_SHORT).show();
                    break;
                }
                new FeedbackUploadTask(FeedbackActivity.this, contentInput.getText().toString(), contactInput.getText().toString(), imagePaths).execute(new Integer[0]);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        imageHint = null;
        // A separate upload thread starts every time the activity is destroyed, whether or not
        // anything was sent.
        new FeedbackUploadThread(FeedbackActivity.this).start();
    }

    private void createImageDir () {
        try {
            File file = new File(feedbackDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the trimmed message, or null before the input is bound; TextUtils.isEmpty treats
     * both null and "" as empty.
     */
    private String getContentText () {
        if (contentInput != null) {
            return contentInput.getText().toString().trim();
        } else {
            return null;
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery picks and camera captures both use request code 1, so either result arrives
        // here.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        String path = "";
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // Reads the file path from the MediaStore DATA column; if the cursor
                            // has no first row, the path stays "" and goes through the same checks
                            // as any other.
                            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        }
                        cursor.close();
                        // Duplicates are matched by source path, not by the saved copy, so picking
                        // the same gallery image twice only posts the exists message.
                        if (selectedPaths.contains(path)) {
                            handler.sendEmptyMessage(FeedbackHandler.ADD_IMAGE_EXIST);
                            return;
                        } else {

                            File dirFile = new File(path);
                            if (dirFile.exists()) {
                                // Loads a downsampled bitmap and saves it under a new name made
                                // from a random UUID with its hyphens removed, a 32-character hex
                                // string; the path is recorded only if that copy exists.
                                String filePath = BitmapUtils.saveFeedbackImage(FeedbackActivity.this, BitmapUtils.loadSampledBitmap(path), "" + UUID.randomUUID().toString().replace("-", ""));
                                dirFile = new File(filePath);
                                if (dirFile.exists()) {
                                    selectedPaths.add(path);
                                    // Inserting at size - 1 keeps the placeholder last: [addImage]
                                    // becomes [copy, addImage] with size 2, so the hint is hidden.
                                    imagePaths.add(imagePaths.size() - 1, filePath);
                                    handler.sendEmptyMessage(FeedbackHandler.NOTIFY_IMAGE_ADAPTER);
                                    if (imagePaths.size() > 1) {
                                        imageHint.setVisibility(View.GONE);
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {

                        // Any exception while reading or copying the image posts the failure
                        // message, and nothing is added.
                        handler.sendEmptyMessage(FeedbackHandler.ADD_IMAGE_FAILED);
                    }
                }
            }
        }
    }

    @Override
    public void beforeTextChanged (CharSequence s, int start, int count, int after) {

    }

    // Cuts the text to 500 characters and shows it in red once the limit is reached
    @Override
    public void onTextChanged (CharSequence s, int start, int before, int count) {

        // The selection is read before the text is replaced, because setText moves the cursor.
        int cursorSelectionStart = contentInput.getSelectionStart();

        if (contentInput.getText().length() >= 500) {
            // The watcher is removed around setText so the replacement does not call onTextChanged
            // again and recurse.
            contentInput.removeTextChangedListener(this);
            SpannableStringBuilder styled = new SpannableStringBuilder();

            // For 503 characters only positions 0 to 499 are kept, the cursor goes to 500 and the
            // counter shows 500/500; exactly 500 characters also takes this branch.
            styled.append(contentInput.getText().subSequence(0, 500));

            styled.setSpan(new ForegroundColorSpan(android.graphics.Color.RED), 0, styled.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            contentInput.setText(styled);
            contentInput.setSelection(500);
            contentInput.addTextChangedListener(this);
        } else {
            contentInput.removeTextChangedListener(this);
            SpannableStringBuilder styled = new SpannableStringBuilder();

            // Below the limit the whole text is kept and recolored black, with the cursor placed
            // at its end.
            styled.append(contentInput.getText());

            styled.setSpan(new ForegroundColorSpan(android.graphics.Color.BLACK), 0, styled.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            contentInput.setText(styled);
            contentInput.setSelection(styled.length());
            contentInput.addTextChangedListener(this);
            contentInput.setTextColor(android.graphics.Color.BLACK);
        }
        int currentLength = contentInput.getText().length() > 500 ? 500 : contentInput.getText().length();
        wordCount.setText(currentLength + "/" + 500);
        int cursorSelectionEnd = contentInput.getSelectionEnd();

        // The smaller of the saved start and the new end is used, so typing at position 10 of a
        // 120-character text puts the cursor back at 10 instead of leaving it at 120.
        int tempSelection = cursorSelectionStart <= cursorSelectionEnd ? cursorSelectionStart : cursorSelectionEnd;
        contentInput.setSelection(tempSelection);
    }

    @Override
    public void afterTextChanged (Editable s) {

    }

    final void notifyImageAdapter () {
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Both image launchers use request code 1 and show the same toast when the intent cannot be
     * started.
     */
    final void pickImageFromGallery () {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Toast.makeText(FeedbackActivity.this, R.string.app_detail_label_feedback_image_expection, Toast.LENGTH_SHORT).show();
        }
    }

    final void captureImage () {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Toast.makeText(FeedbackActivity.this, R.string.app_detail_label_feedback_image_expection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clearing contentInput fires onTextChanged, which also resets the counter to 0/500.
     */
    final void resetForm () {
        contentInput.setText("");
        contactInput.setText("");
        selectedPaths.clear();
        imagePaths.clear();
        imagePaths.add("addImage");
        handler.sendEmptyMessage(FeedbackHandler.NOTIFY_IMAGE_ADAPTER);
    }

    private void hideKeyboard () {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
    }

}

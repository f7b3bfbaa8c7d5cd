/*
 * Holds the media answer of one survey question and keeps its preview views in step with it. The
 * content is either in memory as bytes (data) or in a temporary file reached through uri; isEmpty
 * checks the bytes first and openInputStream2 checks the file first. launchCapture starts a
 * capture or picker activity, and the setImageBytes, setJpegImage and set*Uri methods take in its
 * result, mark the handler modified and refresh the preview. Those setters write to imageView (and
 * setFileUri to label) directly, so bindViews must run before them. value holds a readable summary
 * shown in label, and contentType is the MIME type used when the media is viewed.
 */
package talverix.android.apps.modules.sfa.question;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.activity.media.MediaCanvasActivity;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.util.TempFiles;
import talverix.android.font.BitmapUtils;
import talverix.android.font.StringUtils;
import talverix.android.stream.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuestionMediaHandler {

    /**
     * Views set by bindViews; they are null until then, and updateViews checks each one for null.
     */
    private ImageView imageView;
    private ImageButton addButton;
    private ImageButton removeButton;
    private TextView label;

    private SurveyActivity activity;
    /**
     * Temporary file holding file-backed content; createMediaUri creates it once and reuses it
     * after that.
     */
    private Uri uri;
    /**
     * In-memory content; when non-null it decides isEmpty, even if a file exists.
     */
    private byte[] data;
    private String contentType;
    private int type;           // 31 image, 32 video, 33 drawing, 34 audio, 35 file
    /**
     * Summary text whose meaning depends on the last setter: a file uri string, a size or
     * dimension string, a file name or a message.
     */
    private String value;
    /**
     * Thumbnail mode from setData, read only by bindViews.
     */
    private int mode;
    /**
     * Set by each media setter and not cleared anywhere here, including reset.
     */
    private boolean modified;


    public QuestionMediaHandler(SurveyActivity activity, int type) {
        super();
        this.activity = activity;
        this.type = type;
    }

    @Override
    public String toString() {
        return "QuestionMediaHandler { type:" + type + " ct:" + contentType + " bytes:" + data + " file:" + uri + " value:" + value + " }";
    }

    /**
     * Reset the handler.
     *
     */
    public void reset() {
        // Deletes the file while uri still knows its path. With both sources null, isEmpty becomes
        // true and updateViews shows the add button again.
        deleteFile();
        data = null;
        uri = null;
        // ---
        updateViews(true);
    }

    /**
     * Delete the temporal file of linked data.
     *
     */
    public void deleteFile() {
        // Only the file is removed; uri still points at the missing path, which isEmpty then
        // reports as empty.
        if (uri != null) {
            File file = new File(uri.getPath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void markModified() {
        this.modified = true;
    }

    /**
     * Gets a value indicating if media has been set on this handler.
     *
     * @return true if the file has been modified, else false
     */
    public boolean isModified() {
        return this.modified;
    }

    /**
     * Link the given data with this handler.
     *
     * @param data
     * @param value
     * @param contentType
     * @param mode thumbnail mode
     */
    public void setData(Question question, byte[] data, String value, String contentType, int mode) {
        // Null data is ignored, leaving the previous bytes, value, content type and mode in place.
        // Unlike the other setters, this does not mark the handler modified.
        if(data != null) {
            this.data = data;
            this.value = value;
            this.contentType = contentType;
            this.mode = mode;
            // ---
            switch (type) {
            default:break;
            }
        }
    }

    /**
     * Bind widget to this handler.
     *
     * @param imageView
     * @param addButton
     * @param removeButton
     * @param label
     */
    public void bindViews(ImageView imageView, ImageButton addButton, ImageButton removeButton, TextView label) {
        this.imageView = imageView;
        this.addButton = addButton;
        this.removeButton = removeButton;
        this.label = label;
        switch (type) {
        case Question.TYPE_PHOTO:
        case Question.TYPE_VIDEO:
        case Question.TYPE_CANVAS:
            // Photo, video and drawing previews come only from the in-memory bytes; with no bytes,
            // the image view keeps whatever it already showed.
            if (this.data != null) {
                if (this.mode == 1) { // thumbnail built from the raw bytes
                    try {
                        imageView.setImageBitmap(createThumbnailFromBytes(this.data));
                    } catch (IOException e) {
                        LogUtils.showErrorDialog(activity, "Errorcreating image preview", e, false);
                    }
                } else {
                    // Any mode other than 1 decodes the bytes as a full-size image instead of
                    // scaling them to the widget size.
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(this.data, 0, this.data.length));
                }
            }
            break;
        case Question.TYPE_AUDIO: {
            try {
                // Audio and file questions show the type icon when empty, and otherwise the fixed
                // drawable that createThumbnail returns for their type.
                if (isEmpty()) {
                    imageView.setImageResource(getIconResource());
                } else {
                    imageView.setImageBitmap(createThumbnail());
                }
            } catch (FileNotFoundException e) {
                LogUtils.showErrorDialog(activity, "Errorcreating image preview", e, false);
            }
            break;
        }
        case Question.TYPE_FILE: {
            try {
                if (isEmpty()) {
                    imageView.setImageResource(getIconResource());
                    label.setText("");
                } else {
                    imageView.setImageBitmap(createThumbnail());
                    label.setText(this.value);
                }
            } catch (FileNotFoundException e) {
                LogUtils.showErrorDialog(activity, "Error creating image preview", e, false);
            }
            break;
        }
        default: break;
        }
        // The buttons and label are set last, from the empty state after the preview.
        updateViews(true);
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Gets a value indicating if this is empty.
     *
     * @return true if there are no bytes and no non-empty linked file, else false
     */
    public boolean isEmpty() {
        // The bytes take precedence over the file. For example, a 0-byte array gives true even if
        // uri names a 2048-byte file, and null data with that file gives false.
        if (data != null) {
            return data.length == 0;
        } else if (uri != null) {
            File file = new File(uri.getPath());
            return !file.exists() || file.length() == 0;
        } else {
            return true;
        }
    }

    public String getValue() {
        return value;
    }

    public String getContentType() {
        return contentType;
    }

    public Uri createMediaUri(String defaultExt) throws IOException {
        // The file is created only on the first call, so later calls with a different extension
        // keep the first file. value is reset to the uri string on every call.
        if (uri == null) {
            uri = Uri.fromFile(TempFiles.createTempFile(activity, MEDIA_FILE_PREFIX, defaultExt == null ? "tmp" : defaultExt));
        }
        value = uri.toString();
        return uri;
    }

    /**
     * @return An input stream to read the linked data, never null (just try to open the internal {@link #getData() data} as stream)
     * @throws FileNotFoundException
     */
    public InputStream openInputStream2() throws FileNotFoundException  {
        // The file takes priority here, the reverse of isEmpty; with neither source, an empty
        // stream is returned instead of null.
        if (uri != null) {
            return activity.getContentResolver().openInputStream(uri);
        } else if (this.data != null) {
            return new ByteArrayInputStream(this.data);
        } else {
            return new ByteArrayInputStream(new byte[0]);
        }
    }

    /**
     * Stores the given image as PNG bytes and shows its thumbnail.
     *
     * @param data
     * @throws FileNotFoundException
     */
    public void setImageBytes(byte[] data) throws FileNotFoundException {
        markModified();
        this.contentType = "image/png";
        if(data != null) {
            // The decoded bitmap is re-encoded as PNG, so any format BitmapFactory can read is
            // stored as PNG bytes that match contentType. PNG ignores the quality value of 100.
            Bitmap bitmapOriginal = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmapOriginal != null) {
                int originalWidth = bitmapOriginal.getWidth();
                int originalHeight = bitmapOriginal.getHeight();
                ByteArrayOutputStream bitmapOutputStream = new ByteArrayOutputStream();
                bitmapOriginal.compress(Bitmap.CompressFormat.PNG, 100, bitmapOutputStream);
                this.data = bitmapOutputStream.toByteArray();
                value = String.valueOf("(" + originalWidth + "x" + originalHeight + ") -> (" + bitmapOriginal.getWidth() + "x" + bitmapOriginal.getHeight() + ")");
                this.imageView.setImageBitmap(createThumbnail());
            } else { // Unable to process (for example a spurious bitmap)
                this.data = data;
                value = "BitmapFactory.decodeByteArray failed processing  " + data.length + " byte(s) of image data";
                LogUtils.warn(this, "setImageBytes", value);
            }
        } else {
            // A null argument stores an empty array, so isEmpty reports true while data is
            // non-null.
            this.data = new byte[0];
            value = "Image byte array is null";
        }
    }

    public void setJpegImage() {
        markModified();
        this.contentType = "image/jpeg";
        try {
            // Reads the size of the image the camera wrote to uri, the EXTRA_OUTPUT file from
            // launchCapture. The size is only recorded in value, and the file is left unchanged.
            Point p = BitmapUtils.getImageSize(activity.getContentResolver(), this.uri);
            value = String.valueOf("(" + p.x + "x" + p.y + ")");
            this.imageView.setImageBitmap(createThumbnail());
        } catch (IOException e) {
            // The error is only printed; contentType and modified are already set at this point.
            e.printStackTrace();
        }
    }

    public void setAudioUri(Uri result) {
        markModified();
        contentType = "audio/3gpp";
        try {
            // The recording at result is copied into this handler's own temporary file, so the
            // preview and later reads use uri, not the recorder's location.
            createMediaUri("3gpp");
            StreamUtils.copyStreamClosing(activity.getContentResolver().openInputStream(result), activity.getContentResolver().openOutputStream(this.uri));
            if (isEmpty()) {
                this.imageView.setImageResource(getIconResource());
            } else {
                this.imageView.setImageBitmap(createThumbnail());
            }
            Long size = new File(this.uri.getPath()).length();
            if (size > 0) { // the copied file may be empty
                this.value = size + " Bytes / " + this.contentType;
            }
        } catch (IOException e) {
            LogUtils.showErrorDialog(activity, "Error setting audio data", e, false);
        }
    }

    public void setVideoUri(Uri result) throws FileNotFoundException {
        markModified();
        try {
            createMediaUri("mp4");
            StreamUtils.copyStreamClosing(activity.getContentResolver().openInputStream(result), activity.getContentResolver().openOutputStream(this.uri));
        } catch (IOException e) {
            LogUtils.showErrorDialog(activity, "Error setting video data", e, false);
        }
        // These run even when the copy failed, so value then reports the length of whatever the
        // temporary file holds, 0 when it is empty.
        contentType = "video/mp4";
        value = String.valueOf(new File(this.uri.getPath()).length()) + " Bytes / " + contentType;
        this.imageView.setImageBitmap(createThumbnail());
    }

    public void setFileUri(Uri uri) {
        markModified();
        // The MIME type comes from the source uri, and the extension of its path is passed on for
        // the temporary copy.
        contentType = getMimeType(activity, uri);
        try {
            createMediaUri(MimeTypeMap.getFileExtensionFromUrl(uri.getPath()));
            // Set after createMediaUri, which overwrites value with the temporary file's uri.
            value = uri.getLastPathSegment();
            StreamUtils.copyStreamClosing(activity.getContentResolver().openInputStream(uri), activity.getContentResolver().openOutputStream(this.uri));
            if (isEmpty()) {
                this.imageView.setImageResource(getIconResource());
                label.setText("");
            } else {
                this.imageView.setImageBitmap(createThumbnail());
                label.setText(this.value);
            }
        } catch (IOException e) {
            LogUtils.showErrorDialog(activity, "Error setting file data", e, false);
        }
    }

    /**
     * Load media from internal storage (or from db) and open it with an intent
     *
     * @param question
     */
    public void viewMedia(Question question) throws IOException {
        // When there is no local file yet, one is created and filled from the stored response
        // chunks before the viewer intent opens uri with contentType.
        if(uri == null) {
            createMediaUri((String) null);
            loadFromDatabase(question);
        }
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        intent.setDataAndType(uri, contentType);
        activity.startActivity(intent);
    }

    /**
     * Starts the activity that captures or picks the media for this question type.
     *
     * @param question
     * @throws IOException
     */
    public void launchCapture(Question question) throws IOException {
        // The question is registered with the activity first, for every type, including one that
        // starts no intent.
        activity.setIntentQuestion(question);
        Intent intent;
        switch (type) {
        case Question.TYPE_PHOTO:
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full photo to the temporary file instead of returning it;
            // setJpegImage later reads the same uri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, createMediaUri("jpeg"));
            intent.putExtra("return-data", false);
            activity.startActivityForResult(intent, SurveyActivity.INTENT_RESULT_TYPE_PHOTO);
            break;
        case Question.TYPE_VIDEO:
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // An external recorder is used only when some app can handle the capture intent.
            // Otherwise the in-app recorder gets the output path as a string. Each path reports
            // back with its own result code.
            if (intent.resolveActivity(activity.getPackageManager()) != null)  {
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                activity.startActivityForResult(intent, SurveyActivity.INTENT_RESULT_TYPE_VIDEO_EXT);
            } else {
                intent = new Intent("talverix.android.activity.media.MediaRecorderActivity2");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, createMediaUri("mp4").toString());
                activity.startActivityForResult(intent, SurveyActivity.INTENT_RESULT_TYPE_VIDEO);
            }
            break;
        case Question.TYPE_CANVAS:
            intent = new Intent(activity, MediaCanvasActivity.class);
            // The current drawing bytes are passed so the canvas can start from them; they are
            // null when nothing is stored.
            intent.putExtra(MediaCanvasActivity.EXTRA_CANVAS, this.getData());
            intent.putExtra(MediaCanvasActivity.EXTRA_TITLE, "Draw");
            activity.startActivityForResult(intent, SurveyActivity.INTENT_RESULT_TYPE_CANVAS);
            break;
        case Question.TYPE_AUDIO:
            intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            intent.setType("audio/3gpp");
            activity.startActivityForResult(intent, SurveyActivity.INTENT_RESULT_TYPE_AUDIO);
            break;
        case Question.TYPE_FILE:
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any MIME type may be picked.
            intent.setType("*/*");
            activity.startActivityForResult(intent, SurveyActivity.INTENT_RESULT_TYPE_FILE);
            break;
        default: break;
        }
    }

    private void loadFromDatabase(Question question) throws IOException {
        // Reads the stored bytes for this assignment and question, ordered by chunk number so the
        // pieces are written to the file in sequence.
        Cursor cursor = activity.getContentResolver().query(Constants.TABLE_SFA_TASK_RESL_BYTES,
                new String[]{"response_bytes", "response_chunk"},
                "assign_user = ? AND \n" +
                "assign_type = ? AND \n" +
                "assign_number = ? AND \n" +
                "task_code = ? AND \n" +
                "ask_code = ? \n",
                new String[]{activity.getAssignUser(), String.valueOf(activity.getAssignType()), String.valueOf(activity.getAssignNumber()), question.getTaskCode(), question.getAskCode()},
                "response_chunk ASC");
        int count = cursor.getCount();
        // With no stored rows, both sources are cleared, so the handler then reads as empty.
        if(count == 0) {
            uri = null;
            data = null;
        } else {
            if(count > 1) {
                cursor.moveToNext();
            }
            // Writes into the file at uri, so createMediaUri must have run first, as viewMedia
            // ensures.
            OutputStream out = activity.getContentResolver().openOutputStream(uri);
            while(cursor.moveToNext()) {
                byte[] bytes = cursor.getBlob(cursor.getColumnIndexOrThrow("response_bytes"));
                ByteArrayInputStream in = new ByteArrayInputStream(bytes);
                // Each blob is copied in pieces of 16 KiB (1024 * 16 = 16384 bytes).
                byte[] buffer = new byte[1024 * 16];
                int read;
                while((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
            }
            out.flush();
            out.close();
            cursor.close();
        }
    }

    public byte[] getPngBytes() throws FileNotFoundException {
        // Encodes the thumbnail, not the original media, so for photos and drawings the result is
        // at most the widget size.
        Bitmap bitmap = createThumbnail();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public Bitmap createThumbnail() throws FileNotFoundException {
        Bitmap thumbnail = null;
        // Sizes come from dimension resources in pixels, truncated to int.
        int width = (int) activity.getResources().getDimension(R.dimen.sfa_media_widget_width);
        int height = (int) activity.getResources().getDimension(R.dimen.sfa_media_widget_height);
        switch (type) {
        case Question.TYPE_PHOTO: {
            // Photos are decoded subsampled from the file and then center-cropped to exactly the
            // widget size.
            Bitmap bitmap = BitmapUtils.decodeSampledUri(activity.getContentResolver(), this.uri, width, height);
            thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            break;
        }
        case Question.TYPE_VIDEO: {
            // The video frame is taken from the file path at MINI_KIND size and is not scaled to
            // the widget dimensions.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            thumbnail = bitmap;
            break;
        }
        case Question.TYPE_CANVAS: {
            // Drawings are read from the in-memory bytes, not from the file.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            break;
        }
        case Question.TYPE_AUDIO: {
            thumbnail = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_sfa_has_audio);
            break;
        }
        case Question.TYPE_FILE: {
            thumbnail = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_sfa_file_data);
            break;
        }
        // An unknown type yields null.
        default:
            break;
        }
        return thumbnail;
    }

    public Bitmap createThumbnailFromBytes(byte[] bytes) throws IOException {
        Bitmap thumbnail = null;
        switch (type) {
        case Question.TYPE_PHOTO:
        case Question.TYPE_CANVAS: {
            int width = (int) activity.getResources().getDimension(R.dimen.sfa_media_widget_width);
            int height = (int) activity.getResources().getDimension(R.dimen.sfa_media_widget_height);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            break;
        }
        case Question.TYPE_VIDEO: {
            // Extracting a video frame needs a file path, so the bytes are first written to a new
            // temporary file.
            File video = TempFiles.createTempFile(activity, "tmp_file_", ".tmp", bytes);
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            thumbnail = bitmap;
            break;
        }
        case Question.TYPE_AUDIO: {
            thumbnail = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_sfa_has_audio);
            break;
        }
        case Question.TYPE_FILE: {
            thumbnail = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_sfa_file_data);
            break;
        }
        default:
            break;
        }
        return thumbnail;
    }

    /**
     * Gets the default icon for this question type.
     *
     * @return the drawable resource, or -1 for an unknown type
     */
    public int getIconResource() {
        switch (type) {
        case Question.TYPE_PHOTO: return R.drawable.ic_intent_camera_2;
        case Question.TYPE_VIDEO: return R.drawable.ic_intent_video;
        case Question.TYPE_CANVAS: return R.drawable.ic_sfa_canvas;
        case Question.TYPE_AUDIO: return R.drawable.ic_intent_audio;
        case Question.TYPE_FILE: return R.drawable.ic_sfa_file_empty;
        default:  return -1;
        }
    }

    public void updateViews(boolean isReadOnly) {
        // The add and remove buttons are always in opposite states: remove shows when there is
        // content, add when there is none. The image is centered when empty, showing the icon, and
        // aligned to the end when it shows content.
        if (removeButton != null) {
            removeButton.setVisibility(isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (addButton != null) {
            addButton.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (imageView != null) {
            imageView.setScaleType(isEmpty() ? ImageView.ScaleType.CENTER : ImageView.ScaleType.FIT_END);
        }
        if (label != null) {
            // The summary appears only for file-backed content; content held only as bytes shows
            // an empty label.
            if (uri != null) {
                label.setText(value);
            } else {
                label.setText("");
            }
        }
    }

    private static final String MEDIA_FILE_PREFIX = "media_";

    public static String getMimeType(Activity activity, Uri fileUri) {
        // Asks the content resolver first and treats a blank answer as none, then tries the
        // extension of the path, and finally falls back to application/octet-stream. For example,
        // a path ending in .pdf with no resolver type is looked up in MimeTypeMap by the extension
        // pdf.
        String mimeType = StringUtils.nullIfBlank(activity.getContentResolver().getType(fileUri));
        if (mimeType == null) {
            String fileExt = MimeTypeMap.getFileExtensionFromUrl(fileUri.getPath());
            if (fileExt != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
            }
        }
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

}

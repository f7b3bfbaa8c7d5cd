package talverix.android.apps.modules.sfa;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import talverix.android.apps.Constants;
import talverix.android.apps.util.TempFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The media answers of one survey, written to temporary files so they can be attached to a mail.
 * The answers are read from their stored chunks; when an answer has several chunks, chunk 0 is its
 * thumbnail and is left out. deleteFiles removes the files once the mail has been handed on.
 */
class AttachedFiles {

	private final ArrayList<File> files = new ArrayList<File>();

	AttachedFiles(Context context, String assignUser, String assignType, String assignNumber, String taskCode)
			throws IOException {
		Cursor cursor = context.getContentResolver().query(Constants.TABLE_SFA_TASK_RESL_BYTES,
				new String[] { "ask_code", "response_content_type", "response_bytes" },
				"assign_user = ? AND assign_type = ? AND assign_number = ? AND task_code = ?",
				new String[] { assignUser, assignType, assignNumber, taskCode },
				"ask_code, response_chunk");
		if (cursor == null)
			return;
		try {
			String currKey = null;
			String contentType = null;
			ArrayList<byte[]> chunks = new ArrayList<byte[]>();
			while (cursor.moveToNext()) {
				String key = cursor.getString(0);
				if (!key.equals(currKey)) {
					writeFile(context, currKey, contentType, chunks);
					currKey = key;
					contentType = cursor.getString(1);
					chunks.clear();
				}
				chunks.add(cursor.getBlob(2));
			}
			writeFile(context, currKey, contentType, chunks);
		} finally {
			cursor.close();
		}
	}

	private void writeFile(Context context, String key, String contentType, ArrayList<byte[]> chunks)
			throws IOException {
		if (key == null || chunks.isEmpty())
			return;
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// with several chunks the first one is the thumbnail
		for (int i = chunks.size() > 1 ? 1 : 0; i < chunks.size(); i++) {
			if (chunks.get(i) != null)
				content.write(chunks.get(i));
		}
		String ext = contentType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
		files.add(TempFiles.createTempFile(context, "survey_" + key, ext == null ? "bin" : ext, content.toByteArray()));
	}

	public Uri[] getUris() {
		Uri[] uris = new Uri[files.size()];
		for (int i = 0; i < uris.length; i++)
			uris[i] = Uri.fromFile(files.get(i));
		return uris;
	}

	public void deleteFiles() {
		for (File file : files)
			file.delete();
		files.clear();
	}
}

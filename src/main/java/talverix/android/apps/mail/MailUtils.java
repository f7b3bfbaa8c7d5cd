/*
 * Builds an email share intent for a body, recipient, subject and extra attachments, and can start
 * a chooser for it. When writeAttachment is set, the body is stored as a private .html file and
 * attached in place of inline text. Every build first deletes mail files older than maxAgeSeconds,
 * found through OldFileFilter, which matches the same filePrefix.
 */
package talverix.android.apps.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ShareCompat;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.stream.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Builds and starts mail intents. The body can optionally be written to a
 * file and attached to the message instead of being sent in-line.
 */
public class MailUtils {
	static String filePrefix = "mail.";
	/**
	 * One day, 86400 seconds.
	 */
	static long maxAgeSeconds = 1 * 24 * 3600;

	public static void startMailChooser(Activity context, Intent intent, boolean forResult) {
		// With forResult the caller's onActivityResult receives request code 9461905.
		if (forResult)
			context.startActivityForResult(Intent.createChooser(intent, DICConfig.getLabel("action_send_mail")),
					9461905);
		else
			context.startActivity(Intent.createChooser(intent, DICConfig.getLabel("action_send_mail")));
	}

	public static Intent buildMailIntent(Activity activity, String body, String mailTo, String mailSubject,
			Uri[] attachmentUris, boolean writeAttachment) throws IOException, NoSuchAlgorithmException {
		// Cleanup runs before writing, so a file written within the last day is kept for a chooser
		// still using it.
		deleteStaleFiles(activity);
		LogUtils.debug("MailUtils", "sendMail", "to:" + mailTo + " subject:" + mailSubject + " body:" + body);
		Intent i = null;
		ArrayList<Uri> uris = new ArrayList<Uri>();

		if (body != null && writeAttachment) {
			String mailboxFileName;
			// The name depends only on body, recipient and subject, so sending the same message
			// again rewrites the same file. It has the form "mail." plus 32 hex characters plus
			// ".html".
			mailboxFileName = filePrefix + md5Hex(body + "." + mailTo + "." + mailSubject) + ".html";
			File mailboxFile = activity.getFileStreamPath(mailboxFileName);
			LogUtils.debug("MailUtils", "sendMail", "file:" + mailboxFile + " to:" + mailTo + " subject:" + mailSubject + " body:" + body);
			// the file is private to the app, like the other attachments
			FileOutputStream mailbox = activity.openFileOutput(mailboxFileName, Context.MODE_PRIVATE);
			StreamUtils.copyStreamClosing(new ByteArrayInputStream(body.getBytes("UTF-8")), mailbox);
			mailbox.close();
			uris.add(Uri.parse(mailboxFile.toURI().toString()));
		}

		// Use Support Library instead
		ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);

		builder.setType("message/rfc822");		
		if (mailTo != null)
			builder.addEmailTo(mailTo);
		builder.setSubject(mailSubject != null ? mailSubject : "(no subject)");
		// Example: subject "Daily Report" with a file attachment gives the text "attached: daily
		// report".
		if ((body == null) || writeAttachment)
			builder.setText("attached: " + ((mailSubject != null) ? mailSubject.toLowerCase() : ""));			
		else
			builder.setText(body);

		// The written body file is attached first, then the caller's attachments in array order.
		if (uris != null && uris.size() > 0)
			for (Uri uri : uris)
				builder.addStream(uri);

		if (attachmentUris != null && attachmentUris.length > 0)
			for (Uri uri : attachmentUris)
				builder.addStream(uri);

		i = builder.getIntent();

		return i;
	}

	private static void deleteStaleFiles(Activity context) {
		for (File file : context.getFilesDir().listFiles(new OldFileFilter())) {
			LogUtils.debug(context, "__cleanUp", "Removing old file  " + file.getAbsolutePath());
			file.delete();
		}
	}

	/**
	 * Hashes the string's bytes in the platform default charset. Each byte is masked to 0-255 and
	 * printed as two lowercase hex digits, e.g. -1 becomes "ff", so 16 bytes give 32 characters.
	 */
	public static String md5Hex(String input) throws NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(input.getBytes());
		byte[] digest = md5.digest();
		StringBuilder hexString = new StringBuilder();
		for (int i = 0; i < digest.length; i++)
			hexString.append(String.format("%02x", 0xFF & digest[i]));
		return hexString.toString();
	}
}

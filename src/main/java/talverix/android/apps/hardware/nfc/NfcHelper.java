/*
 * Wraps NFC foreground dispatch for one activity in two modes, chosen by whether path is null. In
 * read mode handleIntent takes the first NDEF message, keeps URI records whose scheme matches,
 * strips slashes from the path and passes it to the callback. In write mode it builds a
 * scheme-plus-path URI record and writes it in a background task. That task may format or lock the
 * tag, then shows a status dialog whose Ok button passes the path to the callback.
 * enableForeground and disableForeground bracket the time the activity is in the foreground.
 */
package talverix.android.apps.hardware.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import talverix.android.apps.log.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class NfcHelper {
	private Activity activity;
	private NfcAdapter adapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] filters;
	/**
	 * Scheme that read URIs must match and that written URIs carry.
	 */
	private String scheme;
	TagReadCallback callback;
	/**
	 * Null selects read mode. Otherwise it is the path written to tags and later passed to the
	 * callback.
	 */
	String path;
	/**
	 * Used only when writing: the tag is formatted read-only, or locked after the write.
	 */
	private boolean readOnly;
	
	public NfcHelper(Activity activity, String scheme, TagReadCallback callback) {
		this(activity, scheme, callback,null,false);		
	}

	public NfcHelper(Activity activity, String scheme, TagReadCallback callback,String path, boolean readOnly) {
		super();
		this.activity = activity;
		this.scheme = scheme;
		this.callback= callback;
		this.path = path;
		this.readOnly = readOnly;
		
		// Null on devices without NFC. enableForeground and disableForeground then do nothing.
		this.adapter = NfcAdapter.getDefaultAdapter(this.activity);
		// Create a PendingIntent object so the Android system can populate it with
		// the details of the tag when it is scanned.
		this.pendingIntent = PendingIntent.getActivity(this.activity,0, new Intent(this.activity, this.activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		
						
		// Intent filters for NDEF, tech and tag discovered intents.
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			// A wildcard type lets an NDEF message of any MIME type match this filter.
			ndef.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}

		this.filters = new IntentFilter[] {         ndef, new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED), new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };

	}
	
	public void enableForeground() {
		if (this.adapter != null) {
			// Matching tags arrive as a new intent for this activity. SINGLE_TOP makes the running
			// instance receive them instead of a new one.
			this.adapter.enableForegroundDispatch(this.activity, this.pendingIntent, this.filters, new String[][]{}); 
		}
	}

	public void disableForeground() {
		if (this.adapter != null) {
			this.adapter.disableForegroundDispatch(activity);
		}
	}

	public void handleIntent(Intent intent) {
		// Read mode ignores intents without NDEF messages; write mode needs only a tag.
		if(path==null) {
			if (intent.hasExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)) {
				readTagMessage(intent);
			}
		} else if (intent.hasExtra(NfcAdapter.EXTRA_TAG)) {
			writeTag(intent);
		}
	}

	private void readTagMessage(Intent intent) {
		// Only the first NDEF message in the extra is examined.
		NdefMessage msg = (NdefMessage) intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)[0];

		for (NdefRecord r : msg.getRecords()) {
			// Each matching URI record calls the callback, so a tag with several such records
			// reports several times.
			if (r.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(r.getType(), NdefRecord.RTD_URI)) {
				try {
					Uri uri = Uri.parse(decodeText(r));
					String path = uri.getPath();
					System.err.println(" TAG "+path+"  "+uri.getPath());
					
					if (scheme.equals(uri.getScheme())) {
						if(callback!=null) {
							// Example: talverix:/ab/12 has path /ab/12, and the callback gets
							// ab12. If a URI has no path, the callback gets null.
							if(path!=null) path = path.replaceAll("/", "");
							callback.onTagRead(path);
						}
					} else {
						System.err.println(" scheme not valid "+uri);
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void writeTag(Intent intent) {
		Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		// The message carries exactly one URI record built from scheme and path. It is written off
		// the UI thread because tag I/O blocks.
		NdefRecord r = NdefRecord.createUri(new Uri.Builder().scheme(scheme).path(path).build().toString());
		NdefMessage m= new NdefMessage(new NdefRecord[]{r});
				
		new TagWriteTask(m,tag).execute();
	}

	private String decodeText(NdefRecord r) throws UnsupportedEncodingException {
		// Expands the URI record's prefix code and decodes the rest of the payload.
		return r.toUri().toString();
	}
	
	/**
	 * Gets the slash-free path read from a tag, or the helper's path after the user confirms a
	 * write result.
	 */
	public static interface TagReadCallback {
		public void onTagRead(String tagCode);
	}
	
	/**
	 * Does the tag I/O in doInBackground and reports on the UI thread in onPostExecute. statusText
	 * carries the result between the two. error is set only by the outer catch.
	 */
	class TagWriteTask extends AsyncTask<Void, Void, Void> {

		// Enclosing helper, for listeners declared outside this class
		final NfcHelper helper = NfcHelper.this;
		private Exception error = null;
		private NdefMessage message = null;
		private Tag tag = null;
		private String statusText = null;

		public TagWriteTask(NdefMessage message, Tag tag) {
			super();
			this.message = message;
			this.tag = tag;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Computed once so it can be compared with the tag's capacity.
			final int messageSize = message.toByteArray().length;
			try {
				// Returns null when the tag is not yet NDEF-formatted, which leads to the
				// formatting branch.
				Ndef ndef = Ndef.get(tag);
				if (ndef == null) {
					// The tag is not accessible as NDEF; try to format it as NDEF.
					NdefFormatable format = NdefFormatable.get(tag);
					if (format != null) {
						try {
							format.connect();
							try {
								if (readOnly) {
									// Formatting writes the message in the same step.
									format.formatReadOnly(message);
								} else {
									format.format(message);
								}
								statusText = "Message written";
							} catch (Exception e) {
								statusText = "Tag refused to format";
							}
						} catch (Exception e) {
							statusText = "Tag refused to connect";
						} finally {
							format.close();
						}
					} else {
						statusText = "Tag does not support NDEF";
					}
				} else {
					ndef.connect();
					try {
						// Read-only tags and tags too small for the message are rejected before
						// anything is written.
						if (!ndef.isWritable()) {
							statusText = "Tag is read-only";
						} else if (ndef.getMaxSize() < messageSize) {
							statusText = "Message is too big for tag";
						} else {
							ndef.writeNdefMessage(message);

							statusText = "Message written";

							// Locking comes only after a successful write. If the tag cannot be
							// made read-only, the status still says the message was written.
							if (readOnly) {
								if (ndef.canMakeReadOnly()) {
									ndef.makeReadOnly();
								}
							}
						}

					} catch (Exception e) {
						// Any failure in the checks or the write reports this same text and leaves
						// error null.
						statusText = "Tag refused to connect";
					} finally {
						ndef.close();
					}
				}

			} catch (Exception e) {
				// Catches failures outside the inner handlers, such as connect() or close().
				error = e;
				// Keeps a status already set by an inner step.
				if (statusText == null) {
					statusText = "Tag refused to connect";
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so building dialogs here is allowed.
			showResult(result);
		}

		protected void showResult(Void result) {
			// Only an outer failure gives an error dialog. Inner failures leave error null and
			// show their text in the normal dialog below.
			if (error != null) {
				LogUtils.showErrorDialog(activity, statusText, error, true);
			} else if (statusText != null) {
				final FrameLayout frame = new FrameLayout(activity);
				final TextView text = new TextView(activity);
				text.setPadding(10, 30, 10, 30);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				text.setText(statusText);
				final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				frame.addView(text, params);

				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("Tag written");
				alert.setView(frame);
				// Pressing Ok passes the helper's path to the callback through WriteOkListener.
				alert.setPositiveButton("Ok", new WriteOkListener(this));
				AlertDialog dialog = alert.create();
				dialog.show();
			}
		}
	}	
}

/*
 * Hosts two tabs, one for the NFC tag list and one for user login codes, and writes a single URI
 * record onto a tag held to the device. start() stores the scheme, path and read-only choice and
 * asks for confirmation. While approaching is true, foreground dispatch delivers discovered tags
 * to onNewIntent, which builds the message and runs WriteTagTask off the main thread. The task
 * records a status text or an exception, and onPostExecute dismisses approachDialog and shows the
 * outcome. Foreground dispatch is active only between onResume and onPause.
 */
package talverix.android.apps.hardware.nfc;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.BaseActivity;
import talverix.android.apps.widget.FragmentTabListener;

/**
 *
 * This activity lists the NFC tags and writes the chosen one as a URI record
 * to the next approached tag
 *
 */
public class TagWriterActivity extends BaseActivity {

    private EditText inputField;
    /**
     * Null on devices without NFC; onResume and onPause both check for that before using it.
     */
    private NfcAdapter nfcAdapter = null;
    /**
     * Scheme and path of the URI to write. They are set by start and read when a tag arrives.
     */
    private String payloadScheme;
    private String payloadPath;
    /**
     * Read by WriteTagTask when it runs. It decides whether an unformatted tag is formatted
     * read-only, or whether an NDEF tag is locked after writing.
     */
    private boolean readOnly;
    /**
     * Gate for writing: onNewIntent ignores tags while this is false. It is reset only when the
     * activity is finishing.
     */
    boolean approaching = false;

    /**
     * WriteTagTask dismisses this dialog when it reports, so it must be assigned before a write
     * completes.
     */
    AlertDialog approachDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "nfc", R.drawable.ic_menu_nfc_write);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBar ab = getActionBar();
        ab.setTitle(DICConfig.getLabel("NFCs"));
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        Bundle args = new Bundle();
        ActionBar.Tab tab = ab.newTab().setText("NFc action tag").setIcon(R.drawable.ic_tab_config);
        tab.setTag(TagListFragment.class.getName());
        tab.setTabListener(new FragmentTabListener<TagListFragment>(this, TagListFragment.class.getName(), TagListFragment.class, null));
        ab.addTab(tab);

        args = new Bundle();
        tab = ab.newTab().setText("User fast login").setIcon(R.drawable.ic_tab_user_code);
        tab.setTag(LoginCodesFragment.class.getName());
        tab.setTabListener(new FragmentTabListener<LoginCodesFragment>(this, LoginCodesFragment.class.getName(), LoginCodesFragment.class, args));
        ab.addTab(tab);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Tags that arrive before a write is armed are dropped.
        if (approaching) {
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // Example: scheme app and path tag1 become the URI string app:tag1, which is
                // stored as the only record of the message.
                NdefRecord record = NdefRecord.createUri(new Uri.Builder().scheme(payloadScheme).path(payloadPath).build().toString());

                NdefMessage message = new NdefMessage(new NdefRecord[]{record});
                // Connecting to a tag and writing to it are blocking operations that must not run
                // on the main thread, so the write is done in the task.
                WriteTagTask asyncTask = new WriteTagTask(message, tag);
                asyncTask.execute();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Receive every discovered tag while this activity is in front
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter[] filters = new IntentFilter[]{ndef,};

        // SINGLE_TOP together with CLEAR_TOP makes a discovered tag reach this running instance
        // through onNewIntent instead of starting a new copy of the activity.
        PendingIntent wd = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);

        if (nfcAdapter != null) {
            // With null tech lists, only the TAG_DISCOVERED filter decides which tags are
            // dispatched here.
            nfcAdapter.enableForegroundDispatch(this, wd, filters, null);
        }
    }

    @Override
    public void onPause() {
        if (nfcAdapter != null) {
            // Dispatch has to be switched off while the activity is still resumed, which is why
            // this comes before super.onPause.
            nfcAdapter.disableForegroundDispatch(this);
        }
        // A pause that is not finishing, such as the screen turning off, keeps approaching set, so
        // a pending write survives the resume.
        if (isFinishing()) {
            approaching = false;
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home behaves like back. Any other item returns false and is not handled here.
                super.onBackPressed();
                return true;
        }
        return false;
    }


    /**
     * Entry point for a write. It stores what to write, hides the keyboard if inputField is set,
     * and shows a confirmation dialog. No write starts here; one only happens when a tag arrives
     * while approaching is true.
     */
    public void start(String scheme, String path, boolean readOnly) {
        payloadScheme = scheme;
        payloadPath = path;
        this.readOnly = readOnly;
        if (inputField != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(DICConfig.getLabel("nfc_tag_actions"));
        // This title replaces the label set just above, so the dialog shows the path in brackets,
        // for example [tag1].
        dialogBuilder.setTitle("[" + path + "]");

        dialogBuilder.setPositiveButton(DICConfig.getLabel("nfc_write_tag"), new ApproachDialogListener(this));
        dialogBuilder.setNegativeButton(DICConfig.getLabel("nfc_write_cancel"), new ClearFlagDismissListener(this));

        dialogBuilder.create().show();
    }

    /**
     * Writes the message to the tag in the background and keeps the outcome in statusText and
     * error for showResult.
     */
    class WriteTagTask extends AsyncTask<Void, Void, Void> {

        private Exception error = null;
        private NdefMessage message = null;
        private Tag tag = null;
        private String statusText = null;
        ;

        public WriteTagTask(NdefMessage message, Tag tag) {
            this.message = message;
            this.tag = tag;
        }

        protected Void doInBackground(Void... params) {
            // Length of the serialized message, compared with the tag's capacity before writing.
            int size = message.toByteArray().length;

            try {

                Ndef ndef = Ndef.get(tag);

                // No Ndef means the tag is not NDEF-formatted yet. NdefFormatable can format it
                // and write the message in one step.
                if (ndef == null) {
                    // insert ndef
                    NdefFormatable formatable = NdefFormatable.get(tag);
                    // Does the tag support NDEF at all?
                    if (formatable != null) {
                        try {
                            formatable.connect();
                            try {
                                if (readOnly) {
                                    // formatReadOnly writes the message and locks the tag in one
                                    // operation.
                                    formatable.formatReadOnly(message);
                                } else {
                                    formatable.format(message);
                                }
                                statusText = "Message written";
                            } catch (Exception e) {
                                // A failed format is reported only through the status text, so
                                // error stays null and the result appears as a plain message.
                                statusText = "Tag refused to format";
                            }

                        } catch (Exception e) {
                            statusText = "Tag refused to connect";
                        } finally {
                            // close runs even after a failed connect. If close throws, the outer
                            // catch records the exception as the error.
                            formatable.close();
                        }
                    } else {
                        statusText = "Tag does not support NDEF";
                    }
                } else {

                    // connect sits outside the inner try. If it throws, the outer catch sets error
                    // and the fallback status, so the user sees an error dialog instead of a
                    // status message.
                    ndef.connect();

                    try {
                        if (!ndef.isWritable()) {
                            statusText = "Tag is read-only";
                        } else if (ndef.getMaxSize() < size) {
                            statusText = "Message is too big for tag";
                        } else {
                            ndef.writeNdefMessage(message);
                            statusText = "Message written";
                            if (readOnly) {
                                // If the tag cannot be made read-only, it stays writable while the
                                // status still reports success.
                                if (ndef.canMakeReadOnly()) {
                                    ndef.makeReadOnly();
                                }
                            }
                        }
                    } catch (Exception e) {
                        statusText = "Tag refused to connect";
                    } finally {
                        ndef.close();
                    }
                }
            } catch (Exception e) {
                error = e;
                // Keeps any status set before the exception. For example, if ndef.close throws
                // after a successful write, the error dialog shows Message written.
                if (statusText == null) {
                    statusText = "Tag refused to connect";
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, which is why the dialogs are built here and
            // not in doInBackground.
            showResult(result);
        }

        protected void showResult(Void result) {
            // An exception takes precedence over any status text; the status dialog is shown only
            // when error is null.
            if (error != null) {
                approachDialog.dismiss();
                LogUtils.showErrorDialog(TagWriterActivity.this, statusText, error, true);
            } else if (statusText != null) {
                approachDialog.dismiss();

                FrameLayout framelayout = new FrameLayout(TagWriterActivity.this);

                TextView text = new TextView(TagWriterActivity.this);
                text.setPadding(10, 30, 10, 30);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                text.setText(statusText);
                FrameLayout.LayoutParams pars = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                pars.gravity = Gravity.CENTER;
                framelayout.addView(text, pars);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TagWriterActivity.this);
                dialogBuilder.setTitle("Approach a NFC Tag");
                dialogBuilder.setView(framelayout);

                dialogBuilder.setPositiveButton("Ok", new NoOpClickListener(this));
                dialogBuilder.create().show();

            }
        }
    }
}

/*
 * Handles a single NFC tag scan and then closes. NfcHelper processes the intent that launched or
 * re-entered the activity and calls onTagRead with the tag code. The code is looked up as a
 * TriggerEvent, which is handed to ActionsService. Foreground handling is switched on in onResume
 * and off in onPause.
 */
package talverix.android.apps.hardware.nfc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import talverix.android.apps.action.ActionsService;
import talverix.android.apps.action.TriggerEvent;
import talverix.android.apps.action.TriggerEventLoader;
import talverix.android.apps.log.LogUtils;

/**
 *
 * This activity shows and empty background and receives the NFC event
 *
 * It then fires up an action with the service
 *
 */
public class TagReaderActivity extends Activity implements NfcHelper.TagReadCallback {

    private NfcHelper tagHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(true);

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        // Calling finish() inside onCreate skips onResume and onPause, so tagHandler, which stays
        // null on devices without NFC, is never dereferenced.
        if (adapter == null) {
            Toast.makeText(this, "This device doesn't support NFC.", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // A disabled adapter is only reported; the activity still goes on to read the intent.
            if (!adapter.isEnabled()) {
                Toast.makeText(this, "NFC is disabled.", Toast.LENGTH_LONG).show();
            }
            setContentView(new FrameLayout(this));
            tagHandler = new NfcHelper(this, "talverix", this);
            // The launching intent is handled at once; later scans arrive through onNewIntent.
            tagHandler.handleIntent(getIntent());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        tagHandler.enableForeground();
    }

    @Override
    public void onPause() {
        super.onPause();
        tagHandler.disableForeground();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        System.err.println("ON NEW INTENT");
        tagHandler.handleIntent(intent);
    }

    @Override
    public void onTagRead(String tagCode) {
        try {
            // Slashes are removed before the lookup; for example, a/b/c becomes abc.
            tagCode = tagCode.replaceAll("/", "");
            TriggerEvent event;
            event = TriggerEventLoader.loadNfcEvent(this, tagCode);
            if(event!=null){
                Intent serviceIntent = new Intent(this, ActionsService.class);
                serviceIntent.putExtra("tasks", event);
                startService(serviceIntent);
            }else{
            LogUtils.warn(this, "__handleIntent", "Tag code [" + tagCode + "] not found or tag is invalid");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to run the action for this tag.", Toast.LENGTH_LONG).show();
        } finally {
            // Runs whether the event was found, missing or failed, so every scan ends the
            // activity.
            finish();
        }

    }

}

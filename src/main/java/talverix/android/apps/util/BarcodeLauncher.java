/*
 * Starts a barcode scan from an activity or a fragment, choosing the route by the user setting
 * barcode_mode. When that setting is 1 it starts a scanner service through an explicit intent
 * resolved for the START_SCAN action. Otherwise it starts the ZXing SCAN activity for a result
 * under the caller's request code. If no activity handles the SCAN intent, it shows a dialog whose
 * yes button opens a market search and whose no button asks for manual entry.
 */
package talverix.android.apps.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import talverix.android.apps.IntentFactory;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.USRConfig;

public final class BarcodeLauncher {
    
    public static void startScan(Activity activity, int requestCode, String scanMode) {
        
        try {
            if (USRConfig.getInt("barcode_mode") == 1) {
                Intent serviceIntent = new Intent("talverix.android.scanner.START_SCAN");
                serviceIntent = IntentFactory.resolveExplicitIntent(activity, serviceIntent);
                
                // resolveExplicitIntent returning null means no installed service handles the
                // action, so only a toast is shown and no scan starts.
                if (serviceIntent != null) {
                    activity.startService(serviceIntent);
                }
                else {
                    Toast.makeText(activity, "No service found capable of handling action \"talverix.android.scanner.START_SCAN\" ", Toast.LENGTH_SHORT).show();
                }
                
            }
            else {
                activity.startActivityForResult(buildScanIntent(scanMode), requestCode);
            }
        }
        catch (ActivityNotFoundException e) {
            showInstallDialog(activity);
        }
    }
    
    /**
     * Same flow as the activity version, but the result goes to the fragment's onActivityResult;
     * the fragment must be attached, because getActivity() supplies the context.
     */
    public static void startScan(Fragment fragment, int requestCode, String scanMode) {
        
        try {
            if (USRConfig.getInt("barcode_mode") == 1) {
                Intent serviceIntent = new Intent("talverix.android.scanner.START_SCAN");
                serviceIntent = IntentFactory.resolveExplicitIntent(fragment.getActivity(), serviceIntent);
                
                if (serviceIntent != null) {
                    fragment.getActivity().startService(serviceIntent);
                }
                else {
                    Toast.makeText(fragment.getActivity(), "No service found capable of handling action \"talverix.android.scanner.START_SCAN\" ", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                fragment.startActivityForResult(buildScanIntent(scanMode), requestCode);
            }
            
        }
        catch (ActivityNotFoundException e) {
            showInstallDialog(fragment.getActivity());
        }
    }
    
    
    /**
     * scanMode must not be null. Examples: "x.QR_CODE_MODE" gives QR_CODE_MODE, "a.b.c" gives
     * "b.c", and "plain" keeps PRODUCT_MODE.
     */
    private static Intent buildScanIntent(String scanMode) {
        
        // the scan mode is the text after the first '.', PRODUCT_MODE by default
        String mode = "PRODUCT_MODE";
        
        if (scanMode.indexOf(".") != -1) {
            mode = scanMode.substring(scanMode.indexOf(".") + 1);
        }
        
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", mode);
        
        return intent;
    }
    
    /**
     * Shown when no activity handles the SCAN intent; the button labels come from DICConfig.
     */
    private static void showInstallDialog(Activity activity) {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);
        downloadDialog.setTitle("Install Barcode");
        downloadDialog.setMessage("Install");
        downloadDialog.setPositiveButton(DICConfig.getLabel("action_yes"), new MarketClickListener(activity));
        downloadDialog.setNegativeButton(DICConfig.getLabel("action_no"), new ManualEntryClickListener(activity));
        downloadDialog.show();
    }    
    
}

/*
 * Validates and stores the add-printer dialog's input when its positive button is pressed,
 * branching on the spinner position: 0 Wi-Fi, 1 USB, 2 Bluetooth. It reaches the activity's
 * current settings views and database through dialogListener. A missing Wi-Fi field opens an alert
 * whose OK listener highlights that field, while bad USB ids or a failed save show a toast. On
 * success the saved-printer list fragment is refreshed and the add dialog dismissed; otherwise the
 * dialog stays open for correction.
 */
package talverix.android.activity.printers;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import talverix.android.activity.printers.manager.SavedPrinterListFragment;
import talverix.android.activity.printers.model.BluetoothPrinter;
import talverix.android.activity.printers.model.UsbPrinter;
import talverix.android.activity.printers.model.WifiPrinter;
import talverix.android.apps.config.DICConfig;
import talverix.android.market.R;

class SaveClickListener implements View.OnClickListener{
	
	final DialogShowListener dialogListener;
	/**
	 * The interface handed to onShow; the Wi-Fi branch dismisses through it right after saving,
	 * the other branches rely on the final dismiss.
	 */
	final DialogInterface dialogInterface;
	
	SaveClickListener(DialogShowListener listener, DialogInterface dialogI){
		dialogListener = listener;
		dialogInterface = dialogI;
	}
	
	@Override
	public void onClick(View v) {
   	    boolean wrongInputs = false;
   	    switch(dialogListener.spinner.getSelectedItemPosition()){
   	    case 0:
   	    	System.err.println("WIFI NAME NULL " + dialogListener.activity.wifiView.getWifiName());
   	    	// With no name, a filled host prompts for the name and an empty host prompts for the
   	    	// host name; nothing is saved either way.
   	    	if(dialogListener.activity.wifiView.getWifiName().isEmpty()){
   	    		if(!dialogListener.activity.wifiView.getHostName().isEmpty()){
   	    			new AlertDialog.Builder(dialogListener.activity.activity).setMessage(DICConfig.getLabel("printer_label_name"))
   	    			.setPositiveButton(android.R.string.yes, new NameMissingListener(this))
	                .setIcon(android.R.drawable.ic_dialog_alert).show();
   	    		}else{
   	    			new AlertDialog.Builder(dialogListener.activity.activity).setMessage(DICConfig.getLabel("printer_label_host_name"))
   	    			.setPositiveButton(android.R.string.yes, new HostNameMissingListener(this))
	                .setIcon(android.R.drawable.ic_dialog_alert).show();
   	    		}
   	    		wrongInputs = true;
   	    	}
   	    	else{
   	    		// A named printer with no host gets its own alert.
   	    		if(dialogListener.activity.wifiView.getHostName().isEmpty()){
   	    			new AlertDialog.Builder(dialogListener.activity.activity).setMessage(DICConfig.getLabel("printer_label_host"))
   	    			.setPositiveButton(android.R.string.yes, new HostMissingListener(this))
	                .setIcon(android.R.drawable.ic_dialog_alert).show();
   	    			wrongInputs = true;
   	    		}
   	    		else{
					try {
						// Construction and save share one try, so any exception from either
						// becomes a toast and keeps the dialog open.
						WifiPrinter printer = new WifiPrinter(
								dialogListener.activity.wifiView.getWifiName(), dialogListener.activity.wifiView.getHostName(),
								dialogListener.activity.wifiView.getPortName(), dialogListener.activity.wifiView.getProt(),
								dialogListener.activity.wifiView.getQueue(), dialogListener.activity.wifiView.getNext());
						printer.save(dialogListener.activity.database);
						dialogInterface.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(dialogListener.activity.activity, "Printer could not be saved", Toast.LENGTH_SHORT).show();
						wrongInputs = true;
					}
   	    		}
					
   	    	}
			break;
   	    case 1:
   	    	// isDigitsOnly is true for an empty string, so the isEmpty checks are what reject
   	    	// blank fields; digits only also excludes a sign, so toHex gets a non-negative value.
   	    	if(TextUtils.isDigitsOnly(dialogListener.activity.usbView.getVendor()) && TextUtils.isDigitsOnly(dialogListener.activity.usbView.getProduct())
   	    			&& !dialogListener.activity.usbView.getVendor().isEmpty() && !dialogListener.activity.usbView.getProduct().isEmpty()){
   	    		// Ids are looked up as four-digit uppercase hex strings
   	    		String vendorId = PrinterConnectivity.toHex(Integer.valueOf(dialogListener.activity.usbView.getVendor()));
				// Pads to four digits: vendor 1234 gives "4D2", then "04D2".
				while (vendorId.length() < 4)
					vendorId = '0' + vendorId;				
				String vendorName = PrinterConnectivity.vendorName(dialogListener.activity.activity, vendorId);
				if (vendorName == null) 
					vendorName = dialogListener.activity.getResources().getString(R.string.menu_printer_unknown);
				String productId = PrinterConnectivity.toHex(Integer.valueOf(dialogListener.activity.usbView.getProduct()));
				while (productId.length() < 4)
					productId = '0' + productId;
				// The product key joins the padded vendor and product ids: vendor 1234, product 10
				// gives "04D2000A".
				String productName = PrinterConnectivity.productName(dialogListener.activity.activity, vendorId + productId);
				if (productName == null) 
					productName = dialogListener.activity.getResources().getString(R.string.menu_printer_unknown);
				try {
					// The printer keeps the ids as entered decimal numbers; the hex strings serve
					// only the name lookups.
					UsbPrinter printer = new UsbPrinter(dialogListener.activity.usbView.getUsbPath(), dialogListener.activity.usbView.getUsbName(), Integer.valueOf(dialogListener.activity.usbView.getVendor()), Integer.valueOf(dialogListener.activity.usbView.getProduct()), vendorName, productName, dialogListener.activity.usbView.getUsbClassName());
					printer.save(dialogListener.activity.database);
	   		 	} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(dialogListener.activity.activity, "Printer could not be saved", Toast.LENGTH_SHORT).show();
					wrongInputs = true;
				}
   	    	}
   	    	else{
   	    		 		   Toast.makeText(dialogListener.activity.activity, "Please enter vendor and product as integer values ", Toast.LENGTH_SHORT).show();
   	    		 		   wrongInputs = true;
   	    	}
   	    	break;
   	    case 2:
   	    	try{
   	    // Bluetooth input gets no checks first; only an exception from construction or save keeps
   	    // the dialog open.
   	    BluetoothPrinter printer = new BluetoothPrinter(dialogListener.activity.bluetoothView.getBtName(), dialogListener.activity.bluetoothView.getMac());
   	    printer.save(dialogListener.activity.database);
   	    	}catch(Exception e){
   	    		e.printStackTrace();
   	    		Toast.makeText(dialogListener.activity.activity, "Printer could not be saved", Toast.LENGTH_SHORT).show();
   	    		wrongInputs = true;
   	    	}
   	    }
	    // The Wi-Fi and USB checks and failed saves set wrongInputs.
	    if(!wrongInputs){
	    	// Detach and re-attach the list fragment so it reloads the printers
	    	SavedPrinterListFragment listFragment = (SavedPrinterListFragment)dialogListener.activity.getFragmentManager().findFragmentByTag(SavedPrinterListFragment.CLASS_NAME);
	    	FragmentManager fMan = listFragment.getFragmentManager();
	        FragmentTransaction fTransaction = fMan.beginTransaction();
	        fTransaction.detach(listFragment).commit();
	     	fMan = listFragment.getFragmentManager();
	        fTransaction = fMan.beginTransaction();
	        fTransaction.attach(listFragment).commit();
	 		dialogListener.dialog.dismiss();
	 	}
   }
}

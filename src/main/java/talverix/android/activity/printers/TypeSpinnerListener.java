/*
 * Swaps the settings view below the spinner in the add-printer dialog whenever another printer
 * type is selected. It removes whichever view sits at index 1, then creates a new view for the
 * chosen position and stores it in the matching activity field, which SaveClickListener reads.
 * Each switch discards what was typed into the previous view.
 */
package talverix.android.activity.printers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import talverix.android.activity.printers.settings.BluetoothPrinterView;
import talverix.android.activity.printers.settings.UsbPrinterView;
import talverix.android.activity.printers.settings.WifiPrinterView;

class TypeSpinnerListener implements AdapterView.OnItemSelectedListener{
	   
		final PrinterManagerActivity activity;
		final LinearLayout layout;
	
		TypeSpinnerListener(PrinterManagerActivity mainActivity, LinearLayout dialog){
			activity = mainActivity;
			layout = dialog;
		}
		
	    @Override
	    final public void onItemSelected(AdapterView parent, View v, int pos, long row) { 
	    	View currentPrinterView;
	    	// The view below the spinner is the settings view of the previously selected printer type
	    	if(layout.getChildAt(1) != null){
	    		currentPrinterView = layout.getChildAt(1);
		    	// Removal goes through the activity field, so it works only while that field still
		    	// refers to the view in the layout, which this method keeps true by assigning each
		    	// new view before adding it.
		    	if(currentPrinterView instanceof WifiPrinterView)
		    		layout.removeView(activity.wifiView);
		    	else if(currentPrinterView instanceof UsbPrinterView)
		    		layout.removeView(activity.usbView);
		    	else if(currentPrinterView instanceof BluetoothPrinterView)
		    		layout.removeView(activity.bluetoothView);
	    	}
	    	// Positions follow the spinner's type order; any other position adds nothing, leaving
	    	// only the spinner.
	    	switch(pos){
	    	case 0:
	    		 activity.wifiView = new WifiPrinterView(activity.activity);
	    		 layout.addView(activity.wifiView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    		 break;
	    	case 1:
	    		 activity.usbView = new UsbPrinterView(activity.activity);
	    		 layout.addView(activity.usbView,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    		 break;
	    	case 2:
	    		 activity.bluetoothView = new BluetoothPrinterView(activity.activity);
	    		 layout.addView(activity.bluetoothView,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    	}
		}


		@Override
		public void onNothingSelected(AdapterView parent) {
	      // Do nothing.
		}
}

package talverix.android.activity.printers.manager;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talverix.android.activity.printers.PrinterConnectivity;
import talverix.android.activity.printers.PrinterManagerActivity;
import talverix.android.activity.printers.adapter.PrinterAdapter;
import talverix.android.activity.printers.adapter.UsbDetailAdapter;
import talverix.android.activity.printers.model.UsbPrinter;
import talverix.android.market.R;

import java.util.Map;

/**
 * Lists the USB devices currently attached; the scan runs in an AsyncTask started from
 * onCreateView and fills the adapter.
 */
public class UsbDiscoveryFragment extends PrinterListFragment{

	static public final String CLASS_NAME 	= UsbDiscoveryFragment.class.getName();
	
	/**
	 * The scan runs once per fragment; a view recreated on Back lists what it found in the adapter.
	 */
	private UsbDiscoveryTask task;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {
			if (task == null) {
				Boolean discoverWithoutNames	= false;
				task			= new UsbDiscoveryTask(activity);
				task.execute(discoverWithoutNames);
			}
		}
		catch (Exception e)  { e.printStackTrace(); }
		
		// The task runs while the view is built; the list is refreshed only later, in showResults
		// on the UI thread. A list recreated after the scan is set up here.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (task.getStatus() == AsyncTask.Status.FINISHED) setUpList();
		return view;
	}

	@Override
	public PrinterAdapter createAdapter() {
		return new UsbDetailAdapter(application);
	}
	
	/**
	 * discover runs off the UI thread and posts each add to the adapter to the UI thread;
	 * showResults notifies the adapter on the UI thread afterwards.
	 */
	public class UsbDiscoveryTask extends AsyncTask<Boolean,Double,Double>{

		private PrinterManagerActivity activity;
		
		public UsbDiscoveryTask(PrinterManagerActivity activity){
			this.activity = activity;
		}
		
		@Override
		protected Double doInBackground(Boolean... enable) {
			return discover(enable);
		}
		
		@Override
		protected void onPostExecute(Double d) {
			showResults(d);
		}

		protected Double discover(Boolean... enable) {
									
			UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
			Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
			
			for(Map.Entry<String,UsbDevice> entry : deviceList.entrySet()) {
				
				UsbDevice device 	= entry.getValue();
				
				// IDs are left-padded to four hex digits so lookups use a fixed width, e.g. 0x123
				// becomes "0123".
				String vendorId = PrinterConnectivity.toHex( Integer.valueOf(device.getVendorId()) );
				while(vendorId.length()<4)
					vendorId 	= 	"0"+vendorId;
				
				String vendor		= PrinterConnectivity.vendorName(activity, vendorId);
				if (vendor == null) 
					vendor			= getResources().getString(R.string.menu_printer_unknown);
				
				String productId	= PrinterConnectivity.toHex( Integer.valueOf(device.getProductId()) );
				while(productId.length()<4)
					productId 	= 	"0"+productId;
				
				// Eight-digit vendor+product key for the product lookup, e.g. "0123" + "0045"
				// gives "01230045".
				String fullId		= vendorId + productId;
				
				String product		= PrinterConnectivity.productName(activity, fullId);
				if (product == null) 
					product			= getResources().getString(R.string.menu_printer_unknown);

				// If the vendor is unknown, the device's system name is shown instead of the
				// placeholder text; the test compares against the same string resource.
				String name			= ((vendor.equals(getResources().getString(R.string.menu_printer_unknown)))?
										device.getDeviceName():vendor);
				
    	    	String usbClass		= PrinterConnectivity.usbClassName(device.getDeviceClass());
				
	            final UsbPrinter printer = new UsbPrinter(device.getDeviceName(), name, 
	            		device.getVendorId(), device.getProductId(), vendor, product, usbClass);
	            activity.runOnUiThread(new Runnable() {
	            	public void run() { adapter.add(printer); }
	            });
	            
			}
			// Always 0.0; the results travel through the adapter, not the return value.
			return 0.0;
		}
		
		protected void showResults(Double d) {
			activity.getActionBar().setTitle("Usb devices found");
			adapter.notifyDataSetChanged();
			setUpList();
		}
		
	}
	
}

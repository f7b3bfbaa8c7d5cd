/*
 * Sends plain text or files to a USB printer as one byte buffer per copy. doInBackground first
 * checks USB permission. Then, for each copy, it builds the buffer with control sequences and
 * looks on interface 0 for the first bulk OUT endpoint. It hands the buffer and a new connection
 * to a UsbTransferRunnable thread and joins that thread before building the next copy. The
 * package-visible error field is written by doInBackground and by that runnable, and onPostExecute
 * reads it on the UI thread to report the failure or set RESULT_OK.
 */
package talverix.android.activity.printers.printjob;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;

import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.stream.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UsbPrintTask extends AsyncTask<String,Void,Integer> {

	private ProgressDialog progressDialog;
	private UsbDevice device;
	private Activity activity;
	private String text;
	private mainApplication app;
	private PendingIntent permissionIntent;
	private File[] files;
	private int copies;
	private UsbManager usbManager;
	/**
	 * This is package-visible so UsbTransferRunnable can record a failed transfer; a later failure
	 * replaces an earlier one.
	 */
	Exception error;
	
	public UsbPrintTask(Activity activity, mainApplication app, UsbDevice device, File[] files, int copies){
		this.device						= device;
		this.activity					= activity;
		this.usbManager					= (UsbManager) this.activity.getSystemService(Context.USB_SERVICE);
		this.files						= files;
		this.app						= app;
		this.copies						= copies;
	}
	
	public UsbPrintTask(Activity activity, mainApplication app, UsbDevice device, String text){
		this.activity					= activity;
		this.app						= app;
		this.device						= device;
		this.text						= text;
		this.app						= app;
		this.usbManager					= (UsbManager) this.activity.getSystemService(Context.USB_SERVICE);
		// A text job is sent once; a non-null text selects the text branch in doInBackground.
		this.copies						= 1;
	}
	
	@Override
	protected void onPreExecute() {		
		this.progressDialog = new ProgressDialog(activity);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setTitle("Printing to " + device.getDeviceName());
		if(files != null)
			this.progressDialog.setMessage("Printing file ["+files[0].getName()+"] to device ["+device.getDeviceName()+"]");
		this.progressDialog.show();
	}
		
	@Override
	protected Integer doInBackground(String... strings) {

		// The intent is used only when permission is missing, as the target of the system's
		// permission request.
		permissionIntent			= PendingIntent.getBroadcast(activity, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
		// Without permission the system asks the user for it; this job then sends nothing.
		if (!usbManager.hasPermission(device)) {
			usbManager.requestPermission(device, permissionIntent);
			error = new IOException("No USB permission for device " + device.getDeviceName());
			return null;
		}

		String initialize			= hexChar("1B");
		// hexChar gives one char per value, so reset is char 0x1B followed by 0x40, and cutCommand
		// is 0x1B followed by 0x6D.
		String reset 				= initialize + hexChar("40");
		String lineFeed				= hexChar("0A");
		String cutCommand 			= initialize + hexChar("6D");
		
		for(int i=0; i<copies; i++){
			
			//create mesage: one buffer per copy, as each copy is sent on its own
			ByteArrayOutputStream destination = new ByteArrayOutputStream();
			
			// A text copy of "Hi" is 8 bytes: reset (2), H and i (2), two line feeds (2) and
			// cutCommand (2); getBytes uses the platform default charset.
			if(text != null){
				try {
					destination.write(reset.getBytes());
					destination.write(text.getBytes());
					destination.write(lineFeed.getBytes());
					destination.write(lineFeed.getBytes());
					destination.write(cutCommand.getBytes());
				} catch (IOException e) {
					error = e;
					e.printStackTrace();
				}
			}
			else{
				// All files go into the same buffer, so one copy sends every file back to back.
				for(File file : files){
					try {
						destination.write(reset.getBytes());
						// File job: each file is preceded by reset and followed by one line feed;
						// a missing file is skipped and recorded as the error.
						StreamUtils.copyStreamClosing(new FileInputStream(file), destination);
						destination.write(lineFeed.getBytes());
					} catch (FileNotFoundException e) {
						error	= e;
						e.printStackTrace();
					} catch (IOException e) {
						error	= e;
						e.printStackTrace();
					}
				}
			}
				
			final UsbInterface intf;
					
			// Permission is checked again for each copy before the device is opened.
			if (usbManager.hasPermission(device)){
                // Only interface 0 is searched.
                intf = device.getInterface(0);
                    
                if (intf.getEndpointCount() > 0){  //endpointurile disponibile pe dispozitivul usb
                	for (int k=0; k < intf.getEndpointCount(); k++){
                		UsbEndpoint ep = intf.getEndpoint(k);
                		// The first bulk endpoint pointing from host to device is used; if
                		// interface 0 has none, that copy is not sent and no error is set.
                		if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && 
                   		ep.getDirection() == UsbConstants.USB_DIR_OUT){
                			// A new connection is opened for each copy; claimInterface with true
                			// detaches a kernel driver bound to the interface if one is present.
                			final UsbDeviceConnection connection = usbManager.openDevice(device);
                			connection.claimInterface(intf, true);

                			// doInBackground waits for this thread, so copies are sent one after another.
                			Thread thread = new Thread(new UsbTransferRunnable(UsbPrintTask.this,destination,connection,ep,intf));
                			thread.start();
                			try {
                				thread.join();
                			} catch (InterruptedException e) {
                				// An interrupt stops the remaining copies and is reported as the
                				// error.
                				error = e;
                				return null;
                			}
                			break;
                		}
                	}
                }
			}
		}
		// The result is not read; onPostExecute decides from error.
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		if (!isCancelled()) {

			if (this.error != null) {
				this.activity.setTitle(error.getMessage());
				LogUtils2.showError(this.activity, "PrintFileTask", this.error, true);
			}
			else {
				this.activity.setResult(Activity.RESULT_OK, new Intent());
				// Finishing the activity depends only on whether this is a file job.
				if(text == null)
					this.activity.finish();
			}
			if(text == null)
				this.activity.finish();
		}
	}
	
	public String hexChar ( String hex ) {
	    
		// "1B" parses to 27 and becomes a one-char string; non-hex input throws
		// NumberFormatException.
		int decimal = Integer.parseInt( hex, 16 );
	    return Character.toString ( (char) decimal );
	}

}

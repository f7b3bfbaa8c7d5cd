/*
 * Prints plain text or files to a Bluetooth printer over an RFCOMM socket opened with the SPP
 * UUID. Each constructor sets one of text or files, and that choice decides the job. onPreExecute
 * shows an indeterminate dialog, and doInBackground runs printFiles or printText. Each of those
 * calls connect, writes through the socket's stream, then closes the stream and socket. Failures
 * are kept in the error field instead of being thrown, and onPostExecute reads error on the UI
 * thread to report it or set RESULT_OK.
 */
package talverix.android.activity.printers.printjob;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.AsyncTask;

import talverix.android.activity.printers.model.BluetoothPrinter;
import talverix.android.activity.printers.model.Printer;
import talverix.android.font.EscapeDecoder;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.UUID;

public class BluetoothPrintTask extends AsyncTask<String,Void,Integer> {
	
	private ProgressDialog progressDialog;
	private String text;
	private String address;
	private BluetoothAdapter adapter;
	private OutputStream outputStream;
	private BluetoothSocket socket;
	private Activity activity;
	private Printer printer;
	private mainApplication app;
	private File[] files;
	private int copies;
	private Exception error;
	
	// For Standard Serial Port Profile (SPP)
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	public BluetoothPrintTask(Activity activity, mainApplication app, Printer printer, String text) {
		this.activity					= activity;
		this.text						= text;
		this.printer					= printer;
		this.app						= app;
		this.copies						= 1;
		
		this.adapter 					= null;
		this.outputStream 				= null;
		this.socket 					= null;
		// printer must be a BluetoothPrinter or this cast throws; its address is what connect
		// resolves to a remote device.
		this.address 					= ((BluetoothPrinter) printer).getAddress();
		this.adapter 					= BluetoothAdapter.getDefaultAdapter();

	}

	public BluetoothPrintTask(Activity activity, mainApplication app, Printer printer, File[] files, int copies) {
		this.activity					= activity;
		this.files						= files;
		this.printer					= printer;
		this.app						= app;
		// copies is how many times printFiles writes each file before moving to the next.
		this.copies						= copies;
		
		this.adapter 					= null;
		this.outputStream 				= null;
		this.socket 					= null;
		this.address 					= ((BluetoothPrinter) printer).getAddress();
		this.adapter 					= BluetoothAdapter.getDefaultAdapter();
	}
	
	@Override
	protected void onPreExecute() {
		
		this.progressDialog = new ProgressDialog(activity);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setTitle("Printing to " + printer.getName());
		// files[0] is read here, so a file job needs a non-empty array.
		if(files != null)
			this.progressDialog.setMessage("Printing file ["+files[0].getName()+"] to device ["+printer.getName()+"]");
		this.progressDialog.show();
		address	= ((BluetoothPrinter) printer).getAddress();

	}

	@Override
	public Integer doInBackground(String... strings) {
		
		try{
			// Each constructor sets only one of files and text, so only one of these branches does
			// work.
			if(files != null)
				printFiles(copies, files);
			if(text != null){
		   		// Exceptions from printText set error and return 0, as printFiles exceptions do.
		   		try {
		   			printText(copies, text);
		   		} catch (Exception e) {
		   			e.printStackTrace();
		   			this.error = e;
		   			return 0;
		   		}
			}
		}
		catch(Exception e){
			this.error = e;
			return 0;
		}
		
		// 1 means only that no exception escaped; errors stored by connect or the writes still
		// return 1, and onPostExecute decides from error, not from this result.
		return 1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		// A cancelled task only dismisses the dialog.
		if (!isCancelled()) {

			if (this.error != null) {
				this.activity.setTitle(error.getMessage());
				LogUtils2.showError(this.activity, "PrintFileTask", this.error, true);
			}
			else {
				this.activity.setResult(Activity.RESULT_OK, new Intent());
				// File jobs close the activity on success or failure; a text job leaves it open.
				if(text == null)
					this.activity.finish();
			}
			if(text == null)
				this.activity.finish();
		}
	}

	/**
	 * Each step stores a failure in error, which onPostExecute reports on the UI thread, then
	 * carries on to the next step, unless the socket fails to connect.
	 */
	protected void connect(){
		
		// This resolves the stored MAC address with the default adapter taken in the constructor.
		BluetoothDevice device 	= adapter.getRemoteDevice(address);
		try {
		   	socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		} catch (IOException e) {
			error		= e;
		}
		
		try {
	        // connect blocks this background thread until the link is made or fails.
	        socket.connect();
	        System.err.println("...Connection established and data link opened...");
	    } catch (IOException e) {
	    	// A failed connect records the error and closes the socket; no output stream is requested.
	    	error		= e;
	    	try {
	    		socket.close();
		    } catch (IOException e2) {
		    	e2.printStackTrace();
		    }
	    	return;
	    }

	    // Create a data stream so we can talk to server.
		try {
			// printText writes through outputStream and closeStreams closes it, while writeReader
			// asks the socket for its stream itself.
			outputStream = socket.getOutputStream();
			} catch (IOException e2) {
				error		= e2;
			}
	} 

	private void closeStreams(){
		
		try{
		   	// The stream is closed before the socket; an IOException from the first close skips
		   	// the second.
		   	outputStream.close();
		   	socket.close();
		}
		catch(IOException io){
			io.printStackTrace();
		}
	}
	
    public void printText(int i, String message) {
    	
    	connect();
    	// A connect failure ends the job before any byte is written; error then reaches
    	// onPostExecute.
    	if(error != null)
    		return;
    	
    	//add text and line feed
    	message	= message + hexChar("0A");    	
    	
    	String msg = EscapeDecoder.decodeEscapes("\\027\\064\\027\\033\\001") +
	                       message;
	    // Encodes as ISO-8859-1, as writeReader does.
	    byte[] buffer = msg.getBytes(Charset.forName("ISO-8859-1"));
	    
	    try {
	      // The whole message goes out in one write, prefixed once by the decoded sequence;
	      // writeReader instead repeats that sequence before every line.
	      outputStream.write(buffer);
	      outputStream.flush();
	    } catch (IOException e) {
	      String msgGW = "In onResume() and an exception occurred during write: " + e.getMessage();
	      if (address.equals("00:00:00:00:00:00"))
	        msgGW = msgGW + ".\n\nUpdate your server address from 00:00:00:00:00:00 to the correct address on line 37 in the java code";
	      msgGW = msgGW + ".\n\nCheck that the SPP UUID: " + SPP_UUID.toString() + " exists on server.\n\n";
	      // error is set so the UI reports the failure; the stream and socket are still closed
	      // below.
	      error = e;
	    }
	    
	    closeStreams();

    }

    public void printFiles(int i, File[] files) throws FileNotFoundException, UnsupportedEncodingException{
    		
    	connect();
    	if(error != null)
    		return;
    	
		try {
		if(files != null){

			for(File file : files){
  				// Each file is sent i times before the next one: with files A and B and i = 3 the
  				// order is A, A, A, B, B, B, and every pass opens a new FileReader.
  				for(int j=0; j<i; j++){
  					FileReader fr = new FileReader(file);
  					writeReader(fr);
  				}
  			}
		}
		} finally {
		// closeStreams runs even when a FileReader throws FileNotFoundException, which then
		// escapes to doInBackground and becomes error.
		closeStreams();
		}
    }
    
    private void writeReader(Reader reader) throws UnsupportedEncodingException{

		String initialize 		= EscapeDecoder.decodeEscapes("\\027\\064\\027\\033\\001");
		byte[] lineFeed			= "\r\n".getBytes("ISO-8859-1");
		OutputStream outStream 	= null;
	
		try
		{
		 outStream 				= socket.getOutputStream();
		 BufferedReader buff 	= new BufferedReader(reader);
		 
		 String line 			= null;
		 
		 // readLine drops each line's terminator, so every line is resent as the decoded
		 // initialize sequence, the line, then CRLF; two lines AB and C become init, AB, CRLF,
		 // init, C, CRLF.
		 while( (line = buff.readLine()) != null)
		 {
		    outStream.write(initialize.getBytes("ISO-8859-1"));
		    // ISO-8859-1 encodes each char up to 255 as one byte; chars outside that range become
		    // '?'.
		    outStream.write(line.getBytes("ISO-8859-1"));
		    outStream.write(lineFeed);
		 }
		 
		 outStream.flush();
		}
		catch(Exception e)
		{
			// A read or write failure ends this pass and records error, but printFiles still goes
			// on with the remaining copies and files.
			error	= e;
		}
		finally
		{
			if(outStream!=null)
			{
			 try
			 {
				 outStream.flush();
				 // The socket stays open for the next copy; printFiles closes it after the last.
				 reader.close();
			 }
			 catch(IOException io){io.printStackTrace();}
			}
		}

	}

	public String hexChar ( String hex ) {
	    
		// "0A" parses to 10 and "1B" to 27; a string that is not hex throws NumberFormatException.
		int decimal = Integer.parseInt( hex, 16 );
	    return Character.toString ( (char) decimal );
	}
}

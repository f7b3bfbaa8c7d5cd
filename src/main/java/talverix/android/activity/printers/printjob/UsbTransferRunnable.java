package talverix.android.activity.printers.printjob;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;

/**
 * Sends the buffered job in one bulk transfer, then releases the interface.
 */
class UsbTransferRunnable implements Runnable{

	final UsbPrintTask printTask;
	final ByteArrayOutputStream stream;
	final UsbDeviceConnection connection;
	final UsbEndpoint epBulkOut;
	final UsbInterface intf;
	
	UsbTransferRunnable(UsbPrintTask printTask,ByteArrayOutputStream stream, UsbDeviceConnection connection,
			UsbEndpoint epBulkOut, UsbInterface intf){
		
		this.printTask		= printTask;
		this.stream			= stream;
		this.connection		= connection;
		this.epBulkOut		= epBulkOut;
		this.intf			= intf;
	}
	
	@Override
	public void run() {
		// Snapshot is taken when the thread runs, so bytes written to the stream afterwards are
		// not sent.
		byte[] bytes = stream.toByteArray();
		// Timeout is 100000 ms (100 s); the returned byte count is ignored.
		connection.bulkTransfer(epBulkOut, bytes, bytes.length, 100000);
        connection.releaseInterface(intf);
	}

}

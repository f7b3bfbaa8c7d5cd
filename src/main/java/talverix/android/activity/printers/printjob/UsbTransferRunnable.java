package talverix.android.activity.printers.printjob;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Sends the buffered job in bulk transfers, then releases the interface; a failed transfer is
 * recorded as the print task's error.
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
		// Timeout is 100000 ms (100 s) per transfer; remaining bytes are sent until done or a transfer fails.
		int offset = 0;
		while (offset < bytes.length) {
			byte[] chunk = offset == 0 ? bytes : Arrays.copyOfRange(bytes, offset, bytes.length);
			int sent = connection.bulkTransfer(epBulkOut, chunk, chunk.length, 100000);
			if (sent <= 0) {
				printTask.error = new IOException("Bulk transfer failed after " + offset + " of " + bytes.length + " bytes");
				break;
			}
			offset += sent;
		}
        connection.releaseInterface(intf);
	}

}

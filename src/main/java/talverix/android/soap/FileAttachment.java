/*
 * A multipart part for one attached file of a SoapRequest; SoapRequest.writeTo adds one per
 * attachment, after the body part.
 */
package talverix.android.soap;

import talverix.android.soap.mime.multipart.MultipartPartWriter;

import java.io.File;
import java.io.OutputStream;

class FileAttachment implements MultipartPartWriter {
	final SoapRequest request;
	private File file;
	public FileAttachment (SoapRequest request, File file) {
		this.request = request;
		this.file = file;
	}
	
	@Override
	public void writeTo(OutputStream os) {
	}

}

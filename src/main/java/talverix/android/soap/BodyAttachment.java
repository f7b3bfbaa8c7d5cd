/*
 * A multipart part that writes the SOAP request's own body, encoded as UTF-8, as the first part
 * added by SoapRequest.writeTo.
 */
package talverix.android.soap;

import talverix.android.soap.mime.multipart.MultipartPartWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

class BodyAttachment implements MultipartPartWriter {
	final SoapRequest request;
	BodyAttachment (SoapRequest request) {
		this.request = request;
	}
	
	@Override
	public void writeTo(OutputStream os) throws IOException {
		final OutputStreamWriter ow = new OutputStreamWriter(os, "UTF-8");
		request.writeBody (ow);
	}

}

/*
 * Holds the text of one SOAP call, which SoapClient appends piece by piece, and writes it to the
 * connection. It writes plain UTF-8 XML, or a multipart/related message when the multipart flag is
 * set. A multipart message has the body as its first part and one part for each attached file
 * after it. The owning invoker supplies the base URL and the user that go into the cache key.
 */
package talverix.android.soap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import talverix.android.soap.mime.multipart.MultipartException;
import talverix.android.soap.mime.multipart.MultipartPart;
import talverix.android.soap.mime.multipart.MultipartPartWriter;
import talverix.android.soap.mime.multipart.MultipartWriter;
import talverix.android.soap.auth.Md5Util;

public class SoapRequest extends RequestBodyBase {
	private SoapInvoker client;
	private boolean multipart;
	private ArrayList attachments;
    
    public SoapRequest (SoapInvoker client, String body) {
        this (client);
        append (body);
    }

	public SoapRequest (SoapInvoker client) {
        super (client.getApplication());
        this.client = client;
    }
	
    public boolean isPlain () {
    	return !multipart;
    }

	/**
	 * The content type follows the same multipart flag that writeTo checks, so the header and the
	 * written body stay consistent.
	 */
	public String getContentType () {
		return multipart ? "multipart/related" : "text/xml;charset=utf-8";
	}

	/**
	 * The key is the MD5 hex of the base URL, the user and the body prefix that readPrefix returns
	 * for 0x80000, joined with dots. The same body sent to another server or as another user
	 * therefore gets a different key.
	 */
	public String getCacheKey () throws IOException {
		return Md5Util.md5Hex (client.getBaseUrl()+"."+client.getUser()+"."+readPrefix (0x80000));
	}

	public String readHead () throws IOException {
		// readHead uses a limit of 0x40000, which is half the limit used for the cache key.
		return readPrefix (0x40000);
	}

	public void writeTo (OutputStream os) throws IOException {
		if (multipart) {
			try {
				MultipartWriter mpw = new MultipartWriter (getContentType());

				MultipartPartWriter bapw = new BodyAttachment (this);
				MultipartPart bmpp = new MultipartPart (bapw);
				mpw.addPart(bmpp);
				
				// Parts are added in order: the body first, then one part for each entry of
				// attachments in list order. Each entry must be a File, or the cast fails.
				Iterator i = attachments.iterator();
				while (i.hasNext()) {
					File file = (File) i.next();
					MultipartPartWriter fapw = new FileAttachment (this, file);
					MultipartPart fmpp = new MultipartPart (fapw);
					mpw.addPart(fmpp);
				}

				mpw.writeTo(os);
			}
			catch (MultipartException ex) {
				// MultipartException is wrapped, so callers of writeTo only have to handle
				// IOException.
				throw new IOException (ex);
			}
		}
		else {
			final OutputStreamWriter ow = new OutputStreamWriter(os, "UTF-8");
			writeBody (ow);
		}
	}

	final void writeBody (OutputStreamWriter ow) throws IOException {
		// OutputStreamWriter is a Writer, not an OutputStream, so this call resolves to a Writer
		// overload of writeTo inherited from the base class rather than to the writeTo above.
		writeTo(ow);
	}

}

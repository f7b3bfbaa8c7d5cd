/*
 * Exception carrying a SOAP fault's code, text and server stack; its message is 'code: string'.
 */
package talverix.android.soap.parsers;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception wrapper of a parsed Fault response.
 */
public class SoapFaultException extends Exception {
	private String rawStackTrace;

	public SoapFaultException(String code, String string, String stack) {
		super(code + ": " + string);
		rawStackTrace = stack;
	}

	/**
	 * Prints the server-side stack text when one was given, else toString().
	 */
	@Override
	public void printStackTrace(PrintStream s) {
		s.print((rawStackTrace!=null) ? rawStackTrace : toString());
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		s.print((rawStackTrace!=null) ? rawStackTrace : toString());
	}

}
